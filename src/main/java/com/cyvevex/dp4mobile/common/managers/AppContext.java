package com.cyvevex.dp4mobile.common.managers;

/**
 * What the app works on now: the account entry that the flow acts on and the session, for the
 * controllers and tasks. FoundationModule creates it at start.
 */
public class AppContext {
    private static AppContext instance;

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
}
