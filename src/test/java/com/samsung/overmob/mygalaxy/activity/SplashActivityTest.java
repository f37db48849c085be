/*
 * Checks the splash screen's dismiss notice per device model: it sets the model, reads the notice
 * text and button label, taps the button and reads the data of the activity it starts, so each
 * model's destination can be compared. A settings object built from empty JSON must give an empty
 * store.
 */
package com.samsung.overmob.mygalaxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.MembersEnabledDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The model is set before the activity is built so the screen decides on it. The result joins
     * notice text, button label and started intent data with '|', so one assertion can check all
     * three together.
     */
    private String tapFor(String model) {
        ShadowBuild.setModel(model);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String text = ((TextView) a.findViewById(R.id.dismiss_content)).getText().toString();
        Button b = (Button) a.findViewById(R.id.dismiss_new_app);
        b.performClick();
        return text + "|" + b.getText() + "|" + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
    }

    @Test
    public void membersModelsGoToTheirStoreOthersToTheWebsite() {
        String sa = tapFor("SM-A510F");
        assertTrue(sa, sa.contains("non è più utilizzabile") && sa.endsWith("samsungapps://ProductDetail/com.samsung.android.voc"));
        String play = tapFor("SM-G960F");
        assertTrue(play, play.endsWith("market://details?id=com.samsung.android.voc"));
        String other = tapFor("Pixel");
        assertTrue(other, other.contains("portal.example"));
        // Taking the text after the first '|' drops the notice, leaving only the button label and
        // the link that was opened.
        assertEquals("VAI SU SAMSUNG MEMBERS|https://portal.example/", other.substring(other.indexOf('|') + 1));
    }

    @Test
    public void settingsWithoutTheListsGiveNoStore() {
        assertEquals("", new MembersEnabledDevice(new JSONObject()).getStore());
    }
}
