/*
 * Decides which app store, if any, suits the running device by matching Build.MODEL, ignoring
 * case, against two model lists held in a JSON "settings" object. The no-argument constructor
 * parses an embedded JSON text, and the other constructor takes the caller's object. Both hand the
 * object to init, which fills the two lists and the pushNewApp flag. getStore and isEnabled then
 * only read the lists.
 */
package com.samsung.overmob.mygalaxy.data;

import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersEnabledDevice{
    /**
     * These are the values getStore returns; it returns "" when the model is in neither list.
     */
    public static final String STORE_PLAY = "PLAY";
    public static final String STORE_SA = "SA";
    private static final String PREF_MEMBERS_ENABLED_DEVICE = "PREF_MEMBERS_ENABLED_DEVICE";

    /**
     * Keys that init reads inside the "settings" object.
     */
    private final String FIELD_SETTINGS = "settings";
    private final String FIELD_ENABLED_DEVICE_PLAY = "enabledDevicePlay";
    private final String FIELD_ENABLED_DEVICE_SA = "enabledDeviceSamsungApp";
    private final String FIELD_PUSH_NEW_APP = "pushNewAppV3";

    /**
     * Model names in the order they appear in the JSON; duplicates are kept.
     */
    private ArrayList<String> playDevices = new ArrayList<>();
    private ArrayList<String> saDevices = new ArrayList<>();

    /**
     * Stays false unless the settings carry a true value under FIELD_PUSH_NEW_APP. The embedded
     * JSON has no such key.
     */
    private boolean pushNewApp = false;


    /**
     * Each list in the embedded text is a JSON array written as a string, which is the form init
     * parses. If the outer text fails to parse, the JSONException reaches the caller; errors
     * inside init do not.
     */
    public MembersEnabledDevice() throws JSONException {
        String test = "{\n" +
                "  \"settings\": {\n" +
                "    \"enabledDevicePlay\": \"[\\n  \\\"SM-T935\\\",\\n  \\\"SM-T930\\\",\\n  \\\"SM-G960F\\\",\\n  \\\"SM-A530F\\\",\\n  \\\"SM-A600F\\\",\\n  \\\"SM-J720F\\\",\\n  \\\"SM-J400F\\\",\\n  \\\"SM-J250G\\\",\\n  \\\"SM-G611S\\\",\\n  \\\"SM-N950F\\\",\\n  \\\"SM-N935S\\\",\\n  \\\"SM-G950F\\\",\\n  \\\"SM-A320F\\\",\\n  \\\"SM-A320FL\\\",\\n  \\\"SM-J330F\\\",\\n  \\\"SM-J327W\\\",\\n  \\\"SM-J727S\\\",\\n  \\\"SM-G615F\\\",\\n  \\\"SM-G930F\\\",\\n  \\\"SM-G920F\\\",\\n  \\\"SM-N920S\\\",\\n  \\\"SM-G900F\\\",\\n  \\\"SM-N910F\\\",\\n  \\\"SM-N915F\\\",\\n  \\\"SM-A910F\\\",\\n  \\\"SM-G965F\\\",\\n  \\\"SM-A730F\\\",\\n  \\\"SM-A605F\\\",\\n  \\\"SM-J600F\\\",\\n  \\\"SM-G955F\\\",\\n  \\\"SM-A520F\\\",\\n  \\\"SM-J530F\\\",\\n  \\\"SM-G935F\\\",\\n  \\\"SM-G925F\\\",\\n  \\\"SM-G901F\\\",\\n  \\\"SM-N916S\\\",\\n  \\\"SM-G570F\\\",\\n  \\\"SM-A720F\\\",\\n  \\\"SM-J730F\\\",\\n  \\\"SM-G928F\\\",\\n  \\\"SM-G906S\\\",\\n  \\\"SM-G610F\\\",\\n  \\\"SM-J250Y\\\",\\n  \\\"SM-J120FN\\\"\\n]\",\n" +
                "    \"enabledDeviceSamsungApp\": \"[\\n\\t\\\"SM-J701F\\\",\\n\\t\\\"SM-A510F\\\",\\n\\t\\\"SM-J320F\\\",\\n\\t\\\"SM-J320FN\\\",\\n\\t\\\"SM-G532G\\\",\\n\\t\\\"SM-J500F\\\",\\n\\t\\\"SM-A300H\\\",\\n\\t\\\"SM-J700F\\\",\\n\\t\\\"SM-J105F\\\",\\n\\t\\\"SM-G903F\\\",\\n\\t\\\"SM-G800F\\\",\\n\\t\\\"SHV-E300S\\\",\\n\\t\\\"SM-N900S\\\",\\n\\t\\\"SM-A710F\\\",\\n\\t\\\"SM-J510F\\\",\\n\\t\\\"SM-J510FN\\\",\\n\\t\\\"SM-A500H\\\",\\n\\t\\\"SM-A500F\\\",\\n\\t\\\"SHV-E330S\\\",\\n\\t\\\"SM-A810S\\\",\\n\\t\\\"SM-J710F\\\",\\n\\t\\\"SM-A800F\\\",\\n\\t\\\"GT-I9500\\\",\\n\\t\\\"GT-I9505\\\",\\n\\t\\\"SM-A310F\\\",\\n\\t\\\"SM-J120FN\\\",\\n\\t\\\"SM-J320FN\\\",\\n\\t\\\"SM-J500FN\\\",\\n\\t\\\"SM-J510FN\\\",\\n\\t\\\"SM-J710FN\\\",\\n\\t\\\"SM-J730F\\\",\\n\\t\\\"SM-A320FL\\\",\\n\\t\\\"SM-J330FN\\\"\\n]\"\n" +
                "  }\n" +
                "}";

        JSONObject jsonObject =  new JSONObject(test);
        init(jsonObject);
    }

    /**
     * Never throws, because init catches its own errors.
     */
    public MembersEnabledDevice(JSONObject jsonObject) {
        init(jsonObject);
    }

    /**
     * Overwrites the fields from jsonObject. pushNewApp is set first, so it survives a later list
     * error. If the SA string fails to parse, the play list is already filled and the SA list has
     * just been reset to empty.
     */
    private void init(JSONObject jsonObject){
        try {
            // This throws when "settings" is missing; the catch below then leaves both lists empty.
            JSONObject settings = jsonObject.getJSONObject(FIELD_SETTINGS);
            pushNewApp = settings.optBoolean(FIELD_PUSH_NEW_APP, false);

            playDevices = new ArrayList<>();
            // The value is a string to be parsed, not a nested array. A missing key gives "[]" and
            // an empty list. An unparsable string here leaves both lists empty.
            JSONArray playDevicesArray = new JSONArray(settings.optString(FIELD_ENABLED_DEVICE_PLAY, "[]"));
            for (int i = 0; i < playDevicesArray.length(); i++) {
                playDevices.add(playDevicesArray.getString(i));
            }

            saDevices = new ArrayList<>();
            JSONArray saDevicesArray = new JSONArray(settings.optString(FIELD_ENABLED_DEVICE_SA, "[]"));
            for (int i = 0; i < saDevicesArray.length(); i++) {
                saDevices.add(saDevicesArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the model is in either list. For example, a Build.MODEL of "sm-g960f"
     * matches "SM-G960F" in the play list.
     */
    public boolean isEnabled() {
        String deviceModel = Build.MODEL;
        ArrayList<String> devices = new ArrayList<>();
        if (playDevices == null)
            playDevices = new ArrayList<>();
        devices.addAll(playDevices);
        if (saDevices == null)
            saDevices = new ArrayList<>();
        devices.addAll(saDevices);
        if (devices == null) devices = new ArrayList<>();
        for (String model : devices) {
            if (deviceModel.equalsIgnoreCase(model)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The SA list is checked first, so a model listed in both lists gets STORE_SA. With the
     * embedded data, "SM-J730F" appears in both lists and returns "SA". The result is never null.
     */
    public String getStore() {
        String deviceModel = Build.MODEL;

        // Both lists always exist: they start empty and init only replaces them.
        for (String model : saDevices) {
            if (deviceModel.equalsIgnoreCase(model)) {
                return STORE_SA;
            }
        }
        for (String model : playDevices) {
            if (deviceModel.equalsIgnoreCase(model)) {
                return STORE_PLAY;
            }
        }
        return "";
    }
    /**
     * Returns the flag as init left it; it is false by default.
     */
    public boolean pushNewApp(){
        return pushNewApp;
    }

}
