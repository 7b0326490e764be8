/*
 * Rebuilds one HTTP message body from string fragments passed to setHttpMessage. While in HEADER
 * state, fragments are joined until a blank line appears. Header lines then go into a map, and any
 * text after the blank line is kept as the start of the body. The body is completed either by
 * Content-Length or by chunked decoding, with the state moving from HEADER to DATA to END;
 * getFinalMessage holds the body once END is reached. Nothing resets the state, so each instance
 * handles one message.
 */
package com.evrarel.tunnel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import opt.log.OmLogger;

public class MabHttpWrapUnwrap {
    public enum MSG_STATE{HEADER,DATA,END};
    /**
     * Names are stored exactly as received, so the lookups in setHttpMessage are case-sensitive; a
     * repeated header keeps its last value.
     */
    Map<String,String> headers = new HashMap<>();
    MSG_STATE msgState = MSG_STATE.HEADER;
    StringBuffer dechunkedMessage = new StringBuffer(65535);
    StringBuffer finalMessage = new StringBuffer(65535);
    StringBuffer headerMessages = new StringBuffer();
    /**
     * Stays -1 for chunked bodies, which selects chunk decoding in parseData.
     */
    int contentLength = -1;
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

            // headers that arrive in several reads are joined until the blank line ends them
            httpMessage = headerMessages.append(httpMessage).toString();
            // a>0 requires at least one character before the blank line.
            int a = httpMessage.indexOf("\r\n\r\n");
            if(a>0){
                msgState = MSG_STATE.DATA;
                String headerMessage = httpMessage.substring(0,a);
                String trailer = httpMessage.substring(a+4,httpMessage.length());

                OmLogger.logger.info("[BUFFER] : Header Message : " + headerMessage);
                OmLogger.logger.info("[BUFFER] : Trailer Message : " + trailer);

                String headerLines[] = headerMessage.split("\r\n");
                // Starts at 1 to skip the request or status line; lines without a colon, or with a
                // colon at position 0, are ignored.
                for(int i=1;i<headerLines.length;i++)
                {
                    int colon = headerLines[i].indexOf(':');
                    if(colon > 0) headers.put(headerLines[i].substring(0,colon),headerLines[i].substring(colon+1).trim());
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


    /**
     * With a known length, the message completes once the buffered characters reach contentLength
     * and exactly that many are copied, so "hello world" with length 5 gives "hello". Lengths
     * count chars, not bytes. In chunked mode the whole buffer is re-decoded from the start on
     * every call.
     */
    public void parseData(String message){
        dechunkedMessage.append(message);
        if(contentLength >= 0)
        {
            if(dechunkedMessage.length() >= contentLength)
            {
                finalMessage.append(dechunkedMessage, 0, contentLength);
                msgState = MSG_STATE.END;
            }
            return;
        }
        // each chunk is its size in hex and CRLF, then its data and CRLF; a zero size ends the body
        StringBuffer body = new StringBuffer();
        for(int at = 0, line; (line = dechunkedMessage.indexOf("\r\n", at)) >= 0; )
        {
            // Chunk extensions after ';' are dropped; a size line that is not hex throws
            // NumberFormatException to the caller.
            int size = Integer.parseInt(dechunkedMessage.substring(at, line).split(";")[0].trim(), 16);
            if(size == 0)
            {
                finalMessage.append(body);
                OmLogger.logger.info("[BUFFER] : " + finalMessage);
                msgState = MSG_STATE.END;
                return;
            }
            // The chunk is incomplete, so the method waits for more data without storing partial
            // output.
            if(line + 2 + size + 2 > dechunkedMessage.length())
            {
                return;
            }
            body.append(dechunkedMessage, line + 2, line + 2 + size);
            at = line + 2 + size + 2;
        }
    }

    public void setHttpMessage(String message){
        if(msgState == MSG_STATE.HEADER){
            try {
                parseHTTPHeaders(message);
                if(msgState == MSG_STATE.HEADER){
                    return;
                }
                String transferEncoding = headers.get("Transfer-Encoding");
                if(transferEncoding == null){
                    // Without either Transfer-Encoding or Content-Length, parseInt(null) throws
                    // NumberFormatException, which the IOException handler does not catch.
                    contentLength = Integer.parseInt(headers.get("Content-Length"));
                    OmLogger.logger.info("[HEADER] : Content-Length : " + contentLength);
                    OmLogger.logger.info("[HEADER] : Not Chunked");
                }
                else{
                    OmLogger.logger.info("[HEADER] : Chunked");
                }
                // the part of the body that came with the headers
                parseData("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else{
            // In both DATA and END states, fragments go to parseData.
            parseData(message);
        }
    }
}
