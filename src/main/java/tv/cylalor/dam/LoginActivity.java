/*
 * Collects an account number and, when the field is not blank, stores the logged-in flag and the
 * number in the "DAMPref" preferences and finishes with RESULT_FIRST_USER. A blank field gets an
 * error and the focus, and the screen stays open. The field is looked up once and then cached.
 */
package tv.cylalor.dam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the account number. Entering it stores the login in "DAMPref" and hands back to
 * HelperStartActivity, which opens the menu.
 */
public class LoginActivity extends AppCompatActivity {

    EditText accountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        String account = getAccountNumber().getText().toString();
        if (TextUtils.isEmpty(account)) {
            getAccountNumber().setError(getString(R.string.error_field_required));
            getAccountNumber().requestFocus();
            return;
        }
        // commit() writes synchronously, so the login is already stored when the result below
        // reaches the starting activity.
        getSharedPreferences("DAMPref", MODE_PRIVATE).edit()
                .putBoolean("logged", true)
                .putString("account_number", account)
                .commit();
        // Back never sets a result, so leaving that way reports the default RESULT_CANCELED
        // instead.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the login closes the app, router included.
        sendBroadcast(new Intent(HelperStartActivity.ACTION_END_HELPER));
        finish();
    }

    /**
     * Found on first use and kept in the field, so later calls skip findViewById.
     */
    private EditText getAccountNumber() {
        if (accountNumber == null) {
            accountNumber = findViewById(R.id.account_number);
        }
        return accountNumber;
    }
}
