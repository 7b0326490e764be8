/*
 * Parses one HTTP response from a raw stream without an HTTP library. The constructor consumes the
 * status line and headers and keeps the code and lower-cased header names. readResponse must come
 * after it, because both read the same shared stream. readLine reads byte by byte, so no body
 * bytes are buffered away.
 */
package com.evrarel.tplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Reads one HTTP/1.1 response from a stream: the status line and headers at once, then its body. */
public class MabSimpleHttpServerConnection {
    private final InputStream in;
    private final int responseCode;
    private final Map<String, String> headers = new HashMap<>();

    public MabSimpleHttpServerConnection(InputStream in) throws IOException {
        if (in == null) throw new IOException("no connection");
        this.in = in;
        // "HTTP/1.1 200 OK" splits so that status[1] is "200". A non-numeric code throws
        // NumberFormatException, not IOException.
        String[] status = readLine().split(" ");
        if (status.length < 2 || !status[0].startsWith("HTTP/")) throw new IOException("not an HTTP response");
        responseCode = Integer.parseInt(status[1]);
        // The blank line after the headers ends the loop. A repeated header replaces the earlier
        // one, and lines with no colon or a leading colon are dropped.
        for (String line; !(line = readLine()).isEmpty(); ) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** @return the body, de-chunked; as much as arrived if the connection ends early */
    public String readResponse() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                // A size line such as "1a;ext" gives 26. The zero-size last chunk ends the loop,
                // and any trailers are left unread.
                for (int size; (size = Integer.parseInt(readLine().split(";")[0].trim(), 16)) > 0; ) {
                    copy(size, body);
                    // Consumes the CRLF that follows each chunk's data.
                    readLine();
                }
            } else if (headers.containsKey("content-length")) {
                copy(Integer.parseInt(headers.get("content-length")), body);
            } else {
                copy(Integer.MAX_VALUE, body);
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        return new String(body.toByteArray());
    }

    private void copy(int length, ByteArrayOutputStream to) throws IOException {
        byte[] buffer = new byte[4096];
        // Stops at the length or at end of stream, and the caller cannot tell the two apart.
        for (int n; length > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, length))) > 0; length -= n) {
            to.write(buffer, 0, n);
        }
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        // CR is dropped, so both CRLF and a bare LF end a line.
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
