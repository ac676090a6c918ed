/*
 * Pairs the bytes that the native decoder returns for a colour code with its code-point count;
 * both are fixed at construction.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * What the decoding library reads from a colour code image: its encrypted content and the number
 * of code points it holds.
 */
public class QRCodeScannerSDKJNIResult {

    /**
     * Kept and returned as the same array, not a copy, so a caller that changes it changes this
     * result.
     */
    private final byte[] processedCrontoImage;
    private final int codePoints;

    public QRCodeScannerSDKJNIResult(byte[] processedCrontoImage, int codePoints) {
        this.processedCrontoImage = processedCrontoImage;
        this.codePoints = codePoints;
    }

    public byte[] getProcessedCrontoImage() {
        return processedCrontoImage;
    }

    public int getCodePoints() {
        return codePoints;
    }
}
