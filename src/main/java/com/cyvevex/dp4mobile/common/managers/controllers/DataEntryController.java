/*
 * Runs a data-entry flow over one of the active catalog's slot items, held in selectedItem, which
 * starts as the first item and is switched by handleSelection. execute prepares and persists the
 * current account entry, clears context data and shows either the home screen or the subclass
 * prompt. Button events go to dispatchRequest or, in host state 23, end the flow. onProgress first
 * completes a request left pending by awaitingResult and then calls finishActivation.
 * finishActivation either signs locally and shows the result, hands off to runChallengeFlow,
 * submits and exits, or stalls by saving the backup and setting awaitingResult for the next
 * onProgress.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.managers.activation.ActivationHelper;
import com.cyvevex.dp4mobile.common.managers.controllers2.ServerResponseController;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.content.AccountContent;
import com.cyvevex.dp4mobile.common.models.activation.content.Attachment;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.ProfileConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.TransactionConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.FormatChecker;
import vendor.dsapp.core.wrapper.result.DsappTransaction;
import platform.core.ui.flow.host.ControllerHost;

import java.util.Map;

public abstract class DataEntryController extends AbstractController
{
    public abstract void submitCredentials(String cardNo, String inputCode, String password, String challenge) throws ControllerException;
    /**
     * Called by finishActivation before the response is fetched on the local-signing path, and
     * before leaving on the non-server path.
     */
    public abstract void submit() throws ControllerException;
    /**
     * Receives every button event from onEvent while the host is in any state other than 23.
     */
    protected abstract void dispatchRequest(int code);
    /**
     * Called by execute when the flow is not multi-step, and by handleSelection right after
     * selectedItem changes.
     */
    protected abstract void showPrompt();
    /**
     * Receives the first part of fetchResponse's result and the challenge text; the returned
     * parameters feed the ServerResponseController started by runChallengeFlow.
     */
    protected abstract RequestParams createChallenge(String response, String challenge);

    /**
     * Set true by finishActivation and runChallengeFlow; nothing in this class sets it back to
     * false.
     */
    protected boolean started = false;
    /**
     * True between a stalled finishActivation and the next onProgress, which sends the pending
     * request and clears it. While true, it also forces finishActivation onto its proceed branch.
     */
    protected boolean awaitingResult = false;
    protected boolean challengeMode = false;

    /**
     * Read in prepareSession and, through the controller currently registered with AppController,
     * in finishActivation; a stall clears it there.
     */
    public boolean stalled = false;
    /**
     * Passed to AppContext.openPayload when button 0 is pressed.
     */
    public AccountEntry payload = null;
    public boolean verified = false;
    public boolean cancelled = false;

    /**
     * Later casts to DefaultGroup or CompositeConfig depend on this item's runtime type.
     */
    public GroupEntry selectedItem;

    public DataEntryController(ControllerHost host)
    {
        super(host);

        // The catalog must hold at least one slot item, because the first one is taken here.
        selectedItem = SessionHolder.getActiveCatalog().getItemGroup().getSlotItems().get(0);
    }

    /** A link's application name: the name of one of the catalog's operations. */
    public static boolean isValidApplicationName(String name)
    {
        // Matching ignores case, so "sign" matches an item named "SIGN". The name must not be
        // null, as equalsIgnoreCase is called on it.
        for (GroupEntry item : SessionHolder.getActiveCatalog().getItemGroup().getSlotItems())
        {
            if (name.equalsIgnoreCase(item.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /** A link opens the operation with its parameters (checked by UriRouter): its entry shows. */
    public void launch(String openmode, String appname, String data, String cur)
    {
        // None of the four arguments is used; the flow simply proceeds.
        proceed();
    }

    protected void finishActivation() throws ControllerException
    {
        started = true;

        if(FeatureFlags.shouldNotify())
        {
            AppContext.getInstance().getCurrentAccount().setStatus(StringTable.get(318));

            BackupManager.getInstance().persist();
        }

        // The stalled flag is read from the controller registered with AppController, which need
        // not be this instance, and the cast requires it to be a DataEntryController.
        DataEntryController controller = (DataEntryController) AppController.getInstance().getCurrentController();

        boolean signMode = FeatureFlags.getMode() == 0;
        boolean responseMode = FeatureFlags.getMode() == 1;


        // The flow proceeds when the mode is neither 0 nor 1, when the account is open and not
        // stalled, on a forced retry, or when a result was awaited. Example: mode 0, account
        // closed, no retry and awaitingResult false fall through to the stall branch below.
        if((!signMode && !responseMode)
                || (AppContext.getInstance().getCurrentAccount().isOpen() && !controller.stalled)
                || FeatureFlags.isForceRetry() || awaitingResult)
        {
            if(FeatureFlags.isServerSide())
            {
                challengeMode = true;

                // An inactive extended config is signed on the device and the signing screen shows
                // the response; its second part is always null from fetchResponse.
                if(!selectedItem.getExtendedConfig().isActive())
                {
                    submit();

                    String[] response = fetchResponse();

                    host.show(
                            ScreenFactory.createSigning(selectedItem.getExtendedConfig(),
                                    response[0], response[1]));
                }
                else
                {
                    // An active extended config goes through the server challenge exchange
                    // instead.
                    runChallengeFlow();
                }
            }
            else
            {
                // Without server-side processing, the data is submitted and the flow ends at once.
                submit();

                exitToMenu();
                AppContext.getInstance().closeFlow();
            }
        }
        else
        {
            // The backup is marked dirty and saved before the message shows, so the stalled state
            // is stored.
            BackupManager.getInstance().getBackup().setDirty(true);
            BackupManager.getInstance().persist();

            host.showMessage(MessageFactory.fromFlag(signMode));

            // Setting this makes the next onProgress send the pending request before
            // finishActivation runs again.
            awaitingResult = true;
            controller.stalled = false;
        }
    }

    /**
     * Builds a one-part signature from the selected item's extended config, using its retry count
     * as the counter.
     */
    protected String[] fetchResponse() throws ControllerException
    {
        ExtendedConfig config = selectedItem.getExtendedConfig();

        AccountInfo info = BackupManager.getCurrentCredential();

        int count = config.getRetryCount();

        String key;

        // The key is either the value stored for this credential's id (written by onProgress) or
        // the PIN typed on the current screen.
        if(FeatureFlags.isStoredKey())
        {
            key = ServerRequestManager.getInstance().getStoredValue(info.getId());
        }
        else
        {
            key = host.getString(ScreenFactory.PIN);
        }

        DsappTransaction result;

        // There are three cases: a signature-only transaction signs with no data; a challenge
        // transaction signs the challenge; otherwise one fixed string table entry is signed.
        if (FeatureFlags.requiresSignature(info, count))
        {
            result = DigipassSessionHelper.signTransactionsWithCounter(
                    config, count, key, null, false);
        }
        else if (FeatureFlags.requiresChallenge(info, count))
        {
            // Host field 11 is tried first; only when it is empty is context data searched, in the
            // order server, UI, scanner.
            String challenge = host.getString(11);

            if(challenge == null)
            {
                challenge = (String) ContextDataManager.get(
                        ContextDataManager.Type.CHALLENGE, new ContextDataManager.Origin[]{ContextDataManager.Origin.SERVER,
                        ContextDataManager.Origin.UI, ContextDataManager.Origin.SCANNER});
            }

            // The challenge goes through ActivationHelper.validateLength for this credential
            // before it is signed.
            ActivationHelper.validateLength(info, challenge);

            result = DigipassSessionHelper.signTransactionsWithCounter(
                    config, count, key, new String[]{challenge}, false);
        }
        else
        {
            result = DigipassSessionHelper.signTransactionsWithCounter(
                    config, count, key, new String[]{StringTable.get(319)}, false);
        }

        // The signature has one part: no host code.
        return new String[]{result.getResponse(), null};
    }

    /**
     * Ensures a current account entry exists, names it, and saves it to the backup.
     */
    protected void prepareSession() throws ControllerException
    {
        AccountEntry entry = AppContext.getInstance().getCurrentAccount();

        // A new entry is made only when not stalled and the current one is missing or not ready; a
        // stalled flow keeps whatever entry is current.
        if(!stalled && (entry == null || !entry.isReady()))
        {
            entry = new AccountEntry();
            // A new account's push notifications follow the catalog's switch, as their registration does.
            entry.setNotificationsEnabled(SessionHolder.getInstance().getUiModel().isEnabled() && FeatureFlags.isEnabled());
            AppContext.getInstance().setCurrentAccount(entry);
        }

        // The entry's name comes from the default profile when one is saved, and from the selected
        // profile otherwise.
        if(FeatureFlags.isSavedProfile())
        {
            entry.setName(FeatureFlags.getDefaultProfile());
        }
        else
        {
            entry.setName(FeatureFlags.getSelectedProfile());
        }

        // The entry is added to the backup (once: a reused entry is there already) and persisted on
        // every call.
        BackupManager.getInstance().getBackup().addEntry(entry);
        BackupManager.getInstance().persist();

        // Runs last, so visibility is set on the entry that has just been stored.
        updateSessionState();
    }

    protected void launchPayload() throws ControllerException
    {
        AppContext.getInstance().openPayload(payload, host);
    }

    /**
     * Unlike finishActivation's local path, this path does not call submit before fetching the
     * response.
     */
    protected void runChallengeFlow() throws ControllerException
    {
        started = true;

        String challenge = null;

        ServerResponseController controller = null;

        RequestParams params = null;

        // The response is signed first; the challenge read below is only passed on to
        // createChallenge.
        String[] response = fetchResponse();

        // This lookup tries the server and then the UI; unlike fetchResponse, it does not try the
        // scanner.
        challenge = host.getString(11);

        if(challenge == null)
        {
            challenge = (String) ContextDataManager.get(
                    ContextDataManager.Type.CHALLENGE,
                    new ContextDataManager.Origin[]{ContextDataManager.Origin.SERVER, ContextDataManager.Origin.UI});
        }

        params = createChallenge(response[0], challenge);

        String token = StringTable.get(320);

        // The fallback text is the extended config's label under the same token that is passed to
        // start.
        String fallback = selectedItem.getExtendedConfig().getLabel(token).getText();

        // From here on, control belongs to the new ServerResponseController.
        controller = new ServerResponseController(host, params);
        controller.start(ServerResponseController.class.getName(), fallback, token);
    }

    /**
     * Sets the current entry's visibility from the selected item's configuration; it does nothing
     * when there is no current entry.
     */
    protected void updateSessionState()
    {
        AccountEntry entry = AppContext.getInstance().getCurrentAccount();

        if(entry == null)
        {
            return;
        }

        // The entry is hidden first and shown again only when the condition below holds.
        entry.setVisible(false);

        ExtendedConfig config = selectedItem.getExtendedConfig();

        // When not flagged, this cast requires selectedItem to be a DefaultGroup.
        boolean includes = FeatureFlags.isFlagged() ? true : ((DefaultGroup)selectedItem).getDefaultConfig().isEnabled();
        boolean active = config.isActive();
        boolean decorated = config.getDetailBlock().isVisible();

        // The entry stays hidden only when includes, active and decorated are all true. For
        // example, includes true, active true and decorated false make it visible.
        if(!includes || !active || (active && !decorated))
        {
            AppContext.getInstance().getCurrentAccount().setVisible(true);
        }
    }

    /**
     * Checks card, prompt and passcode in that order and throws on the first failure. The error
     * text is looked up in the selected item's config by the identifier.
     */
    public static void validateInputs(String card, String prompt, String passcode) throws ControllerException
    {
        ItemGroup group = SessionHolder.getActiveCatalog().getItemGroup();

        // This static method reads the selection from the current controller, not from a
        // parameter.
        DataEntryController controller = (DataEntryController) AppController.getInstance().getCurrentController();

        boolean prompted, requestCheckRequired, verificationRequired, passcodeRequired, promptCheckRequired;

        ErrorMessages config;

        // Catalogs with default groups read the five flags from a ProfileConfig; all others read
        // them from a TransactionConfig.
        if(group.hasDefaultGroups())
        {
            config = ((DefaultGroup) controller.selectedItem).getDefaultConfig();

            prompted = ((ProfileConfig) config).getFieldGroup().isRequired();
            requestCheckRequired = ((ProfileConfig) config).getFieldGroup().isEnabled();
            verificationRequired = ((ProfileConfig) config).getFieldGroup().isVisible();
            passcodeRequired = ((ProfileConfig) config).isEnabled();
            promptCheckRequired = ((ProfileConfig) config).isVisible();
        }
        else
        {
            config = ((CompositeConfig) controller.selectedItem).getTransactionConfig();

            prompted = ((TransactionConfig) config).getFieldList().isRequired();
            requestCheckRequired = ((TransactionConfig) config).getFieldList().isEnabled();
            verificationRequired = ((TransactionConfig) config).getFieldList().isVisible();
            passcodeRequired = ((TransactionConfig) config).isEnabled();
            promptCheckRequired = ((TransactionConfig) config).isVisible();
        }

        String identifier, message;

        // When required, the card must be non-empty and at most 40 characters long; 41 characters
        // fail with the length error.
        if(prompted)
        {
            if(UtilitiesSDK.isEmpty(card))
            {
                identifier = StringTable.get(306);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(card.length() > 40)
            {
                identifier = StringTable.get(305);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }
        }

        // When required, the prompt must be non-empty, printable ASCII and at most 40 characters
        // long, and it must pass FormatChecker when that check is enabled. All failures after the
        // empty check share one identifier.
        if(requestCheckRequired)
        {
            if(UtilitiesSDK.isEmpty(prompt))
            {
                identifier = StringTable.get(308);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(!isPrintable(prompt))
            {
                identifier = StringTable.get(307);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(prompt.length() > 40)
            {
                identifier = StringTable.get(307);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(verificationRequired)
            {
                if(!FormatChecker.isValid(prompt))
                {
                    identifier = StringTable.get(307);
                    message = config.getMessage(identifier).getText();
                    throw new ControllerException(identifier, message);
                }
            }
        }

        // When required, the passcode must be non-empty, numeric and at most 40 characters long,
        // and it must pass FormatChecker when enabled. The numeric check runs before the length
        // check.
        if(passcodeRequired)
        {
            if(UtilitiesSDK.isEmpty(passcode))
            {
                identifier = StringTable.get(310);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(!UtilitiesSDK.isNumeric(passcode))
            {
                identifier = StringTable.get(309);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(passcode.length() > 40)
            {
                identifier = StringTable.get(309);
                message = config.getMessage(identifier).getText();
                throw new ControllerException(identifier, message);
            }

            if(promptCheckRequired)
            {
                if(!FormatChecker.isValid(passcode))
                {
                    identifier = StringTable.get(309);
                    message = config.getMessage(identifier).getText();
                    throw new ControllerException(identifier, message);
                }
            }
        }
    }

    /**
     * Accepts only characters from 32 (space) to 126 ('~'). An empty string returns true; "a b"
     * passes, while a tab (9) or 'é' (233) fails.
     */
    public static boolean isPrintable(String number)
    {
        for (int i=0; i < number.length(); i++)
        {
            char c = number.charAt(i);
            if(c < 32 || c > 126)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void execute()
    {
        try
        {
            // The session is prepared and saved even when no host is attached.
            prepareSession();
            // Context data is cleared after the session is prepared and before any screen shows.
            ContextDataManager.clear();

            if(host == null)
            {
                return;
            }

            if(FeatureFlags.isMultiStep())
            {
                host.show(ScreenFactory.createHome());
            }
            else
            {
                showPrompt();
            }
        }
        catch (ControllerException error)
        {
            // On failure, the error shows only if a host exists, but the flow always returns to
            // the menu.
            if(host != null)
            {
                host.showError(MessageFactory.fromException(error));
            }

            exitToMenu();
        }
    }

    public void handleSelection(int button) throws ControllerException
    {
        ItemGroup group = SessionHolder.getActiveCatalog().getItemGroup();

        // Button ids encode the list they come from and the index within it
        if (button == 0)
        {
            // Button 0 opens the controller's payload.
            launchPayload();
        }
        else if (button >= ScreenFactory.OPERATION && button < ScreenFactory.NOTE)
        {
            // The index is the offset from the range base: button OPERATION+2 selects the third
            // slot item and shows its prompt. Buttons outside every range are ignored.
            selectedItem = group.getSlotItems().get(button - ScreenFactory.OPERATION);
            showPrompt();
        }
        else if (button >= ScreenFactory.NOTE && button < ScreenFactory.ATTACHMENT)
        {
            AccountContent content = group.getNotes().get(button - ScreenFactory.NOTE);
            AppContext.getInstance().openContent(content.getContent());
        }
        else if (button >= ScreenFactory.ATTACHMENT && button < 4000)
        {
            // Attachments are the last range, which is capped at 4000.
            Attachment attachment = group.getAttachments().get(button - ScreenFactory.ATTACHMENT);
            host.show(ScreenFactory.createItem(attachment, 41));
        }
    }

    /**
     * Always throws. It uses the response text unless UtilitiesSDK.isEmpty rejects it, and otherwise falls back
     * to the given text.
     */
    private void throwEntryError(String text, Map.Entry<Integer,String> response) throws ControllerException
    {
        if(!UtilitiesSDK.isEmpty(response.getValue()))
        {
            throw new ControllerException(response.getValue());
        }
        else
        {
            throw new ControllerException(text);
        }
    }

    @Override
    public void onEvent(int event)
    {
        try
        {
            if(host != null)
            {
                int state = host.getState();

                // State 23 ends the flow; every other state hands the event to the subclass. With
                // no host, the event is dropped.
                if (state != 23)
                {
                    dispatchRequest(event);
                }
                else
                {
                    cancelAndReset(event);
                }
            }
        }
        catch (ControllerException error)
        {
            host.showError(MessageFactory.fromException(error));
        }
    }

    /**
     * The button is not used; the same exit-and-close pair ends the non-server path of
     * finishActivation.
     */
    private void cancelAndReset(int button) throws ControllerException
    {
        exitToMenu();
        AppContext.getInstance().closeFlow();
    }

    @Override
    public void onProgress(int action)
    {
        try
        {
            // Only a stalled flow sends a request; without one, finishActivation is called
            // directly.
            if (awaitingResult)
            {
                // Action 17 sends the pending request; any other action just marks the account as
                // not pending.
                if (action == 17)
                {
                    int state = host.getState();

                    ErrorMessages messages;

                    // The message source depends on the screen currently shown by the host
                    switch(state)
                    {
                        // The host state picks the config that supplies the labels and messages;
                        // any state not listed throws.
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 15:
                        case 16:
                        case 28:
                        case 29:
                        case 30:
                            messages = ((DefaultGroup)selectedItem).getDefaultConfig();
                            break;
                        case 32:
                        case 33:
                        case 34:
                            messages = ((CompositeConfig)selectedItem).getTransactionConfig();
                            break;
                        case 35:
                        case 36:
                        case 37:
                            messages = ((CompositeConfig)selectedItem).getDeviceConfig();
                            break;
                        default:
                            throw new ControllerException(StringTable.get(311));
                    }

                    String label, message;

                    // Mode 0 uses one pair of label and message keys; every other mode uses the
                    // second pair.
                    if(FeatureFlags.getMode() == 0)
                    {
                        label = messages.getLabel(StringTable.get(312)).getText();
                        message = messages.getMessage(StringTable.get(313)).getText();
                    }
                    else
                    {
                        label = messages.getLabel(StringTable.get(314)).getText();
                        message = messages.getMessage(StringTable.get(315)).getText();
                    }

                    String fallback = messages.getPrompt(StringTable.get(316)).getText();
                    String token = StringTable.get(317);

                    Map.Entry<Integer,String> response = ServerRequestManager.getInstance().sendRequest(label, FeatureFlags.getMode(), fallback, message, token, false);

                    // A key of 1 throws, using the response text or else this message. A key of 2
                    // clears pending, and any other key stores the PIN and sets pending.
                    if( response.getKey() == 1)
                    {
                        throwEntryError(message, response);
                    }
                    else if (response.getKey() == 2)
                    {
                        AppContext.getInstance().getCurrentAccount().setPending(false);
                    }
                    else
                    {
                        AccountInfo info = BackupManager.getCurrentCredential();

                        // The PIN is stored under the credential id, where fetchResponse reads it
                        // back when a stored key is used.
                        ServerRequestManager.getInstance().setStoredValue(
                                host.getString(ScreenFactory.PIN), info.getId());

                        AppContext.getInstance().getCurrentAccount().setPending(true);
                    }
                }
                else
                {
                    AppContext.getInstance().getCurrentAccount().setPending(false);
                }

                // The backup is only saved and awaitingResult only cleared if the request above
                // did not throw; on a key of 1 the error is shown, awaitingResult stays true and
                // finishActivation is not reached.
                BackupManager.getInstance().getBackup().setDirty(true);
                BackupManager.getInstance().persist();

                awaitingResult = false;
            }

            // Since awaitingResult was just cleared, this decision rests on the mode, the account
            // state, stalled and the force-retry flag.
            finishActivation();
        }
        catch(ControllerException error)
        {
            host.showError(MessageFactory.fromException(error));
        }
    }

    @Override
    public void cancel()
    {
        // Only host state 0 restarts the host; in any other state, cancel does nothing.
        if(host.getState() == 0)
        {
            host.start();
        }
    }
}
