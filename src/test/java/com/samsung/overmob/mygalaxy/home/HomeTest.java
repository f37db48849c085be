/*
 * Exercises the launcher, MainActivityV3, against the stub servers with the host booted as a given
 * model. Before each test the feed and CRM singletons are dropped so no earlier context or cache
 * leaks in. App.wizard_show is also set, so the wizard is skipped unless a test clears it. Tests
 * open the activity, wait with idleUntil for the fragment in main_content and its views, then
 * switch home pager pages, tap drawer items, fire deep links and external actions, and check what
 * is shown or started. One test sorts points of sale by distance without any UI.
 */
package com.samsung.overmob.mygalaxy.home;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;
import static com.samsung.overmob.mygalaxy.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.RecyclerViewAdapter;
import com.samsung.overmob.mygalaxy.adapter.catalogue.RecyclerViewAdapter.ViewHolder;
import com.samsung.overmob.mygalaxy.data.structure.AbsContent;
import com.samsung.overmob.mygalaxy.data.structure.ContentPV;
import com.samsung.overmob.mygalaxy.fragment.WizardFragment;
import com.samsung.overmob.mygalaxy.fragment.ecosistema.EcosistemaTabFragment;
import com.samsung.overmob.mygalaxy.fragment.home.HomeFragment;
import com.samsung.overmob.mygalaxy.fragment.news.NewsTabFragment;
import com.samsung.overmob.mygalaxy.fragment.user.MyLoginFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.system.DeviceHost;
import com.samsung.overmob.mygalaxy.view.arc.ArcMenu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import it.gmariotti.cardslib.library.view.CardView;

