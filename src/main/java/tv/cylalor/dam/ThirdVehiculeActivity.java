package tv.cylalor.dam;

import models.Declaration;

/**
 * Edits the third party's vehicle with the same fields and rules as the insured one.
 */
public class ThirdVehiculeActivity extends InsuredVehiculeActivity {

    @Override
    protected Declaration.Vehicle getVehicle() {
        return declaration.getThird();
    }
}
