package com.samsung.overmob.mygalaxy.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.background.Background;
import com.samsung.overmob.mygalaxy.data.background.geofence.GeofenceDataV3;
import com.samsung.overmob.mygalaxy.data.background.geofence.GeofenceErrorMessages;
import com.samsung.overmob.mygalaxy.data.background.geofence.GeofencePromotionV3;
import com.samsung.overmob.mygalaxy.fragment.ProximityFragment;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listener for geofence transition changes.
 */
public class GeofenceTransitionsIntentService extends IntentService {

	public static final String GEOFENCING_PROMOTION_DATA_DISPLAY_NOTIFICATION = "geofencing_promotion_data_display_notification";
	public static final String GEOFENCING_PROMOTION_URL = "geofencing_promotion_url";
	public static final String GEOFENCING_PROMOTION_TITLE = "geofencing_promotion_title";
	public static final String GEOFENCING_PROMOTION_DATA_END = "geofencing_promotion_data_end";
	public static final String GEOFENCING_PROMOTION_DATA_START = "geofencing_promotion_data_start";
	/**
	 * Fixed id: each new geofence notification replaces the one shown before, whether built with
	 * or without images.
	 */
	private static final int GEOFENCING_NOTIFICATION_ID = 123123;

	/**
	 * Filled from the background feed, asked for in onCreate and waited for in onHandleIntent.
	 */
	private volatile ArrayList<GeofenceDataV3> geoFences;

	private final FeedHelper.BackgroundFeedListener backgroundListener = new FeedHelper.BackgroundFeedListener() {
		@Override
		public void onStartSync() {
		}

		@Override
		public void onErrorSync(Exception e) {
		}

		@Override
		public void onDataReady(Background result) {
			geoFences = result.geoFences;
		}
	};

	public GeofenceTransitionsIntentService() {
		super("GeofenceTransitionsIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.d("onCreate GeofenceTransitionsIntentService");
		FeedHelper.getInstance(getApplicationContext()).retrieveBackground(
				false, backgroundListener);
	}

	/**
	 * Handles incoming intents.
	 * 
	 * @param intent
	 *            The Intent sent by Location Services. This Intent is provided
	 *            to Location Services (inside a PendingIntent) when you call
	 *            addGeofences()
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (geoFences == null) {
			// The list asked for in onCreate has not arrived yet: wait for the feed on this worker
			// thread, then read it from the cache.
			FeedHelper.getInstance(getApplicationContext()).retrieveBackgroundSync(false);
			FeedHelper.getInstance(getApplicationContext()).retrieveBackground(false, backgroundListener);
		}
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

		if (geofencingEvent.hasError()) {
			String errorMessage = GeofenceErrorMessages.getErrorString(this,
					geofencingEvent.getErrorCode());
			L.e("Geofence onHandleIntent: " + errorMessage);
		} else {
			// Get the transition type.
			int geofenceTransition = geofencingEvent.getGeofenceTransition();
			// Fences are registered for both enter and exit, but only enter leads to a
			// notification. Other transitions are only logged.
			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				// Get the geofences that were triggered. A single event can
				// trigger multiple geofences.
				List<Geofence> triggeringGeofences = geofencingEvent
						.getTriggeringGeofences();
				// Get the store matching the triggered geofence.
				GeofenceDataV3 puntoVendita = getGeofenceTransitionDetails(triggeringGeofences);
				// Null when no store matches the fence or the feed could not be loaded.
				if (puntoVendita != null) {
					L.d("Geofencing: " + puntoVendita.toString());
					GeofencePromotionV3 firstActivePromo = puntoVendita
							.getFirstActivePromo();
					if (firstActivePromo != null) {
						try {
							showNotification(firstActivePromo,
									puntoVendita.getTitle(),
									puntoVendita.getDescription(),
									puntoVendita.getImage(), this, true,
									puntoVendita.getAddress());
						} catch (IOException e) {
							L.e("geofance notification image error showNotification");
							e.printStackTrace();
						}
					}
				}
			} else {
				L.w("Geofence onHandleIntent UNHANDLED transition: "
						+ getTransitionString(geofenceTransition));
			}
		}
	}

	/**
	 * Finds the geofence data matching the first triggered geofence.
	 * 
	 * @param triggeringGeofences
	 *            The Geofence objects triggered by the current event.
	 * @return The matching geofence data, or null if none matches.
	 */
	private GeofenceDataV3 getGeofenceTransitionDetails(
			List<Geofence> triggeringGeofences) {
		// Only the first triggering geofence is used; others in the same event are ignored.
		String requestId = "";
		for (Geofence geofence : triggeringGeofences) {
			requestId = geofence.getRequestId();
			break;
		}

		if (geoFences != null) {
			for (GeofenceDataV3 geofenceDataV3 : geoFences) {
				if (requestId.equals(geofenceDataV3.getUniquKey())) {
					return geofenceDataV3;
				}
			}
		}
		L.e("GeoFencing " + requestId + " nessuna corrispondenza");
		return null;
	}

	/**
	 * Gets the transition type as a String.
	 * 
	 * @param transitionType
	 *            A transition type constant defined in Geofence
	 * @return A String that indicates the transition type, or the unknown
	 *         transition string for other values.
	 */
	private String getTransitionString(int transitionType) {
		switch (transitionType) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			return getString(R.string.geofence_transition_entered);
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			return getString(R.string.geofence_transition_exited);
		default:
			return getString(R.string.unknown_geofence_transition);
		}
	}

