// Stand-in for Twitter Kit's Fabric-era static facade (com.twitter.sdk.android.Twitter), which is
// not served here. Sign-in is not rebuilt: logIn starts no auth screen, it keeps the callback as
// the pending login, and the host answers it with completeLogin or failLogin (host-side members,
// standing in for the user on Twitter's auth screen).
package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    /** Request code of the auth screen's result, as the SDK uses it. */
    public static final int REQUEST_CODE = 140;

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();
    private static Callback<TwitterSession> pendingLogin;

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static void logIn(Activity activity, Callback<TwitterSession> callback) {
        pendingLogin = callback;
    }

    public static void logOut() {
        sessionManager.clearActiveSession();
    }

    // ---- host side: the user's answer on the auth screen ----

    /** Host side: whether a logIn is waiting for an answer. */
    public static boolean hasPendingLogin() {
        return pendingLogin != null;
    }

    /**
     * Host side: the user authorized the app. The session becomes the active one and the pending
     * callback gets it. Returns false when no login is pending.
     */
    public static boolean completeLogin(long userId, String userName, String token, String secret) {
        Callback<TwitterSession> callback = pendingLogin;
        if (callback == null)
            return false;
        pendingLogin = null;
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), userId, userName);
        sessionManager.setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
        return true;
    }

    /** Host side: the login failed or was canceled. Returns false when no login is pending. */
    public static boolean failLogin(String message) {
        Callback<TwitterSession> callback = pendingLogin;
        if (callback == null)
            return false;
        pendingLogin = null;
        callback.failure(new TwitterException(message));
        return true;
    }
}
