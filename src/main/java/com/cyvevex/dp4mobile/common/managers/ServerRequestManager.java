package com.cyvevex.dp4mobile.common.managers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The PIN prompt's side of the flows: whether the device is online, and the secret kept per
 * credential for a biometric unlock. sendRequest answers with the prompt's outcome: 1 failure,
 * 2 the user stopped, 3 typed entry (EntryFactory), any other the stored value.
 */
public final class ServerRequestManager {
    private static final ServerRequestManager instance = new ServerRequestManager();
    private final Map<String, String> storedValues = new HashMap<>();

    public static ServerRequestManager getInstance() {
        return instance;
    }

    public boolean isOnline() {
        Activity activity = DPMobileApplication.getCurrentActivity();
        ConnectivityManager connectivity = activity == null ? null
                : (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public String getStoredValue(String credentialKey) {
        return storedValues.get(credentialKey);
    }

    public void setStoredValue(String value, String credentialKey) {
        storedValues.put(credentialKey, value);
    }

    /** No biometric prompt stands here: the secret is typed (3). */
    public Map.Entry<Integer, String> sendRequest(String title, int mode, String label,
            String errorText, String placeholder, boolean biometricAvailable) {
        return new AbstractMap.SimpleEntry<>(3, null);
    }
}
