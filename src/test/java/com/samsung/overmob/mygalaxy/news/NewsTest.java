/*
 * Drives MainActivityV3 under Robolectric through the news tabs, the news detail, deep links and
 * the content lists, using data from the stub feed server. Each test starts from the home screen:
 * setUp builds the activity and waits for HomeFragment and its pager. The helpers read whatever
 * fragment sits in main_content and return null while views are missing. That lets them sit inside
 * idleUntil conditions, which poll until the UI settles.
 */
package com.samsung.overmob.mygalaxy.news;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.adapter.NewsPagerAdapter;
import com.samsung.overmob.mygalaxy.fragment.DetailFragment;
import com.samsung.overmob.mygalaxy.fragment.ListFragment;
import com.samsung.overmob.mygalaxy.fragment.home.HomeFragment;
import com.samsung.overmob.mygalaxy.fragment.news.NewsTabFragment;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * News by tag, the detail and the content lists, from the feed stand-in's structure.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    MainActivityV3 activity;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // Fresh feed and CRM helpers for each test, so cached structure data or a login from
        // another test cannot change what the screens show.
        TestSupport.resetSingletons(FeedHelper.class, CrmFeedHelper.class);
        // The static flag is set before the activity is built, because setup() runs the activity's
        // creation straight away.
        App.wizard_show = true;
        activity = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        // Waits both for the fragment and for its pager adapter, since tests that swipe or tap the
        // home pager need its pages to exist.
        idleUntil(() -> current() instanceof HomeFragment && ((ViewPager) find(R.id.home_pager)).getAdapter() != null);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private View find(int id) {
        // Returns null instead of throwing while the fragment or its view is not there yet, which
        // the polling conditions rely on.
        return current() == null || current().getView() == null ? null : current().getView().findViewById(id);
    }

    private RecyclerView newsList(int page) {
        ViewPager pager = (ViewPager) find(R.id.news_pager);
        // Null at any missing step (pager, adapter, page fragment, its view), so a caller can poll
        // before the tab has been built.
        Fragment f = pager == null || pager.getAdapter() == null ? null : ((NewsPagerAdapter) pager.getAdapter()).getItem(page);
        RecyclerView rv = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.news_list_rv);
        // A list counts as ready only once it has an adapter and at least one laid-out row; until
        // then null keeps the caller waiting.
        return rv != null && rv.getAdapter() != null && rv.getChildCount() > 0 ? rv : null;
    }

    private String text(int id) {
        // Unlike find, this throws when the view is missing, so conditions call find first and
        // rely on && to skip it.
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void newsPagePerTagAndTapOpensTheDetail() {
        TestSupport.tap(activity.findViewById(R.id.menu_news));
        idleUntil(() -> current() instanceof NewsTabFragment && newsList(0) != null);
        // The tab layout's first child is the strip holding one TextView per tab, read here in
        // display order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) find(R.id.news_tab)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertEquals("[TUTTE, Smartphone, Novità, Wearable, TV]", tabs.toString());
        assertEquals(3, newsList(0).getAdapter().getItemCount());
        // Index 2 is the "Novità" tab; its page lists the two news items with that tag, against
        // three on the first tab.
        strip.getChildAt(2).performClick();
        idleUntil(() -> newsList(2) != null);
        assertEquals(2, newsList(2).getAdapter().getItemCount());

        newsList(2).getChildAt(1).performClick();
        idleUntil(() -> current() instanceof DetailFragment && find(R.id.detail_tv_title) != null
                && text(R.id.detail_tv_title).equals("Gear VR con controller"));
        assertEquals("VISUALIZZA TUTTE", text(R.id.detail_btn_visualizza));
        // Opening the detail stores a read flag keyed by the content id, here 332 for the tapped
        // item.
        assertTrue(App.getSharedPrefs().getBoolean("content_read_332", false));
        find(R.id.detail_btn_visualizza).performClick();
        idleUntil(() -> current() instanceof NewsTabFragment);
    }

    @Test
    public void deepLinkOpensTheDetailAndAnUnknownIdClosesIt() {
        ActionManagerExternal.actionManger(activity, "deeplink", "NewsTabFragment?id_detail=333");
        idleUntil(() -> current() instanceof DetailFragment && find(R.id.detail_tv_title) != null
                && text(R.id.detail_tv_title).equals("QLED TV vince il premio EISA"));
        // Two back presses are needed before HomeFragment is current again after the deep link.
        activity.onBackPressed();
        activity.onBackPressed();
        idleUntil(() -> current() instanceof HomeFragment);

        final List<String> opened = new ArrayList<>();
        // Records each fragment whose view gets created, so a detail that opens and closes between
        // two polls still leaves a trace.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                opened.add(f.getClass().getSimpleName());
            }
        }, false);
        ActionManagerExternal.actionManger(activity, "deeplink", "DetailFragment?id_detail=999");
        // The unknown id 999 still creates a DetailFragment view, and the app ends on HomeFragment
        // again.
        idleUntil(() -> opened.contains("DetailFragment") && current() instanceof HomeFragment);
    }

    @Test
    public void eventDetailLeadsToTheLiveTab() {
        ActionManagerExternal.actionManger(activity, "deeplink", "ListFragment?id_list=4");
        // List 4 opens a ListFragment whose first row is a header; more than one child means at
        // least one entry has been laid out.
        idleUntil(() -> current() instanceof ListFragment && ((RecyclerView) find(R.id.tips_list)).getChildCount() > 1);
        RecyclerView list = (RecyclerView) find(R.id.tips_list);
        assertEquals("TUTTI GLI EVENTI", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(1).performClick();
        idleUntil(() -> current() instanceof DetailFragment && find(R.id.detail_tv_title) != null && text(R.id.detail_tv_title).length() > 0);
        find(R.id.detail_btn_visualizza).performClick();
        // The detail button of an event returns to HomeFragment with its pager on page 2.
        idleUntil(() -> current() instanceof HomeFragment && ((ViewPager) find(R.id.home_pager)).getCurrentItem() == 2);
    }

    @Test
    public void supportListShowsTheTipsUnderAHeader() {
        ((ViewPager) find(R.id.home_pager)).setCurrentItem(4);
        // Page 4 of the home pager holds the card that opens the tips list, once that page's view
        // exists.
        idleUntil(() -> find(R.id.ass_card_sugg) != null);
        find(R.id.ass_card_sugg).performClick();
        idleUntil(() -> current() instanceof ListFragment && ((RecyclerView) find(R.id.tips_list)).getChildCount() > 1);
        RecyclerView list = (RecyclerView) find(R.id.tips_list);
        assertEquals("RISPOSTE ALLE TUE DOMANDE", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Three adapter items, counting the header row.
        assertEquals(3, list.getAdapter().getItemCount());
        // The title is read before the tap so the detail can be matched against it.
        String title = ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString();
        list.getChildAt(1).performClick();
        idleUntil(() -> current() instanceof DetailFragment && find(R.id.detail_tv_title) != null
                && text(R.id.detail_tv_title).equals(title));
        // The tips detail shows its action button.
        assertTrue(find(R.id.detail_btn).getVisibility() == View.VISIBLE);
    }
}
