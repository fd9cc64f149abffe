/*
 * Stand-in for Google Maps' GoogleMap: no tiles are drawn. It keeps the camera and the markers, and
 * turns a tap on its view into the LatLng under it (Web Mercator, 256 px tiles, around the camera).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private CameraUpdate camera = new CameraUpdate(new LatLng(0, 0), 2);
    private OnMapClickListener clickListener;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** A tap at (x, y) on a view of width by height pixels. */
    void tap(float x, float y, int width, int height) {
        if (clickListener == null) return;
        double world = 256 * Math.pow(2, camera.zoom);
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double px = (camera.target.longitude + 180) / 360 * world + (x - width / 2.0);
        double py = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world + (y - height / 2.0);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
        clickListener.onMapClick(new LatLng(latitude, px / world * 360 - 180));
    }
}
