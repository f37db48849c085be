package com.samsung.overmob.mygalaxy.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.samsung.overmob.easysociallogin.EasySocialLogin;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.twitter.sdk.android.Twitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class OtherScratchTest {
    MainActivityV3 act;

    void start() {
        TestSupport.resetSingletons(CrmFeedHelper.class, HttpManager.class);
        act = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        TestSupport.idleUntil(() -> true);
    }
    View view(int id) { return act.findViewById(id); }
    String text(int id) { return ((TextView) view(id)).getText().toString(); }
    void login() {
        act.updateMainContent("MyLoginFragment", null);
        TestSupport.idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("MyLoginFragment") != null);
    }

    @Test
    public void twitter() {
        TestSupport.startStubs();
        start();
        login();
        view(R.id.login_twitter).performClick();
        assertTrue(Twitter.hasPendingLogin());
        long id = System.nanoTime();
        Twitter.completeLogin(id, "luigi", "tok1", "sec1");
        TestSupport.idleUntil(() -> view(R.id.login_ll_register).getVisibility() == View.VISIBLE);
        System.out.println("FORM name=" + text(R.id.login_data_name) + " surname=" + text(R.id.login_data_surname) + " mail=" + text(R.id.login_data_email) + " enabled=" + view(R.id.login_data_email).isEnabled());
        ((TextView) view(R.id.login_data_surname)).setText("Neri");
        ((TextView) view(R.id.login_data_email)).setText("luigi" + id + "@example.it");
        view(R.id.login_data_nascita).setTag("" + new GregorianCalendar(1991, 4, 12).getTimeInMillis());
        view(R.id.profile_male).performClick();
        view(R.id.login_check_tc).performClick();
        view(R.id.login_check_privacy).performClick();
        ShadowDialog.reset();
        view(R.id.login_people_register_btn).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        System.out.println("REG " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("SESSION after register " + Twitter.getSessionManager().getActiveSession());
        login();
        view(R.id.login_twitter).performClick();
        Twitter.completeLogin(id, "luigi", "tok2", "sec2");
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Luigi"));
        System.out.println("PREF " + App.getSharedPrefs().getString("social_login", ""));
        // new process: no profile, no in-memory twitter session
        EasySocialLogin.getInstance(act).removeData();
        Twitter.getSessionManager().clearActiveSession();
        start();
        System.out.println("PENDING " + Twitter.hasPendingLogin());
        Twitter.completeLogin(id, "luigi", "tok3", "sec3");
        TestSupport.idleUntil(() -> text(R.id.menu_user_tv).equals("Luigi"));
        System.out.println("TWITTER OK");
    }

    @Test
    public void samsung() {
        TestSupport.startStubs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        start();
        login();
        view(R.id.login_samsung).performClick();
        TestSupport.idleUntil(() -> true);
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        System.out.println("SA1 " + r.intent + " " + r.requestCode);
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, null);
        r = shadowOf(act).getNextStartedActivityForResult();
        System.out.println("SA2 " + r.intent + " " + r.requestCode);
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, null);
        r = shadowOf(act).getNextStartedActivityForResult();
        System.out.println("SA3 " + r.intent + " " + r.requestCode);
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "satok").putExtra("user_id", "sa77"));
        TestSupport.idleUntil(() -> view(R.id.login_ll_register).getVisibility() == View.VISIBLE);
        System.out.println("SAMSUNG OK");
    }
}
