/*
 * Provides shared static checks and save steps for activation. It compares activation data with a
 * stored seed, checks secret lengths and new passwords against configured messages, finds
 * duplicate profile names among backed-up accounts, and saves activation results. The methods read
 * shared state from AppContext's current account, the current DataEntryController and
 * BackupManager's backup, so a current account and controller must already be set. Each failed
 * check throws a ControllerException whose code comes from StringTable and whose text comes from
 * the matching config messages. needsConfirmation decides whether validateNewPassword checks
 * anything, and isDuplicateProfileName is the test behind rejectDuplicateName.
 */
package com.cyvevex.dp4mobile.common.managers.activation;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.ActivationCalc;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.util.List;

/**
 * Shared checks and persistence helpers used during activation.
 */
public abstract class ActivationHelper {

    /**
     * Check that the FAD's embedded seed matches what we have on file.
     */
    protected static boolean matchesStoredSeed(String fadData) {
        byte[] storedSeed = null;

        // Seed comes either from the catalog title or from the existing account
        String catalogTitle = EncryptedResourceManager.getActiveCatalog().getItemGroup().getTitle();
        if (catalogTitle != null) {
            // The catalog title is read as hex, two characters per byte, so the integer division
            // sets the seed size; for example, a 32-character title gives a 16-byte seed.
            storedSeed = new byte[catalogTitle.length() / 2];
            System.arraycopy(UtilitiesSDK.hexToBytes(catalogTitle), 0,
                    storedSeed, 0, storedSeed.length);
        } else if (AppContext.getInstance().getCurrentAccount().getSeed() != null) {
            // Copies the account seed into a new array, so the steps below work on this array
            // rather than the account's own.
            storedSeed = new byte[AppContext.getInstance().getCurrentAccount().getSeed().length];
            System.arraycopy(AppContext.getInstance().getCurrentAccount().getSeed(), 0,
                    storedSeed, 0, storedSeed.length);
        }

        // When UtilitiesSDK.isEmpty accepts the stored seed, the check passes without comparing anything.
        if (UtilitiesSDK.isEmpty(storedSeed)) {
            return true;
        } else if (storedSeed.length * 2 > fadData.length()) { // seed is hex encoded, double length
            // The FAD must hold at least the whole hex seed, because the substring below takes
            // source.length() characters from it; for example, a 16-byte seed needs 32 FAD
            // characters.
            return false;
        }

        // Parsing the stored seed gives the checksum and name, which locate the parts to leave out
        // of the comparison.
        AccountInfo credential = new AccountInfo(storedSeed);
        String source = HexUtils.toHex(storedSeed);
        // Only the leading part of the FAD, as long as the hex seed, takes part in the comparison.
        String fadPart = fadData.substring(0, source.length());

        // Both offsets are character positions in the hex string. The cuts below remove 32 hex
        // characters (16 bytes) at the checksum and 6 hex characters (the bytes of the first three
        // name characters) at the name. The same offsets are applied to fadPart, so both strings
        // lose the same positions whatever the FAD holds there.
        int checksumOffs = source.indexOf(HexUtils.toHex(credential.getChecksum()));
        int nameOffs = source.indexOf(HexUtils.toHex(credential.getName().substring(0, 3).getBytes()));

        String newStored;
        String newFad;

        // Puts the earlier cut first so the substrings stay in order; for example, nameOffs 10 and
        // checksumOffs 40 keep characters [0,10), [16,40) and [72,end).
        if (nameOffs < checksumOffs) {
            newStored = source.substring(0, nameOffs) + source.substring(nameOffs + 6, checksumOffs)
                + source.substring(checksumOffs + 32);

            newFad = fadPart.substring(0, nameOffs) + fadPart.substring(nameOffs + 6, checksumOffs)
                + fadPart.substring(checksumOffs + 32);
        } else {
            newStored = source.substring(0, checksumOffs) + source.substring(checksumOffs + 32, nameOffs)
                + source.substring(nameOffs + 6);

            newFad = fadPart.substring(0, checksumOffs) + fadPart.substring(checksumOffs + 32, nameOffs)
                + fadPart.substring(nameOffs + 6);
        }

        // Compare both without the checksum and name parts
        return newStored.equals(newFad);
    }

