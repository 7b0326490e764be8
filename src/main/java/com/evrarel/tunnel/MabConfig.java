/*
 * Mutable holder of tunnel settings: the local address and port, the remote address and port, the
 * SNI name, and two client counts. localIp, clientChildCount and clientMppc have setters but no
 * getters here, and the ints stay 0 until they are set.
 */
package com.evrarel.tunnel;

/** The local end and the remote server of a tunnel. */
public class MabConfig {
    private String localIp, remoteIp, sni;
    private int localPort, remotePort, clientChildCount, clientMppc;

    public void setLocalIp(String localIp) { this.localIp = localIp; }

    public int getLocalPort() { return localPort; }

    public void setLocalPort(int localPort) { this.localPort = localPort; }

    public void setClientChildCount(int clientChildCount) { this.clientChildCount = clientChildCount; }

    public void setClientMppc(int clientMppc) { this.clientMppc = clientMppc; }

    public String getRemoteIp() { return remoteIp; }

    public void setRemoteIp(String remoteIp) { this.remoteIp = remoteIp; }

    public int getRemotePort() { return remotePort; }

    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }

    public String getSni() { return sni; }

    public void setSni(String sni) { this.sni = sni; }
}
