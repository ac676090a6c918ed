/*
 * Drives MainActivity under Robolectric through the Activate and Provision forms, as a user would,
 * and checks the accounts stored in BackupManager afterwards. Helpers build activation data in
 * AccountInfo's tag-length-value layout, type into fields by ScreenFactory id, tap views by their
 * text and detect a newly shown AlertDialog by comparing it with the one shown before. Every
 * success shows KEEP_PIN, and answerNo declines it to finish the activation. Online tests start a
 * local server per test and enrol data on it over HTTP before pointing ServerMessages at its URL.
 * They set preferences before starting, and poll the main looper until the server's answer shows a
 * dialog.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.SecureChannelManager;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.UriRouterTest;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;

import dsapp.protocol.client.requests.DsappRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.StandInServer;

/** Activation from the home menu: offline from activation data and its code, online through the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * Ten characters, the length the form requires; it also serves as the account name in
     * activationData calls.
     */
    private static final String CODE = "ABCDE12345";
    /**
     * Every successful activation asks this question, so tests use it as the mark of success.
     */
    private static final String KEEP_PIN = "Unlock with your fingerprint or face from now on?";
    private MainActivity main;

    @Before
    public void theApp() {
        // A fresh activity per test, taken through setup() to the resumed state on the home menu.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Activation data in AccountInfo's layout, its check value under the code. */
    public static String activationData(String code, String serial, String name) throws Exception {
        return activationData(code, serial, name, null);
    }

    /** The same, naming the account's user (record 9) when one is given. */
    public static String activationData(String code, String serial, String name, String user) throws Exception {
        // A 4-byte header, then records 1 (serial), 2 (name), 9 (user, only when given), and 3, 4
        // and 5 with one byte each. Record 6 comes last with 16 zero bytes, so its value is the
        // final 16 bytes of the array.
        byte[] data = DsappRequest.concat(new byte[] {1, 0, 0, 0}, record(1, serial.getBytes()), record(2, name.getBytes()),
                user == null ? new byte[0] : record(9, user.getBytes()),
                record(3, new byte[] {1}), record(4, new byte[] {4}), record(5, new byte[] {8}), record(6, new byte[16]));
        // The check value covers the data with record 6 still zero and then replaces those zeros,
        // the same way TestAccounts does.
        byte[] check = DsappRequest.checkValue(code, data);
        System.arraycopy(check, 0, data, data.length - 16, 16);
        // The hex string has two characters per byte.
        return HexUtils.toHex(data);
    }

    private static byte[] record(int tag, byte[] value) {
        // The length is a single byte, so each value must be at most 255 bytes.
        return DsappRequest.concat(new byte[] {(byte) tag, (byte) value.length}, value);
    }

    private void tap(String text) {
        View view = Screens.tappable(main.findViewById(android.R.id.content), text);
        // A missing view fails with the text it was looked up by, instead of a
        // NullPointerException on the click.
        assertNotNull(text, view);
        view.performClick();
    }

    private void type(int field, String text) {
        ((TextView) main.findViewById(field)).setText(text);
    }

    /**
     * The home menu's button and the form's submit button are both labelled Activate: the first
     * tap opens the form, and submit's tap sends it.
     */
    private String activate(String serial, String code, String data, String pin, String again) {
        tap("Activate");
        type(ScreenFactory.SERIAL_NUMBER, serial);
        type(ScreenFactory.ACTIVATION_CODE, code);
        type(ScreenFactory.ACTIVATION_DATA, data);
        type(ScreenFactory.PIN, pin);
        type(ScreenFactory.PIN_CONFIRMATION, again);
        return submit();
    }

    /** Taps the form's button; the message it brings up, or null when it went back to the home menu. */
    private String submit() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap("Activate");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An identical dialog reference means the submit brought up no new message, so null is
        // returned.
        return dialog == before ? null : shadowOf(dialog).getMessage().toString();
    }

    /** No to keeping the PIN: the activation ends. */
    private static void answerNo() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Draining the looper lets the work posted by the click run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccountEntry account(String name) {
        AccountEntry found = null;
        for (AccountEntry entry : BackupManager.getInstance().getBackup().getEntries()) {
            // Only activated entries are counted, so a pending entry left by a failed try never
            // matches.
            if (entry.isActivated() && name.equals(new AccountInfo(entry).getName())) {
                // A second match fails here, which makes every lookup also check that the name is
                // unique; with no match the result is null.
                assertEquals(null, found);
                found = entry;
            }
        }
        return found;
    }

    @Test
    public void activationDataAndItsCodeActivateAnAccount() throws Exception {
        String data = activationData(CODE, "0012345678", CODE);
        assertEquals(KEEP_PIN, activate("0012345678", CODE, data, "1234", "1234"));
        answerNo();
        // Declining the question brings the controller back to state 0.
        assertEquals(0, AppController.getInstance().getState());
        AccountEntry account = account(CODE);
        assertEquals("0012345678", account.getSerialNumber());
        // data.length() / 2 is the input's byte count: 4 + 12 + 12 + 9 + 18 = 55 bytes for this
        // serial and name, and activation must return more than that.
        assertTrue(account.getStaticVector().length > data.length() / 2);
        // Hex characters 8 to 40 are bytes 4 to 19: the 12-byte serial record and the first 4
        // bytes of the name record. They must come through unchanged, while the 4-byte header may
        // differ.
        assertEquals(data.substring(8, 40), HexUtils.toHex(account.getStaticVector()).substring(8, 40));
        // The input has no record 7, so its presence shows the activation added it.
        assertNotNull(DsappRequest.record(account.getStaticVector(), 0x07));
    }

    @Test
    public void aSecondActivationOfTheSameNameIsRefused() throws Exception {
        String data = activationData(CODE, "0012345678", CODE);
        assertEquals(KEEP_PIN, activate("0012345678", CODE, data, "1234", "1234"));
        answerNo();
        // The same data again is refused, and account() below still finds exactly one entry.
        assertEquals("This account is activated already.", activate("0012345678", CODE, data, "1234", "1234"));
        assertNotNull(account(CODE));
    }

    @Test
    public void aWrongCheckValueTooShortCodeOrOtherPinEndTheActivation() throws Exception {
        String data = activationData(CODE, "0012345678", CODE);
        String other = activationData("ZZZZZ99999", "0012345678", CODE);
        // The data's check value was made under another code, so CODE does not match it.
        assertEquals("The activation code does not match the activation data.", activate("0012345678", CODE, other, "1234", "1234"));
        // The form keeps its fields after each message, so every later check changes one or two
        // fields and breaks exactly one rule.
        assertEquals("The activation code has 10 characters.", submitWith(ScreenFactory.ACTIVATION_CODE, "ABCDE1"));
        assertEquals("The two PINs differ.", submitWith(ScreenFactory.ACTIVATION_CODE, CODE, ScreenFactory.ACTIVATION_DATA, data,
                ScreenFactory.PIN_CONFIRMATION, "1235"));
        // With the PINs matching again, only the emptied serial field is left to fail.
        assertEquals("Enter the serial number.", submitWith(ScreenFactory.PIN_CONFIRMATION, "1234", ScreenFactory.SERIAL_NUMBER, ""));
        assertEquals(null, account(CODE));
    }

    /** Each opening of the form (here by a link) keeps its one pending entry: three failed tries and a success leave one account. */
    @Test
    public void failedTriesThenASuccessLeaveOneEntry() throws Exception {
        String data = activationData(CODE, "0012345678", CODE);
        for (int n = 0; n < 4; n++) {
            // Each pass reopens the form from a link that fills in the serial, replacing main with
            // the new activity.
            main = UriRouterTest.open("security:s2179activations2180s2192s21780012345678");
            // Passes 0 to 2 use a confirmation of 1235 and fail; pass 3 matches and succeeds.
            assertEquals(n < 3 ? "The two PINs differ." : KEEP_PIN, submitWith(ScreenFactory.ACTIVATION_CODE, CODE,
                    ScreenFactory.ACTIVATION_DATA, data, ScreenFactory.PIN, "1234", ScreenFactory.PIN_CONFIRMATION, n < 3 ? "1235" : "1234"));
        }
        answerNo();
        // Only one entry remains after the three failed openings and the success.
        assertEquals(1, BackupManager.getInstance().getBackup().getEntries().size());
    }

    /** One PIN for all accounts: a second account under another PIN is refused; under the one PIN both give codes and signatures. */
    @Test
    public void aSecondAccountIsHeldToTheAccountsPin() throws Exception {
        assertEquals(KEEP_PIN, activate("0012345678", CODE, activationData(CODE, "0012345678", CODE), "1234", "1234"));
        answerNo();
        String code = "FGHIJ67890";
        // The second account's PIN 5678 is checked against the PIN of the first account; a wrong
        // one reports the tries left.
        assertEquals("Wrong PIN: 2 tries left.", activate("0087654321", code, activationData(code, "0087654321", code), "5678", "5678"));
        // The same form, with both PIN fields changed to the accounts' PIN, now succeeds.
        assertEquals(KEEP_PIN, submitWith(ScreenFactory.PIN, "1234", ScreenFactory.PIN_CONFIRMATION, "1234"));
        answerNo();
        for (String name : new String[] {CODE, code}) {
            // the kept PIN gives the code; a code's 30-second step starts 3 seconds before
            SecretCache.setSecret("1234");
            long now = System.currentTimeMillis() / 1000;
            DsappRequest.syncTime(now - now % 30 + 3);
            tap("Response code");
            tap(name);
            // Choosing the name in the list makes that account current.
            assertEquals(account(name), AppContext.getInstance().getCurrentAccount());
            // The screen must show the code that DigipassSessionHelper computes under the PIN for
            // the current account.
            assertTrue(Screens.texts(main.findViewById(android.R.id.content)).contains(DigipassSessionHelper.computeResponse("1234", null)));
            tap("Close");
            tap("Sign a transfer");
            tap(name);
            // Fields 100 and 101 are the transfer form's fields, set by raw id.
            type(100, "GB00BANK0001");
            type(101, "100.00");
            type(ScreenFactory.PIN, "1234");
            tap("Sign");
            // The signature is posted to the main looper, so the screen is read only after it has
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            // The second text on the result screen must be an eight-digit signature.
            assertTrue(Screens.texts(main.findViewById(android.R.id.content)).get(1).matches("[0-9]{8}"));
            tap("Close");
        }
    }

    /**
     * Takes field id and value in pairs; an odd count or a value of the wrong type fails with an
     * exception before any submit.
     */
    private String submitWith(Object... fieldsAndValues) {
        for (int n = 0; n < fieldsAndValues.length; n += 2) {
            type((Integer) fieldsAndValues[n], (String) fieldsAndValues[n + 1]);
        }
        return submit();
    }

    private static final String BOBS_DATA;
    static {
        try {
            BOBS_DATA = activationData("1234567890", "0099999999", "BOB0000001");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bank enrols bob's activation data on the stand-in server; the user fills Provision with a code. */
    private void provisionForm(StandInServer server, String code) throws Exception {
        // The server is told of bob's code and data before the app is pointed at it, so the form's
        // request finds them.
        ask(server.url() + "?op=enrol&account=bob&code=1234567890&data=" + BOBS_DATA);
        SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
        tap("Provision");
        type(ScreenFactory.ACCOUNT, "bob");
        type(ScreenFactory.ACTIVATION_CODE, code);
        type(ScreenFactory.PIN, "1234");
        type(ScreenFactory.PIN_CONFIRMATION, "1234");
    }

    @Test
    public void onlineActivationProvisionsTheAccountFromTheServersReply() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Sets the device's ANDROID_ID before the form is sent.
            Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
            provisionForm(server, "1234567899");
            // 1234567899 differs from the enrolled 1234567890 in its last digit, so the server's
            // data fails its check.
            assertEquals("The activation code does not match the activation data.", provision());
            // Only the code is retyped; the form has kept bob, the PIN and its confirmation.
            type(ScreenFactory.ACTIVATION_CODE, "1234567890");
            assertEquals(KEEP_PIN, provision());
            answerNo();
            AccountEntry account = account("BOB0000001");
            assertEquals("0099999999", account.getSerialNumber());
            // The server's message is activated as ServerActivator does it: bound to the device's id.
            assertEquals(HexUtils.toHex(DsappRequest.activate(BOBS_DATA, "1234567890", AppContext.getInstance().getPrimaryDefault(),
                    "1234", SecureChannelManager.getInstance().getCurrentContextId()).getData()), HexUtils.toHex(account.getStaticVector()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void underDsappTheServersActivationDataComesSealedInAKeyExchange() throws Exception {
        // commit() writes synchronously, so the flag is set before the server starts and the form
        // is sent.
        main.getSharedPreferences("settings", 0).edit().putBoolean("isDsappEnabled", true).commit();
        StandInServer server = StandInServer.start();
        try {
            provisionForm(server, "1234567890");
            assertEquals(KEEP_PIN, provision());
            answerNo();
            // The exchange's session is kept as the account's session key.
            assertEquals(32, account("BOB0000001").getSessionKey().length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerSideSwitchTheActivationsFirstCodeConfirmsItToTheBank() throws Exception {
        // Both flags are written in one commit, before the form is sent.
        main.getSharedPreferences("settings", 0).edit().putBoolean("isServerSide", true).putBoolean("requiresChallenge", false).commit();
        StandInServer server = StandInServer.start();
        try {
            provisionForm(server, "1234567890");
            assertEquals("Activation of bob confirmed", confirmed(provision()));
            // The server has recorded an eight-digit signature from bob for the activation.
            assertTrue(server.signature("bob", "activation").matches("[0-9]{8}"));
            tap("Close");
            // dave is enrolled with data but no code; the offline Activate form then also ends in
            // the bank's confirmation.
            ask(server.url() + "?op=enrol&account=dave&data=" + activationData(CODE, "0012345678", CODE));
            assertEquals("Activation of dave confirmed", confirmed(activate("0012345678", CODE, activationData(CODE, "0012345678", CODE), "1234", "1234")));
        } finally {
            server.stop();
        }
    }

    /** No to keeping the PIN, then the message that the bank's confirmation brings up. */
    private static String confirmed(String asked) throws InterruptedException {
        assertEquals(KEEP_PIN, asked);
        // Declining the question is the step that brings up the confirmation message.
        return nextMessage(ActivationTest::answerNo);
    }

    /** Activate with the serial, the code and the given activation data (none: it comes from the server). */
    private String activateOnline(StandInServer server, String data) throws Exception {
        // The same enrolment as provisionForm, but the request goes through the Activate form with
        // a serial and optional data.
        ask(server.url() + "?op=enrol&account=bob&code=1234567890&data=" + BOBS_DATA);
        SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
        tap("Activate");
        type(ScreenFactory.SERIAL_NUMBER, "0099999999");
        type(ScreenFactory.ACTIVATION_CODE, "1234567890");
        type(ScreenFactory.ACTIVATION_DATA, data);
        type(ScreenFactory.PIN, "1234");
        type(ScreenFactory.PIN_CONFIRMATION, "1234");
        return provision();
    }

    @Test
    public void withoutActivationDataTheServerGivesItForTheSerialNumber() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // An empty data field makes the server supply bob's data for the serial, and the
            // result carries record 7.
            assertEquals(KEEP_PIN, activateOnline(server, ""));
            answerNo();
            AccountEntry account = account("BOB0000001");
            assertEquals("0099999999", account.getSerialNumber());
            assertNotNull(DsappRequest.record(account.getStaticVector(), 0x07));
        } finally {
            server.stop();
        }
    }

    @Test
    public void underDsappTheFormsActivationDataOpensAKeyExchangeForTheSealedOne() throws Exception {
        main.getSharedPreferences("settings", 0).edit().putBoolean("isDsappEnabled", true).commit();
        StandInServer server = StandInServer.start();
        try {
            // With DSAPP on, the typed data opens a key exchange, and the account ends up with a
            // 32-character session key.
            assertEquals(KEEP_PIN, activateOnline(server, BOBS_DATA));
            answerNo();
            assertEquals(32, account("BOB0000001").getSessionKey().length());
            assertEquals("0099999999", account("BOB0000001").getSerialNumber());
        } finally {
            server.stop();
        }
    }

    @Test
    public void underDsappTheFormWithoutActivationDataEndsInTheAppsText() throws Exception {
        main.getSharedPreferences("settings", 0).edit().putBoolean("isDsappEnabled", true).commit();
        StandInServer server = StandInServer.start();
        try {
            // With DSAPP on and no data typed, the activation fails with the app's own message.
            assertEquals("The activation data cannot be read.", activateOnline(server, ""));
            // The form stays open: its first text is still the Activate title.
            assertEquals("Activate", Screens.texts(main.findViewById(android.R.id.content)).get(0));
        } finally {
            server.stop();
        }
    }

    /** Taps Activate and waits for the server's answer: the message it brings up. */
    private String provision() throws InterruptedException {
        return nextMessage(() -> tap("Activate"));
    }

    /** Does the step and waits for the message that it (or the server's answer) brings up. */
    private static String nextMessage(Runnable step) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        step.run();
        // Polls up to 200 times at 20 ms, about 4 seconds, running the looper each time so the
        // server's answer can post its dialog.
        for (int n = 0; n < 200 && ShadowAlertDialog.getLatestAlertDialog() == before; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no new dialog appeared in time, this reads whichever dialog is latest.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void ask(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body, so the server has handled the request before the test goes on.
            in.readAllBytes();
        }
    }
}
