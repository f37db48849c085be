/*
 * Holds one process-wide Volley RequestQueue and ImageLoader behind a lazily created singleton.
 * Static helpers read response bodies, check connectivity and invalidate cached feed entries.
 * getInstance builds the queue from the application context of whichever Context reaches it first;
 * later calls return that same instance and ignore their argument. invalidateCache reaches into
 * the same singleton, so it only has an effect after getInstance has run.
 */
package com.samsung.overmob.mygalaxy.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class HttpManager {

    public static final int ERR_CODE_NO_ERROR = 0;
    public static final int ERR_CODE_FORBIDDEN = 403;
    public static final int ERR_CODE_INVALID_PARAM = 461;
    public static final int ERR_CODE_INVALID_DATE = 515;
    public static final int ERR_CODE_DEVICE_ALREADY_PLAY = 516;
    public static final int ERR_CODE_MALFORMED_JSON = 900;
    public static final int ERR_CODE_VOLLEYERROR = 901;
    private static int MAX_TIMEOUT_CONNECTION_CHECK = 5000;
    private static Context mCtx;
    private static HttpManager _instance;
    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    private HttpManager(Context context) {

        // mCtx has to be set before getRequestQueue, which reads it to build the queue.
        mCtx = context;

        mRequestQueue = getRequestQueue();

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so this keeps at most 20 bitmaps, keyed by
            // the string ImageLoader passes in.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new HttpManager(context);
        }

        return _instance;
    }

    public static String getNetworkResponse(NetworkResponse response, boolean fromCache) throws UnsupportedEncodingException {

        String str;

        String contentEncoding = response.headers.get("Content-Encoding");
        // A missing Content-Encoding header is treated like gzip, so the body is first tried as
        // gzip data; any other encoding goes straight to charset decoding.
        if (contentEncoding == null || contentEncoding.equals("gzip")) {
            // The size uses integer division, so a 1500-byte body logs as 1 kB.
            L.d("parseNetworkResponse() " + (fromCache ? "CACHED " : "") + (response.notModified ? "NOT MOD " : "") + " gzip compressed: " + response.data.length / 1024 + " kB");

            StringBuffer output = new StringBuffer();
            try {
                GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
                InputStreamReader reader = new InputStreamReader(gStream);
                BufferedReader in = new BufferedReader(reader);
                String read;
                // readLine drops line terminators, so the lines are joined with no separators in
                // the result.
                while ((read = in.readLine()) != null) {
                    output.append(read);
                }
                str = output.toString();
                reader.close();
                in.close();
                gStream.close();
            } catch (IOException e) {
                L.e("gzip deflate: " + e.getMessage());
                // A body that is not valid gzip, such as plain JSON sent with no Content-Encoding,
                // makes GZIPInputStream throw, and the raw bytes are then decoded with the charset
                // named in the headers.
                str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }
        } else
            str = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

        return str;
    }

    public static boolean isConnected(Context ctx) {
        ConnectivityManager conMgr = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // All three checks must pass; with no active network getActiveNetworkInfo returns null and
        // the result is false.
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
            return true;
        return false;
    }

    public static void invalidateCache(String feedHelperWS) {

        try {
            if (_instance != null) {

                if (_instance.mRequestQueue != null) {

                    // This must match the cache key the request was stored under: for a GET, the
                    // bare URL. A change to how requests build their key has to be mirrored here.
                    String url = "https://feeds.example/" + feedHelperWS;

                    // With fullExpire true, Volley marks the entry expired rather than deleting
                    // it, so the next request for this key goes to the network.
                    _instance.mRequestQueue.getCache().invalidate(url, true);
                    L.d("invalidateCache INVALIDATE key: " + url);

                    // Reading the entry back only feeds the log: a present entry now reports
                    // isExpired true, and an absent one was never cached under this key.
                    final Cache.Entry entry = _instance.mRequestQueue.getCache().get(url);
                    if (entry != null) {

                        L.d("invalidateCache INVALIDATED isExpired: " + entry.isExpired());
                    } else {
                        L.d("invalidateCache NON TROVATA key: " + url);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including one thrown by the cache, is only logged and never reaches the
            // caller.
            L.d("Err invalidateCache: " + t.getMessage());
        }
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Goes through getRequestQueue so the queue is created on demand if the field is still
        // null.
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
