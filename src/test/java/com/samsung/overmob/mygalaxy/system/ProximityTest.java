/*
 * Runs the app's geofencing and proximity features under Robolectric, with location and geofencing
 * calls handled by the DeviceHost shadows. GeoFencingService registers the stores from the
 * background feed, and GeofenceTransitionsIntentService turns a store entry into a single
 * notification and saves the promotion URL. MainActivityV3 later opens that saved URL on the
 * proximity page. DeviceHost.geofences and DeviceHost.location are static, so setUp resets them
 * before each test along with the stub servers and the FeedHelper and HttpManager singletons. Two
 * tests get the loaded feed through PushRefreshTest.feed, and one of them edits its store list in
 * place before delivering events.
 */
package com.samsung.overmob.mygalaxy.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.background.geofence.GeofenceDataV3;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.service.GeoFencingService;
import com.samsung.overmob.mygalaxy.service.GeofenceTransitionsIntentService;
import com.samsung.overmob.stubs.StubServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Geofences from the background feed, the store notification and the proximity page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.ShadowBuilder.class, DeviceHost.ShadowFusedLocationApi.class,
        DeviceHost.ShadowGeofencingApi.class},
        instrumentedPackages = {"com.google.android.gms.common.api", "com.google.android.gms.internal.location"})
public class ProximityTest {

