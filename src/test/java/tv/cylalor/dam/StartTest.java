/*
 * Tests start-up routing. HelperStartActivity reads the shared preferences while it is set up and
 * opens the login, the menu or the send screen. Tests follow that with App.next and feed the
 * child's result back with App.result, after which the router routes again or finishes.
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start-up routing, login and menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void cleanInstallLogsInWithTheAccountNumber() {
        HelperStartActivity router = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        LoginActivity login = App.next(router, LoginActivity.class);

        // An empty account number sets an error on the field and keeps the login open.
        App.click(login, R.id.sign_in);
        assertNotNull(((EditText) login.findViewById(R.id.account_number)).getError());
        assertFalse(login.isFinishing());

        App.type(login, R.id.account_number, "4455");
        App.click(login, R.id.sign_in);
        // Once the router gets the login's result, it opens the menu, and logged and
        // account_number are saved.
        App.result(router, login);
        App.next(router, MenuActivity.class);
        assertTrue(App.prefs().getBoolean("logged", false));
        assertEquals("4455", App.prefs().getString("account_number", null));
    }

    @Test
    public void loggedInGoesStraightToTheMenu() {
        App.prefs().edit().putBoolean("logged", true).commit();
        HelperStartActivity router = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        App.next(router, MenuActivity.class);
    }

    @Test
    public void logoutClearsThePrefsAndShowsTheLoginAgain() {
        App.prefs().edit().putBoolean("logged", true).putString("account_number", "4455").commit();
        ActivityController<HelperStartActivity> router = Robolectric.buildActivity(HelperStartActivity.class).setup();
        MenuActivity menu = App.next(router.get(), MenuActivity.class);

        App.click(menu, R.id.logout);
        App.result(router.get(), menu);
        // Logout removes account_number entirely rather than blanking it.
        assertFalse(App.prefs().contains("account_number"));
        // recreate() gives a new router, which routes to the login.
        App.next(router.get(), LoginActivity.class);
    }

    @Test
    public void backOnTheMenuOrTheLoginEndsTheRouter() {
        App.prefs().edit().putBoolean("logged", true).commit();
        HelperStartActivity router = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        MenuActivity menu = App.next(router, MenuActivity.class);
        // Back on the menu returns a result that finishes the router. Back on the login finishes
        // the router once the main looper is idled, with no App.result call.
        menu.onBackPressed();
        App.result(router, menu);
        assertTrue(router.isFinishing());

        App.prefs().edit().clear().commit();
        HelperStartActivity second = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        LoginActivity login = App.next(second, LoginActivity.class);
        login.onBackPressed();
        App.idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aPendingSendOpensTheSendScreen() {
        // isPending opens the send screen, even though logged alone would lead to the menu.
        App.prefs().edit().putBoolean("logged", true).putBoolean("isPending", true).commit();
        HelperStartActivity router = Robolectric.buildActivity(HelperStartActivity.class).setup().get();
        App.next(router, SendActivity.class);
    }
}
