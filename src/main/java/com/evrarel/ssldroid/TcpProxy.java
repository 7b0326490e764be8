package com.evrarel.ssldroid;

import android.content.Context;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import opt.log.OmLogger;

/** A local TCP listener whose connections are forwarded over TLS, with the given SNI, to a server. */
public class TcpProxy {
    /** How many tunnels have started listening. */
    public static volatile int generation;
    private final String name, remoteIp, keyFile, keyPass, sni;
    private final int localPort, remotePort;
    private TcpProxyServerThread server;

    public TcpProxy(String name, int localPort, String remoteIp, int remotePort, String keyFile, String keyPass, String sni, Context context) {
        this.name = name;
        this.localPort = localPort;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.keyFile = keyFile;
        this.keyPass = keyPass;
        this.sni = sni;
    }

    /** Starts listening; the connections are served on their own threads. */
    public void serve() throws IOException {
        ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        // the port of a tunnel that was just stopped is let go a moment after its listener closes
        for (int attempt = 1; ; attempt++) {
            try {
                listener.bind(new InetSocketAddress(localPort));
                break;
            } catch (BindException e) {
                if (attempt == 30) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        OmLogger.logger.info("[TUNNEL] :: " + name + " listening on " + localPort + " for " + remoteIp + ":" + remotePort);
        server = new TcpProxyServerThread(listener, remoteIp, remotePort, sni);
        server.start();
        generation++;
    }

    public void stop() {
        if (server != null) {
            server.shutdown();
        }
    }
}
