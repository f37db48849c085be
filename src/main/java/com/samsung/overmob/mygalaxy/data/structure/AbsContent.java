/*
 * Parses one content entry from JSON into shared fields and decides whether it may be shown at
 * all. The constructor reads keys in order, rejects content outside its display window or meant
 * for other device models, and turns any JSON failure into UnavailableContentException. Subclasses
 * only pass their JSON up. After construction, static comparators sort lists by priority, distance
 * or start time, helpers answer tag and date questions, and a per-id read flag is kept in the
 * app's SharedPreferences.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.utils.GeoUtil;
import com.samsung.overmob.mygalaxy.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsContent {

    public static final String FIELD_ID                 = "id";
    public static final String FIELD_TYPE               = "type";
    public static final String FIELD_SECTION            = "section";
    public static final String FIELD_TITLE              = "title";
    public static final String FIELD_TEASER             = "teaser";
    public static final String FIELD_DESCRIPTION        = "description";
    public static final String FIELD_IMAGE              = "image";
    public static final String FIELD_DATE_FROM          = "dateFrom";
    public static final String FIELD_DATE_TO            = "dateTo";
    public static final String FIELD_ARTICLES           = "articles";
    public static final String FIELD_DATEDISPLAY_FROM   = "dateDisplayFrom";
    public static final String FIELD_DATEDISPLAY_TO     = "dateDisplayTo";
    public static final String FIELD_ACTION             = "action";
    public static final String FIELD_CONTENT_ACTION     = "contentAction";
    public static final String FIELD_BUTTON_TITLE       = "labelAction";
    public static final String FIELD_ADDRESS            = "address";
    public static final String FIELD_LAT                = "fenceLat";
    public static final String FIELD_LNG                = "fenceLng";
    public static final String FIELD_RADIUS             = "fenceRadius";
    public static final String FIELD_PRIORITY           = "priority";
    public static final String FIELD_DEVICES            = "devices";
    public static final String FIELD_PV                 = "pv";
    public static final String FIELD_PVS                = "pvs";
    public static final String FIELD_TAGS               = "tags";
    public static final String FIELD_CONTENTS           = "content";

    /**
     * The read flag key is this prefix plus the id; for example, id 42 uses content_read_42, so
     * entries with the same id share one flag.
     */
    private static final String PREF_PREFIX_CONTENT_READ    = "content_read_";

    protected String title;
    protected String description;
    protected int type;
    protected String section;
    protected String teaser;
    protected String image;
    /**
     * Start and end times are in seconds since the epoch: isEnded compares them with milliseconds
     * divided by 1000, and getFormattedDate multiplies them by 1000.
     */
    protected long dateFrom = 0;
    protected long dateTo = 0;
    protected JSONArray articles;
    /**
     * Display window bounds, also in seconds; only content with dateDisplayFrom < now <
     * dateDisplayTo is built.
     */
    protected int dateDisplayFrom;
    protected int dateDisplayTo;
    protected int id;
    protected int priority;
    protected String address;
    /**
     * Geofence centre and radius; each is left at 0 when parsing stops before it.
     */
    protected float fenceLat;
    protected float fenceLng;
    protected float fenceRadius;
    protected String action;
    protected String contentAction;
    protected String buttonTitle;
    /**
     * Created with the object, so getters return an empty list rather than null when the arrays
     * are empty.
     */
    protected ArrayList<String> devices = new ArrayList<>();
    protected ArrayList<String> tags = new ArrayList<>();
    protected ArrayList<Integer> pvs = new ArrayList<>();

    /**
     * Leaves every field at its default (empty lists, zero numbers and null texts) and runs no
     * date or device check.
     */
    protected AbsContent() {
    }

    /**
     * The date and device checks throw UnavailableContentException, and so does a missing or
     * mistyped key: it is logged and no half-filled content is made.
     */
    public AbsContent(JSONObject jsonObj) throws UnavailableContentException {

        try {
            this.id = jsonObj.getInt(FIELD_ID);
            L.d("ABSCONTENT ID: "+id);
            this.type = jsonObj.getInt(FIELD_TYPE);
            this.section = jsonObj.getString(FIELD_SECTION);
            this.title = jsonObj.getString(FIELD_TITLE);
            this.teaser = jsonObj.getString(FIELD_TEASER);
            // The text "null" becomes an empty teaser, so it is never shown literally.
            if (teaser.equals("null"))
                teaser = "";
            this.description = jsonObj.getString(FIELD_DESCRIPTION);
            this.image = jsonObj.getString(FIELD_IMAGE);

            // optInt gives 0 when the key is absent or not numeric, so an absent dateTo makes
            // isEnded true.
            this.dateFrom = jsonObj.optInt(FIELD_DATE_FROM, 0);
            this.dateTo = jsonObj.optInt(FIELD_DATE_TO, 0);

            this.articles = jsonObj.getJSONArray(FIELD_ARTICLES);

            this.dateDisplayFrom = jsonObj.optInt(FIELD_DATEDISPLAY_FROM, 0);
            // A missing end defaults to Integer.MAX_VALUE, leaving the window open; a missing
            // start gives 0, so the window is already open.
            this.dateDisplayTo = jsonObj.optInt(FIELD_DATEDISPLAY_TO, Integer.MAX_VALUE);

            // Checked before priority and the later keys are read, so out-of-window content is
            // rejected even if those keys are missing.
            if (!checkDisplayDate())
                throw new UnavailableContentException("Date non valide");

            this.priority = jsonObj.getInt(FIELD_PRIORITY);

            this.address = jsonObj.getString(FIELD_ADDRESS);
            // Each value is read as text and parsed, and a missing key or bad number is swallowed.
            // Whatever was already parsed is kept: for example, a bad fenceLng leaves fenceLng and
            // fenceRadius at 0 while fenceLat keeps its value.
            try {
                this.fenceLat = Float.parseFloat(jsonObj.getString(FIELD_LAT));
                this.fenceLng = Float.parseFloat(jsonObj.getString(FIELD_LNG));
                this.fenceRadius = Float.parseFloat(jsonObj.getString(FIELD_RADIUS));
            } catch (Exception e) {

            }

            this.action = jsonObj.getString(FIELD_ACTION);

            this.contentAction = jsonObj.getString(FIELD_CONTENT_ACTION);

            // An absent labelAction, or the text "null", gives the default label APPROFONDISCI.
            this.buttonTitle = jsonObj.optString(FIELD_BUTTON_TITLE, "null");
            if (this.buttonTitle.equals("null"))
                this.buttonTitle = "APPROFONDISCI";

            JSONArray devicesArray = jsonObj.getJSONArray(FIELD_DEVICES);
            // Cleared before filling; an entry that cannot be read as text is logged and left out.
            devices.clear();
            for (int i = 0; i < devicesArray.length(); i++) {
                try {
                    devices.add(devicesArray.getString(i));
                } catch (JSONException e) {
                    L.d("AbsContent devices PARSE ERROR "+e.getMessage());
                }
            }

            // Runs only after devices is filled; type 2 is exempt, so it stays available whatever
            // the model.
            if (!checkDevice() && type != 2)
                throw new UnavailableContentException("Contenuto riservato ad altri devices");

            JSONArray tagsArray = jsonObj.getJSONArray(FIELD_TAGS);
            tags.clear();
            for (int i = 0; i < tagsArray.length(); i++) {
                try {
                    tags.add(tagsArray.getString(i));
                } catch (JSONException e) {
                    L.d("AbsContent tags PARSE ERROR "+e.getMessage());
                }
            }

            JSONArray pvsArray = jsonObj.getJSONArray(FIELD_PVS);
            pvs.clear();
            for (int i = 0; i < pvsArray.length(); i++) {
                try {
                    // Entries that are not ints are logged and dropped, so pvs may be shorter than
                    // the JSON array.
                    pvs.add(pvsArray.getInt(i));
                } catch (JSONException e) {
                    L.d("AbsContent pvs PARSE ERROR "+e.getMessage());
                }
            }

        } catch (JSONException e) {
            L.d("AbsContent PARSE ERROR "+e.getMessage());
            // Rethrown with the JSON message, so callers handle one exception type for every
            // rejection.
            throw new UnavailableContentException(e.getMessage());
        }
    }

    public static Comparator getPriorityComparator() {
        return new Comparator<AbsContent>() {
            @Override
            public int compare(AbsContent lhs, AbsContent rhs) {
                // Higher priority comes first: lhs 5 and rhs 2 give 2 - 5 = -3, which places 5
                // before 2.
                return rhs.priority - lhs.priority;
            }
        };
    }

    /**
     * Sorts nearest first.
     */
    public static Comparator getDistanceComparator(final LatLng userLoc) {
        return new Comparator<AbsContent>() {
            @Override
            public int compare(AbsContent lhs, AbsContent rhs) {
                // Distance runs from userLoc to each entry's fenceLat and fenceLng, so entries
                // without fence values are measured from 0,0.
                return Double.compare(lhs.getDistance(userLoc), rhs.getDistance(userLoc));
            }
        };
    }

    public static Comparator getDateComparator() {
        return new Comparator<AbsContent>() {
            @Override
            public int compare(AbsContent lhs, AbsContent rhs) {
                // Earliest dateFrom first; for example, 100 sorts before 200.
                return (int) (lhs.dateFrom - rhs.dateFrom);
            }
        };
    }

    public static Comparator getDateComparatorInverse() {
        return new Comparator<AbsContent>() {
            @Override
            public int compare(AbsContent lhs, AbsContent rhs) {
                // Latest dateFrom first, the reverse of getDateComparator.
                return (int) (rhs.dateFrom - lhs.dateFrom);
            }
        };
    }

    public boolean checkDisplayDate() {
        // Now is taken in seconds, and both bounds are strict, so content whose dateDisplayFrom
        // equals now is not yet shown.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        return dateDisplayFrom < now && dateDisplayTo > now;
    }

    public boolean isEnded() {
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        // Ended once dateTo is at least a day (86400 s) old: dateTo = now - 86400 counts as ended,
        // while now - 86399 does not.
        return dateTo <= now - 24 * 60 * 60;
    }

    /**
     * An empty devices list means every model; otherwise any entry found inside Build.MODEL,
     * ignoring case, matches, so entry g950 matches model SM-G950F.
     */
    protected boolean checkDevice() {
        String userDevice = Build.MODEL;
        if (devices.size() == 0)
            return true;

        for (String tag: devices) {
            if (userDevice.toUpperCase().contains(tag.toUpperCase()))
                return true;
        }
        return false;
    }

    /**
     * Same match against a given name; a null or empty name also passes, as does an empty list.
     */
    protected boolean checkDevice(String device) {
        if (devices.size() == 0)
            return true;
        if (device == null || device.isEmpty())
            return true;

        for (String tag: devices) {
            if (device.toUpperCase().contains(tag.toUpperCase()))
                return true;
        }
        return false;
    }

    /**
     * Matches the whole tag, ignoring case: tag foto matches FOTO but not fotografia.
     */
    public boolean hasTag(String tag) {
        if (tags.size() == 0)
            return false;

        for (String t: tags) {
            if (t.toUpperCase().equals(tag.toUpperCase()))
                return true;
        }

        return false;
    }

    /**
     * Returns the stored list itself, so changes made by a caller affect hasTag and
     * getTagsFormatted.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getFirstTag() {
        // Falls back to the text void when there are no tags.
        return tags.size() > 0 ? tags.get(0) : "void";
    }

    public boolean hasPvs() {
        return pvs.size() != 0;
    }

    public ArrayList<Integer> getPvs() {
        return pvs;
    }

    public int getId() {
        return id;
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

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getAction() {
        return action;
    }

    public String getContentAction() {
        return contentAction;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    private double getDistance(LatLng from) {
        // Distance from the given point to the fence centre, computed by GeoUtil.distance with
        // unit flag 'K'.
        return GeoUtil.distance(from.latitude, from.longitude, fenceLat, fenceLng, 'K');
    }

    public void setRead() {
        SharedPreferences prefs = App.getSharedPrefs();
        // commit writes the flag synchronously before returning; nothing here ever clears it.
        prefs.edit().putBoolean(PREF_PREFIX_CONTENT_READ+id, true).commit();
    }

    public boolean isRead() {
        SharedPreferences prefs = App.getSharedPrefs();
        // Returns false until setRead has been called for this id.
        return prefs.getBoolean(PREF_PREFIX_CONTENT_READ+id, false);
    }

    public int getType() {
        return type;
    }

    public JSONArray getArticles() {
        return articles;
    }

    public long getDateTo() {
        return dateTo;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    /**
     * Shows one dd/MM/yyyy date when dateFrom and dateTo fall on the same calendar day in the
     * default time zone, and otherwise shows from - to; seconds are turned into milliseconds
     * first.
     */
    public String getFormattedDate() {
        Calendar cal = Calendar.getInstance();
        Date dateFrom = new Date(this.dateFrom * 1000);
        Date dateTo = new Date(this.dateTo * 1000);

        cal.setTime(dateFrom);
        int monthFrom = cal.get(Calendar.MONTH);
        int dayFrom = cal.get(Calendar.DAY_OF_MONTH);
        int yearFrom = cal.get(Calendar.YEAR);

        cal.setTime(dateTo);
        int monthTo = cal.get(Calendar.MONTH);
        int dayTo = cal.get(Calendar.DAY_OF_MONTH);
        int yearTo = cal.get(Calendar.YEAR);

        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");

        String ret;
        if (monthFrom == monthTo && dayFrom == dayTo && yearFrom == yearTo)
            ret = sdfOutput.format(dateFrom);
        else
            ret = sdfOutput.format(dateFrom) + " - " + sdfOutput.format(dateTo);

        return ret;
    }

    /**
     * Prefixes each tag with a comma and a space, then cuts the first two characters and
     * uppercases the result: foto, video gives FOTO, VIDEO, and no tags gives an empty string.
     */
    public String getTagsFormatted() {
        String ret = "";
        for (String s: tags)
            ret += ", "+s;
        if (!ret.equals(""))
            ret = ret.substring(2).toUpperCase();
        return ret;
    }

}
