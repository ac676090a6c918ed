/*
 * Drives online activation through a form. dispatchRequest reads the fields into
 * submitCredentials, which checks the PIN and starts a ProvisionTask. The server's reply comes
 * back through applyActivation, which unmasks it and then either starts a ChallengeTask (DSAPP) or
 * calls applyPayload directly. applyPayload parses the activation data, rejects a duplicate name
 * and activates with ServerActivator, using the code and PIN kept by submitCredentials, so
 * submitCredentials must run first. selectedItem must be a CompositeConfig for deviceConfig() and
 * for activation.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.activation.ActivationHelper;
import com.cyvevex.dp4mobile.common.managers.activation.DsappActivator;
import com.cyvevex.dp4mobile.common.managers.activation.ServerActivator;
import com.cyvevex.dp4mobile.common.managers.controllers2.ChallengeTask;
import com.cyvevex.dp4mobile.common.managers.controllers2.ProvisionTask;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DeviceConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.IdentifierValidator;

import platform.core.ui.flow.host.ControllerHost;

import vendor.dsapp.core.wrapper.result.DsappStatus;

/**
 * Online activation, the catalog's CompositeConfig operation: the user names the account at the
 * bank and types its activation code and a PIN twice; ProvisionTask asks the server for the
 * account's activation data, and applyActivation activates the current account with it.
 */
public class ActivationStateImpl extends DataEntryController
{
    /**
     * Kept from submitCredentials until the asynchronous reply; applyPayload uses code as the
     * message's challenge and pin for activation.
     */
    private String code;
    private String pin;

    public ActivationStateImpl(ControllerHost host)
    {
        super(host);
    }

    /** A link opens the operation: its form shows. */
    public void startOperation()
    {
        proceed();
    }

    @Override
    protected void showPrompt()
    {
        host.show(ScreenFactory.provisioningScreen());
    }

    @Override
    protected void dispatchRequest(int event)
    {
        try
        {
            if (event == ScreenFactory.ACTIVATE)
            {
                submitCredentials(host.getString(ScreenFactory.ACCOUNT), host.getString(ScreenFactory.ACTIVATION_CODE),
                        host.getString(ScreenFactory.PIN), host.getString(ScreenFactory.PIN_CONFIRMATION));
            }
            else
            {
                // Any event other than ACTIVATE cancels: the controller leaves to the menu and the
                // flow is closed.
                exitToMenu();
                AppContext.getInstance().closeFlow();
            }
        }
        catch (ControllerException error)
        {
            // A failed check or activation shows its error on the form, which stays open for
            // another try.
            host.showError(MessageFactory.fromException(error));
        }
    }

    /** The account, its activation code, the PIN and the PIN again: checked, then the server is asked. */
    @Override
    public void submitCredentials(String account, String code, String pin, String confirmation) throws ControllerException
    {
        // The check comes first, so a rejected PIN leaves the stored code and PIN unchanged and
        // the server is not asked.
        ActivationHelper.validateNewPassword(BackupManager.getCurrentCredential(), pin, confirmation, deviceConfig());
        this.code = code;
        this.pin = pin;
        new ProvisionTask(host, null, null, code, null, account).start(ProvisionTask.class.getName(), null, null);
    }

    /** The server's reply: the account's activation data, masked; under DSAPP, ChallengeTask fetches it sealed. */
    public void applyActivation(String payload, String mask) throws ControllerException
    {
        // Unmasks byte by byte with XOR over the shorter of the two arrays; bytes past the mask's
        // end stay as they are. Example: payload 0F12 with mask FF gives F012.
        byte[] data = HexUtils.fromHex(payload);
        byte[] key = HexUtils.fromHex(mask);
        for (int i = 0; i < data.length && i < key.length; i++)
        {
            data[i] ^= key[i];
        }
        // Under DSAPP the session value is 16 random bytes (32 hex characters) and the nonce 32
        // random bytes (64 hex characters), both made anew for each reply.
        if (DsappActivator.usesDsappProtocol())
        {
            // DSAPP: the activation data comes again sealed, in a key exchange under a new session and client nonce.
            new ChallengeTask(host, HexUtils.toHex(IdentifierValidator.randomBytes(16)), HexUtils.toHex(IdentifierValidator.randomBytes(32)),
                    HexUtils.toHex(data)).start(ChallengeTask.class.getName(), null, null);
            // applyPayload is not called on this path.
            return;
        }
        // Without DSAPP the unmasked bytes, hex-encoded again, are the activation data itself.
        applyPayload(HexUtils.toHex(data));
    }

    /** The account's activation data as the server's session opened it: the server's message, activated with the code under the PIN. */
    public void applyPayload(String fad) throws ControllerException
    {
        AccountInfo info;
        try
        {
            // Parsing gives the name that is checked for duplicates and the serial number used for
            // activation.
            info = new AccountInfo(fad);
        }
        catch (FadParseException e)
        {
            // A parse failure becomes a ControllerException whose message DigipassSessionHelper
            // maps from the parser's error code under the device config.
            throw new ControllerException(DigipassSessionHelper.mapError(deviceConfig(), new DsappStatus(e.errorCode), 0), e);
        }
        // Runs before any activation, so a duplicate name activates nothing.
        ActivationHelper.rejectDuplicateName(info.getName(), deviceConfig());

        DigipassMessage message = new DigipassMessage();
        message.data = fad;
        message.challenge = code;
        try
        {
            // The PIN is passed as both PIN and confirmation, as it was already checked against
            // its confirmation in submitCredentials.
            ServerActivator.activateWithServer((CompositeConfig) selectedItem, message, pin, pin, info.getSerialNumber());
        }
        catch (FakeException stopAtChoice)
        {
            // A FakeException ends the operation at the menu, and finishActivation is skipped.
            exitToMenu();
            return;
        }
        finishActivation();
    }

    /** The activated account is complete: it is kept as activated. */
    @Override
    public void submit() throws ControllerException
    {
        AppContext.getInstance().getCurrentAccount().setActivated(true);
        BackupManager.getInstance().persist();
    }

    /** The server-side confirmation (ServerActivator fills the operation's request): the signed response is its signature, the challenge in the version's place. */
    @Override
    protected RequestParams createChallenge(String response, String challenge)
    {
        return ServerActivator.buildRequestParams(selectedItem, challenge, response);
    }

    /**
     * Every caller here needs selectedItem to be a CompositeConfig; any other type throws
     * ClassCastException.
     */
    private DeviceConfig deviceConfig()
    {
        return ((CompositeConfig) selectedItem).getDeviceConfig();
    }
}
