package com.cyvevex.dp4mobile.common.managers;

/**
 * The view builders' way into the app: L() takes the taps.
 */
public final class d_2 {
    private d_2() {
    }

    public static AppController L() {
        return AppController.getInstance();
    }

    /** The user typed: nothing reads typing as it happens, the host reads fields on submit. */
    public static void f0() {
    }
}
