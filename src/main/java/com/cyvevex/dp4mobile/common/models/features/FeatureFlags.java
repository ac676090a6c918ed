package com.cyvevex.dp4mobile.common.models.features;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's switches, kept in its settings (SharedPreferences "settings", one boolean per switch
 * under the switch's name). PreferenceModule hands them in at start.
 */
public final class FeatureFlags {
    private static SharedPreferences settings;

    private FeatureFlags() {
    }

    public static void initialize(Context context) {
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static boolean isSet(String name, boolean byDefault) {
        return settings == null ? byDefault : settings.getBoolean(name, byDefault);
    }

    /** Back leaves a flow unless this is set. */
    public static boolean isCancelDisabled() {
        return isSet("isCancelDisabled", false);
    }

    /** The user picks the account a flow works on when there are several. */
    public static boolean isProfileSelectionEnabled() {
        return isSet("isProfileSelectionEnabled", true);
    }

    /** Accounts whose activation is still pending stay when the accounts are checked at start. */
    public static boolean keepsPendingAccounts() {
        return isSet("keepsPendingAccounts", false);
    }

    /** Several accounts may be activated side by side. */
    public static boolean isMultiAccountEnabled() {
        return isSet("isMultiAccountEnabled", true);
    }
}
