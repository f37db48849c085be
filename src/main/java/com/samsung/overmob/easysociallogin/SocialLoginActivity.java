/*
 * Hosts the login flows of the shared EasySocialLogin. It registers itself as the activity that
 * opens provider screens, forwards every activity result to socialLoginResult, and ties the Google
 * client's connection to its own start and stop.
 */
package com.samsung.overmob.easysociallogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SocialLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context becomes the shared context, while this activity is kept
        // separately to open screens and host dialogs.
        EasySocialLogin.getInstance(getApplicationContext()).setActivity(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        EasySocialLogin.getInstance(getApplicationContext())
                .socialLoginResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasySocialLogin.getInstance(getApplicationContext()).onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EasySocialLogin.getInstance(getApplicationContext()).onStart();
    }
}
