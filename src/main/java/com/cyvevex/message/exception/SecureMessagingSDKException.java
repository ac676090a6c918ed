/*
 * An exception whose only data is an integer error code and an optional cause; callers and tests
 * branch on getErrorCode().
 */
package com.cyvevex.message.exception;

/**
 * Failure of the secure-messaging code (text codec, code tokens, message parsing), identified by
 * its error code.
 */
public class SecureMessagingSDKException extends Exception {

    private final int errorCode;

    public SecureMessagingSDKException(int errorCode) {
        this(errorCode, null);
    }

    public SecureMessagingSDKException(int errorCode, Throwable cause) {
        // The message is the code in decimal, so code -4861 gives the message "-4861".
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
