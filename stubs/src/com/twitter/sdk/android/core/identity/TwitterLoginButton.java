// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton, not served
// here. Only what EasySocialLogin calls: it forwards the auth screen's result to the pending login.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;

public class TwitterLoginButton extends Button {

    public TwitterLoginButton(Context context) {
        super(context);
    }

    /**
     * The stand-in starts no auth screen, so a result for its request code can only say the
     * user backed out: that fails the pending login. Logins are completed by Twitter.completeLogin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Twitter.REQUEST_CODE && resultCode == Activity.RESULT_CANCELED)
            Twitter.failLogin("Authorization failed, request was canceled.");
    }
}
