/*
 * Fills the diagnostics screen once, in initUI, from system sources read on the spot. Build gives
 * the manufacturer, model and Android release, and the sticky battery broadcast gives charge and
 * charging state. StatFs on the data directory gives free and total space, and ConnectivityManager
 * gives the active network type. Nothing is refreshed while the screen stays open; values are read
 * again only when the view is re-created and initUI runs once more.
 */
package com.samsung.overmob.mygalaxy.fragment.assistenza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;

/**
 * Stato del telefono (scheda "Diagnostica" del Supporto e scansione del prodotto registrato):
 * modello, versione di Android, batteria, memoria libera e connessione, in sola lettura. Non legge
 * argomenti.
 */
@SuppressLint("NewApi")
public class DiagnosticaFragment extends AbsFragmentV3 {

    /**
     * Root inflated in onCreateView; initUI writes every value into it.
     */
    View view;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public DiagnosticaFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_diagnostica, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored view, which initUI depends on.
        initUI();
    }

    public void initUI() {
        // Used for the battery intent, the size formatter and the connectivity service.
        Context ctx = getContext();
        ((TextView) view.findViewById(R.id.diagnostica_modello)).setText(Build.MANUFACTURER + " " + Build.MODEL);
        ((TextView) view.findViewById(R.id.diagnostica_android)).setText("Android " + Build.VERSION.RELEASE);

        // intent "sticky" della batteria: nessun receiver da registrare
        Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Stays when the battery intent is missing or its extras are invalid.
        String batteria = getString(R.string.diagnostica_non_disponibile);
        if (battery != null) {
            // -1 marks a missing extra; the check below rejects it.
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // scale > 0 also keeps the division below from dividing by zero.
            if (level >= 0 && scale > 0) {
                // Example: level 45, scale 50 gives 45*100/50 = 90, shown as "90%". Integer
                // division truncates, so level 1, scale 3 gives 33%.
                batteria = (level * 100 / scale) + "%";
                int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery gets the same suffix as a charging one.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
                    batteria += " - " + getString(R.string.diagnostica_in_carica);
            }
        }
        ((TextView) view.findViewById(R.id.diagnostica_batteria)).setText(batteria);

        // Measures the data partition. getAvailableBytes counts the space usable by apps, and
        // getTotalBytes the partition size.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        ((TextView) view.findViewById(R.id.diagnostica_memoria)).setText(
                Formatter.formatFileSize(ctx, stat.getAvailableBytes()) + " / " + Formatter.formatFileSize(ctx, stat.getTotalBytes()));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing, info stays null and the no-connection text is kept.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int connessione = R.string.diagnostica_nessuna_connessione;
        // Only a connected network counts. Any connected type other than TYPE_WIFI is shown with
        // the mobile-network text.
        if (info != null && info.isConnected())
            connessione = info.getType() == ConnectivityManager.TYPE_WIFI ? R.string.diagnostica_wifi : R.string.diagnostica_rete_mobile;
        ((TextView) view.findViewById(R.id.diagnostica_connessione)).setText(connessione);
    }

    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return DiagnosticaFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up pops this fragment. Other items return false so that other handlers can take them.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivityV3) getActivity()).removeLastFregment();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void setToolbar(View toolbar) {
        // Home-section colours, with the back arrow as up indicator; onOptionsItemSelected maps
        // that arrow to removeLastFregment.
        super.setToolbar(toolbar);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }
}
