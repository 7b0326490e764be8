package com.evrarel.tunnel;

/**
 * The message frame: a 2-byte type, a 2-byte total length, then type-length-value attributes of a
 * 2-byte type, a 2-byte value length and the value. Numbers are big-endian.
 */
public class MabPacketStructure {

    public void prepareMessage(byte[] buf, int type) {
        putTwoBytes(buf, 0, type);
        putTwoBytes(buf, 2, 4);
    }

    /** Appends an attribute whose value is the number as two bytes. */
    public void addAttribute(int type, int value, byte[] buf) {
        addAttribute(type, new byte[]{(byte) (value >> 8), (byte) value}, buf);
    }

    public void addAttribute(int type, byte[] value, byte[] buf) {
        int end = twoByteToInt(buf, 2);
        putTwoBytes(buf, end, type);
        putTwoBytes(buf, end + 2, value.length);
        System.arraycopy(value, 0, buf, end + 4, value.length);
        putTwoBytes(buf, 2, end + 4 + value.length);
    }

    public int twoByteToInt(byte[] buf, int offset) {
        return ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);
    }

    private static void putTwoBytes(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }
}
