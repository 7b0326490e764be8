package com.evrarel.frags;

import java.util.ArrayList;

/** The server that the user picked to connect to. */
public class MabSelectedServer {
    public String ip;
    public int port;
    public ArrayList<String> sniList;

    public MabSelectedServer(String ip, int port, ArrayList<String> sniList) {
        this.ip = ip;
        this.port = port;
        this.sniList = sniList;
    }
}
