package com.evrarel.provs;

import java.util.ArrayList;

/** What a provisioning response gives: an error code (0 when none) and the servers. */
public class MabServerConfig {
    public int errorCode = 0;
    public ArrayList<String> sniList = new ArrayList<>();
    public ArrayList<String> backupDns = new ArrayList<>();
    public ArrayList<MabServerDetails> servers = new ArrayList<>();
}