    Application app;
    // The app's own shared preferences, used here to read the promotion URL the transition service
    // writes and to seed one for the proximity page.
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // Drops any FeedHelper and HttpManager built by an earlier test, so the feed and its
        // request cache are loaded fresh against the stubs.
        TestSupport.resetSingletons(FeedHelper.class, HttpManager.class);
        app = RuntimeEnvironment.getApplication();
        prefs = App.getSharedPrefs();
        // The shadow adds every registered geofence to this static list, so it must be emptied or
        // a previous test's stores would still be counted.
        DeviceHost.geofences.clear();
        // The fused-location shadow reports this point, and storesGetTheirGeofences checks that
        // its latitude, 45.4642, reaches App.getUserLocation.
        DeviceHost.location = DeviceHost.location(45.4642, 9.19);
    }

    @Test
    public void storesGetTheirGeofences() {
        // Registration needs fine location, and withoutLocationPermissionNothingIsRegistered shows
        // that nothing is registered when it is missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as a first start
        // would.
        Robolectric.buildService(GeoFencingService.class).create().startCommand(0, 1);
        // The service first waits for the feed and only then registers, so the looper is idled
        // until the shadow has recorded at least one geofence.
        TestSupport.idleUntil(() -> !DeviceHost.geofences.isEmpty());
        List<String> ids = new ArrayList<String>();
        for (Geofence g : DeviceHost.geofences)
            ids.add(g.getRequestId());
        // The feed has three stores, and each one must appear once, in this order, under its
        // request id.
        assertEquals("[GeofenceDataV3701, GeofenceDataV3702, GeofenceDataV3703]", ids.toString());
        // The PendingIntent passed with the geofences must target
        // GeofenceTransitionsIntentService, or transitions would reach no handler.
        assertEquals(GeofenceTransitionsIntentService.class.getName(),
                shadowOf(DeviceHost.geofenceIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(45.4642, App.getInstance().getUserLocation().latitude, 1e-6);
    }

    @Test
    public void withoutLocationPermissionNothingIsRegistered() {
        PushRefreshTest.feed(false); // at hand, so the service's job runs to its end at once
        Robolectric.buildService(GeoFencingService.class).create().startCommand(0, 1);
        // The feed is already loaded and no permission is granted, so a single idle lets the
        // service finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceHost.geofences.isEmpty());
    }

    // Runs the transition service on one event and waits until it calls stopSelf, which marks the
    // end of its work for that event.
    void deliver(Intent event) {
        final Service s = Robolectric.buildService(GeofenceTransitionsIntentService.class, event).create().startCommand(0, 1).get();
        TestSupport.idleUntil(() -> shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void enteringAStorePostsItsPromotionOnce() {
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // An enter transition for the first store's request id; the later asserts show this
        // store's promotion.
        deliver(DeviceHost.geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_ENTER, "GeofenceDataV3701", 45.4642, 9.19));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification, so a store entry posts one promotion and no more.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Sei vicino al Samsung Store!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Naviga", n.actions[0].title.toString());
        // Tapping the notification deep-links to the proximity page, which
        // proximityPageLoadsStoredPromotion opens the same way.
        assertEquals("ProximityFragment", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("action_extra_value"));
        // The promotion URL is left in prefs under this key, and the proximity page loads it from
        // there.
        assertEquals("https://promo.example/negozio-milano-accessori", prefs.getString("geofencing_promotion_url", null));

        // Clears the shadow's list so the next assert sees only notifications posted after this
        // point.
        nm.cancelAll();
        // A second entry into the same store posts nothing, and neither does the exit from another
        // store that follows.
        deliver(DeviceHost.geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_ENTER, "GeofenceDataV3701", 45.4642, 9.19));
        deliver(DeviceHost.geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_EXIT, "GeofenceDataV3702", 41.9028, 12.4964));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void promotionWhoseImageFailsIsShownAtTheNextEntry() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The list inside the returned Background is edited in place, so the service must see the
        // edits when it handles the next event.
        ArrayList<GeofenceDataV3> stores = PushRefreshTest.feed(false).geoFences;
        GeofenceDataV3 milano = stores.get(0);
        // Rebuilds the first store from the raw background feed file, the first element of its
        // "pv" array.
        JSONObject noImage = new JSONObject(new String(Files.readAllBytes(new File(StubServers.DIR,
                "data/feeds/background.json").toPath()), "UTF-8")).getJSONArray("pv").getJSONObject(0);
        noImage.getJSONArray("promotions").getJSONObject(0).put("image", "");
        stores.set(0, new GeofenceDataV3(noImage));   // the feed lacks the promotion's image
        deliver(DeviceHost.geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_ENTER, "GeofenceDataV3701", 45.4642, 9.19));
        // With no image, no notification is posted.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        stores.set(0, milano);   // and has it again at the next entry
        deliver(DeviceHost.geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_ENTER, "GeofenceDataV3701", 45.4642, 9.19));
        // The later entry posts its notification, so the failed attempt did not count as the
        // promotion having been shown.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void proximityPageLoadsStoredPromotion() {
        // commit writes synchronously, so the URL is already stored when the activity starts.
        prefs.edit().putString("geofencing_promotion_url", "https://promo.example/negozio-roma-permuta").commit();
        // Uses the same deep-link extras that the store notification's content intent carries.
        Intent open = new Intent(app, MainActivityV3.class).putExtra("action_extra_action", "deeplink")
                .putExtra("action_extra_value", "ProximityFragment");
        final MainActivityV3 a = Robolectric.buildActivity(MainActivityV3.class, open).setup().get();
        // The proximity fragment is attached asynchronously, so the test polls until its web view
        // exists.
        TestSupport.idleUntil(() -> a.findViewById(R.id.proximity_webview) != null);
        String[] perm = {Manifest.permission.READ_PHONE_STATE};
        // Opening the page asks for READ_PHONE_STATE with request code 92, and the reply must use
        // the same code.
        assertEquals(92, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(92, perm, new int[]{PackageManager.PERMISSION_DENIED});
        // On denial, the page shows the permission explanation instead of loading.
        assertEquals(app.getString(R.string.permission_read_phone_state_prox),
                ((TextView) a.findViewById(R.id.proximity_tv_error)).getText().toString());

        shadowOf(app).grantPermissions(perm);
        // Once the permission is granted, the retry button loads the stored URL with a deviceId
        // query parameter added.
        a.findViewById(R.id.proximity_btn).performClick();
        WebView wv = (WebView) a.findViewById(R.id.proximity_webview);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://promo.example/negozio-roma-permuta?deviceId="));
        // a mail link on the page stays in the web view
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mailto:negozio@example.it"));
    }
}
