/*
 * Holds the app's single shared state object, created by initialize and reached through
 * getInstance, getSession, getSettings and get. All four return the same instance, and null before
 * initialize runs. It keeps the current account that controllers and tasks read and set, and
 * forwards navigation to AppController, requests to ServerRequestManager2 and device values to
 * their managers. Most navigation methods end in closeFlow, which drops a not-activated account
 * from the backup before opening the home menu.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.os.Handler;
import android.os.Looper;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import java.util.List;

import platform.core.ui.flow.host.ControllerHost;

/**
 * What the app works on now: the account that the flow acts on and the session, for the
 * controllers and tasks. FoundationModule creates it at start.
 */
public class AppContext {
    private static AppContext instance;
    private static boolean defaultKeyMode;

    private AccountEntry currentAccount;

    /** Set while the app is locked: back and progress leave the running flow alone. */
    public boolean locked;
    private int currentMode;
    /** A request is on its way: back is ignored meanwhile. */
    public boolean busy;

    public static void initialize() {
        // Calling it again replaces the instance, so references taken earlier keep the old account
        // and flags.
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
        // Matches hosts by reference identity, so only controllers attached to this exact host
        // object are removed.
        AppController.getInstance().controllers.removeIf(controller -> controller.getHost() == host);
    }

    /**
     * Back to the home menu once a flow is over. The entry that a form added and left not
     * activated (closed without activating) leaves the accounts.
     */
    public void closeFlow() {
        // currentAccount itself stays set afterwards; only endSession clears it.
        if (currentAccount != null && !currentAccount.isActivated()) {
            BackupManager.getInstance().getBackup().removeAccount(currentAccount);
        }
        AppController.getInstance().openHome();
    }

    /** The user left the flow: the account it acted on is forgotten, and the home menu shows. */
    public void endSession() throws ControllerException {
        // Cleared before closeFlow runs, so closeFlow sees no account and removes no not-activated
        // entry on this path.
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
        // Reads bytes 1 to 4 big-endian as a signed int widened to long, so 00 00 01 02 gives 258
        // and FF FF FF FF gives -1. A missing account or a state shorter than 5 bytes gives 0.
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
        // Both binding defaults come from the device: the id from DeviceIdentityManager, and
        // Build.MODEL, which getDeviceName also returns.
        return DeviceIdentityManager.getInstance().getDeviceId();
    }

    public String getSecondaryDefault() {
        return android.os.Build.MODEL;
    }

    /** The flow goes on over another screen: the cached PIN's idle time starts again. */
    public void retainSession() {
        SecretCache.startWatchdog();
    }

    public void showHome() {
        closeFlow();
    }

    /** The account list: the accounts to pick from. */
    public void showAccountList() {
        AppController.getInstance().getHost().show(ScreenFactory.profileSelectionScreen());
    }

    /** The home menu, whose operations activate an account. */
    public void showActivation(boolean restart) {
        // The restart flag is not read; like showSettings, this only closes the flow.
        closeFlow();
    }

    /** The home menu, whose operations hold the settings. */
    public void showSettings(boolean restart) {
        closeFlow();
    }

    /** Sends a request to the server without waiting for it; its failure is shown. */
    public void sendRequest(RequestParams params) {
        // The host is fetched on the calling thread before the worker starts, so the error goes to
        // the host that was current at send time.
        ControllerHost host = AppController.getInstance().getHost();
        new Thread(() -> {
            try {
                ServerRequestManager2.getInstance().request(params, EncryptedResourceManager.getActiveCatalog().getConfigModel());
            } catch (ControllerException e) {
                // Android views may only be touched on the main thread, so the error is posted to
                // the main looper. Exceptions other than ControllerException are not caught here.
                new Handler(Looper.getMainLooper()).post(() -> host.showError(MessageFactory.fromException(e)));
            }
        }).start();
    }

    /** Starts the catalog operation with this name as its home-menu entry does. */
    public void startApplication(DigipassMessage message, String name, ControllerHost host, int contextIndex) {
        clearHost(host);
        // The action is chosen by the operation's index in the slot list, with names matched
        // case-insensitively: a name matching the third entry opens action OPERATION plus 2. With
        // no match, nothing happens after the host is cleared.
        List<GroupEntry> operations = EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems();
        for (int n = 0; n < operations.size(); n++) {
            if (name.equalsIgnoreCase(operations.get(n).getName())) {
                AppController.getInstance().handleAction(ScreenFactory.OPERATION + n);
                return;
            }
        }
    }

    /** The session under its other accessor name. */
    public static AppContext get() {
        return instance;
    }

    /** Back to the home menu (the flows' other names for closeFlow). */
    public void goToMenu() throws ControllerException {
        closeFlow();
    }

    /**
     * The done flag is ignored, and the flow closes either way.
     */
    public void finishFlow(boolean done) throws ControllerException {
        closeFlow();
    }

    /** Sends a request that a flow filled in to the server, then the home menu shows. */
    public void showRequest(RequestParams request) throws ControllerException {
        // Runs on the calling thread and waits. If it throws, the exception propagates and the
        // home menu is not shown.
        ServerRequestManager2.getInstance().request(request, EncryptedResourceManager.getActiveCatalog().getConfiguration());
        closeFlow();
    }

    /** A flow's input screen opens; nothing runs meanwhile, so back still leaves it. */
    public void startProcessing() {
        busy = false;
    }

    /** The text a field of the template source carries: the current account's name. */
    public String getTemplate() {
        // Gives an empty string, not null, when there is no account, unlike getUserName and
        // getSessionKey.
        return currentAccount == null ? "" : currentAccount.getAccountName();
    }

    public int getMode() {
        return currentMode;
    }

    /** The user's name that requests carry: the current account's user. */
    public String getUserName() {
        return currentAccount == null ? null : currentAccount.getUserId();
    }

    public String getDeviceName() {
        return getSecondaryDefault();
    }

    /** The key of the session that the server opened for the current account, or null. */
    public String getSessionKey() {
        return currentAccount == null ? null : currentAccount.getSessionKey();
    }

    /** The serial number the activation gave the current account. */
    public void setSerial(String serial) {
        // Needs a current account; with none, this method and setAuthenticated throw
        // NullPointerException.
        currentAccount.setSerialNumber(serial);
    }

    /** The server that activated the current account answers its later requests. */
    public void setServerUrl(String url) {
        SessionHolder.getInstance().getServerMessages().setServerUrl(url);
    }

    public void setAuthenticated(boolean authenticated) {
        currentAccount.setActivated(authenticated);
    }

    /** A task's host leaves the running flow. */
    public void navigate(ControllerHost host) {
        clearHost(host);
    }

    public void goToMainMenu() {
        closeFlow();
    }

    /** The account of a selection becomes the current one and its flow starts from the home menu. */
    public void openPayload(AccountEntry payload, ControllerHost host) {
        // There is no null check, so a null payload clears the current account before the home
        // screen shows on the given host.
        currentAccount = payload;
        host.show(ScreenFactory.createHome());
    }

    /** A note of the catalog: its text shown as a message. */
    public void openContent(RequestParams content) {
        // The message text is content.getValue(), and the host is AppController's, not one passed
        // in.
        AppController.getInstance().getHost().showMessage(MessageFactory.createMessage(content.getValue()));
    }
}
