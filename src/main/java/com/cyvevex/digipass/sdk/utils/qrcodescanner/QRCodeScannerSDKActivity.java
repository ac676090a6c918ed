/*
 * Runs a full-screen camera scan for QR or Cronto codes and returns the outcome to the caller
 * through setResult. onCreate checks, in order, the runtime camera permission, the camera feature,
 * the manifest declaration and the native library. onResume builds a fresh scanner view (and an
 * optional overlay) from the launch extras, and onPause releases it, so the camera is held only
 * while the activity is resumed. Every exit goes through releaseScanner, which frees the view and
 * finishes the activity. A scan gives RESULT_OK with the text and code type, back gives
 * RESULT_CANCELED, and any failure gives result code 2 with the exception attached.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.ScannerOverlay;

import scannerlib.ScannerLibrary;

@SuppressLint("NewApi")
public class QRCodeScannerSDKActivity extends Activity implements ImageScannerCallback {
	
	private boolean vibrate;
	private ScannerView scannerView;
	private FrameLayout frameLayout;
	private ScannerOverlay overlay;

	/**
	 * Set once when the class loads. A load failure is only recorded here and surfaces later in
	 * onCreate as -4504 (NATIVE_LIBRARY_NOT_LOADED).
	 */
	private static boolean nativeLibraryLoaded = false;
	
	static {
		
		try {
			ScannerLibrary.loadLibrary(StringTable.get(2));
			nativeLibraryLoaded = true;
			
		} catch (UnsatisfiedLinkError e) {
			nativeLibraryLoaded = false;
		}
	}
	
	// True if a back-facing camera with full or level-3 hardware support is found
	private boolean hasBackCamera() {
		
		CameraManager manager = (CameraManager) getSystemService(StringTable.get(3));

		try {
			String[] cameraList = manager.getCameraIdList();
			
			for (String cameraId : cameraList) {
				
				CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

				Integer supportedHardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
				
				Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
				
				if (lensFacing == null || supportedHardwareLevel == null) {
					continue;
				}
					
				if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
					
					if (supportedHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
						return true;
					}
					
					// LEVEL_3 was added in API 24, so it is compared only on N and later.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N 
							&& supportedHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3) { 
						
						return true;
					}
				}
			}
			
		} catch (CameraAccessException e) {
			// ignore exception
		}
		
		return false;
	}
	/**
	 * Shared end point of every result path. Callers set the result first, so it is in place
	 * before finish runs.
	 */
	private void releaseScanner() {
		
		if (scannerView != null) {
			scannerView.release();
			scannerView = null;
		}
		
		finish();
	}
	
	/**
	 * Checks whether the scanner overlay has been enabled.
	 * @return true if the overlay is enabled, false otherwise
	 */
	public boolean isOverlayEnabled() {
		// Becomes true only once onResume has added an overlay.
		return (overlay != null);
	}
	@Override
	public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), 0);
			String cameraPermission = StringTable.get(4);
			
			// Runtime permissions apply only when both the device and the target SDK are 23 or
			// higher. Otherwise only the manifest declaration check below decides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && info.targetSdkVersion >= Build.VERSION_CODES.M) {
				boolean cameraGranted = (checkSelfPermission(cameraPermission) == PackageManager.PERMISSION_GRANTED);
				if (!cameraGranted)
					throw new QRCodeScannerSDKException(-4503);
			}
			
			if(!getPackageManager().hasSystemFeature(StringTable.get(5)))
				throw new QRCodeScannerSDKException(-4502);
			
			String[] requestedPermissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			boolean cameraDeclared = false;
			
			if (requestedPermissions != null) {
				for (String permission : requestedPermissions) {
					if (permission.equals(cameraPermission)) {
						cameraDeclared = true;
						break;
					}
				}
			}
			
			// A missing manifest declaration is reported with the same -4503 PERMISSION_DENIED
			// code as a denied runtime grant.
			if (!cameraDeclared)
				throw new QRCodeScannerSDKException(-4503);

			if (!nativeLibraryLoaded)
				throw new QRCodeScannerSDKException(-4504);
						
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			frameLayout = new FrameLayout(this);
			setContentView(frameLayout);
			
		} catch (Throwable throwable) {
			onExceptionThrown(throwable);
		}
	}
	@Override
	public void onExceptionThrown(Throwable throwable) {

		// SDK exceptions keep their own code, and anything else is wrapped as -4500
		// INTERNAL_ERROR. Result code 2 equals RESULT_ERROR in QRCodeScannerSDKConstants, and the
		// exception is stored under the same table index as OUTPUT_EXCEPTION.
		QRCodeScannerSDKException exception = throwable instanceof QRCodeScannerSDKException ? (QRCodeScannerSDKException) throwable : new QRCodeScannerSDKException(-4500, throwable);
		
		Intent intent = new Intent();
		intent.putExtra(StringTable.get(6), exception);
		
		setResult(2, intent);
		
		releaseScanner();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(Activity.RESULT_CANCELED);
				releaseScanner();
				return true;
			} 
			// Camera and focus keys are consumed, so they do nothing while the scanner is showing.
			if (keyCode == KeyEvent.KEYCODE_CAMERA 
					|| keyCode == KeyEvent.KEYCODE_FOCUS) {

				return true;
			}
			
		} catch (Exception e) {
			onExceptionThrown(e);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		
		super.onPause();
			
		// Releasing here rather than at destruction frees the camera whenever the activity leaves
		// the foreground. onResume builds a new view on return.
		try {
			if (scannerView != null) {
				scannerView.release();
				scannerView = null;
			}
			
		} catch (Throwable throwable) {
			onExceptionThrown(throwable);
		}
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		
		try {
			// The defaults are code type 1 (QR_CODE) and vibration on. The table indices match the
			// EXTRA_ keys in QRCodeScannerSDKConstants.
			int codeType = getIntent().getIntExtra(StringTable.get(7), 1);
			vibrate = getIntent().getBooleanExtra(StringTable.get(8), true);
			
			// The Camera2 view is chosen only on API 23+ with a back camera at FULL or LEVEL_3
			// hardware support. Every other case falls back to CameraScannerView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				scannerView = hasBackCamera() ? new Camera2ScannerView(this) : new CameraScannerView(this);
			else
				scannerView = new CameraScannerView(this);
			
			scannerView.setImageScannerCallback(this);
			scannerView.setCodeType(codeType);
			
			// Clearing first drops the view and overlay left from an earlier resume, so repeated
			// pause and resume cycles do not stack views.
			frameLayout.removeAllViews();
			frameLayout.addView(scannerView);
			
			boolean enableOverlay = getIntent().getBooleanExtra(StringTable.get(9), false);
			if (enableOverlay) {
				
				// Alpha 0x99 is 153 of 255, which is black at about 60 % opacity.
				int defaultOverlayColor = 0x99000000;
				int drawableColor = getIntent().getIntExtra(StringTable.get(10), defaultOverlayColor);
				overlay = new ScannerOverlay(this, drawableColor);
				frameLayout.addView(overlay);
			}

		} catch (Throwable throwable) {
			onExceptionThrown(throwable);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onScannedImage(String result, int codeType) {
		
		try {
			if (vibrate) {
				Vibrator vibrator = (Vibrator) getSystemService(StringTable.get(11));
				// Vibrates for 100 ms. The single-duration vibrate call is deprecated, hence the
				// suppression on this method.
				vibrator.vibrate(100);
			}
			
			Intent intent = new Intent();
			intent.putExtra(StringTable.get(12), result);
			intent.putExtra(StringTable.get(13), codeType);
			
			setResult(Activity.RESULT_OK, intent);

			releaseScanner();
			
		} catch (Throwable throwable) {
			onExceptionThrown(throwable);
		}
	}
}
