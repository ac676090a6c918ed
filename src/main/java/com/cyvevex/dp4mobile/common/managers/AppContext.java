package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

/**
 * What the app works on now: the account entry that the flow acts on and the session, for the
 * controllers and tasks. FoundationModule creates it at start.
 */
public class AppContext {
    private static AppContext instance;
    private static boolean defaultKeyMode;
    private AccountEntry defaultAccount;

    public static void initialize() {
        instance = new AppContext();
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** Back to the home menu once a flow is over. */
    public void closeFlow() {
        AppController.getInstance().openHome();
    }

    /** The account the app acts on when a flow names none. */
    public AccountEntry getDefaultAccount() {
        return defaultAccount;
    }

    /** Whether the app's data is protected with the default key rather than its own. */
    public static boolean isDefaultKeyMode() {
        return defaultKeyMode;
    }
}
