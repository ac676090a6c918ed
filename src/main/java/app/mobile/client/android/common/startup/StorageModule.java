/*
 * Sets three shared instances from one context: SecureChannelManager keyed by the package name,
 * then the backup and restore managers, both bound to the context's private files folder.
 */
package app.mobile.client.android.common.startup;

import android.content.Context;

import app.mobile.client.android.common.storage.AndroidBackupManager;
import app.mobile.client.android.common.storage.AndroidRestoreManager;

import com.cyvevex.dp4mobile.common.managers.SecureChannelManager;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate with the Application:
 * installs the app's identifiers and cipher, and the account store and its restore over the
 * app's private storage.
 */
public final class StorageModule {
    private StorageModule() {
    }

    public static void initialize(Context context) {
        // Each call makes new objects, so running this step again replaces the installed backup
        // manager and the table it held in memory.
        SecureChannelManager.setInstance(new SecureChannelManager(context.getPackageName()));
        AndroidBackupManager.install(new AndroidBackupManager(context));
        AndroidRestoreManager.install(new AndroidRestoreManager(context));
    }
}
