/*
 * Turns a tapped OneSignal notification into a launch of SplashActivity. The action and
 * contentAction fields of its additional data are copied into the action_extra_action and
 * action_extra_value extras, the same keys the download notification uses for its deep link. Any
 * error falls back to a launch without extras.
 */
package com.samsung.overmob.mygalaxy.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.onesignal.OneSignal;
import com.samsung.overmob.mygalaxy.activity.SplashActivity;
import com.samsung.overmob.mygalaxy.utils.L;

import org.json.JSONObject;

/**
 * Opens the app when a OneSignal notification is tapped.
 */
public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private final Context context;

    public OneSignalNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        try {
            L.d("OneSignalNotificationOpenedHandler " + additionalData);

            // With null additional data nothing is launched.
            if (additionalData != null) {
                // getString throws JSONException if either key is missing, which sends control to
                // the fallback launch.
                String action = additionalData.getString("action");
                String contentAction = additionalData.getString("contentAction");

                final Bundle extras = new Bundle();
                extras.putString("action_extra_action", action);
                extras.putString("action_extra_value", contentAction);

                // new Handler() binds to the calling thread's Looper, so the start runs there
                // after 100 ms. On a thread without a Looper the constructor throws and the
                // fallback runs instead.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.putExtras(extras);
                        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP
                        // returns to an existing SplashActivity rather than stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }, 100);

                L.d("OneSignalNotificationOpenedHandler Full additionalData:\n" + additionalData.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();

            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
