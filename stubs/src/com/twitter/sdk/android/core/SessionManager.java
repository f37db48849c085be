// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager, not served here.
// Keeps the active session in memory for the life of the process.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
