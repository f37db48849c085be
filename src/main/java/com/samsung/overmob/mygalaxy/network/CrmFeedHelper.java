package com.samsung.overmob.mygalaxy.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;
import com.samsung.overmob.easysociallogin.EasySocialLogin;
import com.samsung.overmob.easysociallogin.ProfileData;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.crm.CrmDevicesV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmNewDevice;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.data.crm.gamification.Badge;
import com.samsung.overmob.mygalaxy.data.crm.gamification.GNotification;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.manager.CrmParamManager;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.utils.L;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CrmFeedHelper {

    /**
     * Provider names stored under SOCIAL_LOGIN and matched by the switch in socialAutoLogin to
     * pick which provider login to start; a stored value that matches none of these four starts no
     * login.
     */
    public final static String SAMSUNG = "Samsung";
    public final static String TWITTER = "Twitter";
    public final static String GPLUS = "Gplus";
    public final static String FB = "FB";
    /**
     * Preference key holding the provider name of a social login; a non-empty value makes
     * isUserLogged and isSocialLogin true and sends autoLogin down the social path.
     */
    public final static String SOCIAL_LOGIN = "social_login";
    public final static String PREF_PROMO_VERIFICATA_MESSAGE = "promo_verificata_messaggio";
    /**
     * Preference key that invalidatePreferences resets to 0 through removePromoData on logout.
     */
    public final static String PREF_PROMO_VERIFICATA = "promo_verificata";
    /**
     * Default for PEOPLE_USER when no user is stored; removePeopleData writes it back, so
     * comparing against it is how the code tells "no password login stored".
     */
    public final static String ANONIMOUS_USER = "anonymous";
    public final static String FIELD_ID_DEVICE = "idProduct";
    /**
     * Preference keys for the password login; peopleAutoLogin only fires when the user differs
     * from ANONIMOUS_USER and the password is non-empty.
     */
    public final static String PEOPLE_USER = "user";
    public final static String PEOPLE_PASSWD = "passwd";
    /**
     * Mutable static value sent with every donwloadPrivateImage request; because it is static,
     * every download uses whatever value was last assigned.
     */
    public static String PEOPLE_IMG_TOKEN = "";

    /**
     * Tag strings passed to each MyCrmReq and reused as the Crashlytics log tag and the prefix in
     * manageError, so a log line can be traced back to the operation that produced it.
     */
    public final static String LOGIN = "CRM LOGIN";
    public final String ADD_DEVICE = "CRM ADD_DEVICE";
    public final String CREATE_USER = "CRM CREATE_USER";
    public final String CREATE_NEW_USER  = "CRM NEW_CREATE_USER";
    public final String MODIFY_USER = "CRM MODIFY_USER";
    public final String DEVICE = "CRM DEVICE";
    public final String PROMO = "CRM PROMO";
    public final String TEST = "CRM TEST";
    public final String BADGE = "JGAME BADGE";
    public final String GNOTIFICATION = "JGAME NOTIFICATION";
    public final String GNOTIFICATION_READ = "JGAME NOTIFICATION READ";
    public final String MODIFY_PSW= "MODIFY PSW";
    public final String RESET_PSW = "RESET PSW";

    /**
     * Single shared instance; all the cached fields below live here, so data fetched by one screen
     * is served from memory to the next until logout or a forced refresh.
     */
    private static CrmFeedHelper _instance;
    private final Context context;
    /**
     * In-memory caches, each holding the last successful response of its call; invalidateData
     * nulls all six, and a null value makes the matching retrieve method go to the network.
     */
    private CrmDevicesV3 devices;
    private CrmUserDataV3 userData;
    private CrmPromotionsV3 promotions;
    private CrmNewDevice newDevice;
    private GNotification gNotification;
    // cached login data is reused for 20 minutes
    private long TOKEN_MAX_AGE = 1200000;
    /**
     * Time of the last successful network login; together with TOKEN_MAX_AGE it decides whether
     * login answers from the cached userData. Cache hits do not update it, so the window counts
     * from the real login.
     */
    private long lastLoginTime = 0;
    private Badge badge;
    /**
     * Single app-level observer told of logins that went over the network (not cache hits) and of
     * every logout; setOnLoginListener replaces any previous one.
     */
    public ApplicationLoginListener applicationLoginListener;

    /**
     * Progress callbacks for uploadImage; onStart comes from the autoLogin start, and onProgress
     * receives bytesWritten divided by totalSize.
     */
    public static interface ImageUploadListener {
        public void onSuccess(CrmResponseResult responseResult);
        public void onError(CrmResponseResult responseResult);
        public void onStart();
        public void onProgress(double per);
    }

    /**
     * App-level login state observer; onLogin fires after the caller's own onDataReady, and
     * onLogout fires as the last step of logout.
     */
    public static interface ApplicationLoginListener {
        public void onLogin();
        public void onLogout();
    }

    /**
     * Listener shape shared by the feed calls: onStartSync before work starts, then onDataReady or
     * onError. On a cache hit onDataReady can arrive synchronously inside the same call.
     */
    public static interface LoginFeedListener{
        public void onStartSync();
        public void onDataReady(CrmUserDataV3 userData);
        public void onError(CrmResponseResult responseResult);
    }

    public static interface DevicesFeedListener{
        public void onStartSync();
        public void onDataReady(CrmDevicesV3 devices, CrmUserDataV3 userData);
        public void onError(CrmResponseResult responseResult);
    }

    public static interface PromotionsFeedListener{
        public void onStartSync();
        public void onDataReady(CrmPromotionsV3 promotions);
        public void onError(CrmResponseResult responseResult);
    }

    public static interface AddDeviceFeedListener{
        public void onStartSync();
        public void onDataReady(CrmNewDevice newDevice);
        public void onError(CrmResponseResult responseResult);
    }

    public static interface OnCreateUserFeedListener{
        public void onStartSync();
        public void onDataReady(CrmResponseResult crmResponseResult);
        public void onError(CrmResponseResult responseResult);
    }

    /**
     * Badge and notification listeners report errors without a result object, so callers cannot
     * see a server code for these two calls.
     */
    public static interface RetrieveBadgeListener {
        public void onDataReady(Badge badge);
        public void onError();
        public void onStartSync();
    }

    public static interface RetrieveGNotificationListener {
        public void onDataReady(GNotification notification);
        public void onError();
        public void onStartSync();
    }

    public static interface OnModifyPswListener {
        public void onDataReady(CrmResponseResult responseResult);
        public void onError(CrmResponseResult responseResult);
        public void onStartSync();
    }

    public CrmFeedHelper(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton with the context of the first caller; later calls ignore their
     * argument and return that same instance.
     */
    public static CrmFeedHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new CrmFeedHelper(context);
        }
        return _instance;
    }

    /**
     * Fetches an image on a background thread with AsyncTask and shows it in the given view on the
     * UI thread.
     */
    public static void donwloadPrivateImage(ImageView imageView, String url){
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                URL imageUrl;
                Bitmap bmImg = null;
                try {
                    imageUrl = new URL(url);
                    URLConnection ucon = imageUrl.openConnection();
                    // Attaches the current static PEOPLE_IMG_TOKEN to the request before
                    // connecting, so the token must be set before the download starts.
                    ucon.setRequestProperty("WWW-Authenticate", PEOPLE_IMG_TOKEN);
                    ucon.setUseCaches(true);
                    ucon.connect();
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    bmImg = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stays null when any IOException is thrown while connecting or reading, in which
                // case onPostExecute hands null to the view.
                return bmImg;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A null view only skips display; the download has already run, so the work is not
                // cancelled.
                if(imageView != null){
                    imageView.setImageBitmap(result);
                }
            }
        };
        task.execute();
    }

    /**
     * Logs in with either a password (social fields empty) or a social provider (user and password
     * empty), caching the result for TOKEN_MAX_AGE. Every other authenticated call reaches this
     * method through autoLogin, so its cache decides how often the CRM login endpoint is really
     * hit.
     */
    public void login(String user_mail, String passwd, String social_provider,
                      String social_id, String social_uid, boolean force, LoginFeedListener listener) {
        // onStartSync is sent before the cache check, so callers see a start event even when data
        // comes straight from memory.
        if(listener != null) {
            listener.onStartSync();
        }else {
            L.d("listener null");
        }
        // Example: with lastLoginTime 1,000,000 and now 2,100,000, 2,100,000 ≤ 2,200,000 so the
        // cached userData is returned; at 2,300,000 a new request goes out. force skips the cache
        // in every case.
        if (!force && userData != null && System.currentTimeMillis() <= (lastLoginTime + TOKEN_MAX_AGE)) {
            L.i("CRM WS: user data da cache");
            if(listener != null) listener.onDataReady(userData);
        } else {
            final String intUrl = CrmParamManager.generateLoginUrl(context, user_mail, passwd, social_provider, social_id, social_uid);
            L.i("CRM WS LOGIN");
            MyCrmReq crmRequest = new MyCrmReq<String>
                    (Request.Method.GET, intUrl, LOGIN, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The field is replaced before the code is checked, so for the moment the
                    // response is being handled the cache holds even a failed login; the else
                    // branch sets it back to null.
                    userData = new CrmUserDataV3(response);
                    if (userData.getCode() == CrmResponseResult.RESPONSE_OK) {
                        String tempUser = App.getSharedPrefs().getString(PEOPLE_USER, ANONIMOUS_USER);
                        // Credentials are persisted only after the server accepts them, so a
                        // mistyped password never overwrites stored working ones.
                        saveCredential(user_mail, passwd, social_provider);
                        lastLoginTime = System.currentTimeMillis();
                        // promotions fetched before this login may be a guest's list
                        promotions = null;
                        // Push service tags are refreshed on each network login so pushes can be
                        // aimed by uid, user, prospect status and device count; logout resets the
                        // same four tags.
                        OneSignal.sendTag("uid", userData.getUid());
                        OneSignal.sendTag("user", user_mail);
                        OneSignal.sendTag("isProspect", String.valueOf(userData.isProspect()));
                        OneSignal.sendTag("numDevices", String.valueOf(userData.countDevices()));
                        // The caller's listener is told before the application listener, so a
                        // screen waiting for this login gets its data before any app-wide login
                        // reaction runs.
                        if(listener != null) listener.onDataReady(userData);
                        if(applicationLoginListener != null) applicationLoginListener.onLogin();
                    } else {

                        Crashlytics.log(Log.WARN, LOGIN, "err_code:" +
                                userData.getCode() + " " + userData.getMessage());
                        Crashlytics.logException(new Exception("Err_code: " + userData.getCode()));

                        // For code -15 the server message is replaced with the localized string
                        // resource before it reaches the listener.
                        if(userData.getCode() == -15){
                            userData.setMessage(context.getResources().getString(R.string.conferma_mail));
                        }

                        if(listener != null) {
                            listener.onError(new CrmResponseResult(userData.getCode(),
                                    userData.getMessage()));
                        }
                        // Codes -15 and -5 keep stored credentials and social sessions; any other
                        // error code runs a full logout, which also clears every cache and
                        // preference this class owns.
                        if(userData.getCode() != -15 && userData.getCode() != -5) {
                            logout();
                        }
                        // Nulling userData after an error forces the next login to hit the network
                        // instead of serving the failed response from the cache.
                        userData = null;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    L.e("CRM WS LOGIN SERVER ERROR: " + error.getMessage());
                    // On a transport failure userData and lastLoginTime are left untouched, so an
                    // earlier valid login can still be served from the cache later.
                    if(listener != null) listener.onError(new CrmResponseResult());
                }
            });

            // The request runs asynchronously; login returns at once and the result arrives later
            // through the Volley listeners.
            HttpManager.getInstance(context).addToRequestQueue(crmRequest);
        }
    }

    /**
     * Returns the user's registered devices plus the user data used to fetch them; the list is
     * cached in devices and reused unless force is true.
     */
    public void retrieDevices(final boolean force, final DevicesFeedListener listener) {
            // autoLogin supplies uid and token; if no credentials are stored, neither login path
            // runs and this listener receives no callback at all.
            autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {
                if(listener != null) listener.onStartSync();
            }

            @Override
            public void onDataReady(final CrmUserDataV3 userData) {

                // The devices cache is independent of the login cache, so a newer login does not
                // refresh an already cached list unless force is passed.
                if (force || devices == null) {
                    final String intUrl = CrmParamManager.generateRetriveDeviceUrl(userData.getUid(),
                                userData.getToken());

                    L.d("CRM WS RETRIEVE DEVICES: " + intUrl);

                    MyCrmReq crmRequest = new MyCrmReq<String>
                            (Request.Method.GET, intUrl, DEVICE,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The parsed object is cached only when its code is
                                            // OK; the else branch clears it so the next call
                                            // refetches.
                                            devices = new CrmDevicesV3(response);
                                            if(devices.getCode() == CrmResponseResult.RESPONSE_OK){
                                                if(listener != null) listener.onDataReady(devices, userData);
                                            }else{
                                                if(listener != null) listener.onError(new CrmResponseResult
                                                        (devices.getCode(),
                                                        devices.getMessage()));
                                                Crashlytics.log(Log.WARN, DEVICE, "err_code:" +
                                                        devices.getCode() + " " + devices.getMessage());
                                                Crashlytics.logException(new Exception("Err_code: " + devices.getCode()));
                                                devices = null;
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            L.e("CRM WS RETRIEVE DEVICES SERVER ERROR: " + error.getMessage());
                                            if(listener != null) listener.onError(new CrmResponseResult());

                                            Crashlytics.log(Log.ERROR, DEVICE, manageError(DEVICE, error));
                                            Crashlytics.logException(error);
                                        }
                                    });

                    HttpManager.getInstance(context).addToRequestQueue(crmRequest);
                } else {
                    // Cache hit: the stored list is returned along with the freshly supplied
                    // userData, which may be newer than the one used to fetch it.
                    if(listener != null) listener.onDataReady(devices, userData);
                }
            }

                @Override
                public void onError(CrmResponseResult responseResult) {
                    // The login's own error result is dropped and a default CrmResponseResult is
                    // passed instead, so callers cannot tell a login failure from a devices
                    // failure.
                    listener.onError(new CrmResponseResult());
                }
            });
    }

    /**
     * Sends the full editable profile in one request built from the current uid and token, then
     * refreshes the session so the caller receives updated user data instead of the bare modify
     * result.
     */
    public void modifyUser(final String name,
                             final String surname,
                             final String mail,
                             final String psw,
                             final String promo,
                             final String pr,
                             final String sesso,
                             final String cellulare,
                             final String cap,
                             final String citta,
                             final String via,
                             final String civico,
                             final String dtNascita,
                             final LoginFeedListener listener) {
        // Non-forced autoLogin here only obtains a valid uid and token; the refresh after a
        // successful modify is a separate forced login.
        autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {
                if(listener != null) listener.onStartSync();
            }

            @Override
            public void onDataReady(CrmUserDataV3 userData) {
                final String intUrl = CrmParamManager.generateModifyUserUrl(
                        userData.getUid(),
                        userData.getToken(),
                        name,
                        surname,
                        mail,
                        psw,
                        promo,
                        pr,
                        sesso,
                        cellulare,
                        cap,
                        citta,
                        via,
                        civico,
                        dtNascita
                        );

                L.d("CRM WS MODIFY USER");

                MyCrmReq crmRequest = new MyCrmReq<String>
                        (Request.Method.GET, intUrl, MODIFY_USER, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                CrmResponseResult responseResult = new CrmResponseResult(response);
                                // On success the new mail and password are stored first, so the
                                // forced autoLogin that follows logs in with the changed
                                // credentials. That login reports to the same listener, which
                                // therefore gets onStartSync a second time and then its final
                                // onDataReady or onError from login.
                                if(responseResult.getCode() == CrmResponseResult.RESPONSE_OK){
                                    saveCredential(mail, psw, "");
                                    autoLogin(true, listener);
                                }else{
                                    if(listener != null) listener.onError(new CrmResponseResult
                                            (responseResult.getCode(),
                                                    responseResult.getMessage()));

                                    Crashlytics.log(Log.WARN, MODIFY_USER, "err_code:" +
                                            responseResult.getCode() + " " + responseResult.getMessage());
                                    Crashlytics.logException(new Exception("Err_code: " + responseResult.getCode()));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                L.e("CRM WS MODIFY USER SERVER ERROR: " + error.getMessage());
                                if(listener != null) listener.onError(new CrmResponseResult());

                                Crashlytics.log(Log.ERROR, MODIFY_USER, manageError(MODIFY_USER, error));
                                Crashlytics.logException(error);
                            }
                        });

                HttpManager.getInstance(context).addToRequestQueue(crmRequest);
            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                // The login error result is replaced with a default one, as in the other
                // autoLogin-based calls.
                listener.onError(new CrmResponseResult());
            }
        });
    }

    /**
     * Registers an account without logging in first, since there is no session yet; on success it
     * stores the given mail, password and provider so a later autoLogin can use them.
     */
    public void createUser(String name, String cognome, final String password, final String imei,
                           final String mail, String social_provider, String social_id, String socialUid,
                           boolean isMio3, boolean informativa, boolean promo, String socialProfile,
                           final OnCreateUserFeedListener listener) {
        // All fields, including the password, go into a GET URL built by CrmParamManager; no
        // request body is used.
        final String intUrl = CrmParamManager.generateCreateUserUrl(context, name, cognome,
                password, imei, mail, social_provider, social_id, socialUid, isMio3, informativa, promo, socialProfile);
        L.d("CRM WS CREATE USER");
        MyCrmReq crmRequest = new MyCrmReq<String>
                (Request.Method.GET, intUrl, CREATE_USER, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CrmResponseResult responseResult = new CrmResponseResult(response);
                        if(responseResult.getCode() == CrmResponseResult.RESPONSE_OK){
                            // Only credentials are stored here, not user data, so the first
                            // authenticated call afterwards performs a real network login.
                            saveCredential(mail, password, social_provider);
                            listener.onDataReady(responseResult);
                        }else{
                            if(listener != null) listener.onError(new CrmResponseResult
                                    (responseResult.getCode(),
                                            responseResult.getMessage()));

                            Crashlytics.log(Log.WARN, CREATE_USER, "err_code:" +
                                    responseResult.getCode() + " " + responseResult.getMessage());
                            Crashlytics.logException(new Exception("Err_code: " + responseResult.getCode()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("CRM WS CREATE USER SERVER ERROR: " + error.getMessage());
                        if(listener != null) listener.onError(new CrmResponseResult());

                        Crashlytics.log(Log.ERROR, CREATE_USER, manageError(CREATE_USER, error));
                        Crashlytics.logException(error);
                    }
                });

        // onStartSync comes after the request object is built and right before it is enqueued.
        listener.onStartSync();
        HttpManager.getInstance(context).addToRequestQueue(crmRequest);
    }

    /**
     * Registration variant that leaves the user logged out on success, so the caller has to log in
     * explicitly afterwards.
     */
    public void newCreateUser(String name, String cognome, final String password,
                           final String mail, String dataNascita, String sesso,
                              String social_provider, String social_id, String socialUid,
                              boolean termini, boolean privacy,
                              boolean promo, String socialProfile,
                           final OnCreateUserFeedListener listener) {
        final String intUrl = CrmParamManager.generateNewCreateUserUrl(
                context, name, cognome,
                password, mail, dataNascita, sesso, social_provider, social_id, socialUid,
                termini, privacy,
                promo, socialProfile);
        L.d("CRM WS CREATE USER");
        MyCrmReq crmRequest = new MyCrmReq<String>
                (Request.Method.GET, intUrl, CREATE_NEW_USER, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CrmResponseResult responseResult = new CrmResponseResult(response);
                        if(responseResult.getCode() == CrmResponseResult.RESPONSE_OK){
                            // logout runs before onDataReady, so any earlier session, caches and
                            // stored credentials are gone by the time the caller reacts to the new
                            // account; the application listener also gets onLogout from it.
                            logout();
                            listener.onDataReady(responseResult);
                        }else{
                            if(listener != null) listener.onError(new CrmResponseResult
                                    (responseResult.getCode(),
                                            responseResult.getMessage()));

                            Crashlytics.log(Log.WARN, CREATE_NEW_USER, "err_code:" +
                                    responseResult.getCode() + " " + responseResult.getMessage());
                            Crashlytics.logException(new Exception("Err_code: " + responseResult.getCode()));
                        }
                        // The analytics event is recorded for each parsed response with value 1
                        // for OK and 0 otherwise; transport errors handled below record no event.
                        GaTrackingManager.trackEvent("FEEDS", "CRM createUser",
                                "SUCCESS", (responseResult.getCode()==CrmResponseResult.RESPONSE_OK)?1L:0L);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("CRM WS CREATE USER SERVER ERROR: " + error.getMessage());
                        if(listener != null) listener.onError(new CrmResponseResult());

                        Crashlytics.log(Log.ERROR, CREATE_NEW_USER, manageError(CREATE_NEW_USER, error));
                        Crashlytics.logException(error);
                    }
                });

        listener.onStartSync();
        HttpManager.getInstance(context).addToRequestQueue(crmRequest);
    }

    /**
     * Registers a device for the logged-in user by its imei and date and returns the server's
     * record of the new device.
     */
    public void addDevice(final String imei, final String date, final AddDeviceFeedListener listener) {
            autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {
                if(listener != null) listener.onStartSync();
            }

            @Override
            public void onDataReady(CrmUserDataV3 userData) {
                    // The returned record is stored in newDevice, but the devices list cache is
                    // not changed, so retrieDevices needs force to show the new device.
                    final String intUrl = CrmParamManager.generateAddDeviceUrl(userData.getUid(), userData.getToken(),
                            imei, date);
                    L.d("CRM WS ADD DEVICES: " + intUrl);
                    MyCrmReq crmRequest = new MyCrmReq<String>
                            (Request.Method.GET, intUrl, ADD_DEVICE,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            newDevice = new CrmNewDevice(response);
                                            if(newDevice.getCode() == CrmResponseResult.RESPONSE_OK){
                                                listener.onDataReady(newDevice);
                                            }else{
                                                if(listener != null) listener.onError(new CrmResponseResult
                                                        (newDevice.getCode(),
                                                                newDevice.getMessage()));

                                                Crashlytics.log(Log.WARN, ADD_DEVICE, "err_code:" +
                                                        newDevice.getCode() + " " + newDevice.getMessage());
                                                Crashlytics.logException(new Exception("Err_code: " + newDevice.getCode()));

                                                // Clearing newDevice here is what the analytics
                                                // check below relies on: non-null after this branch
                                                // means the add succeeded and records 1, null
                                                // records 0.
                                                newDevice = null;
                                            }
                                            if(newDevice != null){
                                                GaTrackingManager.trackEvent("FEEDS", "CRM addDevice", "SUCCESS", 1L);
                                            }else{
                                                GaTrackingManager.trackEvent("FEEDS", "CRM addDevice", "SUCCESS", 0L);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            L.e("CRM WS ADD DEVICES SERVER ERROR: " + error.getMessage());
                                            if(listener != null) listener.onError(new CrmResponseResult());

                                            Crashlytics.log(Log.ERROR, ADD_DEVICE, manageError(ADD_DEVICE, error));
                                            Crashlytics.logException(error);
                                        }
                                    });

                    HttpManager.getInstance(context).addToRequestQueue(crmRequest);
            }

                @Override
                public void onError(CrmResponseResult responseResult) {
                    // The login error result is replaced with a default one before reaching the
                    // caller.
                    listener.onError(new CrmResponseResult());
                }
            });

    }

    /**
     * Loads promotions for a logged-in user or a guest; only the logged-in path waits for
     * autoLogin so that userData holds uid and token before getPromoList reads them.
     */
    public void retrievePromo(final boolean force, final PromotionsFeedListener listener) {

        // isUserLogged only looks at preferences, so a user with stored credentials goes through a
        // login even when no in-memory session exists yet.
        if(isUserLogged()) {
            autoLogin(false, new LoginFeedListener() {
                @Override
                public void onStartSync() {
                    if (listener != null) listener.onStartSync();
                }

                @Override
                public void onDataReady(CrmUserDataV3 userData) {
                    getPromoList(force, listener);
                }

                @Override
                public void onError(CrmResponseResult responseResult) {
                    listener.onError(new CrmResponseResult());
                }
            });
        }else{
            // Guest path: no login is attempted and getPromoList sends empty uid and token with
            // isLogged false.
            getPromoList(force, listener);
        }
    }

    /**
     * Fetches promotions or returns the cached list; both callers above make sure userData is set
     * whenever preferences say the user is logged in.
     */
    private void getPromoList(final boolean force, final PromotionsFeedListener listener) {
        if (force || promotions == null) {
            String uid = "";
            String token = "";
            // Login state is read again here rather than passed in, so the URL matches the
            // preferences at the moment of the request.
            boolean isLogged = isUserLogged();
            if (isLogged) {
                uid = userData.getUid();
                token = userData.getToken();
            }
            final String intUrl = CrmParamManager.generateRetrivePromoUrl(uid,
                    token, isLogged);

            L.d("CRM WS RETRIEVE PROMO: " + intUrl);
            MyCrmReq crmRequest = new MyCrmReq<String>
                    (Request.Method.GET, intUrl, PROMO,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Promotions are cached whatever the login state, which is why
                                    // a successful login clears this field (as noted in login) so
                                    // a guest list is not served to a logged-in user.
                                    promotions = new CrmPromotionsV3(response);
                                    if (promotions.getCode() == CrmResponseResult.RESPONSE_OK) {
                                        listener.onDataReady(promotions);
                                    } else {
                                        if (listener != null)
                                            listener.onError(new CrmResponseResult
                                                    (promotions.getCode(),
                                                            promotions.getMessage()));

                                        Crashlytics.log(Log.WARN, PROMO, "err_code:" +
                                                promotions.getCode() + " " + promotions.getMessage());
                                        Crashlytics.logException(new Exception("Err_code: " + promotions.getCode()));

                                        promotions = null;
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    L.e("CRM WS RETRIEVE PROMO SERVER ERROR: " +
                                            error.getMessage());
                                    if (listener != null)
                                        listener.onError(new CrmResponseResult());

                                    Crashlytics.log(Log.ERROR, PROMO, manageError(PROMO, error));
                                    Crashlytics.logException(error);
                                }
                            });

            HttpManager.getInstance(context).addToRequestQueue(crmRequest);
        } else {
            // Cache hit: the listener gets the stored list synchronously and no onStartSync is
            // sent by this method.
            listener.onDataReady(promotions);
        }
    }

    /**
     * Retrieves the user's badge data, cached in badge until force is passed or the cache is
     * invalidated by logout.
     */
    public void retrieveBadge(final boolean force, final RetrieveBadgeListener listener) {
        autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {
                if(listener != null) listener.onStartSync();
            }

            @Override
            public void onDataReady(final CrmUserDataV3 userData) {

                if (force || badge == null) {
                    // The badge URL is built from the uid alone; the token from the login is not
                    // sent.
                    final String intUrl = CrmParamManager.generateBadgeUrl(userData.getUid());

                    L.d("CRM JGAME BADGE: " + intUrl);

                    MyCrmReq crmRequest = new MyCrmReq<String>
                            (Request.Method.GET, intUrl, BADGE,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            badge = new Badge(response);
                                            if(badge != null){
                                                listener.onDataReady(badge);
                                            }else{
                                                if(listener != null) listener.onError();
                                                badge = null;
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            L.e("CRM JGAME BADGE SERVER ERROR: " + error.getMessage());
                                            if(listener != null) listener.onError();
                                        }
                                    });

                    HttpManager.getInstance(context).addToRequestQueue(crmRequest);
                } else {
                    listener.onDataReady(badge);
                }
            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                listener.onError();
            }
        });
    }

    /**
     * Retrieves game notifications for the user, cached in gNotification and reused unless force
     * is true.
     */
    public void retrieveNotification(final boolean force, final RetrieveGNotificationListener listener) {
        autoLogin(false, new LoginFeedListener() {

            @Override
            public void onStartSync() {
                if(listener != null) listener.onStartSync();
            }

            @Override
            public void onDataReady(final CrmUserDataV3 userData) {

                if (force || gNotification == null) {
                    // Like the badge call, only the uid goes into the URL.
                    final String intUrl = CrmParamManager.generateGNotificationUrl(userData.getUid());
                    L.d("CRM JGAME BADGE: " + intUrl);
                    MyCrmReq crmRequest = new MyCrmReq<String>
                            (Request.Method.GET, intUrl, GNOTIFICATION,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            gNotification = new GNotification(response);
                                            if(gNotification != null){
                                                listener.onDataReady(gNotification);
                                            }else{
                                                if(listener != null) listener.onError();
                                                gNotification = null;
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            L.e("CRM JGAME GNOTIFICATION SERVER ERROR: " + error.getMessage());
                                            if(listener != null) listener.onError();
                                        }
                                    });

                    HttpManager.getInstance(context).addToRequestQueue(crmRequest);
                } else {
                    listener.onDataReady(gNotification);
                }
            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                listener.onError();
            }
        });
    }

    /**
     * Changes the password of the logged-in user and, on success, stores the new password so later
     * autoLogin calls keep working.
     */
    public void modifyPsw(final String password, final CrmFeedHelper.OnModifyPswListener listener){
        autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {
                if (listener != null) listener.onStartSync();
            }

            @Override
            public void onDataReady(CrmUserDataV3 userData) {
                    final String intUrl = CrmParamManager.generateChangePswUrl(userData.getUid(),
                            userData.getToken(), password);
                    L.d("CRM CHANGE PSW");
                    MyCrmReq crmRequest = new MyCrmReq<String>
                            (Request.Method.GET, intUrl, MODIFY_PSW,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            CrmResponseResult crmResponseResult =  new CrmResponseResult(response);
                                            if (crmResponseResult.getCode() == CrmResponseResult.RESPONSE_OK) {
                                                // The stored user name is reused with the new
                                                // password and an empty provider, so saveCredential
                                                // writes PEOPLE_PASSWD rather than SOCIAL_LOGIN.
                                                saveCredential(App.getSharedPrefs().getString(PEOPLE_USER, ANONIMOUS_USER), password, "");
                                                listener.onDataReady(crmResponseResult);
                                            } else {
                                                if (listener != null)
                                                    listener.onError(crmResponseResult);

                                                // On an error code the raw response body goes to
                                                // Crashlytics rather than just the code.
                                                Crashlytics.log(Log.WARN, MODIFY_PSW, response);
                                                Crashlytics.logException(new Exception("Err_code"));
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            L.e("CRM CHANGE PSW SERVER ERROR: " + error.getMessage());
                                            if (listener != null)
                                                listener.onError(new CrmResponseResult());

                                            Crashlytics.log(Log.ERROR, MODIFY_PSW, manageError(MODIFY_PSW, error));
                                            Crashlytics.logException(error);
                                        }
                                    });

                    HttpManager.getInstance(context).addToRequestQueue(crmRequest);

            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                if(listener != null){
                    // Unlike the other autoLogin-based calls, the login's own error result is
                    // passed through unchanged.
                    listener.onError(responseResult);
                }
            }
        });
    }

    /**
     * Resets the password for an account by mail without a session, then logs in with the new
     * password so the caller ends up with a live session.
     */
    public void resetPsw(final String mail, final String password, final CrmFeedHelper.OnModifyPswListener listener){

        String intUrl = CrmParamManager.generateResetPswUrl(mail, password);
        L.d("CRM RESET PSW");
        // onStartSync is sent before the request is built and enqueued; the inner login's start
        // event is swallowed below, so the caller sees just one.
        if(listener != null){
            listener.onStartSync();
        }

        MyCrmReq crmRequest = new MyCrmReq<String>
                (Request.Method.GET, intUrl, RESET_PSW,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                final CrmResponseResult crmResponseResult =  new CrmResponseResult(response);
                                if (crmResponseResult != null) {
                                    if(crmResponseResult.getCode() == CrmResponseResult.RESPONSE_OK){
                                        // Success is reported only after the forced login with the
                                        // new credentials succeeds; a failed login is reported
                                        // through onError with the login's result, so the caller
                                        // never sees success without a working session.
                                        login(mail, password, "", "", "", true, new LoginFeedListener() {
                                            @Override
                                            public void onStartSync() {

                                            }

                                            @Override
                                            public void onDataReady(CrmUserDataV3 userData) {
                                                if(listener != null){
                                                    listener.onDataReady(crmResponseResult);
                                                }
                                            }

                                            @Override
                                            public void onError(CrmResponseResult responseResult) {
                                                if(listener != null){
                                                    listener.onError(responseResult);
                                                }
                                            }
                                        });
                                    }else{
                                        if (listener != null)
                                            listener.onError(crmResponseResult);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onError(crmResponseResult);

                                    Crashlytics.log(Log.WARN, RESET_PSW, response);
                                    Crashlytics.logException(new Exception("Err_code"));
                                }
                                // The analytics event is recorded when the response is handled,
                                // before the inner login has finished.
                                if (crmResponseResult != null) {
                                    GaTrackingManager.trackEvent("FEEDS", "CRM RESET PSW", "SUCCESS", 1L);
                                }else{
                                    GaTrackingManager.trackEvent("FEEDS", "CRM RESET PSW", "SUCCESS", 0L);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                L.e("CRM RESET PSW SERVER ERROR: " + error.getMessage());
                                if (listener != null)
                                    listener.onError(new CrmResponseResult());

                                Crashlytics.log(Log.ERROR, RESET_PSW, manageError(RESET_PSW, error));
                                Crashlytics.logException(error);
                            }
                        });

        HttpManager.getInstance(context).addToRequestQueue(crmRequest);
    }

    /**
     * Marks one game notification as read on the server; the result is ignored and the cached
     * gNotification is not updated, so a later retrieveNotification without force still shows the
     * old state.
     */
    public void setGNotificationRead(final int gNotificationId) {
        autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {

            }

            @Override
            public void onDataReady(final CrmUserDataV3 userData) {
                // As with the other game calls, only uid and the notification id go into the URL.
                final String intUrl = CrmParamManager.generateGNotificationReadUrl(userData.getUid(), gNotificationId);
                L.d("CRM JGAME BADGE: " + intUrl);
                MyCrmReq crmRequest = new MyCrmReq<String>
                        (Request.Method.GET, intUrl, GNOTIFICATION_READ,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });

                HttpManager.getInstance(context).addToRequestQueue(crmRequest);
            }

            @Override
            public void onError(CrmResponseResult responseResult) {

            }
        });

    }

    /**
     * Uploads a profile image as a multipart POST with AsyncHttpClient instead of the Volley
     * queue, sending the file together with the session token and uid.
     */
    public void uploadImage(final String imagePath, final ImageUploadListener listener){

        autoLogin(false, new LoginFeedListener() {
            @Override
            public void onStartSync() {
                if(listener != null){
                    listener.onStart();
                }
            }

            @Override
            public void onDataReady(CrmUserDataV3 usrData) {
                try {
                    RequestParams params = new RequestParams();
                    // Adding the File throws FileNotFoundException when the path does not exist;
                    // the catch below then reports an error and no request is sent.
                    params.put("profile_img", new File(imagePath));
                    params.put("token", userData.getToken());
                    params.put("uid", userData.getUid());

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.post(CrmParamManager.generateImageUploadUrl(), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The body bytes are decoded with the platform default charset before
                            // the CRM result code is parsed, so an HTTP success can still end in
                            // onError.
                            String response = new String(responseBody);
                            L.d("response: " + response);
                            CrmResponseResult responseResult = new CrmResponseResult(response);
                            if(responseResult.getCode() == CrmResponseResult.RESPONSE_OK){
                                if(listener != null) listener.onSuccess(responseResult);
                            }else{
                                if(listener != null) listener.onError(responseResult);
                                // the request params hold the session token, so only the code is logged
                                Crashlytics.log(Log.WARN, "uploadImage", "err_code:" + responseResult.getCode());
                                Crashlytics.logException(new Exception("Err_code"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                            if(listener != null) listener.onError(new CrmResponseResult());

                            // The raw Throwable is wrapped in a bare VolleyError, which has no
                            // network response, so manageError logs only the tag, the " Error "
                            // label and the message.
                            Crashlytics.log(Log.ERROR, "uploadImage", manageError("uploadImage", new VolleyError(error)));
                            Crashlytics.logException(error);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Example: 512 of 2048 bytes logs "Progress 512 from 2048 (25%)" and
                            // passes 0.25 to the listener; when totalSize is not positive the log
                            // shows -1 instead of a percentage.
                            L.v(String.format("Progress %d from %d (%2.0f%%)", bytesWritten, totalSize,
                                    (totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100 : -1.0));
                            if(listener != null){
                                listener.onProgress(bytesWritten * 1.0 / totalSize);
                            }
                        }

                    });
                } catch (FileNotFoundException e) {
                    L.e("CRM UPLOAD IMAGE file not found");
                    e.printStackTrace();
                    if(listener != null) listener.onError(new CrmResponseResult());
                }
            }

            @Override
            public void onError(CrmResponseResult responseResult) {
                listener.onError(new CrmResponseResult());
            }
        });
    }



    /**
     * Decides login state from preferences alone, not from the in-memory userData: true with a
     * stored user and non-empty password, or with any stored social provider.
     */
    public boolean isUserLogged(){
        boolean ret = false;
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        // Both conditions are needed because removePeopleData writes ANONIMOUS_USER and an empty
        // password, while a social login saves an empty user name.
        if(               !prefsPin.getString(PEOPLE_USER, ANONIMOUS_USER).equals(ANONIMOUS_USER) &&
                      !prefsPin.getString(PEOPLE_PASSWD, "").equals("")){
            ret = true;
        }
        if(!prefsPin.getString(SOCIAL_LOGIN, "").equals("")){
            ret = true;
        }
        return ret;
    }

    /**
     * Ends the session everywhere: memory caches, stored credentials, every social provider
     * session, the instant win session, redeem data and push tags, then tells the application
     * listener.
     */
    public void logout(){
        L.d("LOGOUT");
        // In-memory data is cleared before preferences, so nothing running afterwards can read a
        // cached user belonging to credentials that are being removed.
        invalidateData();
        invalidatePreferences();
        // Each provider is logged out regardless of which one was used, since the stored provider
        // name has just been erased by invalidatePreferences.
        EasySocialLogin.getInstance(context).facebookLogout();
        EasySocialLogin.getInstance(context).twitterLogout();
        EasySocialLogin.getInstance(context).gplusLogout();
        EasySocialLogin.getInstance(context).samsungAccountLogout();
        EasySocialLogin.getInstance(context).removeData();
        FeedHelper.getInstance(context).logOutInstantWin();
        Structure.clearRedeem();
        // Push tags are reset to the guest values so pushes stop targeting this user; login sets
        // the same four tags again.
        OneSignal.sendTag("uid", "");
        OneSignal.sendTag("user", "guest");
        OneSignal.sendTag("isProspect", "");
        OneSignal.sendTag("numDevices", "");

        // The listener is notified last so it observes a fully logged-out state.
        if(applicationLoginListener != null){
            applicationLoginListener.onLogout();
        }
    }

    /**
     * Nulls every cached response so the next retrieve call of each kind goes to the network;
     * lastLoginTime is left as it was, but a null userData already disables the login cache.
     */
    private void invalidateData() {
        userData = null;
        devices = null;
        promotions = null;
        newDevice = null;
        badge = null;
        gNotification = null;
    }

    /**
     * Social half of autoLogin: runs only when a provider name is stored, and clears the password
     * login data so peopleAutoLogin, which runs next, finds nothing to do.
     */
    public void socialAutoLogin(final LoginFeedListener loginFeedListener, final boolean force){
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        if(!prefsPin.getString(SOCIAL_LOGIN, "").equals("")){
            String social = prefsPin.getString(SOCIAL_LOGIN, "");
            // The provider name is read into social before this call; removePeopleData only
            // touches the password keys, so SOCIAL_LOGIN stays intact for the switch below.
            removePeopleData();
            // A non-empty token from the social login library means the provider session is still
            // live, so the CRM login runs at once without showing any provider UI.
            if(!EasySocialLogin.getInstance(context).getProfile().getToken().equals("")) {
                autoConnect(EasySocialLogin.getInstance(context).getProfile(), loginFeedListener, force);
            }else {
                // The listener is registered before the provider login starts so that its result
                // is caught and forwarded to autoConnect, or to onError with a default result.
                EasySocialLogin.getInstance(context)
                        .setEasySocialLoginListener(new EasySocialLogin.EasySocialLoginListener() {
                            @Override
                            public void onFacebookSuccess(ProfileData profile) {
                                autoConnect(profile, loginFeedListener, force);
                            }

                            @Override
                            public void onTwitterSuccess(ProfileData profile) {
                                autoConnect(profile, loginFeedListener, force);
                            }

                            @Override
                            public void onGPlusSuccess(ProfileData profile) {
                                autoConnect(profile, loginFeedListener, force);
                            }

                            @Override
                            public void onSamsungAccountSuccess(ProfileData profile) {
                                autoConnect(profile, loginFeedListener, force);
                            }

                            @Override
                            public void onError() {
                                if(loginFeedListener != null) loginFeedListener.onError(new CrmResponseResult());
                            }
                        });
                // The stored provider name picks which login to start; a value matching no case
                // starts nothing, and the caller's listener then receives no callback.
                switch (social) {
                    case SAMSUNG:
                        EasySocialLogin.getInstance(context).samsungAccountLogin();
                        break;
                    case GPLUS:
                        EasySocialLogin.getInstance(context).gplusLogin();
                        break;
                    case TWITTER:
                        EasySocialLogin.getInstance(context).twitterLogin();
                        break;
                    case FB:
                        EasySocialLogin.getInstance(context).facebookLogin(null, null);
                        break;
                }
            }
        }
    }

    /**
     * Password half of autoLogin: needs a stored non-anonymous user with a non-empty password,
     * clears any social provider name, then calls login with empty social fields.
     */
    public void peopleAutoLogin(LoginFeedListener loginFeedListener, boolean force){
        final SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        if(!prefsPin.getString(PEOPLE_USER, ANONIMOUS_USER).equals(ANONIMOUS_USER) &&
                !prefsPin.getString(PEOPLE_PASSWD, "").equals("")){
            // Removing the social name keeps the two stored login modes exclusive, so
            // isSocialLogin reports false for a password session.
            removeSocialData();
            String user = prefsPin.getString(PEOPLE_USER, ANONIMOUS_USER);
            String psw = prefsPin.getString(PEOPLE_PASSWD, "");
            String social_type = "";
            String social_id = "";
            String socialToken = "";
            getInstance(context).login(user, psw, social_type, social_id, socialToken,
                    force, loginFeedListener);
        }
    }

    /**
     * Resets the password login keys to their defaults: ANONIMOUS_USER and an empty password.
     */
    private void removePeopleData() {
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        SharedPreferences.Editor ed = prefsPin.edit();
        ed.putString(PEOPLE_USER, ANONIMOUS_USER);
        ed.putString(PEOPLE_PASSWD, "");
        ed.commit();
    }

    /**
     * Returns the stored password, or an empty string when none is stored or a social login is
     * active.
     */
    public String getPassword(){
        final SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        return prefsPin.getString(PEOPLE_PASSWD, "");
    }

    /**
     * Bridges a social profile into login: the stored provider name becomes social_provider, the
     * profile token becomes social_id and the profile id becomes social_uid, with user and
     * password empty.
     */
    public void autoConnect(final ProfileData profile, final LoginFeedListener loginFeedListener, boolean force){
        final SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        String social = prefsPin.getString(SOCIAL_LOGIN, "");
        L.d("social");
        // Because user and password are empty, a successful login calls saveCredential("", "",
        // provider), which saves SOCIAL_LOGIN instead of a password.
        getInstance(context).login("", "", social, profile.getToken(), profile.getProfileId(),
                force, loginFeedListener);
    }

    /**
     * Resets the PREF_PROMO_VERIFICATA flag to 0; only invalidatePreferences calls it, as part of
     * logout.
     */
    private void removePromoData() {
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        SharedPreferences.Editor ed = prefsPin.edit();
        ed.putInt(PREF_PROMO_VERIFICATA, 0);
        ed.commit();
    }

    /**
     * Clears the stored provider name, which switches off the social path in isUserLogged,
     * isSocialLogin and socialAutoLogin.
     */
    private void removeSocialData() {
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        SharedPreferences.Editor editor = prefsPin.edit();
        editor.putString(SOCIAL_LOGIN, "").commit();
        editor.commit();
    }

    /**
     * Wipes all three kinds of stored login data so neither autoLogin path can run until new
     * credentials are saved.
     */
    private void invalidatePreferences() {
        removePromoData();
        removeSocialData();
        removePeopleData();
    }

    /**
     * Non-forced shortcut: callers get cached userData when the login is recent enough.
     */
    public void autoLogin(LoginFeedListener loginFeedListener) {
        autoLogin(false, loginFeedListener);
    }

    /**
     * Runs both login paths in turn; at most one issues a login, since each clears the other's
     * stored data and only one kind is saved at a time. With nothing stored, no callback reaches
     * the listener.
     */
    public void autoLogin(boolean force, LoginFeedListener loginFeedListener){
        // The social path goes first so that its removePeopleData call stops peopleAutoLogin from
        // also logging in with a leftover password.
        socialAutoLogin(loginFeedListener, force);
        peopleAutoLogin(loginFeedListener, force);
    }

    /**
     * Persists the login that just succeeded: the user name is always written, and the provider is
     * stored instead of the password only when a provider is given and the password is empty.
     */
    private void saveCredential(String user, String psw, String social_provider) {
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        SharedPreferences.Editor editor = prefsPin.edit();

        editor.putString(PEOPLE_USER, user);
        // Example: ("a@b", "pw", "") saves user and password; ("", "", provider) saves an empty
        // user and the provider. The key not written in a call is left as it was.
        if(!social_provider.equals("") && psw.equals("")) {
            editor.putString(SOCIAL_LOGIN, social_provider);
        }else {
            editor.putString(PEOPLE_PASSWD, psw);
        }
        editor.commit();
    }

    /**
     * Like isUserLogged, this reads preferences only and says nothing about whether a live session
     * exists in memory.
     */
    public boolean isSocialLogin() {
        boolean ret = false;
        SharedPreferences prefsPin = App.getInstance().getSharedPrefs();
        String social_provider = prefsPin.getString(CrmFeedHelper.SOCIAL_LOGIN, "");
        if(!social_provider.equals("")){
            ret = true;
        }
        return ret;
    }


    /**
     * Replaces the single application login listener; passing null stops login and logout
     * notifications.
     */
    public void setOnLoginListener(ApplicationLoginListener applicationLoginListener){
        this.applicationLoginListener = applicationLoginListener;
    }

    /**
     * Builds a one-line Crashlytics description of a failed request from the operation tag, the
     * HTTP status when a response body exists, and the error type.
     */
    private String manageError(String uri, VolleyError error){
        String send = uri;
        NetworkResponse response = error.networkResponse;
        // The status is added only when both the response and its data are present. Example: a 500
        // from the devices call gives "CRM DEVICE status: 500 ServerError " followed by the
        // message.
        if (response != null && response.data != null) {
            send += " status: " + response.statusCode;
        }
        // The subclass checks run in order and only the first match is used; in Volley
        // NoConnectionError extends NetworkError, so it must be tested before NetworkError to get
        // its own label.
        if (error instanceof TimeoutError) {
            send += " TimeoutError " + error.getMessage();
        } else if (error instanceof NoConnectionError) {
            send += " NoConnectionError " + error.getMessage();
        } else if (error instanceof AuthFailureError) {
            send += " AuthFailureError " + error.getMessage();
        } else if (error instanceof ServerError) {
            send += " ServerError " + error.getMessage();
        } else if (error instanceof NetworkError) {
            send += " NetworkError " + error.getMessage();
        } else if (error instanceof ParseError) {
            send += " ParseError " + error.getMessage();
        }else {
            send += " Error " + error.getMessage();
        }
        return send;
    }

}
