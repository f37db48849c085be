package com.samsung.overmob.mygalaxy.catalogue;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.fragment.PdfFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueProductFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSegmentFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.CatalogueSubCategoryFragment;
import com.samsung.overmob.mygalaxy.fragment.catalogue.ProfilazioneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Catalogue screens, the quiz and the manual download, through MainActivityV3 and the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CatalogueTest.ShadowPdfRenderer.class, CatalogueTest.ShadowPdfPage.class})
public class CatalogueTest {

    MainActivityV3 activity;

    @Before
    public void setUp() {
        TestSupport.startStubs();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(MainActivityV3.class, intent).setup().get();
    }

    private void deepLink(String value) {
        open(new Intent().putExtra("action_extra_action", "deeplink").putExtra("action_extra_value", value));
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private View find(int id) {
        return current().getView().findViewById(id);
    }

    private CharSequence productTitle() {
        return ((CollapsingToolbarLayout) find(R.id.collapsing_toolbar)).getTitle();
    }

    @Test
    public void segmentsCategoriesAndArticles() {
        deepLink("CatalogueHomeFragment?open_catalogue_segment=tv-av&type_shop_online=true");
        idleUntil(() -> current() instanceof CatalogueSegmentFragment && tab0() != null);
        assertEquals(activity.getString(R.string.shop_online), activity.getTitle().toString());
        assertEquals("TV QLED", tab0());

        // the floating menu (last child) reloads the pager with another segment in place
        ViewGroup root = (ViewGroup) current().getView();
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        idleUntil(() -> "Galaxy S".equals(tab0()));

        idleUntil(() -> activity.findViewById(R.id.catalogue_cat_list) != null
                && ((RecyclerView) activity.findViewById(R.id.catalogue_cat_list)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.catalogue_cat_list)).getChildAt(0).performClick();
        idleUntil(() -> current() instanceof CatalogueSubCategoryFragment
                && ((RecyclerView) find(R.id.catalogue_subcat_rv)).getChildCount() == 2);
        View first = ((RecyclerView) find(R.id.catalogue_subcat_rv)).getChildAt(0);
        assertEquals("Galaxy S8", ((TextView) first.findViewById(R.id.cat_item_text)).getText().toString());

        first.performClick();
        idleUntil(() -> current() instanceof CatalogueProductFragment && productTitle() != null && productTitle().length() > 0);
        assertEquals("Galaxy S8", productTitle().toString());
    }

    private String tab0() {
        TabLayout tabs = (TabLayout) find(R.id.catalogue_tabs);
        return tabs == null || tabs.getTabCount() == 0 ? null : tabs.getTabAt(0).getText().toString();
    }

    @Test
    public void optionChangeSwitchesModel() {
        deepLink("CatalogueProductFragment?code=QE55Q7F");
        idleUntil(() -> current() instanceof CatalogueProductFragment && productTitle() != null && productTitle().length() > 0);
        assertEquals("QE55Q7FAMTXZT", productTitle().toString());
        ViewGroup sizes = (ViewGroup) find(R.id.catalogue_option_size_button);
        assertEquals(3, sizes.getChildCount());
        sizes.getChildAt(2).performClick();
        idleUntil(() -> "QE65Q7FAMTXZT".equals(productTitle().toString()));
    }

    @Test
    public void unknownProductCodeClosesTheProduct() {
        deepLink("CatalogueProductFragment?code=SM-NONE");
        idleUntil(() -> current() != null && !(current() instanceof CatalogueProductFragment));
    }

    @Test
    public void quizPicksAPhoneAndBackStepsToThePreviousQuestion() {
        deepLink("ProfilazioneFragment");
        idleUntil(() -> current() instanceof ProfilazioneFragment);
        int[] answers = {R.id.prof_btn_1_pos, R.id.prof_btn_2_neg, R.id.prof_btn_3_neg, R.id.prof_btn_4_neg, R.id.prof_btn_5_neg};
        for (int id : answers)
            find(id).performClick();
        TextView title = (TextView) find(R.id.prof_tv_title);
        assertEquals("Samsung Galaxy A5", title.getText().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof ProfilazioneFragment);
        find(R.id.prof_btn_5_pos).performClick();
        assertEquals("Samsung Galaxy S7 EDGE", title.getText().toString());

        find(R.id.prof_card).performClick();
        idleUntil(() -> current() instanceof CatalogueProductFragment && productTitle() != null && productTitle().length() > 0);
        assertEquals("Galaxy S7 edge", productTitle().toString());
    }

    @Test
    public void manualDownloadNotificationOpensThePdf() throws Exception {
        deepLink("CatalogueProductFragment?code=SM-G955F");
        idleUntil(() -> current() instanceof CatalogueProductFragment && find(R.id.catalogue_prod_doc_card).getVisibility() == View.VISIBLE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public folders (Download) live in the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        find(R.id.catalogue_prod_doc_button).performClick();

        // the system's part: fetch the file, mark the download done, announce it
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = App.getSharedPrefs().getLong("MANUALE_DOWNLOAD_REFERENCES", -1);
        DownloadManager.Request request = ((ShadowDownloadManager) shadowOf(dm)).getRequest(id);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(activity.getString(R.string.catalogue_download_completato), shadowOf(n).getContentTitle().toString());

        open(shadowOf(n.contentIntent).getSavedIntent());
        idleUntil(() -> current() instanceof PdfFragment && ((RecyclerView) find(R.id.pdf_pages)).getChildCount() > 0);
        assertEquals(2, ((RecyclerView) find(R.id.pdf_pages)).getAdapter().getItemCount());
    }

    @Test
    public void unreadablePdfShowsTheError() throws Exception {
        File notPdf = File.createTempFile("manuale", ".pdf");
        try (FileOutputStream out = new FileOutputStream(notPdf)) {
            out.write("non e' un pdf".getBytes());
        }
        deepLink("PdfFragment?PDF_PATH=" + notPdf.getPath());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !(current() instanceof PdfFragment));
        assertEquals(activity.getString(R.string.service_manuale_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stand-in for the platform's PDF engine (pdfium is not in the JVM): counts the file's pages
     * and fails on a file that is not a PDF, as the real renderer does.
     */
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
}
