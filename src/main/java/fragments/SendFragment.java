/*
 * Collects one required and one optional email address and stores them in the shared Declaration.
 * next() saves, validates and then asks for confirmation. Confirming writes the declaration text
 * to declaracion.txt in the event folder, sets the pending_files flag in the DAMPref preferences,
 * starts SendActivity and finishes MainActivity. back() saves without validating.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import models.Declaration;

import tv.cylalor.dam.MainActivity;
import tv.cylalor.dam.R;
import tv.cylalor.dam.SendActivity;

import utils.Validation;

public class SendFragment extends Fragment implements Validation {

    /**
     * These fields hold the EditText views, found lazily by the getters. validate() declares
     * String locals with the same names, which hide these fields inside it.
     */
    private EditText email1, email2;
    private View rootView;
    /**
     * Cached in onCreateView, so save and load work only once the view exists.
     */
    private Declaration declaration;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send, container, false);

        declaration = Declaration.get();
        context = container.getContext();

        // Fills both fields from the declaration each time the view is created.
        load();

        return rootView;
    }

    @Override
    public void next(final MainActivity activity) {

        // Saving first puts the typed addresses into the declaration before the send button writes
        // out its text.
        save();

        if (validate()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setCancelable(false)
                    .setTitle("Reporte DAM")
                    .setMessage("Ha completado la informaci\u00f3n necesaria. Desea enviar los datos?")
                    .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // FileWriter without the append flag replaces any earlier
                                // declaracion.txt. A write error is shown, and nothing is sent.
                                FileWriter writer = new FileWriter(new File(Declaration.get().getEventPath(), "declaracion.txt"));
                                try {
                                    writer.append(Declaration.get().toString());
                                    writer.flush();
                                } finally {
                                    writer.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Snackbar.make(rootView, "No se pudo guardar la declaraci\u00f3n", getResources().getInteger(R.integer.snackbar_delay)).show();
                                return;
                            }

                            // Mark that the event has pending files to send
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("DAMPref", Context.MODE_PRIVATE).edit();
                            // Set only after the declaration file was written, so a later check
                            // finds the folder ready.
                            editor.putBoolean("pending_files", true);
                            editor.apply();

                            Intent intent = new Intent(getActivity(), SendActivity.class);
                            // MainActivity is finished right after SendActivity is started, so the
                            // user cannot come back to this screen with the back button.
                            activity.startActivityForResult(intent, 0);
                            activity.finish();
                        }
                    })
                    .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                        // Empty handler; the dialog still closes, because AlertDialog buttons
                        // dismiss it.
                        public void onClick(DialogInterface dialog, int id) {}
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean back(MainActivity activity) {
        save();

        activity.showBack();

        return true;
    }

    @Override
    public boolean validate() {
        boolean passed = false;

        String email1 = getEmail1().getText().toString();
        String email2 = getEmail2().getText().toString();

        // Check for a valid email address 1.
        if (email1.isEmpty()) {
            // Focus moves to the field only when it is empty.
            getEmail1().setError(getString(R.string.error_field_required));
            getEmail1().requestFocus();

        } else if (!email1.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
            getEmail1().setError(getString(R.string.error_invalid_email_format));

            // Check for a valid email address 2.
        } else if (!email2.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
            getEmail2().setError(getString(R.string.error_invalid_email_format));

        } else passed = true;

        return passed;
    }

    @Override
    public void save() {
        // Stores the text as typed, including empty or invalid values, because no check runs here.
        declaration.setEmail1(getEmail1().getText().toString());
        declaration.setEmail2(getEmail2().getText().toString());
    }

    @Override
    public void load() {
        getEmail1().setText(declaration.getEmail1());
        getEmail2().setText(declaration.getEmail2());
    }

    private EditText getEmail1(){
        // The view is looked up on the first call and then cached, so rootView must already be
        // inflated.
        if(email1 == null) email1 = rootView.findViewById(R.id.email1);
        return email1;
    }

    private EditText getEmail2(){
        if(email2 == null) email2 = rootView.findViewById(R.id.email2);
        return email2;
    }
}
