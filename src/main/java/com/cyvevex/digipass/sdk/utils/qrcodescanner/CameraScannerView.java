/*
 * Adds nothing to ScannerView beyond its type, and all scanning is inherited.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;

/**
 * The scanner view for any other camera.
 */
public class CameraScannerView extends ScannerView {

    public CameraScannerView(Context context) {
        super(context);
    }
}
