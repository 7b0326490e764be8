/*
 * Accepts connections one at a time on a listener bound by TcpProxy. For each, it opens a TLS
 * socket to the remote server with the given SNI and starts two pump threads, one per direction,
 * then returns to accept. Every open socket is kept in open so shutdown can close the listener and
 * all live connections; a pump that ends closes both its sockets and removes them. isFirstPacket
 * is static, shared by all instances.
 */
package com.evrarel.ssldroid;

import com.evrarel.tplayer.MabOkHttpRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import opt.log.OmLogger;

/** Accepts the local connections of a TcpProxy and pumps each one over TLS to the server. */
public class TcpProxyServerThread extends Thread {
    /** True until the first bytes of the newest connection have been forwarded. */
    public static volatile boolean isFirstPacket = true;
    private final ServerSocket listener;
    private final String remoteIp, sni;
    private final int remotePort;
    /**
     * A copy-on-write list, because pumps remove entries on their own threads while shutdown
     * iterates on another.
     */
    private final List<Closeable> open = new CopyOnWriteArrayList<>();

    TcpProxyServerThread(ServerSocket listener, String remoteIp, int remotePort, String sni) {
        super("TcpProxyServer");
        this.listener = listener;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.sni = sni;
    }

    @Override
    public void run() {
        // shutdown closes the listener, so accept throws, the catch logs it, and this check then
        // ends the loop.
        while (!listener.isClosed()) {
            try {
                Socket local = listener.accept();
                open.add(local);
                // The TLS handshake completes here on the accept thread, before either pump
                // starts, so a slow server delays the next accept.
                SSLSocket remote = connect();
                open.add(remote);
                // Reset for each new connection and cleared by the first chunk forwarded in either
                // direction.
                isFirstPacket = true;
                pump(local, remote);
                pump(remote, local);
            } catch (IOException | GeneralSecurityException e) {
                OmLogger.logger.info("[TUNNEL] :: " + e);
            }
        }
    }

    private SSLSocket connect() throws IOException, GeneralSecurityException {
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLSocketFactory factory = sc.getSocketFactory();
        SSLSocket socket = (SSLSocket) factory.createSocket(remoteIp, remotePort);
        // SNI is set before startHandshake because the name has to be in the first handshake
        // message.
        MabOkHttpRequest.setSNIHost(factory, socket, sni);
        socket.startHandshake();
        return socket;
    }

    private void pump(final Socket from, final Socket to) {
        new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                // read returns -1 at end of stream; a 0 only occurs for an empty buffer.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                    isFirstPacket = false;
                }
            } catch (IOException ignored) {
            } finally {
                closeQuietly(from);
                closeQuietly(to);
                open.remove(from);
                open.remove(to);
            }
        }, "TcpProxyPump").start();
    }

    void shutdown() {
        closeQuietly(listener);
        // Iteration walks a snapshot, so pumps removing entries meanwhile do not disturb it.
        for (Closeable c : open) closeQuietly(c);
        open.clear();
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
