/*
 * Parses a notification feed, optionally wrapped as callback(...), into a base folder URL, an
 * integer widgetTimeout and a list of GNotificationItem. A bad entry is logged and skipped while
 * the rest are kept.
 */
package com.samsung.overmob.mygalaxy.data.crm.gamification;

import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GNotification {

    public final String FILESHAREDFOLDER = "fileSharedFolder";
    public final String WIDGETDATA = "widgetData";
    public final String WIDGETTIMEOUT = "widgetTimeout";

    public String baseUrlFolder;
    public int widgetTimeout;
    public ArrayList<GNotificationItem> gNotificationItems;

    public GNotification(String strJson) {
        try {
            if (strJson.contains("callback("))
            {
                strJson = strJson.replace("callback(","");
                // Drops the last character, the closing parenthesis of callback(...), so the
                // remainder parses as one JSON object.
                strJson = strJson.subSequence(0, strJson.length() - 1).toString();
            }
            JSONObject jsonObject = new JSONObject(strJson);
            baseUrlFolder = jsonObject.getString(FILESHAREDFOLDER);
            // Read before the list is made, so a failure here or on fileSharedFolder leaves
            // gNotificationItems null.
            widgetTimeout = jsonObject.getInt(WIDGETTIMEOUT);
            gNotificationItems = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray(WIDGETDATA);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonNotificationItem = jsonArray.getJSONObject(i);
                try {
                    gNotificationItems.add(new GNotificationItem(jsonNotificationItem));
                } catch (JSONException e) {
                    L.e("ERRORE PARSE GNOTIFICATION ITEM");
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            L.e("GNOTIFICATION PARSE ERROR");
            e.printStackTrace();
        }
    }
}
