package com.cyvevex.dp4mobile.common.managers.controllers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.activation.ActivationProcessor;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import platform.core.ui.flow.host.ControllerHost;

/**
 * Offline activation, the catalog's DefaultGroup operation: the user types the activation code
 * and the activation data (or scans it) and chooses a PIN, typed twice; ActivationProcessor
 * activates the current account with them and stores it.
 */
public class FormOperation extends DataEntryController
{
    /** The serial number, activation code and activation data that a link gives, or none. */
    private String[] values = new String[3];

    public FormOperation(ControllerHost host)
    {
        super(host);
    }

    /** A link opens the form with the user (serial number), password (code) and data it gives. */
    public void launchWithValues(String openmode, String user, String password, String transpyne, String data)
    {
        values = new String[] {user, password, data};
        proceed();
    }

    @Override
    protected void showPrompt()
    {
        host.show(ScreenFactory.activationScreen(values));
    }

    @Override
    protected void dispatchRequest(int code)
    {
        try
        {
            if (code == ScreenFactory.ACTIVATE)
            {
                submitCredentials(host.getString(ScreenFactory.SERIAL_NUMBER), host.getString(ScreenFactory.ACTIVATION_CODE),
                        host.getString(ScreenFactory.PIN), host.getString(ScreenFactory.ACTIVATION_DATA));
            }
            else
            {
                exitToMenu();
                AppContext.getInstance().closeFlow();
            }
        }
        catch (ControllerException error)
        {
            host.showError(MessageFactory.fromException(error));
        }
    }

    /**
     * The serial number, the code (10 characters, or 7 after the credential's prefix), the PIN and
     * the activation data; the PIN again is the form's.
     */
    @Override
    public void submitCredentials(String serial, String code, String pin, String activationData) throws ControllerException
    {
        validateInputs(serial, code, null);
        if (code != null && !code.isEmpty())
        {
            ActivationProcessor.validateCode(((DefaultGroup) selectedItem).getDefaultConfig(), code, code.length() != 7);
        }
        ActivationProcessor.processActivation(code, activationData, null, serial, null, null, pin,
                host.getString(ScreenFactory.PIN_CONFIRMATION));
        proceed2();
    }

    /** The activated account is complete: it is kept as activated. */
    @Override
    public void submit() throws ControllerException
    {
        AppContext.getInstance().getCurrentAccount().setActivated(true);
        BackupManager.getInstance().persist();
    }

    /** The server-side response: the signed response is the request's signature. */
    @Override
    protected RequestParams createChallenge(String response, String challenge)
    {
        return ActivationProcessor.buildParams(challenge, response, null, null, false);
    }
}
