/*
 * Stand-in DNS server (for the setting mab.dns.server): answers A queries over UDP on this
 * machine from the "hosts" of standin.json, and NXDOMAIN for any other name.
 */
package com.evrarel.standin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.json.simple.JSONObject;

public class DnsServer extends Thread {
    private final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());

    public DnsServer() throws Exception {
        setDaemon(true);
        start();
    }

    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = answer(Arrays.copyOf(buffer, packet.getLength()));
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only the first question is read and answered, and only with A records; a listed name asked
     * with another type gets an empty answer.
     */
    private static byte[] answer(byte[] query) {
        StringBuilder name = new StringBuilder();
        int at = 12;
        for (int length; (length = query[at] & 0xff) != 0; at += length + 1) {
            if (name.length() > 0) name.append('.');
            name.append(new String(query, at + 1, length));
        }
        int questionEnd = at + 5;
        int type = StandIn.twoBytes(query, at + 1);
        String ip = (String) ((JSONObject) StandIn.data.get("hosts")).get(name.toString());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(query, 0, 2);
        boolean found = ip != null && type == 1;
        // The flag bytes are fixed, so recursion-desired is always set, unlike standard DNS, which
        // copies it from the query.
        reply.write(new byte[]{(byte) 0x81, (byte) (ip == null ? 0x83 : 0x80), 0, 1, 0, (byte) (found ? 1 : 0), 0, 0, 0, 0}, 0, 10);
        reply.write(query, 12, questionEnd - 12);
        if (found) {
            reply.write(new byte[]{(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4}, 0, 12);
            for (String part : ip.split("\\.")) reply.write(Integer.parseInt(part));
        }
        return reply.toByteArray();
    }

    public void close() {
        socket.close();
    }
}
