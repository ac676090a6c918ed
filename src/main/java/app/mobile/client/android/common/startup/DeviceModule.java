/*
 * Runs two device set-ups in order: first the screen density from the default display, then
 * DeviceIdentityManager with the same context.
 */
package app.mobile.client.android.common.startup;

import android.content.Context;
import android.view.WindowManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.DeviceIdentityManager;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate with the Application:
 * measures the screen density that the view builders scale by, and keeps the device's identity.
 */
public final class DeviceModule {
    private DeviceModule() {
    }

    public static void initialize(Context context) {
        // The context must supply WINDOW_SERVICE; a null manager fails with a NullPointerException
        // at getDefaultDisplay.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DPMobileApplication.updateScreenDensity(windowManager.getDefaultDisplay());
        DeviceIdentityManager.initialize(context);
    }
}
