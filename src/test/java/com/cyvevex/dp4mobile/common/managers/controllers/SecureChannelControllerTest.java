/*
 * Exercises the secure-message flow of MainActivity end to end under Robolectric. The home menu
 * opens QRCodeScannerSDKActivity, a frame showing a QR code built by qrText is fed to its camera,
 * and the scanner's result is handed back to the main activity, which decodes the message, shows
 * its fields and signs it once a PIN is given. setUp prepares camera access, activates the account
 * for SERIAL and caches its PIN before building the activity, so every test starts on the home
 * menu. The helpers tap, scan and signature form one path (menu, scan, confirm, close) that the
 * tests reuse, and the failure tests check the dialog text and the state the app returns to. One
 * test reaches the message through a push and a server from StandInServer instead of the camera.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import dsapp.protocol.client.requests.DsappRequest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import lib.core.messaging.secure.SecureMessageCodecTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import device.Camera;
import run.Device;
import run.PushDevice;
import server.StandInServer;
import strings.StringTable;

/** Secure-channel messages from the home menu: scanned, decoded, shown, signed after the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelControllerTest {
    /**
     * qrText puts this serial into the messages and setUp activates it; a message for another
     * serial finds no account.
     */
    private static final String SERIAL = "SN123456";
    /**
     * The activity is rebuilt in setUp for every test. The push test replaces it with the activity
     * that PushDevice.open returns, so tap always acts on the current one.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Camera permission, camera feature, camera and vibrator services, as the scanner names them.
        Device.grant(4);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(StringTable.get(5), true);
        Device.serve(3, CameraManager.class);
        Device.serve(11, Vibrator.class);
        TestAccounts.activate(SERIAL, "1234");
        // The PIN is cached from its last use: the confirmation signs with the PIN typed on it.
        SecretCache.setSecret("1234");
        // The activity is built last, after the permission, services, account and cached PIN are
        // in place.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A server message (return code 0, CRC32) carrying a type-3 DIGIPASS message for the serial. */
    public static String qrText(String serial, String secureMessage) {
        // The payload is three header bytes followed by two tag-length-value fields: tag 2 for the
        // serial and tag 3 for the secure message.
        byte[] payload = DsappRequest.concat(new byte[] {1, 1, 3}, text(2, serial), text(3, secureMessage));
        // The buffer holds a 4-byte zero, the payload and a 4-byte CRC. For SERIAL (8 bytes, so a
        // 10-byte field) and a 20-character message (a 22-byte field), the payload is 3 + 10 + 22
        // = 35 bytes and the buffer is 43 bytes.
        ByteBuffer message = ByteBuffer.allocate(8 + payload.length).putInt(0).put(payload);
        CRC32 crc = new CRC32();
        // The CRC covers only the leading zero and the payload, bytes 0 to 38 in that example, not
        // the slot it is written into.
        crc.update(message.array(), 0, 4 + payload.length);
        // putInt continues at position 4 + payload length and fills the last four bytes,
        // big-endian as ByteBuffer writes by default. The cast keeps the CRC's 32 bits, and the
        // whole array becomes hex text.
        return HexUtils.toHex(message.putInt((int) crc.getValue()).array());
    }

    private static byte[] text(int tag, String value) {
        // The length byte counts UTF-8 bytes, not characters, and is a single byte, so a value
        // must stay under 256 bytes for the length to match.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return DsappRequest.concat(new byte[] {(byte) tag, (byte) bytes.length}, bytes);
    }

    private void tap(String text) {
        View view = Screens.tappable(main.findViewById(android.R.id.content), text);
        // A missing view fails with the wanted text and everything on screen, instead of a
        // NullPointerException on the click.
        assertTrue(text + " in " + Screens.texts(main.findViewById(android.R.id.content)), view != null);
        view.performClick();
    }

    /** The scanner that the app opened shows the text (null: the user goes back); its answer. */
    private ShadowActivity scan(String text) throws Exception {
        // The app must have started the scanner for a result. Its intent is used to build a
        // QRCodeScannerSDKActivity, so the result comes from the scanner's own code.
        Intent launched = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScannerSDKActivity.class.getName(), launched.getComponent().getClassName());
        QRCodeScannerSDKActivity activity = Robolectric.buildActivity(QRCodeScannerSDKActivity.class, launched).setup().get();
        if (text == null) {
            // Pressing back ends the scanner without a scan; the cancel test expects
            // RESULT_CANCELED from it.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            // Otherwise the camera receives a 400 by 400 frame showing the text as a QR code, and
            // the scanner reads it.
            Camera.provideFrame(Device.qrFrame(text, 400), 400, 400);
        }
        ShadowActivity scanner = shadowOf(activity);
        // The scanner's result code and intent are passed back to the main activity by hand, in
        // place of the system's delivery.
        shadowOf(main).receiveResult(launched, scanner.getResultCode(), scanner.getResultIntent());
        return scanner;
    }

    private String signature(String payee) throws Exception {
        tap("Scan a secure message");
        scan(qrText(SERIAL, SecureMessageCodecTest.message(7, 0, 0, "Payee", payee, "Amount", "120.00")));
        // After a scan the app is in state 39, with the message's fields on screen as "label:
        // value" lines.
        assertEquals(39, AppController.getInstance().getState());
        assertTrue(Screens.texts(main.findViewById(android.R.id.content)).contains("Payee: " + payee));
        ((TextView) main.findViewById(ScreenFactory.PIN)).setText("1234");
        // Confirm moves the app to state 40, which shows the remaining field and puts the
        // signature in the host's RESPONSE slot.
        tap("Confirm");
        assertEquals(40, AppController.getInstance().getState());
        assertTrue(Screens.texts(main.findViewById(android.R.id.content)).contains("Amount: 120.00"));
        String signature = AppController.getInstance().getHost().getString(ScreenFactory.RESPONSE);
        // Close must return to HOME so that the next call can tap the menu entry again.
        tap("Close");
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
        return signature;
    }

    @Test
    public void aScannedMessageShowsItsFieldsAndItsSignatureAfterThePin() throws Exception {
        // The same payee signed twice gives the same signature, and one extra character in the
        // payee changes it. So the signature follows the shown fields and nothing that varies
        // between runs.
        String signature = signature("ACME Ltd");
        assertFalse(signature.isEmpty());
        assertEquals(signature, signature("ACME Ltd"));
        assertNotEquals(signature, signature("ACME Ltd."));
    }

    @Test
    public void aMessageWithABadTagOrLengthEndsInTheDecodersError() throws Exception {
        // The expected text is read from the catalog's error for StringTable entry 600, so the
        // test follows the catalog's wording instead of a fixed string.
        String expected = EncryptedResourceManager.getActiveCatalog().getConfigModel().getError(StringTable.get(600)).getText();
        // The menu is tapped once. Each round's back press returns to the scan screen, which opens
        // the scanner again for the next scan.
        tap("Scan a secure message");
        for (String message : new String[] {"0101070901FF", "0101070205"}) {
            scan(qrText(SERIAL, message));
            assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Back on the scan screen scans again.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            main.onBackPressed();
        }
    }

    /** A message for a serial number that no account has, or a text that is no bank message: the app's text. */
    @Test
    public void aMessageForNoAccountOrNotFromTheBankEndsInTheAppsText() throws Exception {
        tap("Scan a secure message");
        // A well-formed message for an unknown serial and plain text that is not a server message
        // each get their own app text, not the decoder's error.
        String[][] scanned = {{qrText("SN999999", "0101070205"), "No account on this device has this message's serial number."},
                {"hello", "This is not a message from your bank."}};
        for (String[] text : scanned) {
            scan(text[0]);
            assertEquals(text[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            main.onBackPressed();
        }
    }

    @Test
    public void aSecureChannelPushOpensTheServersMessageAndTheServerKeepsItsSignedAnswer() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The session's server messages are pointed at the server before any request. The
            // account is activated while the activity from setUp already exists.
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            AccountEntry account = TestAccounts.activate("0022222222", "1234");
            RequestParams bank = new RequestParams();
            // The message is queued on the server first. The push carries only an action and the
            // key CH42, so what the screen shows must come from the server.
            bank.setQuery("op=message&account=0022222222&text=" + qrText("0022222222", SecureMessageCodecTest.message(7, 0, 0, "Payee", "ACME Ltd")));
            ServerRequestManager2.getInstance().request(bank, SessionHolder.getInstance().getServerMessages());

            // The push names the catalog's terminal by its action (s639: an action to confirm) and the message by its challenge key.
            main = PushDevice.open(RuntimeEnvironment.getApplication(), PushDevice.channelCode(account, "s639", "CH42"));
            // Work after the push completes off the test thread, so the loop sleeps and idles the
            // main looper until state 46. It gives up after 1000 rounds of 10 ms, and the
            // assertion that follows reports the timeout.
            for (int i = 0; i < 1000 && AppController.getInstance().getState() != 46; i++) {
                Thread.sleep(10);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            assertTrue(Screens.texts(main.findViewById(android.R.id.content)).contains("Payee: ACME Ltd"));
            ((TextView) main.findViewById(ScreenFactory.PIN)).setText("1234");
            // The second loop waits until the server has recorded a signature for the account
            // under the key CH42.
            tap("Send");
            for (int i = 0; i < 1000 && server.signature("0022222222", "CH42") == null; i++) {
                Thread.sleep(10);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            assertNotNull(server.signature("0022222222", "CH42"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void cancellingTheScannerReturnsTheCancelCodeAndTheHomeMenu() throws Exception {
        tap("Scan a secure message");
        // scan(null) presses back on the scanner; the cancel code is passed on and the app is back
        // on the home menu.
        assertEquals(Activity.RESULT_CANCELED, scan(null).getResultCode());
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
    }

    /** With the PIN required and none cached (the shipped settings), Confirm asks for the PIN in the app's own words; the typed PIN signs the message on screen. */
    @Test
    public void withoutACachedPinConfirmAsksForThePinAndTheTypedPinSignsTheMessageOnScreen() throws Exception {
        // Without the PIN that setUp cached, Confirm cannot sign at once and opens a dialog
        // instead.
        SecretCache.clearSecret();
        tap("Scan a secure message");
        scan(qrText(SERIAL, SecureMessageCodecTest.message(7, 0, 0, "Payee", "ACME Ltd", "Amount", "120.00")));
        tap("Confirm");
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter your PIN", shadowOf(prompt).getTitle().toString());
        assertEquals("PIN", shadowOf(prompt).getMessage().toString());
        // While the dialog is open the app stays in state 39; the signed state 40 comes only after
        // the typed PIN is accepted.
        assertEquals(39, AppController.getInstance().getState());
        ((EditText) ApprovalFlowTest.field(prompt.getWindow().getDecorView(), View.NO_ID)).setText("1234");
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No scanner is started again after the PIN, so the message already on screen is the one
        // signed.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(40, AppController.getInstance().getState());
        assertTrue(Screens.texts(main.findViewById(android.R.id.content)).contains("Amount: 120.00"));
    }

    @Test
    public void withoutTheCameraTheScanAsksForItARefusalOrTheScannersErrorEndsTheScanAndAGrantOpensTheScanner() {
        // StringTable entry 4 is the permission that setUp granted; denying it here makes the tap
        // ask for it.
        String camera = StringTable.get(4);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(camera);
        tap("Scan a secure message");
        assertEquals(camera, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The system's question opens, not the scanner.
        assertNull(shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
        // The denial is delivered by hand with request code ScreenFactory.SCAN. The dialog must
        // stay open, the state must stay HOME and no controller may remain.
        main.onRequestPermissionsResult(ScreenFactory.SCAN, new String[] {camera}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Scanning needs the camera. Allow the camera for this app to scan a message.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
        assertNull(AppController.getInstance().getCurrentController());

        // Asked again and granted, the scanner opens; its error (a device without a camera) ends the scan too.
        tap("Scan a secure message");
        // The second tap runs while the permission is still denied, so it asks again. Granting the
        // permission and removing the camera feature before the answer makes the scanner open and
        // then fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(StringTable.get(5), false);
        main.onRequestPermissionsResult(ScreenFactory.SCAN, new String[] {camera}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent launched = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScannerSDKActivity.class.getName(), launched.getComponent().getClassName());
        // The scanner is only created, not started or resumed, and its result is read right after
        // creation.
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(QRCodeScannerSDKActivity.class, launched).create().get());
        shadowOf(main).receiveResult(launched, scanner.getResultCode(), scanner.getResultIntent());
        assertEquals("The camera cannot scan (error -4502).", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The scanner's error ends the scan the same way as the refusal: the state is HOME and no
        // controller remains.
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
        assertNull(AppController.getInstance().getCurrentController());
    }
}