/**
 * The launcher: Home and its tabs from the feed stand-in, the drawer, deep links and the wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reassigned by open and after recreation; every helper reads the current fragment from it.
     */
    MainActivityV3 activity;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        DeviceHost.boot("SM-G950F");
        // Reset after the stubs start. resetSingletons cancels in-flight requests first, so
        // answers meant for a previous test's activity never reach the new one.
        TestSupport.resetSingletons(FeedHelper.class, CrmFeedHelper.class);
        App.wizard_show = true; // the wizard/login prompt counts as already shown in this process
    }

    /**
     * Returns the controller so a test can recreate the activity. The field always holds the
     * latest instance.
     */
    private ActivityController<MainActivityV3> open(Intent intent) {
        ActivityController<MainActivityV3> c = Robolectric.buildActivity(MainActivityV3.class, intent).setup();
        activity = c.get();
        return c;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Returns null while no fragment or view is attached, so wait conditions can be polled from
     * the very start.
     */
    private View find(int id) {
        return current() == null || current().getView() == null ? null : current().getView().findViewById(id);
    }

    /**
     * Null until the home fragment's pager exists and has an adapter, so the waits use it as a
     * readiness check.
     */
    private ViewPager homePager() {
        View pager = current() instanceof HomeFragment ? find(R.id.home_pager) : null;
        return pager != null && ((ViewPager) pager).getAdapter() != null ? (ViewPager) pager : null;
    }

    /**
     * Gives -1 when the list or its adapter is missing, which is distinct from the 0 of an empty
     * list.
     */
    private int count(int recyclerId) {
        View rv = find(recyclerId);
        return rv == null || ((RecyclerView) rv).getAdapter() == null ? -1 : ((RecyclerView) rv).getAdapter().getItemCount();
    }

    @Test
    public void homeTabsShowTheFeedItems() {
        open(null);
        // Waits for the landing content to be visible as well, not just for the pager to exist.
        idleUntil(() -> homePager() != null && find(R.id.main_landing).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_divertimento).getVisibility());
        CardView news = (CardView) find(R.id.home_card_oggi_news);
        assertEquals("Ci sono 3 notizie non lette", ((TextView) news.findViewById(R.id.card_home_title)).getText().toString());
        // Waited on separately, because the device label may still be unset when the landing first
        // shows.
        idleUntil(() -> ((TextView) find(R.id.tuo_device)).getText().toString().equals("IL TUO GALAXY S8"));
        // accordion: expanding the promo card collapses the events card
        CardView events = (CardView) find(R.id.home_card_oggi_eventi), promo = (CardView) find(R.id.home_card_dis_promo);
        // The cards act as an accordion: expanding the promo card must collapse the events card
        // opened just before.
        events.performClick();
        assertTrue(events.getCard().isExpanded());
        promo.performClick();
        assertFalse(events.getCard().isExpanded());

        // Page 1 holds the catalogue segments. The wait needs exactly four adapter items, then
        // laid-out children, before the first row's holder is read through the view tag.
        homePager().setCurrentItem(1);
        idleUntil(() -> count(R.id.catalogue_segments_list) == 4);
        RecyclerView segments = (RecyclerView) find(R.id.catalogue_segments_list);
        idleUntil(() -> segments.getChildCount() > 0);
        assertEquals("Accessori per te", ((ViewHolder) segments.getChildAt(0).getTag()).mText.getText().toString());

        homePager().setCurrentItem(2);
        idleUntil(() -> count(R.id.live_rv) == 3);
        // Page 2 lists three items, and the one at index 2 must have id 343, which checks the
        // feed's order.
        assertEquals(343, ((RecyclerViewAdapter) ((RecyclerView) find(R.id.live_rv)).getAdapter()).getValueAt(2).getId());

        homePager().setCurrentItem(3);
        // Page 3's arc menu must be expanded before it is used; it is expected to have seven
        // children.
        idleUntil(() -> find(R.id.eco_arc) != null && ((ArcMenu) find(R.id.eco_arc)).isExpanded());
        ArcMenu arc = (ArcMenu) find(R.id.eco_arc);
        assertEquals(7, arc.getChildCount());
        arc.getChildAt(1).performClick();
        // Advances the clock 300 ms so anything the arc click posts with a delay runs. Only then
        // does the test wait for the ecosystem screen at page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idleUntil(() -> current() instanceof EcosistemaTabFragment && ((ViewPager) find(R.id.home_pager)).getCurrentItem() == 1);
        ViewPager eco = (ViewPager) find(R.id.home_pager);
        idleUntil(() -> {
            // Asks the state adapter for page 1's fragment and waits until its button text has
            // been filled.
            Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) eco.getAdapter()).getItem(1);
            return page.getView() != null && ((Button) page.getView().findViewById(R.id.eco_page_btn)).getText().length() > 0;
        });
    }

    @Test
    public void nearerPointOfSaleComesFirst() throws Exception {
        String[] lats = {"45.017", "45.011"}; // 1.9 and 1.2 km north of the user
        ArrayList<ContentPV> pvs = new ArrayList<>();
        for (int i = 0; i < lats.length; i++)
            pvs.add(new ContentPV(new JSONObject().put("id", i + 1).put("name", "Store").put("title", "Store")
                    .put("address", "Via Roma 1").put("description", "").put("staticMap", "").put("fenceLat", lats[i]).put("fenceLng", "9")));
        // Sorted by distance from (45, 9). The point at latitude 45.011 lies about 1.2 km away
        // against 1.9 km, so id 2 comes first although it was added second.
        Collections.sort(pvs, AbsContent.getDistanceComparator(new LatLng(45, 9)));
        assertEquals(2, pvs.get(0).getId());
    }

    @Test
    public void drawerOpensItsScreensAndBackReturns() {
        open(null);
        idleUntil(() -> homePager() != null);
        // With no user logged in, the drawer shows the default greeting.
        assertEquals("Benvenuto", ((TextView) activity.findViewById(R.id.menu_user_tv)).getText().toString());
        // Uses tap rather than performClick, because the drawer items act on touch events.
        tap(activity.findViewById(R.id.menu_news));
        idleUntil(() -> current() instanceof NewsTabFragment);
        activity.onBackPressed();
        idleUntil(() -> homePager() != null);

        tap(activity.findViewById(R.id.menu_news));
        idleUntil(() -> current() instanceof NewsTabFragment);
        tap(activity.findViewById(R.id.menu_home));
        idleUntil(() -> homePager() != null);
        // The second round leaves news through the home item rather than back. A fragment count of
        // 1 shows that home replaced the stack instead of adding to it.
        assertEquals(1, activity.fragmentCount());
    }

    @Test
    public void deepLinkExtraOpensTheNamedScreen() {
        open(new Intent().putExtra("action_extra_action", "deeplink").putExtra("action_extra_value", "HomeFragment?pager_position=2"));
        // pager_position=2 in the link selects the home pager's third page.
        idleUntil(() -> homePager() != null && homePager().getCurrentItem() == 2);
    }

    @Test
    public void externalActionsStartWhatTheyName() {
        open(null);
        idleUntil(() -> homePager() != null);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Each row gives an action, its value, and a piece the started intent's URI must contain.
        // For example, gmaps expects the address URL-encoded after daddr, and deeplinkExt expects
        // the splash activity as the component.
        String[][] cases = {
                {"url", "https://promo.example/a", "https://promo.example/a"},
                {"openapp", "package=com.example.app&store=samsungapp", "samsungapps://ProductDetail/com.example.app"},
                {"urlExt", "https://promo.example/b", "https://promo.example/b"},
                {"youtube", "id=abc", "vnd.youtube:abc"},
                {"vimeo", "id=123", "https://vimeo.com/123"},
                {"deeplinkExt", "NewsTabFragment", ".activity.SplashActivity"},
                {"gmaps", "Via Roma 1, Torino", "daddr=Via+Roma+1%2C+Torino"}};
        for (String[] c : cases) {
            ActionManagerExternal.actionManger(activity, c[0], c[1]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // toUri(0) serialises the action, data and component together, so the expected piece
            // can match any of them.
            assertTrue(c[0] + " -> " + started, started != null && started.toUri(0).contains(c[2]));
        }
    }

    @Test
    public void wizardShowsOnceThenLogin() {
        // Cleared so this process counts as never having shown the wizard.
        App.wizard_show = false;
        open(null);
        idleUntil(() -> current() instanceof WizardFragment);
        find(R.id.wizard_skip).performClick();
        idleUntil(() -> current() instanceof MyLoginFragment);
        // Skipping the wizard stores prefs_wizard_checked. That is why the second open goes
        // straight to login even with wizard_show cleared again.
        assertTrue(App.getSharedPrefs().getBoolean("prefs_wizard_checked", false));

        App.wizard_show = false; // a new process
        open(null);
        idleUntil(() -> current() instanceof MyLoginFragment);
    }

    @Test
    public void recreatedMainScreenKeepsItsContent() {
        ActivityController<MainActivityV3> c = open(null);
        idleUntil(() -> homePager() != null);
        // recreate destroys and rebuilds the activity, so the field is re-read from the
        // controller. The home fragment must then come back by itself.
        c.recreate();
        activity = c.get();
        idleUntil(() -> current() instanceof HomeFragment);
    }
}
