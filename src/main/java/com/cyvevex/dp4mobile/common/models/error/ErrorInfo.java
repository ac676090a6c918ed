/*
 * Pairs an error code with its text in an immutable holder. Both values are set once and stay null
 * if passed as null.
 */
package com.cyvevex.dp4mobile.common.models.error;

/**
 * An error to show: the catalog's error code and its text.
 */
public class ErrorInfo {
    private final String code;
    private final String text;

    public ErrorInfo(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
