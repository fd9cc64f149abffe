/*
 * Offers a new declaration or a logout, and finishes with a result code that the starting activity
 * reads. A new declaration resets the Declaration singleton before the wizard opens. Logout
 * returns HelperStartActivity.LOGIN_REQUEST, and back returns RESULT_OK.
 */
package tv.cylalor.dam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import models.Declaration;

/**
 * Main menu: a new declaration or logging out. Its result tells HelperStartActivity what follows.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.new_declaration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each declaration gets its own uid and folder.
                Declaration.reset();
                startActivity(new Intent(MenuActivity.this, MainActivity.class));
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LOGIN_REQUEST is used here as a result code, which sets logout apart from a
                // plain back.
                setResult(HelperStartActivity.LOGIN_REQUEST);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK marks leaving the menu without logging out.
        setResult(RESULT_OK);
        finish();
    }
}
