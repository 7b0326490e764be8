package opt.utils;

import opt.packet.Packet;

/** Base64 between packets: the bytes at src's data offset off..off+len are appended to out. */
public class Base64 {
    /** @return the number of bytes appended to out, or -1 when they do not fit */
    public static int encode(Packet src, int off, int len, Packet out) {
        byte[] data = new byte[len];
        System.arraycopy(src.buffer, src.bufferOffset + off, data, 0, len);
        return append(java.util.Base64.getEncoder().encode(data), out);
    }

    /** @return the number of bytes appended to out, or -1 for bad input or no room */
    public static int decode(Packet src, int off, int len, Packet out) {
        byte[] data = new byte[len];
        System.arraycopy(src.buffer, src.bufferOffset + off, data, 0, len);
        try {
            return append(java.util.Base64.getDecoder().decode(data), out);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private static int append(byte[] data, Packet out) {
        return out.appendInEnd(data) ? data.length : -1;
    }
}
