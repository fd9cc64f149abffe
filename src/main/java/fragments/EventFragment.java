/*
 * Lets the user set the event date, time and map location on the Declaration returned by
 * Declaration.get(). The date and time pickers write straight into the declaration's Calendar and
 * then refresh their labels. Coordinates are held in mLatitude and mLongitude and reach the
 * declaration only through save(). load() runs on view creation and on every resume: it reuses a
 * stored place, or polls a GPSTracker once a second until it reports a place, or shows the GPS
 * settings control when location is unavailable. A found place is drawn as a static map image
 * loaded with Picasso, and that bitmap is saved.
 */
package fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import models.Declaration;

import tv.cylalor.dam.MainActivity;
import tv.cylalor.dam.MapsActivity;
import tv.cylalor.dam.R;

import utils.GPSTracker;
import utils.Image;
import utils.Validation;

public class EventFragment extends Fragment implements Validation{

    /**
     * Root of the inflated layout. eventListener sets it, and load and every lazy view getter read
     * it, so eventListener has to run before load.
     */
    private View mRootView;
    private ImageView mPlaceMap;
    private View mLoadingContainer;
    private GPSTracker mGpsTracker;
    private View mGpsSettings;
    private View mChangePlace;

    /**
     * Coordinates of the place last passed to loadLocation. They stay 0.0 until then, and save()
     * copies whatever they hold.
     */
    private Double mLatitude = 0.0;
    private Double mLongitude = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        // The order matters because eventListener stores mRootView, which load() and the getters
        // below depend on.
        eventListener(rootView);
        load();

