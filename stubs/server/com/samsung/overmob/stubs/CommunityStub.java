package com.samsung.overmob.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Stand-in for the community's message search (http://community.example/restapi/vc/): the
 * messages of stubs/data/feeds/community/messages.json whose subject or text hold every word of
 * q, in the community's "view" JSON style; and each message's page (its view_href,
 * /t5/<board>/m-p/<id>), its subject and body as a plain HTML page.
 */
public class CommunityStub implements HttpHandler {

    private static final String SEARCH = "/restapi/vc/search/messages";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/t5/")) {
            page(ex);
            return;
        }
        if (!ex.getRequestURI().getPath().equals(SEARCH)) {
            StubServers.send(ex, 404, "text/plain", ("no service " + ex.getRequestURI().getPath()).getBytes("UTF-8"));
            return;
        }
        String q = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("q="))
                q = URLDecoder.decode(pair.substring(2), "UTF-8");
        try {
            JSONObject response = new JSONObject();
            if (q == null || q.trim().isEmpty()) {
                response.put("status", "error").put("error", new JSONObject().put("code", 303).put("message", "parametro q mancante"));
            } else {
                JSONArray all = new JSONArray(FeedStub.read(new File(FeedStub.DATA, "community/messages.json")));
                JSONArray hits = new JSONArray();
                for (int i = 0; i < all.length(); i++)
                    if (matches(all.getJSONObject(i), q))
                        hits.put(all.getJSONObject(i));
                response.put("status", "success").put("messages", new JSONObject().put("message", hits));
            }
            StubServers.sendJson(ex, new JSONObject().put("response", response).toString());
        } catch (JSONException e) {
            throw new IllegalStateException("bad community data: " + e.getMessage(), e);
        }
    }

    private static void page(HttpExchange ex) throws IOException {
        String href = "http://community.example" + ex.getRequestURI().getPath();
        try {
            JSONArray all = new JSONArray(FeedStub.read(new File(FeedStub.DATA, "community/messages.json")));
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("view_href").equals(href)) {
                    String subject = all.getJSONObject(i).getJSONObject("subject").getString("$");
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + subject + "</title></head><body><h1>"
                            + subject + "</h1>" + all.getJSONObject(i).getJSONObject("body").getString("$") + "</body></html>";
                    StubServers.send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
                    return;
                }
            StubServers.send(ex, 404, "text/plain", ("no message " + href).getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IllegalStateException("bad community data: " + e.getMessage(), e);
        }
    }

    private static boolean matches(JSONObject message, String q) throws JSONException {
        String text = (message.getJSONObject("subject").getString("$") + " "
                + message.getJSONObject("body").getString("$").replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ITALIAN);
        for (String word : q.toLowerCase(Locale.ITALIAN).trim().split("\\s+"))
            if (!text.contains(word))
                return false;
        return true;
    }
}
