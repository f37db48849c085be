/*
 * Reads device identifiers from TelephonyManager. getImei returns the IMEI only when
 * READ_PHONE_STATE is granted and getDeviceId does not throw; otherwise it returns an empty
 * string. getProximityCode cuts a seven-character slice from the IMEI and falls back to the
 * hardware serial.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.overmob.mygalaxy.utils.L;

public class DeviceCodeManager {

  public static String getProximityCode(Context c) {
    TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    String proximityCode = "";
    try {
        String id = telephonyManager.getDeviceId();
        // Takes the characters at indices 6 through 12. A null id, an id shorter than 13
        // characters, or a missing permission throws and goes to the fallback below.
        proximityCode = id.substring(6, 13);

        L.d("getProximityCode Id: IMEI");
    } catch (Exception e) {
        e.printStackTrace();

        // Fall back to the hardware serial when the IMEI is unavailable
        L.d("getProximityCode Id: SERIAL");
        proximityCode = Build.SERIAL;
    }

    L.d("getProximityCode Id: " + proximityCode);

    return proximityCode;
  }

  public static String getImei(Context c) {
    String imei = "";
    if ( PermissionManager.checkPermission(c, Manifest.permission.READ_PHONE_STATE) ) {
      TelephonyManager TelephonyMgr = (TelephonyManager) c.getSystemService(c.TELEPHONY_SERVICE);
      try {
        imei = TelephonyMgr.getDeviceId();
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    }
    return imei;
  }
}
