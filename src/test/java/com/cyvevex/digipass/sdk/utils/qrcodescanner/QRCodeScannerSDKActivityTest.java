/*
 * Exercises QRCodeScannerSDKActivity under Robolectric. Device supplies the camera permission, the
 * camera feature and the camera and vibrator services, Camera.provideFrame feeds frames, and the
 * tests read the result the activity sets. scanner starts the activity with the QR code type extra
 * and runs it through setup, so frames reach a resumed activity. Each test checks the result code,
 * the result extras and that the activity finishes.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import device.Camera;
import run.Device;
import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerSDKActivityTest {

    @Before
    public void setUp() {
        // Camera permission, camera feature, camera and vibrator services, as the code names them.
        Device.grant(4);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(StringTable.get(5), true);
        Device.serve(3, CameraManager.class);
        Device.serve(11, Vibrator.class);
    }

    private static QRCodeScannerSDKActivity scanner() {
        Intent intent = new Intent().putExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE, QRCodeScannerSDKConstants.QR_CODE);
        return Robolectric.buildActivity(QRCodeScannerSDKActivity.class, intent).setup().get();
    }

    @Test
    public void scannedCodeReturnsItsTextToTheCaller() throws Exception {
        QRCodeScannerSDKActivity activity = scanner();
        ShadowActivity scanner = shadowOf(activity);
        // A blank 200 by 200 frame is accepted but decodes nothing, so the result stays
        // RESULT_CANCELED, an activity's result before any setResult.
        assertTrue(Camera.provideFrame(new byte[200 * 200], 200, 200));
        assertEquals(Activity.RESULT_CANCELED, scanner.getResultCode());
        // A frame of the same size that renders the text as a QR code ends the scan with
        // RESULT_OK, the text and the code type.
        assertTrue(Camera.provideFrame(Device.qrFrame("challenge 4711", 200), 200, 200));
        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        assertEquals("challenge 4711", scanner.getResultIntent().getStringExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT));
        assertEquals(QRCodeScannerSDKConstants.QR_CODE, scanner.getResultIntent().getIntExtra(QRCodeScannerSDKConstants.OUTPUT_CODE_TYPE, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancelsTheScan() {
        QRCodeScannerSDKActivity activity = scanner();
        ShadowActivity scanner = shadowOf(activity);
        // The back key leaves the result at RESULT_CANCELED and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, scanner.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCameraPermissionTheErrorComesBack() {
        // The denial is set before create, where the activity returns RESULT_ERROR with a
        // serialized QRCodeScannerSDKException under OUTPUT_EXCEPTION.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(StringTable.get(4));
        // Finishing in onCreate, the activity is not resumed (as on a device).
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(QRCodeScannerSDKActivity.class).create().get());
        assertEquals(QRCodeScannerSDKConstants.RESULT_ERROR, scanner.getResultCode());
        QRCodeScannerSDKException e = (QRCodeScannerSDKException) scanner.getResultIntent()
                .getSerializableExtra(QRCodeScannerSDKConstants.OUTPUT_EXCEPTION);
        assertEquals(QRCodeScannerSDKErrorCodes.PERMISSION_DENIED, e.getErrorCode());
    }
}
