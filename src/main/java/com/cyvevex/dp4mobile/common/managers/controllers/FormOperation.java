/*
 * Drives activation from a form along two paths. dispatchRequest reads the fields into
 * submitCredentials, which checks the serial number, the code and, when confirmation is enabled,
 * the PIN across accounts. With activation data typed and no DSAPP, ActivationProcessor activates
 * at once; otherwise fetchActivationData starts a task that asks the server and activates on its
 * reply. Both paths end in finishActivation, and submit marks the current account activated and
 * persists it. selectedItem must be a DefaultGroup, whose default config serves the checks and the
 * server request.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Origin;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.activation.ActivationProcessor;
import com.cyvevex.dp4mobile.common.managers.activation.DsappActivator;
import com.cyvevex.dp4mobile.common.managers.controllers2.AbstractTask;
import com.cyvevex.dp4mobile.common.utils.IdentifierValidator;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

/**
 * Activation, the catalog's DefaultGroup operation: the user types the activation code and the
 * activation data (or scans it) and chooses a PIN, typed twice; ActivationProcessor activates the
 * current account with them and stores it. Without activation data, or under DSAPP, the
 * activation data comes from the server first.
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
        // Replaces the whole array in the order activationScreen reads it; before any link the
        // form gets three nulls.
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
                // Any button other than ACTIVATE cancels to the menu and closes the flow.
                exitToMenu();
                AppContext.getInstance().closeFlow();
            }
        }
        catch (ControllerException error)
        {
            // A failed check or activation shows its error and leaves the form open for another
            // try.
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
        // The serial number and code are checked first, so nothing below runs for a malformed
        // entry.
        validateInputs(serial, code, null);
        // A null or empty code skips the code check.
        if (code != null && !code.isEmpty())
        {
            // The flag is true for any length other than 7: a 10-character code passes true, and a
            // 7-character code that follows the credential's prefix passes false.
            ActivationProcessor.validateCode(((DefaultGroup) selectedItem).getDefaultConfig(), code, code.length() != 7);
        }
        if (FeatureFlags.isConfirmationEnabled())
        {
            // One PIN for all accounts, as the online activation checks it (ServerActivator)
            DigipassSessionHelper.checkPinOnAllAccounts(pin, ((DefaultGroup) selectedItem).getDefaultConfig(), false);
        }
        boolean dsapp = DsappActivator.usesDsappProtocol();
        // Under DSAPP the server is always asked, even when activation data was typed; the typed
        // data then builds the DSAPP credentials.
        if (dsapp || UtilitiesSDK.isEmpty(activationData))
        {
            fetchActivationData(dsapp, serial, code, pin, activationData);
            // The task finishes the activation later, so the offline path below must not also run.
            return;
        }
        // Offline path: the confirmation PIN is read from the form here, as submitCredentials
        // takes only one PIN.
        ActivationProcessor.processActivation(code, activationData, null, serial, null, null, pin,
                host.getString(ScreenFactory.PIN_CONFIRMATION));
        finishActivation();
    }

    /**
     * Online: the server gives the serial number's activation data for the profile's request
     * (under DSAPP, sealed in a key exchange over the typed activation data), which is then
     * activated with the code and the PIN.
     */
    private void fetchActivationData(final boolean dsapp, final String serial, final String code, final String pin,
            final String activationData)
    {
        // Read on the calling thread before the task starts, so the task uses the value the form
        // held at submit time.
        final String confirmation = host.getString(ScreenFactory.PIN_CONFIRMATION);
        new AbstractTask()
        {
            private Hashtable<String, Object> reply;
            private dsapp.protocol.client.session.SessionCredentials credentials;

            {
                // Instance initializer: gives the task this form's host.
                host = FormOperation.this.host;
            }

            @Override
            protected void loadData() throws ControllerException
            {
                // The request is built and sent here, and the reply kept in a field for applyData;
                // under DSAPP the credentials made from the typed activation data are kept too,
                // because activate needs that same object.
                RequestParams request;
                if (dsapp)
                {
                    credentials = DsappActivator.createDsappInfo(activationData);
                    request = DsappActivator.buildNonceRequest(serial, null, credentials, false);
                }
                else
                {
                    request = ActivationProcessor.buildNonceParams(serial, null, null);
                }
                reply = ServerRequestManager2.getInstance().request(request, ((DefaultGroup) selectedItem).getDefaultConfig());
            }

            @Override
            protected void applyData() throws ControllerException
            {
                if (dsapp)
                {
                    // The DSAPP reply is opened with a fresh 16-byte random value (32 hex
                    // characters) and the credentials from loadData; completeActivation then reads
                    // the user id and the full activation data from ContextDataManager's server
                    // entries.
                    DsappActivator.activate(reply, HexUtils.toHex(IdentifierValidator.randomBytes(16)), credentials, false);
                    DsappActivator.completeActivation(pin, confirmation, (String) ContextDataManager.get(Type.USER_ID, Origin.SERVER),
                            (String) ContextDataManager.get(Type.FULL_ACTIVATION_DATA, Origin.SERVER), code, serial, null);
                }
                else
                {
                    // The reply is stored with the catalog's server URL before completeActivation
                    // reads the full activation data and the client nonce from
                    // ContextDataManager's server entries.
                    ActivationProcessor.storeActivationData(reply, SessionHolder.getInstance().getServerMessages().getServerUrl());
                    ActivationProcessor.completeActivation(pin, confirmation, serial,
                            (String) ContextDataManager.get(Type.FULL_ACTIVATION_DATA, Origin.SERVER),
                            (String) ContextDataManager.get(Type.CLIENT_NONCE, Origin.SERVER), null, code);
                }
                // The online paths finish the same way as the offline path in submitCredentials.
                finishActivation();
            }
        }.start(FormOperation.class.getName(), null, null);
    }

    /** The activated account is complete: it is kept as activated. */
    @Override
    public void submit() throws ControllerException
    {
        // Marks the current account, not selectedItem; persist then writes it through
        // BackupManager.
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
