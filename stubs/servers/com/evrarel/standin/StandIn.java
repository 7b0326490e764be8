/*
 * Stand-in servers' shared part (not part of the app): the data file standin.json of accounts,
 * servers, host names and vouchers, the TLS key in standin.p12, and the tunnel's frame layout.
 */
package com.evrarel.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StandIn {
    public static final long DAY = 24L * 60 * 60 * 1000;
    static final JSONObject data = load();

    private static JSONObject load() {
        try (InputStream in = StandIn.class.getResourceAsStream("/standin.json")) {
            return (JSONObject) new JSONParser().parse(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the account of that user name, or null */
    static JSONObject account(String user) {
        for (Object a : (JSONArray) data.get("accounts")) {
            if (((JSONObject) a).get("user").equals(user)) return (JSONObject) a;
        }
        return null;
    }

    static long validity(JSONObject account) {
        return System.currentTimeMillis() + (Long) account.get("validityDays") * DAY;
    }

    static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandIn.class.getResourceAsStream("/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** @return the server name (SNI) that the client asked for, or null */
    static String sni(SSLSession session) {
        for (SNIServerName name : ((ExtendedSSLSession) session).getRequestedServerNames()) {
            if (name instanceof SNIHostName) return ((SNIHostName) name).getAsciiName();
        }
        return null;
    }

    /** Reads one frame: a 2-byte type, the 2-byte total length, then the rest. */
    static byte[] readFrame(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] header = new byte[4];
        in.readFully(header);
        byte[] frame = Arrays.copyOf(header, Math.max(twoBytes(header, 2), 4));
        in.readFully(frame, 4, frame.length - 4);
        return frame;
    }

    /** The frame's attributes by type; a later copy of a type replaces an earlier one. */
    static Map<Integer, byte[]> attributes(byte[] frame) {
        Map<Integer, byte[]> attributes = new HashMap<>();
        int end = Math.min(twoBytes(frame, 2), frame.length);
        for (int i = 4; i + 4 <= end; ) {
            int type = twoBytes(frame, i), length = twoBytes(frame, i + 2);
            if (i + 4 + length > end) break;
            attributes.put(type, Arrays.copyOfRange(frame, i + 4, i + 4 + length));
            i += 4 + length;
        }
        return attributes;
    }

    static int twoBytes(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }
}
