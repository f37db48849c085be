/*
 * Builds a dated news item from a JSON object and answers two questions about it: whether the
 * current time falls inside its publication window, and whether the running device matches its
 * device list. Every field is read once in the constructor, and only the description can change
 * afterwards, through its setter.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import android.os.Build;

import com.samsung.overmob.mygalaxy.data.catalog.AbsItem;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends AbsItem {

    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TEASER = "teaser";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_IMAGE = "image";
    private static final String FIELD_START = "dateStart";
    private static final String FIELD_END = "dateEnd";
    private static final String FIELD_DEVICES = "devices";

    public final static String FIELD_NEWS = "news";

    /**
     * Model substrings this item is limited to; an empty list means no limit, as
     * isAvailableForDevice shows.
     */
    private final ArrayList<String> devices = new ArrayList<String>();

    // Variabili private dell'item
    private String title;
    private String teaser;
    private String description;
    private String image;

    /**
     * Start and end of the window, in seconds since the epoch, as isValid compares them.
     */
    private Long dateStart;
    private Long dateEnd;

    /**
     * Fields are read in order and a missing or mistyped one is logged and thrown, so no
     * half-built item is made.
     */
    public News(JSONObject content) throws JSONException {

        super(null, content);

        try {
            title = content.getString(FIELD_TITLE);
            teaser = content.getString(FIELD_TEASER);
            description = content.getString(FIELD_DESCRIPTION);
            image = content.getString(FIELD_IMAGE);
            dateStart = content.getLong(FIELD_START);
            dateEnd = content.getLong(FIELD_END);
            JSONArray devicesArray = content.getJSONArray(FIELD_DEVICES);
            devices.clear();
            for (int i = 0; i < devicesArray.length(); i++) {
                try {
                    // A device entry that getString rejects is logged and skipped on its own, so
                    // the other models and the item itself survive.
                    devices.add(devicesArray.getString(i));
                } catch (JSONException e) {
                    L.d("LockscreenData devices PARSE ERROR " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            L.d("News PARSE ERROR " + e.getMessage());
            throw e;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public boolean isValid() {

        // Milliseconds divided by 1000 to match the seconds held in dateStart and dateEnd.
        Long now = (System.currentTimeMillis()/1000);

        // Start is inclusive and end exclusive: with start 100 and end 200, a now of 100 is valid
        // and a now of 200 is not.
        return (dateStart <= now && dateEnd > now);

    }

    public boolean isAvailableForDevice() {
        boolean result = true;

        // An empty device list makes the item available on every device.
        if (devices.size() != 0) {
            result = false;
            for (String model : devices) {
                // Substring match, so an entry "G93" accepts a model named "SM-G930F"; the first
                // hit ends the search.
                if (Build.MODEL.contains(model)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
