package app.mobile.client.android.common.startup;

import android.content.Context;
import android.view.WindowManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate with the Application:
 * measures the screen density that the view builders scale by.
 */
public final class DeviceModule {
    private DeviceModule() {
    }

    public static void initialize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DPMobileApplication.updateScreenDensity(windowManager.getDefaultDisplay());
    }
}
