/*
 * Runs the blocking background feed sync on the IntentService worker thread, then releases the
 * wake lock held by BackgroundAlarmReceiver, so the device can sleep once the sync returns.
 */
package com.samsung.overmob.mygalaxy.service;

import android.app.IntentService;
import android.content.Intent;

import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.receiver.BackgroundAlarmReceiver;
import com.samsung.overmob.mygalaxy.utils.L;

public class BackgroundFeedUpdateService extends IntentService {

	public BackgroundFeedUpdateService() {
		// The name only labels the worker thread.
		super("BackgroundFeedUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		L.d("BackgroundFeedService: onHandleIntent");

		// Launch task on background thread
		FeedHelper.getInstance().retrieveBackgroundSync(true);

		// Release the wake lock provided by the BackgroundAlarmReceiver.
		L.d("BackgroundFeedService: Release the wake lock provided by the BackgroundAlarmReceiver");
		BackgroundAlarmReceiver.completeWakefulIntent(intent);
	}
}
