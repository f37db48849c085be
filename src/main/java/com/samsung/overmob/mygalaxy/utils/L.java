/*
 * Static wrappers over Android Log that send every message under one shared tag, with one method
 * per log level.
 */
package com.samsung.overmob.mygalaxy.utils;

import android.util.Log;

/**
 * Log dell'app: un solo tag per tutti i messaggi.
 */
public class L {

    private static final String TAG = "MyGalaxy";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, so callers may pass null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
