/*
 * Parses a gamification badge feed, optionally wrapped as callback(...), into a base folder URL
 * and a list of BadgeItem objects. Each widgetData entry is handed to BadgeItem, and a bad entry
 * is logged and skipped without failing the whole feed.
 */
package com.samsung.overmob.mygalaxy.data.crm.gamification;

import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Badge {


    public final String FILESHAREDFOLDER = "fileSharedFolder";
    public final String WIDGETDATA = "widgetData";

    public String baseUrlFolder;
    public ArrayList<BadgeItem> badgeItems;

    public Badge(String strJson) {
        try {
            // Example: callback({...}) loses every callback( and then its last character, leaving
            // {...}.
            if (strJson.contains("callback("))
            {
                strJson = strJson.replace("callback(","");
                strJson = strJson.subSequence(0, strJson.length() - 1).toString();
            }
            JSONObject jsonObject = new JSONObject(strJson);
            baseUrlFolder = jsonObject.getString(FILESHAREDFOLDER);
            // Built before widgetData is read, so a missing array leaves an empty list, while a
            // failure on fileSharedFolder leaves it null.
            badgeItems = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray(WIDGETDATA);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonBadgeItem = jsonArray.getJSONObject(i);
                try {
                    badgeItems.add(new BadgeItem(jsonBadgeItem));
                } catch (JSONException e) {
                    L.e("ERRORE PARSE BADGE ITEM");
                    e.printStackTrace();
                }
            }
			
			L.d("BADGE OK");
        } catch (JSONException e) {
            L.e("BADGE PARSE ERROR");
            e.printStackTrace();
        }
    }
}
