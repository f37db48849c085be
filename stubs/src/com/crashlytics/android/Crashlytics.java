// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which is not served here.
// Only the members the app calls; nothing is reported remotely, everything goes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
