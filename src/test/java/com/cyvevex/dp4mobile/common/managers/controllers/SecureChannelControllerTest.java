package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.sdk.models.a_2;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import dsapp.protocol.client.requests.DsappRequest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import lib.core.messaging.secure.SecureMessageCodec;
import lib.core.messaging.secure.SecureMessageCodecTest;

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

/** Secure-channel messages: scanned on the app's scan screen, decoded, shown and signed. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelControllerTest {

    @Before
    public void setUp() {
        // Camera permission, camera feature, camera and vibrator services, as the scanner names them.
        Device.grant(4);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(StringTable.get(5), true);
        Device.serve(3, CameraManager.class);
        Device.serve(11, Vibrator.class);
    }

    /** A server message (return code 0, CRC32) carrying a type-3 DIGIPASS message for the serial. */
    static String qrText(String serial, String secureMessage) {
        byte[] payload = concat(new byte[] {1, 1, 3}, text(2, serial), text(3, secureMessage));
        ByteBuffer message = ByteBuffer.allocate(8 + payload.length).putInt(0).put(payload);
        CRC32 crc = new CRC32();
        crc.update(message.array(), 0, 4 + payload.length);
        return HexUtils.toHex(message.putInt((int) crc.getValue()).array());
    }

    private static byte[] text(int tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return concat(new byte[] {(byte) tag, (byte) bytes.length}, bytes);
    }

    private static byte[] concat(byte[]... parts) {
        return DsappRequest.concat(parts);
    }

    /** Scans the text on the scan screen: the scanner that the host opened sees its QR image. */
    static void scan(MainActivity main, String text) throws Exception {
        ShadowActivity host = shadowOf(main);
        Intent launched = host.getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScannerSDKActivity.class.getName(), launched.getComponent().getClassName());
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(QRCodeScannerSDKActivity.class, launched).setup().get());
        Camera.provideFrame(Device.qrFrame(text, 400), 400, 400);
        host.receiveResult(launched, scanner.getResultCode(), scanner.getResultIntent());
    }

    @Test
    public void aScannedMessageComesBackToTheScanScreenAndDecodes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppController.getInstance().getHost().show(ScreenFactory.startScreen(null));
        String text = qrText("SN123456", SecureMessageCodecTest.message(3, 0, 0, "Payee", "ACME Ltd"));
        scan(main, text);
        assertEquals(text, AppController.getInstance().getHost().getString(ScreenFactory.SCANNED_TEXT));
        a_2 message = DsappRequest.parse(AppController.getInstance().getHost().getString(ScreenFactory.SCANNED_TEXT)).getMessage();
        assertEquals(3, message.b);
        assertEquals("SN123456", message.d);
        assertEquals("ACME Ltd", SecureMessageCodec.decode(message.f).getFields().get("Payee"));
    }
}
