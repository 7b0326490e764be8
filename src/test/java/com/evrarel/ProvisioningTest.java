/*
 * Starts connect screens against a local provisioning server, whose address reaches the app
 * through the mab.prov.ip and mab.prov.port system properties, and checks what each screen shows
 * and stores. server.answered counts the replies the server sends. The tests use it to show that a
 * refused request is not repeated and that only a screen still open retries a lost request. The
 * last test points the port at 1 so the first requests fail, and it restores the real port in a
 * finally block.
 */
package com.evrarel;

import static com.evrarel.AppRun.text;
import static com.evrarel.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.mbrkvpn.R;
import com.evrarel.activity.MabConnectActivity;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.provs.MabInformation;
import com.evrarel.standin.ProvisioningServer;
import com.evrarel.standin.StandIn;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The connect screen provisions the logged-in account against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    private static ProvisioningServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProvisioningServer();
        System.setProperty("mab.prov.ip", "127.0.0.1");
        System.setProperty("mab.prov.port", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void validAccountGetsServersAndValidity() {
        MabConnectActivity activity = AppRun.start(AppRun.USER, AppRun.PASSWORD);
        MabPrefManager prefs = new MabPrefManager(activity);
        // The days-left text stays empty until the reply has been processed, so it marks the end
        // of provisioning.
        waitFor("the validity", () -> !text(activity, R.id.day_left_text).isEmpty());
        assertEquals(2, MabInformation.fetchServerConfig(activity).servers.size());
        assertEquals(AppRun.USER, PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_vpn_username", null));
        // The account is given 30 days: the validity text must show that end date, while the donut
        // is expected to show 29 in days.
        String date = MabInformation.formatDate(System.currentTimeMillis() + 30 * StandIn.DAY);
        assertEquals(date, text(activity, R.id.validity_text_new));
        assertEquals("29", ((com.github.lzyzsd.circleprogress.DonutProgress) activity.findViewById(R.id.donut_progress)).getText());
        assertEquals("DAYS", text(activity, R.id.text_time_unit));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("IF"));
        waitFor("the server list", () -> ((ListView) activity.findViewById(R.id.server_list)).getCount() == 2);
        assertFalse(prefs.isValidityExpired());
    }

    @Test
    public void refusalsAreHandledAndNotRetried() throws Exception {
        int before = server.answered.get();
        MabConnectActivity activity = AppRun.start("970000000000", "x");
        waitFor("the refusal", () -> server.answered.get() == before + 1);
        // The main looper is moved 11 seconds ahead, past the 10-second retry delay, and 300 ms
        // are left for any new request; the count must still be only one more.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(before + 1, server.answered.get());
        // This refusal must set neither the provisioning flag nor the invalid-password flag.
        assertFalse(activity.isProvisiningDone || new MabPrefManager(activity).isPasswordInvalid());

        MabConnectActivity second = AppRun.start(AppRun.USER, "wrong");
        waitFor("the password refusal", new MabPrefManager(second)::isPasswordInvalid);
        assertEquals("Password has changed,please logout and login again with changed password", ShadowToast.getTextOfLatestToast());
        // the first screen asked again on the second network broadcast: no request is left running
        waitFor("both screens' requests", () -> server.answered.get() == before + 3);
    }

    @Test
    public void expiredAccountShowsExpired() {
        MabConnectActivity activity = AppRun.start("971500000002", "secret2");
        waitFor("the expiry", () -> text(activity, R.id.day_left_text).equals("Expired"));
        assertTrue(new MabPrefManager(activity).isValidityExpired());
        waitFor("the initialising screen's notice", () -> ((TextView) activity.findViewById(R.id.initialising_text))
                .getText().toString().equals(activity.getString(R.string.validity_expired)));
        activity.quickConnection();
        assertEquals("Your validity expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReplyIsRetriedAfterTenSecondsByOpenScreensOnly() throws Exception {
        // With port 1 both screens' first requests fail; the real port is restored in finally even
        // if a launch throws.
        System.setProperty("mab.prov.port", "1");
        ActivityController<MabConnectActivity> closed;
        MabConnectActivity activity;
        try {
            closed = AppRun.launch(AppRun.USER, AppRun.PASSWORD);
            activity = AppRun.start(AppRun.USER, AppRun.PASSWORD);
            waitFor("the network broadcast", () -> true);
            Thread.sleep(500);
            waitFor("the failed requests", () -> true);
        } finally {
            System.setProperty("mab.prov.port", String.valueOf(server.port()));
        }
        // Each screen's BASE_PORT is pointed at the live server before the retry is due.
        closed.get().BASE_PORT = server.port();
        // The first screen is destroyed before the retry time, so only the open screen may ask
        // again.
        closed.pause().stop().destroy();
        int before = server.answered.get();
        activity.BASE_PORT = server.port();
        // Moving the main looper 10 seconds ahead fires the retry; exactly one more answer shows
        // that the destroyed screen did not retry.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor("the provisioning", () -> activity.isProvisiningDone);
        Thread.sleep(300);
        assertEquals(before + 1, server.answered.get());
    }
}
