package com.cyvevex.dp4mobile.common.managers;

/**
 * Holds the app's session and the catalog that the managers read.
 */
public final class SessionHolder {
    private SessionHolder() {
    }

    public static void initialize() {
    }
}
