/*
 * Runs the app's HTTP request class and connect screen against a local panel server and DNS
 * server, which are started once for the whole class. The mab.dns.server and mab.base.url system
 * properties point the app at them before any test runs. Afterwards they point at port 1 on
 * loopback, so later classes cannot reach them. Replies come back asynchronously: Events queues
 * each callback as text, and next() polls until one arrives. The voucher test closes and rebuilds
 * the panel, so it resets the shared field and the base URL in its finally block.
 */
package com.evrarel;

import static com.evrarel.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.apps.mbrkvpn.R;
import com.evrarel.activity.MabConnectActivity;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.provs.MabMessageSendingClass;
import com.evrarel.standin.DnsServer;
import com.evrarel.standin.PanelServer;
import com.evrarel.standin.StandIn;
import com.evrarel.tplayer.MabHttpRequestClass;
import com.evrarel.tunnel.MabMainActivity;

import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** HTTPS requests, the voucher request over TLS, and the keep-alive validity check. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private static PanelServer panel;
    private static DnsServer dns;
    /**
     * The HTTPS port is the fixed HTTPS_PORT, so this URL can be a constant; only the check-in's
     * HTTP port is chosen at run time and read from the server.
     */
    private static final String PANEL = "https://127.0.0.1:" + PanelServer.HTTPS_PORT;

    @BeforeClass
    public static void startServers() throws Exception {
        panel = new PanelServer();
        dns = new DnsServer();
        System.setProperty("mab.dns.server", dns.address());
        System.setProperty("mab.base.url", panel.checkInBaseUrl());
    }

    @AfterClass
    public static void stopServers() {
        panel.close();
        dns.close();
        // These values take effect only after the class, so requests made by later classes fail to
        // connect instead of reaching closed servers.
        System.setProperty("mab.dns.server", "127.0.0.1:1");
        System.setProperty("mab.base.url", "http://127.0.0.1:1/api/iphone/");
    }

    /** Records what the request class reports, as "kind code body". */
    static class Events implements MabHttpRequestClass.HttpResponseEvents {
        /**
         * A blocking queue lets callbacks from any thread be collected while the test thread polls
         * it.
         */
        final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();

        public void httpResponseForLogin(String response) { got.add("ok " + response); }

        public void httpErrorResponse() { got.add("error"); }

        public void couponAction(int responseCode, String responseBody) { got.add("code " + responseCode + " " + responseBody); }

        String next() throws InterruptedException {
            // The one-element array lets the lambda given to waitFor keep the polled value,
            // because a lambda cannot assign a local variable.
            String[] result = new String[1];
            waitFor("a reply", () -> (result[0] = got.poll()) != null);
            return result[0];
        }
    }

    /** One request object for all of a test's requests, as a screen keeps it: each reply stands alone. */
    private final MabHttpRequestClass requests = new MabHttpRequestClass(RuntimeEnvironment.getApplication());

    /**
     * Each call gets a fresh Events, so every reply is matched to its own request even though the
     * MabHttpRequestClass object is shared.
     */
    private String send(String url, int requestFor, String email, JSONObject json) throws Exception {
        Events events = new Events();
        requests.sendHttpsRequest(url, requestFor, events, email, json);
        return events.next();
    }

    @Test
    public void httpsRequestsReachTheirCallbacks() throws Exception {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        JSONObject login = new JSONObject().put("MobileNumber", AppRun.USER).put("password", AppRun.PASSWORD);
        assertTrue(send(PANEL + "/login", 1, null, login).startsWith("ok {\"status\":\"ok\""));
        // A rejected login does not reach httpResponseForLogin: the 401 goes to couponAction with
        // its code and body, while the accepted one above came as "ok".
        assertEquals("code 401 {\"status\":\"invalid credentials\"}", send(PANEL + "/login", 1, null, login.put("password", "no")));
        assertTrue(send(PANEL + "/servers", 2, null, null).contains("Dubai Direct"));
        // The email is sent as the form field m, which the server echoes with 202 when it contains
        // an @.
        assertEquals("code 202 {\"m\":\"a@b.example\"}", send(PANEL + "/profile", 3, "a@b.example", null));
        // Nothing listens on port 1, so the failed connection must end in httpErrorResponse.
        assertEquals("error", send("https://127.0.0.1:1/login", 1, null, login));
        // the requests' own trust settings leave the process's HTTPS defaults as they were
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
        // assertSame compares identity, so replacing the defaults, even with equal objects, would
        // fail here.
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void voucherGoesOverTlsWithSni() throws Exception {
        Events events = new Events();
        MabHttpRequestClass request = new MabHttpRequestClass(RuntimeEnvironment.getApplication());
        request.sendSslRequest(events, new JSONObject().put("voucher", "VOUCHER30"));
        assertEquals("code 200 {\"status\":\"applied\",\"days\":30}", events.next());
        // The server records the SNI name from the TLS handshake; the request must present this
        // fixed host name although it connects to 127.0.0.1.
        assertEquals("www.facebook.com", panel.lastSni);
        request.sendSslRequest(events, new JSONObject().put("voucher", "NONE"));
        assertEquals("code 404 {\"status\":\"invalid voucher\"}", events.next());
        // Once the panel is closed, the same voucher must end in httpErrorResponse. The finally
        // block rebuilds the panel on the same HTTPS port and a new check-in port, so later tests
        // get a live server even when this assertion fails.
        panel.close();
        try {
            request.sendSslRequest(events, new JSONObject().put("voucher", "VOUCHER30"));
            assertEquals("error", events.next());
        } finally {
            panel = new PanelServer();
            System.setProperty("mab.base.url", panel.checkInBaseUrl());
        }
    }

    @Test
    public void keepAliveCheckInUpdatesTheValidity() {
        new MabPrefManager(RuntimeEnvironment.getApplication()).setKeepAliveTime(60);
        long before = System.currentTimeMillis();
        MabConnectActivity activity = AppRun.start(AppRun.USER, AppRun.PASSWORD);
        MabPrefManager prefs = new MabPrefManager(activity);
        // The valid account is given 30 days. Comparing against a time taken before the start
        // allows for the check-in running later: with before = T, the stored timestamp must reach
        // at least T + 30 * DAY.
        waitFor("the check-in", () -> prefs.getDeactivationTimeStamp() >= before + 30 * StandIn.DAY);
        assertFalse(prefs.isValidityExpired());
    }

    @Test
    public void closedScreenStopsItsCheckIns() throws Exception {
        // A keep-alive time of 2, against 60 in the other tests, makes check-ins frequent enough
        // that a timer left running would show within the 2-second wait below.
        new MabPrefManager(RuntimeEnvironment.getApplication()).setKeepAliveTime(2);
        ActivityController<MabConnectActivity> screen = AppRun.launch(AppRun.USER, AppRun.PASSWORD);
        waitFor("a check-in", () -> panel.checkIns.get() > 0);
        screen.pause().stop().destroy();
        // 300 ms lets a check-in already in flight land before the count is taken; after that the
        // count must not change for 2 more seconds.
        Thread.sleep(300);
        int closed = panel.checkIns.get();
        Thread.sleep(2000);
        assertEquals(closed, panel.checkIns.get());
    }

    @Test
    public void rejectedCheckInLogsOut() {
        new MabPrefManager(RuntimeEnvironment.getApplication()).setKeepAliveTime(60);
        // The check-in rejects this account, so the screen must finish, open the main activity and
        // clear the logged-in flag.
        MabConnectActivity activity = AppRun.start("971500000003", "secret3");
        waitFor("the log-out", activity::isFinishing);
        assertEquals(MabMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new MabPrefManager(activity).isLoggedIn());
    }

    @Test
    public void expiredValidityMarksTheAccountExpired() throws Exception {
        MabConnectActivity activity = AppRun.start(AppRun.USER, AppRun.PASSWORD);
        // No provisioning server runs in this class, so the test marks provisioning as done by
        // hand before it feeds a reply.
        activity.isProvisiningDone = true;
        // The reply copies the check-in's format, a JSON text escaped inside a quoted string, with
        // a validity one day in the past.
        String reply = "{\"error\":false,\"validityInfo\":" + (System.currentTimeMillis() - StandIn.DAY) + "}";
        activity.okHttpResponse("\"" + reply.replace("\"", "\\\"") + "\"");
        waitFor("the expiry", () -> new MabPrefManager(activity).isValidityExpired());
        assertEquals("Expired", AppRun.text(activity, R.id.day_left_text));
        MabMessageSendingClass.sendPing(activity);
    }
}
