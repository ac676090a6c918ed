package app.mobile.client.android.common.startup;

import android.content.Context;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate with the Application.
 */
public final class ResourceModule {
    private ResourceModule() {
    }

    public static void initialize(Context context) {
    }
}
