/*
 * initialize has an empty body, so running this step changes nothing.
 */
package app.mobile.client.android.common.startup;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate.
 */
public final class LocaleModule {
    private LocaleModule() {
    }

    public static void initialize() {
    }
}
