/*
 * Keeps the context given at startup and reads the system's Android ID setting through its content
 * resolver each time getDeviceId is called.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity as the server knows it: the system's id of this device for the app.
 * DeviceModule creates it at start.
 */
public final class DeviceIdentityManager {
    private static DeviceIdentityManager instance;

    /**
     * The context that initialize passes in; getInstance returns null until initialize has run.
     */
    private final Context context;

    private DeviceIdentityManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        instance = new DeviceIdentityManager(context);
    }

    public static DeviceIdentityManager getInstance() {
        return instance;
    }

    public String getDeviceId() {
        // Read on every call rather than cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
