/*
 * Receives a session and its traffic counters on each report.
 */
package com.evrarel.core;

public interface UpdateStats {
    void updateUIStats(OpenVpnService openVpnService, VPNConnector vpnConnecter);
}
