/*
 * Runs a message search against a community REST service and hands the parsed results to a
 * listener. searchMessage builds the query URL and wraps it in a string request whose callbacks
 * parse the JSON reply into LithiumMessage objects. It then signals onStartSync and queues the
 * request on the shared HttpManager queue. Each call reports back once, through onDataReady or
 * onErrorSync; with a null listener the request still runs but its results are dropped.
 */
package com.samsung.overmob.mygalaxy.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.data.LithiumMessage;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LithiumFeedHelper {

    private static LithiumFeedHelper _instance;
    private static final String WS_NAME_SEARCH = "search/messages?restapi.response_format=json&restapi.response_style=view&q=";
    private final Context context;
    private int PLAY_SOCKET_TIMEOUT_MS = 5 * 1000;
    private int PLAY_DEFAULT_MAX_RETRIES = 0;
    private float PLAY_DEFAULT_BACKOFF_MULT = 1f;

    public LithiumFeedHelper(Context ctx) {
        this.context = ctx;
    }

    /**
     * The first Context given is kept, and later arguments are ignored.
     */
    public static LithiumFeedHelper getInstance(Context ctx) {
        if (_instance == null)
            _instance = new LithiumFeedHelper(ctx);
        return _instance;
    }

    public static LithiumFeedHelper getInstance() throws NullPointerException {
        // Uses the application context from App, so it can be called without a Context at hand.
        return getInstance(App.getInstance().getApplicationContext());
    }

    public void searchMessage(String searchString, final LithiumFeedListener listener) {
        // A fresh list for each call, filled only inside the response callback.
        final ArrayList<LithiumMessage> list = new ArrayList<>();
        try {
            // The search text is URL-encoded as UTF-8, so "galaxy s7" is sent as galaxy+s7.
            final String intUrl = "http://community.example/restapi/vc/" + WS_NAME_SEARCH + URLEncoder.encode(searchString, "UTF-8");
            L.d("CALL LITHIUM: " + intUrl);
            // Request a string response
            MyReqStr jsObjRequest = new MyReqStr<String>(Request.Method.GET,
                    intUrl,
                    WS_NAME_SEARCH,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject data = null;
                            try {
                                // Expects a top-level "response" object whose "status" picks the
                                // branch; a missing key throws JSONException, which is reported
                                // through onErrorSync.
                                data = new JSONObject(response).getJSONObject("response");
                                String status = data.getString("status");
                                if (status.equals("success")) {
                                    L.v("CALL LITHIUM onResponse: " + data);

                                    // Messages sit under messages.message; an empty array still
                                    // reaches onDataReady, as an empty list.
                                    JSONArray items = data.getJSONObject("messages").getJSONArray("message");
                                    for (int i = 0; i < items.length(); i++) {
                                        LithiumMessage itemToParse = new LithiumMessage(items.getJSONObject(i));
                                        list.add(itemToParse);
                                    }

                                    if (listener != null) {
                                        listener.onDataReady(list);
                                    }
                                } else {
                                    // Any status other than success becomes an Exception whose
                                    // message is the status text.
                                    L.e("CALL LITHIUM onResponse MANAGED ERROR: " + data.getString("status"));
                                    if (listener != null)
                                        listener.onErrorSync(new Exception(data.getString("status")));
                                }
                            } catch (JSONException e) {
                                L.e("CALL LITHIUM: " + e.getMessage());
                                if (listener != null)
                                    listener.onErrorSync(e);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP failures from Volley arrive here and are passed on as the
                    // VolleyError itself.
                    L.e("CALL LITHIUM onErrorResponse: " + error.getMessage());
                    if (listener != null)
                        listener.onErrorSync(error);

                }
            }
            );

            // onStartSync fires before the request is queued, so it runs before either response
            // callback.
            if (listener != null) {
                listener.onStartSync();
            }

            // Access the RequestQueue through your singleton class.
            HttpManager.getInstance(context).addToRequestQueue(jsObjRequest);
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 encoding is rejected, before anything is queued or onStartSync
            // is called.
            listener.onErrorSync(e);
        }
    }

    /**
     * Callbacks for searchMessage: onStartSync before the request goes out, then one of
     * onDataReady or onErrorSync.
     */
    public  interface LithiumFeedListener {
        void onDataReady(ArrayList<LithiumMessage> messages);
        void onStartSync();
        void onErrorSync(Exception e);
    }
}
