/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms:play-services-base).
 * The real check also verifies Google's signature on the installed Play services, which no device
 * here has; this one tells whether the device has the Play services package installed at all.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Any installed package gives SUCCESS, whatever its version or enabled state. Play
            // services can answer SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
