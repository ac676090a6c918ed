/*
 * Bridges camera frames to the native decoders. The constructor registers the view with Camera,
 * and each preview frame is decoded by codeType and handed to the callback. release unregisters
 * the view and drops the callback.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;
import android.widget.FrameLayout;

import device.Camera;

/**
 * Shows the camera preview and decodes each frame with the scanner library, as a QR code or a
 * colour code by its code type; the first code read goes to the callback.
 */
public abstract class ScannerView extends FrameLayout implements Camera.PreviewCallback {

    private ImageScannerCallback callback;
    private int codeType = QRCodeScannerSDKConstants.QR_CODE;

    protected ScannerView(Context context) {
        super(context);
        Camera.open(this);
    }

    public void setImageScannerCallback(ImageScannerCallback callback) {
        this.callback = callback;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void release() {
        Camera.close(this);
        callback = null;
    }

    @Override
    public void onPreviewFrame(byte[] luminance, int width, int height) {
        // Read once into a local, so a release() running meanwhile cannot null the callback
        // between the check and the calls below.
        ImageScannerCallback listener = callback;
        if (listener == null) {
            return;
        }
        try {
            // Any code type other than CRONTO_CODE is decoded as a QR code.
            String result = codeType == QRCodeScannerSDKConstants.CRONTO_CODE
                    ? QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(luminance, width, height)
                    : QRCodeScannerSDKJNIWrapper.DecodeQRImage(luminance, width, height);
            // A frame with no readable code gives null and is skipped. Every frame that does
            // decode calls onScannedImage again, until the callback is cleared.
            if (result != null) {
                listener.onScannedImage(result, codeType);
            }
        } catch (RuntimeException e) {
            listener.onExceptionThrown(e);
        }
    }
}
