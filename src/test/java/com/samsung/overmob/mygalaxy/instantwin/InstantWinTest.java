/*
 * Plays instant win games from MainActivityV3 against the feed and CRM stub servers. Each test
 * resets the CRM, HTTP and feed singletons and, where needed, logs in first. It then opens the
 * instant win screen through updateMainContent with a game id, waiting until the carousel has
 * content. Plays go through dialogs found with ShadowDialog, and scratching is simulated with
 * touch strokes. Results are checked in dialog texts, on the card, in the instant_win_history
 * preference, on the clipboard and in the activity started.
 */
package com.samsung.overmob.mygalaxy.instantwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.TestSupport;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.fragment.user.MyLoginFragment;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.view.InstantWinPagerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Instant win from the launcher against the feed and CRM stand-ins (stubs/data/feeds/structure.json,
 * vouchers.json; stubs/data/crm/accounts.json). Carousel: 506 (past), 501..505, 507 (future).
 */
@RunWith(RobolectricTestRunner.class)
public class InstantWinTest {

    MainActivityV3 act;

    @Before
    public void setUp() {
        TestSupport.startStubs();
        // Resets HttpManager too; resetSingletons cancels its queued requests before dropping it.
        TestSupport.resetSingletons(CrmFeedHelper.class, HttpManager.class, FeedHelper.class);
    }

    /** Opens the screen as the Home card does, and lets the carousel settle on its game. */
    private void open(String id) {
        // Idles once so the launcher's own startup settles before the content is swapped.
        act = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle b = new Bundle();
        b.putString("id", id);
        // Opens the fragment directly with the game id in a Bundle under "id", as the Home card
        // does.
        act.updateMainContent("InstantWinFragment", b);
        // runUntil lets delayed messages fire; the screen counts as ready once instant_content has
        // a child.
        TestSupport.runUntil(() -> act.findViewById(R.id.instant_content) != null && ((ViewGroup) act.findViewById(R.id.instant_content)).getChildCount() > 0);
        // A further 400 ms of clock lets the carousel settle on the chosen game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private String text(Object from, int id) {
        // Searches a Dialog's own views when given one, and the activity's views for anything
        // else.
        View v = from instanceof Dialog ? ((Dialog) from).findViewById(id) : act.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private Dialog play() {
        return dialogFrom(R.id.instant_card_button);
    }

    /**
     * Remembers the dialog shown before the click, so an older dialog is never mistaken for the
     * new one.
     */
    private Dialog dialogFrom(int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        act.findViewById(button).performClick();
        TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Logs in through the CRM singleton with the stub account's credentials. Any error fails the
     * test, and the wait ends when onDataReady sets the flag.
     */
    private static void login() {
        boolean[] done = {false};
        CrmFeedHelper.getInstance(RuntimeEnvironment.getApplication()).login("mario.rossi@example.it", "Galaxy2018", "", "", "", true,
                new CrmFeedHelper.LoginFeedListener() {
                    public void onStartSync() { }
                    public void onDataReady(CrmUserDataV3 userData) { done[0] = true; }
                    public void onError(CrmResponseResult r) { throw new AssertionError(r.toString()); }
                });
        TestSupport.runUntil(() -> done[0]);
    }

    /**
     * Sends a down, then moves every 10 px from fromX to toX at height y, then an up. For example,
     * 0 to 100 gives 11 moves.
     */
    private static void stroke(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (float x = fromX; x <= toX; x += 10)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void carouselPreselectsTheGivenGameAndShowsItsRules() {
        open("505");
        // Index 5 for game 505 follows the carousel order 506, 501, 502, 503, 504, 505, 507.
        assertEquals(5, ((InstantWinPagerContainer) act.findViewById(R.id.instant_pager_container)).getViewPager().getCurrentItem());
        assertEquals("Gratta e vinci Gear VR", text(act, R.id.instant_card_title));
        assertTrue(text(dialogFrom(R.id.instant_regolamento), android.R.id.message).contains("Regolamento «Gratta e vinci Gear VR»"));
    }

    @Test
    public void loggedOutPlayGoesToLogin() {
        open("501");
        // Logged out, play shows an alert whose negative button leads to the login screen.
        play();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.runUntil(() -> act.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MyLoginFragment);
    }

    @Test
    public void scratchRevealsTheWinAndTheCardKeepsTheVoucher() {
        login();
        open("501");
        Dialog d = play();
        View scratch = d.findViewById(R.id.instant_scratch_view);
        View close = d.findViewById(R.id.instant_dialog_close);
        // A quarter-width stroke must not reveal the result, so the close button stays hidden.
        stroke(scratch, 0, scratch.getWidth() / 4f, scratch.getHeight() / 2f);
        assertEquals(View.GONE, close.getVisibility());
        // Full-width strokes start at y = 20 and step a quarter of the height. With a height of
        // 400 they run at 20, 120, 220 and 320.
        for (float y = 20; y < scratch.getHeight(); y += scratch.getHeight() / 4f)
            stroke(scratch, 0, scratch.getWidth(), y);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The regex drops everything up to "Codice: ", across line breaks too, leaving only the
        // voucher code.
        String code = text(d, R.id.instant_scratch_text).replaceAll("(?s).*Codice: ", "");
        assertTrue(text(d, R.id.instant_scratch_text), code.startsWith("COVER-S8-"));

        close.performClick();
        // The history holds id, won flag and code, separated by commas. The same code must also
        // show on the card and be on the clipboard.
        assertEquals("501,true," + code, App.getSharedPrefs().getString("instant_win_history", ""));
        assertEquals("Codice: " + code, text(act, R.id.instant_card_content));
        assertEquals(code, ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        act.findViewById(R.id.instant_card_button).performClick();
        assertEquals("https://shop.example/cover-s8", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void wonGameWithAnEmptyVoucherShowsItsResult() {
        // Seeds a won entry with an empty code before opening. The card still shows the label with
        // nothing after it.
        App.getSharedPrefs().edit().putString("instant_win_history", "501,true,").commit();
        open("501");
        assertEquals("Codice: ", text(act, R.id.instant_card_content));
    }

    @Test
    public void lossThenARepeatedPlayIsRefused() {
        login();
        open("502");
        Dialog d = play();
        assertEquals("Peccato, non hai vinto. Ritenta!", text(d, R.id.instant_scratch_text));
        d.findViewById(R.id.instant_dialog_close).performClick();
        assertEquals("Peccato, non hai vinto. Ritenta!", text(act, R.id.instant_card_teaser));

        // a new session forgets the local history: the server still knows the play
        CrmFeedHelper.getInstance(act).logout();
        login();
        open("502");
        // Local history is gone after logout, so the refusal comes from the server, shown as the
        // already-played message.
        assertEquals(act.getString(R.string.instant_device_already_play), text(play(), android.R.id.message));
    }

    @Test
    public void webGameOpensItsUrl() {
        open("503");
        // The web game's button opens its URL directly, without a dialog.
        act.findViewById(R.id.instant_card_button).performClick();
        assertEquals("https://concorso.example/foto", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void appVoucherDialogCopiesTheCodeAndOpensTheApp() {
        open("504");
        Dialog d = play();
        assertTrue(text(d, R.id.instant_app_text).contains("MUSICA-GALAXY-2017"));
        // The code is already on the clipboard once the dialog shows. The open button then starts
        // an activity whose data is the package value.
        assertEquals("MUSICA-GALAXY-2017", ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        d.findViewById(R.id.instant_dialog_open).performClick();
        assertEquals("package=com.example.musica", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
