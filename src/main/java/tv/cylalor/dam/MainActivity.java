/*
 * Runs a step wizard through a PageManager bound to R.id.container. Both the Next button and every
 * back press go to the current page, which must implement Validation. That page's next() or back()
 * then calls showNext() or showBack() here, and these move the position by one.
 */
package tv.cylalor.dam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import utils.PageManager;
import utils.Validation;

/**
 * The declaration wizard: six steps in one container. Each step's next() and back() decide whether
 * showNext() or showBack() runs.
 */
public class MainActivity extends AppCompatActivity {

    private PageManager pageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pageManager = new PageManager(R.id.container, getSupportFragmentManager());

        // The cast throws ClassCastException if the page shown does not implement Validation.
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Validation) pageManager.getCurrent()).next(MainActivity.this);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the on-screen Back button down the same path as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ((Validation) pageManager.getCurrent()).back(this);
    }

    public void showNext() {
        // Moves forward one position, and only when the step's next() decides to call this.
        pageManager.show(pageManager.getPosition() + 1);
    }

    public void showBack() {
        // Back on the first step leaves the wizard.
        if (pageManager.getPosition() == 0) {
            finish();
        } else {
            pageManager.show(pageManager.getPosition() - 1);
        }
    }
}