	/**
	 * Shows a promotion at most once: ids already notified are kept as a comma-separated list in
	 * shared preferences. Stored "12,40" with id "40" stays as is and nothing shows; with id "7"
	 * it becomes "12,40,7" once the notification is posted, so a promotion whose images fail to
	 * load is tried again at the next entry. Picasso's get() blocks and refuses the main thread,
	 * so this must run on the IntentService worker thread. An IOException from the first image
	 * load reaches the caller.
	 */
	protected void showNotification(GeofencePromotionV3 promotion,
			String title, String description, String richIconSmall,
			Context context, boolean shouldSound, String address)
			throws IOException {
		L.d("geofance showNotification ini");
		boolean showNotification = true;
		String promoId = promotion.getId() + "";

		SharedPreferences prefsPin = App.getSharedPrefs();
		String listNotification = prefsPin.getString(
				GEOFENCING_PROMOTION_DATA_DISPLAY_NOTIFICATION, "");
		String newListNotification = "";
		// An empty stored string splits to one empty element. The rebuilt list stays empty and is
		// replaced by the id alone, with no leading comma.
		String[] split = listNotification.split(",");
		for (int i = 0; i < split.length; i++) {
			if (i > 0) {
				newListNotification += ",";
			}
			String singlePromoId = split[i];
			if (singlePromoId.equals(promoId)) {
				showNotification = false;
			}
			newListNotification += singlePromoId;
		}
		if (showNotification) {
			if (newListNotification.equals("")) {
				newListNotification = promoId;
			} else {
				newListNotification += "," + promoId;
			}
		}
		SharedPreferences.Editor edit = prefsPin.edit();
		// The URL, title and dates of the latest entered promotion are saved even when its
		// notification is suppressed.
		edit.putString(GEOFENCING_PROMOTION_URL, promotion.getUrl());
		edit.putString(GEOFENCING_PROMOTION_TITLE, title);
		edit.putFloat(GEOFENCING_PROMOTION_DATA_END, promotion.getDateEnd());
		edit.putFloat(GEOFENCING_PROMOTION_DATA_START,
				promotion.getDateStart());
		edit.commit();

		if (showNotification) {
			if (LoadAsyncImage.isValidUrl(promotion.getImage())) {
				Bitmap loadedImage = Picasso.with(context)
						.load(promotion.getImage()).get();

				if (loadedImage != null) {
					// Without a store image, the launcher icon is used as the expanded large icon.
					if (richIconSmall.equals("")) {
						Bitmap launcherIcon = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.ic_launcher_mygalaxy);
						onLoadingImageSuccess(context, shouldSound, title,
								description,
								R.drawable.ic_launcher_mygalaxy,
								R.drawable.ic_push_icosmall,
								promotion.getImage(), launcherIcon, address);
						edit.putString(GEOFENCING_PROMOTION_DATA_DISPLAY_NOTIFICATION, newListNotification).commit();
					} else {
						Bitmap loadedIcon = Picasso.with(context)
								.load(richIconSmall).get();
						if (loadedIcon != null) {
							onLoadingImageSuccess(context, shouldSound, title,
									description,
									R.drawable.ic_launcher_mygalaxy,
									R.drawable.ic_push_icosmall,
									promotion.getImage(), loadedIcon, address);
							edit.putString(GEOFENCING_PROMOTION_DATA_DISPLAY_NOTIFICATION, newListNotification).commit();
						} else {
							L.e("geofence loadedIcon null");
						}
					}
				} else {
					L.e("geofence loadedImage null");
				}
			} else {
				L.e("geofence LoadAsyncImage.isValidUrl false "
						+ promotion.toString());
			}
		}
		// Tracked whether or not anything was shown. The value is 1 for a promotion not seen
		// before, even if an image then failed to load.
		GaTrackingManager.trackEvent("Evento Geofence", title,
				"SHOW_NOTIFICATION", showNotification ? 1 : 0);
	}

	/**
	 * Builds a big-picture notification with a directions action and a deep link into
	 * ProximityFragment.
	 */
	public void onLoadingImageSuccess(Context context, boolean shouldSound,
			String title, String description, int icon, int iconSmall,
			String image, Bitmap richIconSmall, String address) {
		Intent resultIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		resultIntent.putExtra("action_extra_action", "deeplink");
		resultIntent.putExtra("action_extra_value",
				ProximityFragment.class.getSimpleName());
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Encodes the address for the maps query: "Via Roma 1, Milano" becomes
		// "Via+Roma+1%2C+Milano". Other characters with a meaning in URLs, such as & and #, are
		// percent-encoded.
		String encodedAddress = Uri.encode(address, " ,").replace(" ", "+").replace(",", "%2C");
		Intent navigator = new android.content.Intent(
				android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
				+ encodedAddress));
		PendingIntent navi = PendingIntent.getActivity(context, 0, navigator, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri sound = null;
		if (shouldSound) {
			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(iconSmall);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
		builder.setLargeIcon(largeIcon);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(description);
		builder.setContentIntent(intent);
		builder.setAutoCancel(true);
		builder.setSound(sound);
		builder.addAction(R.drawable.ic_directions, "Naviga", navi);
		// The second action reuses the content intent, so both open the same deep link.
		builder.addAction(R.drawable.ic_more, "Scopri di più", intent);
		// manda notifica rich
		NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle(
				builder);
		notificationStyle.bigLargeIcon(richIconSmall);
		// A failed big picture does not stop the notification; it is posted without the picture.
		try {
			notificationStyle.bigPicture(Picasso.with(context).load(image)
					.get());
		} catch (IOException e) {
			L.e("geofance notification image error bigPicture");
			e.printStackTrace();
		}
		notificationStyle.setBigContentTitle(title);
		notificationStyle.setSummaryText(description);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(GEOFENCING_NOTIFICATION_ID,
				notificationStyle.build());
	}

	/**
	 * Plain notification without remote images. With setAutoCancel(false) it stays after being
	 * tapped.
	 */
	@SuppressLint("NewApi")
	public void onLoadingImageFail(Context context, boolean shouldSound,
			String title, String description, int icon, int iconSmall) {
		Intent resultIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		resultIntent.putExtra("action_extra_action", "deeplink");
		resultIntent.putExtra("action_extra_value",
				ProximityFragment.class.getSimpleName());
		PendingIntent intent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri sound = null;
		if (shouldSound) {
			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(title).setContentText(description)
				.setSmallIcon(iconSmall).setLargeIcon(largeIcon)
				.setContentIntent(intent).setAutoCancel(false)
				.setSound(sound).build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(GEOFENCING_NOTIFICATION_ID, notification);
	}
}
