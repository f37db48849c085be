/*
 * Decides, on each screen-off and screen-on broadcast, whether to show LockscreenActivity, and
 * does nothing while a call rings or is active. A persisted counter advances on every screen-on
 * and wraps at the configured frequency. The lockscreen opens on screen-off only while the counter
 * reads 0, and the matching screen-on then sends a plain "SCREEN_ON" broadcast. The phone listener
 * registered in the constructor supplies the call state, and stopListening must be called to
 * detach it.
 */
package com.samsung.overmob.mygalaxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.activity.LockscreenActivity;
import com.samsung.overmob.mygalaxy.activity.SettingLockerActivity;
import com.samsung.overmob.mygalaxy.utils.L;

/**
 * Shows the lockscreen on one screen-off cycle in every LockerShowOneTimeEvery (LOCKSCREEN_FREQ if
 * unset), counted in LockerShowCounter, both reset by SettingLockerActivity. The constructor takes a
 * Context, so this receiver must be registered in code, not in the manifest.
 */
public class LockscreenReceiverV3 extends BroadcastReceiver {

    private static final String PREF_LOCK_RECEIVE_COUNT = SettingLockerActivity.PREF_SHOW_LOCKER_COUNTER;
    private static final int LOCKSCREEN_FREQ = 40; //una volta su 40 apriamo la lockscreen
    private MyPhoneStateListener phoneStateListener;

    public LockscreenReceiverV3(Context context) {
        super();
        phoneStateListener = new MyPhoneStateListener();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From here the listener receives call-state changes until stopListening passes
        // LISTEN_NONE for the same listener object.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops the call-state listening that the constructor started; the hosting service calls it
     * when it unregisters this receiver.
     */
    public void stopListening(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Finishes the lockscreen activity when getInstance returns one; with none it does nothing.
     */
    private void killCurrentLockScreen() {
        LockscreenActivity lockscreenActivity = LockscreenActivity.getInstance();
        if (lockscreenActivity != null) {
            lockscreenActivity.finish();
        }
    }

    private void startLockScreen(Context context) {
        Intent screenIntent = new Intent(context, LockscreenActivity.class);
        // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TOP reuses an
        // existing LockscreenActivity instead of stacking another.
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(screenIntent);
        L.d("LockscreenReceiverV3 startLockScreen " + screenIntent.toUri(0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("LockscreenReceiverV3 onReceive " + intent.getAction());

        // Returning before the counter is touched means screen toggles during a call do not count
        // toward the next lockscreen.
        if (phoneStateListener.isCalling()) {
            L.d("LockscreenReceiverV3 noop... phone isCalling ");
            return;
        }

        SharedPreferences prefs = App.getSharedPrefs();
        int countOff = prefs.getInt(PREF_LOCK_RECEIVE_COUNT, 0);

        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            if (countOff == 0) {
                startLockScreen(context);
            }
        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            // This check runs before the increment, so the screen-on that follows the lockscreen's
            // screen-off is the one that broadcasts.
            if (countOff == 0) {
                context.sendBroadcast(new Intent("SCREEN_ON"));
            }
            countOff++;
            // The counter wraps at the stored frequency. With the default 40, a count of 39
            // becomes 40 % 40 = 0, so the next screen-off shows the lockscreen. A frequency of 1
            // keeps the counter at 0, so every cycle shows it, and a stored 0 makes the modulo
            // throw ArithmeticException.
            prefs.edit().putInt(PREF_LOCK_RECEIVE_COUNT, countOff % prefs.getInt(SettingLockerActivity.PREF_SHOW_ONE_TIME_EVERY, LOCKSCREEN_FREQ)).commit();
        }

        L.d("LockscreenReceiverV3 onReceive countOff " + countOff);
    }

    public class MyPhoneStateListener extends PhoneStateListener {

        /**
         * Set true on RINGING or OFFHOOK and false only on IDLE; any other state value leaves it
         * unchanged.
         */
        private Boolean isCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("DEBUG", "IDLE");
                    isCalling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("DEBUG", "OFFHOOK");
                    isCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d("DEBUG", "RINGING");
                    isCalling = true;
                    break;
            }
        }

        public boolean isCalling() {
            return isCalling;
        }
    }
}
