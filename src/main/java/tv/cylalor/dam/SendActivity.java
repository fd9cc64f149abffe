/*
 * Unless a declaration is already pending, saves the current declaration's event folder, uid and
 * comma-joined emails into "DAMPref" with isPending set. If "pending_files" is true, it hides the
 * event form and starts the upload through DAM_Service; otherwise it shows the form at once. A
 * receiver, registered only between onResume and onPause, turns service broadcasts into UI.
 * Progress moves the bar, and the end of the upload reveals the form. A failure shows a toast and
 * finishes. The close-event answer either finishes with RESULT_FIRST_USER or puts the returned
 * message on the field.
 */
package tv.cylalor.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import models.Declaration;

import utils.DAM_Service;

/**
 * Uploads the handed-over declaration with a progress bar, then asks for the event number that
 * closes it. A pending declaration left from an earlier run comes back here.
 */
public class SendActivity extends AppCompatActivity {

    private ProgressBar progress;
    private View eventForm;
    private EditText eventId;

    /**
     * Only receives broadcasts while the activity is resumed; those sent while it is paused are
     * not seen.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DAM_Service.ACTION_PROGRESS.equals(action)) {
                // A missing "progreso" extra sets the bar to 0.
                getProgress().setProgress(intent.getIntExtra("progreso", 0));
            } else if (DAM_Service.ACTION_END.equals(action)) {
                showEventForm();
            } else if (DAM_Service.ACTION_FAIL.equals(action)) {
                Toast.makeText(SendActivity.this, "No se pudo enviar la declaraci\u00f3n", Toast.LENGTH_LONG).show();
                finish();
            } else if (DAM_Service.CLOSE_EVENT_TRUE.equals(action)) {
                // RESULT_FIRST_USER reports a closed event; the failure branch above finishes
                // without setting a result.
                SendActivity.this.setResult(RESULT_FIRST_USER);
                finish();
            } else if (DAM_Service.CLOSE_EVENT_FALSE.equals(action)) {
                getEventId().setError(intent.getStringExtra("message"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        SharedPreferences preferences = getSharedPreferences("DAMPref", MODE_PRIVATE);
        // When a declaration is already pending, its stored path, uid and emails stay as they are
        // and Declaration.get() is not read.
        if (!DAM_Service.isPending(this)) {
            // Just handed over: keep what the service reads later, even after a restart.
            Declaration declaration = Declaration.get();
            // Example: "a@x" and "b@y" give "a@x,b@y"; a null or empty second email leaves only
            // "a@x".
            String emails = declaration.getEmail1();
            if (!TextUtils.isEmpty(declaration.getEmail2())) {
                emails += "," + declaration.getEmail2();
            }
            // commit() writes synchronously, before the service can be started further down.
            preferences.edit()
                    .putString("PendingPath", declaration.getEventPath())
                    .putString("uid", declaration.getUid())
                    .putString("emails", emails)
                    .putBoolean("isPending", true)
                    .commit();
        }

        findViewById(R.id.close_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event = getEventId().getText().toString();
                if (TextUtils.isEmpty(event)) {
                    getEventId().setError(getString(R.string.error_field_required));
                } else {
                    // Only reached with a non-empty id; a blank one just shows the required-field
                    // error.
                    DAM_Service.startActionCloseDAM(SendActivity.this, event);
                }
            }
        });

        // "pending_files" is not written in this file; when it is absent or false, the upload is
        // skipped and only the event form appears.
        if (preferences.getBoolean("pending_files", false)) {
            getEventForm().setVisibility(View.GONE);
            new DAM_Service().startActionSendDAM(this);
        } else {
            showEventForm();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DAM_Service.ACTION_PROGRESS);
        filter.addAction(DAM_Service.ACTION_END);
        filter.addAction(DAM_Service.ACTION_FAIL);
        filter.addAction(DAM_Service.CLOSE_EVENT_TRUE);
        filter.addAction(DAM_Service.CLOSE_EVENT_FALSE);
        // The filter holds the same five actions that onReceive handles.
        registerReceiver(serviceReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Paired with the registerReceiver in onResume, so each resume registers exactly once.
        unregisterReceiver(serviceReceiver);
        super.onPause();
    }

    private void showEventForm() {
        getProgress().setVisibility(View.GONE);
        getEventForm().setVisibility(View.VISIBLE);
    }

    private ProgressBar getProgress() {
        if (progress == null) {
            progress = findViewById(R.id.progress);
        }
        return progress;
    }

    private View getEventForm() {
        if (eventForm == null) {
            eventForm = findViewById(R.id.event_form);
        }
        return eventForm;
    }

    private EditText getEventId() {
        if (eventId == null) {
            eventId = findViewById(R.id.event_id);
        }
        return eventId;
    }
}
