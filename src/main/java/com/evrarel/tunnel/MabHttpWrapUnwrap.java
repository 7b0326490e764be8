package com.evrarel.tunnel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import opt.log.OmLogger;

public class MabHttpWrapUnwrap {
    public enum MSG_STATE{HEADER,DATA,END};
    Map<String,String> headers = new HashMap<>();
    MSG_STATE msgState = MSG_STATE.HEADER;
    StringBuffer dechunkedMessage = new StringBuffer(65535);
    StringBuffer finalMessage = new StringBuffer(65535);
    public String getFinalMessage() {
        return finalMessage.toString();
    }
    public MSG_STATE getMsgState() {
        return msgState;
    }

    public void parseHTTPHeaders(String httpMessage) throws IOException {

        if(msgState == MSG_STATE.DATA){
            return;
        }

            int a = httpMessage.indexOf("\r\n\r\n");
            if(a>0){
                msgState = MSG_STATE.DATA;
                String headerMessage = httpMessage.substring(0,a);
                String trailer = httpMessage.substring(a+4,httpMessage.length());

                OmLogger.logger.info("[BUFFER] : Header Message : " + headerMessage);
                OmLogger.logger.info("[BUFFER] : Trailer Message : " + trailer);

                String headerLines[] = headerMessage.split("\r\n");
                for(int i=1;i<headerLines.length;i++)
                {
                    headers.put(headerLines[i].split(": ")[0],headerLines[i].split(": ")[1]);
                }
                if(trailer == null || trailer.equalsIgnoreCase(""))
                {

                }
                else
                {
                    dechunkedMessage.append(trailer);
                }
            }
            OmLogger.logger.info("[HEADER] : " + httpMessage);
    }


    public void parseData(String message){
        dechunkedMessage.append(message);
        if(message.contains("0\r\n"))
        {
            String statements[] = dechunkedMessage.toString().split("\r\n");
            for(int i=0;i<statements.length;i++)
            {
                finalMessage.append(statements[i].substring(2));
                OmLogger.logger.info("[BUFFER] : " + finalMessage);
            }
            msgState = MSG_STATE.END;
        }
    }

    public void setHttpMessage(String message){
        if(msgState == MSG_STATE.HEADER){
            try {
                parseHTTPHeaders(message);
                String transferEncoding = headers.get("Transfer-Encoding");
                if(transferEncoding == null){
                    int contentLength = Integer.parseInt(headers.get("Content-Length"));
                    OmLogger.logger.info("[HEADER] : Content-Length : " + contentLength);
                    OmLogger.logger.info("[HEADER] : Not Chunked");
                }
                else{
                    OmLogger.logger.info("[HEADER] : Chunked");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            parseData(message);
        }
    }
}
