// Stand-in for the OneSignal Android SDK 2.x (com.onesignal.OneSignal), which is not served here.
// Only the members the app calls, plus two host-side members that do what the push service would:
// deliver a notification open to the registered handler and send the background data broadcast.
// No push registration and no server: tags and the per-install user id stay on the device.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    /** Action of the broadcast that carries a data push to the app's receiver. */
    public static final String BACKGROUND_ACTION = "com.onesignal.BackgroundBroadcast.RECEIVE";

    private static final String TAG = "OneSignal";
    private static final String PREFS = "OneSignal";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_TAG = "tag_";

    private static Context appContext;
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler handler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            openedHandler = handler;
            userId();
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Gives the handler this install's user id. There is no push registration, so the
     * registration id is null.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        if (appContext == null) {
            Log.e(TAG, "idsAvailable: init() must be called first");
            return;
        }
        handler.idsAvailable(userId(), null);
    }

    /** Keeps the tag on the device (this stand-in has no server to send it to). */
    public static void sendTag(String key, String value) {
        if (appContext == null) {
            Log.e(TAG, "sendTag: init() must be called first");
            return;
        }
        prefs().edit().putString(PREF_TAG + key, value).apply();
    }

    // ---- host side: what the push service and its SDK would do ----

    /** Host side: the last value sent for the tag, or null. */
    public static String getSentTag(String key) {
        return appContext == null ? null : prefs().getString(PREF_TAG + key, null);
    }

    /**
     * Host side: a tap on a notification. Returns false when no handler was registered by init().
     */
    public static boolean deliverNotificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (openedHandler == null)
            return false;
        openedHandler.notificationOpened(message, additionalData, isActive);
        return true;
    }

    /**
     * Host side: a data push. Sends BACKGROUND_ACTION to the app's own package with the Bundle
     * "data" holding "title", "isActive" and "custom", the payload's JSON text whose "a" object is
     * additionalData and "i" a new notification id.
     */
    public static void sendBackgroundBroadcast(Context context, String title, JSONObject additionalData, boolean isActive) {
        JSONObject custom = new JSONObject();
        try {
            custom.put("i", UUID.randomUUID().toString());
            if (additionalData != null)
                custom.put("a", additionalData);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putBoolean("isActive", isActive);
        data.putString("custom", custom.toString());
        Intent intent = new Intent(BACKGROUND_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String userId() {
        String id = prefs().getString(PREF_USER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(PREF_USER_ID, id).apply();
        }
        return id;
    }
}
