/*
 * Runs MainActivity under Robolectric against a store seeded with two activated accounts, and
 * drives it as a user would: it reads the visible texts through Screens and taps views by their
 * text. It checks the home menu, the rename flow and its refusals, back navigation, the confirm
 * shown on devices without a screen lock, the catalog's note and attachment, and the message each
 * account entry shows when the store is empty.
 */
package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import app.mobile.client.android.common.startup.StorageModule;

import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.controllers.NameChangeController;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The home menu's texts, in the order Screens.texts returns them; tests compare
     * screen().toString() with this to know the app is back home.
     */
    static final String HOME = "[Security, Activate, Provision, Help, Terms of use, Response code, Sign a transfer, Change PIN, Rename account, Scan a secure message, Transactions]";
    private MainActivity main;

    @Before
    public void twoAccountsAndTheApp() throws Exception {
        for (String name : new String[] { "Alice", "Bob" }) {
            // The accounts are added and persisted before the activity is built, so it starts with
            // them.
            BackupManager.getInstance().getBackup().addEntry(activated(name));
        }
        BackupManager.getInstance().persist();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An activated account as the store keeps it: serial, key material (serial 0x01, state 0x0c), name. */
    public static AccountEntry activated(String name) {
        String serial = "SN" + name.toUpperCase();
        // Layout: bytes 0 and 4 set, byte 5 the serial length, the serial from byte 6, then three
        // trailing bytes. A three-letter name gives a five-character serial and a 14-byte array
        // with the serial at indexes 6 to 10.
        byte[] key = new byte[9 + serial.length()];
        key[0] = 1;
        key[4] = 0x01;
        key[5] = (byte) serial.length();
        // getBytes() matches serial.length() only for single-byte characters, which these ASCII
        // names are.
        System.arraycopy(serial.getBytes(), 0, key, 6, serial.length());
        key[6 + serial.length()] = 0x0c;
        key[7 + serial.length()] = 1;
        key[8 + serial.length()] = 1;
        AccountEntry account = new AccountEntry();
        account.setSerialNumber(serial);
        account.setStaticVector(key);
        account.setDynamicVector(new byte[] { 7, 1 });
        account.setName(name);
        account.setActivated(true);
        return account;
    }

    private List<String> screen() {
        return Screens.texts(main.findViewById(android.R.id.content));
    }

    private void tap(String text) {
        Screens.tappable(main.findViewById(android.R.id.content), text).performClick();
    }

    private void renameBobTo(String name) {
        tap("Rename account");
        assertEquals("[Choose an account, Alice, Bob, Close]", screen().toString());
        tap("Bob");
        assertEquals("[Rename account, Account name, Bob, Close, Save]", screen().toString());
        ((EditText) main.findViewById(13)).setText(name);
        tap("Save");
    }

    @Test
    public void showsTheSplashThenTheHomeMenu() {
        // This activity is only created, not fully set up, yet it still shows the splash image and
        // the progress bar.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(splash.findViewById(co.uk.cynergybank.authenticator.R.id.splash_screen_image) != null
                && splash.findViewById(co.uk.cynergybank.authenticator.R.id.progress_bar) != null);
        // screen() reads main, the fully set-up activity, which by then shows the home menu at
        // state 0.
        assertEquals(HOME, screen().toString());
        assertEquals(0, main.host.getState());
    }

    @Test
    public void renamesThePickedAccount() throws Exception {
        // The surrounding spaces are trimmed before the name is saved.
        renameBobTo(" Robert ");
        assertEquals(HOME, screen().toString());
        // Storage is set up again and restored, so the check reads the persisted store and not
        // only memory.
        StorageModule.initialize(main.getApplication());
        BackupManager.getInstance().restore();
        assertEquals("Robert", BackupManager.getInstance().getBackup().getEntries().get(1).getName());
    }

    @Test
    public void anEmptyNameShowsTheErrorAndKeepsTheScreen() {
        renameBobTo("  ");
        assertEquals("Enter a name for the account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The state stays 26, the one the rename screen had.
        assertEquals(26, main.host.getState());
        assertEquals("Bob", BackupManager.getInstance().getBackup().getEntries().get(1).getName());
    }

    @Test
    public void anotherAccountsOrTheReservedNameIsRefused() {
        for (String taken : new String[] { "Alice", "s206" }) {
            renameBobTo(taken);
            assertEquals("Another account has this name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("Bob", BackupManager.getInstance().getBackup().getEntries().get(1).getName());
            // Back returns to the home menu, so the next pass can tap Rename account again.
            main.onBackPressed();
        }
    }

    @Test
    public void aDeviceWithoutScreenLockConfirmsBeforeTheFlowGoesOn() {
        NameChangeController rename = new NameChangeController(main.host);
        // The controller is pushed directly instead of being reached from the menu, and
        // authenticate runs at once.
        AppController.getInstance().pushController(rename);
        rename.authenticate();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This device has no screen lock. Go on?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The flow continues through the main looper after the positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen().contains("Choose an account"));
    }

    @Test
    public void theCatalogsNoteAndAttachmentOpenFromTheMenuAndTheSlotStillSigns() {
        // Help shows its note as a dialog over the home menu instead of opening a new screen.
        tap("Help");
        assertEquals("Scan a secure message from your bank to see what it asks, then confirm it with your PIN.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(HOME, screen().toString());
        tap("Terms of use");
        // Terms of use opens a screen of its own, and Close leads back to home.
        assertEquals("[Terms of use, Close]", screen().toString());
        tap("Close");
        assertEquals(HOME, screen().toString());
        tap("Sign a transfer");
        assertTrue(screen().contains("Choose an account"));
    }

    @Test
    public void backFromAFlowReturnsToTheMenu() {
        tap("Rename account");
        main.onBackPressed();
        assertEquals(HOME, screen().toString());
        tap("Rename account");
        assertTrue(screen().contains("Choose an account"));
    }

    /** On an empty store each entry that acts on an account shows the app's message over the home menu. */
    @Test
    public void withoutAnAccountTheEntriesShowTheAppsMessage() {
        // The accounts are emptied before any entry is tapped.
        BackupManager.getInstance().getBackup().getAccounts().clear();
        for (boolean multi : new boolean[] { true, false }) {
            // Both settings of isMultiAccountEnabled must give the same message.
            main.getSharedPreferences("settings", 0).edit().putBoolean("isMultiAccountEnabled", multi).commit();
            for (String entry : new String[] { "Response code", "Sign a transfer", "Change PIN", "Rename account", "Transactions" }) {
                // The previous dialog is kept so the test can prove each tap raised a new dialog
                // rather than finding an old one.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                tap(entry);
                assertTrue(entry, before != ShadowAlertDialog.getLatestAlertDialog());
                assertEquals(entry, "Choose an account first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                assertEquals(HOME, screen().toString());
            }
        }
    }
}
