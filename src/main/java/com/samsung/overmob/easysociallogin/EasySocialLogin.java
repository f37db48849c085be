/*
 * Signs users in through the Facebook, Twitter and Google Plus SDKs and through an intent-driven
 * account flow named SA, and hands the resulting ProfileData to one EasySocialLoginListener. One
 * shared object is kept in _instance and set up by chaining googleplus(), facebook(), twitter(...)
 * and samsungAccount(...). setActivity must be called before any flow that opens a screen or reads
 * preferences. Screens opened by the flows report back through socialLoginResult, which the host
 * feeds from onActivityResult and which routes by request code. The Google client also depends on
 * onStart and onStop, and all flows share the profile field, the Twitter session and the Google
 * sign-in flags.
 */
package com.samsung.overmob.easysociallogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.samsung.overmob.easysociallogin.utils.L;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class EasySocialLogin {

    /**
     * Request codes that socialLoginResult switches on; getGplusToken also opens the consent
     * screen under GOOGLE_AUTH_RESPONSE_CODE.
     */
    private static final int FACEBOOK_RESPONSE_CODE = 64206;
    private static final int GOOGLE_PLUS_RESPONSE_CODE = 142;
    private static final int TWITTER_RESPONSE_CODE = 140;
    private static final int GOOGLE_AUTH_RESPONSE_CODE = 125;
    private static final String TAG = "EasySocialLogin";
    //Google PLus
    private static final int RC_SIGN_IN = 0;
    /**
     * Request codes for the three SA steps in order: add account, then disclaimer, then token.
     * socialLoginResult starts the next step from each result.
     */
    public final int ACTIVITY_RESULT_SA_LOGIN = 168;
    public final int ACTIVITY_RESULT_SA_DISCLAIMER = 169;
    public final int ACTIVITY_RESULT_SA_TOKEN = 170;
    /**
     * Preference keys in the file named after the host package. SA_OLD_TOKEN keeps the last token
     * so it can be sent as expired_access_token on the next request, and logout clears only
     * SA_TOKEN and SA_CLIENT_ID.
     */
    public final String SA_OLD_TOKEN = "SA_OLD_TOKEN";
    public final String SA_TOKEN = "SA_TOKEN";
    public final String SA_CLIENT_ID = "SA_CLIENT_ID";
    /**
     * Assigned by the constructor as well as by getInstance, so the most recently constructed
     * object is the shared one.
     */
    public static EasySocialLogin _instance;
    public static final int RESULT_OK = Activity.RESULT_OK;
    private EasySocialLoginListener easySocialLoginListener;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen opened by resolveSignInError is showing. onConnectionFailed
     * ignores failures during that time, and the RC_SIGN_IN result resets the flag.
     */
    private boolean mIntentInProgress;
    /**
     * Set by gplusLogin when the client is idle, so that the next resolvable onConnectionFailed
     * opens the resolution. It is cleared on connect or when the resolution returns a result other
     * than OK.
     */
    private boolean mSignInClicked;
    /**
     * Last resolvable connection failure, kept for resolveSignInError.
     */
    private ConnectionResult mConnectionResult;
    private CallbackManager facebookCallbackManager;
    /**
     * Replaced by every successful flow and by isSALogged. getProfile substitutes an empty
     * ProfileData while this is null, and removeData sets it back to null.
     */
    private ProfileData profile;
    /**
     * Created only when twitterLogin has to start a new login. socialLoginResult forwards
     * TWITTER_RESPONSE_CODE results only while it is non-null.
     */
    private TwitterLoginButton twitterLoginButton;
    private TwitterSession session;
    private String twitter_key = "";
    private String twitter_secret = "";
    private String sa_client_id = "";
    private String sa_client_secret = "";
    private Context context;
    private Activity activity;
    private LoginManager facebookLoginManager;
    /**
     * Callback passed to Twitter.logIn. On success it takes the session from the session manager
     * rather than from result, builds profile, then notifies the listener.
     */
    private Callback<TwitterSession> twittertSatusCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            //Reading the active twitter session after login
            session = Twitter.getSessionManager().getActiveSession();
            TwitterAuthToken authToken = session.getAuthToken();
            String token = authToken.token;
            String secret = authToken.secret;
            // loadTwitterData reads the session field, so session must be assigned first.
            loadTwitterData();
            if (easySocialLoginListener != null) {
                easySocialLoginListener.onTwitterSuccess(profile);
            }

        }

        @Override
        public void failure(TwitterException exception) {
            if (easySocialLoginListener != null) {
                easySocialLoginListener.onError();
            }
        }
    };

    /**
     * Registers this object as the shared _instance, replacing any earlier one.
     */
    public EasySocialLogin(Context context) {
        _instance = this;
        _instance.context = context;
    }


    /**
     * Creates the shared instance lazily. The context is replaced on every call, so later SDK
     * calls use the context of the most recent caller.
     */
    public static EasySocialLogin getInstance(Context context) {
        if (_instance == null) {
            _instance = new EasySocialLogin(context);
        }
        _instance.context = context;
        return _instance;
    }

    /**
     * Builds the Google client with the Plus API and login scope but does not connect it; onStart
     * does that. A connection leads to a token fetch. A failure without a resolution shows the
     * Play services error dialog, and one with a resolution is stored and resolved at once if
     * sign-in was already requested.
     */
    public EasySocialLogin googleplus() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // The pending sign-in request is now satisfied, so later failures are not
                        // resolved automatically until gplusLogin is called again.
                        mSignInClicked = false;
                        Log.d(TAG, "gplus connesso");
                        getGplusToken();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (!mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                        }
                    }

                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        if (!result.hasResolution()) {
                            // The dialog uses the activity given to setActivity as its host.
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity,
                                    0).show();
                            return;
                        }

                        // While a resolution screen is open, new failures are neither stored nor
                        // acted on.
                        if (!mIntentInProgress) {
                            // Store the ConnectionResult for later usage
                            mConnectionResult = result;

                            if (mSignInClicked) {
                                // The user has already clicked 'sign-in' so we attempt to
                                // resolve all
                                // errors until the user is signed in, or they cancel.
                                resolveSignInError();
                            }
                        }

                    }
                }).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
        return _instance;
    }

    /**
     * Only stores the keys. They are read back through getTwitterKey and getTwitterSecret and are
     * not used by the login code here.
     */
    public EasySocialLogin twitter(String key, String secret) {
        twitter_key = key;
        twitter_secret = secret;
        return _instance;
    }

    /**
     * Stored values are sent as the client_id and client_secret extras of every SA intent.
     */
    public EasySocialLogin samsungAccount(String client_id, String client_secret) {
        sa_client_id = client_id;
        sa_client_secret = client_secret;
        return _instance;
    }

    /**
     * Must run before facebookLogin or facebookLogout, because it creates facebookLoginManager and
     * the callback manager. Login results reach the registered callback only when
     * socialLoginResult forwards FACEBOOK_RESPONSE_CODE to facebookCallbackManager.
     */
    public EasySocialLogin facebook() {
        // Initialize the SDK before executing any other operations,
        // especially, if you're using Facebook UI elements.
        FacebookSdk.sdkInitialize(context);

        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginManager = LoginManager.getInstance();
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Id and token come from the login result; the me response is read only
                        // for name, email and gender.
                        final String user_id = loginResult.getAccessToken().getUserId();
                        final String token = loginResult.getAccessToken().getToken();
                        GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject me, GraphResponse response) {
                                // A Graph error is reported as onError.
                                if (response.getError() == null) {

                                    L.d("me: " + me);

                                    // optString returns "" for an absent field, so a missing email
                                    // or gender becomes an empty string in the profile.
                                    String email = me.optString("email");
                                    String gender = me.optString("gender");
                                    String first_name = me.optString("first_name");

                                    String last_name = me.optString("last_name");
                                    profile = new ProfileData(user_id, token, first_name,
                                            last_name, "", email, "", gender);

                                    if (easySocialLoginListener != null) {
                                        easySocialLoginListener.onFacebookSuccess(profile);
                                    }

                                } else if (easySocialLoginListener != null) {
                                    easySocialLoginListener.onError();
                                }
                            }
                        }
                        ).executeAsync();

                    }

                    // A cancelled login reports nothing to the listener.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (easySocialLoginListener != null) {
                            easySocialLoginListener.onError();
                        }
                    }
                });
        return _instance;
    }

    public TwitterSession getTwitterSession() {
        return session;
    }

    /**
     * Reuses a stored, unexpired Twitter session; otherwise it starts the Twitter login flow from
     * the host activity set with setActivity.
     */
    public void twitterLogin() {

        // With no context, nothing happens and no listener method is called.
        if (context != null) {
            // Check if user is already authenticated or not
            session = Twitter.getSessionManager().getActiveSession();
            // A stored session whose token has not expired is reused with no UI, and the profile
            // is built only when a listener is set.
            if (session != null && !session.getAuthToken().isExpired()) {

                Log.d(TAG, "getAuthToken: NOT EXPIRED");
                if (easySocialLoginListener != null) {
                    session = Twitter.getSessionManager().getActiveSession();
                    TwitterAuthToken authToken = session.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    loadTwitterData();
                    easySocialLoginListener.onTwitterSuccess(profile);
                }
            } else {

                Log.d(TAG, "getAuthToken:  EXPIRED");
                // if not authenticated start authentication
                twitterLoginButton = new TwitterLoginButton(context);
                Twitter.logIn(activity, twittertSatusCallback);
            }
        }
    }

    /**
     * The session and profile fields are left as they are.
     */
    public void twitterLogout() {
        Twitter.logOut();
    }

    /**
     * Must receive every onActivityResult of the host and routes by request code. Code 0, used by
     * resolveSignInError, matches no case and is handled by the RC_SIGN_IN block after the switch.
     */
    public void socialLoginResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case TWITTER_RESPONSE_CODE:
                if (twitterLoginButton != null) {
                    //if user is not directly authenticated it requires
                    // authorizing the application
                    twitterLoginButton.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            case FACEBOOK_RESPONSE_CODE:
                // facebookCallbackManager exists only after facebook(); it passes the result to
                // the callback registered there.
                facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);
                break;
            case GOOGLE_PLUS_RESPONSE_CODE:
                if (requestCode == RC_SIGN_IN) {
                    if (resultCode != RESULT_OK) {
                        mSignInClicked = false;
                    }
                    mIntentInProgress = false;
                    if (!mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;
            // The answer to the consent that the token request asked for: without it the login
            // ends in onError; with it the token is asked for again, here while the client is
            // connected, otherwise by onConnected once onStart has connected it again.
            case GOOGLE_AUTH_RESPONSE_CODE:
                if (resultCode != RESULT_OK) {
                    if (easySocialLoginListener != null) {
                        easySocialLoginListener.onError();
                    }
                } else if (mGoogleApiClient.isConnected()) {
                    getGplusToken();
                }
                break;
            // Each SA step starts the next whatever resultCode is. Only the token step reads the
            // returned intent.
            case ACTIVITY_RESULT_SA_LOGIN:
                acceptSADisclaimer();
                break;
            case ACTIVITY_RESULT_SA_DISCLAIMER:
                getSAAccessToken();
                break;
            case ACTIVITY_RESULT_SA_TOKEN:
                // Returns false when the intent or its extras are null, because the resulting
                // exception is caught in saveSAPreference.
                boolean result = saveSAPreference(intent);
                if (easySocialLoginListener != null) {
                    if (result) {
                        easySocialLoginListener.onSamsungAccountSuccess(profile);
                    } else {
                        easySocialLoginListener.onError();
                    }
                }
                break;
        }

        // Handles the result of the resolution screen. A result other than OK drops the sign-in
        // request so the next failure is not auto-resolved, the in-progress flag is cleared, and
        // the client reconnects to finish or retry.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * With no current token, or an expired one, this starts a read-permission login whose result
     * goes to the callback registered in facebook(). With a valid token it asks Graph for the me
     * profile directly.
     */
    public void facebookLogin(Activity activity, List facebookPermission) {
        L.d("facebookLogin");
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken()
                .isExpired()) {
            L.d("facebookLogin: !getCurrentAccessToken");
            // A null list falls back to public_profile, user_friends and email.
            if (facebookPermission == null) {
                facebookPermission = Arrays
                        .asList(
                                "public_profile",
                                "user_friends",
                                "email");
            }
            // With a null activity no login starts and no listener method is called.
            if (activity != null) {
                facebookLoginManager
                        .logInWithReadPermissions(activity,
                                facebookPermission);

            }
        } else {

            // The refresh runs asynchronously, and the me request below does not wait for it.
            AccessToken.refreshCurrentAccessTokenAsync();
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject me, GraphResponse response) {
                    if (response.getError() == null) {

                        String email = me.optString("email");
                        String gender = me.optString("gender");
                        String first_name = me.optString("first_name");

                        String last_name = me.optString("last_name");
                        // Unlike the login path, the user id here comes from the Graph id field.
                        String user_id = me.optString("id");
                        // Any exception while building the profile, such as no current token, is
                        // reported as onError.
                        try {
                            profile = new ProfileData(user_id, AccessToken
                                    .getCurrentAccessToken().getToken(),
                                    first_name,
                                    last_name, "", email, "", gender);

                            if (easySocialLoginListener != null) {
                                L.d("facebookLogin: success");

                                easySocialLoginListener.onFacebookSuccess(profile);
                            } else {
                                L.d("facebookLogin: easySocialLoginListener");
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            L.e("FACEBOOK LOGIN ERROR");
                            if (easySocialLoginListener != null) {

                                easySocialLoginListener.onError();
                            }
                        }
                    }else{
                        L.d("facebookLogin: error");
                        if (easySocialLoginListener != null) {
                            easySocialLoginListener.onError();
                        }
                    }
                }
            }
            ).executeAsync();

        }
    }

    /**
     * Requires session to be non-null. Only id, token and user name are taken from it, and the
     * remaining fields are empty strings.
     */
    private void loadTwitterData() {
        String id = "" + session.getId();
        TwitterAuthToken authToken = session.getAuthToken();
        String token = authToken.token;
        String name = session.getUserName();
        profile = new ProfileData(id, token, name, "", "", "", "", "");

    }

    /**
     * Reads the current person and account name from the connected client. When the age range is
     * null, range.getMin() throws and age_min stays "". Gender is stored as its integer in text
     * form, so 1 becomes "1".
     */
    private void loadGPlusData(String token) {
        Person currentPerson = Plus.PeopleApi
                .getCurrentPerson(mGoogleApiClient);
        String personName = currentPerson.getDisplayName();
        String id = currentPerson.getId();
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        String birth = currentPerson.getBirthday();
        L.d("birth: " + birth);
        Person.AgeRange range = currentPerson.getAgeRange();
        int gender = currentPerson.getGender();
        String age_min = "";
        try {
            age_min = "" + range.getMin();
        } catch (Exception e) {
            L.e("GOOGLE AGE NULL");
        }

        profile = new ProfileData(id, token, personName, "", birth, email, age_min, "" + gender);
    }

    /**
     * facebookLoginManager is set only by facebook().
     */
    public void facebookLogout() {
        facebookLoginManager.logOut();
    }

    /**
     * Opens the stored failure's resolution screen under RC_SIGN_IN and marks it in progress. If
     * no resolvable failure has been stored yet, it does nothing, and onConnectionFailed calls it
     * again once one arrives.
     */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(activity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the
                // default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * When the client is neither connecting nor connected, the click is recorded so that a later
     * onConnectionFailed starts the resolution. A connected client asks for the token at once.
     */
    public void gplusLogin() {

        // While the client is connecting nothing is done, because onConnected fetches the token
        // itself.
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mSignInClicked = true;
            resolveSignInError();
        } else if (mGoogleApiClient.isConnected()) {
            getGplusToken();
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs in an AsyncTask. The account name comes from the
     * connected Plus client. On failure the token stays empty and no success is reported.
     */
    public void getGplusToken() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String token = "";
                try {

                    URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo");
                    // Requests an OAuth2 token for the plus.me and plus.login scopes for the
                    // connected account.
                    token = GoogleAuthUtil
                            .getToken(context, Plus.AccountApi.getAccountName(mGoogleApiClient)
                                            + "",
                                    "oauth2:https://www.googleapis.com/auth/plus.me https://www" +
                                            ".googleapis.com/auth/plus.login");
                } catch (final UserRecoverableAuthException e1) {
                    e1.printStackTrace();
                    e1.getIntent();
                    // The consent screen starts on the main thread; its result asks for the token
                    // again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivityForResult(e1.getIntent(), GOOGLE_AUTH_RESPONSE_CODE);
                        }
                    });
                    token = "";
                } catch (IOException e) {
                    // These errors are reported from the background thread, while success is
                    // reported on the main thread in onPostExecute.
                    if (easySocialLoginListener != null) {
                        easySocialLoginListener.onError();
                    }
                    e.printStackTrace();
                } catch (GoogleAuthException e) {
                    if (easySocialLoginListener != null) {
                        easySocialLoginListener.onError();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    if (easySocialLoginListener != null) {
                        easySocialLoginListener.onError();
                    }
                    e.printStackTrace();
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // An empty token means failure or pending consent, and both are already handled in
                // doInBackground.
                if (easySocialLoginListener != null && !token.equals("")) {
                    try {
                        String id = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();
                        // Any exception while reading the person is reported as onError.
                        loadGPlusData(token);
                        easySocialLoginListener.onGPlusSuccess(profile);
                    } catch (Exception e) {
                        easySocialLoginListener.onError();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Acts only while connected. It clears the default account and revokes access; disconnect
     * below runs without waiting, and the client reconnects when the revoke result arrives.
     */
    public void gplusLogout() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    mGoogleApiClient.connect();
                }
            });

            mGoogleApiClient.disconnect();
        }
    }

    /**
     * If a token and user id are already stored, success is reported at once with the profile that
     * isSALogged just built. Otherwise the flow starts at the disclaimer if a com.osp.app.signin
     * account is on the device, or at adding an account if not. Later steps chain through
     * socialLoginResult.
     */
    public void samsungAccountLogin() {
        if (isSALogged()) {
            if (easySocialLoginListener != null) {
                easySocialLoginListener.onSamsungAccountSuccess(profile);
            }
        } else {
            Account[] accs = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
            if (accs.length > 0) {
                L.d("logged in");
                acceptSADisclaimer();
            } else {
                L.d("must login");
                loginSA();
            }
        }
    }

    /**
     * Asks for an access token plus the listed extra fields. The last stored token is sent as
     * expired_access_token, and "" is sent before any token is saved. The result returns under
     * ACTIVITY_RESULT_SA_TOKEN.
     */
    private void getSAAccessToken() {
        SharedPreferences prefs = context.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);
        String[] token_requests = {"user_id", "birthday", "email_id", "mcc",
                "server_url", "cc", "api_server_url", "auth_server_url",
                "device_physical_address_text"};
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        intent.putExtra("client_id", sa_client_id);
        intent.putExtra("client_secret", sa_client_secret);
        intent.putExtra("additional", token_requests);
        intent.putExtra("expired_access_token", prefs.getString(SA_OLD_TOKEN, ""));
        intent.putExtra("progress_theme", "light");
        activity.startActivityForResult(intent, ACTIVITY_RESULT_SA_TOKEN);
    }

    /**
     * Opens the add-account screen; its result moves on to acceptSADisclaimer.
     */
    private void loginSA() {
        Intent intent = new Intent("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
        intent.putExtra("client_id", sa_client_id);
        intent.putExtra("client_secret", sa_client_secret);
        intent.putExtra("mypackage", activity.getPackageName());
        intent.putExtra("OSP_VER", "OSP_02");
        intent.putExtra("MODE", "ADD_ACCOUNT");

        activity.startActivityForResult(intent, ACTIVITY_RESULT_SA_LOGIN);
    }

    /**
     * Opens the integration consent screen; its result moves on to getSAAccessToken.
     */
    private void acceptSADisclaimer() {
        Intent intent = new Intent(
                "com.msc.action.samsungaccount.REQUEST_NEW_THIRD_PARTY_INTEGRATION_WITH_SAMSUNG_ACCOUNT");

        intent.putExtra("client_id", sa_client_id);
        intent.putExtra("client_secret", sa_client_secret);
        intent.putExtra("progress_theme", "light");
        activity.startActivityForResult(intent, ACTIVITY_RESULT_SA_DISCLAIMER);
    }

    /**
     * Saves access_token and user_id from the token result. The token goes under both SA_TOKEN and
     * SA_OLD_TOKEN, so it becomes the expired_access_token of the next request. Any exception,
     * such as null extras, makes this return false.
     */
    private boolean saveSAPreference(Intent data) {
        boolean result = false;

        try {
            L.d("SAMSUNG ACC user_id: " + data.getExtras().getString("user_id"));
            L.d("SAMSUNG ACC birthday: " + data.getExtras().getString("birthday"));
            L.d("SAMSUNG ACC email_id: " + data.getExtras().getString("email_id"));
            L.d("SAMSUNG ACC mcc: " + data.getExtras().getString("mcc"));
            L.d("SAMSUNG ACC server_url: " + data.getExtras().getString("server_url"));
            L.d("SAMSUNG ACC cc: " + data.getExtras().getString("cc"));
            L.d("SAMSUNG ACC api_server_url: " + data.getExtras().getString("api_server_url"));
            L.d("SAMSUNG ACC auth_server_url: " + data.getExtras().getString("auth_server_url"));
            L.d("SAMSUNG ACC device_physical_address_text: " + data.getExtras().getString("device_physical_address_text"));
            L.d("SAMSUNG ACC TOKEN received: " + (data.getExtras().getString("access_token") != null));
            String accessTOken = data.getExtras().getString("access_token");
            String samsung_user = data.getExtras().getString("user_id");
            SharedPreferences prefs = context.getSharedPreferences(activity.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(SA_TOKEN, accessTOken);
            edit.putString(SA_CLIENT_ID, samsung_user);
            edit.putString(SA_OLD_TOKEN, accessTOken);
            edit.commit();
            // Called to rebuild profile from the values just saved when both are non-empty;
            // socialLoginResult then passes that profile to onSamsungAccountSuccess.
            isSALogged();
            result = true;
        } catch (Exception e) {
            // missing extras are reported as a failed login
        }
        return result;
    }

    /**
     * After this, isSALogged returns false. SA_OLD_TOKEN is kept for the next token request, and
     * the activity must be set for the preferences name.
     */
    public void samsungAccountLogout() {
        SharedPreferences prefs = context.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(SA_TOKEN, "");
        edit.putString(SA_CLIENT_ID, "");
        edit.commit();
    }

    /**
     * Counts as logged in only when the stored token and user id are both non-empty. In that case
     * it also replaces profile with one holding just that id and token.
     */
    public boolean isSALogged() {
        boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);
        if (!prefs.getString(SA_TOKEN, "").equals("")
                && !prefs.getString(SA_CLIENT_ID, "").equals("")) {
            profile = new ProfileData();
            profile.setProfileId(prefs.getString(SA_CLIENT_ID, ""));
            profile.setToken(prefs.getString(SA_TOKEN, ""));
            result = true;
        }
        return result;
    }

    /**
     * Needed before any flow that opens a screen, shows a dialog or reads the preferences.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEasySocialLoginListener(EasySocialLoginListener easySocialLoginListener) {
        this.easySocialLoginListener = easySocialLoginListener;
    }

    public void dismissEasySocialLoginListener() {
        this.easySocialLoginListener = null;
    }

    /**
     * mGoogleApiClient exists only after googleplus().
     */
    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Connecting leads to onConnected, which fetches the token, or to onConnectionFailed.
     */
    public void onStart() {
        mGoogleApiClient.connect();
    }


    public ProfileData getProfile() {

        return profile != null ? profile : new ProfileData();
    }

    public void removeData() {
        profile = null;
    }

    public String getTwitterKey() {
        return twitter_key;
    }

    public String getTwitterSecret() {
        return twitter_secret;
    }

    /**
     * Success methods receive the shared profile object, and onError carries no detail. A
     * cancelled Facebook login calls no method.
     */
    public interface EasySocialLoginListener {
        void onGPlusSuccess(ProfileData profile);

        void onFacebookSuccess(ProfileData profile);

        void onSamsungAccountSuccess(ProfileData profile);

        void onTwitterSuccess(ProfileData profile);

        void onError();
    }


}
