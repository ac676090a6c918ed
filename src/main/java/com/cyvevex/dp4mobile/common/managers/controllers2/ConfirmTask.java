/*
 * A BaseTask that asks the user instead of loading: start shows a dialog, and applyData continues
 * the current controller's flow.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import android.app.AlertDialog;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppController;

import platform.core.ui.flow.host.ControllerHost;

/**
 * Asks the user to go on before a flow runs (the device has no screen lock): on OK the current
 * controller goes on, else it leaves to the menu.
 */
public class ConfirmTask extends BaseTask {
    public ConfirmTask(ControllerHost host) {
        this.host = host;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void applyData() {
        AppController.getInstance().getCurrentController().continueFlow();
    }

    /** Shows the message; the flow goes on (applyData) only once the user confirms it. */
    @Override
    public void start(String taskName, String message, String messageKey) {
        // Replaces the base start, so no worker thread runs and onStart, finish and
        // clearErrorState are not reached; the dialog cannot be dismissed without a button, and
        // Close leaves to the menu.
        new AlertDialog.Builder(DPMobileApplication.getCurrentActivity()).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> applyData())
                .setNegativeButton(R.string.close, (dialog, which) -> AppController.getInstance().getCurrentController().exitToMenu())
                .show();
    }
}
