/*
 * Receives a scanner view's decoded text with the code type used, or the exception raised while
 * decoding.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Told by a scanner view what it read from the camera, or what went wrong.
 */
public interface ImageScannerCallback {

    void onScannedImage(String result, int codeType);

    void onExceptionThrown(Throwable throwable);
}
