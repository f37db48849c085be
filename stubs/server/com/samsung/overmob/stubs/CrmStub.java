/*
 * Routes each request by path while holding the handler's lock: the image and booking paths write
 * their own responses, and every other known call builds a ret_code/ret_message JSON reply that is
 * sent after the lock is released. Accounts are read once from accounts.json in the constructor
 * and from then on change only in memory, together with the session tokens that login creates and
 * the uploaded profile images. Calls that need a session find their account through the uid and
 * token pair that a login returned.
 */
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for https://crm.example/ (user accounts). Accounts start from stubs/data/crm/accounts.json
 * and then live in memory: logins open sessions (uid + token), registration adds accounts, the
 * profile, password, devices and profile image calls change them. Promotions come from
 * stubs/data/crm/promotions.json, images from stubs/data/crm/img/, the devices' service booking page from
 * stubs/data/crm/service_booking.html. The ?p= payloads are read with
 * the app's own CrmEncrypter; every reply is the {"ret_code","ret_message"} envelope the parsers read.
 */
public class CrmStub implements HttpHandler {

    static final String BASE = "https://crm.example/";

    static final int OK = 0;
    static final int ERR_NO_USER = -1;
    static final int ERR_PASSWORD = -2;
    static final int ERR_SESSION = -3;
    static final int ERR_PARAMS = -4;
    static final int ERR_SOCIAL_NOT_REGISTERED = -5;
    static final int ERR_PRODUCT_CODE = -6;
    static final int ERR_DEVICE_PRESENT = -7;
    static final int ERR_DATE = -8;
    static final int ERR_MAIL_PRESENT = -10;
    static final int ERR_CONSENT = -11;
    static final int ERR_NOT_CONFIRMED = -15;

    private final File dataDir = new File(StubServers.DIR, "data/crm");
    private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    /** token -> session {uid, deviceCode} */
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    /** uploaded profile images, by uid */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private JSONArray assistance;
    private int nextUid = 700000;
    private int nextDevice = 9100;

