/*
 * Runs one VPN session on its own thread. It waits until TcpProxy reports a tunnel newer than the
 * one live when this object was made, then connects to it locally. It sends a provisioning frame,
 * requires a nonzero client id back, then once a second sends a ping data frame and reads one
 * reply frame until stopped. Every step sets state, logs to VPNLog, records
 * VpnStatus.currentState, broadcasts to the app's own package and calls the listener. Traffic
 * sizes go to connector and a broadcast. stop sets the flag, interrupts the thread and closes the
 * socket; run's finally then sends the disconnect broadcast.
 */
package com.evrarel.core;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.evrarel.ssldroid.TcpProxy;
import com.evrarel.tunnel.MabInformation;
import com.evrarel.tunnel.MabConfigurationConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Locale;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * The VPN engine as the app sees it. The native openconnect engine is not to be had: this stand-in
 * runs the tunnel's own protocol through the local TLS proxy (TcpProxy on port 1195), registers
 * for a client id, then carries keep-alive data both ways and reports its state and traffic to
 * the connect screen.
 */
public class OpenVpnService implements Runnable {
    /**
     * AUTHENTICATING covers the provisioning exchange, AUTHENTICATED the config steps, and
     * CONNECTED the keep-alive loop.
     */
    public static final int DISCONNECTED = 0, AUTHENTICATING = 1, AUTHENTICATED = 3, CONNECTED = 5;
    public static final String ACTION = "android.intent.action.SpringVPN.ConnectActivity";
    /**
     * register waits at most TUNNEL_WAIT_STEPS sleeps of 100 ms, that is 30 s, for the tunnel;
     * INTERVAL_MS is the pause between keep-alives.
     */
    private static final int LOCAL_PORT = 1195, TUNNEL_WAIT_STEPS = 300, INTERVAL_MS = 1000;

    public interface StateListener {
        void onStateChanged(OpenVpnService service);
    }

    public final VPNConnector connector = new VPNConnector();
    private final Context context;
    private final StateListener listener;
    /**
     * These are volatile because the session thread writes them while the UI thread reads state
     * and stop() sets stopped and closes the socket.
     */
    private volatile int state = DISCONNECTED;
    private volatile boolean stopped;
    private volatile Socket socket;
    private Thread thread;
    /**
     * Totals are touched only on the session thread, inside traffic().
     */
    private long txTotal, rxTotal;
    // the tunnel to the chosen server is the next one that TcpProxy starts
    private final int tunnelBefore = TcpProxy.generation;

