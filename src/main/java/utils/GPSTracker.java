/*
 * Holds the device's latest Location for callers that ask for it. getLocation() requests updates
 * from GPS when it is enabled, otherwise from the network provider, on the main looper. It also
 * seeds the value from the provider's last known fix. Callers must check hasPlace() before reading
 * coordinates.
 */
package utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device's position through the system LocationManager, from GPS when it is on and
 * from the network provider otherwise.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most once per 1000 ms and only after a move of at least 10 metres.
     */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 10;

    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Takes the provider's last known fix, if any, and asks it for updates.
     */
    public Location getLocation() {
        // Falls back to the network provider whenever GPS is off; canGetLocation() reports whether
        // either provider is on.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
        // A null last fix keeps the value held before, so the result stays null until some fix
        // arrives.
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            location = last;
        }
        return location;
    }

    public boolean hasPlace() {
        return location != null;
    }

    /**
     * Throws NullPointerException when hasPlace() is false; the same holds for getLongitude().
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called on the main looper passed above, replacing the held fix with each update.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
