import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.android.gms.location.Geofence;
import com.onesignal.OneSignal;
import com.samsung.overmob.mygalaxy.system.DeviceHost;
import com.samsung.overmob.stubs.StubServers;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start example: does the host's part for one run of the app under Robolectric. It starts the
 * stand-in servers, boots the host's Samsung phone (DeviceHost; model -Dstart.model, SM-G950F by
 * default), starts the component named by -Dstart.component (an activity, by default the launcher
 * MainActivityV3; a receiver gets a broadcast, a service is started) with the extras of
 * -Dstart.extras ("k=v;k2=v2") and the action of -Dstart.action, lets its looper and network calls
 * finish (the host's download manager completes what the app enqueued), prints the services
 * started, the alarms set, the geofences registered, the notifications posted and the texts that
 * the screen (and a dialog over it) shows, and writes a screenshot to target/start.png. As the device and the push
 * and location services would: -Dstart.location="lat,lng" is the device's location (permission
 * granted), -Dstart.geofence=REQUEST_ID enters that fence (delivered to
 * service.GeofenceTransitionsIntentService), -Dstart.push=JSON opens a push notification with that
 * additional data, -Dstart.pushdata=JSON sends the push background broadcast, -Dstart.then=ACTION
 * sends a system broadcast after the component has started (e.g. the screen turning off). Run it through the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceHost.ShadowBuilder.class, DeviceHost.ShadowFusedLocationApi.class,
        DeviceHost.ShadowGeofencingApi.class, DeviceHost.ShadowPlayServicesUtil.class, DeviceHost.ShadowGoogleAuthUtil.class,
        DeviceHost.ShadowDownloads.class, DeviceHost.ShadowPdfRenderer.class, DeviceHost.ShadowPdfPage.class,
        DeviceHost.ShadowGraphRequest.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.internal.location",
                "com.google.android.gms.auth", "com.facebook"})
public class StartExample {

    private static final String PKG = "com.samsung.overmob.mygalaxy";

    @Test
    public void start() throws Exception {
        StubServers.start();
        DeviceHost.boot(System.getProperty("start.model", "SM-G950F"));
        String component = System.getProperty("start.component", "activity.MainActivityV3");
        Class<?> cls = Class.forName(PKG + "." + component);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PKG, cls.getName()));
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty())
            intent.setAction(action);
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Application app = RuntimeEnvironment.getApplication();
        String location = System.getProperty("start.location", "");
        if (!location.isEmpty()) {
            String[] ll = location.split(",");
            DeviceHost.location = DeviceHost.location(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            String fence = System.getProperty("start.geofence", "");
            if (!fence.isEmpty())
                intent = DeviceHost.geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_ENTER, fence,
                        Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        }
        String push = System.getProperty("start.push", "");
        if (!push.isEmpty())
            OneSignal.deliverNotificationOpened("", new JSONObject(push), false);
        String pushData = System.getProperty("start.pushdata", "");
        if (!pushData.isEmpty())
            OneSignal.sendBackgroundBroadcast(app, "My Galaxy", new JSONObject(pushData), false);

        Activity activity = null;
        if (!push.isEmpty() || !pushData.isEmpty()) {
            // the push service is the starter
        } else if (Activity.class.isAssignableFrom(cls)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
            activity = c.setup().get();
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            app.sendBroadcast(intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        settle();
        String then = System.getProperty("start.then", "");
        if (!then.isEmpty()) {
            app.sendBroadcast(new Intent(then));
            settle();
        }
        for (Intent service : shadowOf(app).getAllStartedServices())
            System.out.println("service started: " + service);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            System.out.println("alarm: type " + a.getType() + ", interval " + a.getIntervalMs() + " ms, target "
                    + shadowOf(a.operation).getSavedIntent());
        for (Geofence g : DeviceHost.geofences)
            System.out.println("geofence: " + g.getRequestId());
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications())
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));

        // an activity started by the component (e.g. a receiver or a push) is the one shown
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            System.out.println("started: " + next);
            if (activity == null && next.getComponent() != null && next.getComponent().getPackageName().equals(PKG)) {
                Class<? extends Activity> a = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(a, next).setup().get();
                settle();
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        if (activity == null)
            return;
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        screenshot(root, new File("target/start.png"));
    }

    /** Runs the main looper, its clock too, while network calls come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("text: " + ((TextView) v).getText().toString().replace('\n', ' '));
        else if (!(v instanceof TextView) && v.getContentDescription() != null && v.getContentDescription().length() > 0)
            System.out.println("description: " + v.getContentDescription());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }

    private static void screenshot(View root, File file) throws Exception {
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getPath());
    }
}
