/*
 * Stand-in for the VPN tunnel endpoint (not to be had): a TLS server on this machine at the port
 * of standin.json's servers. It records the SNI that clients send, gives each settings-update a
 * client id (type 4) and echoes the data of each app-data frame (type 2) back.
 */
package com.evrarel.standin;

import com.evrarel.tunnel.MabPacketStructure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class TunnelServer extends Thread {
    public volatile String lastSni;
    public final AtomicLong bytesEchoed = new AtomicLong();
    private final SSLServerSocket listener;
    private final MabPacketStructure frame = new MabPacketStructure();
    private int lastClientId = 100;

    public TunnelServer(int port) throws Exception {
        listener = (SSLServerSocket) StandIn.tls().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (!listener.isClosed()) {
            try {
                SSLSocket socket = (SSLSocket) listener.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(SSLSocket socket) {
        try (SSLSocket s = socket) {
            s.startHandshake();
            lastSni = StandIn.sni(s.getSession());
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int clientId = 0;
            while (true) {
                byte[] request = StandIn.readFrame(in);
                Map<Integer, byte[]> attributes = StandIn.attributes(request);
                byte[] reply = new byte[65535];
                if (StandIn.twoBytes(request, 0) == 3) {
                    clientId = ++lastClientId;
                    frame.prepareMessage(reply, 4);
                    frame.addAttribute(1, clientId, reply);
                } else if (StandIn.twoBytes(request, 0) == 2 && attributes.containsKey(2)) {
                    frame.prepareMessage(reply, 2);
                    frame.addAttribute(1, clientId, reply);
                    frame.addAttribute(2, attributes.get(2), reply);
                    bytesEchoed.addAndGet(attributes.get(2).length);
                } else {
                    continue;
                }
                out.write(Arrays.copyOf(reply, frame.twoByteToInt(reply, 2)));
            }
        } catch (IOException ignored) {
        }
    }

    public void close() throws IOException {
        listener.close();
    }
}
