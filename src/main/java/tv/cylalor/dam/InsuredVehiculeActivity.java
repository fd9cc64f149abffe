/*
 * Edits six text fields of a Declaration vehicle. onCreate fetches the declaration, wires the back
 * button and copies the vehicle into the fields with load. Every attempt to leave, whether by
 * system back, the home arrow or the on-screen button, calls save to copy the fields back and then
 * isCompleted, and leaving is allowed only when all six fields are non-empty. Which vehicle is
 * edited comes only from getVehicle, so a subclass can reuse the whole form by overriding it.
 */
package tv.cylalor.dam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import models.Declaration;

public class InsuredVehiculeActivity extends AppCompatActivity{

    Declaration declaration;
    TextView backButton;
    EditText placaText,marcaText,modeloText,anioText,conductorText,licenciaText;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insured_vehicule);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Fetched once; getVehicle reads the vehicle from this field on every call.
        declaration = Declaration.get();

        eventLoader();
        load();
    }

    @Override
    public void onBackPressed() {
        // Saving comes before validation, so partial input is kept in the vehicle even when
        // leaving is refused.
        save();
        // When a field is empty, the activity stays open and each empty field shows its error.
        if(isCompleted()){
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is routed through onBackPressed, so it gets the same save and validation; returning
        // true reports every item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    private void load(){
        // EDITABLE keeps the text in an Editable buffer, so the user can change it.
        getPlacaText().setText(getVehicle().getPlaca(), TextView.BufferType.EDITABLE);
        getMarcaText().setText(getVehicle().getMarca(), TextView.BufferType.EDITABLE);
        getModeloText().setText(getVehicle().getModelo(), TextView.BufferType.EDITABLE);
        getAnioText().setText(getVehicle().getAnio(), TextView.BufferType.EDITABLE);
        getConductorText().setText(getVehicle().getConductor(), TextView.BufferType.EDITABLE);
        getLicenciaText().setText(getVehicle().getLicencia(), TextView.BufferType.EDITABLE);
    }

    private void save(){
        getVehicle().setPlaca(getPlacaText().getText().toString());
        getVehicle().setMarca(getMarcaText().getText().toString());
        getVehicle().setModelo(getModeloText().getText().toString());
        getVehicle().setAnio(getAnioText().getText().toString());
        getVehicle().setConductor(getConductorText().getText().toString());
        getVehicle().setLicencia(getLicenciaText().getText().toString());
    }

    /**
     * The vehicle this screen edits; ThirdVehiculeActivity returns the third party's.
     */
    protected Declaration.Vehicle getVehicle() {
        return declaration.getInsured();
    }

    private void eventLoader(){
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button follows the same save-then-validate path as system
                // back.
                onBackPressed();
            }
        });
    }

    private TextView getBackButton(){
        if(backButton == null){
            backButton = findViewById(R.id.backButton);
        }
        return backButton;
    }

    private EditText getPlacaText(){
        if(placaText == null){
            placaText = findViewById(R.id.placa);
        }
        return placaText;
    }

    private EditText getMarcaText(){
        if(marcaText == null){
            marcaText = findViewById(R.id.marca);
        }
        return marcaText;
    }

    private EditText getModeloText(){
        if(modeloText == null){
            modeloText = findViewById(R.id.modelo);
        }
        return modeloText;
    }

    private EditText getAnioText(){
        if(anioText == null){
            anioText = findViewById(R.id.anio);
        }
        return anioText;
    }

    private EditText getConductorText(){
        if(conductorText == null){
            conductorText = findViewById(R.id.conductor);
        }
        return conductorText;
    }

    private EditText getLicenciaText(){
        if(licenciaText == null){
            licenciaText = findViewById(R.id.licencia);
        }
        return licenciaText;
    }

    /**
     * All six fields are checked without stopping at the first empty one, so every missing field
     * is flagged at once. Any exception counts as incomplete.
     */
    private boolean isCompleted(){
        boolean completed = true;
        try {
            if (TextUtils.isEmpty(getPlacaText().getText())) {
                getPlacaText().setError(getString(R.string.error_field_required));
                completed = false;
            }
            if (TextUtils.isEmpty(getMarcaText().getText())) {
                getMarcaText().setError(getString(R.string.error_field_required));
                completed = false;
            }
            if (TextUtils.isEmpty(getModeloText().getText())) {
                getModeloText().setError(getString(R.string.error_field_required));
                completed = false;
            }
            if (TextUtils.isEmpty(getAnioText().getText())) {
                getAnioText().setError(getString(R.string.error_field_required));
                completed = false;
            }
            if (TextUtils.isEmpty(getConductorText().getText())) {
                getConductorText().setError(getString(R.string.error_field_required));
                completed = false;
            }
            if (TextUtils.isEmpty(getLicenciaText().getText())) {
                getLicenciaText().setError(getString(R.string.error_field_required));
                completed = false;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            completed = false;
        }
        return completed;
    }


}
