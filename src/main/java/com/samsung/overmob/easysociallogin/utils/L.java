/*
 * Sends the library's debug and error messages to the Android log under one fixed tag, turning a
 * null message into "null".
 */
package com.samsung.overmob.easysociallogin.utils;

import android.util.Log;

/**
 * Log della libreria di login social.
 */
public class L {

    private static final String TAG = "EasySocialLogin";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
