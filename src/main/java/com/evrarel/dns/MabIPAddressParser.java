/*
 * Parses IPv6 text into 16 bytes by splitting once at "::", filling groups from both ends and
 * leaving the middle zero.
 */
package com.evrarel.dns;

public class MabIPAddressParser {
    /** @return the 16 bytes of an IPv6 literal such as "2001:db8::1", or null if it is not one */
    public static byte[] parseIPv6Literal(String literal) {
        if (literal == null) return null;
        String[] halves = literal.split("::", -1);
        if (halves.length > 2) return null;
        String[] head = halves[0].isEmpty() ? new String[0] : halves[0].split(":", -1);
        String[] tail = halves.length < 2 || halves[1].isEmpty() ? new String[0] : halves[1].split(":", -1);
        int groups = head.length + tail.length;
        // Without "::" exactly eight groups are needed; with it at most seven, since "::" stands
        // for at least one zero group. For "2001:db8::1": head 2, tail 1, total 3, and the tail
        // group lands at index 7.
        if (halves.length == 1 ? groups != 8 : groups > 7) return null;
        byte[] bytes = new byte[16];
        try {
            for (int i = 0; i < head.length; i++) putGroup(bytes, i, head[i]);
            for (int i = 0; i < tail.length; i++) putGroup(bytes, 8 - tail.length + i, tail[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    private static void putGroup(byte[] bytes, int group, String hex) {
        if (hex.isEmpty() || hex.length() > 4) throw new NumberFormatException(hex);
        int value = Integer.parseInt(hex, 16);
        bytes[2 * group] = (byte) (value >> 8);
        bytes[2 * group + 1] = (byte) value;
    }
}
