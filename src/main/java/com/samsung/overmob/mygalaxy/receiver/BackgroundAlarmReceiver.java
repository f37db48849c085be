/*
 * Schedules a wake-up alarm that repeats about daily and broadcasts back to this receiver. Each
 * broadcast starts BackgroundFeedUpdateService under a wake lock. cancelAlarm only acts on an
 * instance whose setAlarm has already run, since only setAlarm fills the alarm fields.
 */
package com.samsung.overmob.mygalaxy.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.samsung.overmob.mygalaxy.service.BackgroundFeedUpdateService;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.Random;

public class BackgroundAlarmReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, BackgroundFeedUpdateService.class);
        // startWakefulService holds a wake lock until completeWakefulIntent is called with this
        // intent, so the device stays awake while the service starts.
        startWakefulService(context, serviceIntent);
    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, BackgroundAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Request code 0 and an identical intent make this PendingIntent match any earlier one, so
        // cancelling first leaves a single schedule after repeated calls, such as one per boot.
        alarmMgr.cancel(alarmIntent);

        Random random = new Random();
        // The first run falls at a random point in the next hour, in ms: nextDouble() of 0.5
        // gives 1,800,000. The alarm then repeats about daily.
        long firstRandSchedule = (long) (random.nextDouble() * 60 * 60 * 1000);
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + firstRandSchedule, AlarmManager.INTERVAL_DAY, alarmIntent);

        L.d("setAlarm: primo schedule tra: " + firstRandSchedule + " ms");
    }

    public void cancelAlarm(Context context) {
        // A fresh instance whose setAlarm never ran has a null manager, so this call does nothing.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }
}
