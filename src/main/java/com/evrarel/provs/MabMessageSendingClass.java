/*
 * Builds a status message whose JSON body holds MsgType 20006 and fixed credentials, wrapped the
 * same way prepareProvInfo in MabInformation wraps a provisioning request. The body, a transaction
 * id and a device address become attributes 14, 12 and 13 of a type 20001 message. The message is
 * encrypted over its stored length and passed to MabHttpRequestClass for sending.
 */
package com.evrarel.provs;

import android.content.Context;

import com.evrarel.tplayer.MabHttpRequestClass;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import opt.log.OmLogger;

import org.json.JSONException;
import org.json.simple.JSONObject;

public class MabMessageSendingClass {






    public static void sendPing(Context mContext) throws JSONException {

        OmLogger.logger.info("Sending----->", "Ping");


        JSONObject obj = new JSONObject();

        // 20006 = AP status
        obj.put("MsgType", 20006);

        JSONObject content = new JSONObject();

        content.put("username", "Ws");
        content.put("password", "s");

        content.put("imei","QWdasc ");

        obj.put("MsgContent", content);

        StringWriter out = new StringWriter();

        try {
            obj.writeJSONString(out);

        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonText = out.toString();

        byte[] jsonBytes = null;
        try {
            jsonBytes = jsonText.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // UTF-8 support is guaranteed by the Java platform, so jsonBytes is set before this line
        // reads its length.
        System.out.println("message" + jsonBytes.length);

        byte[] message = new byte[2048];

        MabPacktUtil.prepareMessage(message, 20001);


        // The transaction id is the current epoch time in milliseconds as decimal ASCII, as in
        // prepareProvInfo.
        byte[] transId = ("" + System.currentTimeMillis()).getBytes();

        String deviceIp = "203.0.113.12";

        byte[] ipArray = deviceIp.getBytes();

        // 12 = transaction id
        MabPacktUtil.addAttr(12, transId,
                message);

        // 13 = device ip
        MabPacktUtil.addAttr(13, ipArray,
                message);

        // 14 = data
        MabPacktUtil.addAttr(14, jsonBytes, message);



        // The length at offset 2 of the assembled message tells encrypt how much of the 2048-byte
        // buffer to use.
        byte[] modifiedApStatus = MabPacktUtil.encrypt(message, MabPacktUtil.twoByteToInt(message, 2));

        MabHttpRequestClass sendingInformation = new MabHttpRequestClass(mContext);


        sendingInformation.sendHttpsRequest("sdc", 2,null,modifiedApStatus.toString(),null );

    }
}