    public OpenVpnService(Context context, StateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this, "OpenVpnService");
        thread.start();
    }

    public void stop() {
        stopped = true;
        // reports still on their way to the connect screen are dropped from here on
        VpnStatus.resetCurrentState();
        // ends at once, not after the wait between keep-alives, so it can't end a newer connection
        if (thread != null) thread.interrupt();
        close();
    }

    public int getConnectionState() {
        return state;
    }

    public String getConnectionStateName() {
        switch (state) {
            case AUTHENTICATING: return "AUTHENTICATING";
            case AUTHENTICATED: return "AUTHENTICATED";
            case CONNECTED: return "CONNECTED";
            default: return "DISCONNECTED";
        }
    }

    /**
     * Example: 1536 with si true gives unit 1000, exp = floor(log 1536 / log 1000) = 1, prefix
     * 'k', 1536 / 1000 = "1.5 kB"; with si false it gives 1536 / 1024 = "1.5 KiB". Values below
     * unit print as plain bytes.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public void run() {
        // prepare returns an Intent when the user's consent is still needed; then _id 5 is sent
        // and no session starts.
        if (VpnService.prepare(context) != null) {
            // the user has not allowed this app to be a VPN
            broadcast(new Intent(ACTION).putExtra("_id", 5));
            return;
        }
        try {
            // status throws once stopped, so every step is also a point where stop() takes effect.
            status("CONNECTING", VpnStatus.ConnectionStatus.LEVEL_START, DISCONNECTED);
            DataInputStream in = register();
            OutputStream out = socket.getOutputStream();
            status("GET_CONFIG", VpnStatus.ConnectionStatus.LEVEL_CONNECTING, AUTHENTICATED);
            out.write(MabInformation.createFirstPacket());
            status("ASSIGN_IP", VpnStatus.ConnectionStatus.LEVEL_CONNECTING, AUTHENTICATED);
            status("ADD_ROUTES", VpnStatus.ConnectionStatus.LEVEL_CONNECTING, AUTHENTICATED);
            status("CONNECTED", VpnStatus.ConnectionStatus.LEVEL_CONNECTED, CONNECTED);
            // Each pass writes one frame and blocks for one reply, so each report counts exactly
            // that pair.
            while (!stopped) {
                byte[] sent = MabInformation.createAppDataInfo(("ping " + System.currentTimeMillis()).getBytes());
                out.write(sent);
                byte[] received = readFrame(in);
                traffic(sent.length, received.length);
                Thread.sleep(INTERVAL_MS);
            }
        } catch (IOException | InterruptedException e) {
            VPNLog.add("Connection ended: " + e);
        } finally {
            close();
            state = DISCONNECTED;
            VpnStatus.resetCurrentState();
            broadcast(new Intent(ACTION).putExtra("_id", 6));
        }
    }

    /** Connects through the chosen server's local tunnel once it is up, and registers for a client id. */
    private DataInputStream register() throws IOException, InterruptedException {
        // The loop ends as soon as generation differs from the value captured at construction,
        // meaning a serve call completed after this object was made.
        for (int wait = 0; TcpProxy.generation == tunnelBefore; wait++) {
            if (stopped || wait == TUNNEL_WAIT_STEPS) throw new IOException("the tunnel did not start");
            Thread.sleep(100);
        }
        socket = new Socket();
        // Connect times out after 5000 ms; no read timeout is set, so readFrame blocks until data
        // arrives or the socket is closed.
        socket.connect(new InetSocketAddress("127.0.0.1", LOCAL_PORT), 5000);
        status("TCP_CONNECT", VpnStatus.ConnectionStatus.LEVEL_CONNECTING, DISCONNECTED);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        status("AUTH", VpnStatus.ConnectionStatus.LEVEL_CONNECTING, AUTHENTICATING);
        socket.getOutputStream().write(MabInformation.createProvInfo(MabConfigurationConstants.MessageType.SETTINGS_UPDATE));
        status("WAIT", VpnStatus.ConnectionStatus.LEVEL_CONNECTING, AUTHENTICATING);
        MabInformation.processProvResponse(readFrame(in));
        // processProvResponse is expected to set clientId; zero is taken as refusal.
        if (MabInformation.clientId == 0) {
            throw new IOException("no client id from the server");
        }
        return in;
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[4];
        in.readFully(header);
        // The big-endian length in bytes 2-3 includes the 4-byte header. For example 0x00 0x10
        // gives 16, so 12 more bytes are read. Below 4 it is raised to 4, returning the header
        // alone.
        int length = Math.max(((header[2] & 0xff) << 8) | (header[3] & 0xff), 4);
        byte[] frame = Arrays.copyOf(header, length);
        in.readFully(frame, 4, length - 4);
        return frame;
    }

    private void status(String name, VpnStatus.ConnectionStatus level, int newState) throws IOException {
        // Checked before any effect, so a stopped session reports nothing further.
        if (stopped) throw new IOException("stopped");
        VPNLog.add(name);
        state = newState;
        VpnStatus.currentState = name;
        broadcast(new Intent(ACTION).putExtra("_id", 1).putExtra("status", level.name()));
        listener.onStateChanged(this);
    }

    /**
     * deltaStats gets the sizes of the latest pair while the totals accumulate; all four figures
     * are formatted in SI units.
     */
    private void traffic(long tx, long rx) {
        connector.deltaStats.txBytes = tx;
        connector.deltaStats.rxBytes = rx;
        txTotal += tx;
        rxTotal += rx;
        broadcast(new Intent(ACTION).putExtra("_id", 4)
                .putExtra("download_all", humanReadableByteCount(rxTotal, true))
                .putExtra("upload_all", humanReadableByteCount(txTotal, true))
                .putExtra("download_session", humanReadableByteCount(rx, true))
                .putExtra("upload_session", humanReadableByteCount(tx, true)));
        listener.onStateChanged(this);
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    private void close() {
        // Reads the volatile field once so it cannot change between the null check and close.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
