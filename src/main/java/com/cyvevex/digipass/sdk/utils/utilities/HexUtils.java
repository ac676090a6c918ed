package com.cyvevex.digipass.sdk.utils.utilities;

/** Helpers for hex and text values. */
public final class HexUtils {
    private HexUtils() {
    }

    /** True for null or a text without characters. */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
