/*
 * Runs a host-driven secure-channel flow: a payload arrives from a scan, an external caller or the
 * server, is parsed, tied to a stored account, and sent on to acknowledgement, confirmation,
 * signing or request-sending screens and tasks. onEvent routes each host result by the current
 * screen state (SCAN, 39, 40, 46, 47) to handleSdkResult or a handleResultFor method.
 * handleSdkResult parses the payload and branches on message type. Steps hand the message and
 * action id to each other through ContextDataManager and rely on checkDeviceRegistered having set
 * the current account in AppContext. The setters must run before proceed or execute, since they
 * choose where the payload comes from. Failures travel as ControllerException and end up either
 * with the external caller through UriLaunchManager or as an error on the host.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.UriLaunchManager;
import com.cyvevex.dp4mobile.common.managers.controllers2.AlertTask;
import com.cyvevex.dp4mobile.common.managers.controllers2.SecureChannelTask;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.error.ErrorInfo;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.IdentifierValidator;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import com.cyvevex.message.exception.SecureMessagingSDKException;
import lib.core.messaging.secure.ResponseStatus;
import lib.core.messaging.secure.SecureMessageCodec;
import dsapp.protocol.client.requests.DsappRequest;
import vendor.dsapp.sdk.result.SignedResult;
import dsapp.protocol.client.requests.responses.DsappResponse;
import platform.core.ui.flow.host.ControllerHost;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SecureChannelController extends AbstractController
{

    /**
     * Set only by setCredential. When true, results and errors go to the external caller through
     * UriLaunchManager instead of to screens, and handleSdkResult accepts only message type 3.
     */
    private boolean valueProvided;

    /**
     * Payload that handleSdkResult parses when valueProvided is true and server mode is off.
     */
    private String providedValue;

    /**
     * Set when processOutcome starts a confirming AlertTask. While true, cancel goes straight back
     * to the home screen.
     */
    private boolean awaitingReply = false;

    /**
     * Set by buildRequest once a result request is built. cancel in state 47 does nothing while
     * this is false, and cancel clears it on every unlocked path.
     */
    private boolean pendingAction = false;

    /**
     * Switched on by setServerMode and never switched off here. It makes execute start a
     * SecureChannelTask and makes handleSdkResult read the payload from server-origin context
     * data.
     */
    private boolean serverMode = false;

    /**
     * Set in handleResultFor39 for five specific error identifiers. The next error in onEvent is
     * then shown on the host instead of being sent to the external caller, and the flag is
     * cleared.
     */
    private boolean errorReported;

    /**
     * Source of error texts, message texts, request templates, display options and the selection
     * flag that tightens the credential checks.
     */
    private TerminalConfig context;

    /**
     * Comes from setChallenge, or for type-3 messages is overwritten from server-origin
     * CHALLENGE_KEY data. Non-empty selects the action-id path. It is substituted into the result
     * request and signed in buildSignedRequest.
     */
    private String challenge;

    /**
     * Stored into ContextDataManager by execute in server mode. dispatchActionId reads it back
     * from there, not from this field.
     */
    private String actionId;

    /**
     * Third field of a settings payload, shown as the display name of the context.
     */
    private String deviceSerial;

    /**
     * Credential slot taken from the settings payload or from decodeAndCheck. buildRequest
     * authenticates against it.
     */
    private int slotIndex;

    /**
     * Sixth field of a settings payload. buildRequest uses it as the second detail value when the
     * account details have no separator.
     */
    private String secondaryField;

    public SecureChannelController(ControllerHost pHost, TerminalConfig pContext)
    {
        super(pHost);
        // The host is kept by the superclass; the context stays for the controller's whole life.
        this.context = pContext;
    }

    private void sendAck(DigipassMessage pMessage, ResponseStatus pInfo)
    {
        // Stored without an origin; handleResultFor39 later reads it back with the same
        // origin-less lookup.
        ContextDataManager.store(pMessage, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
        // Keeps the session alive while the acknowledgement screen waits for the user.
        AppContext.getInstance().retainSession();
        this.host.show(ScreenFactory.acknowledgement(this.context, pInfo));
    }

    private void processResponse(DigipassMessage pMessage, ResponseStatus pInfo) throws ControllerException
    {
        try
        {

            // With no host there is no PIN to read or screen to update, so the response is dropped
            // silently.
            if (this.host == null)
            {
                return;
            }
            // Authenticates with the PIN typed on the host and the credential slot named in the
            // decoded status.
            SignedResult vResult
                    =
                    ResponseProcessor
                            .authenticate(this.host
                                    .getString(ScreenFactory.PIN),
                                    this.context, pMessage, pInfo
                                            .getCredentialIndex(), this.context
                                            .isSelected());

            // External callers get the raw signed response; in-app flows go through processOutcome
            // for sending or confirmation.
            if (this.valueProvided)
            {
                UriLaunchManager.getInstance().sendWithData(vResult.getResponse());
            }
            else
            {

                this.processOutcome(pMessage, pInfo, vResult);
            }
        }
        catch(FakeException e)
        {
            // FakeException is handled like a user cancel rather than surfaced as an error.
            this.cancel();
        }

    }

    private void checkSecurityKey(DigipassMessage pMessage) throws ControllerException
    {
        // Selects the matching account first. Byte 2 makes checkDeviceRegistered use its
        // non-type-3 error identifier.
        this.checkDeviceRegistered(pMessage.userId, (byte) 2);
        // Decodes the response text with SecureMessageCodec into an integer code; decode failures
        // become a ControllerException in parseSecureCode.
        int vCode
                = this.parseSecureCode(ResponseProcessor.resolveResponse(pMessage, this.context));
        int vCurrentCode
                = BackupManager.getCredentialStore().getSecurityCode();
        // The code must equal the security code held by the credential store. For example, decoded
        // 1234 against stored 1234 passes, while 1235 throws.
        if (vCode != vCurrentCode)
        {
            String vId = StringTable.get(634);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }
    }

    private void parseSettings(DigipassMessage pMessage) throws ControllerException
    {
        this.checkDeviceRegistered(pMessage.userId, (byte) 3);
        String vResponse
                = ResponseProcessor.resolveResponse(pMessage, this.context);
        // The response is hex; its bytes are turned into text with the platform default charset
        // before splitting.
        byte[] vData
                = UtilitiesSDK.hexToBytes(vResponse);
        String vPlainText = new String(vData);
        String[] vParts
                = vPlainText.split(StringTable.get(635));
        // The payload must split into exactly six parts. Only parts 2, 3 and 5 (zero-based) are
        // read here.
        if (vParts.length != 6)
        {
            String vId = StringTable.get(637);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }

        this.deviceSerial = vParts[2];
        this.slotIndex
                = Integer.parseInt(vParts[3]);
        this.secondaryField = vParts[5];
        AccountInfo vInfo
                = BackupManager.getCredentialStore().getCredential(this.slotIndex);
        // Rejects the slot if the credential fails IdentifierValidator, or if the context is
        // selected but the credential has no PIN requirement.
        if (!IdentifierValidator.isValid(vInfo)
                || (this.context.isSelected()
                && vInfo.isPinRequired() == false))
        {
            String vId = StringTable.get(636);
            throw new ControllerException(vId, this.context.getError(vId).getText());
        }
        this.context.setDisplayName(this.deviceSerial);

        // Stored under the NOTIFICATION origin so buildRequest can fetch it after the user
        // confirms the settings screen.
        ContextDataManager.store(pMessage, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE,
                ContextDataManager.Origin.NOTIFICATION);
        this.host.show(ScreenFactory.settingsConfirmation(this.context));
    }

    private void dispatchActionId(DigipassMessage pMessage) throws ControllerException
    {
        // Reads the id that execute stored in context data, so a server-mode execute must have run
        // before this.
        this.actionId
                = (String) ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID,
                        ContextDataManager.Origin.NOTIFICATION);
        if (StringTable.get(638).equals(this.actionId))
        {
            this.parseSettings(pMessage);
        }
        else if (StringTable.get(639).equals(this.actionId))
        {

            this.completeAction(pMessage);
        }
        else
        {

            // Any action id other than the two known ones, including null, is rejected.
            String vId = StringTable.get(640);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }
    }

    private void handleEncryptedMessage(DigipassMessage pMessage) throws ControllerException
    {
        ResponseStatus vResponseStatus
                = this.decodeAndCheck(pMessage);

        // Decision tree: requiresResponse false goes to processOutcome with no signed result. If
        // true: offline mode, or confirmation required with acknowledge-only, leads to sendAck;
        // every other online case leads to processResponse.
        if (vResponseStatus.requiresResponse())
        {
            if (FeatureFlags.isOfflineMode())
            {

                this.sendAck(pMessage, vResponseStatus);
            }
            else
            {

                if (vResponseStatus.requiresConfirmation())
                {

                    if (vResponseStatus.isAcknowledgeOnly())
                    {

                        this.sendAck(pMessage, vResponseStatus);
                    }
                    else
                    {

                        this.processResponse(pMessage, vResponseStatus);
                    }
                }
                else
                {

                    this.processResponse(pMessage, vResponseStatus);
                }
            }
        }
        else
        {

            // Passing null is only possible because processOutcome reads the response only when
            // requiresResponse is true, which is false on this branch.
            processOutcome(pMessage, vResponseStatus, null);
        }
    }

    private void completeAction(DigipassMessage pMessage) throws ControllerException
    {
        // decodeAndCheck repeats this account lookup, so the account is selected twice with the
        // same error mode.
        this.checkDeviceRegistered(pMessage.userId, (byte) 3);

        try
        {
            ResponseStatus vResponseStatus
                    = this.decodeAndCheck(pMessage);
            // Kept for buildRequest, which authenticates against this slot after the user
            // confirms.
            this.slotIndex = vResponseStatus.getCredentialIndex();


            ContextDataManager.store(pMessage, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE,
                    ContextDataManager.Origin.NOTIFICATION);
            this.host.show(ScreenFactory.actionConfirmation(this.context, vResponseStatus));

        }
        catch(ControllerException e)
        {
            String vId = e.getIdentifier();
            String vExpId = StringTable.get(641);
            // For this one identifier the exception is rebuilt with a description looked up again
            // from the context; all other errors propagate unchanged.
            if (vId.equals(vExpId))
            {
                String vErrorDesc = this.context.getError(vExpId).getText();
                throw new ControllerException(vExpId, vErrorDesc);
            }
            else
            {
                throw e;
            }
        }

    }

    private AlertTask buildRequest() throws ControllerException, FakeException
    {
        // Expects the message stored under NOTIFICATION by parseSettings or completeAction.
        DigipassMessage vSdkMessage
                = (DigipassMessage) ContextDataManager
                .get(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE,
                        ContextDataManager.Origin.NOTIFICATION);
        String vPin = this.host.getString(ScreenFactory.PIN);
        SignedResult vResponse
                = ResponseProcessor.authenticate(vPin, this.context, vSdkMessage, this.slotIndex,
                        this.context.isSelected());


        // Removed only after authentication succeeds, so a failed authenticate leaves the message
        // available for another try.
        ContextDataManager.remove(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
        RequestParams vParams = this.context.getResultTemplate().build();

        String vValue = vResponse.getResponse();
        // Placeholders in the result template are replaced in turn: signed response, then
        // challenge, then the two account-detail values.
        StringUtils.replaceInFields(vParams, StringTable.get(642), vValue);


        StringUtils.replaceInFields(vParams, StringTable.get(643), this.challenge);
        String vSourceDetails = AppContext.getInstance().getCurrentAccount().getDetails();

        // Null details leave the two detail placeholders untouched.
        if (vSourceDetails != null)
        {
            // For example, details "a<sep>b" give a and b, while "a" with no separator gives a and
            // secondaryField. Parts after the second are ignored.
            String[] vPairs = vSourceDetails.split(StringTable.get(644));
            if (vPairs.length > 1)
            {
                StringUtils.replaceInFields(vParams, StringTable.get(646), vPairs[0]);
                StringUtils.replaceInFields(vParams, StringTable.get(645), vPairs[1]);
            }
            else
            {
                StringUtils.replaceInFields(vParams, StringTable.get(646), vPairs[0]);
                StringUtils.replaceInFields(vParams, StringTable.get(645), this.secondaryField);
            }
        }

        AlertTask vTask = new AlertTask(this.host, this.context, vParams);
        // Marks that a request now exists, which changes what cancel does in state 47.
        this.pendingAction = true;
        return vTask;
    }

    private AlertTask buildSignedRequest() throws ControllerException
    {
        RequestParams vParams = this.context.getSignatureTemplate().build();
        // The plain challenge, as hex, is signed with the current account's key (no PIN).
        DigipassMessage vSdkMessage = new DigipassMessage();
        try
        {
            // The challenge text is encoded with a charset named in the string table. An unknown
            // charset name becomes a ControllerException.
            vSdkMessage.challenge = UtilitiesSDK.bytesToHex(this.challenge.getBytes(StringTable.get(647)));
        }
        catch(UnsupportedEncodingException e)
        {
            String vId = StringTable.get(649);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }
        // Unlike buildRequest, this path uses neither the stored message nor the PIN, and leaves
        // pendingAction untouched.
        final String vValue = DigipassSessionHelper.signChallenge(vSdkMessage, this.context);
        StringUtils.replaceInFields(vParams, StringTable.get(648), vValue);

        AlertTask vTask = new AlertTask(this.host, this.context, vParams);
        return vTask;
    }

    private void handleResultFor47(int pResult) throws ControllerException
    {
        String vTag = StringTable.get(650);
        try
        {
            AlertTask vTask;
            switch(pResult)
            {
                // Result 17 builds and starts the result request; any other result exits to the
                // home screen.
                case 17:

                    vTask = this.buildRequest();
                    final String vMsg = this.context.getMessage(vTag).getText();
                    vTask.start(AlertTask.class.getName(), vMsg, vTag);
                    break;
                default:

                    this.exitToMenu();
                    AppContext.getInstance().showHome();

            }

        }
        catch(FakeException e)
        {
            this.cancel();
        }


    }

    private void handleResultFor39(int pResult) throws ControllerException
    {
        // Result 0 ends the flow: external callers get a plain callback, in-app users go home.
        if (pResult == 0)
        {

            this.exitToMenu();
            if (this.valueProvided)
            {
                UriLaunchManager.getInstance().sendCallback();
            }
            else
            {

                AppContext.getInstance().showHome();
            }
        }
        else
        {

            try
            {

                // Re-reads the message that sendAck stored without an origin and parses it again
                // to get the credential slot.
                DigipassMessage vSdkMessage
                        = (DigipassMessage) ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
                ResponseStatus vResponseStatus
                        = ResponseProcessor.parseResponse(vSdkMessage, this.context);
                String vPin = this.host.getString(ScreenFactory.PIN);
                SignedResult vResponse
                        = ResponseProcessor.authenticate(vPin, this.context, vSdkMessage,
                                vResponseStatus.getCredentialIndex(),
                                this.context.isSelected());
                if (this.valueProvided)
                {

                    // Same outcome as processResponse, except that the menu is left before the
                    // data goes to the external caller.
                    this.exitToMenu();
                    String vValue = vResponse.getResponse();
                    UriLaunchManager.getInstance().sendWithData(vValue);
                }
                else
                {

                    this.processOutcome(vSdkMessage, vResponseStatus, vResponse);
                }
            }
            catch(ControllerException e)
            {
                // These five identifiers set errorReported, so onEvent shows them on the host
                // instead of returning them to the external caller.
                if (StringTable.get(651).equals(e.getIdentifier())
                        || StringTable.get(652).equals(e.getIdentifier())
                        || StringTable.get(653).equals(e.getIdentifier())
                        || StringTable.get(654).equals(e.getIdentifier())
                        || StringTable.get(655).equals(e.getIdentifier()))
                {
                    this.errorReported = true;
                }
                throw e;
            }
            catch(FakeException e)
            {
                this.cancel();
            }
        }
    }

    private void handleResultFor46(int pResult) throws ControllerException
    {
        final String vMsgKey = StringTable.get(656);

        final String vTagWithSdkMsg = StringTable.get(657);

        try
        {

            AlertTask vTask;
            String vMessage;
            switch(pResult)
            {
                // Result 30 sends the result request online; offline it keeps the session and
                // shows a pending screen instead.
                case 30:
                    if (FeatureFlags.isOfflineMode())
                    {
                        AppContext.getInstance().retainSession();
                        this.host.show(ScreenFactory.pendingResult(this.context));
                    }
                    else
                    {
                        vTask = this.buildRequest();
                        vMessage = this.context.getMessage(vMsgKey).getText();
                        vTask.start(AlertTask.class.getName(), vMessage, vMsgKey);
                    }
                    break;
                // Result 31 sends a locally signed challenge; any other result goes home.
                case 31:
                    // The plain challenge is signed locally before being sent
                    vTask = this.buildSignedRequest();
                    vMessage = this.context.getMessage(vTagWithSdkMsg).getText();
                    vTask.start(AlertTask.class.getName(), vMessage, vTagWithSdkMsg);
                    break;
                default:

                    this.exitToMenu();
                    AppContext.getInstance().showHome();
                    break;

            }

        }
        catch(FakeException e)
        {

            this.cancel();
        }

    }

    private void handleResultFor40(int pResult) throws ControllerException
    {
        // Checked in order: 29 opens settings; then external-caller handling; then close when
        // launched externally with close-on-finish; otherwise home.
        if (pResult == 29)
        {

            this.exitToMenu();
            AppContext.getInstance().showSettings(false);
        }
        else if (this.valueProvided)
        {

            this.exitToMenu();
            if (pResult == 0)
            {
                UriLaunchManager.getInstance().sendCallback();
            }
            else
            {

                // Any non-zero result other than 29 sends this fixed string to the external caller
                // as data.
                String vDummy = StringTable.get(658);
                UriLaunchManager.getInstance().sendWithData(vDummy);
            }
        }
        else if (FeatureFlags.isLaunchedExternally()
                && FeatureFlags.closeOnFinish() == true)
        {
            this.host.finish();
        }
        else
        {

            this.exitToMenu();
            AppContext.getInstance().showHome();
        }
    }

    private RequestParams buildStatusInfo(DigipassMessage pMessage, SignedResult pResponse)
    {
        // Builds a fresh request from the result template and fills in the message data and the
        // signed response.
        RequestParams vParams
                = this.context.getResultTemplate().build();
        String vValue = pMessage.data;
        StringUtils.replaceInFields(vParams, StringTable.get(659), vValue);

        vValue = pResponse.getResponse();
        StringUtils.replaceInFields(vParams, StringTable.get(660), vValue);
        return vParams;
    }

    private void processOutcome(DigipassMessage pMessage, ResponseStatus pResponseStatus,
            SignedResult pResponse) throws ControllerException
    {
        // A result is sent only when the status requires a response and the context is set to send
        // results. Otherwise a transaction confirmation screen is shown.
        if ((pResponseStatus.requiresResponse())
                && (this.context.sendsResult() == true))
        {

            RequestParams vParams
                    = this.buildStatusInfo(pMessage, pResponse);
            // Confirming contexts send through an AlertTask and set awaitingReply. The others send
            // at once and leave the menu.
            if (this.context.confirmsResult() == true)
            {
                this.awaitingReply = true;
                AlertTask vTask = new AlertTask(this.host, this.context, vParams);

                String vTag = StringTable.get(661);
                String vMsg
                        = this.context.getMessage(vTag).getText();
                vTask.start(AlertTask.class.getName(), vMsg, vTag);
            }
            else
            {

                AppContext.getInstance().sendRequest(vParams);
                this.exitToMenu();
            }
        }
        else
        {

            this.host.show(ScreenFactory.transactionConfirmation(this.context,
                    pResponseStatus,
                    pResponse,
                    this.valueProvided,
                    this.context.getDisplayOption(),
                    this.context.getTitleOption(),
                    this.context.getStyleOption()));
        }
    }

    private int parseSecureCode
            (String pMessage) throws ControllerException
    {
        try
        {
            // The decoded secure message's code is what checkSecurityKey compares with the stored
            // code.
            return SecureMessageCodec.decode(pMessage).getCode();
        }
        catch(SecureMessagingSDKException e)
        {

            String vId = StringTable.get(662);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }

    }

    private ResponseStatus
    decodeAndCheck(DigipassMessage pMessage) throws ControllerException
    {
        // Byte 3 selects the type-3 error identifier if no account matches the message's user id.
        this.checkDeviceRegistered(pMessage.userId, (byte) 3);
        ResponseStatus vResponseStatus
                = ResponseProcessor.parseResponse(pMessage, this.context);
        AccountInfo vInfo
                = BackupManager.getCredentialStore().getCredential(vResponseStatus.getCredentialIndex());
        // Same credential rule as parseSettings, but with its own error identifier.
        if (!IdentifierValidator.isValid(vInfo)
                || (this.context.isSelected()
                && vInfo.isPinRequired() == false))
        {
            String vId = StringTable.get(663);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }
        return vResponseStatus;
    }

    // Selects the stored account whose serial number matches the message, or fails
    private void checkDeviceRegistered(String pSerial, byte pErrCode) throws ControllerException
    {
        // Scans the stored backup accounts in order and stops at the first match.
        List<AccountEntry> vAccounts
                = BackupManager.getInstance().getBackup().getAccounts();
        AccountEntry vAcc = null;
        int vCount = 0;
        while (vCount < vAccounts.size()
                && vAcc == null)
        {
            AccountEntry vCurrent = vAccounts.get(vCount);
            AccountInfo vInfo
                    = BackupManager.createCredential(vCurrent);
            // Accounts for which createCredential returns null are skipped instead of failing the
            // search.
            if (vInfo != null)
            {
                // Comparison ignores case, so serial "ab12" matches "AB12".
                int vResult
                        = pSerial.compareToIgnoreCase(vInfo.getSerialNumber());
                if (vResult == 0)
                {
                    vAcc = vCurrent;
                }
            }
            ++vCount;
        }

        if (vAcc == null)
        {
            // Mode 3 (decodeAndCheck, parseSettings, completeAction) and any other mode (such as 2
            // from checkSecurityKey) raise different error identifiers.
            if (pErrCode == 3)
            {
                String vId = StringTable.get(664);
                String vDesc = this.context.getError(vId).getText();
                throw new ControllerException(vId, vDesc);
            }
            String vId = StringTable.get(665);
            String vDesc = this.context.getError(vId).getText();
            throw new ControllerException(vId, vDesc);
        }
        // Later steps such as buildRequest read the account's details through this current-account
        // setting.
        AppContext.getInstance().setCurrentAccount(vAcc);
    }

    @Override
    public void proceed()
    {
        // Authentication is required only when the feature flag is on and the context is selected;
        // otherwise execute runs directly.
        if (FeatureFlags.isAuthenticationRequired()
                && this.context.isSelected())
        {
            this.authenticate();
        }
        else
        {
            this.execute();
        }
    }

    @Override
    public void cancel()
    {
        try
        {
            // A pending confirming send takes priority over every state-based rule.
            if (this.awaitingReply == true)
            {
                this.exitToMenu();
                AppContext.getInstance().showHome();
            }
            else if (!AppContext.getInstance().locked)
            {
                if (this.host.getState() == 39)
                {
                    // In state 39 the first stored account is checked. If it is still pending
                    // activation, all accounts are cleared, the backup is persisted and the host
                    // finishes.
                    AccountInfo vCurrentAccount
                            = BackupManager.createCredential(
                                    BackupManager.getInstance()
                                            .getBackup().getAccounts().get(0));

                    if (vCurrentAccount.isPendingActivation())
                    {

                        BackupManager.getInstance().getBackup().getAccounts().clear();
                        BackupManager.getInstance().persist();
                        this.host.finish();
                    }
                }
                else if (this.host.getState() == ScreenFactory.SCAN)
                {
                    this.host.show(ScreenFactory.startScreen(this.context));
                }
                else if (this.host.getState() == 47
                        && !this.pendingAction)
                {
                    // Nothing to do on this screen while no request is pending
                }
                else
                {
                    this.exitToMenu();
                    AppContext.getInstance().showHome();
                }
                // Clears pendingAction so a later cancel in state 47 is a no-op again.
                this.pendingAction = false;
            }
        }
        catch(ControllerException e)
        {

            this.host.showError(MessageFactory.fromException(e));
        }
    }

    @Override
    public void onProgress(int pStatus)
    {
        try
        {
            if (!AppContext.getInstance().locked)
            {
                // Progress is acted on only while the scan screen is showing and the app is
                // unlocked.
                if (this.host.getState() == ScreenFactory.SCAN)
                {
                    // Status 17 deletes the current account and persists. The user then sees the
                    // account list if any accounts remain, or activation if none remain.
                    if (pStatus == 17)
                    {
                        BackupManager.getInstance().getBackup()
                                .removeAccount(AppContext.getInstance().getCurrentAccount());
                        BackupManager.getInstance().persist();
                        AppContext.getInstance().setCurrentAccount(null);
                        if (BackupManager.getInstance().getBackup()
                                .getAccounts().size() > 0)
                        {
                            this.exitToMenu();
                            AppContext.getInstance().showAccountList();
                        }
                        else
                        {

                            this.exitToMenu();
                            AppContext.getInstance().showActivation(false);
                        }
                    }
                    else
                    {
                        this.exitToMenu();
                        AppContext.getInstance().showAccountList();
                    }
                }
            }
        }
        catch(ControllerException e)
        {

            this.host.showError(MessageFactory.fromException(e));
        }

    }

    @Override
    public void onEvent(int pStatus)
    {
        try
        {
            // The host's current screen state decides which handler reads the result; other states
            // ignore it.
            switch(this.host.getState())
            {
                case ScreenFactory.SCAN:
                    this.handleSdkResult(pStatus);
                    break;
                case 39:
                    this.handleResultFor39(pStatus);
                    break;
                case 40:
                    this.handleResultFor40(pStatus);
                    break;
                case 46:
                    this.handleResultFor46(pStatus);
                    break;
                case 47:
                    this.handleResultFor47(pStatus);
                    break;
                default:
                    break;
            }
        }
        catch(ControllerException e)
        {
            // External-caller errors go back through UriLaunchManager unless errorReported asked
            // for one on-host display. Otherwise the error is shown on the app controller's host
            // and the flag is cleared.
            if (this.valueProvided && !this.errorReported)
            {
                this.exitToMenu();
                UriLaunchManager.getInstance().sendError(e);
            }
            else
            {
                this.errorReported = false;
                if (AppContext.getInstance() != null
                        && AppController.getInstance().getHost() != null)
                {
                    AppController.getInstance().getHost().showError(MessageFactory.fromException(e));
                }
            }
        }


    }

    @Override
    protected void execute()
    {
        final String vTag = StringTable.get(666);
        try
        {
            if (this.serverMode)
            {
                // Stores the action id under NOTIFICATION so dispatchActionId can read it when the
                // task's result arrives.
                ContextDataManager.store(this.actionId, ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID,
                        ContextDataManager.Origin.NOTIFICATION);
                SecureChannelTask vTask = new SecureChannelTask(this.host, this.context,
                        BackupManager.getCredentialStore().getActiveCredential(),
                        this.challenge);
                final String vMsg = this.context.getMessage(vTag).getText();
                vTask.start(SecureChannelTask.class.getName(), vMsg, vTag);
            }
            else
            {
                // Clears any earlier account so checkDeviceRegistered selects a new one from this
                // payload.
                AppContext.getInstance().setCurrentAccount(null);
                if (this.valueProvided)
                {

                    // Skips the scan screen: 17 is non-zero, so handleSdkResult parses
                    // providedValue at once.
                    this.handleSdkResult(17);
                }
                else
                {

                    this.host.show(ScreenFactory.startScreen(this.context));
                }
            }
        }
        catch(ControllerException e)
        {

            if (this.valueProvided)
            {
                this.exitToMenu();
                UriLaunchManager.getInstance().sendError(e);
            }
            else if (StringTable.get(667).equals(e.getIdentifier()))
            {
                this.host.showError(MessageFactory.fromException(e, true));
            }
            else
            {

                this.host.showError(MessageFactory.fromException(e));
                this.exitToMenu();
            }
        }
    }

    public void handleSdkResult(int pResult) throws ControllerException
    {
        // Result 0 means nothing was captured, so the flow returns home.
        if (pResult == 0)
        {

            this.exitToMenu();
            AppContext.getInstance().showHome();

        }
        else
        {
            String vResultValue
                    = null;
            // Payload source depends on the mode: server-origin context data, the value from
            // setCredential, or the text scanned on the host.
            if (this.serverMode)
            {
                vResultValue
                        = (String) ContextDataManager
                        .get(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE,
                                ContextDataManager.Origin.SERVER);
            }
            else if (this.valueProvided)
            {
                vResultValue = this.providedValue;
            }
            else
            {

                vResultValue = this.host.getString(ScreenFactory.SCANNED_TEXT);
            }


            DsappResponse vResponse
                    = DsappRequest.parse(vResultValue);
            // A non-zero return code is mapped to an error in mode 3 before the message is looked
            // at.
            if (vResponse.getReturnCode() != 0)
            {
                ErrorInfo vErrInfo = DigipassSessionHelper
                        .mapErrorWithMode(this.context,
                                vResponse.getReturnCode(),
                                (byte) 3);

                throw new ControllerException(vErrInfo);
            }
            DigipassMessage vSdkMessage
                    = vResponse.getMessage();
            // External callers may only deliver type-3 messages.
            if (this.valueProvided == true
                    && vSdkMessage.type != 3)
            {
                String vId = StringTable.get(668);
                String vDesc = this.context.getError(vId).getText();
                throw new ControllerException(vId, vDesc);
            }

            switch(vSdkMessage.type)
            {

                // Type 2 checks the security key and shows a validated message; type 3 runs the
                // challenge flows; type 0 starts an application.
                case 2:
                    this.checkSecurityKey(vSdkMessage);
                    this.host.showMessage(MessageFactory.securityKeyValidated(this.context));
                    break;
                case 3:
                    // Overwrites any challenge from setChallenge with the server-stored value,
                    // which may be empty.
                    this.challenge
                            = (String) ContextDataManager.get(ContextDataManager.Type.CHALLENGE_KEY,
                                    ContextDataManager.Origin.SERVER);
                    // The action-id path is taken only when UtilitiesSDK.isEmpty returns false for the stored
                    // challenge.
                    if (!UtilitiesSDK.isEmpty(this.challenge))
                    {

                        this.dispatchActionId(vSdkMessage);
                    }
                    else
                    {

                        this.handleEncryptedMessage(vSdkMessage);
                    }
                    break;
                case 0:
                    // Type 0 needs an item group code, used as the application name.
                    String vApplicationName
                            = EncryptedResourceManager.getActiveCatalog().getItemGroup().getCode();
                    if (vApplicationName == null)
                    {
                        String vId = StringTable.get(668);
                        String vDesc = this.context.getError(vId).getText();
                        throw new ControllerException(vId, vDesc);
                    }
                    // Every slot item whose name matches the application name, ignoring case, is
                    // checked, and a locked transaction config rejects the start.
                    for (GroupEntry vOp : EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems())
                    {
                        if (vOp.getName().toLowerCase()
                                .equals(vApplicationName.toLowerCase()))
                        {
                            CompositeConfig vConfig = (CompositeConfig) vOp;
                            if (vConfig.getTransactionConfig().isLocked())
                            {
                                String vErrorId = StringTable.get(669);
                                String vDesc = this.context.getError(vErrorId).getText();
                                throw new ControllerException(vErrorId, vDesc);
                            }
                        }
                    }
                    // indexOf gives -1 if this context is not among the account model's items;
                    // that value is passed on as is.
                    int vIndex = EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems().indexOf(this.context);
                    AppContext.getInstance().startApplication(vSdkMessage, vApplicationName, this.host, vIndex);
                    break;
                default:

                    // Unsupported type... error...
                    String vId = StringTable.get(668);
                    String vDesc = this.context.getError(vId).getText();
                    throw new ControllerException(vId, vDesc);
            }
        }
    }

    public void setCredential(String pCredential)
    {
        // Switches the controller into external-caller mode for the rest of its life.
        this.valueProvided = true;
        this.providedValue = pCredential;
    }

    public void setChallenge(String pChallenge)
    {
        // Used as a placeholder value and for signing; handleSdkResult may overwrite it for type-3
        // messages.
        this.challenge = pChallenge;
    }

    public void setActionId(String pActionId)
    {
        // Only reaches dispatchActionId through execute's server-mode store.
        this.actionId = pActionId;
    }

    public void setServerMode()
    {
        // No setter turns server mode off again.
        this.serverMode = true;
    }

}
