// Stand-in for Google Analytics' Logger (com.google.android.gms.analytics), not served here.
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
