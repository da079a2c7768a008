/*
 * Stand-in for the app's backend (https://flute-backend.example) and web site
 * (http://www.flute-site.example), which can't be had here. It listens on this machine only;
 * stubs/hosts points the two host names here. POST /recordings/GUID keeps the uploaded recording
 * and answers {"id": ...} with the id it gave it, the same id again for the same GUID; content
 * that is not a recording's JSON gets 400. GET /pingUpload?r=ID answers 200 for an id it gave and
 * 404 otherwise. The backend's certificate, for its host name, is made by keytool on the first
 * start; clients trust it through -Djavax.net.ssl.trustStore.
 */
package com.landavan.zampona.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {

    private static final String HOST = "flute-backend.example";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final Map<String, String> idsByGuid = new HashMap<String, String>();
    private final Map<String, JSONObject> recordings = new HashMap<String, JSONObject>();
    private final HttpsServer backend;
    private final HttpServer site;

    /**
     * Starts both servers, the backend on port 443 and the site on port 80 of 127.0.0.1. The
     * certificate is kept in tlsDir/backend.p12.
     */
    public static BackendStandIn start(File tlsDir) throws Exception {
        return new BackendStandIn(tlsDir);
    }

    public static void main(String[] args) throws Exception {
        start(new File(System.getProperty("stub.tls", "target/stub-tls")));
        System.out.println("Backend stand-in listening on https://" + HOST + " and http://www.flute-site.example");
    }

    private BackendStandIn(File tlsDir) throws Exception {
        backend = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        backend.setHttpsConfigurator(new HttpsConfigurator(sslContext(tlsDir)));
        backend.createContext("/recordings/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        site.createContext("/pingUpload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String id = query != null && query.startsWith("r=") ? query.substring(2) : null;
                synchronized (BackendStandIn.this) {
                    answer(exchange, recordings.containsKey(id) ? 200 : 404, "");
                }
            }
        });
        backend.start();
        site.start();
    }

    public void stop() {
        backend.stop(0);
        site.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        String guid = exchange.getRequestURI().getPath().substring("/recordings/".length());
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject content;
        try {
            content = new JSONObject(form.containsKey("content") ? form.get("content") : "");
            // A recording's JSON names its own GUID and has a length and a sequence of events.
            if (!guid.equals(content.getString("guid"))) {
                throw new JSONException("guid " + content.getString("guid") + " is not " + guid);
            }
            content.getDouble("length");
            content.getJSONArray("sequence");
        } catch (JSONException e) {
            answer(exchange, 400, e.getMessage());
            return;
        }
        String id;
        synchronized (this) {
            id = idsByGuid.get(guid);
            if (id == null) {
                id = String.valueOf(idsByGuid.size() + 1);
                idsByGuid.put(guid, id);
            }
            recordings.put(id, content);
        }
        answer(exchange, 200, "{\"id\": \"" + id + "\"}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The backend's TLS: its key and certificate, made by keytool into tlsDir/backend.p12 if they
     * are not there yet.
     */
    public static SSLContext sslContext(File tlsDir) throws Exception {
        File keyStoreFile = new File(tlsDir, "backend.p12");
        if (!keyStoreFile.exists()) {
            tlsDir.mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keyStoreFile);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
