/*
 * Covers the user area of MainActivityV3 under Robolectric against the stub CRM and community
 * servers: product registration, product pages, promotions, contacts, the in-app web view and the
 * personal assistant. setUp boots the device model, resets the CRM helper and builds the activity.
 * Tests that need an account call login first, which waits until the helper reports a logged user.
 * open swaps the main content by fragment simple name and waits for its view, and the other
 * helpers read views, dialogs and the date picker from whatever is current. Robolectric shadows
 * supply permissions, the device id, started intents, activity results, toasts and web view
 * callbacks.
 */
package com.samsung.overmob.mygalaxy.products;

import static com.samsung.overmob.mygalaxy.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.system.DeviceHost;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmPromotionsV3;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.DiagnosticaFragment;
import com.samsung.overmob.mygalaxy.fragment.assistenza.ServiceVoipFragment;
import com.samsung.overmob.mygalaxy.fragment.user.ProductAddFragment;
import com.samsung.overmob.mygalaxy.fragment.user.ProductPageFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoFragment;
import com.samsung.overmob.mygalaxy.fragment.user.PromoListFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserDataFragment;
import com.samsung.overmob.mygalaxy.fragment.user.UserProductFragment;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * Products, promotions, assistance, the in-app web view and the personal assistant, through
 * MainActivityV3 and the CRM and community stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    MainActivityV3 activity;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // The booted model matters to productPagesBookingAndScan, where only the product that
        // matches this phone offers a scan.
        DeviceHost.boot("SM-G935F");
        // the CRM helper is a process singleton: every test starts logged out with no cached data
        TestSupport.resetSingletons(CrmFeedHelper.class);
        // setup() takes the activity through create, start and resume, so every test begins with
        // its main content in place.
        activity = Robolectric.buildActivity(MainActivityV3.class).setup().get();
    }

    private void login() {
        // No listener is passed, so completion is found by polling isUserLogged.
        CrmFeedHelper crm = CrmFeedHelper.getInstance(activity.getApplicationContext());
        crm.login("mario.rossi@example.it", "Galaxy2018", "", "", "", true, null);
        idleUntil(crm::isUserLogged);
    }

    private Fragment open(String name, Bundle b) {
        // The name must be the fragment's simple class name, since the wait compares it with
        // current().getClass().getSimpleName().
        activity.updateMainContent(name, b);
        idleUntil(() -> current().getClass().getSimpleName().equals(name) && current().getView() != null);
        return current();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private View find(int id) {
        // No null checks: callers use it only after a wait has made sure the current fragment has
        // a view.
        return current().getView().findViewById(id);
    }

    private AlertDialog dialog() {
        // Null when no dialog was shown or the latest one is of another kind, so conditions can
        // poll it.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void pickDate(Calendar day) {
        find(R.id.people_product_data_picker).performClick();
        // The picker is a fragment tagged "datepicker"; this wait ends when it is added, the one
        // below when the done button has removed it.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        // Calendar.MONTH is zero-based and passed unchanged, so this relies on the picker using
        // the same numbering.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.done).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datepicker") == null);
    }

    private WebView webView() {
        return (WebView) find(R.id.webview_wv);
    }

    @Test
    public void addProductByImeiAndPurchaseDate() {
        // Permission and device id are set before the add screen opens; the wait below shows the
        // IMEI field fills itself from the telephony device id.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("354000000000017");
        login();
        open("ProductAddFragment", null);
        EditText imei = (EditText) find(R.id.product_imei);
        idleUntil(() -> imei.length() > 0);
        assertEquals("354000000000017", imei.getText().toString());

        // the QR scanner: a cancelled scan keeps the IMEI, a read code replaces it
        find(R.id.product_imei_qr).performClick();
        // The QR button starts an activity for a result; the shadow hands back that intent so a
        // result can be fed to the activity.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.people_noqr), ShadowToast.getTextOfLatestToast());
        assertEquals("354000000000017", imei.getText().toString());
        find(R.id.product_imei_qr).performClick();
        // RESULT_OK with a SCAN_RESULT extra replaces the field text with the read code.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "354000000000025"));
        assertEquals("354000000000025", imei.getText().toString());

        Calendar day = Calendar.getInstance();
        // Two days ahead is a future date, refused with a toast before any request is made.
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(day);
        find(R.id.add_product).performClick();
        assertEquals(activity.getString(R.string.not_valid_date), ShadowToast.getTextOfLatestToast());

        // Three months back from the first pick: if today is the 10th, the first pick was the 12th
        // and this one is the 12th three months earlier, a past date that passes the check.
        day.add(Calendar.MONTH, -3);
        pickDate(day);
        find(R.id.add_product).performClick();   // the scanned IMEI's check digit is wrong
        idleUntil(() -> dialog() != null && dialog().isShowing() && dialogText().equals("IMEI non valido: controlla le 15 cifre"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A corrected IMEI; confirming the success dialog then closes the add screen.
        imei.setText("354000000000028");
        find(R.id.add_product).performClick();
        idleUntil(() -> dialog() != null && dialog().isShowing() && dialogText().equals("Prodotto registrato correttamente"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !(current() instanceof ProductAddFragment));

        Bundle b = new Bundle();
        b.putInt(UserProductFragment.PRODUCT_POS, 2);   // after the two devices of the account
        open("UserProductFragment", b);
        ViewPager pager = (ViewPager) find(R.id.product_pager);
        idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() >= 2);
        // instantiateItem returns the fragment the adapter keeps for a position, and its view
        // carries that product's fields.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        assertEquals("IMEI: 354000000000028", ((TextView) page.findViewById(R.id.product_imei)).getText().toString());
    }

    @Test
    public void productPagesBookingAndScan() {
        login();
        Bundle b = new Bundle();
        b.putInt(UserProductFragment.PRODUCT_POS, 1);
        open("UserProductFragment", b);
        ViewPager pager = (ViewPager) find(R.id.product_pager);
        idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() >= 2);
        assertTrue(pager.getAdapter().getCount() >= 2);
        // The pager opens at the PRODUCT_POS passed in the bundle.
        assertEquals(1, pager.getCurrentItem());

        ProductPageFragment page = (ProductPageFragment) pager.getAdapter().instantiateItem(pager, 1);
        View v = page.getView();
        assertEquals("Galaxy S7 edge", ((TextView) v.findViewById(R.id.product_model)).getText().toString());
        assertEquals("IMEI: 358240051111110", ((TextView) v.findViewById(R.id.product_imei)).getText().toString());
        // this phone (the S7 edge, Build.DEVICE "SM-G935F") can be scanned, the Galaxy S8 of page 0 cannot
        assertEquals(View.VISIBLE, v.findViewById(R.id.product_scan).getVisibility());
        View other = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals(View.GONE, other.findViewById(R.id.product_scan).getVisibility());

        ViewGroup rows = (ViewGroup) v.findViewById(R.id.product_ass_disp_ll);
        // Four assistance rows; tapping row 1 asks for confirmation in a dialog before the booking
        // page opens.
        assertEquals(4, rows.getChildCount());
        rows.getChildAt(1).performClick();   // "Service booking"
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> current() instanceof WebViewFragment && current().getView() != null);
        // The booking URL carries this product's device id.
        assertEquals("https://crm.example/service_booking?id_device=9002", shadowOf(webView()).getLastLoadedUrl());

        activity.onBackPressed();
        idleUntil(() -> current() instanceof UserProductFragment && current().getView() != null);
        // The pager is looked up again because going back rebuilds the fragment's views; the
        // earlier reference belongs to the old view.
        ViewPager again = (ViewPager) find(R.id.product_pager);
        idleUntil(() -> again.getAdapter() != null && again.getChildCount() >= 2);
        ((Fragment) again.getAdapter().instantiateItem(again, 1)).getView().findViewById(R.id.product_scan).performClick();
        // The scan button of this phone's product opens the diagnostics screen.
        idleUntil(() -> current() instanceof DiagnosticaFragment && current().getView() != null);
    }

    @Test
    public void promotionsListDetailAndReadFlag() {
        // Without a login the list shows only the public promotions.
        open("PromoListFragment", new Bundle());
        RecyclerView list = (RecyclerView) find(R.id.tips_list);
        // Three rows are expected, with the first promotion in row 1.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View first = list.getChildAt(1);
        assertEquals("Cashback Galaxy S8", ((TextView) first.findViewById(R.id.promo_title)).getText().toString());
        // The new badge shows until the promotion has been opened.
        assertEquals(View.VISIBLE, first.findViewById(R.id.promo_new).getVisibility());

        first.performClick();
        idleUntil(() -> current() instanceof PromoFragment && ((TextView) find(R.id.detail_tv_title)).length() > 0);
        assertEquals("Cashback Galaxy S8", ((TextView) find(R.id.detail_tv_title)).getText().toString());
        find(R.id.detail_btn).performClick();
        // The detail button leaves the app through an intent whose data is the promotion's link.
        Intent link = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://www.example.it/promozioni/cashback-s8", link.getDataString());

        activity.onBackPressed();
        idleUntil(() -> current() instanceof PromoListFragment && current().getView() != null
                && ((RecyclerView) find(R.id.tips_list)).getChildCount() == 3);
        RecyclerView back = (RecyclerView) find(R.id.tips_list);
        // Back on the list, the opened promotion has lost its badge while the other keeps it, so
        // the read state survives the detail and the back navigation.
        assertEquals(View.GONE, back.getChildAt(1).findViewById(R.id.promo_new).getVisibility());
        assertEquals(View.VISIBLE, back.getChildAt(2).findViewById(R.id.promo_new).getVisibility());

        // after a login the list is the user's, with the People promotion
        activity.onBackPressed();
        login();
        open("PromoListFragment", new Bundle());
        // The count is read from the adapter rather than the laid-out children, so rows off screen
        // still count.
        idleUntil(() -> ((RecyclerView) find(R.id.tips_list)).getAdapter() != null
                && ((RecyclerView) find(R.id.tips_list)).getAdapter().getItemCount() == 4);
    }

    @Test
    public void promotionsReplyWithoutItsCodeHasNoPromotions() {
        // A reply holding only ret_message has no promotion list, so any id lookup returns null
        // instead of throwing.
        assertNull(new CrmPromotionsV3("{\"ret_message\":\"OK\"}").getPromoFromId("1"));
    }

    @Test
    public void contactsChatAndDeviceState() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open("ContattaciFragment", new Bundle());
        find(R.id.contattaci_call).performClick();
        Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The call button dials rather than places the call, so the number arrives as a tel: URI
        // in an ACTION_DIAL intent.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:800578277", call.getDataString());

        find(R.id.contattaci_chat).performClick();
        idleUntil(() -> current() instanceof ServiceVoipFragment && current().getView() != null);
        WebView chat = webView();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the chat screen answers it by showing the
        // connection error text.
        shadowOf(chat).getWebViewClient().onReceivedError(chat, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(chat).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.webview_connection_error), ((TextView) find(R.id.proximity_tv_error)).getText().toString());
        // a phone link on the support page stays in the web view
        assertFalse(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "tel:800578277"));

        open("DiagnosticaFragment", null);
        // Model and Android release are read from android.os.Build at run time, so the checks
        // follow whatever the runtime reports.
        assertTrue(((TextView) find(R.id.diagnostica_modello)).getText().toString().contains(android.os.Build.MODEL));
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, ((TextView) find(R.id.diagnostica_android)).getText().toString());
    }

    @Test
    public void webViewErrorRetryAndModifyUser() {
        String url = "https://crm.example/service_booking?id_device=9001";
        Bundle b = new Bundle();
        b.putString(WebViewFragment.WEBVIEW_FRAGMENT_URL, url);
        open("WebViewFragment", b);
        WebView wv = webView();
        ShadowWebView shadow = shadowOf(wv);
        // Opening loads the URL from the bundle argument at once, with the loading view shown.
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, find(R.id.webview_loading).getVisibility());

        // A load error hides both the web view and the loading view and shows the error message.
        shadow.getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.GONE, wv.getVisibility());
        assertEquals(View.GONE, find(R.id.webview_loading).getVisibility());
        assertEquals(activity.getString(R.string.webview_connection_error), ((TextView) find(R.id.proximity_tv_error)).getText().toString());

        // The retry button loads the same URL again and restores the views the error hid.
        find(R.id.webview_btn).performClick();
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, wv.getVisibility());
        assertEquals(View.VISIBLE, find(R.id.webview_loading).getVisibility());
        assertEquals(View.GONE, find(R.id.webview_error_ll).getVisibility());
        // Only the end of the page load hides the loading view.
        shadow.getWebViewClient().onPageFinished(wv, url);
        assertEquals(View.GONE, find(R.id.webview_loading).getVisibility());

        // the page asks to edit the user's data, and the edit screen brings it back
        ReflectionHelpers.callInstanceMethod(shadow.getJavascriptInterface("jsInterface"), "modifyUser");
        idleUntil(() -> current() instanceof UserDataFragment);
        // The edit screen receives the URL to reopen, and going back loads it again in a new web
        // view.
        assertEquals(url, current().getArguments().getString(UserDataFragment.START_WEBVIEW_ONRESULT));
        activity.onBackPressed();
        idleUntil(() -> current() instanceof WebViewFragment && current().getView() != null);
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void personalAssistantSearch() throws Exception {
        open("PersonalAssistantFragment", new Bundle());
        View loading = find(R.id.personal_loading);

        // an empty question is refused by the community: the loading view goes away
        find(R.id.search_butt).performClick();
        // The loading view appears as soon as the search starts, before any answer, and the
        // refusal hides it again.
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleUntil(() -> loading.getVisibility() == View.GONE);
        // The search form stays on screen after the refused question.
        assertEquals(View.VISIBLE, find(R.id.search_layout).getVisibility());

        EditText question = (EditText) find(R.id.search_text);
        question.setText("lavatrice");   // no view holds the focus, as after a search re-run from onResume
        find(R.id.search_butt).performClick();
        idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals("Nessun risultato, prova con un'altra ricerca", ShadowToast.getTextOfLatestToast());

        question.setText("wi-fi");
        find(R.id.search_butt).performClick();
        RecyclerView list = (RecyclerView) find(R.id.message_list);
        // Three rows: a header that echoes the query, then two results.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(View.VISIBLE, find(R.id.result_layout).getVisibility());
        assertEquals("wi-fi", ((EditText) list.getChildAt(0).findViewById(R.id.search_text_header)).getText().toString());
        assertEquals("Galaxy S7 edge non si connette al Wi-Fi", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        list.getChildAt(1).performClick();
        idleUntil(() -> current() instanceof WebViewFragment && current().getView() != null);
        // The web view loads the community thread of the tapped result.
        assertEquals("http://community.example/t5/Smartphone/m-p/9003", shadowOf(webView()).getLastLoadedUrl());
        // The shadow web view loads no content, so the page is fetched once more over a plain
        // connection to check the served heading.
        try (InputStream page = new URL(shadowOf(webView()).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Galaxy S7 edge non si connette al Wi-Fi</h1>"));
        }
    }
}
