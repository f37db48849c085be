/*
 * Holds one promotion parsed by CrmPromotionsV3 and records in shared preferences which promotions
 * have been read. The read state lives under PROMO_READ as one comma-separated string of ids
 * shared by all promotions. setAsRead appends this id once and saves; isRead only checks
 * membership. Both split on commas, so an id containing a comma cannot be matched.
 */
package com.samsung.overmob.mygalaxy.data.crm;

import android.content.SharedPreferences;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

public class CrmPromotionV3 {

    /**
     * Preference key under which the comma-separated read ids are stored.
     */
    static public String PROMO_READ = "promo_read";

    String id;
    String title;
    String htmlBody;
    String image;
    String thumb;
    String thumbV2;
    String link;
    ArrayList<String> devices;

    public CrmPromotionV3(String id, String title, String htmlBody, String image, String thumb, String thumbV2, String link, ArrayList<String> devices) {
        this.id = id;
        this.title = title;
        this.htmlBody = htmlBody;
        this.image = image;
        this.thumb = thumb;
        this.thumbV2 = thumbV2;
        this.link = link;
        this.devices = devices;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbV2() {
        return thumbV2;
    }

    public void setThumbV2(String thumbV2) {
        this.thumbV2 = thumbV2;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public ArrayList<String> getDevices() {
        return devices;
    }

    public void setAsRead() {
        SharedPreferences prefs = App.getSharedPrefs();
        String promoRead = prefs.getString(PROMO_READ,"");
        // An unset preference yields "", which splits into a single empty entry, so nothing
        // matches unless this id is itself empty.
        String[] split = promoRead.split(",");
        boolean alreadyRead = false;
        for (String id : split) {
            if (id.equals(this.id))
                alreadyRead = true;
        }
        if (!alreadyRead) {
            // The comma is added only to a non-empty list, so no leading separator appears:
            // "12,40" plus id 7 becomes "12,40,7", while id 40 leaves it unchanged.
            if (!promoRead.equals("")) promoRead += ",";
            promoRead +=this.id;
        }
        // commit writes synchronously and runs even when the id was already present, rewriting the
        // same value.
        prefs.edit().putString(PROMO_READ,promoRead).commit();
    }

    public boolean isRead() {
        SharedPreferences prefs = App.getSharedPrefs();
        String promoRead = prefs.getString(PROMO_READ,"");
        String[] split = promoRead.split(",");
        boolean alreadyRead = false;
        // Matching is exact per entry, so id "4" is not read just because "40" is stored.
        for (String id : split) {
            if (id.equals(this.id))
                alreadyRead = true;
        }
        L.d("promoRead_ " + alreadyRead);
        return alreadyRead;
    }

}
