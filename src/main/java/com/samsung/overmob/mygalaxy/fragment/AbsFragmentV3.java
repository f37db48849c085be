package com.samsung.overmob.mygalaxy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.overmob.mygalaxy.R;

/**
 * Base di tutte le schermate del contenitore di MainActivityV3: toolbar, callback
 * inoltrate dall'activity (riapertura, back, login/logout, permessi) e nome per il tracking.
 */
public abstract class AbsFragmentV3 extends Fragment {

    public AbsFragmentV3() {
    }

    /**
     * Nome della schermata per il tracking: chiamato subito dopo il costruttore.
     */
    public abstract String getFragmentName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbar(view);
    }

    /**
     * Aggiunge in cima alla schermata la toolbar e la rende action bar dell'activity.
     */
    protected void setToolbar(View view) {
        if (!(view instanceof ViewGroup))
            return;
        View appBar = LayoutInflater.from(getActivity()).inflate(R.layout.toolbar_default, (ViewGroup) view, false);
        // in una colonna la toolbar va in cima, negli altri contenitori sopra il contenuto
        if (view instanceof LinearLayout)
            ((ViewGroup) view).addView(appBar, 0);
        else
            ((ViewGroup) view).addView(appBar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar((Toolbar) appBar.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
    }

    /**
     * La schermata e' ancora attaccata all'activity: le callback asincrone lo controllano prima di toccare le view.
     */
    public boolean isAlive() {
        return getActivity() != null && isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * La schermata gia' aperta viene richiamata con nuovi parametri.
     */
    public void onReopen(Bundle b) {
    }

    /**
     * @return true se il back e' stato gestito dalla schermata
     */
    public boolean onBack() {
        return false;
    }

    public void onGplusActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void crmLogin() {
    }

    public void crmLogout() {
    }

    public void myOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
