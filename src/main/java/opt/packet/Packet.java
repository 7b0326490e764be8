package opt.packet;

/**
 * A fixed-size byte buffer. The data are buffer[bufferOffset .. bufferOffset + length()); new data
 * are appended at the end, and compact() moves the data back to the start of the buffer.
 */
public class Packet {
    public byte[] buffer;
    public int bufferOffset;
    private int bufferEnd;

    public Packet(int size) {
        buffer = new byte[size];
    }

    public int length() {
        return bufferEnd - bufferOffset;
    }

    public int remainingLength() {
        return buffer.length - bufferEnd;
    }

    public boolean appendInEnd(byte[] data, int offset, int length) {
        if (length > remainingLength()) return false;
        System.arraycopy(data, offset, buffer, bufferEnd, length);
        bufferEnd += length;
        return true;
    }

    public boolean appendInEnd(byte[] data) {
        return appendInEnd(data, 0, data.length);
    }

    public boolean appendInEnd(Packet packet) {
        return appendInEnd(packet.buffer, packet.bufferOffset, packet.length());
    }

    /** Position of the first occurrence of pattern, counted from bufferOffset, or -1. */
    public int indexOf(byte[] pattern) {
        if (pattern == null || pattern.length == 0) return -1;
        outer:
        for (int i = bufferOffset; i <= bufferEnd - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (buffer[i + j] != pattern[j]) continue outer;
            }
            return i - bufferOffset;
        }
        return -1;
    }

    public void reset() {
        bufferOffset = 0;
        bufferEnd = 0;
    }

    public void compact() {
        int length = Math.max(length(), 0);
        System.arraycopy(buffer, Math.min(bufferOffset, bufferEnd), buffer, 0, length);
        bufferOffset = 0;
        bufferEnd = length;
    }
}
