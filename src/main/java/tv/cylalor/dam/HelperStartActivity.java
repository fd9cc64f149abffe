/*
 * Routes the app start. onCreate sends the user to SendActivity when DAM_Service reports pending
 * work, otherwise to LoginActivity when the "logged" preference is unset, otherwise to
 * MenuActivity. Each child is started with request code DAM_R, and the result code it returns
 * decides in onActivityResult whether to finish, open another screen or clear the preferences and
 * restart. A broadcast with ACTION_END_HELPER also finishes this activity.
 */
package tv.cylalor.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import utils.DAM_Service;

public class HelperStartActivity extends AppCompatActivity {
    private static final int END_HELPER = 48;
    private static final int PENDING_PROCESS = 32;

    public static final int LOGIN_REQUEST = 16;
    public static final int DAM_R = 0;
    public static final String ACTION_END_HELPER = "dam.action.END_HELPER";

    /**
     * Finishes this activity when another component broadcasts ACTION_END_HELPER.
     */
    private BroadcastReceiver CloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_END_HELPER)){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // si no se ha logueado antes...
        Intent loginIntent = new Intent(this, LoginActivity.class);
        boolean login = getSharedPreferences("DAMPref", MODE_PRIVATE).getBoolean("logged", false);
        if(DAM_Service.isPending(getApplicationContext())) {
            // Calls onActivityResult directly with a chosen result code so that routing to
            // SendActivity and MenuActivity lives in the single switch below.
            onActivityResult(DAM_R, PENDING_PROCESS, null);
        } else if ( !login ) {
            startActivityForResult(loginIntent, DAM_R);
        } else {
            onActivityResult(DAM_R, RESULT_FIRST_USER, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK finishes. LOGIN_REQUEST (16) clears the preferences and recreates the
        // activity, which runs onCreate again with "logged" now false. Any other code, including
        // RESULT_CANCELED, leaves this activity open with nothing started.
        switch(resultCode){
            case RESULT_OK:
                finish();
                break;
            case PENDING_PROCESS:
                startActivityForResult(new Intent(this, SendActivity.class), DAM_R);
                break;
            case RESULT_FIRST_USER:
                startActivityForResult(new Intent(this, MenuActivity.class), DAM_R);
                break;
            case LOGIN_REQUEST:
                getSharedPreferences("DAMPref", MODE_PRIVATE).edit().clear().commit(); //borra preferencias
                recreate();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered here and removed only in onDestroy.
        registerReceiver(CloseReceiver, new IntentFilter(ACTION_END_HELPER));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(CloseReceiver);
        super.onDestroy();
    }
}
