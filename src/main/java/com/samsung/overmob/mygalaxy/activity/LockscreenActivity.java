/*
 * Shows a full-screen promotional lock screen above the keyguard once the background feed supplies
 * at least one entry, and closes itself otherwise. onCreate fetches the feed, init picks one entry
 * in rotation and binds its teaser, icon and image, and onResume starts the minute clock and an
 * 8-second timer that relocks the device through DevicePolicyManager. A touch listener on the
 * unlock area turns drags into scaling and fading. On release it opens the camera or lock
 * settings, follows the promotion's action, or snaps the views back. A broadcast receiver replays
 * the icon bounce and the arrow hints each time it fires.
 */
package com.samsung.overmob.mygalaxy.activity;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.background.Background;
import com.samsung.overmob.mygalaxy.data.background.LockscreenData;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.LoadAsyncImage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.util.ArrayList;
import java.util.Calendar;

public class LockscreenActivity extends FragmentActivity {

    /**
     * Set in onCreate and read through getInstance; it is not cleared in onDestroy, so it keeps
     * pointing at the most recently created activity.
     */
    private static LockscreenActivity instance;

    /**
     * Filled from the feed in onDataReady; init and openPromotion index into it with promoCounter,
     * so neither may run before the feed has delivered data.
     */
    private ArrayList<LockscreenData> lockscreenDataList;

    /**
     * Shared-preferences key holding the index of the next promotion to show, kept across
     * launches.
     */
    private static final String PREF_LOCK_COUNTER = "lockerImageCounter";
    /**
     * Guards disableKeyguard so the dismiss flag is added to the window at most once per activity
     * instance.
     */
    private boolean keyguardDisabled;
    private ClockUpdaterTask clockUpdaterTask;
    /**
     * Static, so the relock runnable outlives a single activity instance and is reused by later
     * calls to refreshWatchDog.
     */
    protected static WakeLockTask wakeLockTask;
    protected Handler myHandler = new Handler();
    /**
     * Milliseconds without a refresh after which WakeLockTask locks the device.
     */
    protected static final long DELAY_WAKELOCK = 8000;
    private LockscreenOnTouchListener unlockTouchListener;
    /**
     * Index into lockscreenDataList chosen by init; openPromotion reuses it so the opened action
     * matches the promotion on screen.
     */
    int promoCounter;

    /**
     * Per-arrow count of finished fade-ins; each arrow stops and hides at 15, and the receiver
     * resets all three before restarting them.
     */
    int arrowRepeat1 = 0, arrowRepeat2 = 0, arrowRepeat3 = 0;

