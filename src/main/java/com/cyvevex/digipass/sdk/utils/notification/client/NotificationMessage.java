/*
 * Builds the string handed to TokenCallback.onToken: a push-request type field, fixed flag fields
 * and a byte length, followed by the payload in hex. setPayload must come before encode, since the
 * constructor leaves the payload null and encode rejects it.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import app.codec.CodecUtil;

import java.nio.charset.StandardCharsets;

public class NotificationMessage {
	
	private static final byte MESSAGE_TYPE_TX_PUSH_REQUEST = 0x01;
	
	protected int type;
	protected String payload;
	
	protected NotificationMessage() {
		type = 0;
		payload = null;
	}
	
	public String encode() throws NotificationSDKClientException {
		
		if (CodecUtil.isEmpty(payload))
			throw new NotificationSDKClientException(-5453);
		
		String type = String.format(StringTable.get(1675), NotificationMessage.MESSAGE_TYPE_TX_PUSH_REQUEST);

		String flags = String.format(StringTable.get(1676), (byte) 0x00, (short) 0x01, MESSAGE_TYPE_TX_PUSH_REQUEST);
		
		// The length counts UTF-8 bytes, not characters. For example, a payload "é" gives length 2
		// and two hex-encoded bytes.
		byte[] rawText = payload.getBytes(StandardCharsets.UTF_8);
		int length = rawText.length;
		String payload_t = CodecUtil.toHex(rawText);

		String payloadLength = String.format(StringTable.get(1677), (byte) 0x02, length);
				
		return type + flags + payloadLength + payload_t;
	}
	
	public void setPayload(String payload) {
		
		this.payload = payload;
	}
}
