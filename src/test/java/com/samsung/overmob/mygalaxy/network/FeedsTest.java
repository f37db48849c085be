/*
 * Exercises FeedHelper, LithiumFeedHelper and LoadAsyncImage against the stub servers started in
 * setUp, and checks the parsed results rather than the raw responses. Most calls are made inside
 * the initializer of an anonymous Rec, which passes itself as the listener. await then idles the
 * main looper until a callback marks the recorder done, and the test reads data, error, code or
 * the flags from it. setUp resets the helper singletons before each test, so no cached structure,
 * login or request queue carries over between tests.
 */
package com.samsung.overmob.mygalaxy.network;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;
import static com.samsung.overmob.mygalaxy.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.system.DeviceHost;
import com.samsung.overmob.mygalaxy.data.LithiumMessage;
import com.samsung.overmob.mygalaxy.data.background.Background;
import com.samsung.overmob.mygalaxy.data.catalog.Article;
import com.samsung.overmob.mygalaxy.data.catalog.CatalogModel;
import com.samsung.overmob.mygalaxy.data.catalog.Mod;
import com.samsung.overmob.mygalaxy.data.catalog.ModelOption;
import com.samsung.overmob.mygalaxy.data.structure.InstantWinV3;
import com.samsung.overmob.mygalaxy.data.structure.News;
import com.samsung.overmob.mygalaxy.data.structure.Structure;
import com.samsung.overmob.mygalaxy.manager.ParamManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The feed, community and image calls against the stand-ins in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * The helper under test, fetched after the singleton reset so each test gets a new instance.
     */
    private FeedHelper feeds;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        DeviceHost.boot("SM-G950F");
        TestSupport.resetSingletons(FeedHelper.class, HttpManager.class, LithiumFeedHelper.class);
        // getInstance runs after resetSingletons; calling it first would hand back the instance
        // left by an earlier test.
        feeds = FeedHelper.getInstance();
    }

    @Test
    public void catalogFindsYourDeviceAndItsModels() {
        // The anonymous subclass's instance initializer makes the call with the recorder as
        // listener, so the request starts before await begins polling; an answer delivered at once
        // still sets done, and await sees it.
        CatalogModel catalog = (CatalogModel) await(new Rec() {{ feeds.retrieveCatalog(this); }}).data;
        assertEquals(4, catalog.getSegments().size());
        // The article is looked up by Build.MODEL, so the expected id 1001 holds only for the
        // model this test process reports.
        Article mine = catalog.getArticleByDeviceCode(Build.MODEL);
        assertEquals(1001, mine.getId());

        Mod base = (Mod) await(new Rec() {{ mine.getBaseModel(this); }}).data;
        assertEquals("SM-G950FZKAITV", base.code);
        assertEquals("mobile-devices", base.getSegmentName());
        // the S8+ has no silver 128GB: the search falls back to the first model
        Article plus = catalog.getArticleById(1002);
        Mod silver = (Mod) await(new Rec() {{ plus.searchModelByOption(this, new ModelOption("#c0c0c0", null, null)); }}).data;
        assertEquals("SM-G955FZSAITV", silver.code);
        // Both answers arrive through onDataReady(Mod), so a fallback can be told from a match
        // only by the returned model code.
        Mod none = (Mod) await(new Rec() {{ plus.searchModelByOption(this, new ModelOption("#c0c0c0", "128GB", null)); }}).data;
        assertEquals("SM-G955FZKAITV", none.code);

        // Article 1099 is not in the catalog, so the model request answers through onArticleError,
        // and data stays null because that callback never calls end.
        Rec gone = await(new Rec() {{ feeds.retrieveModels(catalog.getArticleById(1099), this); }});
        assertTrue(gone.articleError);
        assertNull(gone.data);
    }

    @Test
    public void structureAndCacheInvalidation() {
        Structure s = (Structure) await(new Rec() {{ feeds.retrieveStructure(true, this); }}).data;
        assertEquals(7, s.instantWins.size());
        assertEquals(3, s.news.size()); // 334 is for the Galaxy S7 only
        assertEquals(2, s.getNewsByTag("Novità").size());
        assertEquals(0xff1428a0, s.getTagColorFromName("smartphone"));
        assertEquals(7, s.ecosistemi.size());

        // Rebuilds the web-service name the way the cache key is formed (structure name, GET
        // prefix, current structure parameter), so the lookup hits the entry the request just
        // stored.
        String ws = FeedHelper.WS_NAME_STUCTURE + FeedHelper.PARAM_GET_PREFIX + ParamManager.getStructureParam();
        Cache cache = HttpManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().getCache();
        // The entry is fresh right after the fetch; after invalidateCache the same key still
        // returns an entry, now expired, so invalidation marks entries stale instead of removing
        // them, and get does not return null.
        assertFalse(cache.get("https://feeds.example/" + ws).isExpired());
        HttpManager.invalidateCache(ws);
        assertTrue(cache.get("https://feeds.example/" + ws).isExpired());
    }

    @Test
    public void itemsMissingARequiredFieldAreLeftOut() throws Exception {
        // Parses the fixture straight from disk, relative to the working directory, so the
        // Structure constructor is tested without any network call.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/feeds/structure.json")), "UTF-8"));
        // Removing one required key from the second instant win makes only that item fail to
        // parse.
        json.getJSONArray("instantWin").getJSONObject(1).remove("needSendNotification");
        Structure s = new Structure(json);
        assertEquals(6, s.instantWins.size()); // 502 left out, the games after it kept
        // Index 5 of the six survivors is id 507, so the items after the broken one keep their
        // order.
        assertEquals(507, s.instantWins.get(5).getId());
        // News is not tolerant in the same way: building one from an object that lacks required
        // fields throws JSONException.
        assertThrows(JSONException.class, () -> new News(new JSONObject("{\"id\":1,\"title\":\"Galaxy S8\"}")));
    }

    @Test
    public void backgroundFiltersLockscreensByDevice() throws Exception {
        Background bg = (Background) await(new Rec() {{ feeds.retrieveBackground(true, this); }}).data;
        assertEquals(2, bg.lockscreen.size()); // 601 for all, 603 for the S8; 602 is for the S7 edge
        assertEquals(603, bg.lockscreen.get(1).getId());
        assertEquals(3, bg.geoFences.size());
        // getFirstActivePromo gives a promotion for the first geofence and null for the third,
        // which has none active.
        assertEquals(7011, bg.geoFences.get(0).getFirstActivePromo().getId());
        assertNull(bg.geoFences.get(2).getFirstActivePromo());

        // retrieveBackgroundSync blocks until it finishes, so it runs on its own thread while
        // idleUntil polls until that thread is no longer alive.
        Thread sync = new Thread(new Runnable() {
            @Override
            public void run() {
                feeds.retrieveBackgroundSync(true);
            }
        });
        sync.start();
        idleUntil(() -> !sync.isAlive());
        // A later non-forced fetch returns a different Background object from the first one, so
        // the synchronous refresh replaced the instance the helper holds.
        assertNotSame(bg, await(new Rec() {{ feeds.retrieveBackground(false, this); }}).data);
    }

    @Test
    public void instantWinLoginPlayAndRules() {
        // Logging out first makes isUserLogged false whatever earlier tests stored.
        feeds.logOutInstantWin();
        // the stand-in allows one play per device too
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "feeds" + System.nanoTime());
        // An email of "null" is refused; the failure arrives through an onErrorSync overload and
        // leaves the user logged out.
        Rec badLogin = await(new Rec() {{ feeds.instantWinLogin("null", "1", "t", "PE", "", "", "", "", "", this); }});
        assertNotNull(badLogin.error);
        assertFalse(feeds.isUserLogged());
        // nanoTime makes the email unique on every run, so this login never collides with a user
        // created by an earlier run.
        await(new Rec() {{ feeds.instantWinLogin("gioca" + System.nanoTime() + "@mail.it", "1", "t", "PE", "Anna Rossi", "Anna", "Rossi", "01/02/1990", "F", this); }});
        assertTrue(feeds.isUserLogged());

        Structure s = (Structure) await(new Rec() {{ feeds.retrieveStructure(false, this); }}).data;
        InstantWinV3 scratch = s.instantWins.get(0);
        Rec play = await(new Rec() {{ feeds.playInstantWin(scratch, "Full", this); }});
        JSONObject game = (JSONObject) play.data;
        assertTrue(play.nowPlay);
        // A play counts as a win exactly when a voucher code comes back with it.
        assertEquals(game.optBoolean("win"), !game.optString("codeIwVoucher").isEmpty());
        // Replaying the same game and playing game index 5 fail with different codes, recorded by
        // whichever onErrorSync overload carries the int.
        assertEquals(516, (int) await(new Rec() {{ feeds.playInstantWin(scratch, "Full", this); }}).code);
        assertEquals(515, (int) await(new Rec() {{ feeds.playInstantWin(s.instantWins.get(5), "Full", this); }}).code);

        String rules = (String) await(new Rec() {{ feeds.retrieveRegolamento(scratch.getRegolamento(), this); }}).data;
        assertTrue(rules.contains("Gratta e vinci una cover"));
        // An unknown page on the same host comes back as an error, not as an empty text.
        assertNotNull(await(new Rec() {{ feeds.retrieveRegolamento("https://feeds.example/web/nessuno", this); }}).error);
        // retrieveTest hands back the body of the game's rules URL as a plain string.
        String raw = (String) await(new Rec() {{ feeds.retrieveTest(s.instantWins.get(5).getRegolamento(), this); }}).data;
        assertTrue(raw.contains("Natale"));
    }

    @Test
    public void communitySearch() {
        // Each answer adds one list, so the size tells how many searches have completed; a sync
        // error throws inside the callback and fails the test.
        final ArrayList<ArrayList<LithiumMessage>> found = new ArrayList<>();
        LithiumFeedHelper.LithiumFeedListener l = new LithiumFeedHelper.LithiumFeedListener() {
            public void onDataReady(ArrayList<LithiumMessage> messages) { found.add(messages); }
            public void onStartSync() { }
            public void onErrorSync(Exception e) { throw new AssertionError(e); }
        };
        LithiumFeedHelper.getInstance().searchMessage("galaxy s8", l);
        idleUntil(() -> found.size() == 1);
        ArrayList<LithiumMessage> hits = found.get(0);
        assertEquals(3, hits.size());
        assertEquals("Galaxy S8: la batteria si scarica in fretta", hits.get(0).getTitle());
        assertEquals(8, hits.get(0).getType());
        assertEquals("http://community.example/t5/Smartphone/m-p/9001", hits.get(0).getAction());

        // A search with no hits still answers through onDataReady, with an empty list instead of
        // an error.
        LithiumFeedHelper.getInstance().searchMessage("iphone", l);
        idleUntil(() -> found.size() == 2);
        assertEquals(0, found.get(1).size());
    }

    @Test
    public void imagesLoadBlurredAndFail() {
        ImageView blurred = new ImageView(App.getInstance());
        // The blurred load is started first but awaited last, so both image requests are in flight
        // together.
        LoadAsyncImage.loadBlurredImage("http://catalog.example/img/catalogo/galaxy-s8.png", blurred, 80);
        Rec bitmap = new Rec() {{ LoadAsyncImage.loadBitmap(App.getInstance(), "http://cdn.example/img/blu.png", this); }};
        runUntil(() -> bitmap.done);
        assertEquals(120, ((Bitmap) bitmap.data).getWidth());
        runUntil(() -> blurred.getDrawable() != null);

        ImageView failed = new ImageView(App.getInstance());
        // The reserved .invalid top-level domain never resolves, so this load fails; the wait ends
        // once the view's scale type is CENTER_CROP, with the placeholder resource that was passed
        // in.
        LoadAsyncImage.loadCenterCropImage("http://nessuno.invalid/x.png", failed, R.drawable.stub_card_0);
        runUntil(() -> failed.getScaleType() == ImageView.ScaleType.CENTER_CROP);
    }

    /** Waits for the first answer to a call made by the recorder's initializer. */
    private static Rec await(final Rec rec) {
        // Polls the volatile done flag; callers then read data or error, which end and the error
        // callbacks write before they set done.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rec.done;
            }
        });
        return rec;
    }

    /** Records the answer of any of the feed and image listeners. */
    static class Rec implements FeedHelper.CatalogFeedListener, FeedHelper.StructureFeedListener,
            FeedHelper.BackgroundFeedListener, FeedHelper.ArticleFeedListener, FeedHelper.ModelFeedListener,
            FeedHelper.RegolamentoFeedListener, FeedHelper.InstantWinLoginFeedListener,
            FeedHelper.InstantWinPlayFeedListener, FeedHelper.TestFeedListener, LoadAsyncImage.LoadBitmapListener {
        /**
         * Volatile, so a write made on a callback thread is seen by the polling in await; end
         * stores data before done, so once done reads true, the data written with it is visible
         * too.
         */
        volatile boolean done, articleError, nowPlay;
        Object data;
        Exception error;
        Integer code;

        private void end(Object d) { data = d; done = true; }
        public void onStartSync() { }
        public void onDataReady(CatalogModel c) { end(c); }
        public void onDataReady(Structure s) { end(s); }
        public void onDataReady(Background b) { end(b); }
        public void onDataReady(ArrayList<Mod> m) { end(m); }
        public void onDataReady(Mod m) { end(m); }
        public void onDataReady(String s) { end(s); }
        public void onDataReady() { end(null); }
        public void onDataReady(boolean now, JSONObject lastGame) { nowPlay = now; end(lastGame); }
        public void onBitmapLoaded(Bitmap b) { end(b); }
        /**
         * onError carries nothing, so data stays null and callers see only done.
         */
        public void onError() { done = true; }
        public void onArticleError() { articleError = true; done = true; }
        public void onErrorSync(Exception e) { error = e; done = true; }
        /**
         * The code can come in either argument order, matching the listener interfaces that
         * declare it differently; both overloads fill the same fields.
         */
        public void onErrorSync(Exception e, int c) { error = e; code = c; done = true; }
        public void onErrorSync(int c, Exception e) { error = e; code = c; done = true; }
    }
}
