/*
 * Builds HelperStartActivity with empty preferences, follows the first activity it starts and
 * builds that one too. It prints the activity's class name and title, then walks its content tree,
 * printing each TextView's text or, when empty, its hint in brackets. Nothing is asserted.
 */
package tv.cylalor.dam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches HelperStartActivity on a clean install under Robolectric and prints
 * the screen that it reaches. Not a test (surefire skips it unless -Dtest=Launch names it).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        HelperStartActivity router = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Pantalla: " + screen.getSimpleName() + " - " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Depth-first over the tree; views that are neither TextView nor ViewGroup print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text with no hint prints "[null]", since string concatenation writes null as
            // "null".
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
