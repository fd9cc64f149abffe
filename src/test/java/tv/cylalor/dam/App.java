package tv.cylalor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import models.Declaration;

/** Walks the app as a user does: from the launcher to a screen, and from a wizard step to the next. */
final class App {
    static final int CANCEL = android.R.id.button2, OK = android.R.id.button1;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DAMPref", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that {@code from} started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the finished {@code child}'s result back to {@code parent}. */
    static void result(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses a button (OK, CANCEL) of the dialog on top. */
    static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Picks an item of the list dialog on top. */
    static void pick(int item) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    /** The text of the Snackbar shown on {@code activity}, or null. */
    static String snackbar(Activity activity) {
        android.widget.TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    /** Logged in, from the launcher through the menu to a new declaration. */
    static MainActivity wizard() {
        serveMaps();
        prefs().edit().putBoolean("logged", true).putString("account_number", "4455").commit();
        HelperStartActivity router = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        MenuActivity menu = next(router, MenuActivity.class);
        click(menu, R.id.new_declaration);
        return next(menu, MainActivity.class);
    }

    /** Next on the home step, and the four answers that make the declaration valid. */
    static void passChecklist(MainActivity main) {
        click(main, R.id.next);
        answer(CANCEL); answer(CANCEL); answer(OK); answer(OK);
    }

    /** The wizard at step {@code step} (0 home ... 5 send), each step passed as a user passes it. */
    static MainActivity wizard(int step) throws Exception {
        MainActivity main = wizard();
        Declaration declaration = Declaration.get();
        if (step > 1) {
            declaration.setLatitude(9.93);
            declaration.setLongitude(-84.08);
        }
        if (step > 0) {
            passChecklist(main);
        }
        if (step > 1) {
            click(main, R.id.next);
        }
        if (step > 2) {
            Declaration.Vehicle insured = declaration.getInsured();
            insured.setPlaca("BCR123"); insured.setMarca("Toyota"); insured.setModelo("Yaris");
            insured.setAnio("2015"); insured.setConductor("Ana"); insured.setLicencia("1-111");
            click(main, R.id.next);
        }
        if (step > 3) {
            assertTrue(new File(declaration.getEventPath(), "Placas_1.jpg").createNewFile());
            click(main, R.id.next);
        }
        if (step > 4) {
            type(main, R.id.story, "Choque leve");
            click(main, R.id.next);
        }
        return main;
    }

    /** Picasso serving the static maps from a plain bitmap, as no network is here. */
    static void serveMaps() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .addRequestHandler(new RequestHandler() {
                        @Override
                        public boolean canHandleRequest(Request data) {
                            return "maps.googleapis.com".equals(data.uri.getHost());
                        }

                        @Override
                        public Result load(Request request, int networkPolicy) {
                            return new Result(Bitmap.createBitmap(72, 48, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
                        }
                    }).build());
        } catch (IllegalStateException alreadyServed) {
            // Picasso keeps one instance for the whole run.
        }
    }
}
