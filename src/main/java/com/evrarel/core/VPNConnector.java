package com.evrarel.core;

/** The traffic counters of a connection; deltaStats holds the bytes of the last interval. */
public class VPNConnector {
    public static class Stats {
        public long txBytes, rxBytes;
    }

    public final Stats deltaStats = new Stats();
}
