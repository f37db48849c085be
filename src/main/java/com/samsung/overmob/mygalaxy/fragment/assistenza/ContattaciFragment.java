/*
 * Support contact screen. initUI shows the call-centre number and wires two buttons, each
 * recording an event through GaTrackingManager before acting. The call button hands the number to
 * the dialer through ActionManagerInternal.call, and the chat button swaps the main content to
 * ServiceVoipFragment. The toolbar uses the home-section colours and a back arrow, and up pops the
 * fragment.
 */
package com.samsung.overmob.mygalaxy.fragment.assistenza;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;

/**
 * Contatti dell'assistenza (scheda "Contattaci" del Supporto): la chiamata al call center e la
 * chat dal vivo, che apre ServiceVoipFragment.
 */
@SuppressLint("NewApi")
public class ContattaciFragment extends AbsFragmentV3 {

    /** Il numero del call center, lo stesso che UserFragment mostra ai clienti People. */
    public static final String CALL_CENTER = "800.578.277";

    /**
     * Root inflated in onCreateView; initUI looks up its widgets through it.
     */
    View view;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ContattaciFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_contattaci, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored view, which initUI depends on.
        initUI();
    }

    public void initUI() {
        ((TextView) view.findViewById(R.id.contattaci_numero)).setText(CALL_CENTER);
        view.findViewById(R.id.contattaci_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event label is the dotted number. call strips the dots before building the
                // tel: uri, so the dialer gets digits only.
                GaTrackingManager.trackEvent("Evento Service", GaTrackingManager.EVENT_CALL, CALL_CENTER, null);
                // ACTION_DIAL only fills in the dialer; no call is placed without the user.
                ActionManagerInternal.call(getActivity(), CALL_CENTER);
            }
        });
        view.findViewById(R.id.contattaci_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat event has no label, and no bundle is passed to updateMainContent.
                GaTrackingManager.trackEvent("Evento Service", GaTrackingManager.EVENT_LIVE_CHAT, null, null);
                ((MainActivityV3) getActivity()).updateMainContent(ServiceVoipFragment.class.getSimpleName());
            }
        });
    }

    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return ContattaciFragment.class.getSimpleName();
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
