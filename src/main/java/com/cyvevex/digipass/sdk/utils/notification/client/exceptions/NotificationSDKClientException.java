/*
 * Carries a notification client error code as an unchecked exception, so callers need not declare
 * it. The message is the code in decimal text, and a cause may be chained.
 */
package com.cyvevex.digipass.sdk.utils.notification.client.exceptions;

/**
 * An error of the notification client, told by its code. Unchecked: NotificationConfig's constructor
 * throws it through @SneakyThrows, and its callers catch it.
 */
public class NotificationSDKClientException extends RuntimeException {

	private final int code;

	public NotificationSDKClientException(int code) {
		this(code, null);
	}

	public NotificationSDKClientException(int code, Throwable cause) {
		super(String.valueOf(code), cause);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
