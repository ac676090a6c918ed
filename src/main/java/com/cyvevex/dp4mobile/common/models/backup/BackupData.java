/*
 * Single in-memory record of what is backed up: version, type, account list, label, PIN flag, two
 * counters, profile, notification stack, reset flag, activated soft token, raw value and a dirty
 * flag. The account list is one final ArrayList reached through four getters, so a change made
 * through any of them is seen by all. Accounts are added with addAccount or the duplicate-checking
 * addEntry, and removed with removeAccount, which also clears the soft token reference. Both
 * counters are read and written through one boolean switch.
 */
package com.cyvevex.dp4mobile.common.models.backup;

import com.cyvevex.dp4mobile.common.models.NotificationsStack;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything BackupManager keeps in the encrypted account store: the accounts, the activated soft
 * token, the counters, the notification stack and the device-binding value. The callers' other
 * names for the account list (entries, profiles) are the same list.
 */
public class BackupData {
    private int version;
    private int type;
    /**
     * Never replaced, so references that callers hold stay valid; the same AccountEntry can be
     * listed twice only through addAccount, which skips the contains check.
     */
    private final List<AccountEntry> accounts = new ArrayList<>();
    private String label;
    private boolean pinProtected;
    private int counter;
    private int softTokenCounter;
    private String profile;
    /**
     * Not final: setNotifications may replace the stack, and getNotifications and
     * getNotificationStore then both return the new one, null included.
     */
    private NotificationsStack notifications = new NotificationsStack();
    private boolean resetPending;
    /**
     * Held apart from the account list; setting it does not add it to accounts.
     */
    private AccountEntry activatedSoftToken;
    private String rawValue;
    private boolean dirty;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AccountEntry> getAccounts() {
        return accounts;
    }

    /** One of the accounts is activated. */
    public boolean isActivated() {
        // Linear scan that stops at the first activated account; an empty list gives false.
        for (AccountEntry account : accounts) {
            if (account.isActivated()) {
                return true;
            }
        }
        return false;
    }

    public List<AccountEntry> getEntries() {
        return accounts;
    }

    public List<AccountEntry> getProfiles() {
        return accounts;
    }

    public List<AccountEntry> listAccounts() {
        return accounts;
    }

    public void addAccount(AccountEntry account) {
        accounts.add(account);
    }

    /** Adds the entry unless the list holds it already (a form opened again keeps its one pending entry). */
    public void addEntry(AccountEntry account) {
        // contains compares with equals, so an entry equal to one already listed is skipped even
        // when it is a different object.
        if (!accounts.contains(account)) {
            addAccount(account);
        }
    }

    /** Removes the account from the list, or the activated soft token when it is that one. */
    public void removeAccount(AccountEntry account) {
        // List.remove drops only the first equal element; the soft token is then cleared by
        // identity with ==, so an equal but different object leaves it set.
        accounts.remove(account);
        if (account == activatedSoftToken) {
            activatedSoftToken = null;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isPinProtected() {
        return pinProtected;
    }

    public void setPinProtected(boolean pinProtected) {
        this.pinProtected = pinProtected;
    }

    /** The soft token's counter when softToken is true, else the main counter. */
    public int getCounter(boolean softToken) {
        // Example: after setCounter(5, true), getCounter(true) is 5 while getCounter(false) keeps
        // its own value, 0 if it was never set.
        return softToken ? softTokenCounter : counter;
    }

    public void setCounter(int value, boolean softToken) {
        if (softToken) {
            softTokenCounter = value;
        } else {
            counter = value;
        }
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public NotificationsStack getNotifications() {
        return notifications;
    }

    public NotificationsStack getNotificationStore() {
        return notifications;
    }

    public void setNotifications(NotificationsStack notifications) {
        this.notifications = notifications;
    }

    public boolean isResetPending() {
        return resetPending;
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public AccountEntry getActivatedSoftToken() {
        return activatedSoftToken;
    }

    public void setActivatedSoftToken(AccountEntry activatedSoftToken) {
        this.activatedSoftToken = activatedSoftToken;
    }

    public String getRawValue() {
        return rawValue;
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    /** Marks the data as changed since it was last persisted. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
