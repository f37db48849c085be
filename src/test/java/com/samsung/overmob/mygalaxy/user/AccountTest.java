/*
 * Runs account features through MainActivityV3 and CrmFeedHelper against the CRM stub server:
 * login and logout, refused logins, registration, password change and reset, profile edits, avatar
 * upload, the camera path, badges, notifications and device registration with its PIN. Tests drive
 * the UI by setting text and clicking views, and they poll with TestSupport.idleUntil because
 * every CRM call answers later. dialog() waits for the next alert, returns its message and
 * confirms it. Tests that change an account create a fresh one with a mail made unique by
 * System.nanoTime, so seeded accounts and repeated runs do not clash.
 */
package com.samsung.overmob.mygalaxy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.data.crm.gamification.Badge;
import com.samsung.overmob.mygalaxy.data.crm.gamification.GNotification;
import com.samsung.overmob.mygalaxy.data.crm.gamification.GNotificationItem;
import com.samsung.overmob.mygalaxy.fragment.user.UserFragment;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.utils.CrmEncrypter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Account jobs from the launcher against the CRM stand-in (seed: stubs/data/crm/accounts.json).
 * Tests that change an account use one they register, so the seeded ones stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A seeded account that tests only log into and never change.
     */
    static final String MARIO = "mario.rossi@example.it", MARIO_PSW = "Galaxy2018";
    MainActivityV3 act;
    CrmFeedHelper crm;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // Resets CrmFeedHelper and HttpManager so no login session or cached CRM reply carries
        // over from an earlier test.
        TestSupport.resetSingletons(CrmFeedHelper.class, HttpManager.class);
        // setup() takes the activity through create, start and resume, so its views exist.
        act = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        // The condition holds at once, so this only gives the work queued by the launch a pass of
        // the looper.
        TestSupport.idleUntil(() -> true);
        // Fetched after the reset, so it is the same new instance the activity's fragments get.
        crm = CrmFeedHelper.getInstance(act.getApplicationContext());
    }

    @Test
    public void loginShowsNameAndProfileThenLogout() {
        // a newer Android refuses the device id to an ordinary app even with READ_PHONE_STATE
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Login must still succeed when the telephony shadow refuses the device id.
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        login(MARIO, MARIO_PSW);
        waitText(R.id.menu_user_tv, "Mario");
        // The login keeps the password in prefs under "passwd", and a forced autoLogin uses the
        // stored credentials.
        assertEquals(MARIO_PSW, App.getSharedPrefs().getString("passwd", ""));

        open("UserFragment", null);
        waitText(R.id.profilo_name, "Ciao Mario");
        // The profile shows the seeded account's PIN at the end of its text.
        assertTrue(text(R.id.profilo_pin).endsWith("482193"));
        View card = ((ViewGroup) view(R.id.profilo_prodotti_ll)).getChildAt(0);   // other tests may add devices
        assertEquals("Galaxy S8", ((TextView) card.findViewById(R.id.cat_item_tv)).getText().toString());

        // Logout brings back the guest greeting in the menu and clears the logged-in state.
        view(R.id.profilo_logout).performClick();
        waitText(R.id.menu_user_tv, "Benvenuto");
        assertFalse(crm.isUserLogged());
    }

    @Test
    public void loginRefusesEmptyFieldWrongPasswordAndUnconfirmedMail() {
        open("MyLoginFragment", null);
        view(R.id.login_reset_password).performClick();
        // The reset link opens the CRM password page in a browser intent, not inside the app.
        assertEquals("https://accounts.example/user/password", shadowOf(act).getNextStartedActivity().getDataString());

        view(R.id.login_people).performClick();
        type(R.id.login_user, MARIO);
        // With the password empty, the form stops at a toast and sends no request.
        view(R.id.login_people_btn).performClick();
        assertEquals(act.getString(R.string.dialog_login_userpass), ShadowToast.getTextOfLatestToast());

        type(R.id.login_password, "Sbagliata1");
        view(R.id.login_people_btn).performClick();
        // A wrong password comes back from the CRM as an alert.
        assertEquals("Email o password errata, riprova", dialog());

        type(R.id.login_user, "giulia.bianchi@example.it");
        type(R.id.login_password, "Conferma2018");
        view(R.id.login_people_btn).performClick();
        // This seeded account has the right password but an unconfirmed mail, so the CRM refuses
        // it and the user stays logged out.
        assertEquals(act.getString(R.string.conferma_mail), dialog());
        assertFalse(crm.isUserLogged());
    }

    @Test
    public void registrationThenLogin() {
        open("MyLoginFragment", null);
        view(R.id.login_register).performClick();
        type(R.id.login_data_name, "Anna");
        type(R.id.login_data_surname, "Neri");
        // With only name and surname filled, registration stops at a toast.
        view(R.id.login_people_register_btn).performClick();
        assertEquals("Completa correttamenti tutti i campi", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the mail new on every run, so the CRM never sees a duplicate
        // registration.
        String mail = "anna" + System.nanoTime() + "@example.it";
        type(R.id.login_data_email, mail);
        type(R.id.login_data_pass, "Anna2018");
        Calendar born = Calendar.getInstance();
        born.set(1992, Calendar.APRIL, 9);
        view(R.id.login_data_nascita).setTag("" + born.getTimeInMillis());   // as the date picker leaves it
        view(R.id.profile_female).performClick();
        view(R.id.login_check_tc).performClick();
        view(R.id.login_check_privacy).performClick();
        view(R.id.login_people_register_btn).performClick();
        // Registration succeeds only once mail, password, birth date, gender and both consents are
        // set.
        assertTrue(dialog().startsWith("Registrazione completata"));

        login(mail, "Anna2018");
        waitText(R.id.menu_user_tv, "Anna");
    }

    @Test
    public void changedPasswordIsKeptAndOldOneRefused() {
        String mail = loggedInNewAccount("Vecchia1");
        open("UserPswFragment", null);
        type(R.id.profile_input_new_password, "Nuova2");
        type(R.id.profile_input_confirm_password, "Nuova2");
        view(R.id.profilo_aggiorna_psw).performClick();
        assertEquals("Password modificata correttamente", dialog());

        // a forced auto-login goes with the stored credentials
        assertEquals(0, autoLogin().getCode());
        assertTrue(crm.isUserLogged());

        // After the change the old password is refused.
        login(mail, "Vecchia1");
        assertEquals("Email o password errata, riprova", dialog());
    }

    @Test
    public void resetPasswordFromMailLinkLogsIn() throws Exception {
        String mail = newAccount("Prima1");
        Bundle b = new Bundle();
        // The "p" argument carries the CrmEncrypter form of "mail=" plus the address, the way a
        // reset link does; ChangePswFragment decodes it to show the mail.
        b.putString("p", CrmEncrypter.encrypt(("mail=" + mail).getBytes()));
        open("ChangePswFragment", b);
        assertEquals("email: " + mail, text(R.id.profile_user));
        type(R.id.profile_input_new_password, "Seconda2");
        type(R.id.profile_input_confirm_password, "Seconda2");
        view(R.id.profilo_aggiorna_psw).performClick();
        assertEquals("Password impostata correttamente", dialog());
        assertEquals(mail, App.getSharedPrefs().getString("user", ""));
        // Setting the password also logs in: the mail and the new password become the stored
        // credentials.
        assertEquals("Seconda2", crm.getPassword());
    }

    @Test
    public void profileEditIsSeenOnNextLoad() {
        loggedInNewAccount("Profilo1");
        open("UserDataFragment", null);
        waitText(R.id.profile_input_name, "luca");
        // The account was created with birth date 19900305 (yyyyMMdd), which the form shows as
        // 05-03-1990.
        assertEquals("05-03-1990", text(R.id.profile_input_nascita));

        // A blank name is refused with a toast and nothing is sent.
        type(R.id.profile_input_name, " ");
        view(R.id.profilo_aggiorna).performClick();
        assertEquals(act.getString(R.string.completa_campi), ShadowToast.getTextOfLatestToast());

        type(R.id.profile_input_name, "Marco");
        type(R.id.profile_input_citta, "Torino");
        view(R.id.profilo_aggiorna).performClick();
        assertEquals("Utente modificato", dialog());

        // Reopening the page reloads the profile, so the edit must come back from the CRM; the
        // menu name is updated too.
        open("UserDataFragment", null);
        waitText(R.id.profile_input_name, "Marco");
        assertEquals("Torino", text(R.id.profile_input_citta));
        assertEquals("Marco", text(R.id.menu_user_tv));
    }

    @Test
    public void uploadedAvatarBecomesProfileImage() throws Exception {
        loggedInNewAccount("Avatar1");
        open("UserFragment", null);
        // The account was created with the name "luca", and the profile shows it as "Luca".
        waitText(R.id.profilo_name, "Ciao Luca");
        // The upload reads a local file path, so the stub avatar is first copied into the app's
        // cache dir.
        File img = new File(act.getCacheDir(), "profile.jpg");
        Files.copy(new File("stubs/data/crm/img/avatar.png").toPath(), img.toPath());

        ((UserFragment) act.getSupportFragmentManager().findFragmentByTag("UserFragment")).uploadImage(img.getPath());
        assertEquals("Immagine del profilo aggiornata", dialog());
        // A forced autoLogin returns the user data, whose profile URL now points at the uploaded
        // image.
        assertTrue(((CrmUserDataV3) autoLogin()).getUrlProfilo().startsWith("https://crm.example/profile_img/"));
    }

    @Test
    public void cameraPhotoOpensTheUploadDialog() {
        login(MARIO, MARIO_PSW);
        waitText(R.id.menu_user_tv, "Mario");
        open("UserFragment", null);
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The profile image opens a chooser dialog, and the take-photo entry starts the camera
        // activity for a result.
        view(R.id.profilo_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_take).performClick();
        // the camera app saves the photo where it was asked to and returns no data URI
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Even without a data URI in the result, the upload confirmation dialog is shown.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.people_add_ok) != null);
    }

    @Test
    public void badgeAndNotificationsParseAndReadFlagSticks() {
        login(MARIO, MARIO_PSW);
        TestSupport.idleUntil(() -> crm.isUserLogged());
        Badge badge = badge();
        // The seeded account has two badges.
        assertEquals(2, badge.badgeItems.size());
        assertEquals("Benvenuto", badge.badgeItems.get(0).getBadgeShortTitle());

        assertEquals(GNotificationItem.GNotState.NOT_READ, notifications().gNotificationItems.get(1).getStatus());
        // Marks notification 12 read, the second item in the list; the poll then re-reads with
        // force until the CRM reports it read.
        crm.setGNotificationRead(12);
        TestSupport.idleUntil(() -> notifications().gNotificationItems.get(1).getStatus() == GNotificationItem.GNotState.READ);

        // a new account has its own badges: none yet
        loggedInNewAccount("Badge1");
        assertEquals(0, badge().badgeItems.size());
    }

    @Test
    public void firstDeviceGivesPin() {
        // The add-device form prefills its IMEI from this device id, so it must be set before the
        // form opens.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("354000000000036");
        loggedInNewAccount("Prodotto1");
        open("UserFragment", null);
        waitText(R.id.profilo_name, "Ciao Luca");
        // Before any device is registered, the PIN area prompts the user to finish registration.
        assertTrue(text(R.id.profilo_pin).startsWith("Completa la tua registrazione"));

        view(R.id.profilo_aggiungi).performClick();
        // The IMEI field is filled asynchronously, so the test waits until it has text.
        TestSupport.idleUntil(() -> view(R.id.product_imei) != null && text(R.id.product_imei).length() > 0);
        view(R.id.people_product_data_picker).setTag("" + (System.currentTimeMillis() - 86400000));   // as the date picker leaves it
        type(R.id.product_imei, "354000000000037");   // a digit mistyped
        view(R.id.add_product).performClick();
        // The CRM refuses the IMEI and its message is shown in an alert.
        assertEquals("IMEI non valido: controlla le 15 cifre", dialog());
        // the crash log gets the code, not the request with the session in it
        assertEquals("err_code:-6 IMEI non valido: controlla le 15 cifre", ShadowLog.getLogsForTag("CRM ADD_DEVICE").get(0).msg);

        type(R.id.product_imei, "354000000000036");
        view(R.id.add_product).performClick();
        assertEquals("Prodotto registrato correttamente", dialog());
        // After a device is registered, the PIN area shows a six-digit PIN.
        TestSupport.idleUntil(() -> view(R.id.profilo_pin) != null && text(R.id.profilo_pin).matches("Il tuo pin .* è \\d{6}"));

        // a newer Android refuses the device id even with READ_PHONE_STATE: the form opens empty
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        view(R.id.profilo_aggiungi).performClick();
        // With the device id refused, the form is usable once the add button has its listener, and
        // its IMEI field is empty.
        TestSupport.idleUntil(() -> view(R.id.add_product) != null && view(R.id.add_product).hasOnClickListeners());
        assertEquals("", text(R.id.product_imei));
    }

    private void open(String fragment, Bundle b) {
        // Fragments are tagged with the name passed in, so waiting for that tag means the fragment
        // is attached.
        act.updateMainContent(fragment, b);
        TestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(fragment) != null);
    }

    /** Waits until the view shows the text; on time-out fails showing what it shows. */
    private void waitText(int id, String expected) {
        // idleUntil throws AssertionError on time-out; catching it and asserting equality makes
        // the failure report the text actually shown.
        try {
            TestSupport.idleUntil(() -> text(id).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, text(id));
        }
    }

    private View view(int id) { return act.findViewById(id); }
    private String text(int id) { return ((TextView) view(id)).getText().toString(); }
    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String s) { ((TextView) view(id)).setText(s); }

    /**
     * Does not wait: callers check the result through the menu text or an alert.
     */
    private void login(String mail, String psw) {
        open("MyLoginFragment", null);
        view(R.id.login_people).performClick();
        type(R.id.login_user, mail);
        type(R.id.login_password, psw);
        view(R.id.login_people_btn).performClick();
    }

    /** Waits for the next alert, returns its message and confirms it. */
    private String dialog() {
        // The reset stops a dialog left from an earlier step from counting as the next alert.
        ShadowDialog.reset();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
        return msg;
    }

    private String newAccount(String psw) {
        String mail = "luca" + System.nanoTime() + "@example.it";
        final CrmResponseResult[] res = {null};
        // Created straight through CrmFeedHelper with name "luca" and birth date 19900305, the
        // values later tests expect on screen.
        crm.newCreateUser("luca", "Verdi", psw, mail, "19900305", "m", "", "", "", true, true, false, "0",
                new CrmFeedHelper.OnCreateUserFeedListener() {
                    public void onStartSync() { }
                    public void onDataReady(CrmResponseResult r) { res[0] = r; }
                    // Errors are stored as well, so the wait ends and the code assert reports the
                    // failure instead of a time-out.
                    public void onError(CrmResponseResult r) { res[0] = r; }
                });
        TestSupport.idleUntil(() -> res[0] != null);
        // Code 0 is the only code accepted as a successful creation.
        assertEquals(0, res[0].getCode());
        return mail;
    }

    private String loggedInNewAccount(String psw) {
        String mail = newAccount(psw);
        login(mail, psw);
        // The wait ends once the menu greets the new user as "Luca".
        waitText(R.id.menu_user_tv, "Luca");
        return mail;
    }

    private CrmResponseResult autoLogin() {
        final CrmResponseResult[] res = {null};
        crm.autoLogin(true, new CrmFeedHelper.LoginFeedListener() {
            public void onStartSync() { }
            // Success gives CrmUserDataV3 and failure gives a plain CrmResponseResult, so callers
            // check getCode or cast.
            public void onDataReady(CrmUserDataV3 u) { res[0] = u; }
            public void onError(CrmResponseResult r) { res[0] = r; }
        });
        TestSupport.idleUntil(() -> res[0] != null);
        return res[0];
    }

    private Badge badge() {
        final Badge[] badge = {null};
        // The forced retrieve goes to the CRM every time; an error leaves the result null, so
        // idleUntil fails on time-out.
        crm.retrieveBadge(true, new CrmFeedHelper.RetrieveBadgeListener() {
            public void onDataReady(Badge b) { badge[0] = b; }
            public void onError() { }
            public void onStartSync() { }
        });
        TestSupport.idleUntil(() -> badge[0] != null);
        return badge[0];
    }

    private GNotification notifications() {
        final GNotification[] n = {null};
        // Forced like badge(), so each poll in the read-flag check sees the CRM's current state.
        crm.retrieveNotification(true, new CrmFeedHelper.RetrieveGNotificationListener() {
            public void onDataReady(GNotification g) { n[0] = g; }
            public void onError() { }
            public void onStartSync() { }
        });
        TestSupport.idleUntil(() -> n[0] != null);
        return n[0];
    }
}
