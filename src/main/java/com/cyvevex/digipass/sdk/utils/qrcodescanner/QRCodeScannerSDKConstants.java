package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;

public interface QRCodeScannerSDKConstants {

	boolean initialized = initialize();

	static boolean initialize() {
		StringTable.load(QRCodeScannerSDKConstants.class, 20);
		return true;
	}

	String VERSION = null;

	String EXTRA_CODE_TYPE = null;
	String EXTRA_VIBRATE = null;
	String EXTRA_SCANNER_OVERLAY = null;
	String EXTRA_SCANNER_OVERLAY_COLOR = null;
	
	String OUTPUT_RESULT = null;
	String OUTPUT_CODE_TYPE = null;
	String OUTPUT_EXCEPTION = null;
	
	int QR_CODE = 0;
	int CRONTO_CODE = 0;
	int RESULT_ERROR = 0;
}