    public CrmStub() {
        try {
            JSONObject seed = new JSONObject(read(new File(dataDir, "accounts.json")));
            assistance = seed.getJSONArray("assistance");
            JSONArray list = seed.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                accounts.put(a.getString("uid"), a);
            }
        } catch (Exception e) {
            throw new RuntimeException("stubs/data/crm/accounts.json: " + e, e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        try {
            JSONObject reply;
            synchronized (this) {
                if (path.startsWith("/img/") || path.startsWith("/profile_img/")) {
                    sendImage(ex, path);
                    return;
                } else if (path.endsWith("/service_booking")) {
                    sendBooking(ex, params(query).get("id_device"));
                    return;
                } else if (path.equals("/ws_rest_login")) {
                    reply = login(payload(query));
                } else if (path.equals("/ws_rest_devices_list")) {
                    reply = devices(params(query));
                } else if (path.equals("/ws_rest_add_device")) {
                    reply = addDevice(payload(query));
                } else if (path.equals("/ws_rest_modify_user")) {
                    reply = modifyUser(payload(query));
                } else if (path.equals("/ws_app_create_user") || path.equals("/ws_rest_create_user")) {
                    reply = createUser(payload(query));
                } else if (path.equals("/ws_rest_promo")) {
                    Map<String, String> p = params(query);
                    reply = session(p.get("uid"), p.get("token")) == null ? sessionError() : promotions(true);
                } else if (path.equals("/ws_rest_promo_all")) {
                    reply = promotions(false);
                } else if (path.equals("/ws_rest_chpass")) {
                    reply = changePassword(payload(query));
                } else if (path.equals("/ws_rest_insert_pwd")) {
                    reply = insertPassword(payload(query));
                } else if (path.equals("/ws_rest_save_profile_image") && "POST".equals(ex.getRequestMethod())) {
                    reply = saveImage(ex);
                } else {
                    StubServers.send(ex, 404, "text/plain", ("no such call " + path).getBytes("UTF-8"));
                    return;
                }
            }
            StubServers.sendJson(ex, reply.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- calls -----------------------------------------------------------------------------

    private JSONObject login(JSONObject p) throws JSONException {
        if (p == null)
            return result(ERR_PARAMS, "Richiesta non valida");
        String social = p.optString("social");
        JSONObject account;
        if (!social.equals("")) {
            account = bySocial(social, p.optString("social_id"));
            if (account == null || p.optString("social_token").equals(""))
                return result(ERR_SOCIAL_NOT_REGISTERED, "Utente non registrato: completa la registrazione");
        } else {
            account = byMail(p.optString("user"));
            if (account == null)
                return result(ERR_NO_USER, "Utente non registrato");
            if (account.optString("password").equals("") || !account.optString("password").equals(p.optString("passwd")))
                return result(ERR_PASSWORD, "Email o password errata, riprova");
        }
        if (!account.optBoolean("confirmed"))
            return result(ERR_NOT_CONFIRMED, "Email non ancora confermata");

        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{account.getString("uid"), p.optString("deviceCode")});
        JSONObject reply = result(OK, "Login effettuato");
        reply.put("ret_value", userRecord(account, token));
        return reply;
    }

    private JSONObject devices(Map<String, String> p) throws JSONException {
        JSONObject account = session(p.get("uid"), p.get("token"));
        if (account == null)
            return sessionError();
        JSONArray list = new JSONArray();
        JSONArray devs = account.getJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            JSONObject d = devs.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("imei", d.getString("imei"));
            o.put("id_device", d.getString("id_device"));
            o.put("url_device_photo", BASE + "img/" + d.getString("photo"));
            o.put("cod_device", d.getString("cod_device"));
            o.put("device", d.getString("device"));
            o.put("device_family", d.getString("device_family"));
            o.put("buy_date", shown(d.getString("buy_date")));
            o.put("register_date", shown(d.getString("register_date")));
            o.put("url_pa", d.getString("url_pa"));
            o.put("url", BASE + "service_booking?id_device=" + d.getString("id_device"));
            o.put("url_dev", BASE + "stage/service_booking?id_device=" + d.getString("id_device"));
            o.put("assistance", assistance);
            list.put(o);
        }
        JSONObject reply = result(OK, "");
        reply.put("ret_value", new JSONObject().put("devices", list));
        return reply;
    }

    private JSONObject addDevice(JSONObject p) throws JSONException {
        if (p == null)
            return result(ERR_PARAMS, "Richiesta non valida");
        JSONObject account = session(p.optString("uid"), p.optString("token"));
        if (account == null)
            return sessionError();
        String imei = p.optString("imei").trim();
        if (imei.equals(""))
            return result(ERR_PARAMS, "Inserisci l'IMEI o il numero di serie del prodotto");
        if (imei.matches("\\d+") && !validImei(imei))
            return result(ERR_PRODUCT_CODE, "IMEI non valido: controlla le 15 cifre");
        if (!imei.matches("\\d+") && !imei.matches("(?i)[A-Z][A-Z0-9]{10}"))
            return result(ERR_PRODUCT_CODE, "Numero di serie non valido: controlla le 11 lettere e cifre");
        Date bought = parseDay(p.optString("dt_acquisto"));
        if (bought == null || bought.after(new Date()))
            return result(ERR_DATE, "Data di acquisto non valida");
        JSONArray devs = account.getJSONArray("devices");
        for (int i = 0; i < devs.length(); i++) {
            if (devs.getJSONObject(i).getString("imei").equals(imei))
                return result(ERR_DEVICE_PRESENT, "Prodotto già registrato");
        }
        // the model is the one the session logged in from
        String model = sessions.get(p.optString("token"))[1];
        String id = String.valueOf(nextDevice++);
        JSONObject d = new JSONObject();
        d.put("imei", imei);
        d.put("id_device", id);
        d.put("device", model);
        d.put("cod_device", model);
        d.put("device_family", "Smartphone");
        d.put("buy_date", p.optString("dt_acquisto"));
        d.put("register_date", new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(new Date()));
        d.put("url_pa", "");
        d.put("photo", "device.png");
        devs.put(d);
        // the first device makes the account a People member, with its call center PIN
        if (account.optString("pin").equals(""))
            account.put("pin", String.valueOf(100000 + new Random().nextInt(900000)));
        account.put("prospect", false);
        account.put("user_type", "people");
        JSONObject reply = result(OK, "Prodotto registrato correttamente");
        reply.put("id_device_new", id);
        return reply;
    }

    private JSONObject modifyUser(JSONObject p) throws JSONException {
        if (p == null)
            return result(ERR_PARAMS, "Richiesta non valida");
        JSONObject account = session(p.optString("uid"), p.optString("token"));
        if (account == null)
            return sessionError();
        String mail = p.optString("email").trim();
        if (p.optString("nome").trim().equals("") || p.optString("cognome").trim().equals("") || mail.equals(""))
            return result(ERR_PARAMS, "Nome, cognome ed email sono obbligatori");
        JSONObject other = byMail(mail);
        if (other != null && other != account)
            return result(ERR_MAIL_PRESENT, "Indirizzo email già registrato");
        String[] keys = {"nome", "cognome", "provincia", "sesso", "cellulare", "cap", "citta", "indirizzo", "num_civico", "ricevi_promo"};
        for (String k : keys) {
            if (p.has(k))
                account.put(k, p.getString(k));
        }
        account.put("email", mail);
        String day = p.optString("dt_nascita");
        account.put("dt_nascita", parseDay(day) == null ? "" : day);
        if (!p.optString("password").equals(""))
            account.put("password", p.getString("password"));
        return result(OK, "Dati aggiornati");
    }

    private JSONObject createUser(JSONObject p) throws JSONException {
        if (p == null)
            return result(ERR_PARAMS, "Richiesta non valida");
        String mail = p.optString("email").trim();
        String social = p.optString("social");
        if (p.optString("nome").trim().equals("") || p.optString("cognome").trim().equals("") || mail.equals("")
                || (social.equals("") ? p.optString("password").equals("") : p.optString("social_id").equals("")))
            return result(ERR_PARAMS, "Completa tutti i campi obbligatori");
        if (!"s".equals(p.optString("flag_termini")) || !"s".equals(p.optString("flag_privacy")))
            return result(ERR_CONSENT, "Per registrarti devi accettare termini e condizioni e l'informativa privacy");
        if (byMail(mail) != null)
            return result(ERR_MAIL_PRESENT, "Indirizzo email già registrato");
        if (!social.equals("") && bySocial(social, p.optString("social_id")) != null)
            return result(ERR_MAIL_PRESENT, "Profilo social già registrato");

        JSONObject a = new JSONObject();
        String uid = String.valueOf(nextUid++);
        a.put("uid", uid);
        a.put("email", mail);
        a.put("password", p.optString("password"));
        a.put("confirmed", true);
        a.put("nome", p.optString("nome").trim());
        a.put("cognome", p.optString("cognome").trim());
        a.put("sesso", p.optString("sesso"));
        a.put("dt_nascita", parseDay(p.optString("dt_nascita")) == null ? "" : p.optString("dt_nascita"));
        for (String k : new String[]{"cellulare", "provincia", "cap", "citta", "indirizzo", "num_civico", "pin", "profile_image"})
            a.put(k, "");
        a.put("ricevi_promo", "s".equals(p.optString("ricevi_promo")) ? "s" : "n");
        a.put("prospect", true);
        a.put("user_type", "prospect");
        JSONObject socials = new JSONObject();
        if (!social.equals(""))
            socials.put(social, p.getString("social_id"));
        a.put("social", socials);
        a.put("devices", new JSONArray());
        accounts.put(uid, a);
        return result(OK, "Registrazione completata: benvenuto in Samsung People! Ora puoi accedere con la tua email.");
    }

    private JSONObject promotions(boolean people) throws JSONException, IOException {
        JSONArray all = new JSONObject(read(new File(dataDir, "promotions.json"))).getJSONArray("articles");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (!people && !a.optString("audience").equals("all"))
                continue;
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "title", "content", "link", "devices_promo"})
                o.put(k, a.getString(k));
            for (String k : new String[]{"image", "thumb_h", "thumbnailAddressV2"})
                o.put(k, BASE + "img/" + a.getString(k));
            list.put(o);
        }
        JSONObject reply = result(OK, "");
        reply.put("ret_value", new JSONObject().put("content",
                new JSONObject().put("section", new JSONObject().put("articles", list))));
        return reply;
    }

    private JSONObject changePassword(JSONObject p) throws JSONException {
        if (p == null)
            return result(ERR_PARAMS, "Richiesta non valida");
        JSONObject account = session(p.optString("uid"), p.optString("token"));
        if (account == null)
            return sessionError();
        if (p.optString("password").equals(""))
            return result(ERR_PARAMS, "Inserisci la nuova password");
        account.put("password", p.getString("password"));
        return result(OK, "Password modificata correttamente");
    }

    private JSONObject insertPassword(JSONObject p) throws JSONException {
        if (p == null)
            return result(ERR_PARAMS, "Richiesta non valida");
        JSONObject account = byMail(p.optString("mail"));
        if (account == null)
            return result(ERR_NO_USER, "Utente non registrato");
        if (p.optString("password").equals(""))
            return result(ERR_PARAMS, "Inserisci la nuova password");
        account.put("password", p.getString("password"));
        // the link that brings here was sent to the mailbox
        account.put("confirmed", true);
        return result(OK, "Password impostata correttamente");
    }

    private JSONObject saveImage(HttpExchange ex) throws IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(type, readAll(ex.getRequestBody()));
        if (parts == null || !parts.containsKey("uid") || !parts.containsKey("token"))
            return result(ERR_PARAMS, "Richiesta non valida");
        JSONObject account = session(new String(parts.get("uid"), StandardCharsets.UTF_8),
                new String(parts.get("token"), StandardCharsets.UTF_8));
        if (account == null)
            return sessionError();
        byte[] img = parts.get("profile_img");
        if (img == null || img.length == 0)
            return result(ERR_PARAMS, "Immagine mancante");
        String uid = account.getString("uid");
        images.put(uid, img);
        account.put("image_version", account.optInt("image_version") + 1);
        return result(OK, "Immagine del profilo aggiornata");
    }

    // ---- state -----------------------------------------------------------------------------

    private JSONObject byMail(String mail) {
        for (JSONObject a : accounts.values()) {
            if (a.optString("email").equalsIgnoreCase(mail.trim()))
                return a;
        }
        return null;
    }

    private JSONObject bySocial(String provider, String id) {
        if (id.equals(""))
            return null;
        for (JSONObject a : accounts.values()) {
            JSONObject s = a.optJSONObject("social");
            if (s != null && id.equals(s.optString(provider)))
                return a;
        }
        return null;
    }

    /** The account of a valid session, or null. */
    private JSONObject session(String uid, String token) {
        String[] s = token == null ? null : sessions.get(token);
        if (s == null || !s[0].equals(uid))
            return null;
        return accounts.get(uid);
    }

    private JSONObject userRecord(JSONObject a, String token) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("uid", a.getString("uid"));
        u.put("token", token);
        for (String k : new String[]{"nome", "cognome", "email", "sesso", "cellulare", "provincia", "cap", "citta",
                "indirizzo", "num_civico", "ricevi_promo", "pin", "user_type"})
            u.put(k, a.optString(k));
        u.put("dt_nascita", shown(a.optString("dt_nascita")));
        u.put("prospect", a.optBoolean("prospect"));
        String uid = a.getString("uid");
        if (images.containsKey(uid))
            u.put("url_profilo", BASE + "profile_img/" + uid + ".jpg?v=" + a.optInt("image_version"));
        else
            u.put("url_profilo", a.optString("profile_image").equals("") ? "" : BASE + "img/" + a.getString("profile_image"));
        JSONArray devs = new JSONArray();
        JSONArray list = a.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            String id = d.getString("id_device");
            devs.put(new JSONObject().put("imei", d.getString("imei")).put("id_device", id)
                    .put("device", d.getString("device")).put("cod_device", d.getString("cod_device"))
                    .put("url", BASE + "service_booking?id_device=" + id)
                    .put("url_dev", BASE + "stage/service_booking?id_device=" + id));
        }
        u.put("devices", devs);
        return u;
    }

    /** The service booking page of a registered device (url / url_dev of the device lists). */
    private void sendBooking(HttpExchange ex, String idDevice) throws IOException, JSONException {
        for (JSONObject a : accounts.values()) {
            JSONArray devs = a.getJSONArray("devices");
            for (int i = 0; i < devs.length(); i++) {
                JSONObject d = devs.getJSONObject(i);
                if (d.getString("id_device").equals(idDevice)) {
                    String page = read(new File(dataDir, "service_booking.html"))
                            .replace("[DEVICE]", d.getString("device")).replace("[IMEI]", d.getString("imei"));
                    StubServers.send(ex, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
                    return;
                }
            }
        }
        StubServers.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    private void sendImage(HttpExchange ex, String path) throws IOException {
        byte[] body = null;
        String type = "image/png";
        if (path.startsWith("/profile_img/")) {
            body = images.get(path.substring("/profile_img/".length()).replace(".jpg", ""));
            type = "image/jpeg";
        } else {
            File f = new File(dataDir, "img/" + new File(path.substring(5)).getName());
            if (f.isFile())
                body = Files.readAllBytes(f.toPath());
        }
        if (body == null)
            StubServers.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        else
            StubServers.send(ex, 200, type, body);
    }

    // ---- protocol --------------------------------------------------------------------------

    static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("ret_code", code).put("ret_message", message);
    }

    private static JSONObject sessionError() throws JSONException {
        return result(ERR_SESSION, "Sessione scaduta, effettua di nuovo l'accesso");
    }

    /** The ?p= value, taken raw (it is URL-safe), decrypted; null when absent or unreadable. */
    private static JSONObject payload(String query) {
        if (query == null || !query.startsWith("p="))
            return null;
        try {
            return new JSONObject(CrmEncrypter.decrypt(query.substring(2)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Plain query, values taken as sent (the app does not encode them). */
    static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<String, String>();
        if (query == null)
            return m;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0)
                m.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return m;
    }

    /** 15 digits, the last the Luhn check digit of the others. */
    private static boolean validImei(String imei) {
        if (!imei.matches("\\d{15}"))
            return false;
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int d = (imei.charAt(14 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }

    /** yyyyMMdd, or null when empty, all zeros or not a date. */
    private static Date parseDay(String day) {
        if (day == null || !day.matches("\\d{8}") || day.equals("00000000"))
            return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ITALY);
            f.setLenient(false);
            return f.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyyMMdd as the app shows and reads it back, dd/MM/yyyy; "" stays "". */
    private static String shown(String day) {
        Date d = parseDay(day);
        return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(d);
    }

    /** multipart/form-data parts by name (file parts too), or null if the body isn't one. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary="))
            return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        if (boundary.contains(";"))
            boundary = boundary.substring(0, boundary.indexOf(';'));
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        List<Integer> cuts = new ArrayList<Integer>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length))
            cuts.add(i);
        for (int c = 0; c + 1 < cuts.size(); c++) {
            int start = cuts.get(c) + delim.length + 2;            // skip CRLF after the boundary
            int end = cuts.get(c + 1) - 2;                         // CRLF before the next one
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end)
                continue;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int n = head.indexOf("name=\"");
            if (n < 0)
                continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            byte[] value = new byte[end - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, value, 0, value.length);
            parts.put(name, value);
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
