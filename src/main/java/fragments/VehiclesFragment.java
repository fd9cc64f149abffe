/*
 * Shows two links, each opening a separate activity that edits either the insured or the third
 * vehicle of the shared Declaration. Moving on is allowed only when all six insured-vehicle fields
 * are non-empty; the third vehicle is not checked. back always succeeds. save and load do nothing,
 * since the editing happens in those activities.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import models.Declaration;

import tv.cylalor.dam.InsuredVehiculeActivity;
import tv.cylalor.dam.MainActivity;
import tv.cylalor.dam.R;
import tv.cylalor.dam.ThirdVehiculeActivity;

import utils.Validation;

public class VehiclesFragment extends Fragment implements Validation {

    View rootView;
    Declaration declaration;

    TextView third, insured;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehicles, container, false);

        // Read each time the view is created, so validation sees whatever the vehicle activities
        // wrote into this same singleton instance.
        declaration = Declaration.get();

        eventListener();

        return rootView;
    }

    private void eventListener() {
        getThird().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ThirdVehiculeActivity.class);
                getActivity().startActivity(intent);
            }
        });

        getInsured().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InsuredVehiculeActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void next(MainActivity activity) {
        // validate() shows no message itself, so the prompt to complete the data is raised here on
        // failure.
        if (validate()) {
            activity.showNext();
        } else {
            Snackbar.make(getLayout(), "Debe completar todos los datos", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean back(MainActivity activity) {
        activity.showBack();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean validate() {
        return isInsuredCompleted();
    }

    @Override
    public void save (){

    }

    @Override
    public void load (){

    }

    /**
     * Lazy view lookups; rootView must already be inflated.
     */
    public TextView getInsured() {
        if(insured == null) {
            insured = rootView.findViewById(R.id.insured);
        }
        return insured;
    }

    public TextView getThird() {
        if(third == null) {
            third = rootView.findViewById(R.id.third);
        }
        return third;
    }

    /**
     * An empty string in any field gives false. A null field throws on isEmpty(), and the catch
     * logs it and also returns false, so unset fields and blank ones are treated the same.
     */
    private boolean isInsuredCompleted() {
        try {
            if (     declaration.getInsured().getPlaca().isEmpty()
                ||  declaration.getInsured().getMarca().isEmpty()
                ||  declaration.getInsured().getModelo().isEmpty()
                ||  declaration.getInsured().getAnio().isEmpty()
                ||  declaration.getInsured().getConductor().isEmpty()
                ||  declaration.getInsured().getLicencia().isEmpty()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public View getLayout() {
        return rootView.findViewById(R.id.layout);
    }

}
