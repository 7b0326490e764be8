/*
 * Frames outgoing payloads between configured header and delimiter bytes, Base64-encoding them for
 * the Base64 type, and pulls payloads back out of buffered incoming bytes by searching for those
 * delimiters. The delimiter arrays are static and shared by every instance, so
 * setConfigurationData has to run first; until then they are null and the wrap method's new
 * String(...) logging throws. Each instance owns its own httpMsg buffer: setHttpMsg appends
 * received bytes, and httpUnWrapClientSide consumes one framed message from the front.
 * httpHeaderType selects the framing for wrapping, and unwrapping overwrites it with the framing
 * it detected.
 */
package com.evrarel.tunnel;

import opt.log.OmLogger;
import opt.packet.Packet;
import opt.utils.Base64;

public class MabHttp {
    /**
     * Header codes from 9 to 16 mark Base64 framing; of the declared constants only
     * HTTP_BASE64_HEADER_1 falls in that range.
     */
    public enum HttpHeaderType{
		HTTP_HEADER_NONE(0),
		HTTP_HEADER_1(1),
		HTTP_BASE64_HEADER_1(9);
		
		public final int header;
		private final boolean isBase64Encoding;
		
		HttpHeaderType(int header) {
			this.header = header;
			if(header >= 9 && header <= 16) isBase64Encoding = true;
			else isBase64Encoding = false;
		}
		
		/**
		 * Linear search over the declared constants; an undeclared code, such as the 17 used when
		 * unwrapping, yields HTTP_HEADER_NONE.
		 */
		public static HttpHeaderType getHttpHeaderType(int header) {
			for(HttpHeaderType h : HttpHeaderType.values()) {
				if(header == h.header) return h;
			}
			return HTTP_HEADER_NONE;
		}
		
		public boolean isBase64EncodingHeader(){
			return isBase64Encoding;
		}
	}
	
	public HttpHeaderType httpHeaderType;
	private static byte[] httpHeader1;
	private static byte[] httpHeader1StartDelimeter;
	private static byte[] httpHeaderEndDelimeter;
	
	private static byte[] httpBase64Header1;
	private static byte[] httpBase64Header1StartDelimeter;
	private static byte[] httpBase64HeaderEndDelimeter;
	
	private static byte[] httpRandomHeader1;
	private static byte[] httpRandomHeader1StartDelimeter;
	private static byte[] httpRandomHeader1EndDelimeter;
	
	/**
	 * Per-instance accumulation buffer for incoming framed bytes with a capacity of 4096, filled
	 * by setHttpMsg and drained by httpUnWrapClientSide.
	 */
	private Packet httpMsg = new Packet(4096);
	
	public MabHttp(HttpHeaderType httpHeaderType) {
		this.httpHeaderType = httpHeaderType;
	}
	
	/**
	 * getBytes uses the platform default charset. If a getter returns null, the exception is only
	 * logged at debug level; arrays assigned before it keep their new values and the rest keep
	 * their old ones, which are null on the first call.
	 */
	public static void setConfigurationData(MabHttpConfig config) {
		OmLogger.logger.info("Http Header[] : " + config.getHttpHeader1());
		OmLogger.logger.info("Http Start Delim[] : " + config.getHttpHeader1StartDelimeter());
		OmLogger.logger.info("Http End Delim[] : " + config.getHttpHeaderEndDelimeter());

		try {
			httpHeader1 = config.getHttpHeader1().getBytes();
			httpHeader1StartDelimeter = config.getHttpHeader1StartDelimeter().getBytes();
			httpHeaderEndDelimeter = config.getHttpHeaderEndDelimeter().getBytes();

			httpBase64Header1 = config.getHttpBase64Header1().getBytes();
			httpBase64Header1StartDelimeter = config.getHttpBase64Header1StartDelimeter().getBytes();
			httpBase64HeaderEndDelimeter = config.getHttpBase64HeaderEndDelimeter().getBytes();

			httpRandomHeader1 = config.getHttpRandomHeader1().getBytes();
			httpRandomHeader1StartDelimeter = config.getHttpRandomHeader1StartDelimeter().getBytes();
			httpRandomHeader1EndDelimeter = config.getHttpRandomHeader1EndDelimeter().getBytes();
		}catch (Exception e){
			OmLogger.logger.debug("Exception in Reading Http Header",e);
		}
	}

	public boolean setHttpMsg(Packet packet) {
		// Room must be strictly larger than the packet: with 100 bytes free, a 100-byte packet is
		// refused and false tells the caller nothing was stored.
		if(this.httpMsg.remainingLength() > packet.length()) {
			this.httpMsg.appendInEnd(packet);
			return true;
		}
		return false;
	}
	
