/*
 * Drives a transaction-signing flow on a ControllerHost, dispatching user actions on
 * host.getState(). proceed leads through execute and proceedNext to sendAuthentication, which
 * signs with the counter and starts TransactionListTask. A chosen transaction is then stored and
 * signed by handleTransaction or handleConfirmation, and sent by sendResult. The
 * ContextDataManager entries TRANSACTION_LIST, SELECTED_TRANSACTION and RESPONSE carry data
 * between these steps, so a selection must be stored before confirming or sending reads it. The
 * static flags blocked, pendingRefresh, forceReset and inSigning are shared by all instances and
 * steer cancel.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.EntryFactory;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.OperationRequestHelper;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.controllers2.BaseTask;
import com.cyvevex.dp4mobile.common.managers.controllers2.TransactionListController;
import com.cyvevex.dp4mobile.common.managers.controllers2.TransactionListTask;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedItem;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;

import java.util.List;
import dsapp.protocol.client.requests.DsappRequest;
import lib.core.messaging.secure.ResponseStatus;
import platform.core.ui.flow.host.ControllerHost;
import java.util.Map;

public class TransactionController2 extends SelectionController {

    /**
     * Not assigned in this class; when true, cancel does nothing in state 20, nor in states 8, 13
     * and 39 on their non-interactive, not-signing branch.
     */
    public static boolean blocked = false;

    /**
     * Makes the next cancel in states 8, 13 or 39 show the transaction list; every cancel clears
     * it in its finally block, so it holds for one cancel only.
     */
    public static boolean pendingRefresh = false;

    /**
     * Decides cancel in state 7: true goes home, false defers to SelectionController.cancel. Only
     * the constructor assigns it here.
     */
    public static boolean forceReset = false;

    /**
     * True while a confirmation is being signed; it makes cancel in states 8, 13 and 39 defer to
     * the superclass instead of leaving for the list or menu.
     */
    public static boolean inSigning = false;

    /**
     * Also passed to ResponseProcessor where an ErrorMessages is expected, and supplies every
     * message, label and error text this class looks up by StringTable key.
     */
    private final ReaderConfig transactionModel;

    public TransactionController2(ReaderConfig transactionModel, ControllerHost host) {
        super(host);
        this.transactionModel = transactionModel;
        // The flags are static and outlive earlier controllers, so each new controller resets
        // three of them; blocked keeps its value.
        forceReset = false;
        inSigning = false;
        pendingRefresh = false;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void proceed() {
        // Authentication runs first only when the feature requires it and the model is locked or
        // active; otherwise the flow starts at account handling.
        if (FeatureFlags.isAuthenticationRequired() && (transactionModel.isLocked() || transactionModel.isActive())) {
            authenticate();
        } else {
            execute();
        }
    }

    @Override
    public void cancel() {
        try {

            // While AppContext reports busy, cancel does nothing except clear pendingRefresh.
            if (!AppContext.getInstance().busy) {

                // Dispatches on host.getState(); values not listed here do nothing.
                switch (host.getState()) {
                    case 0 :
                        // State 0 leaves the flow and goes home; states 1 and 2 only leave the
                        // flow.
                        exitToMenu();
                        AppContext.getInstance().showHome();
                        break;

                    case 1 :
                        if (!AppContext.getInstance().busy) {
                            exitToMenu();
                        }
                        break;

                    case 2 :
                        if (!AppContext.getInstance().busy) {
                            exitToMenu();
                        }
                        break;

                    case 7 :
                        if (forceReset) {
                            exitToMenu();
                            AppContext.getInstance().showHome();
                        } else {
                            super.cancel();
                        }
                        break;

                    case 8 :
                    case 13 :
                    case 39 :
                        // Precedence: a pending refresh wins; then a non-interactive flow outside
                        // signing leaves for the menu or, with return-to-list enabled, the list;
                        // interactive flows and signings defer to the superclass.
                        if (pendingRefresh) {
                            showTransactionList();
                        } else if (!transactionModel.getSettings().isInteractive() && !inSigning) {
                            if (!blocked) {
                                if (!FeatureFlags.isReturnToListEnabled()) {
                                    exitToMenu();
                                    AppContext.getInstance().finishFlow(true);
                                } else {
                                    showTransactionList();
                                }
                            }
                        } else {
                            super.cancel();
                        }
                        break;

                    case 20 :
                        if (!blocked) {
                            showTransactionList();
                        }
                        break;
                }
            }
        } catch(ControllerException excep) {
            host.showError(MessageFactory.fromException(excep));
        } finally {
            // Cleared even when an error is shown, so a refresh request never survives a cancel.
            pendingRefresh = false;
        }
    }

    @Override
    protected void execute() {
        try {
            // A valid notification skips account selection entirely.
            if (NotificationManager2.isNotificationValid()) {
                proceedNext();
            } else if (FeatureFlags.isMultiAccountEnabled() && FeatureFlags.isProfileSelectionEnabled() && FeatureFlags.getProfileCount() > 1) {
                host.show(ScreenFactory.profileSelectionScreen());
            } else {
                requireAccount();
                if (FeatureFlags.isMultiAccountEnabled()) {
                    // get(0): requireAccount made sure that the backup holds one.
                    AppContext.getInstance().setCurrentAccount(BackupManager.getInstance().getBackup().getProfiles().get(0));
                }
                proceedNext();
            }
        } catch (ControllerException excep) {
            host.showError(MessageFactory.fromException(excep));
            exitToMenu();
        }
    }

    @Override
    protected void handleNone() throws ControllerException {
        exitToMenu();
        AppContext.getInstance().showHome();
    }

    @Override
    public void handleOther(int action) {
        try {
            // Dispatches by the current host.getState() value. A FakeException from a confirmation is
            // treated as a cancel.
            switch (host.getState()) {
                case 7:
                    handleRetry(action);
                    break;

                case 8:
                case 39:
                    try {
                        handleConfirmation(action);
                    } catch (FakeException exc) {
                        cancel();
                    } finally {
                        // A signing that a prompt or an error ended is over as well.
                        inSigning = false;
                    }
                    break;

                case 13:
                case 46:
                    handleTransactionSelection(action);
                    break;

                case 20:
                case 40:
                    handleResponseAction(action);
                    break;
            }
        } catch (ControllerException excep) {
            host.showError(MessageFactory.fromException(excep));
        }
    }

    @Override
    protected void proceedNext() throws ControllerException {
        // With password entry required, the authentication screen is shown and later actions drive
        // signing; otherwise signing starts at once with a null PIN, which only the prompt path
        // replaces.
        if (FeatureFlags.isPasswordEntryRequired()) {
            host.show(ScreenFactory.authenticationScreen(transactionModel));
        } else {
            try {
                sendAuthentication(null);
            } catch (FakeException exc) {
                cancel();
            }
        }
    }

    /**
     * An unselected model only shows the transaction for review. Otherwise the transaction data is
     * parsed and answered at once. Without a password requirement, and with response.requiresConfirmation() false,
     * the response screen, the signature screen or a direct send is used. Every other case ends at
     * the signature screen.
     */
    public void handleTransaction(ParsedGroup transaction) throws ControllerException {
        try {
            if (transactionModel.isSelected()) {
                DigipassMessage request = DsappRequest.parse(transaction.getData()).getMessage();
                // A decode failure throws ControllerException out to the caller; only
                // FakeException is turned into a cancel here.
                ResponseStatus response = ResponseProcessor.parseResponse(request, transactionModel);
                if (!FeatureFlags.isPasswordEntryRequired() && !response.requiresConfirmation()){
                    // Interactive flows sign and show the response for review; non-interactive
                    // ones show the signature screen when the model is checked, else sign and send
                    // in one step.
                    if (transactionModel.getSettings().isInteractive()) {
                        finishWithResult(response, request);
                    } else {
                        if (transactionModel.isChecked()) {
                            host.show(ScreenFactory.signatureScreen(transactionModel, response));
                        } else {
                            processResponse(request, response.getCredentialIndex());
                        }
                    }
                } else {
                    AppContext.getInstance().startProcessing();
                    if (transactionModel.getSettings().isInteractive() && !FeatureFlags.isPasswordEntryRequired() && !response.requiresConfirmation()) {
                        finishWithResult(response, request);
                    } else {
                        host.show(ScreenFactory.signatureScreen(transactionModel, response));
                    }
                }
            } else {
                // startProcessing runs before the screen is shown in both the review and the
                // signature paths.
                AppContext.getInstance().startProcessing();
                host.show(ScreenFactory.transactionScreen(transactionModel, transaction));
            }
        } catch (FakeException exc) {
            cancel();
        }

    }

    /**
     * Always throws, like raiseEntryError, but first calls handleAction(31) when host.getState() is 0. The call
     * happens only when UtilitiesSDK.isEmpty accepts the entry value.
     */
    private void handleErrorEntry(String entryErrorKey, Map.Entry<Integer, String> entry) throws ControllerException {
        if (com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(entry.getValue())) {
            if (host.getState() == 0) {
                AppController.getInstance().handleAction(31);
            }
            throw new ControllerException(entryErrorKey);
        } else {
            throw new ControllerException(entry.getValue());
        }
    }

    /**
     * Signs with the PIN from host.getString(2) and the credential index response.getCredentialIndex(). It then keeps the
     * signature and shows it to be sent.
     */
    private void finishWithResult(ResponseStatus response, DigipassMessage cDTMRRequest) throws ControllerException, FakeException {
        vendor.dsapp.sdk.result.SignedResult result = ResponseProcessor.authenticate(host.getString(2), transactionModel, cDTMRRequest, response.getCredentialIndex(), transactionModel.isLocked());
        // Any earlier RESPONSE is removed before this one is stored; handleResponseAction reads it
        // back on action 10 to send it.
        ContextDataManager.remove(ContextDataManager.Type.RESPONSE);
        ContextDataManager.store(result, ContextDataManager.Type.RESPONSE);
        host.show(ScreenFactory.transactionResponseScreen(transactionModel, result));
    }

    @SuppressWarnings("unchecked")
    private void showTransactionList() {

        List<ParsedGroup> transactions =
                (List<ParsedGroup>) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST);

        // A missing or empty list leaves the flow for the menu; goToMenu errors are shown rather
        // than thrown.
        if (transactions == null || transactions.isEmpty()) {
            exitToMenu();
            try {
                AppContext.getInstance().goToMenu();
            } catch (ControllerException excep) {
                host.showError(MessageFactory.fromException(excep));
            }

        } else {
            host.show(ScreenFactory.transactionListScreen(transactionModel, transactions));
        }
    }

    @SuppressWarnings("unchecked")
    private void handleTransactionSelection(int position) throws ControllerException {

        // Position 0 always goes home; list entries are reported from 200 up.
        if (position == 0) {
            exitToMenu();
            AppContext.getInstance().showHome();
        } else {
            // For example, position 202 picks index 2, the third transaction; the choice is stored
            // as SELECTED_TRANSACTION for handleConfirmation, processResponse and
            // handleResponseAction to read.
            List<ParsedGroup> transactionList =
                    (List<ParsedGroup>) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST);

            // list positions start at 200
            ParsedGroup transaction = transactionList.get(position - 200);
            ContextDataManager.remove(ContextDataManager.Type.SELECTED_TRANSACTION);
            ContextDataManager.store(transaction, ContextDataManager.Type.SELECTED_TRANSACTION);

            handleTransaction(transaction);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleConfirmation(int action) throws ControllerException, FakeException {

        ParsedGroup transaction =
                (ParsedGroup) ContextDataManager.get(ContextDataManager.Type.SELECTED_TRANSACTION);

        // Action 0 goes home when the stored list holds exactly one transaction and otherwise
        // shows the list again.
        if (action == 0) {
            List<ParsedGroup> transactionList =
                    (List<ParsedGroup>) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST);

            if (transactionList.size() == 1) {
                exitToMenu();
                AppContext.getInstance().showHome();
            } else {
                host.show(ScreenFactory.transactionListScreen(transactionModel, transactionList));
            }
        } else if (action == 31) {
            // Action 31 opens the detail of the selected transaction by its id.
            openTransactionDetail(transaction.getId());
        } else {
            // For a selected model the stored data is parsed and signed through ResponseProcessor;
            // the other branch signs the parsed item values directly.
            if (transactionModel.isSelected()) {

                    inSigning = true;

                    DigipassMessage cdtmr = DsappRequest.parse(transaction.getData()).getMessage();

                    ResponseStatus response = ResponseProcessor.parseResponse(cdtmr, transactionModel);

                    if (transactionModel.getSettings().isInteractive()) {
                        finishWithResult(response, cdtmr);
                    } else {
                        processResponse(cdtmr, response.getCredentialIndex());
                    }

                    // Reached only when signing returns; on any exception the finally block in
                    // handleOther clears the flag instead.
                    inSigning = false;

            } else {
                // The slot count comes from the credential layout for the model's limit. Item
                // indices are 1-based and index 0 is skipped; with three slots, items at indices
                // 1, 2 and 3 fill slots 0 to 2, and an index above the count throws
                // ArrayIndexOutOfBoundsException. Unfilled slots stay null.
                int fieldCount = BackupManager.getCurrentCredential().getLayout(transactionModel.getLimit()).getCount();
                String[] responseText = new String[fieldCount];
                for (ParsedItem item : transaction.getItems()) {
                    if (item.getIndex() > 0) {
                        responseText[item.getIndex() - 1] = item.getValue();
                    }
                }

                // Set before any prompt, so the cancel that follows a FakeException from the
                // prompt still counts as signing; handleOther clears it afterwards.
                inSigning = true;

                vendor.dsapp.sdk.result.SignedResult transactionResult;
                String pin = null;
                // The secret is prompted for only when protection is on and nothing is cached;
                // otherwise the PIN comes from host.getString(2).
                if (FeatureFlags.isPinProtectionEnabled() && !SecretCache.hasSecret()) {
                    AccountInfo credential = BackupManager.getCurrentCredential();
                    String error;
                    Map.Entry<Integer, String> entry;

                    // PIN mode 0 takes error key 420 and any other mode 421; the hints below
                    // follow the same split with 422 and 423.
                    if (FeatureFlags.getPinMode() == 0) {
                        error = transactionModel.getError(StringTable.get(420)).getText();
                    } else {
                        error = transactionModel.getError(StringTable.get(421)).getText();
                    }

                    entry = requestPin(credential, error);
                    // Outcome 1 throws through raiseEntryError, and outcome 2 throws
                    // FakeException, which handleOther turns into a cancel.
                    if (entry.getKey() == 1) {
                        raiseEntryError(error, entry);
                        return;
                    } else if (entry.getKey() == 2) {
                        throw new FakeException();
                    } else if (entry.getKey() == 3) {

                        String hint;
                        if (FeatureFlags.getPinMode() == 0) {
                            hint = transactionModel.getMessage(StringTable.get(422)).getText();
                        } else {
                            hint = transactionModel.getMessage(StringTable.get(423)).getText();
                        }

                        Map.Entry<Integer, String> pinEntry =
                            EntryFactory.getInstance().buildEntry(hint,
                                    transactionModel.getLabel(StringTable.get(424)).getText(),
                                    transactionModel.getLabel(StringTable.get(425)).getText(),
                                    credential.getSerialNumber());
                        if (pinEntry.getKey() == 1) {
                            raiseEntryError(error, pinEntry);
                        } else if (pinEntry.getKey() == 2) {
                            throw new FakeException();
                        }
                        pin = pinEntry.getValue();
                    } else {
                        // Remaining outcomes use the stored value and cache it, so later signings
                        // skip the prompt.
                        pin = ServerRequestManager.getInstance().getStoredValue(credential.getId());
                        SecretCache.setSecret(pin);
                    }
                } else {
                    pin = host.getString(2);
                }

                // Unlike sendAuthentication, this signing uses the model's limit, the collected
                // field values and isLocked.
                transactionResult = DigipassSessionHelper.signTransactionsWithCounter(transactionModel, transactionModel.getLimit(), pin, responseText, transactionModel.isLocked());
                inSigning = false;

                // Interactive flows store and show the result for review, to be sent on action 10;
                // otherwise it is sent at once with the transaction id.
                if (transactionModel.getSettings().isInteractive()) {
                    ContextDataManager.remove(ContextDataManager.Type.RESPONSE);
                    ContextDataManager.store(transactionResult, ContextDataManager.Type.RESPONSE);
                    host.show(ScreenFactory.transactionResponseScreen(transactionModel, transactionResult));
                } else {
                    sendResult(transactionResult.getResponse(), transaction.getId());
                }
            }
        }
    }

    /**
     * Action 0 goes home. Action 18 with no PIN in host.getString(2) does nothing. Any other action signs
     * again with host.getString(2).
     */
    private void handleRetry(int action) throws ControllerException {

        if (action == 0){
            exitToMenu();
            AppContext.getInstance().showHome();
        } else {
            try {
                // retry authentication
                if (!(action == 18 && host.getString(2) == null) ) {
                    // A FakeException from the prompt becomes a cancel, while ControllerExceptions
                    // go up to handleOther.
                    sendAuthentication(host.getString(2));
                }
            }  catch (FakeException exc) {
                cancel();
            }
        }
    }

    private void handleResponseAction(int action) throws ControllerException {
        // Action 10 sends the stored RESPONSE for the stored selection, so finishWithResult and a
        // selection must have run first; any other action goes home.
        if (action == 10) {

            vendor.dsapp.sdk.result.SignedResult result =
                    (vendor.dsapp.sdk.result.SignedResult) ContextDataManager.get(ContextDataManager.Type.RESPONSE);

            ParsedGroup transaction =
                    (ParsedGroup) ContextDataManager.get(ContextDataManager.Type.SELECTED_TRANSACTION);

            sendResult(result.getResponse(), transaction.getId());

        } else {
            exitToMenu();
            AppContext.getInstance().showHome();
        }
    }

    private void processResponse(DigipassMessage request, int credentialIndex) throws ControllerException {
        try {
            ParsedGroup transaction =
                    (ParsedGroup) ContextDataManager.get(ContextDataManager.Type.SELECTED_TRANSACTION);

            // ResponseProcessor may prompt for the PIN first; a FakeException from that prompt
            // becomes a cancel instead of a send.
            vendor.dsapp.sdk.result.SignedResult response = ResponseProcessor.authenticate(host.getString(2), transactionModel, request, credentialIndex, transactionModel.isLocked());

            sendResult(response.getResponse(), transaction.getId());

        } catch (FakeException exc) {
            cancel();
        }
    }

    /**
     * Asks for the user's secret and returns the outcome code with its value.
     * @param credential
     * @param errorMessage
     */
    private Map.Entry<Integer, String> requestPin(AccountInfo credential, String errorMessage) {

        String warning;
        String hint;
        // PIN mode 0 uses warning key 426 and other modes 427; key 428 fills the slot that
        // ResponseProcessor.authenticate fills with its placeholder text, and 429 supplies the
        // label.
        if (FeatureFlags.getPinMode() == 0) {
            warning = transactionModel.getMessage(StringTable.get(426)).getText();
        } else {
            warning = transactionModel.getMessage(StringTable.get(427)).getText();
        }
        hint = transactionModel.getLabel(StringTable.get(428)).getText();

        // Same rule as in ResponseProcessor: biometrics need the catalog flag and a non-empty
        // stored value for the credential.
        boolean biometricAvailable = EncryptedResourceManager.getActiveCatalog().getConfiguration().isBiometricEnabled() && ServerRequestManager.getInstance().getStoredValue(credential.getId()) != null && !ServerRequestManager.getInstance().getStoredValue(credential.getId()).isEmpty();

        return ServerRequestManager.getInstance()
                .sendRequest(warning, FeatureFlags.getPinMode(), transactionModel.getLabel(StringTable.get(429)).getText(), errorMessage, hint, biometricAvailable);
    }




    /**
     * Signs with the given or a newly requested secret and starts the list task.
     * @param pin
     */
    private void sendAuthentication(String pin) throws ControllerException, FakeException {
        // proceedNext passes null and handleRetry passes host.getString(2); the value is replaced
        // only on the prompt path.
        String userPin = pin;
        if (FeatureFlags.isPinProtectionEnabled() && !SecretCache.hasSecret()) {
            AccountInfo credential = BackupManager.getCurrentCredential();
            String error;
            Map.Entry<Integer, String> entry;
            if (FeatureFlags.getPinMode() == 0) {
                error = transactionModel.getError(StringTable.get(430)).getText();
            } else {
                error = transactionModel.getError(StringTable.get(431)).getText();
            }

            // Error keys are 430 for PIN mode 0 and 431 otherwise; hints below split the same way
            // with 432 and 433.
            entry = requestPin(credential, error);

            // Outcome 1 goes through handleErrorEntry, which may also trigger action 31 in host
            // state 0; outcome 2 becomes FakeException for the caller to turn into a cancel.
            if (entry.getKey() == 1) {
                handleErrorEntry(error, entry);
                return;
            } else if (entry.getKey() == 2) {
                throw new FakeException();
            } else if (entry.getKey() == 3) {

                // Outcome 3 collects the PIN through EntryFactory with the credential serial
                // number; its outcomes 1 and 2 end as above.
                String hint;
                if (FeatureFlags.getPinMode() == 0) {
                    hint = transactionModel.getMessage(StringTable.get(432)).getText();
                } else {
                    hint = transactionModel.getMessage(StringTable.get(433)).getText();
                }

                Map.Entry<Integer, String> pinEntry =
                        EntryFactory.getInstance().buildEntry(
                                hint,
                                transactionModel.getLabel(StringTable.get(434)).getText(),
                                transactionModel.getLabel(StringTable.get(435)).getText(),
                                credential.getSerialNumber());

                if (pinEntry.getKey() == 1) {
                    handleErrorEntry(error, pinEntry);
                } else if (pinEntry.getKey() == 2) {
                    throw new FakeException();
                }

                userPin = pinEntry.getValue();
            } else {
                // Other outcomes use the stored value and cache it for later calls.
                userPin = ServerRequestManager.getInstance().getStoredValue(credential.getId());
                SecretCache.setSecret(userPin);
            }
        }

        // No field values are passed here. result.getResponse() is handed to the list task, which runs with
        // the message for key 436.
        vendor.dsapp.sdk.result.SignedResult result = DigipassSessionHelper.signTransactionsWithCounter(transactionModel, transactionModel.getIndex(), userPin, null, transactionModel.isActive());

        // The list task is built from this signature, so a signing failure throws before any task
        // starts.
        BaseTask listTask = new TransactionListTask(transactionModel, host, result.getResponse());
        String key = StringTable.get(436);
        String message = transactionModel.getMessage(key).getText();
        listTask.start(TransactionListTask.class.getName(), message, key);
    }

    private void openTransactionDetail(String location){
        // The stored list is dropped first, then a TransactionListController is started for the
        // given id with the message for key 437.
        ContextDataManager.remove(ContextDataManager.Type.TRANSACTION_LIST);

        BaseTask listTask = new TransactionListController(transactionModel, host, location);
        String key = StringTable.get(437);
        String message = transactionModel.getMessage(key).getText();
        listTask.start(TransactionListController.class.getName(), message, key);

    }

    private void sendResult(String response, String location) throws ControllerException {
        // The list is dropped whichever way the result leaves; multi-step flows hand response and
        // id to a TransactionListController, and single-step flows leave for the menu and show a
        // pairing request built from them.
        ContextDataManager.remove(ContextDataManager.Type.TRANSACTION_LIST);
        if (transactionModel.getSettings().isMultiStep()) {

            BaseTask listTask = new TransactionListController(transactionModel, host, response, location);
            String key = StringTable.get(438);
            String message = transactionModel.getMessage(key).getText();
            listTask.start(TransactionListController.class.getName(), message, key);

        } else {
            exitToMenu();
            AppContext.getInstance().showRequest(OperationRequestHelper.createPairingRequest(transactionModel, response, location));
        }
    }

    /**
     * Always throws. When UtilitiesSDK.isEmpty accepts the entry value, the message is the given error text;
     * otherwise the entry value itself is used.
     */
    private void raiseEntryError(String entryErrorKey, Map.Entry<Integer, String> entry) throws ControllerException {
        if (com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(entry.getValue())) {
            throw new ControllerException(entryErrorKey);
        } else {
            throw new ControllerException(entry.getValue());
        }
    }
}
