/*
 * Restores background work after a device boot. It starts the lockscreen service when enabled,
 * starts or stops geofencing according to its setting, and schedules the daily feed alarm. After
 * an app update it may instead wipe all shared preferences.
 */
package com.samsung.overmob.mygalaxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.service.GeoFencingService;
import com.samsung.overmob.mygalaxy.service.LockscreenService;
import com.samsung.overmob.mygalaxy.utils.L;

public class BootReceiverV3 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundAlarmReceiver alarm = new BackgroundAlarmReceiver();
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            SharedPreferences prefsPin = App.getSharedPrefs();

            // The lockscreen service starts only if the locker preference was stored as true; a
            // missing value counts as off.
            boolean isActive = prefsPin.getBoolean("locker", false);
            L.d("Start LockscreenService " + isActive);
            if (isActive) {
                Intent lockIntent = new Intent(context, LockscreenService.class);
                lockIntent.putExtra("screen_state", "true");
                context.startService(lockIntent);
            }

            // Proximity defaults to on, so geofencing starts on boot unless the user turned it
            // off. The off branch stops any instance left running.
            boolean isActiveProximity = prefsPin.getBoolean("setting_proximity_is_active", true);
            Intent geofencingIntent = new Intent(context, GeoFencingService.class);
            if (isActiveProximity) {
                L.d("Start GeoFencingService");
                context.startService(geofencingIntent);
            } else {
                context.stopService(geofencingIntent);
            }

            // Alarms do not survive a reboot, so the feed alarm has to be scheduled again on every
            // boot.
            alarm.setAlarm(context);

        } else if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            try {
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                L.d("versionCode " + versionCode);
                // Only an installed versionCode of exactly 78 clears every preference. Any other
                // version keeps them, and a failed package lookup is only logged.
                if (versionCode == 78) {
                    L.d("RESETTO PREFS versionCode " + versionCode);
                    App.getSharedPrefs().edit().clear().commit();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
