package com.samsung.overmob.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls (feeds.example, crm.example, widgets.example,
 * community.example and the image hosts). It listens on 127.0.0.1 at the URLs' own ports
 * (80 and 443, https with the self-signed certificate in stubs/server/stubs.jks) and hands
 * each request to the handler of its Host header. Runs reach it through stubs/hosts.
 */
public class StubServers {

    public static final String DIR = System.getProperty("stubs.dir", "stubs");

    private static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();
    private static boolean started;

    /** Starts both listeners once per JVM; a port already bound by an earlier start is kept. */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        started = true;
        register();
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') > 0)
                    host = host.substring(0, host.indexOf(':'));
                HttpHandler h = host == null ? null : HOSTS.get(host);
                try {
                    if (h == null)
                        send(ex, 404, "text/plain", ("unknown host " + host).getBytes("UTF-8"));
                    else
                        h.handle(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        };
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (BindException e) {
            // already listening in this JVM (another class loader started it)
        }
    }

    private static void register() {
        // Each stand-in registers its hosts here.
        HOSTS.put("crm.example", new CrmStub());
        HOSTS.put("widgets.example", new WidgetStub());
        HOSTS.put("feeds.example", new FeedStub());
        HOSTS.put("api.example", new FeedStub());
        HOSTS.put("community.example", new CommunityStub());
        HOSTS.put("cdn.example", new ImageStub());
        HOSTS.put("catalog.example", new ImageStub());
        FacebookStub facebook = new FacebookStub();
        HOSTS.put("m.facebook.com", facebook);
        HOSTS.put("graph.facebook.com", facebook);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(new File(DIR, "server/stubs.jks"));
        try {
            ks.load(in, "stubstore".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubstore".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }
}
