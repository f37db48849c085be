/*
 * Wraps Android runtime-permission handling: checkPermission tests a single permission, isGranted
 * inspects a request's results and records permanently denied ones in the app's shared
 * preferences, and showDialog reads that record to decide whether to explain and re-request or to
 * send the user to the app's settings screen. The per-permission flag is keyed by the permission
 * string itself, so every caller shares it. The request codes travel through requestPermissions or
 * startActivityForResult and return to the activity's callbacks.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;

public class PermissionManager {

    /**
     * Request codes passed to requestPermissions or startActivityForResult; the platform returns
     * them unchanged in the activity callback so it can tell which permission a result belongs to.
     */
    public static final int RES_GET_ACCOUNTS = 91;
    public static final int RES_READ_PHONE = 92;
    public static final int RES_WRITE_EXTERNAL_STORAGE = 93;
    public static final int RES_CAMERA = 94;
    public static final int RES_ACCESS_FINE_LOCATION = 95;
    public static final int RES_READ_EXTERNAL_STORAGE = 96;
    public static final int RECORD_AUDIO = 97;

    public static boolean checkPermission(Context context, String perm) {
        boolean ret = false;

        if (ActivityCompat.checkSelfPermission(context, perm)
                == PackageManager.PERMISSION_GRANTED) {
            ret = true;
        }

        return ret;
    }

    /**
     * Returns false for any permission never flagged, since the preference defaults to false; the
     * key is the raw permission name.
     */
    public static boolean isNeverShowAgainFlagged(String perm) {
        SharedPreferences mPrefs = App.getSharedPrefs();
        return mPrefs.getBoolean(perm, false);
    }

    public static void setNeverShowAgainFlagged(String perm) {
        SharedPreferences mPrefs = App.getSharedPrefs();
        // commit writes synchronously, so a following isNeverShowAgainFlagged sees the flag at
        // once; nothing here ever sets it back to false.
        mPrefs.edit().putBoolean(perm, true).commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGranted(final Activity activity, final String[] perms, int[] grantResults) {

        boolean ret = false;
        int len = perms.length;
        for (int i = 0; i < len; i++) {
            final String perm = perms[i];

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // A denial for which the system no longer wants a rationale shown is treated as
                // permanent.
                if (!activity.shouldShowRequestPermissionRationale(perm)) {
                    // denied with "Never ask again": remember it
                    PermissionManager.setNeverShowAgainFlagged(perm);
                }
            } else {
                ret = true;
            }
        }

        return ret;
    }

    public static void showDialog(final Activity activity, String dialogTitle, String dialogText, final String permission, final int activityResult) {
        // without the never-ask-again flag the permission can still be requested directly
        if (!PermissionManager.isNeverShowAgainFlagged(permission)) {
            PopupManager.genericAlertDialog(activity, dialogTitle, dialogText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, activityResult);
                }
            });
        } else {
            // The settings guide string is prepended to the dialog text, and both go through the
            // HTML rendering in PopupManager.
            PopupManager.genericAlertDialog(activity, dialogTitle, activity.getString(R.string.permission_open_setting_guide) + dialogText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    i.setData(uri);
                    // Reusing activityResult as the request code means the return from settings
                    // arrives in onActivityResult rather than onRequestPermissionsResult, where a
                    // caller can recheck with checkPermission.
                    activity.startActivityForResult(i, activityResult);
                }
            });
        }
    }

    public static void showDialogWithoutHelper(final Activity activity, final String permission, final int activityResult) {
        // Skips both the explanation dialog and the never-ask-again check, requesting the
        // permission straight away.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, activityResult);
    }
}
