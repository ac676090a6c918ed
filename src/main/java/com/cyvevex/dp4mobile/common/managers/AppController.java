package com.cyvevex.dp4mobile.common.managers;

import android.view.View;

import java.util.Locale;

import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import platform.core.ui.flow.host.ControllerHost;

/**
 * The app's navigation core: the one instance that the controllers and tasks reach through
 * getInstance(). It knows the host that shows the screens, opens the home menu and takes the
 * taps of the screens it shows.
 */
public class AppController implements View.OnClickListener {
    private static AppController instance;

    private ControllerHost host;
    private AccountEntry selectedAccount;
    private long serverTime;

    public static void initialize() {
        instance = new AppController();
    }

    public static AppController getInstance() {
        return instance;
    }

    public ControllerHost getHost() {
        return host;
    }

    public void setHost(ControllerHost host) {
        this.host = host;
    }

    /** The state number of the screen shown now (0 before any). */
    public int getState() {
        return host == null ? 0 : host.getState();
    }

    public void setSelectedAccount(AccountEntry account) {
        selectedAccount = account;
    }

    /** The account that the flow acts on, or null before one is chosen. */
    public AccountEntry getActiveAccount() {
        return selectedAccount;
    }

    public String getUserId() {
        return selectedAccount == null ? null : selectedAccount.getUserId();
    }

    /** The language that the server answers in. */
    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /** The server's time (milliseconds since 1970) of the last reply that carried it. */
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /** Shows the home menu: the catalog's operations and the app's own. */
    public void openHome() {
        host.show(ScreenFactory.createHome());
    }

    /** A tap on a button or menu entry of the screen shown: its code. */
    public void handleAction(int code) {
    }

    @Override
    public void onClick(View view) {
        handleAction((Integer) view.getTag());
    }
}
