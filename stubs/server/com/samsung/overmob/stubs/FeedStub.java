package com.samsung.overmob.stubs;

import com.samsung.overmob.mygalaxy.utils.CrmEncrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the content feeds (https://feeds.example/, also answered as api.example): the
 * catalogue, structure, background and article feeds, the instant win's login and play, and the
 * rules pages. Content comes from stubs/data/feeds; logins and plays are kept in memory.
 * <p>
 * Every call carries one parameter p: "k=v&..." encrypted with CrmEncrypter (or in plain text when
 * the app could not encrypt it), appended raw to a GET's URL or form-encoded in a POST's body.
 * Replies are {"err_code":0,"response":{...}} or {"err_code":N,"err_message":"..."}, always with
 * HTTP 200.
 */
public class FeedStub implements HttpHandler {

    static final File DATA = new File(StubServers.DIR, "data/feeds");

    private static final String FEEDS = "/it/api/v1/feedservice/";
    private static final String REALTIME = "/it/api/v1/realtimeservice/";
    private static final int FEED_MAX_AGE = 300;

    static final int ERR_FORBIDDEN = 403;
    static final int ERR_INVALID_PARAM = 461;
    static final int ERR_APP_DEPRECATED = 509;
    static final int ERR_ARTICLE_NOT_PRESENT = 511;
    static final int ERR_INVALID_DATE = 515;
    static final int ERR_ALREADY_PLAYED = 516;
    static final int ERR_RELEASE_NOT_PRESENT = 519;

    // instant-win accounts and plays, for the life of the JVM
    private static final Map<String, String> uidByEmail = new HashMap<String, String>();
    private static final Map<String, String> tokenByUid = new HashMap<String, String>();
    private static final Map<String, JSONObject> plays = new HashMap<String, JSONObject>();
    private static final Map<String, Integer> prizesGiven = new HashMap<String, Integer>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(FEEDS)) {
                String query = ex.getRequestURI().getRawQuery();
                // the value follows "p=" unencoded: take the whole rest, '+' included
                Map<String, String> p = plain(query != null && query.startsWith("p=") ? query.substring(2) : null);
                feed(ex, path.substring(FEEDS.length()), p);
            } else if (path.equals(REALTIME + "loginUser")) {
                reply(ex, login(plain(form(ex).get("p"))), false);
            } else if (path.equals(REALTIME + "play")) {
                reply(ex, play(plain(form(ex).get("p"))), false);
            } else if (path.startsWith("/web/") && !path.contains("..")) {
                File page = new File(DATA, "web/" + path.substring(5) + ".html");
                if (page.isFile())
                    StubServers.send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
                else
                    StubServers.send(ex, 404, "text/plain", ("no page " + path).getBytes("UTF-8"));
            } else {
                StubServers.send(ex, 404, "text/plain", ("no service " + path).getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad data under " + DATA + ": " + e.getMessage(), e);
        }
    }

    private void feed(HttpExchange ex, String name, Map<String, String> p) throws IOException, JSONException {
        String device = p.get("deviceCode");
        if (name.equals("getArticle")) {
            File f = new File(DATA, "articles/" + p.get("id") + ".json");
            if (device == null || p.get("id") == null || !p.get("id").matches("\\d+"))
                reply(ex, error(ERR_INVALID_PARAM, "Parametri non validi"), false);
            else if (!f.isFile())
                reply(ex, error(ERR_ARTICLE_NOT_PRESENT, "Articolo non presente"), false);
            else
                reply(ex, ok(new JSONObject(read(f))), true);
            return;
        }
        if (!name.equals("getCatalog") && !name.equals("getStructure") && !name.equals("getBackground")) {
            StubServers.send(ex, 404, "text/plain", ("no feed " + name).getBytes("UTF-8"));
            return;
        }
        JSONObject release = new JSONObject(read(new File(DATA, "release.json")));
        String appVersion = p.get("appVersion");
        if (device == null || device.isEmpty()) {
            reply(ex, error(ERR_INVALID_PARAM, "Parametri non validi"), false);
        } else if (!hasRelease(release.getJSONArray("rc"), p.get("rc"))) {
            reply(ex, error(ERR_RELEASE_NOT_PRESENT, "Release non presente"), false);
        } else if (appVersion != null && compareVersions(appVersion, release.getString("minAppVersion")) < 0) {
            reply(ex, error(ERR_APP_DEPRECATED, "Versione dell'app non più supportata: aggiorna My Galaxy"), false);
        } else if (name.equals("getCatalog")) {
            reply(ex, ok(catalogFor(device)), true);
        } else {
            reply(ex, ok(new JSONObject(read(new File(DATA, name.equals("getStructure") ? "structure.json" : "background.json")))), true);
        }
    }

    /**
     * The catalogue, with the article that your_device.json names for this device code carrying
     * the code itself, so that the app finds "your device" by its Build.MODEL.
     */
    private static JSONObject catalogFor(String device) throws IOException, JSONException {
        JSONObject catalog = new JSONObject(read(new File(DATA, "catalog.json")));
        JSONObject devices = new JSONObject(read(new File(DATA, "your_device.json")));
        if (!devices.has(device))
            return catalog;
        int articleId = devices.getInt(device);
        JSONArray segments = catalog.getJSONArray("segments");
        for (int s = 0; s < segments.length(); s++) {
            JSONArray cats = segments.getJSONObject(s).getJSONArray("categories");
            for (int c = 0; c < cats.length(); c++) {
                JSONArray subs = cats.getJSONObject(c).getJSONArray("subcategories");
                for (int u = 0; u < subs.length(); u++) {
                    JSONArray arts = subs.getJSONObject(u).getJSONArray("articles");
                    for (int a = 0; a < arts.length(); a++)
                        if (arts.getJSONObject(a).getInt("id") == articleId)
                            arts.getJSONObject(a).put("code", device);
                }
            }
        }
        return catalog;
    }

    /**
     * One account per email: a login issues a new session token, which replaces the previous one.
     */
    private static synchronized JSONObject login(Map<String, String> p) throws JSONException {
        String email = p.get("email");
        if (email == null || email.isEmpty() || email.equals("null") || !"FB TW GO MY PE SA".contains(String.valueOf(p.get("social_type"))))
            return error(ERR_INVALID_PARAM, "Parametri non validi");
        String uid = uidByEmail.get(email);
        if (uid == null) {
            uid = String.valueOf(1000 + uidByEmail.size());
            uidByEmail.put(email, uid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenByUid.put(uid, token);
        return ok(new JSONObject().put("UID", uid).put("session_token", token));
    }

    /**
     * One play per user and per device on each instant win, while it is open. A play wins while
     * the instant win has prizes left in vouchers.json, and gets the next code.
     */
    private static synchronized JSONObject play(Map<String, String> p) throws IOException, JSONException {
        String uid = p.get("UID");
        String idIw = p.get("id_iw");
        String device = p.get("device_id");
        if (uid == null || uid.isEmpty() || idIw == null || device == null)
            return error(ERR_INVALID_PARAM, "Parametri non validi");
        if (!String.valueOf(p.get("session_token")).equals(tokenByUid.get(uid)))
            return error(ERR_FORBIDDEN, "Sessione non valida");
        JSONObject iw = null;
        JSONArray all = new JSONObject(read(new File(DATA, "structure.json"))).getJSONArray("instantWin");
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(idIw))
                iw = all.getJSONObject(i);
        if (iw == null)
            return error(ERR_INVALID_PARAM, "Instant win non valido");
        long now = System.currentTimeMillis() / 1000;
        if (now <= iw.getLong("dateStart") || now >= iw.getLong("dateEnd"))
            return error(ERR_INVALID_DATE, "Instant win non attivo in questa data");
        // a device without an id ("null") is told apart by its user only
        boolean knownDevice = !device.isEmpty() && !device.equals("null");
        if (plays.containsKey("uid/" + uid + "/" + idIw) || knownDevice && plays.containsKey("device/" + device + "/" + idIw))
            return error(ERR_ALREADY_PLAYED, "Hai già giocato a questo instant win");

        JSONArray prizes = new JSONObject(read(new File(DATA, "vouchers.json"))).optJSONArray(idIw);
        int given = prizesGiven.containsKey(idIw) ? prizesGiven.get(idIw) : 0;
        boolean win = prizes != null && given < prizes.length();
        JSONObject game = new JSONObject().put("win", win).put("codeIwVoucher", win ? prizes.getString(given) : "").put("date", now);
        if (win)
            prizesGiven.put(idIw, given + 1);
        plays.put("uid/" + uid + "/" + idIw, game);
        if (knownDevice)
            plays.put("device/" + device + "/" + idIw, game);
        return ok(new JSONObject().put("nowPlay", true).put("lastGame", game));
    }

    // ---- parameters and replies, shared with the other stand-ins of this package

    /**
     * The pairs of p: decrypted, or taken as they are when p is plain text.
     */
    static Map<String, String> plain(String p) {
        Map<String, String> ret = new HashMap<String, String>();
        if (p == null)
            return ret;
        String text;
        try {
            text = CrmEncrypter.decrypt(p);
        } catch (Exception e) {
            text = p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                ret.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return ret;
    }

    /**
     * The form fields of a POST body.
     */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> ret = new HashMap<String, String>();
        for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                ret.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return ret;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JSONObject ok(JSONObject response) throws JSONException {
        return new JSONObject().put("err_code", 0).put("err_message", "").put("response", response);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("err_code", code).put("err_message", message);
    }

    /**
     * Feed contents may be cached by the app for a few minutes; errors and instant-win answers
     * may not.
     */
    private static void reply(HttpExchange ex, JSONObject body, boolean cacheable) throws IOException {
        if (!cacheable) {
            StubServers.sendJson(ex, body.toString());
            return;
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "max-age=" + FEED_MAX_AGE);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static boolean hasRelease(JSONArray releases, String rc) throws JSONException {
        for (int i = 0; i < releases.length(); i++)
            if (releases.getString(i).equals(rc))
                return true;
        return false;
    }

    // "4.4" against "4.0"; a part that is not a number counts as 0
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
