package com.samsung.overmob.mygalaxy.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request for the CRM and widget calls: the reply body is handed on as text. Every call is
 * a GET, writes included, and each carries the session, so nothing is cached and nothing is sent
 * twice on a timeout.
 */
public class MyCrmReq<T> extends Request<T> {

    private final Response.Listener<T> listener;

    public MyCrmReq(int method, String url, String tag, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        setTag(tag);
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String str = HttpManager.getNetworkResponse(response, false);
            return Response.success((T) str, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null)
            listener.onResponse(response);
    }
}