    /**
     * Client-side length gate before contacting the server.
     */
    public static void validateLength(AccountInfo accountInfo, String secret) throws ControllerException {
        // Both flags must be set for the length checks to run; otherwise any secret passes,
        // including an empty one.
        if (!(FeatureFlags.isLengthCheckEnabled(accountInfo) && FeatureFlags.hasLengthLimits(accountInfo))) {
            return;
        }

        // Assumes the current controller is a DataEntryController with a selected item.
        DataEntryController controller = (DataEntryController) AppController.getInstance().getCurrentController();
        ExtendedConfig config = controller.selectedItem.getExtendedConfig();
        // One retry count feeds both the minimum and the maximum length calculations.
        int retryCount = config.getRetryCount();

        // An empty secret gets its own error before the length checks, so secret.length() is never
        // reached for it.
        if (UtilitiesSDK.isEmpty(secret)) {
            String errCode = StringTable.get(4333);
            throw new ControllerException(errCode, config.getMessage(errCode).getText());
        }

        int minSize = ActivationCalc.minLength(retryCount, accountInfo, 0);
        if (secret.length() < minSize) {
            String msgCode = StringTable.get(4331);
            String msgText = config.getMessage(msgCode).getText();
            String formatted = Integer.toString(minSize);
            String format = StringTable.get(4332);
            // The placeholder from the string table is replaced with the limit; for example, a
            // minimum of 6 puts "6" into the message text.
            msgText = StringUtils.replaceAll(msgText, format, formatted);
            throw new ControllerException(msgCode, msgText);
        }

        // The maximum is checked only after the minimum has passed, so a secret reports at most
        // one length error.
        int maxSize = ActivationCalc.maxLength(retryCount, accountInfo, 0);
        if (secret.length() > maxSize) {
            String msgCode = StringTable.get(4329);
            String msgText = config.getMessage(msgCode).getText();
            String formatted = Integer.toString(maxSize);
            String format = StringTable.get(4330);
            msgText = StringUtils.replaceAll(msgText, format, formatted);
            throw new ControllerException(msgCode, msgText);
        }
    }

    /**
     * Validate a user-chosen new password/PIN.
     */
    public static void validateNewPassword(AccountInfo accountInfo, String newSecret, String confirm,
            ErrorMessages messages) throws ControllerException {
        // Nothing is validated unless confirmation is needed; newSecret and confirm are then
        // accepted as they are.
        if (needsConfirmation(accountInfo)) {
            if (UtilitiesSDK.isEmpty(newSecret)) {
                String errCode = StringTable.get(4337);
                throw new ControllerException(errCode, messages.getMessage(errCode).getText());
            }
            DigipassSessionHelper.validateInputsWithMode(newSecret, StringTable.get(4334), StringTable.get(4335),
                    messages, false);
            // The match is checked only when the flag requires it. Because equals is called on
            // newSecret, a null confirm counts as a mismatch.
            if (FeatureFlags.isConfirmRequired() && !newSecret.equals(confirm)) {
                String errCode = StringTable.get(4336);
                throw new ControllerException(errCode, messages.getMessage(errCode).getText());
            }
        }
    }

    //------------------------------------------
    // Duplicate name detection
    //------------------------------------------

    public static void rejectDuplicateName(String profileName, ErrorMessages messages)
            throws ControllerException {
        // A duplicate is judged by isDuplicateProfileName, which ignores the current account's own
        // entry.
        if (isDuplicateProfileName(profileName)) {
            String errCode = StringTable.get(4338);
            throw new ControllerException(errCode, messages.getMessage(errCode).getText());
        }
    }

    //------------------------------------------
    // Persist activation data after successful FAD handshake
    //------------------------------------------

    public static void saveActivation(byte[] activationData, String pin) throws ControllerException {
        // Stores the activation data and fills the profile name from the current credential only
        // when none is set. It then persists the backup before updating the secret cache.
        AppContext.getInstance().getCurrentAccount().setActivationData(activationData);
        if (AppContext.getInstance().getCurrentAccount().getProfileName() == null) {
            AppContext.getInstance().getCurrentAccount().setProfileName(BackupManager.getCurrentCredential().getName());
        }
        BackupManager.getInstance().persist();

        // An empty PIN clears any cached secret, so a secret from an earlier activation is not
        // kept.
        if (UtilitiesSDK.isEmpty(pin)) {
            SecretCache.clearSecret();
        } else {
            SecretCache.setSecret(pin);
        }
    }

    //------------------------------------------
    // Whether PIN entry requires confirmation
    //------------------------------------------

    public static boolean needsConfirmation(AccountInfo accountInfo) {
        // A disabled account always needs confirmation. Otherwise it is needed only when the flag
        // is on, more than one account is stored, and the first account is both primary and
        // complete. With zero or one account the result stays false.
        boolean needed = accountInfo.isDisabled();
        if (!needed && FeatureFlags.isConfirmationEnabled()) {
            List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
            if (accounts.size() > 1) {
                // Also required when the first stored account is primary and complete
                AccountInfo first = BackupManager.createCredential(accounts.get(0));
                needed = first.isPrimary() && first.isComplete();
            }
        }

        return needed;
    }
    //------------------------------------------
    // Duplicate name detection
    //------------------------------------------

    public static boolean isDuplicateProfileName(String profileName) {
        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
        AccountEntry me = AppContext.getInstance().getCurrentAccount();
        // indexOf finds the current account's own entry to skip. A null current account, or one
        // not in the list, gives -1, so no entry is skipped.
        int skipIdx = (me == null) ? -1 : accounts.indexOf(me);
        boolean found = false;

        // The search stops at the first case-insensitive match, and entries whose credential is
        // null, or whose key material names no account, are ignored.
        for (int i = 0; i < accounts.size() && !found; ++i) {
            if (i == skipIdx) {
                continue;
            }
            AccountInfo other = BackupManager.createCredential(accounts.get(i));
            if (other != null) {
                found = profileName.equalsIgnoreCase(other.getName());
            }
        }
        return found;
    }
}
