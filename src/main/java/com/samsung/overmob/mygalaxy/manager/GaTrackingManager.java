/*
 * Wraps one Google Analytics tracker behind static methods. initialize builds the shared instance,
 * and trackScreen and trackEvent send hits through it. Both do nothing while no instance exists,
 * so initialize must run first for any hit to be sent. The constructor sets dry-run mode and log
 * level, applies the user's tracking preference as the app-wide opt-out, and keeps the opt-out in
 * sync through a preference listener. The string constants are names for callers to pass in as
 * screen names and event fields.
 */
package com.samsung.overmob.mygalaxy.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Send data to Google Analytics service.
 */
public class GaTrackingManager {

    /**
     * Applied once per construction: hits go to this tracking ID, and with dry run off they are
     * actually sent. The verbosity value goes to the library's logger.
     */
    public static final String GA_TRACKING_ID = "UA-XXXXXXXX-X";
    public static final boolean GA_IS_DRY_RUN = false;
    public static final int GA_LOG_VERBOSITY = 3;

    /**
     * A true value under this key in the default shared preferences opts the whole app out of
     * analytics. An absent key counts as false, which means tracking is on.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /**
     * Replaced on every initialize call; the static methods always use whichever instance was
     * stored last.
     */
    public static GaTrackingManager _instance;

    /**
     * Kept so the preference listener can reach the GoogleAnalytics instance after construction.
     */
    private final Context context;
    /**
     * Created per instance by newTracker; all hits from the static methods go through the tracker
     * of the current _instance.
     */
    private final Tracker mTracker;
    // SharedPreferences holds its listeners weakly, so the tracking preference's listener is kept here.
    private SharedPreferences.OnSharedPreferenceChangeListener trackingPrefListener;

    //Screen
    public static final String SCREEN_LOCKSCREEN = "Schermata Lockscreen";
    public static final String SCREEN_CONTENT = "Schermata Contentuto";
    public static final String SCREEN_CONTENT_GEN = "Schermata Contentuto Custom";
    /**
     * SplashActivity passes this to trackScreen in onCreate.
     */
    public static final String SCREEN_SPLASH = "Schermata Splash";
    public static final String SCREEN_SETTINGS = "Schermata Settings";
    public static final String SCREEN_WEBVIEW = "Schermata WebView";
    public static final String SCREEN_GENERIC_LIST = "Schermata Lista Custom";
    //Feature
    public static final String TYPE_PEOPLE = "TYPE_PEOPLE";
    public static final String TYPE_APPS = "TYPE_APPS";
    public static final String TYPE_INSTANT = "TYPE_INSTANT";
    public static final String TYPE_WEB = "TYPE_WEB";
    public static final String TYPE_EV_FEED = "FEEDS";
    public static final String TYPE_APPS_UNIQUE_VOUCHER = "TYPE_APPS_UNIQUE_VOUCHER";
    //TYPE
    public static final String TYPE_APP = "EXT_APP ";

    //Splash View
    public static final String SPLASH_TRACK_FIELD_FIRST_LEVEL = "splash_track_field_first_level";
    public static final String SPLASH_TRACK_FIELD_SECOND_LEVEL = "splash_track_field_second_level";
    public static final String SPLASH_TRACK_FIELD_SCREEN = "splash_track_field_screen";

    /**
     * EVENT_OPEN has the same value, "OPEN", as TYPE_OPEN, so the two cannot be told apart in a
     * sent hit.
     */
    public static final String EVENT_OPEN = "OPEN";
    public static final String EVENT_ENTER = "ENTER";
    public static final String EVENT_LAUNCH = "LAUNCH";
    public static final String EVENT_CLICK = "CLICK";
    public static final String EVENT_SPECS = "SPECS";
    public static final String EVENT_KIES = "KIES";
    public static final String EVENT_RELATED = "RELATED";
    public static final String EVENT_SHARE = "SHARE";
    public static final String EVENT_WISHLIST = "WISHLIST";
    public static final String EVENT_DEVICE_STATE = "DEVICE_STATE";
    public static final String EVENT_DOWNLOAD = "DOWNLOAD";
    public static final String EVENT_ECOMM = "E-COMMERCE";
    public static final String EVENT_UPGRADE = "UPGRADE";
    public static final String EVENT_START = "START";
    public static final String EVENT_EXIT = "EXIT";
    public static final String EVENT_SUHD = "SUHD";
    public static final String EVENT_RIPARAZIONE = "RIPARAZIONE";
    public static final String EVENT_OPTIONS = "OPTIONS";
    public static final String EVENT_FEATURES = "FEATURES";
    public static final String EVENT_FAIL = "FAIL";
    public static final String EVENT_SUCCESS = "SUCCESS";
    public static final String EVENT_INTERCEPTED = "INTERCEPTED";
    public static final String EVENT_LIVE_CHAT = "LIVE_CHAT";
    public static final String EVENT_CHAT = "CHAT";
    public static final String EVENT_CALL = "CALL";
    public static final String EVENT_OPEN_NOTIF = "OPEN_NOTIFICATION";
    public static final String EVENT_SHOW_NOTIF = "SHOW_NOTIFICATION";
    public static final String EVENT_PROMO_OPEN = "OPEN_PROMOTION";
    public static final String EVENT_PROMO_SHOW = "SHOW_PROMOTION";
    public static final String EVENT_ENABLE = "ENABLE";
    public static final String EVENT_DISABLE = "DISABLE";
    public static final String EVENT_MANUAL = "MANUAL";
    public static final String EVENT_SHOW = "SHOW";
    public static final String EVENT_SUPPORT = "EVENT_SUPPORT";
    public static final String EVENT_PERSONAL_ASSISTANT = "PERSONAL_ASSISTANT";
    public static final String EVENT_FIND_HELP_SERIVCE = "FIND_HELP_SERIVCE";


