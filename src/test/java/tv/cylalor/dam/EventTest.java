/*
 * Robolectric tests of the wizard's event step, at position 1. gps() sets both location providers
 * and the GPS last fix on the shadow LocationManager before the wizard is built. The tests check
 * the date and time pickers, the GPS fix becoming the place and the static map saved as
 * "mapa.jpg". They also check the one-time alert when location is off, and a map tap changing the
 * longitude.
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import fragments.EventFragment;
import fragments.VehiclesFragment;
import models.Declaration;

/** Date, time and place of the accident. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * Both providers are switched together; a null fix leaves no last known location.
     */
    static void gps(boolean on, Location fix) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The polling threads alive. */
    static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts running timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void pickersChangeTheDateAndTime() throws Exception {
        gps(true, null);
        MainActivity main = App.wizard(1);
        App.click(main, R.id.date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, which is why the constant is used rather than a number.
        date.updateDate(2026, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.click(main, R.id.time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Calendar when = Declaration.get().getDateTime();
        assertEquals(5, when.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
        assertEquals(14, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));
        assertTrue(((TextView) main.findViewById(R.id.date)).getText().toString().contains("2026"));
        // 14:30 is expected in 12-hour form, as "2:30" followed by the period.
        assertTrue(((TextView) main.findViewById(R.id.time)).getText().toString().startsWith("2:30"));
    }

    @Test
    public void theGpsFixIsTheAccidentPlace() throws Exception {
        // The baseline is taken before the wizard can start any timer.
        long timers = timers();
        gps(true, fix(9.93, -84.08));
        MainActivity main = App.wizard(1);
        // Pressed before the fix has been polled, so the step refuses with a snackbar and stays.
        App.click(main, R.id.next);
        assertEquals("Falta localizaci\u00f3n en el mapa", App.snackbar(main));
        assertTrue(WizardTest.step(main) instanceof EventFragment);

        // The fragment polls the tracker every second; the fix's map is saved once it is taken.
        App.await(() -> new File(Declaration.get().getEventPath(), "mapa.jpg").exists());
        // Back to the baseline count means the polling timer stopped once it had the fix.
        App.await(() -> timers() <= timers);
        App.click(main, R.id.next);
        assertTrue(WizardTest.step(main) instanceof VehiclesFragment);
        assertEquals(9.93, Declaration.get().getLatitude(), 1e-9);
    }

    @Test
    public void gpsOffAlertsOnceAndOpensTheSettings() throws Exception {
        gps(false, null);
        MainActivity main = App.wizard(1);
        // button1 is the positive answer, which opens the system location settings.
        App.answer(App.OK); // Habilitar
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(Declaration.get().getShownGPSDisableAlert());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second onResume must add no dialog, because the declaration records that the alert was
        // shown.
        WizardTest.step(main).onResume();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aTapOnTheMapMovesThePlace() throws Exception {
        gps(true, fix(9.93, -84.08));
        MainActivity main = App.wizard(1);
        App.click(main, R.id.changePlace);
        MapsActivity maps = App.next(main, MapsActivity.class);
        View map = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // 100 pixels right of centre is east of the marker: latitude stays and longitude rises.
        float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        maps.onBackPressed();
        assertTrue(maps.isFinishing());

        assertEquals(9.93, Declaration.get().getLatitude(), 1e-6);
        assertTrue(Declaration.get().getLongitude() > -84.08);
        // Resuming the step before Next, as the return from the map screen would.
        WizardTest.step(main).onResume();
        App.click(main, R.id.next);
        assertTrue(WizardTest.step(main) instanceof VehiclesFragment);
    }

    @Test
    public void theStaticMapIsSavedAsMapa() throws Exception {
        // Starts at step 0 and sets coordinates before the checklist, so the event step already
        // has a place.
        MainActivity main = App.wizard();
        Declaration.get().setLatitude(9.93);
        Declaration.get().setLongitude(-84.08);
        App.passChecklist(main);
        File map = new File(Declaration.get().getEventPath(), "mapa.jpg");
        // Polled up to 100 times, 50 ms apart, since the map image is written asynchronously.
        App.await(map::exists);
    }
}
