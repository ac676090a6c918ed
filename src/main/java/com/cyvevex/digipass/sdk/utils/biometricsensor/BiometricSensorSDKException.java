/*
 * Carries a fingerprint failure's error code as a checked exception. The message is the code as
 * decimal text, so getMessage and getErrorCode agree, and an optional cause is kept.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor;

/**
 * Failure of the fingerprint SDK, identified by its error code (-5200 to -5209).
 */
public class BiometricSensorSDKException extends Exception {

    private final int errorCode;

    public BiometricSensorSDKException(int errorCode) {
        this(errorCode, null);
    }

    public BiometricSensorSDKException(int errorCode, Throwable cause) {
        super(String.valueOf(errorCode), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
