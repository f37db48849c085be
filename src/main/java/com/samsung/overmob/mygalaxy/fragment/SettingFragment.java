/*
 * Settings screen with a switch for proximity promotions and a row that opens
 * SettingLockerActivity. The switch state is kept in shared preferences under
 * PREF_PROXIMITY_ACTIVE. Turning it on starts the geofencing service and asks for fine location if
 * it is missing, turning it off stops the service, and each change is tracked. A permission denial
 * reported through myOnRequestPermissionsResult flips the switch off, which runs the same off
 * path.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.activity.SettingLockerActivity;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.service.GeoFencingService;

/**
 * Impostazioni: promozioni di prossimita' (posizione e servizio dei geofence) e accesso a My Lock Screen.
 */
public class SettingFragment extends AbsFragmentV3 {

	public static final String PREF_PROXIMITY_ACTIVE = "setting_proximity_is_active";

	View view;
	SwitchCompat proximitySwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, container, false);
		initUi();
		return view;
	}

	private void initUi() {
		proximitySwitch = (SwitchCompat) view.findViewById(R.id.setting_proximity_switch);
		// Defaults to on when the key was never written; the state is set before the listener is
		// attached, so restoring it does not start or stop the service.
		proximitySwitch.setChecked(App.getSharedPrefs().getBoolean(PREF_PROXIMITY_ACTIVE, true));
		proximitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setProximity(isChecked);
			}
		});

		view.findViewById(R.id.setting_locker_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingLockerActivity.class));
			}
		});
	}

	/**
	 * Come MainActivityV3.initGeofancing: acceso chiede la posizione (codice 95) e avvia il servizio, spento lo ferma.
	 */
	private void setProximity(boolean active) {
		// commit, unlike apply, writes before returning.
		App.getSharedPrefs().edit().putBoolean(PREF_PROXIMITY_ACTIVE, active).commit();
		Intent intentGeofencing = new Intent(getActivity().getApplicationContext(), GeoFencingService.class);
		if (active) {
			if (!PermissionManager.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
				PermissionManager.showDialogWithoutHelper(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION,
						PermissionManager.RES_ACCESS_FINE_LOCATION);
			// The service is started right after the permission dialog is shown, without waiting
			// for the answer; a later denial turns it off through myOnRequestPermissionsResult.
			getActivity().getApplicationContext().startService(intentGeofencing);
		} else {
			getActivity().getApplicationContext().stopService(intentGeofencing);
		}
		GaTrackingManager.trackEvent(GaTrackingManager.SCREEN_SETTINGS, "Proximity",
				active ? GaTrackingManager.EVENT_ENABLE : GaTrackingManager.EVENT_DISABLE, null);
	}

	@Override
	public void onResume() {
		// Reread on each resume, so coming back from the locker screen shows its current state; a
		// missing key shows off.
		super.onResume();
		((MainActivityV3) getActivity()).changeTitle(getString(R.string.setting_title));
		// lo stato di My Lock Screen cambia in SettingLockerActivity
		boolean lockerActive = App.getSharedPrefs().getBoolean(SettingLockerActivity.PREF_LOCKER, false);
		((TextView) view.findViewById(R.id.setting_locker_state))
				.setText(lockerActive ? R.string.setting_on : R.string.setting_off);
	}

	@Override
	public void myOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a denied location request is handled: setChecked(false) fires the switch listener,
		// which stores false, stops the service and tracks the disable event.
		if (requestCode == PermissionManager.RES_ACCESS_FINE_LOCATION
				&& !PermissionManager.isGranted(getActivity(), permissions, grantResults)) {
			// negata: la posizione resta spenta
			proximitySwitch.setChecked(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens the navigation drawer instead of going back, matching the menu
		// icon set in setToolbar; other items return false without calling super.
		if (item.getItemId() == android.R.id.home) {
			((MainActivityV3) getActivity()).openDrawerLayout();
			return true;
		}
		return false;
	}

	@Override
	public String getFragmentName() {
		return "Settings";
	}

	@Override
	protected void setToolbar(View view) {
		// Runs after the base class sets the action bar, so the colours and menu icon apply to
		// this screen's toolbar.
		super.setToolbar(view);
		((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
		((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_light);
	}
}
