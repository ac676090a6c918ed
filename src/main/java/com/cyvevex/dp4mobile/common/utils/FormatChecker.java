/*
 * Accepts a value only if it is non-empty, starts with a letter or digit, and holds nothing but
 * ASCII letters, digits and the four separators.
 */
package com.cyvevex.dp4mobile.common.utils;

/**
 * The format of a typed identifier (a user name, a password, an inner key): letters, digits and
 * the separators '.', '-', '_' and '@', starting with a letter or digit.
 */
public final class FormatChecker {
    private FormatChecker() {
    }

    public static boolean isValid(String value) {
        if (value == null || value.isEmpty() || !Character.isLetterOrDigit(value.charAt(0))) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Character.isLetterOrDigit also admits non-ASCII letters such as 'é'; the bound at
            // 126 refuses them.
            if (c > 126 || !(Character.isLetterOrDigit(c) || ".-_@".indexOf(c) >= 0)) {
                return false;
            }
        }
        return true;
    }
}
