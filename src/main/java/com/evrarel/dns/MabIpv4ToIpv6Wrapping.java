/*
 * Hides an IPv4 address inside an IPv6 address and gets it back. Wrapping XORs each of the four
 * IPv4 bytes with the key, picks a prefix literal at random and overwrites four of its bytes.
 * Unwrapping reads the same positions in the matching order and XORs again, which restores each
 * byte because x ^ k ^ k == x. Both directions share the key and the byte layout, so they must
 * change together.
 */
package com.evrarel.dns;

import java.net.Inet6Address;
import java.net.UnknownHostException;

public class MabIpv4ToIpv6Wrapping {
    // SECRET 4 BYTES
    private static final byte xor[] = new byte[]{};
    /**
     * The index (int)(Math.random()*100) % length gives 0 to 9 for ten entries; for example, 0.734
     * gives 73 and then 3.
     */
    private static final String ipv6Prefix[] = new String[]{"","","","","","","","","",""};
    public static void main(String[] args) throws UnknownHostException {
        System.out.println(new StringBuilder().append("").append("").toString());
        String ip6 =       wrapIpv4ToIpv6("");

        System.out.println(""+ip6);
        String ip4 = unwrapIpv6ToIpv4(ip6);
        System.out.println(""+ip4);
    }

    public static String wrapIpv4ToIpv6(String ip) throws UnknownHostException {
            byte ipV4[] = ipToBytes(ip);
            System.out.println(ipV4[0] + " " +ipV4[1] +" " +ipV4[2] +" " +ipV4[3]);
            ipV4[0] =(byte)( ipV4[0] ^ xor[0]);
            ipV4[1] =(byte)( ipV4[1] ^ xor[1]);
            ipV4[2] =(byte)( ipV4[2] ^ xor[2]);
            ipV4[3] =(byte)( ipV4[3] ^ xor[3]);

           // the XORed IPv4 bytes are spread over bytes 9, 10, 12 and 13 of a random prefix
           byte ipv6[] =  MabIPAddressParser.parseIPv6Literal(ipv6Prefix[(int)(Math.random()*100)%ipv6Prefix.length]);
            ipv6[9] = ipV4[0];
            ipv6[10] = ipV4[2];
            ipv6[12] = ipV4[3];
            // Byte 0 goes to position 9, byte 2 to 10, byte 3 to 12 and byte 1 to 13, and
            // unwrapIpv6ToIpv4 reads them back with the same pairing.
            ipv6[13] = ipV4[1];
         return  Inet6Address.getByAddress(ipv6).getHostAddress();
    }

    public static String unwrapIpv6ToIpv4(String ipv6) {
        byte ipv6Bytes[] = MabIPAddressParser.parseIPv6Literal(ipv6);
        byte realIpv4[] = new byte[4];
        realIpv4[0] = (byte) ( (ipv6Bytes[9] ^ xor[0]) & 0xff);
        realIpv4[1] = (byte) ( (ipv6Bytes[13] ^ xor[1]) & 0xff);
        realIpv4[2] = (byte) ( (ipv6Bytes[10] ^ xor[2]) & 0xff);
        realIpv4[3] = (byte) ( (ipv6Bytes[12] ^ xor[3]) & 0xff);
        return byteArrayToIp(realIpv4);
    }

    public static String byteArrayToIp(byte[] bytes) {
        return (bytes[0] & 0xff) + "" + (bytes[1] & 0xff) + "" + (bytes[2] & 0xff) + "" + (bytes[3] & 0xff);
    }
    public static byte[] ipToBytes(String ipAddress) {
        byte bytes[] = new byte[4];
        String ipAddressInArray[] = ipAddress.split("");
        for (int i = 0; i < 4; i++) {
            // Only the first four pieces are read, and a value over 255 keeps only its low eight
            // bits: for example, 300 becomes 44.
            bytes[i] = (byte) (Integer.parseInt(ipAddressInArray[i]) & 0xff);
        }
        return bytes;
    }
}
