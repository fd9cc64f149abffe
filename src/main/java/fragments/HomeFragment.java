/*
 * Shows HTML help text. When next() finds the shared Declaration not yet valid, it leads the user
 * through four non-cancelable yes/no dialogs, each of which writes its answer through
 * Declaration.get(). An answer that disqualifies the case opens NotApplyActivity and restores the
 * home layout. A yes to the last question advances MainActivity if the declaration is then valid.
 * While the questions run, the container shows a holder layout, which setViewLayout swaps in
 * directly instead of using a new fragment.
 */
package fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import models.Declaration;

import tv.cylalor.dam.MainActivity;
import tv.cylalor.dam.NotApplyActivity;
import tv.cylalor.dam.R;

import utils.Validation;

public class HomeFragment extends Fragment implements Validation{

    /**
     * setViewLayout replaces this, so it points at whichever layout the container currently shows.
     */
    View rootView;
    private Context mContext;
    /**
     * Menu item id for this screen, exposed as a public constant.
     */
    public static final int menu = R.id.menu_home;
    /**
     * Container received in onCreateView, kept so that setViewLayout can swap its children later.
     */
    private ViewGroup mcontainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mcontainer = container;
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = container.getContext();

        TextView helpText = rootView.findViewById(R.id.content);
        // The string resource is parsed as HTML, so tags inside it render as formatting.
        helpText.setText(Html.fromHtml(getResources().getString(R.string.home_content)));
        return rootView;
    }


    private void showWoundedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.mAlertDialog);

        // Question 1: yes records a wounded person and ends the flow with NotApplyActivity; no
        // records none and moves on to question 2.
        builder.setCancelable(false)
                .setTitle("Pregunta 1 de 4")
                .setMessage(getResources().getString(R.string.checklist_wounded))
                .setIcon(R.drawable.mdi_hospital)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Declaration.get().setHasWounded(true);
                        showNotApply();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Declaration.get().setHasWounded(false);
                        showTimeDialog();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Sets background dimming to 0.1, so the screen behind stays mostly visible.
        alertDialog.getWindow().setDimAmount(0.1f);
        alertDialog.show();
    }

    private void showNotApply(){
        Intent intent = new Intent(mContext, NotApplyActivity.class);
        startActivity(intent);
        // Puts the home layout back in place of the holder layout that next() switched in.
        setViewLayout(R.layout.fragment_home, mcontainer);
    }

    private void showTimeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.mAlertDialog);

        // Question 2 stores its answer inverted: yes sets inTime to false and ends the flow, while
        // no sets it to true and continues.
        builder.setCancelable(false)
                .setTitle("Pregunta 2 de 4")
                .setMessage(getResources().getString(R.string.checklist_amount))
                .setIcon(R.drawable.mdi_numeric)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Declaration.get().setInTime(false);
                        showNotApply();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Declaration.get().setInTime(true);
                        showMoveDialog();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setDimAmount(0.1f);
        alertDialog.show();
    }

    private void showMoveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.mAlertDialog);

        // Question 3 works the other way round from the first two: yes continues to question 4,
        // and no ends the flow.
        builder.setCancelable(false)
                .setTitle("Pregunta 3 de 4")
                .setMessage(getResources().getString(R.string.checklist_move))
                .setIcon(R.drawable.mdi_car)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Declaration.get().setCanMove(true);
                        showAgreementDialog();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Declaration.get().setCanMove(false);
                        showNotApply();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setDimAmount(0.1f);
        alertDialog.show();
    }

    private void showAgreementDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.mAlertDialog);

        builder.setCancelable(false)
                .setTitle("Pregunta 4 de 4")
                .setMessage(getResources().getString(R.string.checklist_agreement))
                .setIcon(R.drawable.ms_handshake)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Declaration.get().setTheyAgree(true);

                        // The screen advances only if isValid() holds after all four answers;
                        // otherwise this handler takes no further step.
                        if(Declaration.get().isValid())
                            ((MainActivity)getActivity()).showNext();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Declaration.get().setTheyAgree(false);
                        showNotApply();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setDimAmount(0.1f);
        alertDialog.show();
    }

    @Override
    public void next(MainActivity activity) {
        // A valid declaration skips the questions. Otherwise the first dialog is shown and the
        // container is switched to the holder layout behind it.
        if (validate()) activity.showNext();
        else {
            showWoundedDialog();
            setViewLayout(R.layout.fragment_home_holder,mcontainer);
        }
    }

    /**
     * Uses the fragment's own activity rather than the parameter, and always returns true.
     */
    @Override
    public boolean back(MainActivity activity) {
        ((MainActivity)getActivity()).showBack();

        return true;
    }

    @Override
    public boolean validate() {
        return Declaration.get().isValid();
    }

    /**
     * save and load are empty because the dialogs write every answer straight into the
     * declaration.
     */
    @Override
    public void save() {

    }

    @Override
    public void load() {

    }

    private void setViewLayout(int id, ViewGroup container){
        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The container is cleared before inflating, so only one layout is attached at a time.
        // Inflation uses attachToRoot false, and addView attaches the new layout below.
        container.removeAllViews();
        rootView = inflater.inflate(id, container, false);

        // Only the home layout gets its help text filled in here.
        if(id == R.layout.fragment_home){
            TextView helpText = rootView.findViewById(R.id.content);
            helpText.setText(Html.fromHtml(getResources().getString(R.string.home_content)));
        }

        container.addView(rootView);
    }
}
