/*
 * Supplies random bytes from one shared SecureRandom and checks that a credential exists and its
 * key material parsed.
 */
package com.cyvevex.dp4mobile.common.utils;

import java.security.SecureRandom;

/**
 * Identifiers that the app makes: random bytes for a nonce.
 */
public final class IdentifierValidator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdentifierValidator() {
    }

    public static byte[] randomBytes(int count) {
        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** A credential that is there and whose key material reads. */
    public static boolean isValid(AccountInfo credential) {
        return credential != null && credential.isValid();
    }
}
