/*
 * Runs connection flows end to end against a provisioning server and a tunnel server that live for
 * the whole class. System properties point the app at the provisioning server. Each test logs in
 * through AppRun and waits for the two-entry server list. It then connects, disconnects or cancels
 * through the UI and checks the screen text, the tunnel server's counters and the state saved by
 * MabPrefManager.
 */
package com.evrarel;

import static com.evrarel.AppRun.text;
import static com.evrarel.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.apps.mbrkvpn.R;
import com.evrarel.activity.MabConnectActivity;
import com.evrarel.core.OpenVpnService;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.standin.ProvisioningServer;
import com.evrarel.standin.TunnelServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

/** Picking a provisioned server connects through the TLS tunnel; disconnect and cancel end it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static ProvisioningServer provisioning;
    private static TunnelServer tunnel;

    @BeforeClass
    public static void startServers() throws Exception {
        provisioning = new ProvisioningServer();
        // The tunnel server uses the fixed port 4443. The provisioning server's port is read back
        // from it instead.
        tunnel = new TunnelServer(4443);
        System.setProperty("mab.prov.ip", "127.0.0.1");
        // These are set once before any test, so all tests share both servers and their counters.
        System.setProperty("mab.prov.port", String.valueOf(provisioning.port()));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        provisioning.close();
        tunnel.close();
    }

    private static ActivityController<MabConnectActivity> provisioned() {
        ShadowVpnService.setPrepareResult(null); // the user has allowed the app to be a VPN
        ActivityController<MabConnectActivity> controller = AppRun.launch(AppRun.USER, AppRun.PASSWORD);
        // The tests depend on the provisioning reply producing exactly two list entries.
        waitFor("the server list", () -> ((ListView) controller.get().findViewById(R.id.server_list)).getCount() == 2);
        return controller;
    }

    @Test
    public void pickedServerConnectsAndDisconnects() {
        MabConnectActivity activity = provisioned().get();
        ListView list = activity.findViewById(R.id.server_list);
        assertEquals("Dubai Direct", list.getItemAtPosition(0));
        // Clicks row 0, the first provisioned server.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the connection", () -> activity.connect_text.getText().toString().equals("Connected"));
        // lastSni is the server name that the tunnel server recorded from the client's TLS
        // handshake.
        assertEquals("www.example.com", tunnel.lastSni);
        assertEquals("Dubai Direct", text(activity, R.id.server_name_connected));
        // Snapshot of the echo counter. Growth after it, together with a non-empty download speed,
        // shows that data crossed the tunnel both ways.
        long echoed = tunnel.bytesEchoed.get();
        waitFor("traffic both ways", () -> tunnel.bytesEchoed.get() > echoed && !text(activity, R.id.download_speed_text).isEmpty());
        assertEquals(MabConnectActivity.VPN_CONNECTION_STATE.CONNECTED, new MabPrefManager(activity).getConnectionState());

        // The text changes during the click itself, while closing the status fragment needs looper
        // passes.
        activity.findViewById(R.id.disconnect_connection).performClick();
        assertEquals("Not Connected", activity.connect_text.getText().toString());
        waitFor("the status screen to close", () -> activity.getSupportFragmentManager().findFragmentByTag("CF") == null);
        // a traffic report the engine sent as the user disconnected arrives after the status screen closed
        activity.sendBroadcast(new Intent(OpenVpnService.ACTION).setPackage(activity.getPackageName()).putExtra("_id", 4));
        // Delivers the late broadcast. The next assertion checks that the saved state is still
        // NOT_CONNECTED afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MabConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED, new MabPrefManager(activity).getConnectionState());

        // picked again at once, the new connection outlasts the end of the old one
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the connection again", () -> activity.connect_text.getText().toString().equals("Connected"));
        long first = tunnel.bytesEchoed.get();
        // Two successive increases of the echo counter show that traffic keeps flowing on the new
        // connection.
        waitFor("a keep-alive", () -> tunnel.bytesEchoed.get() > first);
        long second = tunnel.bytesEchoed.get();
        waitFor("a keep-alive a second later", () -> tunnel.bytesEchoed.get() > second);
        assertEquals(MabConnectActivity.VPN_CONNECTION_STATE.CONNECTED, new MabPrefManager(activity).getConnectionState());
        // Ends the connection before the test returns.
        activity.findViewById(R.id.disconnect_connection).performClick();
    }

    @Test
    public void cancelWhileConnectingFromTheDialog() {
        MabConnectActivity activity = provisioned().get();
        // The floating button opens the dialog, and quick connect starts a connection from it.
        activity.findViewById(R.id.status_floating_action_button).performClick();
        activity.dialog.findViewById(R.id.quick_connect).performClick();
        // "CF" is the tag under which the status fragment is found.
        waitFor("the status screen", () -> activity.getSupportFragmentManager().findFragmentByTag("CF") != null);
        activity.getSupportFragmentManager().findFragmentByTag("CF").getView().findViewById(R.id.cancel_connection).performClick();
        assertEquals("Not Connected", activity.connect_text.getText().toString());
        waitFor("the status screen to close", () -> activity.getSupportFragmentManager().findFragmentByTag("CF") == null);
        assertEquals(MabConnectActivity.VPN_CONNECTION_STATE.NOT_CONNECTED, new MabPrefManager(activity).getConnectionState());
    }

    @Test
    public void turningThePhoneKeepsTheServerListAndConnects() {
        ActivityController<MabConnectActivity> controller = provisioned();
        MabConnectActivity activity = controller.get();
        // "+land" adds landscape to the current qualifiers, and configurationChange applies it to
        // the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance means the activity handled the change itself and was not recreated, so
        // its list is kept.
        assertSame(activity, controller.get());
        ListView list = activity.findViewById(R.id.server_list);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the connection", () -> activity.connect_text.getText().toString().equals("Connected"));
        activity.findViewById(R.id.disconnect_connection).performClick();
        waitFor("the status screen to close", () -> activity.getSupportFragmentManager().findFragmentByTag("CF") == null);
    }
}
