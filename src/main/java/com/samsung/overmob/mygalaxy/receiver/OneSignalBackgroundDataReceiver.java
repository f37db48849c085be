/*
 * Handles OneSignal background data pushes by reading the JSON object found under custom.a in the
 * data bundle. A cache_invalidate array drops cached responses for the background, catalog or
 * structure feeds. A call_url field triggers a request to that URL, and its result is only logged.
 * Each step parses the payload separately inside its own try block, so a failure in the first,
 * including a missing bundle, still lets the second run.
 */
package com.samsung.overmob.mygalaxy.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.samsung.overmob.mygalaxy.manager.ParamManager;
import com.samsung.overmob.mygalaxy.network.FeedHelper;
import com.samsung.overmob.mygalaxy.network.HttpManager;
import com.samsung.overmob.mygalaxy.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneSignalBackgroundDataReceiver extends WakefulBroadcastReceiver {

    private static final String FIELD_DATA = "data";
    private static final String FIELD_CACHE_INVALIDATE = "cache_invalidate";
    private static final String FIELD_CACHE_INVALIDATE_CATALOG = "catalog";
    private static final String FIELD_CACHE_INVALIDATE_STRUCTURE = "structure";
    private static final String FIELD_CACHE_INVALIDATE_BACKGROUND = "background";
    private static final String FIELD_CALL_URL = "call_url";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra(FIELD_DATA); // Il bundle principale, se esiste, si chiama data

        try {
            L.i("OneSignal NotificationTable title: " + bundle.getString("title"));
            L.i("OneSignal Is Your App Active: " + bundle.getBoolean("isActive"));
            L.i("OneSignal data additionalData: " + bundle.getString("custom"));

            // The payload is a JSON string whose nested object "a" holds the custom fields; a
            // missing key throws and is caught below.
            JSONObject custom = new JSONObject(bundle.getString("custom")).getJSONObject("a");

            if (custom.has(FIELD_CACHE_INVALIDATE) && !custom.isNull(FIELD_CACHE_INVALIDATE)) {
                JSONArray invalidateCache = custom.getJSONArray(FIELD_CACHE_INVALIDATE);

                if (invalidateCache != null) {
                    L.d("onReceive invalidateCache: " + invalidateCache);

                    // Each entry maps to one feed; for example, ["catalog","structure"]
                    // invalidates two cache keys, and unknown strings are skipped.
                    for (int i = 0; i < invalidateCache.length(); i++) {
                        String key = invalidateCache.getString(i);

                        if (FIELD_CACHE_INVALIDATE_BACKGROUND.equals(key)) {
                            // The key is the feed path joined with ?p= and the current
                            // ParamManager value for that feed.
                            HttpManager.invalidateCache("it/api/v1/feedservice/getBackground" + "?p=" + ParamManager.getBackgroundParam());
                        } else if (FIELD_CACHE_INVALIDATE_CATALOG.equals(key)) {
                            HttpManager.invalidateCache("it/api/v1/feedservice/getCatalog" + "?p=" + ParamManager.getCatalogParam());
                        } else if (FIELD_CACHE_INVALIDATE_STRUCTURE.equals(key)) {
                            HttpManager.invalidateCache("it/api/v1/feedservice/getStructure" + "?p=" + ParamManager.getStructureParam());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, from a null bundle to malformed JSON, is logged and ends only this
            // step.
            L.d("Err gestito2: " + t.getMessage());
        }

        try {
            JSONObject custom = new JSONObject(bundle.getString("custom")).getJSONObject("a");
            if (custom.has(FIELD_CALL_URL)) {
                String callUrl = custom.getString(FIELD_CALL_URL);

                if (callUrl != null) {
                    L.d("onReceive callUrl: " + callUrl);

                    // The request runs through FeedHelper. Only a successful result is logged, and
                    // the start and error callbacks do nothing.
                    FeedHelper.getInstance(context).retrieveTest(callUrl,  new FeedHelper.TestFeedListener() {

                        @Override
                        public void onStartSync() {
                        }

                        @Override
                        public void onDataReady(String result) {
                            L.d("onReceive callUrl: " + result);
                        }

                        @Override
                        public void onErrorSync(Exception error, int responseStatus) {
                        }
                    });
                }
            }
        } catch (Throwable t) {
            // Errors in the call_url step are logged and swallowed, so onReceive returns without
            // throwing.
            L.d("Err gestito3: " + t.getMessage());
        }
    }
}
