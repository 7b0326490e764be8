/*
 * Reads the JSON check-in reply into public fields. They default to error true and errorCode -1,
 * so an unreadable reply reads as a failure.
 */
package com.evrarel.helper;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** The panel server's check-in reply: {"error": bool, "errorCode": n, "validityInfo": epoch ms}. */
public class MabMessageParser {
    public boolean error = true;
    public long errorCode = -1;
    public long validityInfo;

    public MabMessageParser(String json) {
        try {
            JSONObject reply = (JSONObject) new JSONParser().parse(json);
            error = Boolean.TRUE.equals(reply.get("error"));
            // json-simple yields whole numbers as Long, so a field of any other type keeps its
            // default. Non-object JSON throws ClassCastException and sets error.
            if (reply.get("errorCode") instanceof Long) errorCode = (Long) reply.get("errorCode");
            if (reply.get("validityInfo") instanceof Long) validityInfo = (Long) reply.get("validityInfo");
        } catch (ParseException | ClassCastException e) {
            error = true;
        }
    }
}
