/*
 * Builds and parses the binary provisioning messages exchanged with the server, and turns the
 * server's JSON reply into a MabServerConfig. Outgoing messages are built in a large scratch
 * buffer with prepareMessage and addAttribute, then cut to the length stored in bytes 2–3. The
 * provisioning payload is itself a JSON body wrapped in an inner type 20001 message and passed
 * through MabPacktUtil.encrypt. Incoming replies are walked as type-length-value attributes from
 * offset 4. A data attribute in a type 6 reply is decrypted and parsed by processProvInfo, and on
 * success the JSON is stored in default shared preferences so fetchServerConfig can rebuild the
 * config later. The static clientId is shared by every builder and parser: replies set it, and
 * PROV requests and failed receiveProvInfo calls reset it to 0.
 */
package com.evrarel.provs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evrarel.helper.MabPrefManager;
import com.evrarel.ssldroid.TcpProxyServerThread;
import com.evrarel.tunnel.MabConfigurationConstants;
import com.evrarel.tunnel.MabPacketStructure;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opt.log.OmLogger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Class for handling provisioning messages.
 * <p>
 * It prepares the messages to send and processes the received messages.
 */

public class MabInformation {
    /**
     * Number of bytes printed per row by printHexDump.
     */
    private static final int WIDTH = 20;
    /**
     * Sent as attribute 1 of every request built here. Set from a CLIENT_ID attribute in replies
     * of type 4, 6 and 8. Set to 0 when a PROV request is built or when receiveProvInfo does not
     * return 0. Being static, one value is shared by all callers.
     */
    public static int clientId = 0;



