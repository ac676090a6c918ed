/*
 * Activates a DIGIPASS account without the UI, so tests can start from one activated current
 * account. activate installs an in-memory BackupManager and a SecureChannelManager when none
 * exists, and clears the stored accounts. It then builds activation data with a check value under
 * CODE, activates it through DsappRequest under the PIN and the current context id, and stores the
 * resulting vectors in a new AccountEntry. Finally it syncs the DSAPP clock to the start of the
 * current 30-second step.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Test helper: an account activated as the activation code does it (the DSAPP client's activation
 * of activation data and its code, under a PIN), made the app's current account.
 */
public final class TestAccounts {
    static final String CODE = "ACTIVATE1";

    private TestAccounts() {
    }

    public static AccountEntry activate(String serial, String pin) throws Exception {
        // Installs the in-memory store only once; later calls reuse the same store.
        if (BackupManager.instance == null) {
            BackupManager.instance = new InMemory();
        }
        // Clearing first means each call leaves exactly one account, whatever earlier tests
        // stored.
        BackupManager.getInstance().getBackup().getAccounts().clear();
        try {
            // getInstance throws IllegalStateException while no manager is set, and that is the
            // cue to install one.
            SecureChannelManager.getInstance();
        } catch (IllegalStateException e) {
            SecureChannelManager.setInstance(new SecureChannelManager("test"));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[] {3, 0, 0, 0});
        byte[] serialBytes = serial.getBytes(StandardCharsets.US_ASCII);
        // Serial record: tag 1, a one-byte length, then the ASCII bytes. write keeps only the low
        // 8 bits of the length, so a serial must be at most 255 bytes.
        data.write(1);
        data.write(serialBytes.length);
        data.write(serialBytes);
        data.write(new byte[] {3, 1, 1, 4, 1, 4, 8, 1, 3, 6, 16});
        // Sixteen zero bytes reserve the check value's place at the very end of the data.
        data.write(new byte[16]);
        byte[] fad = data.toByteArray();
        // The check value is computed under CODE over the data with the zeroed slot, then copied
        // into those last 16 bytes.
        System.arraycopy(DsappRequest.checkValue(CODE, fad), 0, fad, fad.length - 16, 16);
        DsappResponse response = DsappRequest.activate(com.cyvevex.digipass.sdk.utils.utilities.HexUtils.toHex(fad), CODE, null, pin,
                SecureChannelManager.getInstance().getCurrentContextId());
        AccountEntry account = new AccountEntry();
        account.setSerialNumber(serial);
        // The activation's data becomes the static vector and its state data the dynamic vector;
        // the codes later tests compare are computed from these.
        account.setStaticVector(response.getData());
        account.setDynamicVector(response.getStateData());
        account.setActivated(true);
        BackupManager.getInstance().getBackup().addAccount(account);
        AppContext.getInstance().setCurrentAccount(account);
        // Codes change with each 30-second step: a test starts 3 seconds into one, so the codes
        // it compares are computed in the same step.
        long now = System.currentTimeMillis() / 1000;
        DsappRequest.syncTime(now - now % 30 + 3);
        return account;
    }

    /** The catalog's messages, where the DIGIPASS operations' errors are read. */
    public static com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages messages() {
        // Returns the active catalog's config model, where tests look up the error texts.
        return EncryptedResourceManager.getActiveCatalog().getConfigModel();
    }

    /** The account store, kept in memory where no store is installed at start. */
    static final class InMemory extends BackupManager {
        @Override protected void writeBackupFile(String encKey) { }
        @Override protected void deleteEntry(String name) { }
        @Override protected void removeEntry(String name) { }
        @Override protected Hashtable<String, Object> readAllEntries() { return new Hashtable<>(); }
        @Override protected String getPassword() { return "p"; }
        @Override protected void storeEntry(String name, String encKey) { }
        @Override protected void storeBytes(String key, byte[] data) { }
        @Override protected void storeString(String key, String value) { }
    }
}
