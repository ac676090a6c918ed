package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import platform.core.ui.flow.host.ControllerHost;

/**
 * What the app works on now: the account that the flow acts on and the session, for the
 * controllers and tasks. FoundationModule creates it at start.
 */
public class AppContext {
    private static AppContext instance;
    private static boolean defaultKeyMode;

    private AccountEntry currentAccount;
    private int currentMode;

    public static void initialize() {
        instance = new AppContext();
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * The account the flow acts on (picked by the user, or the one a request names), or null
     * before one is chosen. The controllers, the tasks and BackupManager's current credential
     * all read it here.
     */
    public AccountEntry getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(AccountEntry account) {
        currentAccount = account;
    }

    /** Whether the app's data is protected with the default key rather than its own. */
    public static boolean isDefaultKeyMode() {
        return defaultKeyMode;
    }

    /** The controllers running on this host let it go: its taps go to the home menu again. */
    public void clearHost(ControllerHost host) {
        AppController.getInstance().controllers.removeIf(controller -> controller.getHost() == host);
    }

    /** Back to the home menu once a flow is over. */
    public void closeFlow() {
        AppController.getInstance().openHome();
    }

    /** The user left the flow: the account it acted on is forgotten, and the home menu shows. */
    public void endSession() throws ControllerException {
        currentAccount = null;
        closeFlow();
    }

    /** The session: the account the flow acts on, with its risk mode and event counter. */
    public static AppContext getSession() {
        return instance;
    }

    /** 2 when the session runs at risk (counts in the client score). */
    public int getCurrentMode() {
        return currentMode;
    }

    /** The current account's event counter, from its state (bytes 1 to 4). */
    public long getCurrentCounter() {
        byte[] state = currentAccount == null ? null : currentAccount.getSalt();
        return state == null || state.length < 5 ? 0 : java.nio.ByteBuffer.wrap(state, 1, 4).getInt();
    }

    public void setServerTime(long serverTime) {
        AppController.getInstance().setServerTime(serverTime);
    }

    /** The settings: the default binding values. */
    public static AppContext getSettings() {
        return instance;
    }

    /** The device binding's default values: the device's id and its model. */
    public String getPrimaryDefault() {
        return DeviceIdentityManager.getInstance().getDeviceId();
    }

    public String getSecondaryDefault() {
        return android.os.Build.MODEL;
    }
}
