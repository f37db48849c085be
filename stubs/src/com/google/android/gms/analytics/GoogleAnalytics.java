// Stand-in for Google Analytics (com.google.android.gms.analytics, play-services-analytics), which
// is not served here. Only the members the app calls; no hit leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private boolean dryRun;
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    boolean isAppOptOut() {
        return appOptOut;
    }
}
