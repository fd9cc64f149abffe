/*
 * Tests the vehicles step, step 2, where each vehicle is edited on its own screen;
 * ThirdVehiculeActivity is a kind of InsuredVehiculeActivity. fill types "v" plus the view id into
 * all six fields, so a stored value shows which field it came from. For example, getPlaca() gives
 * "v" + R.id.placa.
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.PhotosFragment;
import fragments.VehiclesFragment;
import models.Declaration;

/** The insured and third party's vehicles. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
    static final int[] FIELDS = {R.id.placa, R.id.marca, R.id.modelo, R.id.anio, R.id.conductor, R.id.licencia};

    static InsuredVehiculeActivity fill(MainActivity main, int entry, Class<? extends InsuredVehiculeActivity> screen) {
        App.click(main, entry);
        InsuredVehiculeActivity vehicle = App.next(main, screen);
        for (int field : FIELDS) App.type(vehicle, field, "v" + field);
        return vehicle;
    }

    @Test
    public void theInsuredVehicleIsSavedAndShownAgain() throws Exception {
        MainActivity main = App.wizard(2);
        InsuredVehiculeActivity insured = fill(main, R.id.insured, InsuredVehiculeActivity.class);
        // With the year cleared, the back button refuses to leave and flags only that field.
        // System back with all six fields filled saves them and finishes the screen.
        App.type(insured, R.id.anio, "");
        App.click(insured, R.id.backButton);
        assertFalse(insured.isFinishing());
        assertNotNull(((EditText) insured.findViewById(R.id.anio)).getError());
        assertNull(((EditText) insured.findViewById(R.id.placa)).getError());

        App.type(insured, R.id.anio, "2015");
        insured.onBackPressed();
        assertTrue(insured.isFinishing());
        assertEquals("2015", Declaration.get().getInsured().getAnio());
        assertEquals("v" + R.id.placa, Declaration.get().getInsured().getPlaca());

        // Reopening the screen shows the saved year.
        App.click(main, R.id.insured);
        InsuredVehiculeActivity again = App.next(main, InsuredVehiculeActivity.class);
        assertEquals("2015", ((EditText) again.findViewById(R.id.anio)).getText().toString());
    }

    @Test
    public void theThirdVehicleLeavesTheInsuredAlone() throws Exception {
        MainActivity main = App.wizard(2);
        InsuredVehiculeActivity third = fill(main, R.id.third, ThirdVehiculeActivity.class);
        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertEquals("v" + R.id.licencia, Declaration.get().getThird().getLicencia());
        // The third vehicle's values go only to getThird, and its screen is titled as the third
        // party's.
        assertNull(Declaration.get().getInsured().getLicencia());
        assertEquals("Veh\u00edculo del tercero", third.getSupportActionBar().getTitle());
    }

    @Test
    public void nextWaitsForAllSixInsuredFields() throws Exception {
        MainActivity main = App.wizard(2);
        // Next needs all six insured fields; the third vehicle is not required to reach the
        // photos.
        App.click(main, R.id.next);
        assertEquals("Debe completar todos los datos", App.snackbar(main));
        assertTrue(WizardTest.step(main) instanceof VehiclesFragment);

        fill(main, R.id.insured, InsuredVehiculeActivity.class).onBackPressed();
        App.click(main, R.id.next);
        assertTrue(WizardTest.step(main) instanceof PhotosFragment);
    }
}
