/*
 * Serves every app switch as a static read of one SharedPreferences file. Each reader gives its
 * built-in default until initialize has run, and also when its key is absent. Integer and string
 * settings follow the same null check by hand. A few readers take no stored key: getProfileCount
 * asks the backup, and hasLengthLimits looks at the account info. Several readers are aliases of
 * others. The only writer is setLaunchedExternally.
 */
package com.cyvevex.dp4mobile.common.models.features;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;

/**
 * The app's switches, kept in its settings (SharedPreferences "settings", one boolean per switch
 * under the switch's name). PreferenceModule hands them in at start.
 */
public final class FeatureFlags {
    /**
     * Null until initialize runs. Every reader checks for null first, so a flag read before
     * start-up gets its default, never a stored value.
     */
    private static SharedPreferences settings;

    private FeatureFlags() {
    }

    public static void initialize(Context context) {
        // MODE_PRIVATE keeps the file to this app. A second call points the field at the same
        // named file again.
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The single lookup that all boolean switches share. The name is the key in the file, and
     * byDefault answers both when settings is unset and when the key is missing. For example,
     * isSet("isGpsEnabled", false) is false on a fresh install.
     */
    private static boolean isSet(String name, boolean byDefault) {
        return settings == null ? byDefault : settings.getBoolean(name, byDefault);
    }

    /** Push notifications are registered for. */
    public static boolean isEnabled() {
        return isSet("isEnabled", true);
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
    /** The server's transactions open only after the PIN is typed. */
    public static boolean isPasswordEntryRequired() {
        return isSet("isPasswordEntryRequired", false);
    }

    /** Back from a transaction goes to the server's list rather than home. */
    public static boolean isReturnToListEnabled() {
        return isSet("isReturnToListEnabled", true);
    }

    /** The device's location counts in the client score. */
    public static boolean isGpsEnabled() {
        return isSet("isGpsEnabled", false);
    }

    /** A PIN must be letters and digits only. */
    public static boolean pinCheckEnabled() {
        return isSet("pinCheckEnabled", false);
    }

    /** A PIN must be digits only. */
    public static boolean otpCheckEnabled() {
        return isSet("otpCheckEnabled", false);
    }

    /** The same two checks for a PIN chosen while setting up. */
    public static boolean pinCheckEnabledOverride() {
        return isSet("pinCheckEnabledOverride", false);
    }

    /**
     * Unlike its three neighbouring PIN checks, this one defaults to true.
     */
    public static boolean otpCheckEnabledOverride() {
        return isSet("otpCheckEnabledOverride", true);
    }

    /** The typed password fills the request's password field for this slot. */
    public static boolean isFieldAllowed(AccountInfo policy, int slotCode) {
        // Neither policy nor slotCode is read: every account and slot gets the one stored answer.
        return isSet("isFieldAllowed", false);
    }

    /** The account's counters go with the device properties, and, strict, all of them. */
    public static boolean isCounterTableEnabled() {
        return isSet("isCounterTableEnabled", false);
    }

    /**
     * Read on its own key. Nothing here ties its value to isCounterTableEnabled.
     */
    public static boolean isCounterTableStrict() {
        return isSet("isCounterTableStrict", false);
    }

    /** A slot's counter is reported (slots marked pinned). */
    public static boolean isSlotSupported(SlotModel slot) {
        // The slot is not read, so every slot gets the same answer, true by default.
        return isSet("isSlotSupported", true);
    }

    /** A reader's two counters are reported. */
    public static boolean isDualSlot(ReaderConfig reader) {
        // The reader is not read: one stored value answers for all readers.
        return isSet("isDualSlot", true);
    }

    /** Signatures carry the context id whatever the account's version. */
    public static boolean isNewProtocol() {
        return isSet("isNewProtocol", false);
    }

    /** A new PIN is typed twice. */
    public static boolean isConfirmRequired() {
        return isSet("isConfirmRequired", true);
    }

    /** The accounts' security level now, and the one a PIN change moves them to. */
    public static int getCurrentLevel() {
        // Integer settings return 0 both before initialize and when the key is unset.
        return settings == null ? 0 : settings.getInt("currentLevel", 0);
    }

    public static int getTargetLevel() {
        return settings == null ? 0 : settings.getInt("targetLevel", 0);
    }

    /** How many accounts the app holds. */
    public static int getProfileCount() {
        // Does not touch settings and so does not depend on initialize. It counts the entries of
        // BackupManager's backup on every call.
        return BackupManager.getInstance().getBackup().getEntries().size();
    }

    /** Demo and test builds show a sample code and touch no account. */
    public static boolean isDemoMode() {
        return isSet("isDemoMode", false);
    }

    public static boolean isTestMode() {
        return isSet("isTestMode", false);
    }

    /** Codes and signatures ask for the PIN unless it is cached; the others' names for it. */
    public static boolean isPinRequired() {
        return isSet("isPinRequired", true);
    }

    public static boolean isPinProtectionEnabled() {
        // Alias: returns exactly what isPinRequired returns, from the same key.
        return isPinRequired();
    }

    /** Which prompt texts ask for it: 0 a PIN, else a password. */
    public static int getPinPolicy() {
        return settings == null ? 0 : settings.getInt("pinPolicy", 0);
    }

    public static int getPinMode() {
        // Alias of getPinPolicy, read from the same pinPolicy key.
        return getPinPolicy();
    }

    /** Secure-channel messages ask to go on first (a selected terminal). */
    public static boolean isAuthenticationRequired() {
        return isSet("isAuthenticationRequired", false);
    }

    /** The app answers secure-channel messages without the server: results are kept, not sent. */
    public static boolean isOfflineMode() {
        return isSet("isOfflineMode", false);
    }

    /** Another app may start an operation through a link. */
    public static boolean isLaunchAllowed() {
        return isSet("isLaunchAllowed", true);
    }

    public static boolean isSecureChannelSupported() {
        return isSet("isSecureChannelSupported", true);
    }

    /** The app was started through a link, and closes when its flow ends if closeOnFinish. */
    public static boolean isLaunchedExternally() {
        return isSet("isLaunchedExternally", false);
    }

    public static boolean closeOnFinish() {
        return isSet("closeOnFinish", false);
    }

    /** The signing flows' switches (slot ones apply to every slot). */
    public static boolean isStandaloneMode() {
        return isSet("isStandaloneMode", false);
    }

    /**
     * The slot is ignored. The answer comes from the single isHidden key.
     */
    public static boolean isHidden(SlotModel slot) {
        return isSet("isHidden", false);
    }

    public static boolean isAutoLaunch() {
        return isSet("isAutoLaunch", false);
    }

    /** The PIN of a signature is asked by the prompt, not typed on the fields screen. */
    public static boolean isScannerEnabled() {
        return isSet("isScannerEnabled", false);
    }

    /** The fields are typed or checked on a screen before they are signed. */
    public static boolean isConfirmNeeded() {
        return isSet("isConfirmNeeded", true);
    }

    /**
     * The slot is ignored, as in isReadOnly below. Both read one key for all slots.
     */
    public static boolean isSecured(SlotModel slot) {
        return isSet("isSecured", false);
    }

    public static boolean isBiometric() {
        return isSet("isBiometric", false);
    }

    public static boolean isUpdatable() {
        return isSet("isUpdatable", false);
    }

    public static boolean isRetryAllowed() {
        return isSet("isRetryAllowed", false);
    }

    public static int getMode() {
        // A second alias of getPinPolicy, so getMode, getPinMode and getPinPolicy always agree.
        return getPinPolicy();
    }

    public static boolean isAuthenticationEnabled() {
        return isSet("isAuthenticationEnabled", false);
    }

    public static boolean isReadOnly(SlotModel slot) {
        return isSet("isReadOnly", false);
    }

    /** A PIN chosen while activating is checked against the accounts': all accounts share one PIN. */
    public static boolean isConfirmationEnabled() {
        return isSet("isConfirmationEnabled", true);
    }

    /** A challenge's length is checked against the account's bounds before it is signed or sent. */
    public static boolean isLengthCheckEnabled(AccountInfo info) {
        // info is not read. Whether the account has bounds at all is the separate question that
        // hasLengthLimits answers.
        return isSet("isLengthCheckEnabled", false);
    }

    public static boolean hasLengthLimits(AccountInfo info) {
        // Not a stored switch. It is true only for a non-null info whose isInvalid is false, so
        // null yields false without calling info.
        return info != null && !info.isInvalid();
    }

    /** Activation requests carry the DSAPP fields (serial, code, registration). */
    public static boolean isDsappEnabled() {
        return isSet("isDsappEnabled", false);
    }

    /** The length of the account's codes. */
    public static int getCodeLength(AccountInfo info) {
        // info is not read. The result is 6 before initialize or when codeLength is unset,
        // otherwise the stored integer.
        return settings == null ? 6 : settings.getInt("codeLength", 6);
    }

    /** A serial number must be typed with the activation. */
    public static boolean isSerialRequired() {
        return isSet("isSerialRequired", false);
    }

    /** The entry's status is saved as soon as the data entry is done. */
    public static boolean shouldNotify() {
        return isSet("shouldNotify", false);
    }

    public static boolean isForceRetry() {
        return isSet("isForceRetry", false);
    }

    /** After a data entry the app signs and sends its response to the server. */
    public static boolean isServerSide() {
        return isSet("isServerSide", false);
    }

    /** The key signed with is the one the biometric prompt keeps. */
    public static boolean isStoredKey() {
        return isSet("isStoredKey", false);
    }

    /** What the account's application of this index signs: data only, or a challenge. */
    public static boolean requiresSignature(AccountInfo info, int index) {
        // Both readers ignore info and index. This one defaults to false and requiresChallenge
        // defaults to true, so by default every application signs a challenge.
        return isSet("requiresSignature", false);
    }

    public static boolean requiresChallenge(AccountInfo info, int index) {
        return isSet("requiresChallenge", true);
    }

    /** A new account takes the saved name; else the one picked. */
    public static boolean isSavedProfile() {
        return isSet("isSavedProfile", false);
    }

    public static String getDefaultProfile() {
        // String settings default to null both before initialize and when unset. Callers get null
        // rather than an empty string.
        return settings == null ? null : settings.getString("defaultProfile", null);
    }

    public static String getSelectedProfile() {
        return settings == null ? null : settings.getString("selectedProfile", null);
    }

    /** A new account is shown whatever operation activates it; else only when the operation has a profile. */
    public static boolean isFlagged() {
        return isSet("isFlagged", true);
    }

    /** A data entry opens on the home menu rather than its own screen. */
    public static boolean isMultiStep() {
        return isSet("isMultiStep", false);
    }

    /** A link opens an operation only once an account is activated (else the home menu). */
    public static boolean isActivationRequired() {
        return isSet("isActivationRequired", false);
    }

    /** The longest user id that a link may give. */
    public static int getMaxUserIdLength() {
        // 40 when unset or before initialize.
        return settings == null ? 40 : settings.getInt("maxUserIdLength", 40);
    }

    /** The operations sign a challenge (its length checked against the application's field). */
    public static boolean hasChallengeField() {
        return isSet("hasChallengeField", false);
    }

    public static boolean isChallengeResponse() {
        return isSet("isChallengeResponse", false);
    }

    /** A link may open the slot. */
    public static boolean isLaunchable(SlotModel slot) {
        // The slot is not read. Every slot shares the one stored answer, true by default.
        return isSet("isLaunchable", true);
    }

    /** A link opens the slot without its data fields. */
    public static boolean ignoresDataFields(SlotModel slot) {
        // The slot is ignored. The default false keeps the data fields.
        return isSet("ignoresDataFields", false);
    }

    /** An operation asks which account it works on. */
    public static boolean isAccountSelectionRequired() {
        return isSet("isAccountSelectionRequired", false);
    }

    public static void setLaunchedExternally(boolean external) {
        // Before initialize the value is dropped without notice. apply updates the in-memory value
        // at once, so the next isLaunchedExternally sees it, and writes to disk in the background.
        if (settings != null) {
            settings.edit().putBoolean("isLaunchedExternally", external).apply();
        }
    }
}
