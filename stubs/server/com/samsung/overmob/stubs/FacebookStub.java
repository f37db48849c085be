/*
 * Answers Facebook's OAuth login dialog and Graph /me for a web login, but with users read from a
 * JSON file and tokens held in memory that never expire, whatever expires_in says.
 */
package com.samsung.overmob.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the two Facebook hosts the served SDK (4.42.0) calls for a web login:
 * m.facebook.com, the OAuth login dialog shown in the SDK's WebView, and graph.facebook.com, the
 * Graph API. Users come from stubs/data/facebook/users.json; tokens are issued by the dialog and
 * kept in memory. The dialog (/vX/dialog/oauth) answers with its login form until the form's email
 * and pass match a user, then redirects to redirect_uri with the token in the fragment, as the
 * SDK's WebDialog expects (access_token, expires_in, signed_request carrying user_id, state).
 * Graph answers /me for a token it issued (the requested fields, or the profile fields the app
 * reads when none are named) and a Graph error for anything else.
 */
public class FacebookStub implements HttpHandler {

    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    /** access token -> user id */
    private final Map<String, String> tokens = new HashMap<String, String>();

    public FacebookStub() {
        try {
            JSONArray list = new JSONObject(CrmStub.read(new File(StubServers.DIR, "data/facebook/users.json")))
                    .getJSONArray("users");
            for (int i = 0; i < list.length(); i++)
                users.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        } catch (Exception e) {
            throw new RuntimeException("stubs/data/facebook/users.json: " + e, e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        // Any Graph version prefix is stripped, so every version is accepted alike.
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/v\\d+\\.\\d+", "");
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        try {
            if (host.equals("m.facebook.com") && path.equals("/dialog/oauth"))
                dialog(ex, p);
            else if (host.equals("graph.facebook.com") && path.equals("/me"))
                me(ex, p);
            else
                error(ex, 100, "GraphMethodException", "Unsupported request " + path);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void dialog(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        JSONObject user = null;
        for (JSONObject u : users.values())
            if (u.getString("email").equalsIgnoreCase(p.getOrDefault("email", "")) && u.getString("pass").equals(p.get("pass")))
                user = u;
        if (user == null) {
            StringBuilder form = new StringBuilder("<html><body><form method=\"get\">");
            if (p.containsKey("email"))
                form.append("<p>Email o password errata</p>");
            for (Map.Entry<String, String> e : p.entrySet())
                if (!e.getKey().equals("email") && !e.getKey().equals("pass"))
                    form.append("<input type=\"hidden\" name=\"").append(e.getKey().replace("\"", "&quot;"))
                            .append("\" value=\"").append(e.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
            form.append("<input name=\"email\"><input name=\"pass\" type=\"password\"><button>Accedi</button></form></body></html>");
            StubServers.send(ex, 200, "text/html; charset=utf-8", form.toString().getBytes("UTF-8"));
            return;
        }
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        // Facebook's signed_request is a base64url HMAC-SHA256 signature, a dot and a base64url
        // payload. Here the signature part is the fixed text sig. and the payload uses plain
        // Base64.
        String signed = "sig." + Base64.getEncoder().encodeToString(new JSONObject()
                .put("algorithm", "HMAC-SHA256").put("user_id", user.getString("id"))
                .put("issued_at", System.currentTimeMillis() / 1000).toString().getBytes("UTF-8"));
        String location = p.get("redirect_uri") + "#access_token=" + enc(token) + "&expires_in=5183999"
                + "&signed_request=" + enc(signed) + "&granted_scopes=" + enc(p.getOrDefault("scope", ""))
                + "&denied_scopes=&state=" + enc(p.getOrDefault("state", "")) + "&e2e=" + enc(p.getOrDefault("e2e", ""));
        ex.getResponseHeaders().set("Location", location);
        StubServers.send(ex, 302, "text/plain", new byte[0]);
    }

    private void me(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        JSONObject user = users.get(tokens.get(p.getOrDefault("access_token", "")));
        if (user == null) {
            error(ex, 190, "OAuthException", "Invalid OAuth access token.");
            return;
        }
        // With no fields named, Graph returns only id and name. This stub returns the profile
        // fields listed here instead.
        String fields = p.getOrDefault("fields", "id,name,first_name,last_name,email,gender");
        JSONObject me = new JSONObject();
        for (String f : fields.split(",")) {
            if (f.equals("name"))
                me.put("name", user.getString("first_name") + " " + user.getString("last_name"));
            else if (user.has(f) && !f.equals("pass"))
                me.put(f, user.get(f));
        }
        StubServers.sendJson(ex, me.toString());
    }

    private static void error(HttpExchange ex, int code, String type, String message) throws IOException, JSONException {
        JSONObject err = new JSONObject().put("message", message).put("type", type).put("code", code);
        StubServers.send(ex, 400, "application/json; charset=utf-8", new JSONObject().put("error", err).toString().getBytes("UTF-8"));
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (query != null)
            for (String kv : query.split("&"))
                if (kv.indexOf('=') > 0)
                    m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return m;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