    /**
     * Returns the most recently created activity, or null if onCreate has not run yet; both
     * branches yield the same field value.
     */
    public static LockscreenActivity getInstance() {
        if (instance != null) {
            return instance;

        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is built with it.
        setTheme(R.style.LockscreenActivity);

        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.locker_activity);
        // Listens for intents carrying the literal action string "SCREEN_ON"; the matching
        // unregisterReceiver is in onDestroy.
        registerReceiver(lockscreenReceiver, new IntentFilter("SCREEN_ON"));
        // Lets the window appear above the keyguard; the keyguard itself is only dismissed later,
        // by disableKeyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        FeedHelper.getInstance(LockscreenActivity.this).retrieveBackground(
                false, new FeedHelper.BackgroundFeedListener() {
                    @Override
                    public void onStartSync() {

                    }

                    @Override
                    public void onDataReady(Background data) {
                        lockscreenDataList = data.lockscreen;
                        // An empty feed closes the activity, since init would have no entry to
                        // display; a feed error below does the same.
                        if (lockscreenDataList.size() > 0) {
                            GaTrackingManager.trackScreen("Schermata Lockscreen");
                            init();
                        } else {
                            L.d("LockscreenActivity no data, finish()");
                            finish();
                        }
                    }

                    @Override
                    public void onErrorSync(Exception e) {
                        L.d("LockscreenActivity onErrorSync, finish()");
                        finish();
                    }
                });
    }

    /**
     * Chooses the promotion by round robin and wires the views. Example with three entries: a
     * stored counter of 1 shows entry 1 and stores 2; a stored 3 is out of range, so entry 0 is
     * shown and 1 is stored. The stored value is only wrapped when read, so it may briefly equal
     * the list size.
     */
    private void init() {
        Typeface tfRoboto = Typeface.createFromAsset(getAssets(),
                "Roboto-Regular.ttf");
        Typeface tfLight = Typeface.createFromAsset(getAssets(),
                "Roboto-Light.ttf");
        SharedPreferences prefsPin = App.getSharedPrefs();

        promoCounter = prefsPin.getInt(PREF_LOCK_COUNTER, 0);
        if (promoCounter >= lockscreenDataList.size()) {
            promoCounter = 0;
        }

        // The counter is advanced before the views are bound, so the next launch moves on even if
        // binding fails; commit writes synchronously.
        prefsPin.edit().putInt(PREF_LOCK_COUNTER, promoCounter + 1).commit();

        try {
            LockscreenData lockscreenData = lockscreenDataList.get(promoCounter);
            GaTrackingManager.trackEvent("Schermata Lockscreen", lockscreenData.getTitle(), "SHOW_PROMOTION",
                    null);

            TextView textPromo = (TextView) findViewById(R.id.locker_text_promo);
            // The teaser is parsed as HTML, so markup in the feed text is shown as styled text.
            textPromo.setText(Html.fromHtml(lockscreenData.getTeaser()));
            LoadAsyncImage.loadImage(lockscreenData.getIcon(),
                    (ImageView) findViewById(R.id.locker_icon_promo));
            LoadAsyncImage.loadImage(lockscreenData.getImage(),
                    (ImageView) findViewById(R.id.locker_promo_image));

            RelativeLayout llUnlock = (RelativeLayout) findViewById(R.id.locker_area_unlock);
            // The listener is created once and reused, so it keeps its touch state if init runs
            // again.
            if (unlockTouchListener == null) {
                unlockTouchListener = new LockscreenOnTouchListener(findViewById(R.id.locker_root));
            }
            llUnlock.setOnTouchListener(unlockTouchListener);

            TextView timeText = (TextView) findViewById(R.id.locker_timeText);
            TextView dayText = (TextView) findViewById(R.id.locker_dayText);
            timeText.setTypeface(tfLight);
            dayText.setTypeface(tfRoboto);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Held as a field so a touch that starts on the promo icon can cancel a bounce that is still
     * running.
     */
    AnimatorSet promoIconAnimator = null;

    /**
     * Builds eight translations played one after another, each going up and then back down, with
     * heights that shrink and scale with the screen height. setDuration on the set applies 700 ms
     * to every child, so one full bounce lasts 8 × 700 = 5600 ms.
     */
    public void iconAnim() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // With a height of 1920 the icon bounces
        // 160, 120, 96 and 80 px.
        int height = size.y;
        promoIconAnimator = new AnimatorSet();
        View v = findViewById(R.id.locker_icon_promo);

        promoIconAnimator.playSequentially(
                ObjectAnimator.ofFloat(v, "translationY", 0, -height / 12),
                ObjectAnimator.ofFloat(v, "translationY", -height / 12, 0),
                ObjectAnimator.ofFloat(v, "translationY", 0, -height / 16),
                ObjectAnimator.ofFloat(v, "translationY", -height / 16, 0),
                ObjectAnimator.ofFloat(v, "translationY", 0, -height / 20),
                ObjectAnimator.ofFloat(v, "translationY", -height / 20, 0),
                ObjectAnimator.ofFloat(v, "translationY", 0, -height / 24),
                ObjectAnimator.ofFloat(v, "translationY", -height / 24, 0)
        );

        promoIconAnimator.setDuration(700).start();

    }

    /**
     * Schedules a task to go back to locked screen if phone is unlocked in the
     * future.
     */
    public void refreshWatchDog() {

        // Removing the queued task before reposting keeps at most one relock pending on this
        // handler, so each call restarts the full 8-second countdown instead of adding another.
        if (wakeLockTask != null) {

            myHandler.removeCallbacks(wakeLockTask);

        } else {

            wakeLockTask = new WakeLockTask();

        }

        myHandler.postDelayed(wakeLockTask, DELAY_WAKELOCK);

    }

    private void disableKeyguard() {

        if (!keyguardDisabled) {
            // Asks the system to dismiss the keyguard so that whatever opens next is reachable;
            // called before launching the camera, settings or a promotion.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            keyguardDisabled = true;

            L.d("FLAG_DISMISS_KEYGUARD");

        }

    }

    /**
     * Draws the time and date right away and schedules ClockUpdaterTask to fire on the next minute
     * boundary.
     */
    private void refreshTime() {

        TextView timeTextView = (TextView) findViewById(R.id.locker_timeText);
        Calendar now = Calendar.getInstance();
        // Minutes and hours are zero-padded to two digits, so 9:05 shows as "09:05".
        String min = "" + now.get(Calendar.MINUTE);

        if (min.length() < 2) {
            min = "0" + min;
        }

        String hour = "" + now.get(Calendar.HOUR_OF_DAY);
        if (hour.length() < 2) {
            hour = "0" + hour;
        }

        timeTextView.setText(hour + ':' + min);

        TextView dayTextView = (TextView) findViewById(R.id.locker_dayText);
        String[] days_array = getResources().getStringArray(R.array.days_array);
        String[] month_array = getResources().getStringArray(
                R.array.month_array);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 and is used as is, so days_array is read from
        // index 1 upward; MONTH runs from 0, so month_array is read from index 0.
        dayTextView.setText(days_array[now.get(Calendar.DAY_OF_WEEK)] + ", "
                + now.get(Calendar.DAY_OF_MONTH) + ' ' + month_array[now.get(Calendar.MONTH)]);


        // Time left in the current minute. At 10:42:15 the seconds give 60000 − 15000 = 45000 ms,
        // so the next update lands at about 10:43:00; milliseconds are ignored, so it can be up to
        // a second late.
        long delayMilliSec = 60000 - (Calendar.getInstance()
                .get(Calendar.SECOND) * 1000);

        if (clockUpdaterTask == null) {

            clockUpdaterTask = new ClockUpdaterTask();

        }

        // postAtTime takes an uptime timestamp, which is why the delay is added to
        // SystemClock.uptimeMillis rather than to wall-clock time.
        myHandler.postAtTime(clockUpdaterTask,
                SystemClock.uptimeMillis() + delayMilliSec);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock and the relock timer while the activity is not in front; onResume
        // restarts both.
        myHandler.removeCallbacks(clockUpdaterTask);
        myHandler.removeCallbacks(wakeLockTask);
    }

    /**
     * Back is swallowed so the lock screen cannot be left without a gesture.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(lockscreenReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both run on every resume, so returning to the activity redraws the clock and restarts
        // the 8-second relock countdown.
        refreshTime();
        refreshWatchDog();

        L.d("onResume");
    }

    /**
     * Updates only the time text, not the date, then queues itself every 60000 ms after the first
     * aligned run from refreshTime.
     */
    private class ClockUpdaterTask implements Runnable {

        @Override
        public void run() {

            TextView timeTextView = (TextView) findViewById(R.id.locker_timeText);
            Calendar now = Calendar.getInstance();

            String min = "" + now.get(Calendar.MINUTE);
            if (min.length() < 2) {
                min = "0" + min;
            }

            String hour = "" + now.get(Calendar.HOUR_OF_DAY);
            if (hour.length() < 2) {
                hour = "0" + hour;
            }

            timeTextView.setText(hour + ':' + min);

            L.e("REFRESH MINUTE");

            // A fresh instance is stored in the field before posting, so the removeCallbacks call
            // in onPause matches the runnable that is actually queued.
            clockUpdaterTask = new ClockUpdaterTask();

            myHandler.postDelayed(clockUpdaterTask, 60000);

        }

    }

    /**
     * Locks the device immediately when the watchdog expires.
     */
    private class WakeLockTask implements Runnable {

        @Override
        public void run() {

            DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // lockNow throws SecurityException when the app is not an active device administrator;
            // any exception is dropped, so without admin rights the timer has no effect.
            try {
                mDPM.lockNow();
            } catch (Exception ex) {
                // ignore
            }

        }

    }

    /**
     * Dismisses the keyguard, records the open event, hands the entry's action and content to
     * ActionManagerExternal and closes the lock screen. It relies on promoCounter as set by init.
     */
    public void openPromotion() {
        disableKeyguard();

        LockscreenData lockscreenData = lockscreenDataList.get(promoCounter);

        L.d("position: " + promoCounter);
        L.d("action: " + lockscreenData.getAction());
        L.d("content: " + lockscreenData.getContentAction());

        GaTrackingManager.trackEvent("Schermata Lockscreen", lockscreenData.getTitle(), "OPEN_PROMOTION",
                null);

        L.d("ActionManagerExternal: " + lockscreenData.getAction() + " : " + lockscreenData.getContentAction());
        ActionManagerExternal.actionManger(LockscreenActivity.this,
                lockscreenData.getAction(),
                lockscreenData.getContentAction());

        finish();

    }


    /**
     * Tracks one gesture at a time. ACTION_DOWN records the start point and which target it hit,
     * ACTION_MOVE gives live feedback for that target, and ACTION_UP or ACTION_CANCEL either acts
     * on it or resets the views.
     */
    private class LockscreenOnTouchListener implements View.OnTouchListener {
        /**
         * Start point of the current gesture, in the touched view's coordinates; ACTION_UP and the
         * delayed launch both test targets against it, not against the release point.
         */
        float originX = 0, originY = 0;

        ImageView settings;

        ImageView camera;

        ImageView settingsIcon;

        ImageView cameraIcon;

        ImageView bkg;

        ImageView promo;

        TextView promoText;

        /**
         * Set on ACTION_DOWN for each target under the finger and cleared on a short release or a
         * cancel; when more than one is set, ACTION_MOVE favours settings, then camera, then
         * promo.
         */
        boolean containsSetting = false, containsCamera = false, containsPromo = false;

        /**
         * v is the activity root, so all lookups resolve views of the lock screen layout.
         */
        public LockscreenOnTouchListener(View v) {
            settings = (ImageView) v.findViewById(R.id.locker_setting);
            camera = (ImageView) v.findViewById(R.id.locker_camera);
            settingsIcon = (ImageView) v.findViewById(R.id.locker_setting_icon);
            cameraIcon = (ImageView) v.findViewById(R.id.locker_camera_icon);
            bkg = (ImageView) v.findViewById(R.id.locker_promo_image);
            promo = (ImageView) v.findViewById(R.id.locker_icon_promo);
            promoText = (TextView) v.findViewById(R.id.locker_text_promo);
        }

        public boolean onTouch(final View v, MotionEvent event) {

            boolean isTouchEaten = false;

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float disY;
            int width = size.x;
            int height = size.y;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // Centred pivots make the later scale changes grow the icons around their
                    // middle.
                    settings.setPivotY(settings.getHeight() / 2);
                    settings.setPivotX(settings.getWidth() / 2);
                    camera.setPivotY(camera.getHeight() / 2);
                    camera.setPivotX(camera.getWidth() / 2);

                    originX = event.getX();
                    originY = event.getY();
                    if (contains(camera, originX, originY)) {
                        containsCamera = true;
                    }

                    if (contains(settings, originX, originY)) {
                        containsSetting = true;
                    }

                    if (contains(promo, originX, originY)) {
                        if (promoIconAnimator != null) promoIconAnimator.cancel();
                        containsPromo = true;
                    }

                    // Returning true for the down event lets the view keep receiving the move and
                    // up events of this gesture.
                    isTouchEaten = true;

                    break;

                case MotionEvent.ACTION_MOVE:

                    // calculate distance between touch and original position
                    float dis = (float) Math.sqrt((float) Math.pow(originX
                            - event.getX(), 2)
                            + ((float) Math.pow(originY - event.getY(), 2)));
                    disY = (originY - event.getY());

                    // Normalising by screen width makes the feedback independent of density.
                    // Example on a 1080 px wide screen: a 270 px drag gives dis 0.25 and scale 1 +
                    // 0.25 × 4 = 2.
                    dis = dis / width;

                    float scale = 1 + (dis * 4);
                    // The test holds once scale exceeds 10/3, and beyond that point growth is
                    // slowed to a tenth, so a 1080 px drag (scale 5) becomes 3 + 0.5 = 3.5.
                    if (scale > 3 + scale / 10) {

                        scale = 3 + (scale / 10);
                    }

                    if (containsSetting) {

                        settings.setScaleX(scale);
                        settings.setScaleY(scale);
                        settingsIcon.setAlpha(1 - Math.abs(dis));

                        // Dragging settings or camera keeps postponing the relock, so the device
                        // is not locked in the middle of a gesture.
                        refreshWatchDog();

                    } else if (containsCamera) {

                        camera.setScaleX(scale);
                        camera.setScaleY(scale);
                        cameraIcon.setAlpha(1 - Math.abs(dis));

                        refreshWatchDog();

                    } else if (containsPromo) {
                        L.d("DIS: " + disY);
                        // Only upward drags move the promo. The offset is capped at a third of the
                        // screen height, so alpha = 1 − disY/height stays at or above about 0.67
                        // and the 0.1 floor is not reached here.
                        if (disY > 0) {
                            if (disY > height / 3f) disY = height / 3f;
                            promo.setTranslationY(-disY);
                            float alpha = 1 - disY / height;
                            if (alpha < 0.1f) {
                                alpha = 0.1f;
                            }
                            promo.setAlpha(alpha);
                            promoText.setAlpha(alpha);
                        }
                    } else {

                        // A drag that starts on no target fades the background image, never below
                        // 0.1.
                        float alpha = 1 - Math.abs(dis);

                        if (alpha < 0.1f) {
                            alpha = 0.1f;
                        }

                        bkg.setAlpha(alpha);

                    }

                    isTouchEaten = false;

                    break;
                case MotionEvent.ACTION_UP:

                    // The release distance is normalised by the shorter screen side. On a 1080 ×
                    // 1920 portrait screen the divisor is 1080, so the 0.6 threshold is a drag of
                    // about 648 px.
                    dis = (float) Math.sqrt((float) Math.pow(originX - event.getX(), 2)
                            + ((float) Math.pow(originY - event.getY(), 2)));
                    if (width > height) {

                        dis = dis / height;

                    } else {

                        dis = dis / width;
                    }

                    // on action up of the setting/camera view, waits for an
                    // animation then
                    // fire the relative intent
                    if (Math.abs(dis) > 0.6f && !containsPromo) {

                        disableKeyguard();


                        // The 200 ms delay lets the current scale feedback show before the screen
                        // closes. The target is chosen from the starting point, so a long drag
                        // from empty space just finishes the activity, with the keyguard already
                        // dismissed.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean finish = true;
                                if (contains(camera, originX, originY)) {

                                    if (PermissionManager.checkPermission(
                                            getApplicationContext(),
                                            Manifest.permission.CAMERA)) {
                                        grantedCameraPermission();
                                    }
                                    else {
                                        // The screen stays open while the permission dialog is
                                        // shown; if the permission is then granted, the result
                                        // callback opens the camera.
                                        finish = false;
                                        // request code handled in onRequestPermissionsResult
                                        PermissionManager.showDialogWithoutHelper(LockscreenActivity.this, Manifest.permission.CAMERA,
                                                PermissionManager.RES_CAMERA);
                                    }

                                }

                                if (contains(settings, originX, originY)) {

                                    Intent intentSetting = new Intent(LockscreenActivity.this, SettingLockerActivity.class);

                                    startActivity(intentSetting);
                                }

                                if(finish) {
                                    finish();
                                    overridePendingTransition(
                                            R.anim.locker_activity_open,
                                            R.anim.locker_activity_close);
                                }
                            }
                        }, 200);


                    } else {

                        // Upward distance of the release from the start; positive means the finger
                        // moved up.
                        disY = originY - event.getY();

                        // A promo drag opens the promotion only if it ended more than a third of
                        // the screen height above its start, for example more than 640 px on a
                        // 1920 px tall screen; shorter drags fall through to the reset.
                        if (containsPromo && disY > height / 3) {
                            openPromotion();
                        } else {

                            containsSetting = false;
                            containsCamera = false;
                            containsPromo = false;
                            settings.setScaleX(1);
                            settings.setScaleY(1);
                            camera.setScaleX(1);
                            camera.setScaleY(1);
                            cameraIcon.setAlpha(1f);
                            settingsIcon.setAlpha(1f);
                            bkg.setAlpha(1f);
                            promo.setAlpha(1f);
                            promoText.setAlpha(1f);

                            // The promo icon slides back from its current offset over 300 ms
                            // instead of jumping into place.
                            AnimatorSet animPromo = new AnimatorSet();
                            animPromo.playTogether(ObjectAnimator.ofFloat(promo, "translationY", promo.getTranslationY(), 0));
                            animPromo.setDuration(300).start();

                        }

                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    L.d("ACTION_CANCEL");

                    // Cancel resets the flags, scale and alpha like a short release, but leaves
                    // the promo's translation as it is.
                    containsSetting = false;
                    containsCamera = false;
                    containsPromo = false;
                    settings.setScaleX(1);
                    settings.setScaleY(1);
                    camera.setScaleX(1);
                    camera.setScaleY(1);
                    cameraIcon.setAlpha(1f);
                    settingsIcon.setAlpha(1f);
                    bkg.setAlpha(1f);
                    promo.setAlpha(1f);
                    promoText.setAlpha(1f);

                    break;

            }

            return isTouchEaten;
        }

        /**
         * Hit test with strict bounds, so a point on the edge counts as outside. The event point
         * is relative to the touched view, while getX and getY are relative to each view's parent,
         * so the test lines up only when those frames coincide.
         */
        public boolean contains(View v, float x, float y) {
            boolean isContains = false;

            if (v.getX() < x && v.getWidth() + v.getX() > x) {
                if (v.getY() < y && v.getY() + v.getHeight() > y) {

                    isContains = true;
                }
            }

            return isContains;
        }

    }


    /**
     * Resets the arrow counters before restarting, so each broadcast gives every arrow a new run
     * of 15 fades.
     */
    BroadcastReceiver lockscreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            L.d("SCREEN ON");

            arrowRepeat1 = 0;
            arrowRepeat2 = 0;
            arrowRepeat3 = 0;
            iconAnim();
            arrowAnim();

        }
    };


    /**
     * Starts three arrow fade-ins staggered by 0, 200 and 400 ms. Each listener raises its counter
     * at the end of a run and restarts the same set with a 1000 ms offset, so every arrow plays 15
     * times and is then hidden. The offsets set here affect only the first run.
     */
    public void arrowAnim() {

        final ImageView arrow1 = (ImageView) findViewById(R.id.locker_arrow_3);
        final ImageView arrow2 = (ImageView) findViewById(R.id.locker_arrow_2);
        final ImageView arrow3 = (ImageView) findViewById(R.id.locker_arrow_1);

        final Animation animationIn1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.arrow_fade_in);
        final Animation animationIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.arrow_fade_in);
        final Animation animationIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.arrow_fade_in);


        final AnimationSet animationSet1 = new AnimationSet(false);
        animationSet1.addAnimation(animationIn1);

        final AnimationSet animationSet2 = new AnimationSet(false);
        animationSet2.addAnimation(animationIn2);
        animationSet2.setStartOffset(200);

        final AnimationSet animationSet3 = new AnimationSet(false);
        animationSet3.addAnimation(animationIn3);
        animationSet3.setStartOffset(400);


        animationSet1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowRepeat1++;
                if (arrowRepeat1 < 15) {
                    animationSet1.setStartOffset(1000);
                    arrow1.startAnimation(animationSet1);
                } else {
                    arrow1.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        arrow1.startAnimation(animationSet1);

        animationSet2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowRepeat2++;
                if (arrowRepeat2 < 15) {
                    animationSet2.setStartOffset(1000);
                    arrow2.startAnimation(animationSet2);
                } else {
                    arrow2.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        arrow2.startAnimation(animationSet2);


        animationSet3.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowRepeat3++;
                if (arrowRepeat3 < 15) {
                    animationSet3.setStartOffset(1000);
                    arrow3.startAnimation(animationSet3);
                } else {
                    arrow3.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        arrow3.startAnimation(animationSet3);

    }

    /**
     * Opens the system image-capture activity and closes the lock screen with the same transition
     * as the other exits.
     */
    public void grantedCameraPermission() {

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivity(intentCamera);
        finish();

        overridePendingTransition(
                R.anim.locker_activity_open,
                R.anim.locker_activity_close);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        L.d("onRequestPermissionsResult");
        // Other request codes are ignored, and a denied camera request leaves the lock screen
        // open.
        switch (requestCode) {
            case PermissionManager.RES_CAMERA:
                // Matches the request code used for the camera permission dialog in the touch
                // listener.
                if (PermissionManager.isGranted(this, permissions,
                        grantResults)) {
                    grantedCameraPermission();
                }
                break;

            default:
                break;
        }
    }


    }
