/*
 * Checks settings and lock-screen behaviour through shared preferences and the services and
 * activities each action starts or stops. In settings, the proximity switch stops or restarts
 * GeoFencingService and asks for location permission, and the locker row opens
 * SettingLockerActivity. That activity turns LockscreenService on only after the terms dialog is
 * accepted. LockscreenService then shows LockscreenActivity on a share of screen-off events set by
 * preference counters. Boot starts the services and the daily BackgroundAlarmReceiver alarm, and a
 * package replace clears the preferences. Tests seed and read the preferences directly by key.
 */
package com.samsung.overmob.mygalaxy.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.LockscreenActivity;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.activity.SettingLockerActivity;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.receiver.BackgroundAlarmReceiver;
import com.samsung.overmob.mygalaxy.service.GeoFencingService;
import com.samsung.overmob.mygalaxy.service.LockscreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, My Lock Screen and the boot broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        TestSupport.resetSingletons(FeedHelper.class, HttpManager.class);
        app = RuntimeEnvironment.getApplication();
        prefs = App.getSharedPrefs();
    }

    /**
     * Returns null for a missing intent, so an assert on "no service started" compares null
     * instead of throwing.
     */
    static String cls(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void settingsSwitchLocationAndOpenLocker() {
        // Written before the activity starts, so the launch already finds the flag set.
        prefs.edit().putBoolean(MainActivityV3.PROXIMITY_ALREADY_REQUIRED, true).commit();
        final MainActivityV3 a = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        TestSupport.tap(a.findViewById(R.id.menu_settings));
        // The settings screen is added asynchronously; the started-service queue is then drained
        // so later asserts see only what the switch causes.
        TestSupport.idleUntil(() -> a.findViewById(R.id.setting_proximity_switch) != null);
        while (shadowOf(app).getNextStartedService() != null) ;
        SwitchCompat sw = (SwitchCompat) a.findViewById(R.id.setting_proximity_switch);
        assertTrue(sw.isChecked());

        // Turning the switch off writes false and stops GeoFencingService; the getBoolean default
        // of true makes the assert fail if the key is never written.
        sw.performClick();
        assertFalse(prefs.getBoolean("setting_proximity_is_active", true));
        assertEquals(GeoFencingService.class.getName(), cls(shadowOf(app).getNextStoppedService()));

        sw.performClick();
        // Turning it back on asks for location with request code 95 and starts the service before
        // the answer arrives.
        assertEquals(95, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(GeoFencingService.class.getName(), cls(shadowOf(app).getNextStartedService()));
        // A denial unchecks the switch and writes false to the setting again.
        a.onRequestPermissionsResult(95, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(sw.isChecked());
        assertFalse(prefs.getBoolean("setting_proximity_is_active", true));

        // The locker preference is unset here, so the row reads as off.
        assertEquals("Disattiva", ((TextView) a.findViewById(R.id.setting_locker_state)).getText().toString());
        a.findViewById(R.id.setting_locker_row).performClick();
        assertEquals(SettingLockerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockerTurnsOnOnlyWithTerms() {
        SettingLockerActivity a = Robolectric.buildActivity(SettingLockerActivity.class).setup().get();
        SwitchCompat toggle = (SwitchCompat) a.findViewById(R.id.locker_setting_toggle);
        // Without accepted terms the tap is refused: the switch stays off, the preference stays
        // false, a toast explains why and no service starts.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("locker", false));
        assertEquals("Accetta termini e condizioni per attivare My Lock Screen", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The terms row opens a dialog, and its check box records the acceptance the toggle needs.
        a.findViewById(R.id.locker_setting_termini).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.locker_conf_check).performClick();
        toggle.performClick();
        assertTrue(prefs.getBoolean("locker", false));
        // Turning the locker on stores 40 as the screen-off interval and starts LockscreenService
        // with screen_state "true".
        assertEquals(40, prefs.getInt("LockerShowOneTimeEvery", 0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockscreenService.class.getName(), cls(started));
        assertEquals("true", started.getStringExtra("screen_state"));

        // Turning it off writes false and stops the service.
        toggle.performClick();
        assertFalse(prefs.getBoolean("locker", true));
        assertEquals(LockscreenService.class.getName(), cls(shadowOf(app).getNextStoppedService()));
    }

    /**
     * Broadcasts a screen event and idles the looper so the service's registered receiver handles
     * it.
     */
    void screen(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsLockScreenPromo() {
        // shown on one screen-off in every LockerShowOneTimeEvery
        prefs.edit().putInt("LockerShowOneTimeEvery", 2).putInt("LockerShowCounter", 0).commit();
        // Starting the service registers its screen receiver. With an interval of 2 and a counter
        // of 0, the first screen-off shows the promo, the second does not and the third does.
        Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
        screen(Intent.ACTION_SCREEN_OFF);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), lock.getComponent().getClassName());
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockscreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Opens the lock screen with the intent recorded at the first screen-off.
        LockscreenActivity l = Robolectric.buildActivity(LockscreenActivity.class, lock).setup().get();
        final TextView promo = (TextView) l.findViewById(R.id.locker_text_promo);
        // The promo text arrives asynchronously.
        TestSupport.idleUntil(() -> promo.getText().length() > 0);
        assertEquals("Scopri i contenuti pensati per te", promo.getText().toString());
        // The clock shows two-digit hours and minutes.
        assertTrue(((TextView) l.findViewById(R.id.locker_timeText)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void bootStartsServicesAndDailyAlarm() {
        // With the locker on, the boot broadcast starts LockscreenService before
        // GeoFencingService, and the asserts take them in that order.
        prefs.edit().putBoolean("locker", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockscreenService.class.getName(), cls(shadowOf(app).getNextStartedService()));
        assertEquals(GeoFencingService.class.getName(), cls(shadowOf(app).getNextStartedService()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The boot receiver schedules a repeating daily alarm whose PendingIntent targets
        // BackgroundAlarmReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(BackgroundAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the update to versionCode 78 clears the prefs
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        // Every key is gone after the broadcast, the locker flag set above included.
        assertTrue(prefs.getAll().isEmpty());
    }
}
