package com.evrarel.core;

import java.util.ArrayDeque;

/** The last lines of the VPN engine's log, for crash reports. */
public class VPNLog {
    private static final int MAX_LINES = 100;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    public static synchronized void add(String line) {
        if (lines.size() == MAX_LINES) lines.removeFirst();
        lines.addLast(line);
    }

    public static synchronized String dumpLast() {
        return String.join("\n", lines);
    }
}
