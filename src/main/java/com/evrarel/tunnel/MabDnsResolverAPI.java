/*
 * Builds a one-question DNS query by hand, sends it over UDP and walks the answer records of the
 * reply to collect dotted IPv4 addresses. query writes the packet, and skipName and twoBytes read
 * the reply. Timeouts and malformed replies end up in the catch, so callers get an empty set
 * instead of an exception.
 */
package com.evrarel.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

import opt.log.OmLogger;

/**
 * Looks names up with its own DNS queries, so that the system resolver cannot be steered. The DNS
 * server is the setting mab.dns.server (host:port), 8.8.8.8:53 when it is not set.
 */
public class MabDnsResolverAPI {
    private final String host;

    public MabDnsResolverAPI(String host) {
        this.host = host;
    }

    /** @return the host's first IPv4 address, or null */
    public String getVpnProxyIp() {
        Set<String> ips = resolveAddress(host, (byte) 1);
        return ips.isEmpty() ? null : ips.iterator().next();
    }

    /** @return the addresses of the answers of recordType (1 = A); empty when there are none */
    public static Set<String> resolveAddress(String host, byte recordType) {
        Set<String> result = new LinkedHashSet<>();
        String[] server = System.getProperty("mab.dns.server", "8.8.8.8:53").split(":");
        try (DatagramSocket socket = new DatagramSocket()) {
            // A reply that takes longer than three seconds throws a timeout IOException, which
            // gives an empty result.
            socket.setSoTimeout(3000);
            byte[] query = query(host, recordType);
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(server[0]), Integer.parseInt(server[1])));
            byte[] reply = new byte[512];
            DatagramPacket packet = new DatagramPacket(reply, reply.length);
            socket.receive(packet);
            // A reply whose two ID bytes differ from the query's is ignored.
            if (reply[0] != query[0] || reply[1] != query[1]) return result;
            int answers = twoBytes(reply, 6);
            // Skips the echoed question's name and its 4 bytes of type and class to reach the
            // first answer.
            int at = skipName(reply, 12) + 4;
            for (int i = 0; i < answers && at + 10 <= packet.getLength(); i++) {
                at = skipName(reply, at);
                // After its name, each answer has type (2 bytes), class (2), TTL (4) and data
                // length (2). That puts the type at at and the length at at+8.
                int type = twoBytes(reply, at), length = twoBytes(reply, at + 8);
                at += 10;
                if (type == (recordType & 0xff) && length == 4 && at + 4 <= packet.getLength()) {
                    result.add((reply[at] & 0xff) + "." + (reply[at + 1] & 0xff) + "." + (reply[at + 2] & 0xff) + "." + (reply[at + 3] & 0xff));
                }
                at += length;
            }
        } catch (IOException | RuntimeException e) {
            OmLogger.logger.info("[RESOLVER] :: " + host + " not resolved: " + e);
        }
        return result;
    }

    private static byte[] query(String host, byte recordType) {
        ByteArrayOutputStream q = new ByteArrayOutputStream();
        // Gives a 16-bit ID from 0 to 0xfffe. write keeps only the low byte, so these two calls
        // emit the high byte and then the low byte.
        int id = (int) (Math.random() * 0xffff);
        q.write(id >> 8);
        q.write(id);
        // Sets flags 0x0100 (recursion desired), a question count of 1 and zero for the other
        // three counts.
        q.write(new byte[]{1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, 0, 10);
        for (String label : host.split("\\.")) {
            q.write(label.length());
            q.write(label.getBytes(), 0, label.length());
        }
        // The first 0 ends the name. Then come the type as two bytes and class 1.
        q.write(new byte[]{0, 0, recordType, 0, 1}, 0, 5);
        return q.toByteArray();
    }

    private static int skipName(byte[] msg, int at) {
        while (msg[at] != 0) {
            // A byte whose top two bits are set starts a two-byte compression pointer, which ends
            // the name.
            if ((msg[at] & 0xc0) == 0xc0) return at + 2;
            at += (msg[at] & 0xff) + 1;
        }
        return at + 1;
    }

    private static int twoBytes(byte[] msg, int at) {
        return ((msg[at] & 0xff) << 8) | (msg[at + 1] & 0xff);
    }
}
