package com.samsung.overmob.mygalaxy.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * Volley request for the CRM and widget calls: the reply body is handed on as text, as MyReqStr
 * does. Every call is a GET, writes included, and each carries the session, so nothing is cached
 * and nothing is sent twice on a timeout.
 */
public class MyCrmReq<T> extends MyReqStr<T> {

    public MyCrmReq(int method, String url, String tag, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, tag, listener, errorListener);
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
