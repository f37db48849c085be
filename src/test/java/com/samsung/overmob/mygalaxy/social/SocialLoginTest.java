/*
 * Drives the app's social logins end to end under Robolectric. Each test starts MainActivityV3,
 * opens the login fragment and taps a provider button. It then plays the user's part (the Facebook
 * web login, the Twitter authorization, the Google account choice or consent) and waits for the
 * menu's user name or for the prefilled registration form. setUp clears the SDKs' process-wide
 * sessions and DeviceHost's Google switches before start(), so no test inherits another's login.
 * start() is called again inside tests to act as a new process, after the stored profile (and
 * sometimes the Twitter session) has been removed.
 */
package com.samsung.overmob.mygalaxy.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.google.android.gms.plus.Plus;
import com.samsung.overmob.easysociallogin.EasySocialLogin;
import com.samsung.overmob.easysociallogin.ProfileData;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.system.DeviceHost;
import com.twitter.sdk.android.Twitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.GregorianCalendar;

/**
 * Social login from the login screen with the served Facebook SDK and the Twitter and Google+
 * stand-ins, against the Facebook and CRM stand-ins (Mario's Facebook, Twitter and Google ids are
 * linked to his CRM account, Chiara's Facebook id and Luca's Google id to none:
 * stubs/data/facebook/users.json, stubs/data/google/users.json, stubs/data/crm/accounts.json), and
 * the Social screen, on the host's Play services (DeviceHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.ShadowPlayServicesUtil.class, DeviceHost.ShadowGoogleAuthUtil.class, DeviceHost.ShadowGraphRequest.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.auth", "com.facebook"})
public class SocialLoginTest {

    // Replaced on each start(); view() and text() always read from the current activity.
    MainActivityV3 act;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // a normal permission, granted at install on a device; the SDK's web login checks it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AccessToken.setCurrentAccessToken(null);   // the SDKs' process state from an earlier test
        // Twitter and Google+ are cleared the same way as the Facebook token above, so every test
        // begins logged out of all three.
        Twitter.logOut();
        Plus.signIn(null, null);
        // With no network errors and no consent pending, DeviceHost's getToken returns the token
        // of the chosen account unless a test changes these.
        DeviceHost.googleNetworkErrors = 0;
        DeviceHost.googleConsentNeeded = false;
        // Runs last so the new activity sees the cleared SDK state.
        start();
    }

    @Test
    public void linkedAccountLogsInAndAgainAtNextStart() throws Exception {
        // The login is complete only when the menu shows the linked account's first name; a CRM
        // lookup happens between the token and that label.
        facebookLogin("mario.rossi@example.it", "fb-mario");
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));
        // The provider that was used is recorded in shared prefs under "social_login"; Facebook
        // stores "FB" and Google+ stores "Gplus".
        assertEquals("FB", App.getSharedPrefs().getString("social_login", ""));

        // a new process keeps the SDK's stored token, not EasySocialLogin's profile
        EasySocialLogin.getInstance(act).removeData();
        // After the restart the only login state left is the SDK's token, so the name coming back
        // shows the app restored the session from it.
        start();
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));

        CrmFeedHelper.getInstance(act).logout();
        // Logging out of the CRM must also drop the Facebook token; otherwise the next start would
        // log in again.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void unlinkedAccountGetsPrefilledFormAndRegisteringLinksIt() throws Exception {
        facebookLogin("chiara.verdi@example.it", "fb-chiara");
        // An id with no linked account does not log in: the registration panel appears, filled
        // from the social profile.
        TestSupport.idleUntil(() -> view(R.id.login_ll_register).getVisibility() == View.VISIBLE);
        assertEquals("Chiara", text(R.id.login_data_name));
        assertEquals("Verdi", text(R.id.login_data_surname));
        assertEquals("chiara.verdi@example.it", text(R.id.login_data_email));
        // The email field is disabled, so the registration keeps the social account's address.
        assertFalse(view(R.id.login_data_email).isEnabled());

        // GregorianCalendar months are zero-based, so 4 is May; the tag holds the millisecond
        // value as a string.
        view(R.id.login_data_nascita).setTag("" + new GregorianCalendar(1991, 4, 12).getTimeInMillis());   // as the date picker leaves it
        view(R.id.profile_female).performClick();
        view(R.id.login_check_tc).performClick();
        view(R.id.login_check_privacy).performClick();
        // Reset so that getLatestDialog can only return a dialog raised by the register tap.
        ShadowDialog.reset();
        view(R.id.login_people_register_btn).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second login with the same Facebook id now reaches the menu, which shows the
        // registration linked it.
        facebookLogin("chiara.verdi@example.it", "fb-chiara");
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Chiara"));
    }

    @Test
    public void twitterUserWithoutSessionIsLoggedInAgainAtNextStart() {
        openLogin();
        view(R.id.login_twitter).performClick();
        // completeLogin finishes the pending authorization with the user id, user name, token and
        // secret.
        Twitter.completeLogin(4200000001L, "mario.rossi", "tw-token", "tw-secret");   // the user authorizes the app
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));

        // a new process has neither the profile nor the session: the login starts again from the activity
        EasySocialLogin.getInstance(act).removeData();
        // Clearing the session as well leaves start() with neither a profile nor a session.
        Twitter.getSessionManager().clearActiveSession();
        start();
        // The assertTrue shows that start() opened a new Twitter login that could be completed; a
        // new token is given this time.
        assertTrue(Twitter.completeLogin(4200000001L, "mario.rossi", "tw-token2", "tw-secret"));
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));
    }

    @Test
    public void twitterLoginTurnedDownAtNextStartIsReported() {
        openLogin();
        view(R.id.login_twitter).performClick();
        Twitter.completeLogin(4200000001L, "mario.rossi", "tw-token", "tw-secret");
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));

        // a new process without the session; the profile waits for the login, which the user turns down
        EasySocialLogin.getInstance(act).removeData();
        Twitter.getSessionManager().clearActiveSession();
        start();
        ShadowDialog.reset();
        // Opening the user fragment makes it wait on the pending login that failLogin then
        // refuses.
        act.updateMainContent("UserFragment", null);
        TestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("UserFragment") != null);
        assertTrue(Twitter.failLogin("denied"));
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The refusal reaches the user as an alert carrying the CRM connection-error message.
        assertEquals(CrmResponseResult.MESSAGE_CONNECTION_ERROR,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void googlePlusLogsInALinkedAccountAndFillsTheFormForAnother() throws Exception {
        // setUp has already launched the activity; ShadowPlayServicesUtil reports SUCCESS, so no
        // dialog should exist yet.
        assertNull(ShadowDialog.getLatestDialog());   // Play services are there: no error dialog at launch
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        openLogin();
        view(R.id.login_gplus).performClick();
        // Signs the account in through Plus.signIn with a fresh token. It then returns RESULT_OK
        // to the activity under the request code of the last intent-sender request.
        DeviceHost.chooseGoogleAccount(act, "mario.rossi@example.it");
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));
        assertEquals("Gplus", App.getSharedPrefs().getString("social_login", ""));

        // Logs out and logs in again in the same activity, this time with an account that has no
        // linked CRM record.
        CrmFeedHelper.getInstance(act).logout();
        openLogin();
        view(R.id.login_gplus).performClick();
        DeviceHost.chooseGoogleAccount(act, "luca.neri@example.it");
        TestSupport.idleUntil(() -> view(R.id.login_ll_register).getVisibility() == View.VISIBLE);
        // The Google profile gives a single display name, so the name field receives the full
        // name.
        assertEquals("Luca Neri", text(R.id.login_data_name));
        assertEquals("luca.neri@example.it", text(R.id.login_data_email));
    }

    @Test
    public void googlePlusTokenErrorIsNoLoginAndATapTriesAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        openLogin();
        view(R.id.login_gplus).performClick();
        // Set after the tap but before the choice, so the first getToken after the choice throws
        // IOException and lowers the count from 1 to 0.
        DeviceHost.googleNetworkErrors = 1;   // Google isn't reached for the token
        DeviceHost.chooseGoogleAccount(act, "mario.rossi@example.it");
        // Waiting for zero proves that the failing token request was actually made.
        TestSupport.idleUntil(() -> DeviceHost.googleNetworkErrors == 0);
        // the client stays connected: a second tap asks for the token again
        view(R.id.login_gplus).performClick();
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));
        // No "complete registration" toast, so the network error was not treated as an unlinked
        // account.
        assertFalse(ShadowToast.showedToast(act.getString(R.string.completa_registrazione)));
    }

    @Test
    public void googlePlusAsksConsentForTheTokenThenLogsIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Until giveGoogleConsent clears this flag, getToken throws UserRecoverableAuthException
        // carrying the consent intent.
        DeviceHost.googleConsentNeeded = true;
        openLogin();
        view(R.id.login_gplus).performClick();
        DeviceHost.chooseGoogleAccount(act, "mario.rossi@example.it");
        // giveGoogleConsent returns false until the consent screen has been started, so idleUntil
        // keeps retrying it.
        TestSupport.idleUntil(() -> DeviceHost.giveGoogleConsent(act));
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Mario"));
    }

    @Test
    public void facebookTokenRefusedByGraphIsAnError() {
        // Only the token string, the app id and the user id are set; the remaining fields are
        // null.
        AccessToken.setCurrentAccessToken(new AccessToken("revocato", act.getString(R.string.facebook_app_id),
                "10000000001", null, null, null, null, null, null));   // unexpired, but no longer valid
        // A one-element array because the anonymous listener can only capture a final local.
        final boolean[] error = {false};
        EasySocialLogin.getInstance(act).setEasySocialLoginListener(new EasySocialLogin.EasySocialLoginListener() {
            public void onGPlusSuccess(ProfileData profile) { }
            public void onFacebookSuccess(ProfileData profile) { }
            public void onSamsungAccountSuccess(ProfileData profile) { }
            public void onTwitterSuccess(ProfileData profile) { }
            public void onError() { error[0] = true; }
        });
        // The Graph call made with the revoked token must end in onError, not in a success
        // callback.
        EasySocialLogin.getInstance(act).facebookLogin(act, null);
        TestSupport.idleUntil(() -> error[0]);
    }

    @Test
    public void socialScreenOpensAChannel() {
        TestSupport.tap(view(R.id.menu_social));
        TestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("SocialFragment") != null);
        ViewGroup list = (ViewGroup) view(R.id.social_list);
        // The first entry is Facebook; clicking it should start ACTION_VIEW on the first URL of
        // R.array.social_urls.
        assertEquals("Facebook", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(act.getResources().getStringArray(R.array.social_urls)[0], i.getDataString());
    }

    // ---- helpers ------------------------------------------------------------------------------

    private void start() {
        // Resetting these singletons means each start builds them anew, as a new process would.
        TestSupport.resetSingletons(CrmFeedHelper.class, HttpManager.class);
        // setup() takes the activity through create, start and resume, and makes it visible.
        act = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        TestSupport.idleUntil(() -> true);
    }

    private void openLogin() {
        // The fragment is swapped in by tag, so waiting for that tag confirms the login screen is
        // showing.
        act.updateMainContent("MyLoginFragment", null);
        TestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("MyLoginFragment") != null);
    }

    /**
     * Taps Facebook on the login screen and plays the user's and Android's part: the SDK's
     * FacebookActivity opens its web login dialog; the user signs in on the page it loads, and the
     * dialog follows the page's redirect; the activity's result returns to MainActivityV3 with the
     * request code it was started with (64206).
     */
    private void facebookLogin(String email, String pass) throws Exception {
        openLogin();
        view(R.id.login_facebook).performClick();
        // Reading the started intent keeps its request code for the receiveResult call at the end.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> fb = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // Without a calling activity, FacebookActivity would have no caller to return its result
        // to.
        shadowOf(fb.get()).setCallingActivity(act.getComponentName());
        fb.setup();
        WebView web = null;
        // The web login dialog is found among the shown dialogs; its WebView is then found inside
        // the dialog's decor view.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof WebDialog)
                web = webView(d.getWindow().getDecorView());
        // The test loads the page itself: the URL the WebView last loaded, with the credentials
        // added as query parameters.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()
                + "&email=" + email + "&pass=" + pass).openConnection();
        // Redirects are not followed, so the Location header holds the redirect target.
        page.setInstanceFollowRedirects(false);
        // The target is given to the dialog's WebViewClient as if the page had navigated there,
        // and the client finishes the login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        // The SDK activity's result code and intent are delivered to the app under the original
        // request code.
        shadowOf(act).receiveResult(started.intent, shadowOf(fb.get()).getResultCode(), shadowOf(fb.get()).getResultIntent());
    }

    // Depth-first search that returns the first WebView in child order, or null if there is none.
    private static WebView webView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        // The instanceof test is part of the loop condition, so a leaf that is not a ViewGroup
        // goes straight to returning null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null)
                return w;
        }
        return null;
    }

    // Returns null when the id is not in the current activity's hierarchy.
    private View view(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }
}
