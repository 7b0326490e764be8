/*
 * One provisioned server; only name, ip and port have getters, the other fields are only set here,
 * and sniList starts empty.
 */
package com.evrarel.provs;

import java.util.ArrayList;

/** One server of a provisioning response. */
public class MabServerDetails {
    private String name, ip, certificate, server_mode, serverDomain, userName, password;
    private int port, protocol;
    /**
     * The server list passes this list itself to MabSelectedServer, so both objects refer to the
     * same list.
     */
    public ArrayList<String> sniList = new ArrayList<>();

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIp() { return ip; }

    public void setIp(String ip) { this.ip = ip; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public void setProtocol(int protocol) { this.protocol = protocol; }

    public void setCertificate(String certificate) { this.certificate = certificate; }

    public void setServer_mode(String server_mode) { this.server_mode = server_mode; }

    public void setServerDomain(String serverDomain) { this.serverDomain = serverDomain; }

    public void setUserName(String userName) { this.userName = userName; }

    public void setPassword(String password) { this.password = password; }
}
