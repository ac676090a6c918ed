/*
 * A single instance installed with setInstance holds the application id, and getInstance throws
 * until that has happened. Identifiers join that id, a colon and the type number, so an
 * application id "app" with type 5 gives "app:5". getContextId and getCurrentContextId both return
 * the type-5 identifier. Encrypt, decrypt and execute all route to the same private transform.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's identifiers and its symmetric cipher. Identifiers name the app installation (its
 * application id) per type: 3, 4 and 5 are the account store's key generations, oldest first;
 * 1 and 2 the remote and local backup. The cipher is AES in counter mode, keyed by the SHA-256 of
 * the key string, so encrypt and decrypt are the same transform and each undoes the other.
 */
public class SecureChannelManager {
    private static SecureChannelManager instance;

    private final String applicationId;

    public SecureChannelManager(String applicationId) {
        this.applicationId = applicationId;
    }

    public static void setInstance(SecureChannelManager manager) {
        instance = manager;
    }

    public static SecureChannelManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SecureChannelManager not set");
        }
        return instance;
    }

    public String getIdentifierByType(int type) {
        // applicationId is a String, so + appends the character ':' itself, not its numeric code.
        return applicationId + ':' + type;
    }

    /**
     * The DIGIPASS context of one account: the installation's, the one its activation sealed the
     * account's key under (getCurrentContextId), so every operation on it opens the key.
     */
    public String getContextId(AccountEntry account) {
        return getCurrentContextId();
    }

    public String getCurrentContextId() {
        // Type 5, the newest of the account store's key generations.
        return getIdentifierByType(5);
    }

    public byte[] encrypt(byte[] input, String key, byte mode) {
        return transform(input, key);
    }

    public byte[] decrypt(byte[] input, String key, byte mode) {
        return transform(input, key);
    }

    public byte[] execute(byte[] input, String key, byte mode, boolean isExternalStorage) {
        return transform(input, key);
    }

    /**
     * The key is the 32-byte SHA-256 of the key string's UTF-8 bytes, which gives AES-256, and the
     * counter starts from the first 16 bytes of that digest. The same key string always yields the
     * same keystream XORed over the input, so running the transform twice restores the input and
     * the output length equals the input length.
     */
    private static byte[] transform(byte[] input, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, "AES"),
                    new IvParameterSpec(Arrays.copyOf(digest, 16)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Algorithm failures become unchecked, so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
