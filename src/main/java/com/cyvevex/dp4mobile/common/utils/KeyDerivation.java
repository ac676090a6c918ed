/*
 * Hashes the UTF-8 bytes of key followed directly by iv with SHA-256 and returns the digest as 64
 * lower-case hex characters.
 */
package com.cyvevex.dp4mobile.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a pair of key strings into one key string: the hex SHA-256 of the two joined.
 */
public final class KeyDerivation {
    private KeyDerivation() {
    }

    public static String deriveKey(String key, String iv) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((key + iv).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte still prints as two digits, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
