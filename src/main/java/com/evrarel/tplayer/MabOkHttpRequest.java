package com.evrarel.tplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import opt.log.OmLogger;

/** The app's check-in request to its panel server, and the SNI setting for its TLS sockets. */
public class MabOkHttpRequest {

    public interface OkHttpResponseEvents {
        void okHttpResponse(String response);

        void okHttpErrorResponse();
    }

    /** Names host as the server name (SNI) that the socket's TLS handshake sends. */
    public static void setSNIHost(SSLSocketFactory factory, SSLSocket socket, String host) {
        SSLParameters parameters = socket.getSSLParameters();
        parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
        socket.setSSLParameters(parameters);
        try {
            // Android's own TLS sockets (Conscrypt) take the name through setHostname.
            Method setHostname = socket.getClass().getMethod("setHostname", String.class);
            setHostname.setAccessible(true);
            setHostname.invoke(socket, host);
        } catch (ReflectiveOperationException ignored) {
            // a socket without it sends the name from its parameters
        }
    }

    /** Posts the JSON body to url on the calling thread; a 200 reply's body goes to events. */
    public static void post(String url, String json, OkHttpResponseEvents events) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            if (con.getResponseCode() != 200) {
                OmLogger.logger.info("OkHttp", "Response code " + con.getResponseCode());
                events.okHttpErrorResponse();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            events.okHttpResponse(body.toString("UTF-8"));
        } catch (IOException e) {
            OmLogger.logger.info("OkHttp", "Request failed: " + e);
            events.okHttpErrorResponse();
        }
    }
}
