/*
 * Checks the app's frame, HTTP-wrapping and file-encryption classes directly, with no server.
 * build() drives MabPacketStructure to make frames, so a test can compare the app's output with an
 * expected frame byte for byte or feed the app a hand-made reply. Several assertions read the
 * static clientId of the two MabInformation classes, which holds over from call to call, so the
 * order of steps inside each test matters.
 */
package com.evrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrarel.helper.MabProtectedEncryption;
import com.evrarel.provs.MabPacktUtil;
import com.evrarel.tunnel.MabConfigurationConstants.MessageType;
import com.evrarel.tunnel.MabHttp;
import com.evrarel.tunnel.MabHttpConfig;
import com.evrarel.tunnel.MabHttpWrapUnwrap;
import com.evrarel.tunnel.MabPacketStructure;

import java.io.File;
import java.util.Arrays;

import javax.crypto.SecretKey;

import opt.packet.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provisioning and tunnel frames, HTTP wrapping and the protected file, through the app's classes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MabPacketStructure frame = new MabPacketStructure();

    /**
     * Attributes come as tag and value pairs: an Integer value uses the integer overload and
     * anything else must be a byte[]. The frame's own length field at offset 2 cuts the 8 KB work
     * buffer to size. For example, build(4, 1, 34) is a type-4 frame with one integer attribute,
     * tag 1, value 34.
     */
    private byte[] build(int type, Object... attributes) {
        byte[] buf = new byte[8192];
        frame.prepareMessage(buf, type);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] instanceof Integer) frame.addAttribute((Integer) attributes[i], (Integer) attributes[i + 1], buf);
            else frame.addAttribute((Integer) attributes[i], (byte[]) attributes[i + 1], buf);
        }
        return Arrays.copyOf(buf, frame.twoByteToInt(buf, 2));
    }

    @Test
    public void provisioningRequestAndResponse() {
        byte[] request = com.evrarel.provs.MabInformation.createProvInfo(context, MessageType.PROV, "9715", "pw", "id-1");
        // The header holds the type, 1, at offset 0 and the full length at offset 2; the six bytes
        // after it are compared as a fixed block.
        assertEquals(1, frame.twoByteToInt(request, 0));
        assertEquals(request.length, frame.twoByteToInt(request, 2));
        assertArrayEquals(new byte[]{0, 1, 0, 2, 0, 0}, Arrays.copyOfRange(request, 4, 10));
        // The encrypted payload starts at byte 14 and must decrypt to a frame of its own, of type
        // 20001, whose JSON carries the mobile number.
        byte[] data = Arrays.copyOfRange(request, 14, request.length);
        byte[] inner = MabPacktUtil.decrypt(data, data.length);
        assertEquals(20001, frame.twoByteToInt(inner, 0));
        assertEquals(inner.length, frame.twoByteToInt(inner, 2));
        assertTrue(new String(inner).contains("\"MobileNumber\":\"9715\""));

        // ValidityInfo is set five days ahead, so the stored validity lies in the future.
        String json = "{\"serverdetails\":[{\"servername\":\"S1\",\"serverip\":\"10.0.0.1\",\"serverport\":443,"
                + "\"serverprotocol\":2,\"snilist\":\"a.example;b.example\",\"tunnelType\":1}],"
                + "\"KeepAliveTimer\":\"30\",\"MaxRetryAttempts\":\"2\",\"ValidityInfo\":" + (System.currentTimeMillis() + 86400000L * 5) + "}";
        // The reply is nested the way the app reads it. An inner type-20002 frame with tags 12 and
        // 14 is encrypted and placed under tag 2 of a type-6 frame whose tag 1 carries client id
        // 7. receiveProvInfo returns 0 and keeps that id.
        byte[] reply = build(20002, 12, "42".getBytes(), 14, json.getBytes());
        byte[] encrypted = MabPacktUtil.encrypt(reply, reply.length);
        assertEquals(0, com.evrarel.provs.MabInformation.receiveProvInfo(context, build(6, 1, 7, 2, encrypted)));
        assertEquals(7, com.evrarel.provs.MabInformation.clientId);
        com.evrarel.provs.MabServerConfig config = com.evrarel.provs.MabInformation.fetchServerConfig(context);
        assertEquals("10.0.0.1", config.servers.get(0).getIp());
        assertEquals(Arrays.asList("a.example", "b.example"), config.servers.get(0).sniList);
        // The settings-update request is built from the stored client id, 7, with no other input.
        assertArrayEquals(build(3, 1, 7, 5, 1, 6, 20000), com.evrarel.provs.MabInformation.createProvInfo(context, MessageType.SETTINGS_UPDATE, null, null, null));
        byte[] notJson = build(20002, 14, "servers?".getBytes());
        // A payload that is not JSON gives -1 and leaves the server list saved from the previous
        // reply in place.
        assertEquals(-1, com.evrarel.provs.MabInformation.processProvInfo(context, MabPacktUtil.encrypt(notJson, notJson.length)));
        assertEquals("10.0.0.1", com.evrarel.provs.MabInformation.fetchServerConfig(context).servers.get(0).getIp());

        // a data attribute that claims more bytes than the frame holds is not read
        byte[] malformed = build(6, 1, 9, 2, encrypted);
        malformed[13] = (byte) 0xff;
        assertEquals(-1, com.evrarel.provs.MabInformation.receiveProvInfo(context, malformed));
        // After the rejected frame, clientId is 0: neither the frame's 9 nor the earlier 7 is
        // kept.
        assertEquals(0, com.evrarel.provs.MabInformation.clientId);
        byte[] unknown = build(20002, 14, "{\"Error\":\"1000\"}".getBytes());
        // An Error field in the JSON becomes the return code, so "1000" gives 1000.
        assertEquals(1000, com.evrarel.provs.MabInformation.processProvInfo(context, MabPacktUtil.encrypt(unknown, unknown.length)));
    }

    @Test
    public void registrarRequestAndResponse() {
        // A registrar request is type 7 and carries the host name as raw bytes from offset 14 to
        // the end.
        byte[] request = com.evrarel.provs.MabInformation.createRegistrarInfo(MessageType.REGISTRAR, "sip.example");
        assertEquals(7, frame.twoByteToInt(request, 0));
        assertEquals("sip.example", new String(request, 14, request.length - 14));
        byte[] registrar = com.evrarel.provs.MabInformation.receiveRegistrarInfo(context, build(8, 1, 33, 2, "reg".getBytes()));
        assertEquals("reg", new String(registrar));
        assertEquals(33, com.evrarel.provs.MabInformation.clientId);
        // A type-5 frame gives null; the type-4 frame below, with only a client id, is accepted
        // and replaces 33 with 34.
        assertNull(com.evrarel.provs.MabInformation.receiveRegistrarInfo(context, build(5)));
        assertEquals(0, com.evrarel.provs.MabInformation.receiveProvInfo(context, build(4, 1, 34)));
        assertEquals(34, com.evrarel.provs.MabInformation.clientId);
    }

    @Test
    public void tunnelFrames() {
        // The tunnel package keeps its own static clientId, apart from the provisioning one.
        com.evrarel.tunnel.MabInformation.processProvResponse(build(4, 1, 258));
        assertEquals(258, com.evrarel.tunnel.MabInformation.clientId);
        byte[] settings = com.evrarel.tunnel.MabInformation.createProvInfo(MessageType.SETTINGS_UPDATE);
        assertArrayEquals(build(3, 1, 258, 5, 1, 6, 20000), settings);
        assertArrayEquals(build(2, 1, 258), com.evrarel.tunnel.MabInformation.createFirstPacket());
        // Offset 1 and length 3 of "wxyz" select "xyz" as the data attribute.
        assertArrayEquals(build(2, 1, 258, 2, "xyz".getBytes()), com.evrarel.tunnel.MabInformation.createAppDataInfo("wxyz".getBytes(), 1, 3));
        // An id attribute given as one byte, not as an integer, is not taken, so clientId stays
        // 258.
        com.evrarel.tunnel.MabInformation.processProvResponse(build(4, 1, new byte[]{9}));
        assertEquals(258, com.evrarel.tunnel.MabInformation.clientId);
    }

    @Test
    public void headersCarryAddressPortsAndAction() {
        // The expected header is the four address octets, then the port 5060 as two bytes
        // (0x13c4), then 80 and 3 as one byte each, then the payload. Both MabInformation classes
        // must produce it, and an address that does not parse gives null.
        byte[] expected = {10, 0, 0, (byte) 200, 0x13, (byte) 0xc4, 80, 3, 'h', 'i'};
        assertArrayEquals(expected, com.evrarel.provs.MabInformation.addHeader("hi".getBytes(), "10.0.0.200", 5060, 80, 3));
        assertArrayEquals(expected, com.evrarel.tunnel.MabInformation.addHeader("hi".getBytes(), "10.0.0.200", 5060, 80, 3));
        assertNull(com.evrarel.provs.MabInformation.addHeader("hi".getBytes(), "10.x.0.1", 1, 1, 1));
    }

    @Test
    public void httpWrapAndUnwrap() {
        // The configuration is set through a static call, once for every wrapper and receiver
        // below.
        MabHttp.setConfigurationData(new MabHttpConfig("POST /up HTTP/1.1\r\nHost: h\r\n\r\n", "<d>", "</d>",
                "GET /q", "?v=", " HTTP/1.1\r\n\r\n", "PUT /r", "&r=", "#"));
        for (MabHttp.HttpHeaderType type : new MabHttp.HttpHeaderType[]{MabHttp.HttpHeaderType.HTTP_HEADER_1, MabHttp.HttpHeaderType.HTTP_BASE64_HEADER_1}) {
            Packet data = new Packet(64);
            data.appendInEnd("tunnel bytes".getBytes());
            Packet wire = new Packet(256);
            assertTrue(new MabHttp(type).httpWrapClientSide(data, wire) > 0);
            // The receiver starts as HTTP_HEADER_NONE and has to detect the header type from the
            // message, as the last assertion in the loop checks.
            MabHttp receiver = new MabHttp(MabHttp.HttpHeaderType.HTTP_HEADER_NONE);
            assertTrue(receiver.setHttpMsg(wire));
            Packet out = new Packet(64);
            assertTrue(receiver.httpUnWrapClientSide(out) > 0);
            assertEquals("tunnel bytes", new String(out.buffer, out.bufferOffset, out.length()));
            assertEquals(type, receiver.httpHeaderType);
        }
        MabHttp receiver = new MabHttp(MabHttp.HttpHeaderType.HTTP_HEADER_NONE);
        Packet random = new Packet(64);
        // The message follows the third template form, "PUT /r" + "&r=" + data + "#", and unwraps
        // to 12 bytes, the length of "tunnel bytes".
        random.appendInEnd("PUT /r&r=tunnel bytes#".getBytes());
        receiver.setHttpMsg(random);
        Packet data = new Packet(64);
        assertEquals(12, receiver.httpUnWrapClientSide(data));
        assertEquals("tunnel bytes", new String(data.buffer, data.bufferOffset, data.length()));
        Packet noise = new Packet(16);
        noise.appendInEnd("nothing here".getBytes());
        receiver.setHttpMsg(noise);
        // Text that matches no template gives -1.
        assertEquals(-1, receiver.httpUnWrapClientSide(new Packet(16)));
    }

    @Test
    public void httpMessageHeadersAndBody() {
        MabHttpWrapUnwrap message = new MabHttpWrapUnwrap();
        // The header is split across calls in the middle of a name, so the parser must carry a
        // partial line over to the next call.
        message.setHttpMessage("HTTP/1.1 200 OK\r\nTransfer-");
        message.setHttpMessage("Encoding: chunked\r\n\r\n");
        assertEquals(MabHttpWrapUnwrap.MSG_STATE.DATA, message.getMsgState());
        // Chunk sizes are hexadecimal: 5, then 10, which is 16 bytes. The state stays DATA until
        // the zero-size chunk arrives.
        message.setHttpMessage("5\r\nhello\r\n10\r\n");
        assertEquals(MabHttpWrapUnwrap.MSG_STATE.DATA, message.getMsgState());
        message.setHttpMessage("0123456789abcdef\r\n0\r\n\r\n");
        assertEquals(MabHttpWrapUnwrap.MSG_STATE.END, message.getMsgState());
        assertEquals("hello0123456789abcdef", message.getFinalMessage());

        MabHttpWrapUnwrap whole = new MabHttpWrapUnwrap();
        // With Content-Length, a message whose whole body arrives in a single call ends at once.
        whole.setHttpMessage("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello");
        assertEquals(MabHttpWrapUnwrap.MSG_STATE.END, whole.getMsgState());
        assertEquals("hello", whole.getFinalMessage());
    }

    @Test
    public void protectedFileRoundTrip() throws Exception {
        // The key is derived from all three strings. Changing only the first one gives a key that
        // fails to decode, and decodeFile then returns the literal "Null" without throwing.
        SecretKey key = MabProtectedEncryption.generateKey("sig", "user", "salt");
        File file = new File(context.getFilesDir(), "protected.bin");
        // saveFile also returns the stored bytes, which decodeFile accepts in place of the file.
        byte[] saved = MabProtectedEncryption.saveFile("servers,list", file, key);
        assertEquals("servers,list", MabProtectedEncryption.decodeFile(file, key));
        assertEquals("servers,list", MabProtectedEncryption.decodeFile(saved, key));
        assertEquals("Null", MabProtectedEncryption.decodeFile(file, MabProtectedEncryption.generateKey("other", "user", "salt")));
    }
}
