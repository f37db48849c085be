// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), not served here.
// Hits are logged with android.util.Log and the last one kept in memory; none is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        if (analytics.isAppOptOut())
            return;
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null)
            hit.put("&cd", screenName);
        lastHit = hit;
        Log.v(TAG, "hit " + hit);
    }
}
