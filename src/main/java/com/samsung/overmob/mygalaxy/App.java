package com.samsung.overmob.mygalaxy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.onesignal.OneSignal;
import com.samsung.overmob.easysociallogin.EasySocialLogin;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.receiver.OneSignalNotificationOpenedHandler;
import com.samsung.overmob.mygalaxy.utils.L;

/**
 * Application: istanza unica, preferenze dell'app e inizializzazione di analytics, login social e push.
 */
public class App extends Application {

    public static final String PREF_ID_ONE_SIGNAL = "id_one_signal";
    private static final String PREF_USER_LAT = "user_loc_lat";
    private static final String PREF_USER_LNG = "user_loc_lng";

    // credenziali dei provider social (segnaposto di questa build)
    private static final String TWITTER_KEY = "mygalaxy_twitter_key";
    private static final String TWITTER_SECRET = "mygalaxy_twitter_secret";
    private static final String SA_CLIENT_ID = "mygalaxy_sa_client";
    private static final String SA_CLIENT_SECRET = "mygalaxy_sa_secret";

    private static App _instance;

    // wizard e popup "aggiungi prodotto" mostrati una volta per processo
    public static boolean wizard_show = false;
    public static boolean add_prod_show = false;

    public String deviceName;

    public static App getInstance() {
        return _instance;
    }

    /**
     * Il file di preferenze col nome del package: lo legge anche MyDownloadReceiver.
     */
    public static SharedPreferences getSharedPrefs() {
        return _instance.getSharedPreferences(_instance.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        GaTrackingManager.initialize(this);

        EasySocialLogin.getInstance(this).googleplus().facebook().twitter(TWITTER_KEY, TWITTER_SECRET)
                .samsungAccount(SA_CLIENT_ID, SA_CLIENT_SECRET);

        OneSignal.startInit(this).setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(this)).init();
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                L.d("OneSignal userId " + userId);
                getSharedPrefs().edit().putString(PREF_ID_ONE_SIGNAL, userId).apply();
            }
        });
    }

    public void saveUserLoc(double lat, double lng) {
        getSharedPrefs().edit().putString(PREF_USER_LAT, String.valueOf(lat))
                .putString(PREF_USER_LNG, String.valueOf(lng)).apply();
    }

    /**
     * Ultima posizione salvata dal servizio dei geofence, (0,0) se non ce n'e' una: gli ordinamenti
     * per distanza la usano senza controlli.
     */
    public LatLng getUserLocation() {
        String lat = getSharedPrefs().getString(PREF_USER_LAT, null);
        String lng = getSharedPrefs().getString(PREF_USER_LNG, null);
        if (lat == null || lng == null)
            return new LatLng(0, 0);
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    public boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
