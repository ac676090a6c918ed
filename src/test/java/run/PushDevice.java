package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The device for push: Play services installed, internet, and its system services under the placeholder names the code asks for. */
public final class PushDevice {
    private PushDevice() {
    }

    public static void prepare(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gms);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        ShadowApplication device = shadowOf(app);
        device.setSystemService("s1586", connectivity);
        device.setSystemService("s187", app.getSystemService(Context.NOTIFICATION_SERVICE));
        device.setSystemService("s194", app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