    /**
     * Each construction creates a new tracker and registers its own listener on the default
     * preferences.
     */
    public GaTrackingManager(Context ctx) {
        this.context = ctx;
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
        mTracker = analytics.newTracker(GA_TRACKING_ID);
        analytics.setDryRun(GA_IS_DRY_RUN);
        analytics.getLogger().setLogLevel(GA_LOG_VERBOSITY);

        //Sync preference saved with the actual value set by user
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The false default means a fresh install tracks until the user sets the preference.
        analytics.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
        // The listener applies later changes.
        userPrefs.registerOnSharedPreferenceChangeListener(trackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                // The listener fires for every key in the default preferences; only the tracking
                // key changes anything.
                if (key.equals(TRACKING_PREF_KEY)) {
                    // Re-reads the new value with the same false default and applies it to all
                    // later hits.
                    GoogleAnalytics.getInstance(context).setAppOptOut(pref.getBoolean(key, false));
                }
            }
        });
    }

    /**
     * Must be called before any screen or event is tracked, since calls made earlier are dropped.
     * Calling it again swaps in a new tracker and adds another listener.
     */
    public static void initialize(Context context) {
        _instance = new GaTrackingManager(context);
    }

    /**
     * The screen name is set on the tracker, not only on this hit, so later events from trackEvent
     * also carry it until another screen is tracked.
     */
    public static void trackScreen(String screenName) {
        if (_instance != null) {
            _instance.mTracker.setScreenName(screenName);
            _instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    //Campaign TYPE
    public static final String TYPE_LOOSE = "LOOSE";
    public static final String TYPE_WIN = "WIN";
    public static final String TYPE_OPEN = "OPEN";

    //Device Action TYPE
    public static final String TYPE_UBIQ_FINISH = "onFinish";
    public static final String TYPE_UBIQ_GET = "getReceipt";

    //TYPE Notifiche
    public static final String TYPE_NOTIFICATION_CLICK = "Clicked";
    public static final String TYPE_NOTIFICATION_SHOW = "Show";

    //TYPE Menu
    public static final String TYPE_MENU_OPENED = "Menu";

    //TYPE Campaign
    public static final String TYPE_LOCKSCREEN = "Lockscreen";
    //TYPE Campaign
    public static final String TYPE_WATERMARK = "Watermark";
    // Visite schede prodotto Catalogo
    public static final String TYPE_EV_VISITCATALOG = "Visite Prodotti Catalogo";


    public static final String LOYALTY_NOTIFICATION = "Notifica Samsung Per Te";

    //Events
    public static final String TYPE_EV_PUSH                  = "Evento Push";
    public static final String TYPE_EV_BANNER_HOME           = "Evento Banner Home";
    public static final String TYPE_EV_EVIDENZA_HOME         = "Evento Evidenza Home";
    public static final String TYPE_EV_WATERMARK             = "Evento Watermark";
    public static final String TYPE_EV_PROFILAZIONE          = "Evento Profilazione";
    public static final String TYPE_EV_PROFILAZIONE_NEW      = "Evento Profilazione new";
    public static final String TYPE_EV_ENGAGEMENT            = "Evento Engagement";
    public static final String TYPE_EV_UBIQ                  = "Evento ProvaAcquisto";
    public static final String TYPE_EV_PRODOTTO              = "Comportamento Scheda Prodotto";
    public static final String TYPE_EV_INSTANT               = "Evento Instant Win";
    public static final String TYPE_EV_CHR_WV                = "Evento christmas 2017 webview";
    public static final String TYPE_EV_GEOFENCE              = "Evento Geofence";

    public static final String TYPE_EV_SHARE                 = "Evento share";
    public static final String TYPE_EV_REFERRAL              = "Evento Referral";
    public static final String TYPE_EV_SERVICE               = "Evento Service";
    public static final String TYPE_EV_VOUCHER_MULTIPLO_LINK = "Evento voucher link";

    /**
     * Label and value are added only when non-null; category and action are passed as given.
     */
    public static void trackEvent(String category, String action, String label, Long value){
        // With no instance, nothing is sent and no error is raised.
        if (_instance != null) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action);
            if (label != null) {
                eventBuilder.setLabel(label);
            }

            if (value != null) {
                eventBuilder.setValue(value);
            }

            _instance.mTracker.send(eventBuilder.build());
        }
    }

    /**
     * Boxes the int to a Long, so this overload always attaches a value. For example,
     * trackEvent(TYPE_EV_PUSH, EVENT_OPEN, null, 1) sends category "Evento Push", action "OPEN",
     * no label and value 1.
     */
    public static void trackEvent(String category, String action, String label, int value){ trackEvent(category, action, label, Long.valueOf(value)); }

    /**
     * Reads the static _instance rather than this object, so it returns the tracker from the
     * latest initialize call. If initialize never ran, it throws NullPointerException.
     */
    public Tracker getGaTracker() {
        return _instance.mTracker;
    }
}
