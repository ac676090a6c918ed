/*
 * Public keys and values for launching the scanner activity and reading its result. Interface
 * fields initialize in textual order, so the initialized field loads the string table before the
 * keys below call StringTable.get.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;

public interface QRCodeScannerSDKConstants {

	boolean initialized = initialize();

	static boolean initialize() {
		StringTable.load(QRCodeScannerSDKConstants.class, 20);
		return true;
	}

	String VERSION = null;

	String EXTRA_CODE_TYPE = StringTable.get(7);
	String EXTRA_VIBRATE = StringTable.get(8);
	String EXTRA_SCANNER_OVERLAY = StringTable.get(9);
	String EXTRA_SCANNER_OVERLAY_COLOR = StringTable.get(10);
	
	String OUTPUT_RESULT = StringTable.get(12);
	String OUTPUT_CODE_TYPE = StringTable.get(13);
	String OUTPUT_EXCEPTION = StringTable.get(6);
	
	int QR_CODE = 1;
	int CRONTO_CODE = 2;
	int RESULT_ERROR = 2;
}
