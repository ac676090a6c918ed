/*
 * Carries a scanner error code as a checked exception whose message is the code in decimal. It is
 * Serializable through Throwable, so it can travel as an extra.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Failure of the scanner, identified by its error code (QRCodeScannerSDKErrorCodes), returned to
 * the caller as the result's exception extra.
 */
public class QRCodeScannerSDKException extends Exception {

    /**
     * Fixed so that a serialized instance still reads back after the class is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public QRCodeScannerSDKException(int errorCode) {
        this(errorCode, null);
    }

    public QRCodeScannerSDKException(int errorCode, Throwable cause) {
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
