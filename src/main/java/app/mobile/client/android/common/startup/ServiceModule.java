package app.mobile.client.android.common.startup;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate.
 */
public final class ServiceModule {
    private ServiceModule() {
    }

    public static void initialize() {
    }
}
