/*
 * Installs two shared instances: first the HttpURLConnection client, with no arguments, then
 * PushNotificationManager with the context, which it keeps for fetching push tokens.
 */
package app.mobile.client.android.common.startup;

import android.content.Context;

import app.mobile.client.android.common.notification.PushNotificationManager;

import com.cyvevex.digipass.mobile.android.core.AndroidServerRequestManager;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate: installs the HTTP client
 * that the server requests go through, and the push notifications' manager.
 */
public final class ServiceModule {
    private ServiceModule() {
    }

    public static void initialize(Context context) {
        AndroidServerRequestManager.install();
        PushNotificationManager.install(context);
    }
}
