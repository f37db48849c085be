/*
 * Turns a background JSON object into two lists: geofence entries from its proximity array and
 * lockscreen offers from its lockscreen array. The constructor fills each list in its own try
 * block, so a missing or malformed array leaves only that list empty while the other is still
 * parsed. Within each array, a bad entry is logged and skipped.
 */
package com.samsung.overmob.mygalaxy.data.background;

import com.samsung.overmob.mygalaxy.data.background.geofence.GeofenceDataV3;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses Proximity and Lockscreen objects contained in background
 * 
 * 
 */

public class Background {
	public ArrayList<GeofenceDataV3> geoFences = new ArrayList<GeofenceDataV3>();
	public ArrayList<LockscreenData> lockscreen = new ArrayList<LockscreenData>();

	public Background(JSONObject backgroundJson) {
		try {
			populatePV(backgroundJson.getJSONArray(GeofenceDataV3.FIELD_PV));
		} catch (JSONException e) {
			L.e("BACKGROUND proximity PARSE ERROR " + e.getMessage());
		}
		try {
			populateLockscreen(backgroundJson.getJSONArray(LockscreenData.FIELD_LOCKSCREEN));
		} catch (JSONException e) {
			L.e("BACKGROUND lockscreen PARSE ERROR " + e.getMessage());
		}

		
		L.d("BACKGROUND PARSED: proximity:" + geoFences.size() + " lockscreen:" + lockscreen.size());

	}

	private void populateLockscreen(JSONArray lsData) {
		lockscreen.clear();
		for (int i = 0; i < lsData.length(); i++) {
			try {
				JSONObject jsonLS = lsData.getJSONObject(i);
				LockscreenData lsd = new LockscreenData(jsonLS);

				// Offers whose device list excludes this model are dropped, so the list holds only
				// entries usable here.
				if (lsd.isAvailableForDevice())
					lockscreen.add(lsd);

			} catch (JSONException e) {
				L.e("BACKGROUND lockscreen PARSE ERROR " + e.getMessage());
			}
		}

	}

	private void populatePV(JSONArray pvData) {
		// Clearing first keeps the list to just this array's entries.
		geoFences.clear();
		for (int i = 0; i < pvData.length(); i++) {
			try {
				JSONObject jsonPV = pvData.getJSONObject(i);
				GeofenceDataV3 geofence = new GeofenceDataV3(jsonPV);
				geoFences.add(geofence);
			} catch (JSONException e) {
				L.e("BACKGROUND PV PARSE ERROR " + e.getMessage());
			}
		}
	}

	/**
	 * True when at least one lockscreen offer survived the device filter.
	 */
	public boolean isLockscreenAvailableForDevice() {
		return lockscreen.size() > 0;
	}

	@Override
	public String toString() {

		return "BACKGROUND: proximity:" + geoFences.size() + " lockscreen:" + lockscreen.size();
	}
}
