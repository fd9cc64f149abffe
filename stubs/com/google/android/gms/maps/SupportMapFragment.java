/*
 * Stand-in for Google Maps' SupportMapFragment: its view is a plain coloured area that hands taps
 * to its GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No map is drawn here, unlike Google Maps: the view is a plain colour that consumes every
        // touch and passes on only finger-up positions as taps, with no panning or zooming.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    map.tap(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                }
                return true;
            }
        });
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once on the caller's thread, whereas Google Maps delivers the callback on
        // the main thread when the map is ready.
        callback.onMapReady(map);
    }
}
