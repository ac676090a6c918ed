/*
 * Hands the context to FeatureFlags.initialize and does nothing else, so this step's outcome and
 * failures are those of that call.
 */
package app.mobile.client.android.common.startup;

import android.content.Context;

import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate with the Application.
 */
public final class PreferenceModule {
    private PreferenceModule() {
    }

    public static void initialize(Context context) {
        FeatureFlags.initialize(context);
    }
}
