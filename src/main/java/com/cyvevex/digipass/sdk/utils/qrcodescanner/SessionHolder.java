package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;

/**
 * The scanner view for any other camera.
 */
public class SessionHolder extends ScannerView {

    public SessionHolder(Context context) {
        super(context);
    }
}
