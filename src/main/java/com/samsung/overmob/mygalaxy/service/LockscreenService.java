/*
 * Keeps a started service that registers a LockscreenReceiverV3 for screen-on and screen-off
 * broadcasts while it runs and unregisters it when destroyed. onCreate builds the receiver and the
 * filter before any start, so onStartCommand can register them.
 */
package com.samsung.overmob.mygalaxy.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.samsung.overmob.mygalaxy.receiver.LockscreenReceiverV3;
import com.samsung.overmob.mygalaxy.utils.L;

public class LockscreenService extends Service {

	private LockscreenReceiverV3 mReceiver;
	private IntentFilter filter;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.d("LockscreenService Creating service.");
		mReceiver = new LockscreenReceiverV3(getApplicationContext());
		filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.d("LockscreenService Destroying service.");
		mReceiver.stopListening(getApplicationContext());
		try {
			// Throws IllegalArgumentException when the receiver was never registered, for example
			// when the service is destroyed without having been started; that case is only logged.
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException iae) {
			L.e("Receiver not registered " + iae.getMessage());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		L.d("LockscreenService Starting service.");
		registerReceiver(mReceiver, filter);
		return START_STICKY;
	}

}
