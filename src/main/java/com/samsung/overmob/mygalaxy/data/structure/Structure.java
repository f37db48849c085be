/*
 * Parses the server's structure JSON into typed content lists, instant wins, points of sale,
 * server variables and tag colours, then gives callers filtered, sorted or looked-up views of
 * them. The constructor parses each section in its own try, so a missing or malformed section is
 * logged and the rest still load. Content entries are routed by their integer type into one list
 * per type and are also indexed by id in idsContents. The lists are sorted once after parsing, so
 * the getters hand them out in that order. A few methods read and write shared preferences to
 * track redeemed instant wins and which live events have been seen.
 */
package com.samsung.overmob.mygalaxy.data.structure;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Structure {

    public static final int STRUCTURE_PARSE_ERROR = -601;
    public static final int STRUCTURE_CONNECTION_ERROR = -602;
    public static final int STRUCTURE_APP_DEPRECATED = 509;
    public final static int STRUCTURE_RELEASE_NOT_PRESENT = 519;

    // Content
    public ArrayList<InstantWinV3> instantWins = new ArrayList<InstantWinV3>();
    /**
     * These lists are public and several getters return them by reference, so a caller that
     * changes one changes this structure too.
     */
    public ArrayList<ContentClaim> claims = new ArrayList<ContentClaim>();
    public ArrayList<ContentPromozionale> promozionali = new ArrayList<ContentPromozionale>();
    public ArrayList<ContentTips> tips = new ArrayList<ContentTips>();
    public ArrayList<ContentNews> news = new ArrayList<ContentNews>();
    public ArrayList<ContentEvento> eventi = new ArrayList<ContentEvento>();
    public ArrayList<ContentPromoPV> promoPuntiVendita = new ArrayList<ContentPromoPV>();
    public ArrayList<ContentPV> pv = new ArrayList<ContentPV>();
    public ArrayList<ContentBanner> banners = new ArrayList<ContentBanner>();
    /**
     * Filled from content type 7, which getContentFromId(type, id), getListFromType and
     * getHomeItem have no case for, so it is reached through getEcosistemaSection or the id map.
     */
    public ArrayList<ContentEcosistema> ecosistemi = new ArrayList<ContentEcosistema>();

    // Vars & tags
    private static final String PREF_LIVE_READED = "pref_live_readed";
    private static final String FIELD_TAG = "tags";
    private static final String FIELD_VARS = "vars";
    /**
     * Starts as an empty object and is replaced only when the JSON has a vars object, so it is not
     * null after construction.
     */
    private JSONObject serverVars = new JSONObject();
    /**
     * Stays null when vars is missing; the tag colour getters check for that and keep their
     * default colour.
     */
    private ArrayList<TagColor> tagColor;

    // HashMap content by ID
    protected HashMap<Integer, AbsContent> idsContents = new HashMap<Integer, AbsContent>();

    /**
     * Section names compared as exact, case-sensitive strings with ContentEcosistema.section in
     * getEcosistemaSection.
     */
    public enum EcosistemaSection {
        GEAR("GEAR"),
        TV("TV"),
        AUDIO("AUDIO"),
        AC("AC"),
        VR("VR"),
        LAVA("LAVA"),
        TAB("TAB");

        private final String name;

        private EcosistemaSection(String s) {
            name = s;
        }

        /**
         * Returns false for null instead of throwing.
         */
        public boolean equalsName(String otherName){
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String toString(){
            return name;
        }
    }

    public Structure(JSONObject structureJson) {

        // recupera lista INSTANT WIN
        try {
            // Each section's try is independent, and a section that fails leaves its list empty.
            JSONArray instantWinArray = structureJson.getJSONArray("instantWin");
            populateInstantWin(instantWinArray);
        } catch (JSONException e) {
            L.e("STRUCTURE instantWins PARSE ERROR " + e.getMessage());
        }

        // recupera lista PV
        try {
            JSONArray pvArray = structureJson.getJSONArray("pv");
            populatePv(pvArray);
        } catch (JSONException e) {
            L.e("STRUCTURE FIELD_PV PARSE ERROR " + e.getMessage());
        }

        // recupera lista CONTENUTI
        try {
            JSONArray contents = structureJson.getJSONArray("content");
            populateContents(contents);
        } catch (JSONException e) {
            L.e("STRUCTURE FIELD_CONTENTS PARSE ERROR " + e.getMessage());
        }

        // recupera VARIABILI SERVER
        try {
            serverVars = structureJson.getJSONObject(FIELD_VARS);
            // recupera LISTA TAGS
            try {
                // Created before the tags lookup, so vars without tags leaves an empty list rather
                // than null; a failure partway keeps the tags read so far.
                tagColor = new ArrayList<>();
                JSONObject jsonTag = serverVars.getJSONObject(FIELD_TAG);
                // Estraggo la lista di stringhe con i tags
                Iterator<String> keys = jsonTag.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    tagColor.add(new TagColor(key, jsonTag.getString(key)));
                }
            } catch (JSONException e) {
                L.e("STRUCTURE FIELD_TAGS PARSE ERROR " + e.getMessage());
            }

        } catch (JSONException e) {
            L.e("STRUCTURE FIELD_VARS PARSE ERROR " + e.getMessage());
        }

        L.d("STRUCTURE PARSED: " + toString());
    }

    /**
     * Static and independent of any parsed structure: it blanks the stored instant_win_redempted
     * value and commits synchronously.
     */
    public static void clearRedeem() {
        SharedPreferences sp = App.getSharedPrefs();
        sp.edit().putString("instant_win_redempted", "").commit();
    }

    private void populatePv(JSONArray pvArray) {

        try {
            // An entry that is not an object throws out of the loop to the outer catch, and
            // entries already added are kept.
            pv.clear();
            for (int i = 0; i < pvArray.length(); i++) {

                JSONObject jsonPv = pvArray.getJSONObject(i);

                try {

                    // A ContentPV whose constructor throws UnavailableContentException is left
                    // out, and the loop goes on.
                    ContentPV pvItem = new ContentPV(jsonPv);
                    if (pvItem != null) {
                        pv.add(pvItem);
                    }

                } catch (UnavailableContentException e) {
                    // Annuncio scaduto o non ancora disponibile
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            L.e("STRUCTURE BANNER PARSE ERROR " + e.getMessage());
        }
    }

    /**
     * An entry missing a required field is skipped. An entry that is not an object stops the loop;
     * entries already added stay in the list.
     */
    private void populateInstantWin(JSONArray instantWinArray) {
        try {
            instantWins.clear();
            for (int i = 0; i < instantWinArray.length(); i++) {
                JSONObject jsonInstantWin = instantWinArray.getJSONObject(i);

                try {
                    instantWins.add(new InstantWinV3(jsonInstantWin));
                } catch (JSONException e) {
                    L.e("STRUCTURE INSTANT WIN PARSE ERROR " + e.getMessage());
                }

            }
        } catch (JSONException e) {
            L.e("STRUCTURE INSTANT WIN PARSE ERROR " + e.getMessage());
        }
    }

    /**
     * Metodo per il parse di tutti i contenuti ALL'INTERNO dell'object item
     */
    private void populateContents(JSONArray contents) {

        try {
            claims.clear();
            promozionali.clear();
            tips.clear();
            news.clear();
            eventi.clear();
            promoPuntiVendita.clear();
            banners.clear();

            for (int i = 0; i < contents.length(); i++) {

                JSONObject jsonContent = contents.getJSONObject(i);

                // Contenuto parsato, da inserire nell'HashMap se non nullo
                AbsContent c = null;

                // Read outside the inner try, so a missing or non-integer type throws to the outer
                // catch and ends the whole loop; the sorts below still run.
                int type = jsonContent.getInt("type");

                try {

                    // In base al tipo provo ad istanziare il contenuto
                    switch (type) {

                        // Each case builds the typed item and adds it to its list; a constructor
                        // that throws UnavailableContentException keeps the entry out of both the
                        // list and the id map.
                        case 0:
                            c = new ContentClaim(jsonContent);
                            claims.add((ContentClaim) c);
                            break;
                        case 1:
                            c = new ContentPromozionale(jsonContent);
                            promozionali.add((ContentPromozionale) c);
                            break;
                        case 2:
                            c = new ContentTips(jsonContent);
                            tips.add((ContentTips) c);
                            break;
                        case 3:
                            c = new ContentNews(jsonContent);
                            news.add((ContentNews) c);
                            break;
                        case 4:
                            c = new ContentEvento(jsonContent);
                            eventi.add((ContentEvento) c);
                            break;
                        case 5:
                            c = new ContentPromoPV(jsonContent);
                            promoPuntiVendita.add((ContentPromoPV) c);
                            break;
                        case 6:
                            c = new ContentBanner(jsonContent);
                            banners.add((ContentBanner) c);
                            break;
                        case 7:
                            c = new ContentEcosistema(jsonContent);
                            ecosistemi.add((ContentEcosistema) c);
                            break;
                        default:
                            // An unknown type leaves c null, so nothing is indexed for it.
                            L.d("Tipo Content non riconosciuto " + jsonContent.toString());
                            break;

                    }
                    if (c != null) {
                        idsContents.put(c.getId(), c);
                        L.d("Contenuto " + c.getId());
                    }

                } catch (UnavailableContentException e) {
                    L.d("Contenuto " + type + " non disponibie: " + e.getMessage()
                            + jsonContent.toString());
                }

            }
        } catch (JSONException e) {
            L.e("STRUCTURE BANNER PARSE ERROR " + e.getMessage());
        }

        // The sorts come after the try, so the lists are ordered even when parsing stopped early.
        Collections.sort(promozionali, ContentPromozionale.getPriorityComparator());
        Collections.sort(news, ContentNews.getPriorityComparator());
        Collections.sort(banners, ContentBanner.getPriorityComparator());

        // The user location is read once here to order promoPuntiVendita by distance; the order is
        // not recomputed when the location changes later.
        LatLng tmpLatLng = App.getInstance().getUserLocation();
        // Ordino gli eventi per data
        Collections.sort(eventi, ContentEvento.getDateComparator());
        //Ordino i PV per distanza
        Collections.sort(promoPuntiVendita, ContentPromoPV.getDistanceComparator(tmpLatLng));
    }

    /**
     * Linear search in the list for the given type; an unknown type, 7 included, or an absent id
     * returns null. getContentFromId(int) finds the same items through the map, without a type.
     */
    public AbsContent getContentFromId(int type, int id) {

        switch (type) {
            case 0:
                for (ContentClaim c : claims) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

            case 1:
                for (ContentPromozionale c : promozionali) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

            case 2:
                for (ContentTips c : tips) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

            case 3:
                for (ContentNews c : news) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

            case 4:
                for (ContentEvento c : eventi) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

            case 5:
                for (ContentPromoPV c : promoPuntiVendita) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

            case 6:
                for (ContentBanner c : banners) {
                    if (c.getId() == id) {
                        return c;
                    }
                }
                break;

        }

        return null;
    }

    /**
     * Returns the stored list itself for most types, but for type 2 a fresh list of the tips that
     * pass checkDevice(devCode); an unknown type returns null.
     */
    public ArrayList getListFromType(int type, String devCode) {
        ArrayList list = null;
        switch (type) {

            case 0:
                list = claims;
                break;

            case 1:
                list = promozionali;
                break;

            case 2:
                list = new ArrayList();
                for (ContentTips t : tips) {
                    if (t.checkDevice(devCode)) {
                        list.add(t);
                    }

                }
                break;

            case 3:
                list = news;
                break;

            case 4:
                list = eventi;
                break;

            case 5:
                list = promoPuntiVendita;
                break;

            case 6:
                list = banners;
                break;

        }
        return list;
    }

    /**
     * Map lookup over every recognised type, 7 included; returns null when the id was never parsed
     * or its content was unavailable.
     */
    public AbsContent getContentFromId(int id) {
        return idsContents.get(id);
    }

    /**
     * Metodo per recuperare la lista di tips
     */
    public ArrayList<ContentTips> getTips(String deviceCode) {

        // A new list, so callers can change it without touching tips.
        ArrayList<ContentTips> ret = new ArrayList<ContentTips>();

        for (ContentTips r : this.tips) {
            if (r.checkDevice(deviceCode)) {
                ret.add(r);
            }
        }

        return ret;

    }

    /**
     * Metodo per recuperare la lista delle news
     */
    public ArrayList<ContentNews> getNews() {

        return this.news;

    }

    public ArrayList<AbsContent> getNewsByTag(String tag) {

        // Keeps the order that the priority sort gave the news.
        ArrayList<AbsContent> tmpNews = new ArrayList<AbsContent>();

        for (ContentNews n : news) {
            if (n.hasTag(tag)) {
                tmpNews.add(n);
            }
        }

        return tmpNews;
    }

    /**
     * Adds each news tag not already in tags to that same list, in order of first appearance, and
     * returns it; the list must not be null, and entries already in it keep their place.
     */
    public ArrayList<String> getAllTag(ArrayList<String> tags) {

        for (ContentNews n : news) {

            for (String tag : n.getTags()) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    public ArrayList<InstantWinV3> getAvaiableInstantWin() {

        ArrayList<InstantWinV3> instantWinV3List = new ArrayList<InstantWinV3>();

        for (InstantWinV3 iw : instantWins) {

            // Instant wins flagged to show after redemption are kept either way; the others are
            // kept only while not redeemed.
            if (iw.showAfterRedemption() == InstantWinV3.SHOW_AFTER_REDEMPTION) {
                instantWinV3List.add(iw);
            } else {
                if (!iw.isRedempted()) {
                    instantWinV3List.add(iw);
                }
            }

        }

        return instantWinV3List;
    }

    /**
     * Metodo per recuperare la lista di INSTANT WIN (Solo quelle disponibili e ordinate per validità)
     */
    public ArrayList<InstantWinV3> getValidInstantWin() {

        // Builds the result from the available instant wins as up to two past items, then every
        // active item, then up to two future items, in that order.
        ArrayList<InstantWinV3> instantWinV3List = getAvaiableInstantWin();

        ArrayList<InstantWinV3> instantWinV3Valid = new ArrayList<InstantWinV3>();

        // Count dei passati
        int iwPast = 0;
        ArrayList<InstantWinV3> instantWinV3Past = new ArrayList<InstantWinV3>();
        for (InstantWinV3 iw : instantWinV3List) {
            if (iw.getValidity() == InstantWinV3.Validity.PAST) {
                instantWinV3Past.add(iw);
                iwPast++;
            }
        }

        // Sort degli scaduti
        Collections.sort(instantWinV3Past, new InstantWinV3.IwComparator());

        // Prendo gli ultimi 2 scaduti
        if (instantWinV3Past.size() <= 2) {
            // With two or fewer past items all are added in sorted order; with more, the loop
            // takes the last two in reverse, so five sorted past items give index 4 and then 3.
            instantWinV3Valid.addAll(instantWinV3Past);
        } else {
            for (int i = instantWinV3Past.size() - 1; i > instantWinV3Past.size() - 3; i--) {
                instantWinV3Valid.add(instantWinV3Past.get(i));
            }
        }

        // Aggiungo i validi
        for (InstantWinV3 iw : instantWinV3List) {
            // Active items keep their order from instantWins.
            if (iw.getValidity() == InstantWinV3.Validity.ACTIVE) {
                instantWinV3Valid.add(iw);
            }
        }

        // Count dei futuri
        int iwFut = 0;
        ArrayList<InstantWinV3> instantWinV3Future = new ArrayList<InstantWinV3>();
        for (InstantWinV3 iw : instantWinV3List) {
            if (iw.getValidity() == InstantWinV3.Validity.FUTURE) {
                instantWinV3Future.add(iw);
                iwFut++;
            }
        }

        // Ordino i futuri
        Collections.sort(instantWinV3Future, new InstantWinV3.IwComparator());

        // Aggiungo i primi due futuri
        if (instantWinV3Future.size() <= 2) {
            // The first two future items after sorting, or all of them when there are fewer.
            instantWinV3Valid.addAll(instantWinV3Future);
        } else {
            instantWinV3Valid.add(instantWinV3Future.get(0));
            instantWinV3Valid.add(instantWinV3Future.get(1));
        }

        // The result holds at most four items plus the active ones: 5 past, 3 active and 4 future
        // give 2 + 3 + 2 = 7.
        return instantWinV3Valid;
    }

    /**
     * Only the active group of getValidInstantWin, without the past and future items.
     */
    public ArrayList<InstantWinV3> getTodayInstantWin() {

        ArrayList<InstantWinV3> instantWinV3List = getAvaiableInstantWin();

        ArrayList<InstantWinV3> instantWinV3Valid = new ArrayList<InstantWinV3>();

        // Aggiungo i validi
        for (InstantWinV3 iw : instantWinV3List) {
            if (iw.getValidity() == InstantWinV3.Validity.ACTIVE) {
                instantWinV3Valid.add(iw);
            }
        }

        return instantWinV3Valid;
    }

    /*
     * Metodo per reperire la lista di contenuti in base al tipo
     */
    public HomeItem getHomeItem(int type) {

        HomeItem ret = null;

        switch (type) {

            case 0:
                ret = new HomeItem(type, claims);
                break;

            case 1:
                ret = new HomeItem(type, promozionali);
                break;

            case 2:
                // Tips are filtered by the running device's model, through the same check
                // getListFromType applies.
                ret = new HomeItem(type, getListFromType(2, Build.MODEL));
                break;

            case 3:
                ret = new HomeItem(type, news);
                break;

            case 4:
                ret = new HomeItem(type, eventi);
                break;

            case 5:
                // Type 5 also carries the point of sale list pv; an unknown type returns null.
                ret = new HomeItem(type, promoPuntiVendita, pv);
                break;

            case 6:
                ret = new HomeItem(type, banners);
                break;
        }

        return ret;

    }

    @Override
    public String toString() {
        return "Struttura -> claims: " + this.claims.size()
                + " promozionali: " + this.promozionali.size()
                + " tips: " + this.tips.size()
                + " news:" + this.news.size()
                + " eventi: " + this.eventi.size()
                + " promoPuntiVendita: " + this.promoPuntiVendita.size()
                + " pv: " + this.pv.size()
                + " banners: " + this.banners.size()
                + " vars: " + this.serverVars.toString();
    }

    /**
     * The first banner after the priority sort in populateContents, or null when no banner was
     * loaded.
     */
    public ContentBanner getHomeBanner() {

        if (banners.size() > 0) {
            return banners.get(0);
        } else {
            return null;
        }
    }

    public boolean isTips(int type) {
        return (type == 2);
    }

    public ContentEcosistema getEcosistemaSection(EcosistemaSection ecosistema) {
        ContentEcosistema ecosistemaItem;

        for (Iterator<ContentEcosistema> iterator = ecosistemi.iterator(); iterator.hasNext(); ) {
            ecosistemaItem = iterator.next();
            L.d("ContentEcosistema: " + ecosistemaItem.section);
            // Compares the section string with the enum's name exactly; the first match wins, and
            // null means no match.
            if (ecosistemaItem.section.equals(ecosistema.toString())) {
                return ecosistemaItem;
            }
        }

        return null;
    }

    public String getNewsFirstTagString() {
        String tmp = "";
        if (serverVars != null) {
            // Falls back to "TUTTE" when first_tag is absent, including when vars was missing and
            // serverVars is still the empty object.
            tmp = serverVars.optString("first_tag", "TUTTE");
        }
        return tmp;

    }

    public ArrayList<ContentEvento> getEventiByDay(Date date) {
        ArrayList<ContentEvento> events = new ArrayList<ContentEvento>();
        for (ContentEvento e : eventi) {
            // dateFrom and dateTo are in seconds and are multiplied by 1000L to give the
            // milliseconds that Date expects.
            Date dateFrom = new Date(e.dateFrom * 1000L);
            Date dateTo = new Date(e.dateTo * 1000L);

            // Calendar fields use the default time zone, so day matching follows the device's
            // local date.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFrom);
            int monthFrom = cal.get(Calendar.MONTH);
            int dayFrom = cal.get(Calendar.DAY_OF_MONTH);
            int yearFrom = cal.get(Calendar.YEAR);
            cal.setTime(dateTo);
            int monthTo = cal.get(Calendar.MONTH);
            int dayTo = cal.get(Calendar.DAY_OF_MONTH);
            int yearTo = cal.get(Calendar.YEAR);

            cal.setTimeInMillis(date.getTime());
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);

            // An event matches when it starts or ends on the same local day as date, or when date
            // lies strictly between start and end. An event from the 10th at 09:00 to the 12th at
            // 18:00 matches the 11th by the second test and the 12th at 20:00 by the first.
            if ((yearFrom == year && monthFrom == month && dayFrom == day) ||
                    (yearTo == year && monthTo == month && dayTo == day)

                    ) {
                events.add(e);

            } else if (date.compareTo(dateFrom) == 1 && date.compareTo(dateTo) == -1) {
                events.add(e);
            }
        }

        // Sorted with AbsContent's date comparator, whatever the order of eventi.
        Collections.sort(events, AbsContent.getDateComparator());

        return events;
    }

    /**
     * month is zero-based, as in Calendar.MONTH, and the year is ignored; an event matches only if
     * it starts or ends in that month, so one running from January to March is not returned for
     * February.
     */
    public ArrayList<ContentEvento> getEventiByMonth(int month) {

        ArrayList<ContentEvento> events = new ArrayList<ContentEvento>();
        for (ContentEvento e : eventi) {
            Date dateFrom = new Date(e.dateFrom * 1000L);
            Date dateTo = new Date(e.dateTo * 1000L);

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFrom);
            int monthFrom = cal.get(Calendar.MONTH);
            cal.setTime(dateTo);
            int monthTo = cal.get(Calendar.MONTH);

            if (month == monthFrom || month == monthTo) {
                events.add(e);
            }
        }

        return events;

    }

    public int getTagColorFromName(String tag) {
        int color = Color.parseColor("#acacac");
        // The default colour is kept when the tag list is null or the tag is "void"; tag itself
        // must not be null.
        if (tagColor != null && !tag.equals("void")) {
            for (int i = 0; i < tagColor.size(); i++) {
                // Case-insensitive match; the loop does not stop at a hit, so with duplicate tags
                // the last one wins.
                if (tagColor.get(i).tag.equalsIgnoreCase(tag)) {
                    color = Color.parseColor(tagColor.get(i).getColor());
                }
            }
        }
        return color;
    }

    public int getTagColor80FromName(String tag) {
        int color = Color.parseColor("#acacac");
        if (tagColor != null && !tag.equals("void")) {
            for (int i = 0; i < tagColor.size(); i++) {
                if (tagColor.get(i).tag.equalsIgnoreCase(tag)) {
                    // Drops the first character, the # of the stored colour, and puts alpha BB in
                    // front, so #FF0000 becomes #BBFF0000.
                    String colorString = tagColor.get(i).getColor().substring(1);
                    color = Color.parseColor("#BB" + colorString);
                }
            }
        }
        return color;
    }

    public boolean thereIsNewLive() {
        boolean ret = false;
        // Stored as comma-led ids such as ",12,34", as setAllLiveAsRead writes them.
        String readLive = App.getSharedPrefs().getString(PREF_LIVE_READED, "");
        for (ContentEvento ce : eventi) {
            // Confronto sull'id intero della lista separata da virgole
            if (!(readLive + ",").contains("," + ce.getId() + ",")) {
                ret = true;
            }
        }
        L.d("thereIsNewLive: " + ret);
        return ret;
    }

    public void setAllLiveAsRead() {
        String ids = "";
        for (ContentEvento ce : eventi) {
            // Overwrites the stored list with the current event ids only, so ids of events no
            // longer present are dropped.
            ids += "," + ce.getId();
        }
        App.getSharedPrefs().edit().putString(PREF_LIVE_READED, ids).commit();
    }

}
