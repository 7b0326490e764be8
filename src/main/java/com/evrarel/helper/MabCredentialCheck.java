/*
 * For PROV, runs off the UI thread: it opens a socket to the activity's BASE_IP and BASE_PORT and
 * writes the request built by MabInformation.createProvInfo. It then reads one length-framed reply
 * and returns receiveProvInfo's code; other types do no network work and return 0. On the UI
 * thread, PROV results go to the activity's ReceiveProvInfoInterface and stop there on a nonzero
 * code. Otherwise MabCredentialResults.onTaskCompletion gets the code, server and type. The
 * context must be a MabConnectActivity implementing both interfaces, or the casts throw.
 */
package com.evrarel.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.evrarel.activity.MabConnectActivity;
import com.evrarel.frags.MabSelectedServer;
import com.evrarel.provs.MabInformation;
import com.evrarel.tunnel.MabConfigurationConstants;
import com.evrarel.tunnel.MabCredentialResults;
import com.evrarel.tunnel.MabProvisioning;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import opt.log.OmLogger;

/**
 * Sends a provisioning request to the provisioning server and hands the reply to the receiving
 * code (PROV), or reports a chosen server back so that the activity starts the tunnel to it
 * (SELECTED_SERVER). The context is the activity, which takes the results.
 */
public class MabCredentialCheck extends AsyncTask<Void, Void, Integer> {
    public enum RequestType { PROV, SELECTED_SERVER, EASY_VPN }

    /**
     * Returned on any IOException, including connect and read timeouts.
     */
    private static final int NO_REPLY = -1;
    private final Context context;
    private final String user, password, identifier;
    private final RequestType requestType;
    private final MabSelectedServer selectedServer;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private boolean replied;

    public MabCredentialCheck(Context context, String user, String password, String identifier, RequestType requestType, MabSelectedServer selectedServer) {
        this.context = context;
        this.user = user;
        this.password = password;
        this.identifier = identifier;
        this.requestType = requestType;
        this.selectedServer = selectedServer;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (requestType != RequestType.PROV) {
            return 0;
        }
        byte[] request = MabInformation.createProvInfo(context, MabConfigurationConstants.MessageType.PROV, user, password, identifier);
        MabConnectActivity activity = (MabConnectActivity) context;
        try (Socket socket = new Socket()) {
            // 10 s to connect and 15 s for each read, so a silent server ends the task with
            // NO_REPLY instead of hanging.
            socket.connect(new InetSocketAddress(activity.BASE_IP, activity.BASE_PORT), 10000);
            socket.setSoTimeout(15000);
            OutputStream out = socket.getOutputStream();
            out.write(request);
            out.flush();
            // The reply is one frame: its length is in bytes 2-3 of its header.
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] reply = new byte[4];
            in.readFully(reply);
            // Example: bytes 2-3 of 0x01 0x2C give 300, so 296 more bytes follow; a length under 4
            // yields just the header.
            int length = ((reply[2] & 0xff) << 8) | (reply[3] & 0xff);
            byte[] frame = new byte[Math.max(length, 4)];
            System.arraycopy(reply, 0, frame, 0, 4);
            in.readFully(frame, 4, frame.length - 4);
            // Set once the whole frame has arrived, before parsing, so responseReceived(true)
            // means the server answered even when receiveProvInfo reports an error.
            replied = true;
            return MabInformation.receiveProvInfo(context, frame);
        } catch (IOException e) {
            OmLogger.logger.info("CredentialCheck", "Provisioning failed: " + e);
            return NO_REPLY;
        }
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        if (requestType == RequestType.PROV) {
            MabProvisioning.ReceiveProvInfoInterface receiver = (MabProvisioning.ReceiveProvInfoInterface) context;
            receiver.responseReceived(replied);
            receiver.getErrorCode(errorCode);
            if (errorCode != 0) {
                return;
            }
        }
        ((MabCredentialResults) context).onTaskCompletion(errorCode, selectedServer, context, requestType);
    }
}
