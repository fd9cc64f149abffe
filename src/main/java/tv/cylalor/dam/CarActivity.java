/*
 * Shows a car diagram whose twelve tappable regions each open GalleryActivity for that part of the
 * car. onCreate registers this activity as the click listener of all twelve views, reads "car_id"
 * from the starting intent and builds the action bar title from it. onClick then forwards that
 * same car_id, together with a "title" and an "id" string resource id chosen by the tapped region,
 * in the gallery intent.
 */
package tv.cylalor.dam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

public class CarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and copied unchanged into every gallery intent, so both the title here
     * and the photo names in GalleryActivity depend on it.
     */
    int carId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.left_top_corner).setOnClickListener(this);
        findViewById(R.id.right_top_corner).setOnClickListener(this);
        findViewById(R.id.left_bottom_corner).setOnClickListener(this);
        findViewById(R.id.right_bottom_corner).setOnClickListener(this);
        findViewById(R.id.front_car).setOnClickListener(this);
        findViewById(R.id.hood).setOnClickListener(this);
        findViewById(R.id.windshields).setOnClickListener(this);
        findViewById(R.id.roof).setOnClickListener(this);
        findViewById(R.id.back_windshields).setOnClickListener(this);
        findViewById(R.id.back_car).setOnClickListener(this);
        findViewById(R.id.left_car).setOnClickListener(this);
        findViewById(R.id.right_car).setOnClickListener(this);

        // When the extra is missing, the default is a resource id, which is never 0, so the title
        // takes the third-party branch. GalleryActivity only recognises 0 or 1, so there that
        // value adds no vehicle prefix at all.
        carId = getIntent().getIntExtra("car_id", R.string.title_activity_gallery);
        // Any failure while building or setting the title is only printed, and the action bar
        // keeps its default title.
        try{
            String title;
            // 0 is the insured vehicle, anything else a third party's
            if(carId==0){
                title = getResources().getString(R.string.vehicle_insured);
            }else{
                title = getResources().getString(R.string.vehicle_third);
            }
            // The result is "<vehicle string> - <car title string>".
            title += " - "+getResources().getString(R.string.title_activity_car);

            getSupportActionBar().setTitle(title);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override public void onClick(View v) {
        // car_id is attached before the switch, so every region passes it on.
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("car_id", carId);

        // Both extras hold resource ids, not text; GalleryActivity resolves them. The "id" string
        // becomes the start of the photo file names there, so changing it leaves photos saved
        // earlier unmatched. Some regions reuse the title resource as the id, others pass a
        // separate one.
        switch (v.getId()) {
            case R.id.left_top_corner: {
                intent.putExtra("title", R.string.frente_izq);
                intent.putExtra("id", R.string.frente_izq_2);
                break;
            }

            case R.id.front_car: {
                intent.putExtra("title", R.string.frente);
                intent.putExtra("id", R.string.frente);
                break;
            }

            case R.id.hood: {
                intent.putExtra("title", R.string.tapa);
                intent.putExtra("id", R.string.tapa);
                break;
            }

            case R.id.right_top_corner: {
                intent.putExtra("title", R.string.frente_der);
                intent.putExtra("id", R.string.frente_der_2);
                break;
            }

            case R.id.left_car: {
                intent.putExtra("title", R.string.costado_izq);
                intent.putExtra("id", R.string.costado_izq_2);
                break;
            }

            case R.id.windshields: {
                intent.putExtra("title", R.string.parabrisas);
                intent.putExtra("id", R.string.parabrisas);
                break;
            }

            case R.id.roof: {
                intent.putExtra("title", R.string.techo);
                intent.putExtra("id", R.string.techo);
                break;
            }

            case R.id.right_car: {
                intent.putExtra("title", R.string.costado_der);
                intent.putExtra("id", R.string.costado_der_2);
                break;
            }

            case R.id.left_bottom_corner: {
                intent.putExtra("title", R.string.L_izq_trasero);
                intent.putExtra("id", R.string.L_izq_trasero_2);
                break;
            }

            case R.id.back_windshields: {
                intent.putExtra("title", R.string.parabrisas_trasero);
                intent.putExtra("id", R.string.parabrisas_trasero_2);
                break;
            }

            case R.id.back_car: {
                intent.putExtra("title", R.string.atras);
                intent.putExtra("id", R.string.atras);
                break;
            }

            case R.id.right_bottom_corner: {
                intent.putExtra("title", R.string.L_der_trasero);
                intent.putExtra("id", R.string.L_der_trasero_2);
                break;
            }
        }

        // A view id that matches no case still starts the gallery, but without title or id, so
        // GalleryActivity falls back to its title_activity_gallery default for both.
        startActivity(intent);
    }
}
