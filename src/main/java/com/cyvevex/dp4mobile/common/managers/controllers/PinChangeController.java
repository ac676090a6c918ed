/*
 * A SelectionController for the PIN change screen: proceedNext shows it, button 1 asks
 * DigipassSessionHelper to change the PIN, and every other outcome leaves to the menu and closes
 * the flow.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import platform.core.ui.flow.host.ControllerHost;

/**
 * Changes the PIN (DigipassSessionHelper.changePin) from the PIN change screen: the current PIN
 * (host string 2), the new one (20) and its confirmation (21).
 */
public class PinChangeController extends SelectionController
{
    public PinChangeController(ControllerHost host)
    {
        super(host);
    }

    @Override
    protected void proceedNext()
    {
        host.show(ScreenFactory.pinChangeScreen());
    }

    @Override
    protected void handleNone()
    {
        exitToMenu();
        AppContext.getInstance().closeFlow();
    }

    @Override
    protected void handleOther(int button)
    {
        // Only button 1 changes the PIN; any other button counts as cancelling.
        if (button != 1)
        {
            handleNone();
            return;
        }
        try
        {
            DigipassSessionHelper.changePin(host.getString(2), host.getString(20), host.getString(21));
            host.showMessage(MessageFactory.createMessage(DPMobileApplication.getCurrentActivity().getString(R.string.pin_changed)));
            // After the success message the controller leaves, as it does on cancel.
            handleNone();
        }
        catch (ControllerException e)
        {
            // A rejected change keeps the screen open with the error, so the user can type again.
            host.showError(MessageFactory.fromException(e));
        }
    }
}
