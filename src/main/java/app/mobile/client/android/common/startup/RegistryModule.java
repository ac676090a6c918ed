/*
 * Installs the Android session provider, then the typed PIN entry factory. Each replaces its base
 * class's static instance with a new object on every call.
 */
package app.mobile.client.android.common.startup;

import app.mobile.client.android.common.registry.AndroidEntryFactory;
import app.mobile.client.android.common.registry.AndroidSessionProvider;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate.
 */
public final class RegistryModule {
    private RegistryModule() {
    }

    public static void initialize() {
        AndroidSessionProvider.install();
        AndroidEntryFactory.install();
    }
}
