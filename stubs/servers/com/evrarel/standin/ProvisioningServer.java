/*
 * Stand-in for the provisioning server (not to be had): listens on this machine, decrypts the
 * PROV request frame and answers a PROV_RESPONSE (type 6) whose data is an encrypted 20002 frame
 * with the account's servers and validity from standin.json, or its error code.
 */
package com.evrarel.standin;

import com.evrarel.provs.MabPacktUtil;
import com.evrarel.tunnel.MabPacketStructure;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ProvisioningServer extends Thread {
    private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final MabPacketStructure frame = new MabPacketStructure();
    private int lastClientId;
    /** How many requests have been answered. */
    public final AtomicInteger answered = new AtomicInteger();

    public ProvisioningServer() throws IOException {
        setDaemon(true);
        start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = listener.accept()) {
                byte[] reply = answer(StandIn.readFrame(socket.getInputStream()));
                socket.getOutputStream().write(reply);
                answered.incrementAndGet();
            } catch (Exception e) {
                if (listener.isClosed()) return;
            }
        }
    }

    private byte[] answer(byte[] request) throws Exception {
        if (StandIn.twoBytes(request, 0) != 1) throw new IOException("not a PROV request");
        byte[] data = StandIn.attributes(request).get(2);
        Map<Integer, byte[]> inner = StandIn.attributes(MabPacktUtil.decrypt(data, data.length));
        JSONObject asked = (JSONObject) new JSONParser().parse(new String(inner.get(14), "UTF-8"));
        String json = provisioning(asked).toJSONString();

        byte[] response = new byte[8192];
        MabPacktUtil.prepareMessage(response, 20002);
        MabPacktUtil.addAttr(12, inner.get(12), response);
        MabPacktUtil.addAttr(14, json.getBytes("UTF-8"), response);
        byte[] encrypted = MabPacktUtil.encrypt(response, MabPacktUtil.twoByteToInt(response, 2));

        byte[] reply = new byte[65535];
        frame.prepareMessage(reply, 6);
        frame.addAttribute(1, ++lastClientId, reply);
        frame.addAttribute(2, encrypted, reply);
        return Arrays.copyOf(reply, frame.twoByteToInt(reply, 2));
    }

    @SuppressWarnings("unchecked")
    private static JSONObject provisioning(JSONObject asked) {
        JSONObject reply = new JSONObject();
        JSONObject account = StandIn.account((String) asked.get("MobileNumber"));
        if (account == null) {
            reply.put("Error", "1000");
        } else if (!account.get("password").equals(asked.get("password"))) {
            reply.put("Error", "1007");
        } else if (StandIn.validity(account) <= System.currentTimeMillis()) {
            reply.put("Error", "1004");
        } else {
            reply.put("serverdetails", StandIn.data.get("servers"));
            reply.put("KeepAliveTimer", "60");
            reply.put("MaxRetryAttempts", "3");
            reply.put("ValidityInfo", StandIn.validity(account));
        }
        return reply;
    }

    public void close() throws IOException {
        listener.close();
    }
}