        return rootView;
    }

    private void eventListener(View rootView){
        mRootView = rootView;
        rootView.findViewById(R.id.date).setOnClickListener(new View.OnClickListener() {
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, as Calendar.MONTH is, so monthOfYear goes
                    // in unchanged: picking March gives 2, which Calendar also reads as March.
                    getDeclaration().getDateTime().set(Calendar.YEAR, year);
                    getDeclaration().getDateTime().set(Calendar.MONTH, monthOfYear);
                    getDeclaration().getDateTime().set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The label is rebuilt from the Calendar after the change, so it shows the
                    // date the declaration now stores.
                    updateLabel();
                }
            };

            @Override
            public void onClick(View v) {
                // The dialog opens on the date already held by the declaration, not on today's
                // date.
                new DatePickerDialog(rootView.getContext(), date,
                        getDeclaration().getDateTime().get(Calendar.YEAR),
                        getDeclaration().getDateTime().get(Calendar.MONTH),
                        getDeclaration().getDateTime().get(Calendar.DAY_OF_MONTH)).show();
            }

            private void updateLabel() {
                // Uses the same pattern as load(), so the label looks the same whether it was set
                // here or refreshed on resume.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "EEE, d MMM, yyyy",
                        Locale.getDefault());
                TextView dateText = rootView.findViewById(R.id.date);
                dateText.setText(dateFormat.format(getDeclaration().getDateTime().getTime()));
            }
        });

        rootView.findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
            TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only the hour and minute change; the date fields and any seconds already in
                    // the Calendar stay as they were.
                    getDeclaration().getDateTime().set(Calendar.HOUR_OF_DAY, hourOfDay);
                    getDeclaration().getDateTime().set(Calendar.MINUTE, minute);
                    updateLabel();
                }

                private void updateLabel() {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "h:mm a",
                            Locale.getDefault());
                    // A stored 14:05 shows as "2:05 PM" in an English locale, because the am/pm
                    // text follows Locale.getDefault().
                    TextView timeText = rootView.findViewById(R.id.time);
                    timeText.setText(dateFormat.format(getDeclaration().getDateTime().getTime()));
                }
            };

            @Override
            public void onClick(View v) {
                // The false argument opens the picker in 12-hour mode, matching the "h:mm a"
                // label.
                new TimePickerDialog(rootView.getContext(), time,
                        getDeclaration().getDateTime().get(Calendar.HOUR_OF_DAY),
                        getDeclaration().getDateTime().get(Calendar.MINUTE),
                        false).show();
            }
        });

        getmChangePlace().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing a place on the map is offered only while the tracker can get a
                // location; otherwise the user is asked to enable GPS.
                if (getmGpsTracker().canGetLocation())
                    getActivity().startActivity(new Intent(getActivity(), MapsActivity.class));
                else
                    showGPSDisabledAlert();
            }
        });

        // load() makes this control visible only in its branch where location is unavailable.
        getmGpsSettings().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGPSDisabledAlert();
            }
        });
    }

    @Override
    public void next(MainActivity activity) {
        // Coordinates are saved even when validation fails, and the screen advances only if the
        // declaration has a place.
        save();

        if (validate()) activity.showNext();
    }

    @Override
    public boolean back(MainActivity activity) {
        // Going back always saves and always returns true, with no validation.
        save();

        activity.showBack();

        return true;
    }

    @Override
    public boolean validate() {
        // When no place is set, a short snackbar is shown on the view with id layout and the check
        // fails.
        if (getDeclaration().hasPlace()) return true;
        else {
            Snackbar.make(mRootView.findViewById(R.id.layout), "Falta localizaci\u00f3n en el mapa", Snackbar.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void save() {
        // Copies the fragment's coordinates into the shared declaration. Before any loadLocation
        // call, this writes 0.0 and 0.0.
        getDeclaration().setLatitude(mLatitude);
        getDeclaration().setLongitude(mLongitude);
    }

    private void showGPSDisabledAlert() {
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("GPS est\u00e1 deshablitado. Desea habilitarlo?")
                .setCancelable(false)
                .setPositiveButton("Habilitar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Coordinates are saved before leaving for the system location
                                // settings. When the user returns, onResume calls load() again,
                                // which checks location afresh.
                                save();
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void load() {
        // Refreshes both labels from the declaration's Calendar, then resets visibility to the
        // loading state before choosing one of three branches.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEE, d MMM, yyyy",
                Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "h:mm a",
                Locale.getDefault());
        TextView dateText = mRootView.findViewById(R.id.date);
        TextView timeText = mRootView.findViewById(R.id.time);
        dateText.setText(dateFormat.format(getDeclaration().getDateTime().getTime()));
        timeText.setText(timeFormat.format(getDeclaration().getDateTime().getTime()));

        getmLoadingContainer().setVisibility(View.VISIBLE);
        getmGpsSettings().setVisibility(View.GONE);
        getmChangePlace().setVisibility(View.VISIBLE);

        // A place already stored in the declaration takes priority over a fresh GPS fix, so coming
        // back to this screen keeps the earlier choice.
        if (getDeclaration().hasPlace()) {
            loadLocation(getDeclaration().getLatitude(), getDeclaration().getLongitude());

        } else if (getmGpsTracker().canGetLocation()) {
            // Requests a fix now; loadCurrentLocation then keeps polling until the tracker reports
            // a place.
            getmGpsTracker().getLocation();

            loadCurrentLocation();
        } else {
            getmLoadingContainer().setVisibility(View.GONE);

            getmGpsSettings().setVisibility(View.VISIBLE);
            getmChangePlace().setVisibility(View.GONE);

            // load() runs on creation and on every resume, so this flag on the declaration lets
            // the automatic alert appear only once. The settings control can still open it later.
            if(!getDeclaration().getShownGPSDisableAlert()){
                getDeclaration().setShownGPSDisableAlert(true);
                showGPSDisabledAlert();
            }
        }
    }

    /**
     * Timer for the current polling loop; each call to loadCurrentLocation replaces it.
     */
    Timer mTimer;
    /**
     * Cleared by the first tick that finds a place. Runnables already posted to the UI thread
     * survive Timer.cancel(), so they check this flag and do nothing once it is false.
     */
    private boolean runFlag;

    /**
     * Polls the GPS tracker on the UI thread every 1000 ms, starting after a 1000 ms delay. The
     * first tick that finds a place loads it and cancels the timer. A new call cancels the earlier
     * timer first.
     */
    private void loadCurrentLocation() {
        runFlag=true;
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Timer ticks run on a background thread, so the view and tracker work is
                    // moved onto the UI thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(runFlag) {
                                if (getmGpsTracker().hasPlace()) {
                                    runFlag = false;
                                    mTimer.cancel();
                                    loadLocation(getmGpsTracker().getLatitude(), getmGpsTracker().getLongitude());
                                } else getmGpsTracker().getLocation();
                            }
                        }

                    });
                } catch (NullPointerException e) {
                    // getActivity() returns null once the fragment is detached. TimerTask.cancel()
                    // then stops further runs of this task.
                    cancel();
                    Log.e("Delete timer", "EventFragment.loadCurrentLocation().Timer.run().NullPointerException");
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the whole load, so coming back from the map or the location settings refreshes
        // the labels and the location state.
        load();
    }

    private void loadLocation(Double latitude, Double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        // The map is centred on the point with a marker placed there, at zoom 18. Asking for
        // 720x480 at scale 2 returns an image with twice those pixel dimensions.
        String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=18&size=720x480&scale=2&markers=" + latitude + "," + longitude;

        // If the load fails, this stays visible, because onError does nothing.
        getmLoadingContainer().setVisibility(View.VISIBLE);
        Picasso.with(getContext()).load(url).into(getmPlaceMap(), new Callback() {

            @Override
            public void onSuccess() {
                getmLoadingContainer().setVisibility(View.GONE);
                // After Picasso has set the image, the drawable is read back from the ImageView
                // and stored under the name mapa.
                Image.save(((BitmapDrawable) getmPlaceMap().getDrawable()).getBitmap(), "mapa");
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Each lazy getter finds its view in mRootView once and caches it for the life of this
     * fragment instance.
     */
    private View getmLoadingContainer() {
        if (mLoadingContainer == null)
            mLoadingContainer = mRootView.findViewById(R.id.loading_container);

        return mLoadingContainer;
    }

    private ImageView getmPlaceMap() {
        if (mPlaceMap == null)
            mPlaceMap = mRootView.findViewById(R.id.placeMap);

        return mPlaceMap;
    }

    /**
     * The tracker is built once, with the root view's context, and is shared by load, the polling
     * loop and the place button.
     */
    private GPSTracker getmGpsTracker() {
        if (mGpsTracker == null)
            mGpsTracker = new GPSTracker(mRootView.getContext());
        return mGpsTracker;
    }

    private View getmGpsSettings() {
        if (mGpsSettings == null)
            mGpsSettings = mRootView.findViewById(R.id.gpsSettings);

        return mGpsSettings;
    }

    private View getmChangePlace() {
        if (mChangePlace == null)
            mChangePlace = mRootView.findViewById(R.id.changePlace);

        return mChangePlace;
    }

    private Declaration getDeclaration() {
        // Every read and write goes through Declaration.get(), the same call the other fragments
        // use.
        return Declaration.get();
    }
}
