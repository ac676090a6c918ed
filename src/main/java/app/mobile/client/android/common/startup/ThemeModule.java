package app.mobile.client.android.common.startup;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate.
 */
public final class ThemeModule {
    private ThemeModule() {
    }

    public static void initialize() {
    }
}
