/*
 * Turns raw push data into a stored notification tied to an activated account, and checks whether
 * the stored notification still matches an account and a known action. It keeps the shared active
 * flag and the last notification in static fields. createNotification parses the data, finds the
 * account by serial, takes the action text from the session UI model items and persists the result
 * through BackupManager. isNotificationValid later repeats the account and action checks against
 * that stored copy and clears it on any mismatch. getInstance serves only refreshState, which a
 * subclass provides by assigning instance.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.controllers2.RetryingRequestController;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;
import vendor.dsapp.core.wrapper.result.DsappResult;

import java.util.List;
import java.util.Map;

public abstract class NotificationManager2 {

    /**
     * Set to false at the start of each createNotification call that has usable data.
     * isNotificationActive reports it only while the stored notification is still valid.
     */
    protected static boolean active;
    /**
     * Only setLastNotification writes it; it lives in memory, unlike the persisted notification
     * store.
     */
    private static NotificationModel lastNotification;
    /**
     * Assigned by a subclass; getInstance fails until it is set.
     */
    protected static NotificationManager2 instance;

    static {
        // Runs before any static method of this class, so StringTable is initialized for this
        // class before the first getString lookup here.
        StringTable.initialize(NotificationManager2.class, 77);
    }

    /**
     * Replaces the entry in the notification store and then calls persist on the backup, so the
     * store change is saved with it. saveAndShow and saveAndShowBasic both go through here.
     */
    public static void store(NotificationModel entry) throws ControllerException {
        BackupManager.getInstance().getBackup().getNotificationStore().store(entry);
        BackupManager.getInstance().persist();
    }

    public static NotificationManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException(StringTable.getString(2137));
        }
        return instance;
    }

    public static NotificationModel getLastNotification() {
        return lastNotification;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Returns true only when the stored notification has a serial and at least one action id, an
     * activated account's credential serial matches it ignoring case, and a UI model item's name
     * or title equals the action id. Each failed check, and any ControllerException raised during
     * the checks, clears the store before returning false.
     */
    public static boolean isNotificationValid() throws ControllerException {
        int accountFound;
        NotificationModel notification = BackupManager.getInstance().getBackup().getNotificationStore().load();
        if (notification == null) {
            return false;
        }
        try {
            String serial = notification.getSerial();
            String tdsActionId = notification.getTdsActionId();
            String secureChannelActionId = notification.getSecureChannelActionId();
            // Example: a serial with both action ids empty is invalid, while a serial with either
            // one of the two action ids is enough to pass this step.
            if (UtilitiesSDK.isEmpty(serial) || (UtilitiesSDK.isEmpty(tdsActionId) && UtilitiesSDK.isEmpty(secureChannelActionId))) {
                clearNotification();
                return false;
            }
            List<AccountEntry> allAccounts = BackupManager.getInstance().getBackup().getAccounts();
            int length = allAccounts.size();
            int i = 0;
            // Linear search over the accounts. accountFound stays 0 when the list is empty or when
            // no activated account's credential serial matches.
            while (true) {
                if (i >= length) {
                    accountFound = 0;
                    break;
                } else if (allAccounts.get(i).isActivated() && serial.compareToIgnoreCase(BackupManager.createCredential(allAccounts.get(i)).getSerialNumber()) == 0) {
                    accountFound = 1;
                    break;
                } else {
                    i++;
                }
            }
            if (accountFound == 0) {
                clearNotification();
                return false;
            }
            int actionFound = 0;
            List<ErrorMessages> actionList = SessionHolder.getInstance().getUiModel().getItems();
            int actionListSize = actionList.size();
            // A ReaderConfig matches when its name equals the TDS action id, and a TerminalConfig
            // when its title equals the secure-channel action id. Other item types are skipped.
            for (int index = 0; index < actionListSize; index++) {
                ErrorMessages item = actionList.get(index);
                if ((item instanceof ReaderConfig) && ((ReaderConfig) item).getName().equals(tdsActionId)) {
                    actionFound = 1;
                    break;
                } else if ((item instanceof TerminalConfig) && ((TerminalConfig) item).getTitle().equals(secureChannelActionId)) {
                    actionFound = 1;
                    break;
                }
            }
            if (actionFound == 0) {
                clearNotification();
                return false;
            }
            return true;
        } catch (ControllerException e) {
            clearNotification();
            return false;
        }
    }

    /**
     * Starts one RetryingRequestController for each notification-enabled account whose stored push
     * token is empty or differs from token. Accounts that already hold this token send nothing.
     */
    public static void scheduleNotifications(String token) {
        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
        for (AccountEntry entry : accounts) {
            if (entry.isNotificationEnabled()) {
                String currentToken = entry.getPushToken();
                if (UtilitiesSDK.isEmpty(currentToken) || token.compareTo(currentToken) != 0) {
                    new RetryingRequestController(entry, token, 500).start(RetryingRequestController.class.getName(), null, null);
                }
            }
        }
    }

    /**
     * Empties the notification store and persists the backup. Every invalid path of
     * isNotificationValid calls this.
     */
    public static void clearNotification() throws ControllerException {
        BackupManager.getInstance().getBackup().getNotificationStore().clear();
        BackupManager.getInstance().persist();
    }

    /**
     * For each parameter, formats the key into the string-table template to build a placeholder,
     * then replaces that placeholder in text with the value. Later entries act on the result of
     * earlier ones. A null or empty map returns text unchanged.
     */
    private static String applyParams(String text, Map<String, String> parameters) {
        if (parameters == null || parameters.size() <= 0) {
            return text;
        }
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            text = StringUtils.replaceAllNullSafe(text, String.format(StringTable.getString(2138), param.getKey()), param.getValue());
        }
        return text;
    }

    public static void setActive(boolean active) {
        NotificationManager2.active = active;
    }

    public static void setLastNotification(NotificationModel notification) {
        lastNotification = notification;
    }

    /**
     * True while the notification store holds at least one entry, whether or not that entry is
     * still valid.
     */
    public static boolean hasPending() {
        return BackupManager.getInstance().getBackup().getNotificationStore().getEntries().size() > 0;
    }

    /**
     * isNotificationValid runs first and may clear the store, so the active flag counts only for a
     * notification that still checks out.
     */
    public static boolean isNotificationActive() throws ControllerException {
        if (isNotificationValid()) {
            return isActive();
        }
        return false;
    }

    /**
     * Calls refreshState only when the session UI model is enabled and the feature flag is on. Any
     * exception is swallowed, including the IllegalStateException thrown when no instance is set.
     */
    static void refreshIfNeeded() {
        try {
            boolean sessionSwitch = SessionHolder.getInstance().getUiModel().isEnabled();
            boolean featureEnabled = FeatureFlags.isEnabled();
            if (sessionSwitch && featureEnabled) {
                NotificationManager2.getInstance().refreshState();
            }
        } catch (Exception e) {
            // The refresh is best effort; failures are ignored
        }
    }

    protected abstract void refreshState();

    /**
     * Returns null when rawData is empty, is shorter than 15 characters, or names no activated
     * account; otherwise it stores and returns a notification. Data that DsappRequest parses with
     * return code 0 takes the secure-channel form, and anything else takes the plain form.
     * Example: for plain rawData of 20 characters, the serial is characters 2 to 11 and the TDS
     * action id is characters 14 to 19.
     */
    public static NotificationModel createNotification(String rawData, Map<String, String> additionalParams, boolean sendResponse, boolean onStartup) throws ControllerException {
        NotificationModel notification = null;
        String tdsActionId = null;
        // The minimum length of 15 keeps substring(2, 12) and substring(14) in range and leaves at
        // least one character for the TDS action id.
        if (!UtilitiesSDK.isEmpty(rawData) && rawData.length() >= 15) {
            // Cleared first, so isNotificationActive reports false from here on until setActive is
            // called again.
            setActive(false);
            List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
            // With no accounts loaded, the accounts are loaded once. At startup, a
            // ControllerException with one particular identifier is tolerated; other identifiers
            // are rethrown with the same identifier and message but without the original cause.
            if (accounts.size() == 0) {
                if (onStartup) {
                    try {
                        AppController.getInstance().loadAccounts(false);
                    } catch (ControllerException e) {
                        if (!e.getIdentifier().equals(StringTable.getString(2139))) {
                            throw new ControllerException(e.getIdentifier(), e.getMessage());
                        }
                    }
                } else {
                    AppController.getInstance().loadAccounts(false);
                }
                // Read again so that accounts reflects whatever loadAccounts placed in the backup.
                accounts = BackupManager.getInstance().getBackup().getAccounts();
            }
            AccountEntry targetAccount = null;
            boolean isSecureChannel = false;
            DsappResult payload = DsappRequest.parseCode(rawData);
            if (payload.getReturnCode() == 0) {
                isSecureChannel = true;
            }
            String serialNumber;
            String actionId = null;
            String challengeKey = null;
            if (isSecureChannel) {
                serialNumber = payload.getPayload().serial;
            } else {
                serialNumber = rawData.substring(2, 12);
            }
            // The first activated account whose credential serial equals serialNumber, ignoring
            // case, wins. It becomes the current account here, before any later step can fail.
            for (AccountEntry entry : accounts) {
                if (entry.isActivated() && serialNumber.compareToIgnoreCase(BackupManager.createCredential(entry).getSerialNumber()) == 0) {
                    targetAccount = entry;
                    // The flow that the push opens acts on its account.
                    AppContext.getInstance().setCurrentAccount(entry);
                    break;
                }
            }
            if (targetAccount == null) {
                return null;
            }
            String accountName = targetAccount.getAccountName();
            // Fallback text, kept when no UI model item matches the action id.
            String message = StringTable.getString(2140);
            if (isSecureChannel) {
                try {
                    // Any failure in this block falls back to the plain form, with the TDS action
                    // id taken from character 14 onward. That includes the ControllerException
                    // thrown here for a nonzero return code and a split with fewer than three
                    // parts.
                    DsappResponse signature = DsappRequest.sign(targetAccount.getChannelKey(), targetAccount.getChannelData(), payload.getPayload(), SecureChannelManager.getInstance().getContextId(targetAccount));
                    if (signature.getReturnCode() != 0) {
                        throw new ControllerException(message);
                    }
                    // The signed payload is hex. After decoding and splitting, part 1 is the
                    // secure-channel action id and part 2 is the challenge key.
                    String[] parts = new String(UtilitiesSDK.hexToBytes(signature.getPayload())).split(StringTable.getString(2141));
                    actionId = parts[1];
                    challengeKey = parts[2];
                } catch (Exception e2) {
                    // The secure channel data could not be read; use the plain form of the data
                    tdsActionId = rawData.substring(14);
                    isSecureChannel = false;
                    challengeKey = null;
                }
            } else {
                tdsActionId = rawData.substring(14);
            }
            List<ErrorMessages> actionList = SessionHolder.getInstance().getUiModel().getItems();
            // A ReaderConfig can match only when tdsActionId is set, and a TerminalConfig only
            // when actionId is set. A ReaderConfig supplies its label with additionalParams
            // applied; a TerminalConfig supplies its icon path as it is.
            for (int i = 0; i < actionList.size(); i++) {
                ErrorMessages item = actionList.get(i);
                if ((item instanceof ReaderConfig) && tdsActionId != null) {
                    ReaderConfig readerConfig = (ReaderConfig) item;
                    if (tdsActionId.equals(readerConfig.getName())) {
                        message = applyParams(readerConfig.getLabel(), additionalParams);
                        break;
                    }
                }
                if ((item instanceof TerminalConfig) && actionId != null) {
                    TerminalConfig terminalConfig = (TerminalConfig) item;
                    if (actionId.equals(terminalConfig.getTitle())) {
                        message = terminalConfig.getIconPath();
                        break;
                    }
                }
            }
            // Fills four placeholders, in this order, with the serial, the secure-channel action
            // id, the TDS action id and the account name.
            String text = StringUtils.replaceAllNullSafe(StringUtils.replaceAllNullSafe(StringUtils.replaceAllNullSafe(StringUtils.replaceAllNullSafe(message, StringTable.getString(2142), serialNumber), StringTable.getString(2143), actionId), StringTable.getString(2144), tdsActionId), StringTable.getString(2145), accountName);
            // Stores one model and returns a second one built from the same values, so the
            // caller's object is a different instance from the stored one.
            if (isSecureChannel) {
                saveAndShow(serialNumber, text, challengeKey, actionId);
                notification = new NotificationModel(serialNumber, text, challengeKey, actionId);
            } else {
                saveAndShowBasic(serialNumber, text, tdsActionId);
                notification = new NotificationModel(serialNumber, text, tdsActionId);
            }
            // The push token is refreshed only for a live request, never at startup, and only when
            // a notifier is registered.
            if (sendResponse && !onStartup) {
                String newToken = SessionHolder.getInstance().getServerMessages().getNamedValue().getValue();
                if (AppController.getInstance().getNotifier() != null) {
                    AppController.getInstance().getNotifier().updateToken(newToken);
                }
            }
        }
        return notification;
    }

    private static void saveAndShow(String serial, String name, String challengeKey, String secureChannelActionId) throws ControllerException {
        store(new NotificationModel(serial, name, challengeKey, secureChannelActionId));
    }

    private static void saveAndShowBasic(String serial, String name, String tdsActionId) throws ControllerException {
        store(new NotificationModel(serial, name, tdsActionId));
    }
}
