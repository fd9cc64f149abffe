/*
 * Loads the map fragment asynchronously and, once the map is ready, puts a single marker at the
 * declaration's stored place. Without a stored place it uses a GPS fix if one exists, then zooms
 * to level 18. Every tap moves that same marker and writes the tapped coordinates straight into
 * the shared Declaration. Leaving the screen therefore keeps the last tap, with nothing extra to
 * save. The up arrow finishes the activity.
 */
package tv.cylalor.dam;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import models.Declaration;

import utils.GPSTracker;

/**
 * Lets the user choose the place of the accident on a map. A tap moves the marker and stores the
 * point in the declaration.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private static final float ZOOM = 18;

    /**
     * Set in onMapReady; onMapClick relies on it being non-null.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Centres on the declaration's place or, without one, on the current GPS fix.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Starts from the stored coordinates; only when hasPlace() is false can a GPS fix replace
        // them.
        LatLng place = new LatLng(Declaration.get().getLatitude(), Declaration.get().getLongitude());
        if (!Declaration.get().hasPlace()) {
            GPSTracker gpsTracker = new GPSTracker(this);
            gpsTracker.getLocation();
            // With no fix available, place stays as built from the declaration's values.
            if (gpsTracker.hasPlace()) {
                place = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
            }
        }

        marker = googleMap.addMarker(new MarkerOptions().position(place));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, ZOOM));
        // Registered after the marker exists, so onMapClick never meets a null marker.
        googleMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        marker.setPosition(point);
        Declaration.get().setLatitude(point.latitude);
        Declaration.get().setLongitude(point.longitude);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns the superclass's answer, so home is still passed on after finish().
        return (super.onOptionsItemSelected(item));
    }
}
