/*
 * Adds nothing to ScannerView; the subclass only marks which camera kind the view serves.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;

/**
 * The scanner view for a back camera with full camera2 support.
 */
public class Camera2ScannerView extends ScannerView {

    public Camera2ScannerView(Context context) {
        super(context);
    }
}
