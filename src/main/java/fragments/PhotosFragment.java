/*
 * Offers five photo categories. Four buttons open GalleryActivity for their category; the damages
 * button first asks which vehicle is meant and then opens CarActivity. next() advances only when
 * the event folder holds at least one file other than the audio, map and declaration files. save
 * and load do nothing, since the photos live as files in that folder.
 */
package fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import models.Declaration;

import tv.cylalor.dam.CarActivity;
import tv.cylalor.dam.GalleryActivity;
import tv.cylalor.dam.MainActivity;
import tv.cylalor.dam.R;

import utils.Validation;

public class PhotosFragment extends Fragment implements Validation,View.OnClickListener {

    /**
     * Intent built by the most recent click. The damages button sets it to null, so the shared
     * start at the end of onClick is skipped.
     */
    Intent m_intent;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_photos, container, false);

        // Set onClickListener
        rootView.findViewById(R.id.btn_pano).setOnClickListener(this);
        rootView.findViewById(R.id.btn_placas).setOnClickListener(this);
        rootView.findViewById(R.id.btn_licencias).setOnClickListener(this);
        rootView.findViewById(R.id.btn_senas).setOnClickListener(this);
        rootView.findViewById(R.id.btn_danos).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void next(MainActivity activity) {
        if(validate()){
            activity.showNext();
        }else{
            // The snackbar duration comes from an integer resource rather than a LENGTH constant.
            Snackbar.make(getLayout(),
                    "No hay ninguna imagen. Realice una para continuar",
                    getResources().getInteger(R.integer.snackbar_delay)).show();
        }
    }

    @Override
    public boolean back(MainActivity activity) {
        activity.showBack();

        return true;
    }

    @Override
    public boolean validate() {
        return hasPhotos();
    }

    @Override
    public void save() {}

    @Override
    public void load() {}

    @Override
    public void onClick(View v) {
        // Every click starts from a gallery intent, and the cases below fill in its extras.
        m_intent = new Intent(getActivity(),GalleryActivity.class);

        switch (v.getId()){
            case R.id.btn_pano:
                // The same string resource id goes into both extras, stored as int values.
                m_intent.putExtra("id", R.string.pano_title);
                m_intent.putExtra("title", R.string.pano_title);
                break;

            case R.id.btn_placas:
                m_intent.putExtra("id", R.string.placas_title);
                m_intent.putExtra("title", R.string.placas_title);

                break;

            case R.id.btn_licencias:
                m_intent.putExtra("id", R.string.licencias_title);
                m_intent.putExtra("title", R.string.licencias_title);
                break;

            case R.id.btn_senas:
                m_intent.putExtra("id", R.string.senas_title);
                m_intent.putExtra("title", R.string.senas_title);
                break;

            case R.id.btn_danos:
                // Cleared because this case starts its own activity from the dialog.
                m_intent = null;

                String[] items = {"Asegurado","Tercero"};
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Seleccione el Veh\u00edculo:")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                Intent intent = new Intent(getActivity(), CarActivity.class);
                                // The index of the tapped item: 0 for the first entry, 1 for the
                                // second.
                                intent.putExtra("car_id",item);
                                getActivity().startActivity(intent);
                            }
                        })
                        .create();
                dialog.show();
                break;

            default: break;
        }
        if(m_intent != null)
            getActivity().startActivity(m_intent);
    }

    /**
     * Anchor view for the snackbar shown in next().
     */
    public View getLayout(){
        return rootView.findViewById(R.id.layout);
    }

    private boolean hasPhotos(){
        // Scans the event folder and stops at the first file that is not audio.mp3, mapa.jpg or
        // declaracion.txt. A folder holding only audio.mp3 and mapa.jpg gives false; adding any
        // other file gives true.
        File f = new File(Declaration.get().getEventPath());
        boolean hasPhotos = false;
        for (File file : f.listFiles())
            if(!(file.getName().equals("audio.mp3")) && !(file.getName().equals("mapa.jpg")) && !(file.getName().equals("declaracion.txt"))) {
                hasPhotos = true;
                break;
            }
        return hasPhotos;
    }
}
