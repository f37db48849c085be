/*
 * Shows one page in a MyWebView. onViewCreated settles the url (kept field first, then the
 * authenticated argument, then the plain one), initUI wires the web client, the JavaScript bridge
 * and the retry button, and loadPage starts each request. The screen switches among three states:
 * the web view, the loading indicator and the error panel, and loadError remembers a failed load.
 * openUserData hands the current page to UserDataFragment through the main activity. With no url
 * at all, the fragment removes itself instead of building the UI.
 */
package com.samsung.overmob.mygalaxy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.activity.MainActivityV3;
import com.samsung.overmob.mygalaxy.fragment.user.UserDataFragment;
import com.samsung.overmob.mygalaxy.utils.L;
import com.samsung.overmob.mygalaxy.view.MyWebView;

/**
 * Pagina web dentro l'app (prenotazione assistenza, messaggi della community, deep link): la pagina
 * in un MyWebView con caricamento, pannello di errore e riprova. Quando la pagina chiama
 * jsInterface.modifyUser() si apre UserDataFragment, che a modifica finita torna qui.
 */
@SuppressLint("NewApi")
public class WebViewFragment extends AbsFragmentV3 {

    /**
     * Argument key for the plain page url, read only when the authenticated one is missing or
     * empty.
     */
    public static final String WEBVIEW_FRAGMENT_URL = "webview_fragment_url";
    /**
     * Argument key checked first, ahead of WEBVIEW_FRAGMENT_URL.
     */
    public static final String WEBVIEW_AUTHENTICATED_URL = "webview_authenticated_url";

    /**
     * Root inflated in onCreateView; initUI, loadPage and the client callbacks find their panels
     * through it.
     */
    View view;
    /**
     * Assigned in initUI, so loadPage and openUserData need initUI to have run first.
     */
    MyWebView webView;

    /**
     * La pagina mostrata. Resta al frammento: quando FragmentFactoryV3 lo riusa dal back stack gli
     * lascia i vecchi argomenti, e la pagina da riaprire e' questa.
     */
    String url;
    /**
     * Set by onReceivedError and cleared by loadPage; while it is true, openUserData keeps url
     * instead of the web view's current address.
     */
    boolean loadError;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public WebViewFragment() {

    }

    /**
     * Only inflates and keeps the root; the wiring waits for onViewCreated, where the url is
     * known.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_webview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        // Example: arguments with an empty authenticated url and a plain url X give url = X; with
        // both set, the authenticated one wins.
        if (url == null && arg != null) {
            // al ritorno da UserDataFragment arriva la pagina da riaprire come url autenticato
            url = arg.getString(WEBVIEW_AUTHENTICATED_URL);
            if (url == null || url.equals(""))
                url = arg.getString(WEBVIEW_FRAGMENT_URL);
        }
        // No page to show: the fragment pops itself and initUI is skipped, so webView stays unset.
        if (url == null || url.equals("")) {
            ((MainActivityV3) getActivity()).removeLastFregment();
            return;
        }
        initUI();
    }

    public void initUI() {
        webView = (MyWebView) view.findViewById(R.id.webview_wv);
        // Lets pages use the DOM storage APIs (localStorage and sessionStorage).
        webView.getSettings().setDomStorageEnabled(true);
        // The client is set before the first loadUrl, so the first page's callbacks already reach
        // it.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
                L.e("WebViewFragment error " + errorCode + " " + failingUrl);
                // Views are touched only while isAlive() holds.
                if (isAlive()) {
                    loadError = true;
                    webView.setVisibility(View.GONE);
                    view.findViewById(R.id.webview_loading).setVisibility(View.GONE);
                    view.findViewById(R.id.webview_error_ll).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.proximity_tv_error)).setText(R.string.webview_connection_error);
                }
            }

            @Override
            public void onPageFinished(WebView wv, String pageUrl) {
                // Hides only the spinner. If an error came first, the error panel stays as it is.
                if (isAlive())
                    view.findViewById(R.id.webview_loading).setVisibility(View.GONE);
            }
        });

        // la pagina chiama modifyUser dal thread del JavaScript: la schermata si apre dal main thread
        webView.setJavascriptInterfaceListener(new MyWebView.JavascriptInterfaceListener() {
            @Override
            public void modifyUser() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        openUserData();
                    }
                });
            }
        });

        // The error panel's button reruns loadPage with the same url.
        view.findViewById(R.id.webview_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });

        loadPage();
    }

    /**
     * Resets to the loading state before every request: loadError is cleared, the error panel is
     * hidden, and the spinner and web view are shown. The client callbacks then move the screen to
     * loaded or error.
     */
    public void loadPage() {
        loadError = false;
        view.findViewById(R.id.webview_error_ll).setVisibility(View.GONE);
        view.findViewById(R.id.webview_loading).setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Reached through webView.post, so it runs on the main thread.
     */
    public void openUserData() {
        if (!isAlive())
            return;
        // si torna alla pagina in cui l'utente si trovava
        if (webView.getUrl() != null && !loadError)
            url = webView.getUrl();
        Bundle b = new Bundle();
        // UserDataFragment receives the page to reopen under START_WEBVIEW_ONRESULT.
        b.putString(UserDataFragment.START_WEBVIEW_ONRESULT, url);
        ((MainActivityV3) getActivity()).updateMainContent(UserDataFragment.class.getSimpleName(), b);
    }

    @Override
    public void onResume() {
        ((MainActivityV3) getActivity()).changeActionBarLogo(R.drawable.new_actionbar_logo, "");
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return WebViewFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up pops this fragment. Other items return false so that other handlers can take them.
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
        // Home-section colours, with the back arrow as up indicator; onOptionsItemSelected maps
        // that arrow to removeLastFregment.
        super.setToolbar(toolbar);
        ((MainActivityV3) getActivity()).setActionBarColor(R.color.section_action_bar_home, R.color.section_status_bar_home);
        ((MainActivityV3) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
    }
}
