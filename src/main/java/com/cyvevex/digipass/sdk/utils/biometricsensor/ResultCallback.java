/*
 * Receives how a fingerprint authentication ends: success, an error with its code and text, a
 * cancel, a cancel by the user, or a recoverable error.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor;

/**
 * Told how a fingerprint authentication ends. onRecoverableError reports a failed or unclear
 * reading while the sensor keeps listening.
 */
public interface ResultCallback {

    void onSuccess();

    void onError(int errorCode, String message);

    void onCanceled();

    void onUserCancelled();

    void onRecoverableError(int errorCode, String message);
}
