/*
 * Drives the catalogue screens through MainActivityV3 under Robolectric, starting the stub servers
 * and booting the host as a given model before each test. Most tests open the activity with a
 * deep-link intent naming a screen and its query parameters. They then wait with idleUntil or
 * runUntil until the fragment in main_content and its views reach the expected state, click
 * through views, and assert on titles, tab labels, list counts, notifications and toasts. Download
 * and PDF classes are replaced by DeviceHost shadows, so a manual can be fetched and rendered
 * without a device.
 */
package com.samsung.overmob.mygalaxy.catalogue;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.fragment.PdfFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueProductFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSegmentFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSubCategoryFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.ProfilazioneFragment;
import com.samsung.overmob.mygalaxy.system.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Catalogue screens, the quiz and the manual download, through MainActivityV3 and the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.ShadowDownloads.class, DeviceHost.ShadowPdfRenderer.class, DeviceHost.ShadowPdfPage.class})
public class CatalogueTest {

    // Replaced by each open call; the helpers below read the current fragment and views from it.
    MainActivityV3 activity;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // The booted model matters for the promotion expected at the end of
        // segmentsCategoriesAndArticles.
        DeviceHost.boot("SM-G950F");
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(MainActivityV3.class, intent).setup().get();
    }

    // Wraps the value in the deeplink action extras, so the value is a fragment name with optional
    // query parameters.
    private void deepLink(String value) {
        open(new Intent().putExtra("action_extra_action", "deeplink").putExtra("action_extra_value", value));
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    // Throws NullPointerException when no fragment or view is present, and waitFor turns that into
    // a failure rather than a retry. That is why the wait conditions check the fragment type
    // first.
    private View find(int id) {
        return current().getView().findViewById(id);
    }

    private CharSequence productTitle() {
        return ((CollapsingToolbarLayout) find(R.id.collapsing_toolbar)).getTitle();
    }

    @Test
    public void segmentsCategoriesAndArticles() {
        deepLink("CatalogueHomeFragment?open_catalogue_segment=tv-av&type_shop_online=true");
        // Also waits for a tab label, since the segment fragment can be in place before its pager
        // has tabs.
        idleUntil(() -> current() instanceof CatalogueSegmentFragment && tab0() != null);
        assertEquals(activity.getString(R.string.shop_online), activity.getTitle().toString());
        assertEquals("TV QLED", tab0());

        // the floating menu (last child) reloads the pager with another segment in place
        ViewGroup root = (ViewGroup) current().getView();
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        // Waiting for the first tab label to change confirms that the pager was reloaded with the
        // other segment.
        idleUntil(() -> "Galaxy S".equals(tab0()));

        // Looked up through the whole activity rather than find. The first row is clicked only
        // once the list has laid-out children.
        idleUntil(() -> activity.findViewById(R.id.catalogue_cat_list) != null
                && ((RecyclerView) activity.findViewById(R.id.catalogue_cat_list)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.catalogue_cat_list)).getChildAt(0).performClick();
        // Exactly two rows are expected, so the wait ends only once the subcategory list is fully
        // bound.
        idleUntil(() -> current() instanceof CatalogueSubCategoryFragment
                && ((RecyclerView) find(R.id.catalogue_subcat_rv)).getChildCount() == 2);
        View first = ((RecyclerView) find(R.id.catalogue_subcat_rv)).getChildAt(0);
        assertEquals("Galaxy S8", ((TextView) first.findViewById(R.id.cat_item_text)).getText().toString());

        first.performClick();
        // Requires a non-empty toolbar title, not just the product fragment, before the title is
        // compared.
        idleUntil(() -> current() instanceof CatalogueProductFragment && productTitle() != null && productTitle().length() > 0);
        assertEquals("Galaxy S8", productTitle().toString());
        // this phone's model has its promotion, shown once the CRM answers
        ViewPager promo = (ViewPager) find(R.id.catalogue_promo_pager);
        // runUntil rather than idleUntil, because the looper clock must advance for the promotion
        // to arrive and show. The promo pager must then hold exactly one page.
        TestSupport.runUntil(() -> find(R.id.catalogue_promo_rl).getVisibility() == View.VISIBLE && promo.getChildCount() == 1);
        assertEquals("Cashback Galaxy S8", ((TextView) promo.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    private String tab0() {
        TabLayout tabs = (TabLayout) find(R.id.catalogue_tabs);
        // Returns null while the tab layout is absent or has no tabs, so wait conditions retry
        // instead of failing.
        return tabs == null || tabs.getTabCount() == 0 ? null : tabs.getTabAt(0).getText().toString();
    }

    @Test
    public void optionChangeSwitchesModel() {
        // The product is looked up by a shorter code; the title shows the full model code.
        deepLink("CatalogueProductFragment?code=QE55Q7F");
        idleUntil(() -> current() instanceof CatalogueProductFragment && productTitle() != null && productTitle().length() > 0);
        assertEquals("QE55Q7FAMTXZT", productTitle().toString());
        ViewGroup sizes = (ViewGroup) find(R.id.catalogue_option_size_button);
        // Three size options are shown; picking the third switches the product to another model,
        // read back from the title.
        assertEquals(3, sizes.getChildCount());
        sizes.getChildAt(2).performClick();
        idleUntil(() -> "QE65Q7FAMTXZT".equals(productTitle().toString()));
    }

    @Test
    public void unknownProductCodeClosesTheProduct() {
        deepLink("CatalogueProductFragment?code=SM-NONE");
        // Passes once any fragment other than the product screen is in place; no particular
        // destination is asserted.
        idleUntil(() -> current() != null && !(current() instanceof CatalogueProductFragment));
    }

    @Test
    public void quizPicksAPhoneAndBackStepsToThePreviousQuestion() {
        deepLink("ProfilazioneFragment");
        idleUntil(() -> current() instanceof ProfilazioneFragment);
        // One answer per quiz page: positive on the first, negative on the other four. This
        // sequence leads to a fixed phone suggestion.
        int[] answers = {R.id.prof_btn_1_pos, R.id.prof_btn_2_neg, R.id.prof_btn_3_neg, R.id.prof_btn_4_neg, R.id.prof_btn_5_neg};
        for (int id : answers)
            find(id).performClick();
        find(R.id.prof_btn_5_neg).performClick();   // a second tap while the fifth page fades out
        // The title view is fetched once and reused after going back, so the check below relies on
        // the same fragment view staying in place.
        TextView title = (TextView) find(R.id.prof_tv_title);
        assertEquals("Samsung Galaxy A5", title.getText().toString());

        // Back steps within the quiz rather than leaving it. Answering the fifth question
        // positively then changes the suggestion in the same title view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof ProfilazioneFragment);
        find(R.id.prof_btn_5_pos).performClick();
        assertEquals("Samsung Galaxy S7 EDGE", title.getText().toString());

        // Tapping the result card opens the suggested phone's product page.
        find(R.id.prof_card).performClick();
        idleUntil(() -> current() instanceof CatalogueProductFragment && productTitle() != null && productTitle().length() > 0);
        assertEquals("Galaxy S7 edge", productTitle().toString());
    }

    @Test
    public void manualDownloadNotificationOpensThePdf() throws Exception {
        deepLink("CatalogueProductFragment?code=SM-G955F");
        // Waits for the document card to become visible. The write permission is granted just
        // before the download button is tapped.
        idleUntil(() -> current() instanceof CatalogueProductFragment && find(R.id.catalogue_prod_doc_card).getVisibility() == View.VISIBLE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find(R.id.catalogue_prod_doc_button).performClick();

        // the host's download manager fetches the manual and announces it
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification with id 1 is posted, then checks that its title is the
        // download-completed string.
        idleUntil(() -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(activity.getString(R.string.catalogue_download_completato), shadowOf(n).getContentTitle().toString());

        // Rebuilds the activity from the notification's saved intent, as a tap on it would. The
        // PDF screen must then show the two pages from the renderer shadow.
        open(shadowOf(n.contentIntent).getSavedIntent());
        idleUntil(() -> current() instanceof PdfFragment && ((RecyclerView) find(R.id.pdf_pages)).getChildCount() > 0);
        assertEquals(2, ((RecyclerView) find(R.id.pdf_pages)).getAdapter().getItemCount());
    }

    @Test
    public void unreadablePdfShowsTheError() throws Exception {
        // A temporary file with a .pdf name but plain text content, which the PDF screen must
        // reject.
        File notPdf = File.createTempFile("manuale", ".pdf");
        try (FileOutputStream out = new FileOutputStream(notPdf)) {
            out.write("non e' un pdf".getBytes());
        }
        deepLink("PdfFragment?PDF_PATH=" + notPdf.getPath());
        // Passes once a toast exists and the PDF fragment has gone; the toast must carry the
        // manual error string.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !(current() instanceof PdfFragment));
        assertEquals(activity.getString(R.string.service_manuale_error), ShadowToast.getTextOfLatestToast());
    }
}
