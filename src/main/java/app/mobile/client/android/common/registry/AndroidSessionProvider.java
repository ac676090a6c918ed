/*
 * Reports to SessionProvider the Android release string as the token, and a lock status read from
 * the current activity's KeyguardManager.
 */
package app.mobile.client.android.common.registry;

import android.app.KeyguardManager;
import android.os.Build;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.SessionProvider;

/**
 * The device's side of the session: the system version, and whether the device is locked by a
 * screen lock (1), not at all (0), or cannot tell (3).
 */
public class AndroidSessionProvider extends SessionProvider {
    public static void install() {
        instance = new AndroidSessionProvider();
    }

    @Override
    public String getToken() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getStatus() {
        KeyguardManager keyguard = DPMobileApplication.getCurrentActivity().getSystemService(KeyguardManager.class);
        // getSystemService returns null when the service is not available, which gives 3.
        // isDeviceSecure is true for a PIN, pattern or password lock, which gives 1.
        if (keyguard == null) {
            return 3;
        }
        return keyguard.isDeviceSecure() ? 1 : 0;
    }
}
