/*
 * Tests the account store as the app's start-up sets it up. BackupManager persists AccountEntry
 * lists and restore reads them back, and StorageModule.initialize installs fresh managers over the
 * same files, which stands in for a new process. Data persisted under one ANDROID_ID cannot be
 * restored under another. key builds the smallest key material the account readers parse, account
 * fills every field from the serial so restored copies can be compared field by field, and hex
 * writes the fixed-width hex that the legacy file uses.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import app.mobile.client.android.common.startup.StorageModule;
import app.mobile.client.android.common.storage.AndroidRestoreManager;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.utils.kdf.Pbkdf2;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** The account store, from the app's start: BackupManager and RestoreManager as StorageModule installs them. */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();


    /** Key material as AccountInfo reads it: header, serial (0x01), name (0x02), state (0x0c). */
    static byte[] key(String serial, int state) {
        byte[] s = serial.getBytes(StandardCharsets.US_ASCII);
        // The layout is a 4-byte header starting with 1, then tag 0x01 with the serial's length
        // and ASCII bytes, then tag 0x0c of length 1 holding the state; for SN-ONE that is 4 + 2 +
        // 6 + 3 = 15 bytes.
        byte[] k = new byte[4 + 2 + s.length + 3];
        k[0] = 1;
        k[4] = 0x01;
        k[5] = (byte) s.length;
        System.arraycopy(s, 0, k, 6, s.length);
        k[6 + s.length] = 0x0c;
        k[7 + s.length] = 1;
        // processAccountsKeepsOnlyUsableActivatedAccounts keeps state 0 and drops states 1 and 2.
        k[8 + s.length] = (byte) state;
        return k;
    }

    static AccountEntry account(String serial, boolean activated, int state) {
        AccountEntry a = new AccountEntry();
        a.setSerialNumber(serial);
        a.setStaticVector(key(serial, state));
        // The dynamic vector and the position follow the serial's length: SN-ONE gets {7, 6} and
        // position 6.
        a.setDynamicVector(new byte[] {7, (byte) serial.length()});
        a.setAccountName("name " + serial);
        a.setUserId("user " + serial);
        a.setDomain("domain");
        a.setActivated(activated);
        a.setRegistrationId("token " + serial);
        a.setPosition(serial.length());
        a.setStatus(5);
        return a;
    }

    /** A new app process over the same files: the start-up step installs new managers. */
    private BackupManager newProcess() {
        // The old instance is kept so the test can show that initialize really replaced it.
        BackupManager before = BackupManager.instance;
        StorageModule.initialize(app);
        assertNotSame(before, BackupManager.getInstance());
        return BackupManager.getInstance();
    }

    @Test
    public void persistedAccountsComeBackInANewProcess() throws Exception {
        BackupManager store = BackupManager.getInstance();
        store.restore();
        store.getBackup().addAccount(account("SN-ONE", true, 0));
        store.getBackup().addAccount(account("SN-TWO", true, 0));
        store.persist();

        // Accounts come back in the order they were added, so index 0 is SN-ONE.
        List<AccountEntry> accounts = restored(newProcess());
        assertEquals(2, accounts.size());
        for (int i = 0; i < 2; i++) {
            AccountEntry expected = account(i == 0 ? "SN-ONE" : "SN-TWO", true, 0);
            AccountEntry got = accounts.get(i);
            assertEquals(expected.getSerialNumber(), got.getSerialNumber());
            assertArrayEquals(expected.getStaticVector(), got.getStaticVector());
            assertArrayEquals(expected.getDynamicVector(), got.getDynamicVector());
            assertEquals(expected.getAccountName(), got.getAccountName());
            assertEquals(expected.getUserId(), got.getUserId());
            assertEquals(expected.getDomain(), got.getDomain());
            assertEquals(expected.getRegistrationId(), got.getRegistrationId());
            assertEquals(expected.getPosition(), got.getPosition());
            assertEquals(5, got.getStatus());
            assertTrue(got.isActivated());
        }
        // with no account picked, the current credential is the first account's, read from its key
        assertEquals("SN-ONE", BackupManager.getCurrentCredential().getSerialNumber());
    }

    private static List<AccountEntry> restored(BackupManager store) throws ControllerException {
        store.restore();
        return store.getBackup().getAccounts();
    }

    @Test
    public void anotherDevicesPasswordOpensNothing() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        BackupManager store = newProcess();
        store.getBackup().addAccount(account("SN-ONE", true, 0));
        store.persist();

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        BackupManager other = newProcess();
        // The restore fails with the store's identifier and leaves the backup empty.
        ControllerException e = assertThrows(ControllerException.class, other::restore);
        assertEquals(StringTable.get(2033), e.getIdentifier());
        assertTrue(other.getBackup().getAccounts().isEmpty());
    }

    /** Without an active catalog a failed restore still fails, with the store's error. */
    @Test
    public void aFailedRestoreWithoutACatalogIsNoSuccess() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        newProcess().persist();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        BackupManager other = newProcess();
        // Even with the active catalog cleared, the failed restore must still throw rather than
        // pass.
        EncryptedResourceManager.setActiveCatalog(null);
        assertEquals(StringTable.get(2033), assertThrows(ControllerException.class, other::restore).getIdentifier());
    }

    /** The default credential is the current account's own, read from its key material. */
    @Test
    public void theDefaultCredentialIsTheCurrentAccounts() {
        AppContext.getInstance().setCurrentAccount(account("SN-ONE", true, 0));
        assertEquals("SN-ONE", BackupManager.getDefaultCredential().getSerialNumber());
    }

    @Test
    public void legacyBackupStringRestoresItsAccounts() throws Exception {
        String sep = StringTable.get(2219);
        String kv = StringTable.get(2221);
        String field = StringTable.get(2233);
        // The legacy plain text is assembled from string-table separators and field names as they
        // stand: a label entry, then one record with the serial, the key as hex, the dynamic
        // vector, the name and a last field.
        String record = StringTable.get(2234) + field + "SN-OLD" + StringTable.get(2232)
                + StringTable.get(2235) + field + hex(key("SN-OLD", 0)) + StringTable.get(2232)
                + StringTable.get(2236) + field + "0102" + StringTable.get(2232)
                + StringTable.get(2237) + field + "Old name" + StringTable.get(2232)
                + StringTable.get(2240) + field + StringTable.get(2224);
        String plain = StringTable.get(2222) + kv + "my label" + sep + StringTable.get(2231) + kv + record;

        BackupManager store = BackupManager.getInstance();
        // The legacy key comes from Pbkdf2 over the type-2 identifier and the store's password,
        // with LEGACY_KEY_ITERATIONS rounds and 32 bytes of output for AES-256.
        byte[] key = Pbkdf2.derive(SecureChannelManager.getInstance().getIdentifierByType(2).getBytes(),
                store.getPassword().getBytes(), AndroidRestoreManager.LEGACY_KEY_ITERATIONS, 32);
        // CTR mode needs no padding, so the ciphertext is exactly as long as the plain text.
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        File legacy = new File(app.getFilesDir(), AndroidRestoreManager.LEGACY_FILE);
        // The file holds ASCII: the four characters 0004 followed by the ciphertext as hex.
        Files.write(legacy.toPath(), ("0004" + hex(aes.doFinal(plain.getBytes()))).getBytes());

        // Restoring migrates the legacy file: the label is read and the backup's version becomes
        // 5.
        store.restore();
        assertEquals("my label", store.getBackup().getLabel());
        assertEquals(5, store.getBackup().getVersion());
        assertFalse("moved into the store", legacy.exists());
        // Both the in-memory backup and a fresh process must show the migrated account, which
        // proves the migration was persisted.
        for (List<AccountEntry> accounts : List.of(store.getBackup().getAccounts(), restored(newProcess()))) {
            assertEquals(1, accounts.size());
            assertEquals("SN-OLD", accounts.get(0).getSerialNumber());
            assertEquals("Old name", accounts.get(0).getAccountName());
            assertArrayEquals(new byte[] {1, 2}, accounts.get(0).getDynamicVector());
            assertTrue(accounts.get(0).isActivated());
        }
    }

    static String hex(byte[] bytes) {
        // BigInteger drops leading zero digits, so the width of twice the byte count pads them
        // back; key("SN-OLD", 0) has 15 bytes and gives the format %030x.
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    /** Not activated, pending, disabled and unreadable accounts go, and the store is saved without them. */
    @Test
    public void processAccountsKeepsOnlyUsableActivatedAccounts() throws Exception {
        BackupManager store = BackupManager.getInstance();
        store.restore();
        AccountEntry unreadable = account("SN-BAD", true, 0);
        // This key is unreadable: tag 0x01 claims 9 bytes, but none follow it.
        unreadable.setStaticVector(new byte[] {1, 0, 0, 0, 0x01, 9});
        store.getBackup().addAccount(account("SN-OK", true, 0));
        store.getBackup().addAccount(account("SN-NEW", false, 0));
        store.getBackup().addAccount(account("SN-PENDING", true, 1));
        store.getBackup().addAccount(account("SN-OFF", true, 2));
        store.getBackup().addAccount(unreadable);
        store.persist();

        // processAccounts keeps only SN-OK and saves the store, which the new process and the
        // reinstalled getInstance both confirm.
        store.processAccounts();
        assertEquals(1, store.getBackup().getAccounts().size());
        assertEquals("SN-OK", restored(newProcess()).get(0).getSerialNumber());
        assertEquals(1, BackupManager.getInstance().getBackup().getAccounts().size());
    }

    /** The start checks the stored accounts; a form closed without activating leaves nothing to pick or to trip a rename. */
    @Test
    public void theStartAndAnAbandonedFormLeaveOnlyActivatedAccounts() throws Exception {
        BackupManager store = BackupManager.getInstance();
        store.getBackup().addAccount(account("SN-ONE", true, 0));
        store.getBackup().addAccount(account("SN-NEW", false, 0));
        store.getBackup().addAccount(account("SN-TWO", true, 0));
        store.persist();
        newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity in a new process checks the stored accounts and drops the
        // unactivated SN-NEW, leaving two.
        assertEquals(2, BackupManager.getInstance().getBackup().getAccounts().size());

        View content = main.findViewById(android.R.id.content);
        // The activation form is opened and closed without activating, then Rename account must
        // list only the activated accounts.
        Screens.tappable(content, "Activate").performClick();
        Screens.tappable(content, "Close").performClick();
        Screens.tappable(content, "Rename account").performClick();
        assertEquals("[Choose an account, name SN-ONE, name SN-TWO, Close]", Screens.texts(content).toString());
        // no blank line either: the title, the two accounts and Close
        assertEquals(4, ((android.view.ViewGroup) Screens.tappable(content, "Close").getParent()).getChildCount());
        Screens.tappable(content, "name SN-TWO").performClick();
        ((EditText) main.findViewById(13)).setText("Two");
        Screens.tappable(content, "Save").performClick();
        // The second account's new name is saved and survives a new process.
        assertEquals("Two", restored(newProcess()).get(1).getName());
    }
}
