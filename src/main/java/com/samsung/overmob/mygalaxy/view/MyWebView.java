/*
 * Wraps the platform WebView to show HTML fragments inside a template read from the app's assets,
 * and exposes a JavaScript bridge named jsInterface. The attribute-set constructor enables
 * JavaScript, registers the bridge and loads the template chosen by a styleable attribute.
 * loadDataHtml then substitutes content into it. Page scripts can log, trigger url or deep-link
 * actions, set push-notification tags, and update the signed-in user's profile, either through an
 * outside listener or directly through the CRM helper.
 */
package com.samsung.overmob.mygalaxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.onesignal.OneSignal;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.data.crm.CrmResponseResult;
import com.samsung.overmob.mygalaxy.data.crm.CrmUserDataV3;
import com.samsung.overmob.mygalaxy.manager.ActionManagerExternal;
import com.samsung.overmob.mygalaxy.network.CrmFeedHelper;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyWebView extends WebView {

    /**
     * These must stay final and set to literals, since doAction uses them as switch case labels,
     * which need compile-time constants.
     */
    final String WV_ACTION_YOUTUBE = "_youtube";
    final String WV_ACTION_DEEP_LINK = "_deeplink";
    final String WV_ACTION_URL = "_url";
    final String WV_MYS_PROTOCOL = "mys://";

    /**
     * The X is replaced by the template number, so template 0 reads webview_template_0.html.
     */
    private final static String TEMPLATE_PATH = "webview_template_X.html";
    /**
     * Template markup containing the [PAGE_CONTENT] placeholder; it is set only by the
     * attribute-set constructor.
     */
    private String body;


    JavaScriptInterface jsInterface;
    /**
     * Code-only constructor: JavaScript stays off, no bridge is added and no template is loaded,
     * so loadDataHtml needs the attribute-set constructor.
     */
    public MyWebView(Context context) {
        super(context);
    }

    @SuppressLint("JavascriptInterface")
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        L.d("jsInterface init");
        jsInterface = new JavaScriptInterface(context);
        addJavascriptInterface(jsInterface, "jsInterface");
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyWebView);
        int style = ta.getInt(R.styleable.MyWebView_template, 0);
        // Only template 0 is handled; any other attribute value leaves body unset.
        switch (style) {
            case 0:
                L.d("jsInterface: 0");
                body = loadTemplate(style);
                break;
        }
        ta.recycle();
    }


    /**
     * Every [PAGE_CONTENT] occurrence is replaced. The asset base URL lets relative links in the
     * content resolve to files bundled in assets.
     */
    public void loadDataHtml(String content){
        loadDataWithBaseURL("file:///android_asset/", body.replace("[PAGE_CONTENT]", content), "text/html", "utf-8", null);
    }

    /**
     * Reads the asset line by line and joins the lines with no separators. On an IOException it
     * returns whatever was read before the failure, which may be an empty string.
     */
    public String loadTemplate (int style) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream inputStream = getContext().getAssets().open(TEMPLATE_PATH.replace("X", ""+style));
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }


    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Log a message from the web page */
        @JavascriptInterface
        public void log(String content) {
            L.d("jsInterface: "+content);
        }


        /**
         * Routes a page action: _youtube and _url both open the url through the external action
         * manager, _deeplink is handled on the UI thread, and any other action is ignored.
         */
        @JavascriptInterface
        public void doAction(String action, final String url) {
            L.d("jsInterface: "+action+" "+url);
            switch (action) {
                case WV_ACTION_YOUTUBE:
                case WV_ACTION_URL:
                    ActionManagerExternal.actionManger(getContext(), "url", url);
                    break;
                case WV_ACTION_DEEP_LINK:
                    // Bridge calls arrive off the UI thread, so the deep-link action is posted to
                    // the view's thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            String myAction = url.replace(WV_MYS_PROTOCOL, "");
                            L.d("JS ACTION: "+myAction);
                            ActionManagerExternal.actionManger(mContext, "deeplink", myAction);
                        }
                    });

                    break;
            }
        }

        /**
         * Sends the key and value as a OneSignal tag; any exception is printed and not passed back
         * to the page.
         */
        @JavascriptInterface
        public void setTag(String key, String value) {
            L.d("jsInterface "+key+": "+value);
            try {
                OneSignal.sendTag(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With no arguments, the request goes to the outside listener, if one is set; otherwise
         * nothing happens.
         */
        @JavascriptInterface
        public void modifyUser() {
            if (javascriptInterfaceListener != null)
                javascriptInterfaceListener.modifyUser();
        }

        /**
         * Re-logs in to fetch the stored profile, overlays the non-empty arguments, and submits
         * the merged profile. Failures at either step are silently ignored.
         */
        @JavascriptInterface
        public void modifyUser(final String sex, final String date, final String phone) {
            CrmFeedHelper.getInstance(getContext()).autoLogin(false, new CrmFeedHelper.LoginFeedListener() {

                @Override
                public void onStartSync() {
                }

                @Override
                public void onError(CrmResponseResult responseResult) {
                }

                @Override
                public void onDataReady(CrmUserDataV3 userData) {
                    String myName = userData.getNome();
                    String mySurname = userData.getCognome();
                    String myMail = userData.getMail();
                    String myPass = CrmFeedHelper.getInstance(getContext()).getPassword();
                    String myDate = userData.getDataNascita();
                    // Converts dd/MM/yyyy to yyyyMMdd, for example 05/03/1990 becomes 19900305.
                    // Input with fewer than three parts throws, and the exception is caught,
                    // keeping the stored date.
                    if (date != null && !date.equals("")) {
                        try {
                            // dd/MM/yyyy -> yyyyMMdd
                            String[] dt = date.split("/");
                            myDate = dt[2] + dt[1] + dt[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String mySex = userData.getSesso();
                    if (sex != null && !sex.equals("")) {
                        mySex = sex;
                    }
                    String myPhone = userData.getCellulare();
                    if (phone != null && !phone.equals("")) {
                        myPhone = phone;
                    }
                    // The CRM expects s or n rather than a boolean.
                    String riceviPromo = "n";
                    if (userData.getRiceviPromo())
                        riceviPromo = "s";
                    String myProv = userData.getProvincia();
                    String myCap = userData.getCap();
                    String myCity = userData.getCitta();
                    String myAddress = userData.getIndirizzo();
                    String myCivic = userData.getCivico();
                    // Every unchanged field is sent back as stored, along with the saved password;
                    // the listeners below are empty, so the outcome is not reported to the page.
                    CrmFeedHelper.getInstance(getContext()).modifyUser(myName, mySurname, myMail, myPass, riceviPromo, myProv, mySex, myPhone, myCap, myCity, myAddress, myCivic, myDate, new CrmFeedHelper.LoginFeedListener() {

                        @Override
                        public void onStartSync() {

                        }

                        @Override
                        public void onDataReady(CrmUserDataV3 userData) {

                        }

                        @Override
                        public void onError(CrmResponseResult responseResult) {

                        }
                    });
                }
            });

        }


    }

    /**
     * Lets the host screen handle the no-argument modifyUser request from the page.
     */
    public interface JavascriptInterfaceListener {
        public void modifyUser();
    }


    /**
     * Null until setJavascriptInterfaceListener is called.
     */
    JavascriptInterfaceListener javascriptInterfaceListener;


    public void setJavascriptInterfaceListener(JavascriptInterfaceListener javascriptInterfaceListener) {
        this.javascriptInterfaceListener = javascriptInterfaceListener;
    }
}
