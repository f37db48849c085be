package com.samsung.overmob.mygalaxy.data.background.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;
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

		case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:

			return mResources.getString(R.string.geofence_not_available);

		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:

			return mResources.getString(R.string.geofence_too_many_geofences);

		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:

			return mResources.getString(R.string.geofence_too_many_pending_intents);

		default:

			return mResources.getString(R.string.unknown_geofence_error);
		}
	}
}
