/*
 * Reports unreadable activation data with a public, mutable numeric code beside the message; there
 * is no constructor taking a cause.
 */
package com.cyvevex.dp4mobile.common.exceptions;

/**
 * Key material (activation data) that cannot be read; errorCode tells why.
 */
public class FadParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public int errorCode;

    public FadParseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
