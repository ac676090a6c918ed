package com.cyvevex.dp4mobile.common.managers;

/**
 * The view builders' way into the app: L() takes the taps, f0() tells of the user's typing.
 */
public final class d_2 {
    private d_2() {
    }

    public static AppController L() {
        return AppController.getInstance();
    }

    /** The user typed: a cached PIN's idle time starts over. */
    public static void f0() {
        SecretCache.startWatchdog();
    }
}
