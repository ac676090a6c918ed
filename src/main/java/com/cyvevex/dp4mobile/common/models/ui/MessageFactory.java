/*
 * Builds small screens whose state is MESSAGE, plus one AlertDialog. Every screen funnels through
 * createError: a title and one non-copyable text. The text strings resolve through
 * ScreenFactory.text, so an activity must be current when any builder runs.
 */
package com.cyvevex.dp4mobile.common.models.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.screen.ButtonRow;
import com.cyvevex.dp4mobile.common.models.screen.TextItem;
import com.cyvevex.dp4mobile.common.models.screen.Screen;

/**
 * Builds the messages and errors that the host shows over the current screen.
 */
public final class MessageFactory {
    /** The state of a message: the screen below keeps its own. */
    public static final int MESSAGE = -1;

    private MessageFactory() {
    }

    /** An error from the failure's text. */
    public static Screen fromException(ControllerException error) {
        // Same as the two-argument form with flagged false, so the title is always the generic
        // error title.
        return fromException(error, false);
    }

    /** Flagged, the error's identifier heads it instead of the plain error title. */
    public static Screen fromException(ControllerException error, boolean flagged) {
        // The identifier replaces the title only when flagged is true and the identifier is
        // non-null. A flagged error with a null identifier still shows the generic title.
        return createError(flagged && error.getIdentifier() != null ? error.getIdentifier() : ScreenFactory.text(R.string.error_title), error.getMessage());
    }

    /** A message of the app with the text. */
    public static Screen createMessage(String text) {
        // A message is built exactly like an error, differing only in the app-name title.
        return createError(ScreenFactory.text(R.string.app_name), text);
    }

    public static Screen createError(String title, String text) {
        // The screen holds a single TextItem with id -1. Callers such as fromFlag may append
        // further elements after it.
        return new Screen(MESSAGE, title).add(new TextItem(ScreenFactory.label(text), false, null, -1));
    }

    /** Tells that the server has not finished the device's setup yet. */
    public static Dialog createDialog() {
        // Built on the current activity, which must be non-null at the call. The OK button has a
        // null listener, so a tap just dismisses the dialog.
        return new AlertDialog.Builder(DPMobileApplication.getCurrentActivity()).setMessage(R.string.setup_pending)
                .setPositiveButton(R.string.ok, null).create();
    }

    /** The security key that a message carried is this device's. */
    public static Screen securityKeyValidated(TerminalConfig config) {
        // config is not read; the text is the same for every terminal.
        return createMessage(ScreenFactory.text(R.string.security_key_valid));
    }

    /** Asks whether the biometric kind (0 fingerprint, else face) may keep the PIN: no (0) or yes (17). */
    public static Screen fromFlag(boolean fingerprint) {
        // fingerprint is not read, so both kinds get the same text and buttons. The row goes after
        // the message text: no with code 0, yes with code 17.
        return createMessage(ScreenFactory.text(R.string.keep_pin)).add(new ButtonRow(0, ScreenFactory.label(ScreenFactory.text(R.string.no)), 17, ScreenFactory.label(ScreenFactory.text(R.string.yes))));
    }
}
