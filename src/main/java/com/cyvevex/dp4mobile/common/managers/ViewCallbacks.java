/*
 * Static entry points for view code: controller() returns the AppController singleton, and
 * onUserTyping() restarts SecretCache's watchdog.
 */
package com.cyvevex.dp4mobile.common.managers;

/**
 * The view builders' way into the app: controller() takes the taps, onUserTyping() tells of the user's typing.
 */
public final class ViewCallbacks {
    private ViewCallbacks() {
    }

    public static AppController controller() {
        return AppController.getInstance();
    }

    /** The user typed: a cached PIN's idle time starts over. */
    public static void onUserTyping() {
        SecretCache.startWatchdog();
    }
}
