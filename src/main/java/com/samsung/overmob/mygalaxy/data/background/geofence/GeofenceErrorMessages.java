package com.samsung.overmob.mygalaxy.data.background.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.samsung.overmob.mygalaxy.R;

/**
 * This class contains methods for retrieving error names from error codes.
 */
public class GeofenceErrorMessages {

	// Prevents instantiation
	private GeofenceErrorMessages() {
	}

	/**
	 * Returns the error string for a geofence error code.
	 */
	public static String getErrorString(Context context, int errorCode) {

		// Needs a non-null context to reach the string resources.
		Resources mResources = context.getResources();

		// Only 1000, 1001 and 1002 have specific messages; every other code, including unexpected
		// ones, gets the generic unknown-error string.
		switch (errorCode) {

		case 1000: // geofence not available

			return mResources.getString(R.string.geofence_not_available);

		case 1001: // too many geofences

			return mResources.getString(R.string.geofence_too_many_geofences);

		case 1002: // too many pending intents

			return mResources.getString(R.string.geofence_too_many_pending_intents);

		default:

			return mResources.getString(R.string.unknown_geofence_error);
		}
	}
}
