/*
 * Turns an incoming URI into the start of an operation. handleUri cuts the URI after a marker
 * string, splits the rest into an operation name and a query, then dispatches. A launch request
 * goes through UriLaunchManager. A name found among the session's item group entries starts a form
 * or standard operation, and any other name is looked up as a slot of the current account. Each
 * path checks its input values before it pushes a controller on AppController and starts it.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationStateImpl;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.managers.controllers.FormOperation;
import com.cyvevex.dp4mobile.common.managers.controllers.TransactionController;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.AppModels;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.ActivationCalc;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.util.Hashtable;
import java.util.List;

import vendor.dsapp.core.wrapper.result.DsappCounterTable;
import strings.StringTable;

public class UriRouter {
    /**
     * Checks the parameter-launch values: openmode and data may not exceed 40 characters, and
     * appname must be at most 40 and accepted by DataEntryController. Null or empty values pass,
     * and every failure uses id 2175 with the message given by the caller.
     */
    private static void validateFields(String errorMsg, String openmode, String appname, String data) throws ControllerException {
        if (!HexUtils.isNullOrEmpty(openmode) && openmode.length() > 40) {
            throw new ControllerException(StringTable.get(2175), errorMsg);
        }
        if (!HexUtils.isNullOrEmpty(appname) && (appname.length() > 40 || !DataEntryController.isValidApplicationName(appname))) {
            throw new ControllerException(StringTable.get(2175), errorMsg);
        }
        if (!HexUtils.isNullOrEmpty(data) && data.length() > 40) {
            throw new ControllerException(StringTable.get(2175), errorMsg);
        }
    }

    private static void validateOperationFields(String errorMsg, DefaultGroup db, String openmode, String user, String password, String transpyne, String data) throws ControllerException {
        // Read once, then used for both the input mode of user and password and the layout length
        // limit on data.
        AccountInfo credential = BackupManager.getCurrentCredential();
        if (!HexUtils.isNullOrEmpty(openmode) && openmode.length() > 10) {
            throw new ControllerException(StringTable.get(2176), errorMsg);
        }
        if (!HexUtils.isNullOrEmpty(user)) {
            // The account's input mode picks the character rule. Only one of wrongAlphanumeric and
            // wrongNumeric can be true. User length is capped by FeatureFlags.getMaxUserIdLength().
            boolean wrongAlphanumeric = credential.isAlphanumericInput() ? !HexUtils.isAlphanumeric(user) : false;
            boolean wrongNumeric = !credential.isAlphanumericInput() ? !HexUtils.isNumeric(user) : false;
            boolean tooLong = user.length() > FeatureFlags.getMaxUserIdLength();
            if (wrongAlphanumeric || wrongNumeric || tooLong) {
                throw new ControllerException(StringTable.get(2176), errorMsg);
            }
        }
        if (!HexUtils.isNullOrEmpty(password)) {
            boolean wrongAlphanumeric = credential.isAlphanumericInput() ? !HexUtils.isAlphanumeric(password) : false;
            boolean wrongNumeric = !credential.isAlphanumericInput() ? !HexUtils.isNumeric(password) : false;
            // The password is checked after launchFormOperation has uppercased it; anything longer
            // than 91 characters is refused.
            boolean tooLong = password.length() > 91;
            if (wrongAlphanumeric || wrongNumeric || tooLong) {
                throw new ControllerException(StringTable.get(2176), errorMsg);
            }
        }
        if (!HexUtils.isNullOrEmpty(transpyne) && transpyne.length() > 40) {
            throw new ControllerException(StringTable.get(2176), errorMsg);
        }
        // data is limited only for a challenge-response setup with a challenge field, and then by
        // the first length of layout 0; with a length of 8, nine characters are refused.
        boolean isCR = FeatureFlags.hasChallengeField() && FeatureFlags.isChallengeResponse();
        if (!HexUtils.isNullOrEmpty(data) && isCR && data.length() > credential.getLayout(0).getLengths()[0]) {
            throw new ControllerException(StringTable.get(2176), errorMsg);
        }
    }

    /**
     * Splits the query into pieces and each piece into key and value, keeping only pieces that
     * split into exactly two parts. Keys are stored lowercased and values as given, and a repeated
     * key keeps its last value.
     */
    private static Hashtable<String, String> parseQuery(String query) {
        Hashtable<String, String> parameters = new Hashtable<>();
        String[] params = StringUtils.split(query, StringTable.get(2177));
        for (int i = 0; i < params.length; i++) {
            String[] pair = StringUtils.split(params[i], StringTable.get(2178));
            if (pair.length == 2) {
                parameters.put(pair[0].toLowerCase(), pair[1]);
            }
        }
        return parameters;
    }

    public static void handleUri(String uri) {
        String operationName = null;
        boolean isLaunchRequest = true;
        ControllerException pendingError;
        try {
            // A failure here is held in pendingError and thrown only after parsing, so it is
            // reported like any later error.
            AppController.getInstance().setExternalLaunch(true);
            pendingError = null;
        } catch (Exception ex) {
            // a ControllerException may arrive here without being declared
            if (!(ex instanceof ControllerException)) {
                throw ex;
            }
            pendingError = (ControllerException) ex;
        }
        Hashtable<String, String> parameters = null;
        ControllerException error = null;
        try {
            // The text after the first occurrence of the marker is split; the first part is the
            // operation name and the second, if present, the query. With no query, parameters
            // stays null, and the later launch methods check for that.
            String[] parts = StringUtils.split(uri.substring(uri.indexOf(StringTable.get(2179)) + StringTable.get(2179).length()), StringTable.get(2180));
            if (parts.length > 1) {
                operationName = parts[0];
                parameters = parseQuery(parts[1]);
            } else if (parts.length == 1) {
                operationName = parts[0];
            }
            // Only the launch name has its parameters parsed here; any other name, null included,
            // marks the request as not a launch.
            if (StringTable.get(2181).equalsIgnoreCase(operationName)) {
                UriLaunchManager.getInstance().parseParams(parameters);
            } else {
                isLaunchRequest = false;
            }
        } catch (Exception ex) {
            // a ControllerException may arrive here without being declared
            if (!(ex instanceof ControllerException)) {
                throw ex;
            }
            error = (ControllerException) ex;
        }
        // errors while parsing are always shown locally, later errors of a launch request go back to the caller
        boolean reportToCaller = false;
        if (error == null) {
            try {
                if (pendingError != null) {
                    throw pendingError;
                }
                // Action 18 is taken instead of an operation when activation is required but
                // missing, or when no operation name was given.
                if (FeatureFlags.isActivationRequired() && !BackupManager.getInstance().getBackup().isActivated()) {
                    AppController.getInstance().handleAction(18);
                    return;
                }
                if (HexUtils.isNullOrEmpty(operationName)) {
                    AppController.getInstance().handleAction(18);
                    return;
                }
                if (isLaunchRequest) {
                    UriLaunchManager.getInstance().startSelectedOperation();
                    return;
                }
                ItemGroup operationsModel = SessionHolder.getModel().getItemGroup();
                List<GroupEntry> operations = operationsModel.getSlotItems();
                // The first entry whose name matches ignoring case is used; a DefaultGroup opens a
                // form operation and any other entry is treated as a CompositeConfig.
                for (int i = 0; i < operations.size(); i++) {
                    GroupEntry operation = operations.get(i);
                    if (operation.getName().equalsIgnoreCase(operationName)) {
                        if (operation instanceof DefaultGroup) {
                            launchFormOperation((DefaultGroup) operation, parameters);
                        } else {
                            launchStandardOperation((CompositeConfig) operation, parameters);
                        }
                        return;
                    }
                }
                // A name not found among the entries falls through to the account's slots.
                launchOperationByName(operationName, parameters);
                return;
            } catch (ControllerException ce) {
                error = ce;
                reportToCaller = isLaunchRequest;
            }
        }
        if (reportToCaller) {
            UriLaunchManager.getInstance().sendError(error);
        } else {
            AppController.getInstance().getHost().showError(MessageFactory.fromException(error));
        }
    }

    private static void launchOperationByName(String name, Hashtable<String, String> initialValues) throws ControllerException {
        AccountEntry account;
        AppModels model = SessionHolder.getModel();
        ErrorMessages errors = model.getConfigModel();
        String requestErrorId = StringTable.get(2182);
        String requestError = errors.getError(requestErrorId).getMessage();
        String accountErrorId = StringTable.get(2183);
        String accountError = errors.getError(accountErrorId).getMessage();
        // The account name is taken out of the shared table; it is required when multiple accounts
        // are enabled.
        String accName = initialValues != null ? initialValues.remove(StringTable.get(2184)) : null;
        if (HexUtils.isNullOrEmpty(accName) && FeatureFlags.isMultiAccountEnabled()) {
            throw new ControllerException(requestErrorId, requestError);
        }
        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
        AccountInfo credential = null;
        if (!HexUtils.isNullOrEmpty(accName)) {
            AccountInfo candidate = null;
            account = null;
            // Every account is turned into a credential and compared by name without stopping, so
            // the last match wins; no match raises the account error.
            for (int i = 0; i < accounts.size(); i++) {
                AccountEntry entry = accounts.get(i);
                candidate = BackupManager.createCredential(entry);
                if (accName.equalsIgnoreCase(candidate.getName())) {
                    account = entry;
                    credential = candidate;
                }
            }
            if (account == null) {
                throw new ControllerException(accountErrorId, accountError);
            }
            AppContext.getInstance().setCurrentAccount(account);
        } else if (accounts.size() > 0) {
            account = accounts.get(0);
            AppContext.getInstance().setCurrentAccount(account);
            credential = BackupManager.createCredential(account);
        } else {
            credential = BackupManager.createCredential(null);
        }
        // A missing or unusable credential leads to action 18 rather than an error.
        if (credential == null || !credential.isUsable()) {
            AppController.getInstance().handleAction(18);
            return;
        }
        List<Object> slots = SessionHolder.getModel().getAccountModel().getItems();
        SlotModel target = null;
        // Stops at the first SlotModel whose label matches ignoring case and whose priority is 1
        // or 2; other item types in the list are skipped.
        for (int i = 0; target == null && i < slots.size(); i++) {
            if (slots.get(i) instanceof SlotModel) {
                SlotModel slot = (SlotModel) slots.get(i);
                if (slot.getLabel().equalsIgnoreCase(name) && (slot.getPriority() == 1 || slot.getPriority() == 2)) {
                    target = slot;
                }
            }
        }
        if (target == null) {
            throw new ControllerException(requestErrorId, requestError);
        }
        // A slot with defaults is sent as a request built from its user profile, and no field
        // values are read.
        if (!target.getDefaults().isEmpty()) {
            RequestParams params = DigipassSessionHelper.getUserProfile(target);
            AppController.getInstance().handleRequest(params);
            return;
        }
        // The layout is fetched before isLaunchable is checked, and its count sets how many values
        // are read.
        DsappCounterTable.Entry layout = credential.getLayout(target.getLayoutId());
        if (!FeatureFlags.isLaunchable(target)) {
            AppController.getInstance().handleAction(18);
            return;
        }
        int fieldCount = layout.getCount();
        // For such slots no values are read or checked, and an empty array is stored.
        if (FeatureFlags.ignoresDataFields(target)) {
            fieldCount = 0;
        }
        String[] values = new String[fieldCount];
        if (fieldCount > 0) {
            if (initialValues != null) {
                // One field is read from key 2185. Several fields use key 2186 with a suffix
                // counting from 1; for 3 fields the suffixes are 1, 2 and 3. Missing keys leave
                // null, which validateSlotValue then judges.
                if (fieldCount == 1) {
                    values[0] = initialValues.get(StringTable.get(2185));
                } else {
                    for (int i = 0; i < fieldCount; i++) {
                        values[i] = initialValues.get(StringTable.get(2186) + (i + 1));
                    }
                }
            }
            for (int i = 0; i < fieldCount; i++) {
                // A true result from validateSlotValue means the value is refused; each field,
                // missing ones included, is checked.
                if (ActivationCalc.validateSlotValue(target, credential, i, values[i])) {
                    throw new ControllerException(requestErrorId, requestError);
                }
            }
        }
        ContextDataManager.store(values, ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.AUTOLAUNCH);
        // The index passed is the slot's position in the whole account item list, counting items
        // of other types; proceed then runs on the controller just pushed.
        AppController.getInstance().pushController(new TransactionController(AppController.getInstance().getHost(), slots.indexOf(target)));
        AppController.getInstance().getCurrentController().proceed();
    }

    private static void launchStandardOperation(CompositeConfig operation, Hashtable<String, String> initialValues) throws ControllerException {
        String operationError = SessionHolder.getModel().getConfigModel().getError(StringTable.get(2187)).getMessage();
        String errorId = StringTable.get(2188);
        String errorMessage = operation.getTransactionConfig().getError(errorId).getMessage();
        // An operation that needs account selection is refused when multiple accounts are
        // disabled, with the error id and message taken from the operation's own transaction
        // config.
        if (FeatureFlags.isAccountSelectionRequired() && !FeatureFlags.isMultiAccountEnabled()) {
            throw new ControllerException(errorId, errorMessage);
        }
        DataEntryController dec = new ActivationStateImpl(AppController.getInstance().getHost());
        dec.selectedItem = operation;
        // A parameter launch reads and checks its values through launchWithParams; otherwise the
        // operation starts with no values from the URI.
        if (operation.getTransactionConfig().isParameterLaunch()) {
            launchWithParams(initialValues, dec, operationError);
        } else {
            AppController.getInstance().pushController(dec);
            ((ActivationStateImpl) AppController.getInstance().getCurrentController()).startOperation();
        }
    }

    private static void launchFormOperation(DefaultGroup db, Hashtable<String, String> initialValues) throws ControllerException {
        String operationError = SessionHolder.getModel().getConfigModel().getError(StringTable.get(2189)).getMessage();
        String errorId = StringTable.get(2190);
        String errorMessage = db.getDefaultConfig().getError(errorId).getMessage();
        if (FeatureFlags.isAccountSelectionRequired() && !FeatureFlags.isMultiAccountEnabled()) {
            throw new ControllerException(errorId, errorMessage);
        }
        // A parameter launch uses the four parameter-launch keys; the other path reads five
        // separate values.
        if (db.getDefaultConfig().isParameterLaunch()) {
            DataEntryController dec = new FormOperation(AppController.getInstance().getHost());
            dec.selectedItem = db;
            launchWithParams(initialValues, dec, operationError);
            return;
        }
        String openmode = null;
        String user = null;
        String password = null;
        String transpyne = null;
        String data = null;
        if (initialValues != null) {
            openmode = initialValues.get(StringTable.get(2191));
            user = initialValues.get(StringTable.get(2192));
            password = initialValues.get(StringTable.get(2193));
            transpyne = initialValues.get(StringTable.get(2194));
            data = initialValues.get(StringTable.get(2195));
        }
        if (!HexUtils.isNullOrEmpty(password)) {
            password = password.toUpperCase();
        }
        // Values are checked against the current credential's input rules before any controller is
        // pushed, so a refused value leaves the controller stack unchanged.
        validateOperationFields(operationError, db, openmode, user, password, transpyne, data);
        DataEntryController controller = new FormOperation(AppController.getInstance().getHost());
        controller.selectedItem = db;
        AppController.getInstance().pushController(controller);
        ((FormOperation) AppController.getInstance().getCurrentController()).launchWithValues(openmode, user, password, transpyne, data);
    }

    private static void launchWithParams(Hashtable<String, String> initialValues, DataEntryController dec, String operationError) throws ControllerException {
        String openmode = null;
        String appname = null;
        String data = null;
        String cur = null;
        if (initialValues != null) {
            openmode = initialValues.get(StringTable.get(2196));
            appname = initialValues.get(StringTable.get(2197));
            data = initialValues.get(StringTable.get(2198));
            // cur goes to the controller without a check; validateFields sees only openmode,
            // appname and data.
            cur = initialValues.get(StringTable.get(2199));
        }
        validateFields(operationError, openmode, appname, data);
        AppController.getInstance().pushController(dec);
        ((DataEntryController) AppController.getInstance().getCurrentController()).launch(openmode, appname, data, cur);
    }
}
