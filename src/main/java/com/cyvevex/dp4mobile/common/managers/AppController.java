package com.cyvevex.dp4mobile.common.managers;

import android.view.View;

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
