/*
 * Tests three paths that start outside the UI. A OneSignal notification open starts SplashActivity
 * and copies any deep link into its extras. A OneSignal background payload marks the background
 * feed's Volley cache entry as expired. The daily alarm's receiver starts
 * BackgroundFeedUpdateService, which reloads the feed. The static feed helper waits for FeedHelper
 * to deliver the background feed, and ProximityTest uses it too. Each test starts with fresh stubs
 * and fresh FeedHelper and HttpManager singletons, so cache state never carries over.
 */
package com.samsung.overmob.mygalaxy.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Cache;
import com.onesignal.OneSignal;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.SplashActivity;
import com.samsung.overmob.mygalaxy.data.background.Background;
import com.samsung.overmob.mygalaxy.manager.ParamManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.receiver.BackgroundAlarmReceiver;
import com.samsung.overmob.mygalaxy.service.BackgroundFeedUpdateService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Push opens, the background data push and the daily background refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushRefreshTest {

    Application app;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        TestSupport.resetSingletons(FeedHelper.class, HttpManager.class);
        app = RuntimeEnvironment.getApplication();
    }

    /** The background feed through FeedHelper, once it has answered. */
    static Background feed(boolean force) {
        // A one-element array lets the anonymous listener hand back its result, since the local it
        // writes must be final.
        final Background[] got = {null};
        // The force flag goes straight to retrieveBackground;
        // cacheInvalidationSendsNextReadToTheFeed passes true, the other callers pass false.
        FeedHelper.getInstance(RuntimeEnvironment.getApplication()).retrieveBackground(force, new FeedHelper.BackgroundFeedListener() {
            public void onStartSync() {
            }

            public void onDataReady(Background b) {
                got[0] = b;
            }

            public void onErrorSync(Exception e) {
            }
        });
        // Start and error callbacks leave got[0] null, so on a failed load idleUntil ends with its
        // assertion error instead of returning null.
        TestSupport.idleUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void notificationOpenStartsSplash() throws Exception {
        // A payload with action and contentAction becomes action_extra_action "deeplink" and
        // action_extra_value "PromoListFragment" on the splash intent.
        OneSignal.deliverNotificationOpened("Nuove promo", new JSONObject().put("action", "deeplink")
                .put("contentAction", "PromoListFragment"), false);
        // Advances the main looper clock 200 ms, which runs anything the open handler posts with a
        // delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("deeplink", i.getStringExtra("action_extra_action"));
        assertEquals("PromoListFragment", i.getStringExtra("action_extra_value"));

        // With no action in the payload, the splash still starts but carries no deep-link extra.
        OneSignal.deliverNotificationOpened("Senza azione", new JSONObject().put("url", "x"), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.hasExtra("action_extra_action"));
    }

    @Test
    public void cacheInvalidationSendsNextReadToTheFeed() throws Exception {
        feed(true);
        // The Volley cache key is the request URL: the feed host, the service name, the GET prefix
        // and the background parameter.
        String key = "https://feeds.example/" + FeedHelper.WS_NAME_BACKGROUND + FeedHelper.PARAM_GET_PREFIX
                + ParamManager.getBackgroundParam();
        Cache cache = HttpManager.getInstance(app).getRequestQueue().getCache();
        // The forced read has just stored a fresh entry.
        assertFalse(cache.get(key).isExpired());
        // The payload's cache_invalidate array names the "background" feed whose entry should be
        // expired.
        OneSignal.sendBackgroundBroadcast(app, "Aggiornamento", new JSONObject()
                .put("cache_invalidate", new JSONArray().put("background")), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cache.get(key).isExpired());
        // A forced read after expiry goes back to the feed and stores a fresh entry again.
        feed(true);
        assertFalse(cache.get(key).isExpired());
    }

    @Test
    public void dailyAlarmRefreshesBackgroundFeed() {
        Background before = feed(false);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));   // the phone has been on for two hours
        // Schedules the repeating alarm, which the shadow records instead of firing.
        new BackgroundAlarmReceiver().setAlarm(app);
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Delay from now to the first trigger in elapsed-realtime ms; 3600000 ms is one hour, so
        // with the clock at two hours the alarm must fall between two and three hours of uptime.
        long first = am.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(first >= 0 && first <= 3600000);   // within the next hour
        am.fireAlarm(am.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts BackgroundFeedUpdateService, but Robolectric only records the start,
        // so the service is built by hand with that intent.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundFeedUpdateService.class.getName(), work.getComponent().getClassName());
        final Service s = Robolectric.buildService(BackgroundFeedUpdateService.class, work).create().startCommand(0, 1).get();
        // Waits for the service's stopSelf, after its refresh is done.
        TestSupport.idleUntil(() -> shadowOf(s).isStoppedBySelf());
        Background after = feed(false);
        // The refresh replaced the cached Background, so the next read returns a different object,
        // still with the three stores.
        assertNotSame(before, after);
        assertEquals(3, after.geoFences.size());
    }
}
