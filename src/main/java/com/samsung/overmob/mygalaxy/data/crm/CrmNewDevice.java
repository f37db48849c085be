/*
 * Parses the response to adding a device. It sets the inherited code and message from ret_code and
 * ret_message, then reads id_device_new. On a JSONException, code and message keep whatever was
 * set before the failure, and the raw response is logged to Crashlytics.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.samsung.overmob.mygalaxy.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmNewDevice extends CrmResponseResult {

    private String idDevice;

    public String getIdDevice() {
        return idDevice;
    }

    public CrmNewDevice(String data) {

        try {

            JSONObject jsonDevice = new JSONObject(data);
            int retCode = jsonDevice.getInt("ret_code");
            String retMessage = jsonDevice.getString("ret_message");

            setCode(retCode);
            setMessage(retMessage);

            // Read whatever ret_code says, so a response without id_device_new lands in the catch
            // with the server code already set and idDevice left null.
            idDevice = jsonDevice.getString("id_device_new");

        } catch(JSONException e) {
            L.e("device add JsonException");
            Exception myError = new Exception("JAKALA_NEW_DEVICE onSuccess");
            Crashlytics.log(Log.ERROR, "JAKALA_NEW_DEVICE",
                    "JAKALA_NEW_DEVICE response: " + data);
            Crashlytics.logException(myError);
            e.printStackTrace();
        }

    }
}
