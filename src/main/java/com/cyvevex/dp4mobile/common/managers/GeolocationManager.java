/*
 * Reports only whether the GPS provider has a last known location, reaching the location service
 * through the current activity; it never asks for a new fix.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

/** Where the device is, as far as the client score asks: whether a last location is known. */
public final class GeolocationManager {
    private static final GeolocationManager instance = new GeolocationManager();

    public static GeolocationManager getInstance() {
        return instance;
    }

    public boolean isLocationFound() {
        Activity activity = DPMobileApplication.getCurrentActivity();
        // With no activity in front, the location counts as not found.
        if (activity == null) {
            return false;
        }
        // A null service also counts as not found, through the null check on the next line.
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            return locations != null && locations.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null;
        } catch (SecurityException e) {
            return false;
        }
    }
}
