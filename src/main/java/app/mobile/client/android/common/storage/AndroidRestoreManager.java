/*
 * Supplies RestoreManager with the two older copies of an account and removes them once they are
 * restored. readLocalBackupString returns the legacy file's text. readRemoteBackup builds a
 * RemoteBackup from the preferences. onRestoreSuccess deletes both.
 */
package app.mobile.client.android.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvevex.dp4mobile.common.managers.RestoreManager;
import com.cyvevex.dp4mobile.common.models.backup.RemoteBackup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * RestoreManager over the app's private storage: the legacy local backup is the string that the
 * earlier version kept in the file LEGACY_FILE; the remote backup is what Android's backup service
 * restored into the shared preferences REMOTE_PREFERENCES.
 */
public class AndroidRestoreManager extends RestoreManager {
    public static final String LEGACY_FILE = "backup.dat";
    public static final String REMOTE_PREFERENCES = "remote_backup";
    /** PBKDF2 iterations of the legacy backup's key. */
    public static final int LEGACY_KEY_ITERATIONS = 1000;

    private final Context context;

    public AndroidRestoreManager(Context context) {
        this.context = context;
    }

    public static void install(RestoreManager manager) {
        instance = manager;
    }

    private File legacyFile() {
        return new File(context.getFilesDir(), LEGACY_FILE);
    }

    @Override
    protected String readLocalBackupString() throws IOException {
        File file = legacyFile();
        // Null when the file is absent. Otherwise it is the whole file read as UTF-8, with
        // surrounding whitespace such as a trailing newline trimmed.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    @Override
    protected RemoteBackup readRemoteBackup() {
        SharedPreferences prefs = context.getSharedPreferences(REMOTE_PREFERENCES, Context.MODE_PRIVATE);
        // No keys at all means no remote backup. A backup with only some keys missing still loads,
        // with 0, false or null in place of each missing one.
        if (prefs.getAll().isEmpty()) {
            return null;
        }
        return new RemoteBackup(prefs.getInt("counter", 0), prefs.getString("profile", null),
                prefs.getBoolean("pinProtected", false), hex(prefs.getString("staticVector", null)),
                hex(prefs.getString("dynamicVector", null)), prefs.getString("userId", null),
                prefs.getString("accountName", null), prefs.getString("domain", null));
    }

    private static byte[] hex(String value) {
        if (value == null) {
            return null;
        }
        // Two hex digits make one byte: "0aff" gives {0x0a, (byte) 0xff}. The halved length drops
        // an odd final digit, and a non-hex digit throws NumberFormatException.
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Override
    protected int getKeyIndex() {
        // Returns the legacy PBKDF2 iteration count, 1000, as the key index.
        return LEGACY_KEY_ITERATIONS;
    }

    /** The accounts are in the encrypted store now: the legacy copy goes. */
    @Override
    public void onRestoreSuccess() {
        legacyFile().delete();
        // commit writes synchronously, so the cleared preferences are on disk before this returns
        // and the next readRemoteBackup gives null.
        context.getSharedPreferences(REMOTE_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    public void onRestoreFailed() {
        Log.i("RestoreManager", "no earlier backup to restore");
    }
}
