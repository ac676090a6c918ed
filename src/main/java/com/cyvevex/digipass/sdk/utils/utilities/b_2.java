package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * String helpers of the library.
 */
public final class b_2 {
    private b_2() {
    }

    /** True when the text is null or empty. */
    public static boolean v(String text) {
        return text == null || text.isEmpty();
    }
}
