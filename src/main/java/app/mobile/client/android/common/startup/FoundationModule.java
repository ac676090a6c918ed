/*
 * Delegates this whole start-up step to AppContext.initialize, with no arguments and no work of
 * its own.
 */
package app.mobile.client.android.common.startup;

import com.cyvevex.dp4mobile.common.managers.AppContext;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate.
 */
public final class FoundationModule {
    private FoundationModule() {
    }

    public static void initialize() {
        AppContext.initialize();
    }
}