	/***
	 * How to Write & Refer Header in Reply Direction ...  
	 */
 	public int httpWrapClientSide(Packet data,Packet output) {
		// Appends header, start delimiter, payload and end delimiter to output, then returns
		// output's whole length, which includes anything output already held, or -1 on failure.
		byte[] header = null,startDelimeter = null;
		OmLogger.logger.info("Http Header : " + new String(httpHeader1));
		OmLogger.logger.info("Http Start Delim : " + new String(httpHeader1StartDelimeter));
		OmLogger.logger.info("Http End Delim : " + new String(httpHeaderEndDelimeter));
		if(data == null || output == null) {
			OmLogger.logger.error("Sanity Checking Failed in 'httpWrapServerSide' function");
			return -1;
		}
		
 		switch(httpHeaderType) {
 			case HTTP_HEADER_NONE:
 				OmLogger.logger.warn("No HttpHeaderType Found");
 				return -1;
 				
 			case HTTP_HEADER_1:
				header = MabHttp.httpHeader1;
				startDelimeter = MabHttp.httpHeader1StartDelimeter;
 				break;

 			case HTTP_BASE64_HEADER_1:
 	 			header = httpBase64Header1;
 				startDelimeter = httpBase64Header1StartDelimeter;
 				break;

 			// Leaves header null, so the check below rejects the call.
 			default:
 		}
 		if(header == null || startDelimeter == null || startDelimeter.length <= 0) {
 			OmLogger.logger.warn("Wraping Problem.. header [" +header+ "] startDelimeter ["+startDelimeter+"]");
 			return -1;
 		}
 		
 		// Base64 framing closes with its own end delimiter, while plain framing uses
 		// httpHeaderEndDelimeter. If encoding fails, output already holds the header and start
 		// delimiter.
 		if(httpHeaderType.isBase64EncodingHeader()) {
 			output.appendInEnd(header);
 			output.appendInEnd(startDelimeter);
 			if(Base64.encode(data, 0, data.length(), output) < 0) {
 				OmLogger.logger.warn("Base64 Encoding Problem");
 				return -1;
 			}
 			output.appendInEnd(httpBase64HeaderEndDelimeter);
 		}else {
 			output.appendInEnd(header);
 			output.appendInEnd(startDelimeter);
 			output.appendInEnd(data);
 			output.appendInEnd(httpHeaderEndDelimeter);
 		}
 		
 		return output.length();
	}

 	
	/***
	 * How to Identify & Read correct Headers ...  
	 */
	public int httpUnWrapClientSide(Packet output) {
		// Tries plain framing first, using the plain end delimiter. Only when that is absent does
		// it try the Base64 start delimiter and then the random one. On success it returns the
		// framed payload length, which for Base64 is the encoded length, and removes the message
		// from httpMsg.
		int	startDelimeterLength = 0;
		
		if(output == null) {
			OmLogger.logger.error("Sanity Checking Failed in 'httpUnWrapServerSide' function");
			return -1;
		}
		
		// Index 0 counts as not found, because a header and start delimiter must come before the
		// end delimiter.
		int endDelimeterIndex = httpMsg.indexOf(httpHeaderEndDelimeter);
		if(endDelimeterIndex <= 0) {
			OmLogger.logger.debug("Finding Start Delimeter ["+ new String(httpBase64Header1StartDelimeter) + "]");
			int startIndexOfData = httpMsg.indexOf(httpBase64Header1StartDelimeter);
			byte[] endDelimeter = httpBase64HeaderEndDelimeter;
			if(startIndexOfData < 0) {
				// The random start delimiter is tried only when it is configured non-empty. If
				// neither start delimiter is present, the whole buffer is discarded.
				if(httpRandomHeader1StartDelimeter.length <= 0 || (startIndexOfData=httpMsg.indexOf(httpRandomHeader1StartDelimeter)) < 0) {
					httpHeaderType = HttpHeaderType.HTTP_HEADER_NONE;
					OmLogger.logger.warn("No HttpData Found to UnWrap");
					httpMsg.reset();
					return -1;
				}else {
					// Code 17 is not declared, so the type becomes HTTP_HEADER_NONE and the
					// payload takes the plain copy path below.
					httpHeaderType = HttpHeaderType.getHttpHeaderType(17);	//TODO: Hardcoded rightNow.
					// startIndexOfData now points past the delimiter. Its length is kept so the
					// check below can confirm the delimiter itself starts after offset 0.
					startIndexOfData += (startDelimeterLength = MabHttp.httpRandomHeader1StartDelimeter.length);
					endDelimeter = httpRandomHeader1EndDelimeter;
				}
			}else {
				httpHeaderType = HttpHeaderType.HTTP_BASE64_HEADER_1;
				startIndexOfData += (startDelimeterLength = httpBase64Header1StartDelimeter.length);
			}
			endDelimeterIndex = httpMsg.indexOf(endDelimeter);
			
			// With no end delimiter yet, the buffer is left intact so more bytes can arrive.
			if(endDelimeterIndex <= 0) {
				OmLogger.logger.warn("No Http Data Found");
				return -1;
			}
			// Example: buffer "HDR<S>abcd<E>" gives start delimiter at 3, startIndexOfData 6, end
			// delimiter at 10, and dataLength 4.
			int dataLength = endDelimeterIndex - startIndexOfData;
			
			// the start delimiter itself must lie after the beginning of the message
			if(startIndexOfData - startDelimeterLength > 0 && dataLength > 0 && endDelimeterIndex > 0 && httpHeaderType != null && endDelimeterIndex > startIndexOfData ) {
				OmLogger.logger.debug("DataLength [" + dataLength + "] found from Http Message endDelimeterIndex [" + endDelimeterIndex + "] startIndexOfData [" + startIndexOfData + "] Header ["+httpHeaderType+"]");
				if(httpHeaderType.isBase64EncodingHeader()) {
					if(Base64.decode(this.httpMsg, startIndexOfData, dataLength, output) < 0) {
						OmLogger.logger.warn("Base64 Decoding Problem");
						return -1;
					}
				}else {
					output.appendInEnd(httpMsg.buffer,httpMsg.bufferOffset+startIndexOfData,dataLength);
				}
				// Skips the consumed message and its end delimiter; bytes after it stay for the
				// next call.
				this.httpMsg.bufferOffset = this.httpMsg.bufferOffset + endDelimeterIndex + endDelimeter.length;
				this.httpMsg.compact();
				OmLogger.logger.debug("Remaining HttpMsg Length in Buffer [" + httpMsg.length() + "]");
				return dataLength;
			}
			OmLogger.logger.warn("DataLength [" + dataLength + "] found from Http Message endDelimeterIndex [" + endDelimeterIndex + "] startIndexOfData [" + startIndexOfData + "] Header ["+httpHeaderType+"]");
			OmLogger.logger.error("Some Problem in UnWrapping ");
			// On this path the buffer is not trimmed, so the same bytes are examined again on the
			// next call.
			return -1;
		}
		
		// Both searches return first occurrences. If the start delimiter follows the end
		// delimiter, dataLength is negative and the check below fails.
		int startIndexOfData = httpMsg.indexOf(httpHeader1StartDelimeter);
		if(startIndexOfData >= 0) {
			httpHeaderType = HttpHeaderType.HTTP_HEADER_1;
			startIndexOfData += (startDelimeterLength = httpHeader1StartDelimeter.length);
		}else {
			// -1 makes startIndexOfData - startDelimeterLength negative, so the check below fails.
			startIndexOfData = -1;
		}
		
		int dataLength = endDelimeterIndex - startIndexOfData;

		// the start delimiter itself must lie after the beginning of the message
		if(startIndexOfData - startDelimeterLength > 0 && dataLength > 0 && endDelimeterIndex > 0 && httpHeaderType != null && endDelimeterIndex > startIndexOfData ) {
		OmLogger.logger.debug("DataLength [" + dataLength + "] found from Http Message endDelimeterIndex [" + endDelimeterIndex + "] startIndexOfData [" + startIndexOfData + "] Header ["+httpHeaderType+"]");
			if(httpHeaderType.isBase64EncodingHeader()) {
				if(Base64.decode(this.httpMsg, startIndexOfData, dataLength, output) < 0) {
					OmLogger.logger.warn("Base64 Decoding Problem");
					return -1;
				}
			}else {
				output.appendInEnd(httpMsg.buffer,httpMsg.bufferOffset+startIndexOfData,dataLength);
			}
			this.httpMsg.bufferOffset = this.httpMsg.bufferOffset + endDelimeterIndex + this.httpHeaderEndDelimeter.length;
			this.httpMsg.compact();
			OmLogger.logger.debug("Remaining HttpMsg Length in Buffer [" + httpMsg.length() + "]");
			return dataLength;
		}
		OmLogger.logger.warn("DataLength [" + dataLength + "] found from Http Message endDelimeterIndex [" + endDelimeterIndex + "] startIndexOfData [" + startIndexOfData + "] Header ["+httpHeaderType+"]");
		OmLogger.logger.error("Some Problem in UnWrapping ");
		// the message up to this end delimiter cannot be read, so it is dropped
		this.httpMsg.bufferOffset = this.httpMsg.bufferOffset + endDelimeterIndex + this.httpHeaderEndDelimeter.length;
		this.httpMsg.compact();
		return -1;
	}
	
}
