/*
 * Stand-in for the panel server (not to be had): HTTPS on this machine at 8543, the port that the
 * app's voucher request names, and plain HTTP on a free port for the keep-alive check-in. Replies
 * are computed from the request and standin.json; the voucher request's SNI is recorded.
 */
package com.evrarel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;


import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PanelServer {
    public static final int HTTPS_PORT = 8543;
    public volatile String lastSni;
    /** How many check-ins have come in. */
    public final java.util.concurrent.atomic.AtomicInteger checkIns = new java.util.concurrent.atomic.AtomicInteger();
    private final HttpsServer https;
    private final HttpServer http;

    public PanelServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 10);
        https.setHttpsConfigurator(new HttpsConfigurator(StandIn.tls()));
        https.createContext("/login", e -> login(e));
        https.createContext("/servers", e -> reply(e, 200, ((JSONArray) StandIn.data.get("servers")).toJSONString()));
        https.createContext("/profile", e -> profile(e));
        https.createContext("/applyVouchers1", e -> voucher(e));
        https.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 10);
        http.createContext("/api/iphone/AndroidAppCheckSum", e -> checkIn(e));
        http.start();
    }

    /** The base URL of the check-in, for the setting mab.base.url. */
    public String checkInBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/iphone/";
    }

    private static JSONObject body(HttpExchange e) throws IOException {
        try {
            return (JSONObject) new JSONParser().parse(new String(e.getRequestBody().readAllBytes(), "UTF-8"));
        } catch (Exception ex) {
            return new JSONObject();
        }
    }

    private void login(HttpExchange e) throws IOException {
        JSONObject asked = body(e);
        JSONObject account = StandIn.account(String.valueOf(asked.get("MobileNumber")));
        // Accounts and passwords come only from standin.json; a body that fails to parse becomes
        // an empty object, which finds no account and gets 401.
        if (account == null || !account.get("password").equals(asked.get("password"))) {
            reply(e, 401, "{\"status\":\"invalid credentials\"}");
        } else {
            reply(e, 200, "{\"status\":\"ok\",\"validityInfo\":" + StandIn.validity(account) + "}");
        }
    }

    private void profile(HttpExchange e) throws IOException {
        String form = new String(e.getRequestBody().readAllBytes(), "UTF-8");
        String mail = form.startsWith("m=") ? URLDecoder.decode(form.substring(2), "UTF-8") : "";
        // the update is taken for later: 202 Accepted
        reply(e, mail.contains("@") ? 202 : 400, "{\"m\":\"" + mail + "\"}");
    }

    private void voucher(HttpExchange e) throws IOException {
        lastSni = StandIn.sni(((HttpsExchange) e).getSSLSession());
        Object days = ((JSONObject) StandIn.data.get("vouchers")).get(String.valueOf(body(e).get("voucher")));
        if (days == null) {
            reply(e, 404, "{\"status\":\"invalid voucher\"}");
        } else {
            reply(e, 200, "{\"status\":\"applied\",\"days\":" + days + "}");
        }
    }

    /** The reply is a JSON text inside a quoted, escaped JSON string. */
    private void checkIn(HttpExchange e) throws IOException {
        checkIns.incrementAndGet();
        JSONObject account = StandIn.account(String.valueOf(body(e).get("MobileNumber")));
        String json;
        if (account == null) {
            json = "{\"error\":true,\"errorCode\":2011}";
        } else if (Boolean.TRUE.equals(account.get("deactivated"))) {
            json = "{\"error\":true,\"errorCode\":2015,\"validityInfo\":" + StandIn.validity(account) + "}";
        } else {
            json = "{\"error\":false,\"validityInfo\":" + StandIn.validity(account) + "}";
        }
        reply(e, 200, "\"" + json.replace("\"", "\\\"") + "\"");
    }

    private static void reply(HttpExchange e, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        e.getResponseHeaders().set("Content-Type", "application/json");
        e.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void close() {
        https.stop(0);
        http.stop(0);
    }
}
