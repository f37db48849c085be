package com.samsung.overmob.mygalaxy.system;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.samsung.overmob.mygalaxy.service.GeofenceTransitionsIntentService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of Play services location under Robolectric, where no Play services APK runs.
 * A GoogleApiClient built with LocationServices.API connects at once (callbacks on the main looper);
 * the fused provider answers getLastLocation with {@link #location}; the geofencing API keeps the
 * fences and PendingIntent it is given. Both throw SecurityException without the location
 * permission, as Play services does. Geofence events are built as Play services sends them: the
 * extras that GeofencingEvent.fromIntent (play-services-location 15.0.1) reads.
 * Tests use it with @Config(shadows = {ShadowBuilder, ShadowFusedLocationApi, ShadowGeofencingApi},
 * instrumentedPackages = {"com.google.android.gms.common.api", "com.google.android.gms.internal.location"}).
 */
public class PlayServicesHost {

    public static Location location;
    public static final List<Geofence> geofences = new ArrayList<Geofence>();
    public static PendingIntent geofenceIntent;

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
