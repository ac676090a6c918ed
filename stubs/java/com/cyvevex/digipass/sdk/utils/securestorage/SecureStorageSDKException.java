package com.cyvevex.digipass.sdk.utils.securestorage;

/**
 * Stand-in for the DIGIPASS Secure Storage SDK's exception (vendor code, not served by any
 * registry): a failure of the encrypted account store: it cannot be opened, read or written.
 */
public class SecureStorageSDKException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecureStorageSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