    /**
     * Only the first length bytes are printed, and length must not exceed data.length. Any
     * exception, such as an index past the end, yields the fixed failure text instead of a partial
     * dump. Each row starts with a newline, so 45 bytes give three rows of 20, 20 and 5.
     */
    public static String printHexDump(byte[] data, int length) {
        try {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < length; i++) {
                if (i % WIDTH == 0) {
                    sb.append("\n");
                }
                // Masking with 0xff turns the signed byte into 0–255 before formatting, so byte -1
                // prints as ff rather than as the int -1 in hex, ffffffff.
                sb.append(String
                        .format("%02x ", data[i] & 0xff));

            }

            return sb.toString();
        } catch (Exception e) {
            return "failed to print hexdump";

        }
    }

    /**
     * Method to stuff sip packet with our header
     *
     * @param data Actual data to be transfered
     * @param ip   IP-Address of SIP device
     * @param size Size of the data
     * @param port Port of SIP device
     * @param type Action type
     * @return Returns packet with our cutomized header, or null on failure
     */
    public static byte[] addHeader(byte[] data, String ip, int size, int port, int type) {


        // The header is 8 bytes: four IP octets, two size bytes big-endian, one port byte and one
        // type byte. It assumes an address of exactly four dotted decimal parts. With fewer parts,
        // the later fields start earlier and the packet ends in zero bytes. A non-numeric part
        // throws NumberFormatException, which is caught, so the method returns null.
        byte[] packet = null;
        try {


            OmLogger.logger.info("ng", "Stuffing SIP Proxy Header");
            OmLogger.logger.info("ng", "Original Length : " + (data.length));
            OmLogger.logger.info("ng", "IsFirstPacket : " + TcpProxyServerThread.isFirstPacket);


            // 8 = four address octets + two size bytes + one port byte + one type byte.
            int len = data.length + 8;
            packet = new byte[len];

            String[] ip_addr = ip.split("\\.");

            int i = 0, j = 0;

            while (i < ip_addr.length) {
                // The cast keeps octets up to 255 as their bit pattern, so 200 is stored as -56,
                // which is the byte 0xC8 on the wire.
                packet[j++] = (byte) Integer.parseInt(ip_addr[i]);
                i++;

            }
            //Adding size in TWO byte
            packet[j++] = (byte) (size >> 8 & 0xff);
            // Together with the byte above, size is written big-endian and only its low 16 bits
            // survive: 300 gives 0x01 then 0x2C.
            packet[j++] = (byte) (size & 0xff);

            //Adding port and type in ONE byte each
            packet[j++] = (byte) (port & 0xff);
            // The port byte above keeps only the low 8 bits of port, so 5060 (0x13C4) is sent as
            // 0xC4. The type is likewise cut to 0–255.
            packet[j++] = (byte) (type & 0xff);

            OmLogger.logger.info("Value of i : " + j);

            // 3 = forward action
            if (type == 3) {

                OmLogger.logger.info("ng" , "ACTION_FORWARD" );
            }


            // The payload starts at j, which is 8 for a four-octet address. The size field comes
            // from the caller and is not compared with data.length.
            System.arraycopy(data, 0, packet, j,
                    data.length);

            OmLogger.logger.info("ng" , "Length of data copied: "+data.length + " bytes");

            OmLogger.logger.info("ng", "Final Length : " + len);
            return packet;
        } catch (Exception e) {
            OmLogger.logger.info("ng", "Add Header Exception:" + Log.getStackTraceString(e));

        }


        // Reached only after an exception has been logged.
        return null;
    }

    /**
     * Builds the provisioning request body. A JSON object with credentials, IMEI, app version,
     * device model and a fingerprint prefix becomes attribute 14 of a type 20001 message. A
     * timestamp transaction id goes in attribute 12 and a fixed device address in attribute 13.
     * The message is then encrypted. createProvInfo nests the result as its data attribute.
     */
    public static byte[] prepareProvInfo(Context mContext,String usrName, String password, String imei) {




        PackageManager manager = mContext.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Kept when the package lookup throws, so app_version and version still get a value in
        // that case.
        String packageVersion = "1.0.0";

        if (packageInfo != null) {
            packageVersion = packageInfo.versionName;
        }


        JSONObject obj = new JSONObject();
        String manufacture = Build.MODEL;

        String Ver = String.valueOf(4);


        OmLogger.logger.info("Information", "Mobile No ===="
                + usrName);

        Log.d("Information", "IMEI sending ===" + imei + " ver :" + Ver);


        obj.put("MobileNumber", usrName);
        obj.put("imei", imei);
        obj.put("app_version", packageVersion);

        OmLogger.logger.info("Inforation", "Password ==== ****");
        obj.put("password", password);
        obj.put("platform", "androidx");
        obj.put("country", "IN");
        // version carries the package version, not the constant Ver.
        obj.put("version", packageVersion);


        obj.put("serverVersion", "1");

        obj.put("isp", "Etisalat");
        obj.put("isModeEnabled", "1");
        obj.put("deviceDetails", manufacture);
        obj.put("package", "com.apps.evrarel");



        obj.put("nsk", "2");

        String buildNumber = Build.FINGERPRINT;

        // Only the first 10 characters of the build fingerprint are sent; a shorter fingerprint is
        // sent whole.
        if (buildNumber.length() > 10) {
            buildNumber = buildNumber.substring(0, 10);
        }

        obj.put("buildNumber", buildNumber);


        StringWriter out = new StringWriter();

        try {
            obj.writeJSONString(out);

        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonText = out.toString();

        byte[] jsonBytes = null;
        try {
            // UTF-8 support is guaranteed by the Java platform, so this catch is not expected to
            // run and jsonBytes is set here.
            jsonBytes = jsonText.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // the JSON text holds the password, so only its length is logged
        OmLogger.logger.info("[JSON TEXT] length :: " + jsonText.length());

        // The header and all three attributes must fit within these 2048 bytes.
        byte[] message = new byte[2048];

        MabPacktUtil.prepareMessage(message, 20001);

        // The transaction id is the current epoch time in milliseconds, written as decimal ASCII
        // digits.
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

        // The two-byte value at offset 2 is the message length left by prepareMessage and the
        // addAttr calls. It tells encrypt how much of the 2048-byte buffer to use.
        byte[] modifiedInformation = MabPacktUtil.encrypt(message, MabPacktUtil.twoByteToInt(message, 2));

        System.out.println("message" + jsonBytes.length);

        OmLogger.logger.info("[HEX-DUMP] : " + printHexDump(modifiedInformation,modifiedInformation.length));



        return modifiedInformation;




    }/**
     * Method to create prov information
     *
     *
     *
     * @return array of byte representing prov information message
     */
    public static byte[] createProvInfo(Context context,MabConfigurationConstants.MessageType type, String usrName, String password, String imei) {
        // 65535 is the largest value a two-byte length field can hold, so any message whose length
        // fits in bytes 2–3 fits in this buffer.
        byte[] message = new byte[65535];
        MabPacketStructure packetStructure = new MabPacketStructure();

        // A type other than PROV or SETTINGS_UPDATE writes nothing. The copy below then uses bytes
        // 2–3 of a fresh, all-zero buffer as the length, which returns an empty array.
        if (type == MabConfigurationConstants.MessageType.PROV) {
            // A PROV request always carries client id 0, and this also clears any id kept from an
            // earlier exchange. A settings update carries the id that was obtained.
            clientId = 0;

            // 1 = prov request
            packetStructure.prepareMessage(message,
                    1);


            // 1 = client id
            packetStructure.addAttribute(1,
                    clientId,
                    message);

            // 2 = data
            packetStructure.addAttribute(2,
                   prepareProvInfo(context, usrName, password, imei),
                    message);


        }else if (type == MabConfigurationConstants.MessageType.SETTINGS_UPDATE) {
            // 3 = settings update
            packetStructure.prepareMessage(message,
                    3);


            // Carries the client id kept from the last reply parse.
            packetStructure.addAttribute(1,
                    clientId,
                    message);

            // 5 = settings update type, 1 = accept timeout
            packetStructure.addAttribute(5,
                 1,
                    message);

            // 6 = settings update value
            packetStructure.addAttribute(6,
                    20000,
                    message);


        }


        // The length in bytes 2–3 covers the header and all attributes, so the copy drops the
        // unused tail of the buffer.
        return    Arrays.copyOfRange(message, 0,
                packetStructure.twoByteToInt(message, 2));




    }

    /**
     * Method to create registrar information
     *
     *
     *
     * @return array of byte representing registrar information message
     */
    public static byte[] createRegistrarInfo(MabConfigurationConstants.MessageType type,String addr) {
        // Only the REGISTRAR type writes anything; any other type yields an empty array, as in
        // createProvInfo.
        byte[] message = new byte[65535];
        MabPacketStructure packetStructure = new MabPacketStructure();

        if (type == MabConfigurationConstants.MessageType.REGISTRAR) {
            // 7 = registrar request
            packetStructure.prepareMessage(message,
                    7);


            packetStructure.addAttribute(1,
                    clientId,
                    message);

            // getBytes() with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            packetStructure.addAttribute(2,
                    addr.getBytes(),
                    message);


        }


        return    Arrays.copyOfRange(message, 0,
                packetStructure.twoByteToInt(message, 2));




    }




    /**
     * Parses the server's JSON reply into a MabServerConfig. As a side effect it writes
     * keep-alive, retry limit, domain list, deactivation time and expiry flag into MabPrefManager.
     * errorCode is set to -1 for a null or non-JSON reply and to the number in an Error field when
     * one is present; otherwise this method does not set it. Server entries are read only after
     * the serverdetails lookup has run.
     */
    public static MabServerConfig newParsingProvInfo(String serverResponse, Context mContext) {
        MabServerConfig cnfg = new MabServerConfig();
        // Null comes from processProvInfo when no data attribute was found in the decrypted
        // message.
        if (serverResponse == null) {
            OmLogger.logger.info("ng", "Response is NULL");
            cnfg.errorCode = -1;

            return cnfg;
        }
        MabPrefManager mPref = new MabPrefManager(mContext);

        OmLogger.logger.info("Information", "Server Detail ===="
                + null);
        JSONArray arrayObj = null;
        try {
            JSONObject jsonObj = (JSONObject) new JSONParser()
                    .parse(serverResponse);

            // An Error field ends parsing before any preference is written. arrayObj is still null
            // at that point, so no servers are read either.
            String error = (String) jsonObj.get("Error");
            if (error != null) {
                OmLogger.logger.info("[Error] : " + error);
                cnfg.errorCode = Integer.parseInt(error);
                return cnfg;
            }
            arrayObj = (JSONArray) jsonObj.get("serverdetails");

            String keepAliveStr = (String) jsonObj.get("KeepAliveTimer");
            String failLagStr = (String) jsonObj.get("MaxRetryAttempts");
            String validityDaystr = (String) jsonObj.get("DemoActivationDays");
            String poolCountStr = (String) jsonObj.get("ProxyCount");
            // ValidityInfo must be a JSON integer, which json-simple returns as a Long. If the
            // field is missing, unboxing throws NullPointerException, which the ParseException
            // handler below does not catch.
            long validityMilli = (long) jsonObj.get("ValidityInfo");
            String backupDomainNames = (String) jsonObj.get("backupdomainnames");
            if(backupDomainNames == null){
                backupDomainNames = "";
            }

            // A fixed fallback domain is always appended, so the stored list ends with it even
            // when the server sends none. No separator is inserted, so a server list that does not
            // end in ';' runs straight into the appended name.
            backupDomainNames+="app.provider.example;";
            OmLogger.logger.info("[RESOLVER] :: Domain Name List  0 : " + backupDomainNames);
            // Both fields must be decimal strings. If either is missing or not numeric,
            // NumberFormatException leaves the method before the domain list or validity is
            // stored.
            mPref.setMaxFailedAttempt(Integer.parseInt(failLagStr));
            mPref.setKeepAliveTime(Integer.parseInt(keepAliveStr));

            mPref.setDomainNames(backupDomainNames);


            OmLogger.logger.info("Information", "Deactivation Date ==="
                    + formatDate(validityMilli));
            OmLogger.logger.info("Information", "Deactivation Date ==" + validityMilli);
            OmLogger.logger.info("Information", "System Current  Timestamp ==" + System.currentTimeMillis());

            // The deactivation time must be strictly after now to count as valid; a time equal to
            // now counts as expired. Both branches store the timestamp and its formatted date, so
            // only the expiry flag differs.
            if(validityMilli>System.currentTimeMillis()){
                OmLogger.logger.info("Expiry", "Setting expiry false from provising" );
                OmLogger.logger.info("Expiry", "CurrentMillis ==" + System.currentTimeMillis());
                OmLogger.logger.info("Expiry", "Validity millis ==" + validityDaystr);

                mPref.setIsValidityExpired(false);

                mPref.setDeactivationTimeStamp(validityMilli);
                mPref.setDeactivationDate(formatDate(validityMilli));

            } else {
                OmLogger.logger.info("Expiry", "Setting expiry true from provising");
                OmLogger.logger.info("Expiry","CurrentMillis ==" + System.currentTimeMillis() );
                OmLogger.logger.info("Expiry","Validity millis ==" + validityMilli);

                mPref.setDeactivationTimeStamp(validityMilli);
                mPref.setDeactivationDate(formatDate(validityMilli));
                mPref.setIsValidityExpired(true);

            }

        } catch (ParseException e) {
            // A response that is not JSON is an error, so it is neither stored nor taken as success.
            e.printStackTrace();
            cnfg.errorCode = -1;
        }

        // arrayObj is null after an Error reply, a parse failure or a reply without serverdetails,
        // and the config then has no servers.
        if (arrayObj != null) {

            for (Object object : arrayObj) {

                // snilist is required, because split on a missing value throws. Splitting
                // "a.example;b.example;" gives two names, since trailing empty strings are
                // dropped. Each name goes to both the config-wide list and this server's list, so
                // names shared by several servers repeat in the config list.
                String sniList = (String) ((JSONObject) object).get("snilist");
                String[] sniStringExtracted = sniList.split(";");

                String servername = (String) ((JSONObject) object).get("servername");
                String serverip = (String) ((JSONObject) object).get("serverip");


                long serverMode = -1;
                String domainName = null;
                String userName = null;
                String password = null;

                // If tunnelType is missing, its unboxing throws before the other three fields are
                // read, serverMode stays -1, and none of them is set below. A failure after
                // tunnelType keeps serverMode but leaves the later fields null.
                try {
                    serverMode = (long) ((JSONObject) object).get("tunnelType");
                    domainName = (String) ((JSONObject) object).get("ServerDomain");

                    userName = (String) ((JSONObject) object).get("UserName");
                    password = (String) ((JSONObject) object).get("Password");


                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (String ext : sniStringExtracted) {
                    cnfg.sniList.add(ext);
                }

                String servercertificate = (String) ((JSONObject) object).get("servercertificate");
                // serverport and serverprotocol must be JSON integers. They arrive as Long and are
                // narrowed to int; a missing one throws out of the method.
                int port = (int) ((long) ((JSONObject) object).get("serverport"));
                int serverProtocol = (int) ((long) ((JSONObject) object).get("serverprotocol"));

                OmLogger.logger.info("Information", "Port ==="
                        + ((JSONObject) object).get("serverport"));
                MabServerDetails serverDetail = new MabServerDetails();

                serverDetail.setName(servername);
                serverDetail.setIp(serverip);
                serverDetail.setProtocol(serverProtocol);
                serverDetail.setCertificate(servercertificate);
                if (serverMode != -1) {

                    serverDetail.setServer_mode(serverMode + "");

                    serverDetail.setServerDomain(domainName);

                    serverDetail.setUserName(userName);
                    serverDetail.setPassword(password);

                }





                for (String ext : sniStringExtracted) {
                    serverDetail.sniList.add(ext);
                }

                MabConfigurationConstants.CarrierType carrier = MabConfigurationConstants.CarrierType.DIRECT;

                switch (serverProtocol) {
                    case 0:
                        carrier = MabConfigurationConstants.CarrierType.DIRECT;
                        break;
                    case 1:
                        carrier = MabConfigurationConstants.CarrierType.DU;
                        break;
                    case 2:
                        carrier = MabConfigurationConstants.CarrierType.ETISALAT;
                        break;

                    default:
                        OmLogger.logger.info("[CARRIER-TYPE] : Protocol error");

                }


                serverDetail.setPort(port);
                cnfg.servers.add(serverDetail);

            }
        }
        return cnfg;
    } // newParsingProvInfo

    /**
     * Saves the raw JSON reply under serverConfigJson. apply() updates the in-memory preferences
     * at once and writes to disk later, so a following fetchServerConfig in the same process sees
     * the new value.
     */
    public static void storeServerConfig(Context mContext, String rawResponse) {

        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit().putString( "serverConfigJson",
                rawResponse).apply();



    }


    /**
     * Parses the stored reply again, which also rewrites the MabPrefManager values that
     * newParsingProvInfo sets. Returns null when nothing has been stored.
     */
    public static MabServerConfig fetchServerConfig( Context mContext) {

        MabServerConfig serverConfig = null;

        String rawResponse = PreferenceManager.getDefaultSharedPreferences(mContext).
                getString("serverConfigJson", "");

        if(!rawResponse.equalsIgnoreCase("")){
            serverConfig = newParsingProvInfo(rawResponse, mContext);
            printServerConfig(serverConfig);

        }
        return serverConfig;
        


    }



    /**
     * printConfig must not be null; each of its lists is logged in turn, ending with name, address
     * and port for each server.
     */
    public static void printServerConfig(MabServerConfig printConfig){
        for (Iterator<String> iterator = printConfig.sniList.iterator(); iterator.hasNext(); ) {
            String sni = iterator.next();
            OmLogger.logger.info("ng" ,sni);
        }

        for (Iterator<String> iterator = printConfig.backupDns.iterator(); iterator.hasNext(); ) {
            String dnsValue = iterator.next();
            OmLogger.logger.info("ng" ,dnsValue);
        }

        ArrayList<MabServerDetails> printServerList = printConfig.servers;

        for (int i = 0; i < printServerList.size(); i++) {
            OmLogger.logger.debug("ServerDetails", "Server Name ===" + printServerList.get(i).getName());
            OmLogger.logger.debug("ServerDetails", "Server Ip ====" + printServerList.get(i).getIp());
            OmLogger.logger.debug("ServerDetails", "Server Port ===" + printServerList.get(i).getPort());

        }
    }




    /**
     * Method to parse prov info message send by the server
     *
     * @return error code of the parsed configuration, 0 on success
     */

    public static int processProvInfo(Context ct, byte[] tcpPayload) {
        OmLogger.logger.info("Provising", "info ====" + tcpPayload.length);
        // decrypt works on this copy, so the caller's array is left as it was passed.
        byte[] dump = Arrays
                .copyOf(tcpPayload, tcpPayload.length);
        int length = 0;


        System.out.println(dump.length);
        dump = MabPacktUtil.decrypt(dump, dump.length);

        // Fewer than 4 decrypted bytes cannot hold type and length, so msgType is -1 and no
        // attribute is read. data then stays null and the parser reports -1.
        int msgType = dump.length >= 4 ? MabPacktUtil.twoByteToInt(dump, 0) : -1;
        OmLogger.logger.info("Provising", "MsgType ==" + msgType);
        byte[] data = null;
        // 20002 = prov response
        if (msgType == 20002) {
            // The declared length is clamped to what was decrypted: a header claiming 120 bytes
            // over 100 decrypted bytes gives 100.
            length = Math.min(MabPacktUtil.twoByteToInt(dump, 2), dump.length);


            // Each attribute is a 2-byte type, a 2-byte length and that many value bytes, and each
            // round moves i past all three. A truncated header or value ends the walk and keeps
            // whatever was read so far.
            for (int i = 4; i < length; ) {
                if (i + 4 > dump.length) {
                    break;
                }
                int type = MabPacktUtil.twoByteToInt(dump, i);
                OmLogger.logger.info("Provising", "attribute ==" + type);
                i = i + 2;

                int attrLength = MabPacktUtil.twoByteToInt(dump, i);
                i = i + 2;

                if (attrLength < 0 || i + attrLength > dump.length) {
                    break;
                }

                switch (type) {
                    case 12: // transaction id
                        String transIdString = new String(dump, i, attrLength);
                        System.out.println("Transaction_ID" + transIdString);

                        break;
                    // If several data attributes appear, the last one is used.
                    case 14: // data
                        OmLogger.logger.info("Provising", "Decrypted Packet ===" + dump);
                        data = new byte[attrLength];
                        System.arraycopy(dump, (i), data, 0,
                                attrLength);

                        break;

                }

                i = i + attrLength;
            }
        }
        // new String(data) decodes with the platform default charset, which is UTF-8 on Android.
        String serverresponse = data != null ? new String(data) : null;

        System.out.println("FROM SERVER:"+serverresponse);

        MabServerConfig cnfg = newParsingProvInfo(serverresponse, ct);
        // Only a reply that parses with error code 0 is stored. A later fetchServerConfig
        // therefore reparses the last good reply, and an error reply never replaces it.
        if(cnfg.errorCode == 0){
            storeServerConfig(ct , serverresponse);
            printServerConfig(cnfg);


        }
        return cnfg.errorCode;

    }



    public static byte[] receiveRegistrarInfo(Context ct ,byte[] tcpPayload) {
        // Parses a registrar reply without decrypting it. Type 8 may carry a client id in
        // attribute 1 and registrar data in attribute 2, which is returned as a copy. Type 4 only
        // updates the client id. Any other type leaves clientId unchanged and returns null.
        byte[] registrar = null;

        OmLogger.logger.info("Provising", "Provising information received");
        MabPacketStructure packetStructure = new MabPacketStructure();

        OmLogger.logger.info("ng" ,  "[RESPONSE-HEX-DUMP] : " + printHexDump(tcpPayload,tcpPayload.length ));
        OmLogger.logger.info("ng" ,  "[RESPONSE-LENGTH] : " + tcpPayload.length);

        int msgType = tcpPayload.length >= 4 ? packetStructure.twoByteToInt(tcpPayload, 0) : -1;

        int i = 4;

        // This is the same clamp as in processProvInfo. A payload under 4 bytes gives 0, so the
        // attribute loops never run.
        int msgLength = tcpPayload.length >= 4
                ? Math.min(packetStructure.twoByteToInt(tcpPayload, 2), tcpPayload.length) : 0;
        int attrLength = 0;

        switch (msgType) {

            case 2:
                break;

            case 8: // REGISTRAR_RESPONSE
                OmLogger.logger.info("ng", "Provisioning Response Received");

                while (i < msgLength) {

                    if (i + 4 > tcpPayload.length) {
                        break;
                    }
                    int attrType = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;
                    attrLength = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;

                    if (attrLength < 0 || i + attrLength > tcpPayload.length) {
                        break;
                    }

                    switch (attrType) {

                        case 1: // CLIENT_ID
                            // The client id is read as a two-byte value from the start of the
                            // attribute, whatever its declared length. This check keeps that read
                            // inside the array; a too-short payload skips the update.
                            if (i + 2 > tcpPayload.length) {
                                break;
                            }
                            clientId = packetStructure.twoByteToInt(tcpPayload, i);
                            OmLogger.logger.info("ng", "[SETTINGS UPDATE] : Success");
                            OmLogger.logger.info("ng", "[CLIENT_ID] : " + clientId);

                            break;

                        case 2: // Data
                            registrar = Arrays.copyOfRange(tcpPayload, i, (i + attrLength));

                            break;

                        default:
                            OmLogger.logger.info("ng", "Wrong Attribute Type");
                            break;

                    }


                    i = i + attrLength;

                }

                break;

            case 4: // REGISTER_RESPONSE_SUCCESS

                while (i < msgLength) {

                    if (i + 4 > tcpPayload.length) {
                        break;
                    }
                    int attrType = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;
                    attrLength = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;

                    if (attrLength < 0 || i + attrLength > tcpPayload.length) {
                        break;
                    }

                    switch (attrType) {
                        case 1: // CLIENT_ID
                            if (i + 2 > tcpPayload.length) {
                                break;
                            }
                            clientId = packetStructure.twoByteToInt(tcpPayload, i);
                            OmLogger.logger.info("ng", "[SETTINGS UPDATE] : Success");
                            OmLogger.logger.info("ng", "[CLIENT_ID] : " + clientId);

                            break;
                        default:
                            OmLogger.logger.info("ng", "Wrong Attribute Type");
                            break;
                    }


                    i = i + attrLength;

                }

                break;

            case 5: // REGISTER_RESPONSE_FAILED
                OmLogger.logger.info("ng", "[SETTINGS UPDATE] : Failed");
                break;

            default:

                OmLogger.logger.info("ng", "Wrong Response");
        }

        return registrar;
    }



    public static int receiveProvInfo(Context ct, byte[] tcpPayload) {
        // Stays -1 unless a data attribute is processed or a registration gives a client id, and 0
        // means success.
        int ret =  -1;

        // For type 6, the attributes are walked and a data attribute's decrypted parse result from
        // processProvInfo becomes the return value. For type 4, 0 is returned once a client id is
        // read. Types 2 and 5 and unknown types return -1.
        OmLogger.logger.info("Provising", "Provising information received");
        MabPacketStructure packetStructure = new MabPacketStructure();

        OmLogger.logger.info("ng" ,  "[RESPONSE-HEX-DUMP] : " + printHexDump(tcpPayload,tcpPayload.length ));
        OmLogger.logger.info("ng" ,  "[RESPONSE-LENGTH] : " + tcpPayload.length);

        int msgType = tcpPayload.length >= 4 ? packetStructure.twoByteToInt(tcpPayload, 0) : -1;

        int i = 4;

        int msgLength = tcpPayload.length >= 4
                ? Math.min(packetStructure.twoByteToInt(tcpPayload, 2), tcpPayload.length) : 0;
        int attrLength = 0;

        switch (msgType) {

            case 2:
                break;

            case 5: // REGISTER_RESPONSE_FAILED
                OmLogger.logger.info("[SETTINGS UPDATE] : Failed");
                break;

            case 6: // PROV_RESPONSE
                OmLogger.logger.info("Provisioning Response Received");

                while (i < msgLength) {

                    if (i + 4 > tcpPayload.length) {
                        break;
                    }
                    int attrType = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;
                    attrLength = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;

                    if (attrLength < 0 || i + attrLength > tcpPayload.length) {
                        break;
                    }

                    switch (attrType) {

                        case 1: // CLIENT_ID
                            if (i + 2 > tcpPayload.length) {
                                break;
                            }
                            clientId = packetStructure.twoByteToInt(tcpPayload, i);
                            OmLogger.logger.info("[SETTINGS UPDATE] : Success");
                            OmLogger.logger.info("[CLIENT_ID] : " + clientId);


                            break;


                        case 2: // Data
                            // If several data attributes appear, only the last result counts. A
                            // client id attribute sets clientId but never changes ret in a type 6
                            // reply.
                            ret = processProvInfo(ct, Arrays.copyOfRange(tcpPayload, i, (i + attrLength)));

                            break;

                        default:
                            OmLogger.logger.info("Wrong Attribute Type");
                            break;

                    }


                    i = i + attrLength;

                }

                break;
            // A client id received here is kept: the registration succeeded.
            case 4: // REGISTER_RESPONSE_SUCCESS



                while (i < msgLength) {

                    if (i + 4 > tcpPayload.length) {
                        break;
                    }
                    int attrType = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;
                    attrLength = packetStructure.twoByteToInt(tcpPayload, i);
                    i = i + 2;

                    if (attrLength < 0 || i + attrLength > tcpPayload.length) {
                        break;
                    }

                    switch (attrType) {
                        case 1: // CLIENT_ID
                            if (i + 2 > tcpPayload.length) {
                                break;
                            }
                            clientId = packetStructure.twoByteToInt(tcpPayload, i);
                            ret = 0;
                            OmLogger.logger.info("ng", "[SETTINGS UPDATE] : Success");
                            OmLogger.logger.info("ng", "[CLIENT_ID] : " + clientId);


                            break;
                        default:
                            OmLogger.logger.info("ng", "Wrong Attribute Type");
                            break;
                    }


                    i = i + attrLength;

                }


                break;


            default:

                OmLogger.logger.info("Wrong Response");
        }

        // A non-zero result clears clientId. For example, a type 6 reply with a client id but no
        // data returns -1, and the id it carried is dropped.
        if(ret != 0){
            clientId = 0;
        }


        return ret;
    }








    /**
     * Method to create app data packet
     * <p>
     *
     * @param data   - Data to be sent
     * @param start  - Offset of the data to be sent
     * @param length - Length of the data to be sent
     * @return Array of byte representing app data messages
     */
    public static byte[] createAppDataInfo(byte[] data, int start, int length) {
        // start + length beyond data.length throws ArrayIndexOutOfBoundsException here. length
        // must also leave room within the 65535-byte buffer for the header and the client id
        // attribute.
        byte[] message = new byte[65535];


        byte[] output = new byte[length];

        System.arraycopy(data, (start), output, 0,
                output.length);

        MabPacketStructure packetStructure = new MabPacketStructure();

        // 2 = app request
        packetStructure.prepareMessage(message,
                2);

        packetStructure.addAttribute(1,
                clientId,
                message);

        packetStructure.addAttribute(2,
                output,
                message);

        // Bytes 2–3 give the final message length, so only the written part is returned.
        return Arrays.copyOfRange(message, 0,
                packetStructure.twoByteToInt(message, 2));
    }


    public static byte[] createFirstPacket() {

        // Builds the same type 2 message as createAppDataInfo, but with only the client id
        // attribute and no data attribute.
        byte[] message = new byte[512];


        MabPacketStructure packetStructure = new MabPacketStructure();

        OmLogger.logger.info("Value of CLIENT-ID : " + clientId);

        // 2 = app request
        packetStructure.prepareMessage(message,
                2);

        packetStructure.addAttribute(1,
                clientId,
                message);



        return Arrays.copyOfRange(message, 0,
                packetStructure.twoByteToInt(message, 2));
    }



    public static String formatDate(long deactivateDate) {
        Date date = new Date(deactivateDate);

        // The pattern gives an abbreviated month, the day without padding, a comma with no space,
        // and a four-digit year. It uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d,yyyy");

        return sdf.format(date);
    }


    /**
     * Returns the index of the second character that is not an ASCII letter or digit. It returns
     * -1 if there are fewer than two such characters or if the input is null or blank. For
     * example, "a.b_c" matches at 1 and 3, so it returns 3.
     */
    public static int getSpecialCharacterCount(String userName) {

        if (userName == null || userName.trim().isEmpty()) {
            System.out.println("Incorrect format of string");
            return -1;
        }

        // Spaces and non-ASCII letters also match this class.
        Pattern p = Pattern.compile("[^A-Za-z0-9]");

        Matcher m = p.matcher(userName);

        // skips the first match
        m.find();
        int len=-1;


        if (m.find()) {

            System.out.println("position " + m.start() + ": " + userName.charAt(m.start()));
            len = m.start();

        }

        return len;

    }

    public static MabServerConfig parseProvInfo(String payload) {

        return null;
    }

}
