/*
 * Keeps one open store in memory. storeEntry loads a file into entries and makes its name the
 * label. storeBytes, storeString and removeEntry change only that table. writeBackupFile encrypts
 * the whole table back to the label's file. Nothing reaches disk until writeBackupFile runs, so
 * callers open, then change, then write.
 */
package app.mobile.client.android.common.storage;

import android.content.Context;
import android.provider.Settings;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * BackupManager over the app's private storage. Each store is one file in the files folder, named
 * by its label: the Java-serialized table of entries, encrypted with AES-GCM under the SHA-256 of
 * the store's key (a random 12-byte IV first). The password is the device's Android id, so the
 * store opens only on the device that wrote it.
 */
public class AndroidBackupManager extends BackupManager {
    private static final int IV_LENGTH = 12;

    private final Context context;
    /**
     * Starts as the name read from StringTable, so a write before any storeEntry goes to that
     * file; storeEntry replaces it.
     */
    private String label = strings.StringTable.get(2094); // the current store, as restore() names it
    /**
     * The open store's table. Hashtable rejects null keys and null values with a
     * NullPointerException.
     */
    private Hashtable<String, Object> entries = new Hashtable<>();

    public AndroidBackupManager(Context context) {
        this.context = context;
    }

    public static void install(BackupManager manager) {
        instance = manager;
    }

    private File storeFile(String name) {
        // The name is used as given, as a file name inside getFilesDir.
        return new File(context.getFilesDir(), name);
    }

    private static SecretKeySpec secretKey(String encKey) throws GeneralSecurityException {
        // SHA-256 turns a key of any length into 32 bytes, so the AES key is always 256 bits.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(encKey.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** Opens the store named name with encKey: an absent store is empty, one that fails to open throws. */
    @Override
    @SuppressWarnings("unchecked")
    protected void storeEntry(String name, String encKey) throws SecureStorageSDKException {
        label = name;
        // Reset before reading, so an absent file or a failed open leaves an empty table under the
        // new name.
        entries = new Hashtable<>();
        File file = storeFile(name);
        if (!file.exists()) {
            return;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV. GCM checks the 128-bit tag at the end, so a wrong key
            // or a changed file throws instead of giving garbage.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(encKey), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // For a 100-byte file, 88 bytes go into doFinal and 72 come out, because the last 16
            // bytes are the tag.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
                entries = (Hashtable<String, Object>) in.readObject();
            }
        } catch (GeneralSecurityException | IOException | ClassNotFoundException e) {
            throw new SecureStorageSDKException("cannot open store " + name, e);
        }
    }

    @Override
    protected void writeBackupFile(String encKey) throws ControllerException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(entries);
            }
            byte[] iv = new byte[IV_LENGTH];
            // Every write gets a fresh random IV, because GCM must not reuse an IV with the same
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(encKey), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(bytes.toByteArray());
            // Laid out IV first, then ciphertext and tag, the layout storeEntry reads back. For
            // example, 60 serialized bytes seal to 76, making an 88-byte file.
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, data, IV_LENGTH, sealed.length);
            // Overwrites the label's file whole.
            Files.write(storeFile(label).toPath(), data);
        } catch (GeneralSecurityException | IOException e) {
            throw new ControllerException("cannot write store " + label, e);
        }
    }

    /** Deletes the whole store named name. */
    @Override
    protected void deleteEntry(String name) {
        // The result of delete is ignored, so a missing file gives no error.
        storeFile(name).delete();
    }

    @Override
    protected void removeEntry(String name) {
        entries.remove(name);
    }

    @Override
    protected Hashtable<String, Object> readAllEntries() {
        // Returns a copy, so callers that change it do not change the store; the values themselves
        // are shared.
        return new Hashtable<>(entries);
    }

    @Override
    protected String getPassword() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A device without an id gets an empty string rather than null.
        return id == null ? "" : id;
    }

    @Override
    protected void storeBytes(String key, byte[] data) {
        entries.put(key, data);
    }

    @Override
    protected void storeString(String key, String value) {
        entries.put(key, value);
    }
}
