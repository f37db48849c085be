package com.samsung.overmob.mygalaxy.system;

import static org.robolectric.util.reflector.Reflector.reflector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.facebook.GraphRequest;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.samsung.overmob.mygalaxy.service.GeofenceTransitionsIntentService;
import com.samsung.overmob.stubs.StubServers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part under Robolectric, shared by the start example and the tests: what a Samsung
 * phone with Play services does for the app.
 * <ul>
 * <li>{@link #boot}: the device is a Samsung phone, and its external storage "Download" folder is
 * the public Downloads folder, as on a phone.</li>
 * <li>Play services are present (ShadowPlayServicesUtil). A GoogleApiClient built with
 * LocationServices.API connects at once (callbacks on the main looper); the fused provider answers
 * getLastLocation with {@link #location}; the geofencing API keeps the fences and PendingIntent it
 * is given. Both throw SecurityException without the location permission, as Play services does.
 * Geofence events are built as Play services sends them: the extras that GeofencingEvent.fromIntent
 * (play-services-location 15.0.1) reads.</li>
 * <li>The Google account choice ({@link #chooseGoogleAccount}) over stubs/data/google/users.json,
 * and GoogleAuthUtil.getToken for the chosen account (failing while Google is not reached, asking
 * for consent first while it is needed: {@link #giveGoogleConsent}).</li>
 * <li>The download manager fetches each enqueued request from the stand-ins into its destination
 * and announces it (ACTION_DOWNLOAD_COMPLETE).</li>
 * <li>The PDF engine (pdfium is not in the JVM): counts the file's pages and fails on a file that is
 * not a PDF, as the real renderer does.</li>
 * <li>The HTTP stack of the Facebook SDK's Graph calls (ShadowGraphRequest).</li>
 * </ul>
 * Used with the @Config of the start example (stubs/start/StartExample.java).
 */
public class DeviceHost {

    public static Location location;
    public static final List<Geofence> geofences = new ArrayList<Geofence>();
    public static PendingIntent geofenceIntent;
    /** The Google account chosen in the account choice, and the token Play services gave for it. */
    static String googleAccount;
    static String googleToken;
    /** How many of the next token requests fail with a network error (Google not reached). */
    public static volatile int googleNetworkErrors;
    /** Whether getToken asks for the user's consent first (the account hasn't yet let the app in). */
    public static boolean googleConsentNeeded;
    static final String GOOGLE_CONSENT = "com.google.android.gms.auth.CONSENT";

    /** A Samsung phone of the given model (its device name too), its Download folder the public one. */
    public static void boot(String model) {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel(model);
        ShadowBuild.setDevice(model);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * The user's answer to the account choice that the app started (the Plus client's resolution):
     * the account of stubs/data/google/users.json with this email is signed in, and the result goes
     * back to the activity with the request code it was started with.
     */
    public static void chooseGoogleAccount(Activity activity, String email) throws Exception {
        JSONArray users = new JSONObject(new String(Files.readAllBytes(
                new File(StubServers.DIR, "data/google/users.json").toPath()), "UTF-8")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            final JSONObject u = users.getJSONObject(i);
            if (!u.getString("email").equals(email))
                continue;
            googleAccount = email;
            googleToken = "ya29." + UUID.randomUUID();
            Plus.signIn(email, new Person() {
                public String getDisplayName() { return u.optString("displayName"); }
                public String getId() { return u.optString("id"); }
                public String getBirthday() { return u.optString("birthday"); }
                public int getGender() { return u.optInt("gender"); }
                public AgeRange getAgeRange() {
                    return !u.has("ageMin") && !u.has("ageMax") ? null : new AgeRange() {
                        public int getMin() { return u.optInt("ageMin"); }
                        public int getMax() { return u.optInt("ageMax"); }
                    };
                }
            });
            Intent result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
            shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                    Activity.RESULT_OK, result);
            return;
        }
        throw new IllegalArgumentException("no Google user " + email);
    }

    /**
     * The user's yes on the consent screen that a token request started, once it is up (false
     * before): the account lets the app have its token, and the result goes back to the activity
     * with the request code the screen was started with.
     */
    public static boolean giveGoogleConsent(Activity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (GOOGLE_CONSENT.equals(started.intent.getAction())) {
                googleConsentNeeded = false;
                shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
                return true;
            }
        }
        return false;
    }

    public static Location location(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** The intent Play services sends to the geofence PendingIntent for a transition. */
    public static Intent geofenceEvent(Context c, int transition, String requestId, double lat, double lng) {
        Geofence g = new Geofence.Builder().setRequestId(requestId).setCircularRegion(lat, lng, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        Parcel p = Parcel.obtain();
        ((Parcelable) g).writeToParcel(p, 0);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(p.marshall());
        p.recycle();
        Intent i = new Intent(c, GeofenceTransitionsIntentService.class);
        i.putExtra("com.google.android.location.intent.extra.transition", transition);
        i.putExtra("com.google.android.location.intent.extra.geofence_list", list);
        i.putExtra("com.google.android.location.intent.extra.triggering_location", location(lat, lng));
        return i;
    }

    static void checkPermission() {
        if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission to perform any location operations.");
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @ForType(GoogleApiClient.Builder.class)
    interface BuilderReflector {
        @Direct
        GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks cb);

        @Direct
        GoogleApiClient.Builder addApi(Api api);

        @Direct
        GoogleApiClient build();
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        GoogleApiClient.Builder real;
        final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<GoogleApiClient.ConnectionCallbacks>();
        boolean locationApi;

        @Implementation
        public GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks cb) {
            callbacks.add(cb);
            return reflector(BuilderReflector.class, real).addConnectionCallbacks(cb);
        }

        @Implementation
        public GoogleApiClient.Builder addApi(Api api) {
            locationApi |= api == LocationServices.API;
            return reflector(BuilderReflector.class, real).addApi(api);
        }

        @Implementation
        public GoogleApiClient build() {
            // other APIs (e.g. the social login's) keep the real client
            return locationApi ? new HostClient(callbacks) : reflector(BuilderReflector.class, real).build();
        }
    }

    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight")
    public static class ShadowPlayServicesUtil {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * GoogleAuthUtil.getToken: a token for the chosen account only; a network error while Google
     * is not reached, and the consent screen (UserRecoverableAuthException) while consent is needed.
     */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException, IOException {
            if (googleNetworkErrors > 0) {
                googleNetworkErrors--;
                throw new IOException("NetworkError");
            }
            if (googleConsentNeeded)
                throw new UserRecoverableAuthException("NeedPermission", new Intent(GOOGLE_CONSENT).setPackage("com.google.android.gms"));
            if (!accountName.equals(googleAccount))
                throw new GoogleAuthException("BadUsername");
            return googleToken;
        }
    }

    /**
     * The system's download manager: each enqueued request is fetched in the background into its
     * destination, then marked successful (failed if the fetch fails) and announced.
     */
    @Implements(DownloadManager.class)
    public static class ShadowDownloads extends ShadowDownloadManager {
        @Implementation
        protected long enqueue(final DownloadManager.Request request) {
            final long id = super.enqueue(request);
            new Thread() {
                public void run() {
                    int status = DownloadManager.STATUS_SUCCESSFUL;
                    try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                        File dest = new File(shadowOf(request).getDestination().getPath());
                        dest.getParentFile().mkdirs();
                        Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        status = DownloadManager.STATUS_FAILED;
                    }
                    final int done = status;
                    onMain(new Runnable() {
                        public void run() {
                            shadowOf(request).setStatus(done);
                            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                        }
                    });
                }
            }.start();
            return id;
        }
    }

    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
            if (!text.startsWith("%PDF-"))
                throw new IOException("file not in PDF format or corrupted");
            Matcher m = Pattern.compile("/Type\\s*/Page\\b(?!s)").matcher(text);
            while (m.find())
                pages++;
        }

        @RealObject
        PdfRenderer real;

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPdfPage {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect rect, Matrix matrix, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * The host's HTTP stack for the Facebook SDK's Graph calls: GraphRequest opens every connection
     * in chunked streaming mode, which Android's HttpURLConnection accepts for a GET and the JVM's
     * refuses (ProtocolException); here the SDK's connections open as the SDK sets them up, without it.
     */
    @Implements(className = "com.facebook.GraphRequest")
    public static class ShadowGraphRequest {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("User-Agent", ReflectionHelpers.callStaticMethod(GraphRequest.class, "getUserAgent"));
            c.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return c;
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class ShadowFusedLocationApi {
        @Implementation
        public Location getLastLocation(GoogleApiClient client) {
            checkPermission();
            return location;
        }
    }

    @Implements(className = "com.google.android.gms.internal.location.zzaf")
    public static class ShadowGeofencingApi {
        @Implementation
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pi) {
            checkPermission();
            geofences.clear();
            geofences.addAll(request.getGeofences());
            geofenceIntent = pi;
            return new Done(Status.RESULT_SUCCESS);
        }
    }

    static class Done extends PendingResult<Status> {
        final Status status;

        Done(Status status) {
            this.status = status;
        }

        public void setResultCallback(final ResultCallback<? super Status> cb) {
            onMain(new Runnable() {
                public void run() {
                    cb.onResult(status);
                }
            });
        }

        public void setResultCallback(ResultCallback<? super Status> cb, long t, TimeUnit u) { setResultCallback(cb); }
        public Status await() { return status; }
        public Status await(long t, TimeUnit u) { return status; }
        public void cancel() { }
        public boolean isCanceled() { return false; }
    }

    /** A client connected to the host's location services. */
    static class HostClient extends GoogleApiClient {
        final List<ConnectionCallbacks> callbacks;
        boolean connected;

        HostClient(List<ConnectionCallbacks> callbacks) {
            this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        }

        public void connect() {
            onMain(new Runnable() {
                public void run() {
                    connected = true;
                    for (ConnectionCallbacks cb : callbacks)
                        cb.onConnected((Bundle) null);
                }
            });
        }

        public void disconnect() { connected = false; }
        public boolean isConnected() { return connected; }
        public boolean isConnecting() { return false; }
        public void reconnect() { disconnect(); connect(); }
        public boolean hasConnectedApi(Api<?> api) { return connected && api == LocationServices.API; }
        public ConnectionResult getConnectionResult(Api<?> api) { return new ConnectionResult(ConnectionResult.SUCCESS); }
        public ConnectionResult blockingConnect() { connected = true; return new ConnectionResult(ConnectionResult.SUCCESS); }
        public ConnectionResult blockingConnect(long t, TimeUnit u) { return blockingConnect(); }
        public PendingResult<Status> clearDefaultAccountAndReconnect() { return new Done(Status.RESULT_SUCCESS); }
        public void stopAutoManage(FragmentActivity a) { }
        public void registerConnectionCallbacks(ConnectionCallbacks cb) { callbacks.add(cb); }
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks cb) { return callbacks.contains(cb); }
        public void unregisterConnectionCallbacks(ConnectionCallbacks cb) { callbacks.remove(cb); }
        public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        public void dump(String p, FileDescriptor fd, PrintWriter w, String[] a) { }
    }
}
