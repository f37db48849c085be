/*
 * Hosts a live-support web page in a WebView, which it opens only while the RECORD_AUDIO
 * permission is held. onViewCreated checks the permission. If it is missing, a dialog is
 * requested, and the answer comes back through myOnRequestPermissionsResult; a refusal removes the
 * fragment. initUI configures the WebView, loads the page and installs the clients. It is also the
 * retry action after a load error. Permission requests coming from the page itself are granted
 * only to origins that match the support address.
 */
package com.samsung.overmob.mygalaxy.fragment.assistenza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.fragment.AbsFragmentV3;
import com.samsung.overmob.mygalaxy.fragment.WebViewFragment;
import com.samsung.overmob.mygalaxy.manager.PermissionManager;

@SuppressLint("NewApi")
public class ServiceVoipFragment extends AbsFragmentV3 {

    /**
     * Besides being loaded, its scheme, host and port decide which page origins isSupportOrigin
     * accepts.
     */
    private static final String SUPPORT_URL = "https://livesupport.yourvoice.com/clientweb/samsung/mobile.php?tokenid=YOUR_TOKEN_ID";

    View view;

    public ServiceVoipFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_service_voip, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the permission, a dialog is shown with the RECORD_AUDIO request code, unless the
        // user chose never to be asked again. In that case the fragment is removed because the
        // permission cannot be obtained.
        if (PermissionManager.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            initUI();
        } else {
            if (!PermissionManager.isNeverShowAgainFlagged(Manifest.permission.RECORD_AUDIO)) {
                PermissionManager.showDialogWithoutHelper(getActivity(),
                        Manifest.permission.RECORD_AUDIO,
                        PermissionManager.RECORD_AUDIO);

            } else {
                ((MainActivityV3) getActivity()).removeLastFregment();
            }
        }


    }

    /**
     * The retry button calls this again, so each call reapplies the settings, reinstalls the
     * clients and reloads the page.
     */
    public void initUI() {
        final WebView mWebRTCWebView = (WebView) view.findViewById(R.id.webview_wv);
        final WebSettings mWebSettings = mWebRTCWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebSettings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web contents debugging is turned on only when the application info carries the
            // debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        mWebRTCWebView.setWebViewClient(new WebViewClient());
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are allowed for this WebView only.
        cookieManager.setAcceptThirdPartyCookies(mWebRTCWebView, true);
        mWebRTCWebView.loadUrl(SUPPORT_URL);
        mWebRTCWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Every requested resource, such as microphone capture, is granted together, and
                // only for a matching origin; all other origins are denied.
                if (isSupportOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });


        mWebRTCWebView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.webview_ll).setVisibility(View.VISIBLE);

        // onPageFinished or onReceivedError hides the spinner again.
        view.findViewById(R.id.webview_loading).setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebRTCWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebRTCWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                String url = urlNewString.contains("://") ? urlNewString.split("://")[1] : urlNewString;

                // Returning false makes the WebView load each navigation itself rather than
                // handing links to another app.
                return false;


            }

            // On a load failure the WebView is hidden and its sibling container shows the
            // connection error text. Siblings are found through the WebView's parent.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isAlive()) {
                    view.setVisibility(View.GONE);
                    ((ViewGroup) view.getParent()).findViewById(R.id.webview_ll).setVisibility(View.VISIBLE);
                    ((ViewGroup) view.getParent()).findViewById(R.id.webview_loading).setVisibility(View.GONE);
                    ((TextView) ((ViewGroup) view.getParent()).findViewById(R.id.proximity_tv_error)).setText(R.string.webview_connection_error);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Guards against a WebView that lost its parent before the page finished.
                if (isAlive() && view != null && view.getParent() != null) {
                    View loadingView = ((ViewGroup) view.getParent()).findViewById(R.id.webview_loading);
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.webview_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initUI();
            }
        });
    }


    /**
     * A null origin is refused. Scheme and host are compared ignoring case, and ports must match
     * exactly. Uri.getPort returns -1 when no port is written, so an origin with an explicit 443
     * against an address with no port gives 443 ≠ -1 and is refused.
     */
    private static boolean isSupportOrigin(Uri origin) {
        if (origin == null) {
            return false;
        }
        Uri support = Uri.parse(SUPPORT_URL);
        return support.getScheme().equalsIgnoreCase(origin.getScheme())
                && support.getHost().equalsIgnoreCase(origin.getHost())
                && support.getPort() == origin.getPort();
    }


    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        super.onResume();

    }

    @Override
    public String getFragmentName() {
        // Returns WebViewFragment's simple name, not this class's.
        return WebViewFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivityV3) getActivity()).removeLastFregment();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void setToolbar(View toolbar) {
        super.setToolbar(toolbar);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }

    @Override
    public void myOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the RECORD_AUDIO code is handled: a grant sets up the WebView, and a refusal
        // removes the fragment. Other codes do nothing.
        switch (requestCode) {
            case PermissionManager.RECORD_AUDIO:
                if (PermissionManager.isGranted(getActivity(), permissions, grantResults)) {
                    initUI();
                } else {
                    ((MainActivityV3) getActivity()).removeLastFregment();
                }
                break;
        }
    }
}
