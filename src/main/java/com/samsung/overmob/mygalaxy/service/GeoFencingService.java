/*
 * Keeps a started, unbound service that registers store geofences with Google Play services
 * location and records the user's last known location. Each start builds the location client once,
 * then either connects it or, when it is already connected, calls onConnected directly.
 * onConnected asks the background feed for the store list; its callback turns each store into an
 * enter/exit fence and submits them with a pending intent aimed at
 * GeofenceTransitionsIntentService, and the outcome comes back to onResult. The client, the fence
 * list and the static last location are shared across these callbacks.
 */
package com.samsung.overmob.mygalaxy.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.data.background.Background;
import com.samsung.overmob.mygalaxy.data.background.geofence.GeofenceDataV3;
import com.samsung.overmob.mygalaxy.data.background.geofence.GeofenceErrorMessages;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

public class GeoFencingService extends Service implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Static, so it outlives a single service instance; when getLastLocation throws a
	 * SecurityException, the previous fix stays and is saved again.
	 */
	private static Location mLastLocation;
	private ArrayList<Geofence> mGeofenceList = new ArrayList<Geofence>();
	private PendingIntent mGeofencePendingIntent;
	private static final float GEOFENCE_RADIUS_IN_METERS = 100;
	/**
	 * Computed in int arithmetic: 1000*60*60*24*7 = 604,800,000 ms, below the int limit of
	 * 2,147,483,647, so it does not overflow before widening to long.
	 */
	private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 1000 * 60 * 60 * 24 * 7;// week

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.d("Geofencing: onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		L.d("Geofencing: onStartCommand");
		// The client is built once and reused across starts. When it is already connected, the
		// geofences are registered again from the current feed, and the location is refreshed.
		buildGoogleApiClient();
		if (mGoogleApiClient.isConnected()) {
			// onConnected never reads its Bundle, so null can be passed.
			onConnected(null);
		} else {
			mGoogleApiClient.connect();
		}
		// START_STICKY asks the system to recreate the service after it is killed and to call this
		// method again, which reconnects and registers the fences again.
		return START_STICKY;
	}

	/**
	 * Overwrites the shared location with the client's last fix, which may be null; the app's
	 * saved coordinates change only when a non-null fix is present.
	 */
	private void refreshAndSaveUserLoc() {
		try {
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
		} catch (SecurityException securityException) {
			logSecurityException(securityException);
		}
		if (mLastLocation != null) {
			App.getInstance().saveUserLoc(mLastLocation.getLatitude(),
					mLastLocation.getLongitude());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.d("Geofencing: Destroying service.");
		mGoogleApiClient.disconnect();
	}

	/**
	 * Creates the client only on the first call, with this service as connection and failure
	 * listener, so later starts reuse it; it must run before onConnected or onDestroy touch the
	 * client.
	 */
	protected synchronized void buildGoogleApiClient() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	/**
	 * Rebuilds the list from scratch, so stores no longer in the feed are left out of the next
	 * request. Each fence's request id is the store's unique key, which
	 * GeofenceTransitionsIntentService matches against the feed to find the store, and its radius
	 * comes from the store rather than a constant.
	 */
	private void loadGeofence(ArrayList<GeofenceDataV3> puntiVendita) {
		mGeofenceList.clear();
		for (GeofenceDataV3 puntoVendita : puntiVendita) {
			mGeofenceList.add(new Geofence.Builder()
					.setRequestId(puntoVendita.getUniquKey())
					.setCircularRegion(puntoVendita.getLatLng().latitude,
							puntoVendita.getLatLng().longitude,
							puntoVendita.getFenceRadius())
					.setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
					.setTransitionTypes(
							Geofence.GEOFENCE_TRANSITION_ENTER
									| Geofence.GEOFENCE_TRANSITION_EXIT)
					.build());
		}
		L.d("Geofence: loadGeofence: " + mGeofenceList.toString());
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent for the same target,
	 * so every registration delivers to GeofenceTransitionsIntentService.
	 */
	private PendingIntent getGeofencePendingIntent() {
		if (mGeofencePendingIntent != null) {
			return mGeofencePendingIntent;
		}
		Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
		return PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private GeofencingRequest getGeofencingRequest()
			throws IllegalArgumentException {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// With INITIAL_TRIGGER_ENTER, an enter event fires at once for any fence the device is
		// already inside when it is registered.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(mGeofenceList);
		// build throws IllegalArgumentException when no fence was added, as with an empty store
		// list; onDataReady catches it.
		return builder.build();
	}

	@Override
	public void onConnected(Bundle bundle) {
		L.d("Geofence: onConnected");
		if (!mGoogleApiClient.isConnected()) {
			L.e("Geofence: onConnected FALSE");
		} else {
			// The feed result arrives later in onDataReady, where the fences are registered; feed
			// errors are ignored, and the location refresh below does not wait for the feed.
			FeedHelper.getInstance(getApplicationContext())
					.retrieveBackground(false, new FeedHelper.BackgroundFeedListener() {
						@Override
						public void onStartSync() {
						}

						@Override
						public void onErrorSync(Exception e) {
						}

						@Override
						public void onDataReady(Background result) {
							loadGeofence(result.geoFences);
							try {
								// The registration status is delivered to onResult.
								LocationServices.GeofencingApi.addGeofences(
										mGoogleApiClient, getGeofencingRequest(),
										getGeofencePendingIntent()).setResultCallback(
										GeoFencingService.this);
							} catch (SecurityException securityException) {
								// Catch exception generated if the app does
								// not use ACCESS_FINE_LOCATION permission.
								logSecurityException(securityException);
							} catch (IllegalArgumentException noGeofenceException) {
								L.e("Geofencing: GeoFencingService ERROR "
										+ noGeofenceException.getMessage());
							} catch (Exception e) {
								L.e("GoogleApiClient is not connected yet");
							}
						}
					});
			refreshAndSaveUserLoc();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		L.e("Geofencing: onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		L.e("Geofencing: onConnectionFailed" + connectionResult.toString());
	}

	@Override
	public void onResult(Status status) {
		if (status.isSuccess()) {
			L.d("Geofence: onResult() success");
		} else {
			// GeofenceErrorMessages turns non-success codes into readable text for the log.
			String errorMessage = GeofenceErrorMessages.getErrorString(this,
					status.getStatusCode());
			L.e(errorMessage);
		}
	}

	private void logSecurityException(SecurityException securityException) {
		L.e("Invalid location permission. "
				+ "You need to use ACCESS_FINE_LOCATION with geofences "
				+ securityException.getMessage());
	}

}
