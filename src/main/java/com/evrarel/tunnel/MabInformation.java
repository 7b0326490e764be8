/*
 * Builds and reads the tunnel's binary messages through MabPacketStructure. Each builder fills a
 * scratch array, adds attributes, and returns a copy trimmed to the two-byte length read at offset
 * 2. The static clientId is shared: processProvResponse sets it from a type 4 response, and every
 * builder embeds it as attribute 1, so data messages carry 0 until a provisioning response has
 * been read. addHeader is separate and prepends an 8-byte address header to a raw payload.
 */
package com.evrarel.tunnel;

import android.util.Log;

import com.evrarel.ssldroid.TcpProxyServerThread;

import java.util.Arrays;

import opt.log.OmLogger;
import opt.packet.Packet;

public class MabInformation {
	public static int clientId = 0;

	public static byte[] addHeader(byte[] buffer, String addressToConnect, int portOfTheDestination, int port, int action)
	{
		try
		{
			OmLogger.logger.info("Stuffing SIP Proxy Header");
			OmLogger.logger.info("Original Length : " + buffer.length);
			OmLogger.logger.info("IsFirstPacket : " +TcpProxyServerThread.isFirstPacket);
				byte[] absoluteBuffer = new byte[buffer.length + 8];
				String[] dottedIP = addressToConnect.split("\\.");
				int i = 0;
				while (i < dottedIP.length) {
					absoluteBuffer[i] = (byte) Integer.parseInt(dottedIP[i]);
					i++;
				}
				absoluteBuffer[i++] = (byte) ((portOfTheDestination >> 8) & 0xff);
				absoluteBuffer[i++] = (byte) (portOfTheDestination & 0xff);
				absoluteBuffer[i++] = (byte) ((port) & 0xff);
				absoluteBuffer[i++] = (byte) ((action) & 0xff);
				OmLogger.logger.info("Value of i : " + i);

				// 3 = forward action
				if (action == 3) {
					OmLogger.logger.debug( "ng", "ACTION_FORWARD");
				}

				System.arraycopy(buffer, 0, absoluteBuffer, i, buffer.length);
				OmLogger.logger.info("Length of data copied: " + (buffer.length)+ " bytes");
				OmLogger.logger.info("Final Length : " + (absoluteBuffer.length));
				return absoluteBuffer;
		}
		catch (Exception e){
			OmLogger.logger.info( "Add Header Exception:" + Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Only SETTINGS_UPDATE calls prepareMessage, with type 3; attributes 1, 5 and 6 are added for
	 * every type.
	 */
	public static byte[] createProvInfo(MabConfigurationConstants.MessageType mt)
	{
		byte provisionRequest[] = new byte[4096];
		MabPacketStructure packetStructure = new MabPacketStructure();

		if(mt == MabConfigurationConstants.MessageType.SETTINGS_UPDATE)
		{
			packetStructure.prepareMessage(provisionRequest,3);
		}
		packetStructure.addAttribute(1,clientId,provisionRequest);
		packetStructure.addAttribute(5,1,provisionRequest);
		packetStructure.addAttribute(6,20000,provisionRequest);

		return Arrays.copyOfRange(provisionRequest,0,packetStructure.twoByteToInt(provisionRequest,2));
	}

	/**
	 * Reads the type at offset 0 and the length at offset 2, then walks attributes from offset 4,
	 * each a two-byte type, a two-byte length and a value.
	 */
	public static void processProvResponse(byte[] provisionResponse)
	{
		if (provisionResponse == null || provisionResponse.length < 4) {
			OmLogger.logger.info( "Wrong Response");
			return;
		}
		MabPacketStructure packetStructure = new MabPacketStructure();
		int msgtype = packetStructure.twoByteToInt(provisionResponse, 0);

		// Clamped so a declared length larger than the array cannot drive reads past its end.
		int msglength = Math.min(packetStructure.twoByteToInt(provisionResponse, 2), provisionResponse.length);

		int reading_attribute = 4;
		switch(msgtype) {
			case 1:
			case 2:
				break;
			case 4:
				while (reading_attribute + 4 <= msglength) {

					int type = packetStructure.twoByteToInt(provisionResponse, reading_attribute);
					reading_attribute += 2;
					int length = packetStructure.twoByteToInt(provisionResponse, reading_attribute);
					reading_attribute += 2;
					// This break leaves the while loop, abandoning the remaining attributes; the
					// break inside the inner switch leaves only that switch.
					if (length < 0 || length > msglength - reading_attribute) {
						OmLogger.logger.info( "Wrong Attribute Length");
						break;
					}
					// The offset advances before the switch, so the value begins at
					// reading_attribute - length. For example, an attribute at offset 4 with
					// length 2 has its value read from offset 8.
					reading_attribute += length;
					switch (type) {
						case 1: // client id attribute
							if (length < 2) {
								OmLogger.logger.info( "Wrong Attribute Length");
								break;
							}
							clientId = packetStructure.twoByteToInt(provisionResponse, reading_attribute - length);
							OmLogger.logger.info( "[SETTINGS UPDATE] : Success");
							OmLogger.logger.info( "[CLIENT_ID] : " + clientId);
							break;
						default:
							OmLogger.logger.info( "Wrong Attribute Type");
							break;
					}
				}
				break;
			case 5:
				OmLogger.logger.info( "[SETTINGS UPDATE] : Failed");
				break;
			default:
				OmLogger.logger.info( "Wrong Response");
				break;

		}
	}
	/**
	 * Copies the Packet's readable region into its own array before adding it as attribute 2; the
	 * scratch array holds 8192 bytes.
	 */
	public static byte[] createAppDataInfo(Packet buffer)
	{
		byte data[] = new byte[8192];
		byte buff[] = new byte[buffer.length()];
		System.arraycopy(buffer.buffer,buffer.bufferOffset,buff,0,buffer.length());
		MabPacketStructure packetStructure = new MabPacketStructure();

		packetStructure.prepareMessage(data,2);
		packetStructure.addAttribute(1,clientId,data);
		packetStructure.addAttribute(2,buff,data);

		return Arrays.copyOfRange(data,0,packetStructure.twoByteToInt(data,2));
	}

	public static byte[] createAppDataInfo(byte[] buffer)
	{
		byte data[] = new byte[8192];
		MabPacketStructure packetStructure = new MabPacketStructure();

		packetStructure.prepareMessage(data,2);
		packetStructure.addAttribute(1,clientId,data);
		packetStructure.addAttribute(2,buffer,data);

		return Arrays.copyOfRange(data,0,packetStructure.twoByteToInt(data,2));
	}
	/**
	 * Uses a 65535-byte scratch array, larger than the other overloads, for slices of a bigger
	 * buffer.
	 */
	public static byte[] createAppDataInfo(byte[] buffer,int bufferOffset, int length)
	{
		byte data[] = new byte[65535];
		byte buff[] = new byte[length];

		System.arraycopy(buffer,bufferOffset,buff,0,length);
		MabPacketStructure packetStructure = new MabPacketStructure();

		packetStructure.prepareMessage(data,2);
		packetStructure.addAttribute(1,clientId,data);
		packetStructure.addAttribute(2,buff,data);

		return Arrays.copyOfRange(data,0,packetStructure.twoByteToInt(data,2));
	}
	/**
	 * Uses the same message type as the data messages, but carries only the client id attribute.
	 */
	public static byte[] createFirstPacket()
	{
		byte firstPacket[] = new byte[512];
		MabPacketStructure packetStructure = new MabPacketStructure();
		OmLogger.logger.info("Value of CLIENT-ID : " + clientId);

		packetStructure.prepareMessage(firstPacket,2);
		packetStructure.addAttribute(1,clientId,firstPacket);

		return Arrays.copyOfRange(firstPacket,0,packetStructure.twoByteToInt(firstPacket,2));
	}
}
