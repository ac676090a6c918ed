/*
 * Wraps HexUtils for emptiness and hex conversion. It adds its own character checks and an AES
 * counter-mode decryption that reports failure as return code -1 instead of throwing.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * String helpers of the library; the empty check and hex decoding are HexUtils'.
 */
public final class UtilitiesSDK {
    private UtilitiesSDK() {
    }

    /** True when the text is null or empty. */
    public static boolean isEmpty(String text) {
        return HexUtils.isEmpty(text);
    }

    /** True when the bytes are null or none. */
    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /** True when the text is not empty and holds letters and digits only. */
    public static boolean isAlphanumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isLetterOrDigit accepts any Unicode letter or digit, so "é1" passes here,
            // while HexUtils.isAlphanumeric, limited to ASCII, refuses it.
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The bytes of a hex text. */
    public static byte[] hexToBytes(String hex) {
        return HexUtils.fromHex(hex);
    }

    /** Decrypts data with key (AES in counter mode, zero IV): return code 0 and the plain bytes. */
    public static ByteResult decrypt(byte[] key, byte[] data) {
        try {
            // Counter mode needs no padding, so the output is as long as data. A null key, a key
            // length AES refuses and any cipher failure all give -1.
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(new byte[16]));
            return new ByteResult(0, cipher.doFinal(data));
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return new ByteResult(-1, null);
        }
    }

    /** True when the text is not empty and holds digits only. */
    public static boolean isNumeric(String text) {
        // Only '0' to '9' count, so digits of other scripts are refused, unlike the letter test
        // above.
        return !isEmpty(text) && text.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    /** The hex text of bytes. */
    public static String bytesToHex(byte[] data) {
        return HexUtils.toHex(data);
    }
}
