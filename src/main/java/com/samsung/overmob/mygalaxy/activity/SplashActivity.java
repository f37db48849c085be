/*
 * A launch screen that tells the user this app can no longer be used and offers one button whose
 * action depends on the device model. onCreate records the screen view, then asks
 * MembersEnabledDevice which store the model belongs to. A model in either store list goes to
 * newApp, and any other model goes to pushNewWebSite. Both fill the same button and text view.
 * newApp's click handler opens the new app in the matching store, while pushNewWebSite's click
 * handler opens a web page through openUrl.
 */
package com.samsung.overmob.mygalaxy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.MembersEnabledDevice;
import com.samsung.overmob.mygalaxy.manager.ActionManagerInternal;
import com.samsung.overmob.mygalaxy.manager.GaTrackingManager;

import org.json.JSONException;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A hit is sent only if GaTrackingManager.initialize has already run; otherwise this call
        // is silently skipped.
        GaTrackingManager.trackScreen(GaTrackingManager.SCREEN_SPLASH);

        try {
            MembersEnabledDevice med = new MembersEnabledDevice();
            Log.d("MembersEnabledDevice", "MembersEnabledDevice success");
            // getStore returns "" for an unlisted model, so that model falls to the default
            // branch. It never returns null, so this string switch cannot throw on a null value.
            switch (med.getStore()) {
                case MembersEnabledDevice.STORE_PLAY:
                  newApp();
                    break;
                case MembersEnabledDevice.STORE_SA:
                    newApp();
                    break;
                default:
                    pushNewWebSite();
                    break;
            }
        } catch (JSONException e) {
            // If the embedded device list fails to parse, neither panel is set up and the screen
            // keeps its layout's initial state.
            Log.e("MembersEnabledDevice", "JSONException MembersEnabledDevice");
            e.printStackTrace();
        }
    }

    /**
     * Shows an Italian message saying this version no longer works and inviting the user to
     * download the new app.
     */
    private void newApp(){
        findViewById(R.id.dismiss_new_app).setVisibility(View.VISIBLE);
        String content = "<p>Ciao,<br/>" +
                "questa versione<br/>" +
                "dell'<b>app Samsung Members non è più utilizzabile</b>.</p>" +
                "<p><b>Scarica</b> quella nuova per continuare a essere aggiornato sulle ultime <b>news</b>, le <b>curiosità</b>, gli <b>eventi</b> e i <b>contenuti esclusivi</b> a te dedicati.</p>";
        TextView tv = (TextView) findViewById(R.id.dismiss_content);
        tv.setText(Html.fromHtml(content));

        findViewById(R.id.dismiss_new_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The lookup is rebuilt here instead of reusing the result from onCreate; the
                    // answer is the same because Build.MODEL and the embedded list are fixed.
                    MembersEnabledDevice med = new MembersEnabledDevice();
                    Log.d("MembersEnabledDevice", "MembersEnabledDevice success");
                    String packageName = "com.samsung.android.voc";
                    // There is no default branch, so a model in neither list would do nothing on
                    // click. newApp is only reached for listed models.
                    switch (med.getStore()){
                        case MembersEnabledDevice.STORE_PLAY:
                            ActionManagerInternal.openApp(getApplicationContext(), "playstore",
                                    packageName, true);
                            break;
                        case MembersEnabledDevice.STORE_SA:
                            ActionManagerInternal.openApp(getApplicationContext(), "samsungapp",
                                    packageName, true);
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("JSONException", "JSONException MembersEnabledDevice");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used for models in neither list. It reuses the same button and text view as newApp, but
     * relabels the button and links to a web page instead of a store.
     */
    public void pushNewWebSite (){
        findViewById(R.id.dismiss_new_app).setVisibility(View.VISIBLE);

        String content = "<p>Ciao,<br/>" +
                "l'<b>app Samsung Members non è più utilizzabile sul tuo dispositivo</b>.<br/><br/>" +
                "Continua a seguirci su <b>portal.example</b> per essere sempre aggiornato sulle nostre promozioni e ricevere assistenza per i tuoi prodotti.</p>";

        TextView tv = (TextView) findViewById(R.id.dismiss_content);
        tv.setText(Html.fromHtml(content));

        ((Button) findViewById(R.id.dismiss_new_app)).setText("VAI SU SAMSUNG MEMBERS");
        findViewById(R.id.dismiss_new_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is not an Activity, so the new-task flag is needed to
                // start an activity from it.
                SplashActivity.openUrl (getApplicationContext(), "https://portal.example/", true);
            }
        });
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW. Any failure, such as no app being able to
     * handle the link, is caught and only printed, so the caller never sees an error.
     */
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            i.setData(Uri.parse(url));
            // setFlags replaces all of the intent's flags; the intent is fresh, so it has none to
            // lose.
            if (newTask) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
