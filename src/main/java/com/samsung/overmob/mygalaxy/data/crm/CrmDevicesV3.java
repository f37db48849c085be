/*
 * Parses the CRM device list response into CrmDeviceV3 objects. The constructor first copies
 * ret_code and ret_message into the inherited code and message. Only when the code equals
 * RESPONSE_OK does it walk ret_value.devices, building one device per entry together with its
 * assistance entries. Any JSONException along the way replaces the code with
 * CODE_SERVER_INVALID_JSON and the generic message, and sends the raw text to Crashlytics.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmDevicesV3 extends CrmResponseResult{

    /**
     * Stays null when the text is not JSON or lacks ret_code or ret_message, because the list is
     * only created after both are read; callers should check the code before using it.
     */
    private ArrayList<CrmDeviceV3> devices;

    public ArrayList<CrmDeviceV3> getDevices() {
        return devices;
    }

    public CrmDevicesV3(String strDevices) {

        try {

            JSONObject jsonDevice = new JSONObject(strDevices);
            int retCode = jsonDevice.getInt("ret_code");
            String retMessage = jsonDevice.getString("ret_message");

            // The server code and message are set before the body is read, so a non-OK response
            // keeps them, while a later parse failure overwrites them in the catch.
            setCode(retCode);
            setMessage(retMessage);

            devices = new ArrayList<CrmDeviceV3>();

            // Any other code, such as a server-side error value, leaves the list empty and skips
            // reading ret_value entirely.
            if (retCode == CrmResponseResult.RESPONSE_OK) {
                JSONObject jsonValue = jsonDevice.getJSONObject("ret_value");
                JSONArray jsonDevices = jsonValue.getJSONArray("devices");

                for (int i = 0; i < jsonDevices.length(); i++) {
                    JSONObject jsonDev = jsonDevices.getJSONObject(i);

                    // Every key is required: getString throws on a missing key, which ends parsing
                    // for the whole response.
                    String imei = jsonDev.getString("imei");
                    String deviceId = jsonDev.getString("id_device");
                    String deviceUrlImage = jsonDev.getString("url_device_photo");
                    String deviceCod = jsonDev.getString("cod_device");
                    String deviceName = jsonDev.getString("device");
                    String deviceFamily = jsonDev.getString("device_family");
                    String buyDate = jsonDev.getString("buy_date");
                    String registerDate = jsonDev.getString("register_date");
                    String paUrl = jsonDev.getString("url_pa");
                    String url = jsonDev.getString("url");
                    String urlDev = jsonDev.getString("url_dev");

                    // Every device must carry an assistance array. An empty array gives a device
                    // with no assistances, and a missing one fails the whole response.
                    JSONArray assJson = jsonDev.getJSONArray("assistance");
                    ArrayList<CrmAssistance> ass = new ArrayList<>();
                    for (int j = 0; j < assJson.length(); j++) {
                        JSONObject assObj = assJson.getJSONObject(j);
                        String title = assObj.getString("title");
                        String body = assObj.getString("body");
                        ass.add(new CrmAssistance(title,body));
                    }

                    devices.add(new CrmDeviceV3(imei, deviceId, deviceUrlImage, deviceCod, deviceName, deviceFamily, buyDate,
                            registerDate, paUrl, url, urlDev, ass));
                }
            }

        } catch (JSONException e) {
            // The raw response goes to Crashlytics and nothing is rethrown. A success code with an
            // unreadable device is no list: callers get CODE_SERVER_INVALID_JSON.
            L.e("device list JsonException");
            setCode(CODE_SERVER_INVALID_JSON);
            setMessage(MESSAGE_CONNECTION_ERROR);
            Exception myError = new Exception("JAKALA_DEVICE_LIST onSuccess");
            Crashlytics.log(Log.ERROR, "JAKALA_DEVICE_LIST",
                    "JAKALA_DEVICE_LIST response: " + strDevices);
            Crashlytics.logException(myError);
            e.printStackTrace();
        }
    }
}
