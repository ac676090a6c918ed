package app.mobile.client.android.common.startup;

import com.cyvevex.digipass.mobile.android.core.AndroidServerRequestManager;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate: installs the HTTP client
 * that the server requests go through.
 */
public final class ServiceModule {
    private ServiceModule() {
    }

    public static void initialize() {
        AndroidServerRequestManager.install();
    }
}
