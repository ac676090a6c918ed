/*
 * Scanner error codes. Being compile-time constants, they are inlined by callers, so reading them
 * never runs the static table load.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;

public class QRCodeScannerSDKErrorCodes {
	
	static {
		StringTable.load(QRCodeScannerSDKErrorCodes.class, 28);
	}
	
	public static final int CAMERA_NOT_AVAILABLE = -4502;
	public static final int PERMISSION_DENIED = -4503; 
	public static final int INTERNAL_ERROR = -4500;
	public static final int NATIVE_LIBRARY_NOT_LOADED = -4504;
}
