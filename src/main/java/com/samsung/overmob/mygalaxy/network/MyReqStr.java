package com.samsung.overmob.mygalaxy.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request for the feed and community calls: the reply body is handed on as text, decoded by
 * HttpManager.getNetworkResponse, and cached as the server's cache headers allow.
 */
public class MyReqStr<T> extends Request<T> {

    private final Response.Listener<T> listener;

    /**
     * label names the call (e.g. "MyS Catalog") and is kept as the request tag.
     */
    public MyReqStr(int method, String url, String label, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        setTag(label);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // a cache entry is set on the request when the answer comes from (or is revalidated against) the cache
            String str = HttpManager.getNetworkResponse(response, getCacheEntry() != null);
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
