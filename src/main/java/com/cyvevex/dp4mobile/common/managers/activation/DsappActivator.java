/*
 * Runs the DSAPP activation exchange and builds its requests. activate sends the server's step to
 * the DSAPP client and checks the result against the stored seed and existing profile names, or
 * rewrites fixed tag values when constraints are ignored; it then stores the nonce, IV, activation
 * data and optional values in ContextDataManager. decryptResponse derives session keys, opens the
 * sealed server message and removes the stored nonce and IV. The request builders fill placeholder
 * fields of RequestParams copies; their validate variants read the static activationCode set by
 * activate and activationPin set by completeActivation, so those calls must come first or the PIN
 * is null.
 */
package com.cyvevex.dp4mobile.common.managers.activation;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Origin;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type;
import com.cyvevex.dp4mobile.common.managers.DeviceIdentityManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.ProfileConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.TransactionConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import dsapp.protocol.client.requests.responses.DsappResponse;

import vendor.dsapp.core.wrapper.result.DsappStatus;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * DSAPP activation steps and request building.
 */
public final class DsappActivator extends ActivationHelper {

    static {
        // Initialises the string table when the class loads, before any StringTable.get call in
        // these methods.
        StringTable.init(DsappActivator.class, 56);
    }

    /**
     * The registration code of the last activation step and the PIN of the last completed
     * activation, shared by every call. They are read only when a request is built with validate
     * set.
     */
    private static String activationCode;
    /**
     * Assigned only at the end of completeActivation, after the SDK call and result handling
     * return; it is null until then.
     */
    private static String activationPin;

    //------------------------------------------
    // Activation step
    //------------------------------------------

    /**
     * Runs the DSAPP activation step and stores the resulting context data.
     */
    public static void activate(Hashtable<String, Object> srcParams, String sessionKey,
            dsapp.protocol.client.session.SessionCredentials credentials, boolean ignoreConstraints) throws ControllerException {
        // The same error code reports both a seed mismatch and unparsable activation data.
        String errCode = StringTable.get(4295);
        DataEntryController controller = (DataEntryController) AppController.getInstance().getCurrentController();
        // Assumes the selected item is a DefaultGroup; its default config supplies the error texts
        // for this step.
        ErrorMessages messages = ((DefaultGroup) controller.selectedItem).getDefaultConfig();

        // Pull the DSAPP fields that the caller delivered
        String stepCode = (String) srcParams.get(StringTable.get(1215));
        String clientNonce = (String) srcParams.get(StringTable.get(1219));
        String hostPrint = (String) srcParams.get(StringTable.get(1221));
        String regCode = (String) srcParams.get(StringTable.get(1223));
        String otpCode = (String) srcParams.get(StringTable.get(1217));
        String userId = (String) srcParams.get(StringTable.get(1212));
        String challenge = (String) srcParams.get(StringTable.get(1225));

        dsapp.protocol.client.session.ActivationStep response;
        try {
            // Any DSAPPException from the client is turned into a ControllerException through its
            // error code, so no context data is stored for a failed step.
            response = dsapp.protocol.client.DsappClient.activationStep(credentials.getPrivateKey(), credentials.getActivationData(), stepCode, otpCode, hostPrint, regCode,
                    credentials.getVersion(), clientNonce);
        } catch (DSAPPException ex) {
            DsappStatus err = new DsappStatus(ex.getErrorCode());
            throw new ControllerException(DigipassSessionHelper.mapError(messages, err, -1));
        }

        String erc = response.getErc();
        String activationData = response.getActivationData();

        AccountInfo credential;
        try {
            // The activation data is parsed before the branch, so a parse failure in either path,
            // including the rewrite, maps to the same error.
            credential = new AccountInfo(activationData);

            // With ignoreConstraints, the activation data is rewritten and the seed check, name
            // check, length check and challenge storage are all skipped.
            if (ignoreConstraints) {
                activationData = transformFad(activationData);
            } else {
                if (!matchesStoredSeed(activationData)) {
                    throw new ControllerException(errCode, messages.getMessage(errCode).getText());
                }

                // The label joins the first three characters of the credential name with a suffix
                // derived from the activation data, and it must not match another stored profile
                // name.
                String checkLabel = credential.getName().substring(0, 3) + AccountInfo.deriveSuffix(activationData);
                rejectDuplicateName(checkLabel, messages);
            }
        } catch (FadParseException ex) {
            throw new ControllerException(errCode, messages.getMessage(errCode).getText(), ex);
        }

        ContextDataManager.store(response.getEncryptedServerNonce(), Type.DSAPP_ENCRYPTED_SERVER_NONCE, Origin.SERVER);
        ContextDataManager.store(response.getIv(), Type.DSAPP_CLIENT_INITIAL_VECTOR, Origin.SERVER);
        // When constraints are ignored, the rewritten activation data is what gets stored.
        ContextDataManager.store(activationData, Type.FULL_ACTIVATION_DATA, Origin.SERVER);
        // The ERC and user id are optional and are stored only when non-empty.
        if (hasValue(erc)) {
            ContextDataManager.store(erc, Type.ERC, Origin.SERVER);
        }
        if (hasValue(userId)) {
            ContextDataManager.store(userId, Type.USER_ID, Origin.SERVER);
        }

        if (!ignoreConstraints) {
            // The length is validated before the challenge is stored, so an out-of-range value is
            // never stored as the challenge.
            validateLength(credential, challenge);
            if (hasValue(challenge)) {
                ContextDataManager.store(challenge, Type.CHALLENGE, Origin.SERVER);
            }
        }

        // The registration code is saved only after every check has passed, so a failed step keeps
        // the earlier value. Storing the session key and persisting come last.
        activationCode = regCode;
        AccountEntry account = AppContext.getInstance().getCurrentAccount();
        account.setSessionKey(sessionKey);
        BackupManager.getInstance().persist();
    }

    //------------------------------------------
    // Final nonce / decrypt step
    //------------------------------------------

    /**
     * Decrypts the server response of the DSAPP exchange.
     */
    public static String decryptResponse(Hashtable<String, Object> srcParams, String sessionKey,
            dsapp.protocol.client.session.SessionCredentials credentials) throws ControllerException {
        // Assumes the selected item is a CompositeConfig; its transaction config maps DSAPP
        // errors.
        CompositeConfig config = (CompositeConfig) ((DataEntryController) AppController.getInstance().getCurrentController()).selectedItem;
        TransactionConfig txConfig = config.getTransactionConfig();

        String sealed = (String) srcParams.get(StringTable.get(1215));
        String tag = (String) srcParams.get(StringTable.get(1217));
        String clientNonce = (String) srcParams.get(StringTable.get(1219));
        String hostPrint = (String) srcParams.get(StringTable.get(1221));
        String regCode = (String) srcParams.get(StringTable.get(1223));

        String decrypted;
        byte[] decryptedBytes = null;
        try {
            // Session keys come from the credentials plus the client nonce, host print, version
            // and registration code; the session key and tag then open the sealed message.
            dsapp.protocol.client.session.SessionKeys result = dsapp.protocol.client.DsappClient.sessionKeys(credentials.getPrivateKey(), credentials.getActivationData(),
                    clientNonce, hostPrint, credentials.getVersion(), regCode);
            decryptedBytes = dsapp.protocol.client.DsappClient.open(sealed, result.getSessionKey(), tag);
            // The charset name for decoding the plaintext comes from the string table.
            decrypted = new String(decryptedBytes, StringTable.get(4308));

            // The nonce and IV are removed only after the message opens and decodes, so a DSAPP
            // failure leaves them in the context.
            ContextDataManager.remove(Type.DSAPP_CLIENT_INITIAL_VECTOR);
            ContextDataManager.remove(Type.DSAPP_ENCRYPTED_SERVER_NONCE);
        } catch (DSAPPException ex) {
            DsappStatus err = new DsappStatus(ex.getErrorCode());
            throw new ControllerException(DigipassSessionHelper.mapError(txConfig, err, -1));
        } catch (UnsupportedEncodingException ex) {
            // Fall back to platform default encoding
            decrypted = new String(decryptedBytes);
        }

        // The session key is stored and persisted on both the normal path and the encoding
        // fallback.
        AccountEntry account = AppContext.getInstance().getCurrentAccount();
        account.setSessionKey(sessionKey);
        BackupManager.getInstance().persist();

        return decrypted;
    }

    //------------------------------------------
    // Transport representation building
    //------------------------------------------

    /**
     * Fills the request parameters with the activation values.
     */
    public static void addRequestParams(RequestParams args, String serial, String otpCode, String regCode,
            boolean validate) {
        AccountEntry account = AppContext.getInstance().getCurrentAccount();
        AccountInfo credential = BackupManager.getCurrentCredential();
        ExtendedConfig config = ((DataEntryController) AppController.getInstance().getCurrentController()).selectedItem.getExtendedConfig();


        // A validation request carries the PIN kept from the last completed activation and is
        // marked secure.
        if (validate) {
            args.setPin(activationPin);
            args.setSecure(true);
        }

        // isRequired decides which of two placeholders receives the serial; the other receives a
        // fixed string-table value.
        if (config.isRequired()) {
            StringUtils.replaceInFields(args, StringTable.get(4311), serial);

            StringUtils.replaceInFields(args, StringTable.get(4309), StringTable.get(4310));
        } else {
            StringUtils.replaceInFields(args, StringTable.get(4311), StringTable.get(4310));

            StringUtils.replaceInFields(args, StringTable.get(4309), serial);
        }

        StringUtils.replaceInFields(args, StringTable.get(4312), otpCode);
        StringUtils.replaceInFields(args, StringTable.get(4313), regCode);

        // The credential name, the account's user id and the account's serial number fill three
        // more placeholders.
        String newValue = credential.getName();
        StringUtils.replaceInFields(args, StringTable.get(4314), newValue);
        newValue = account.getUserId();
        StringUtils.replaceInFields(args, StringTable.get(4315), newValue);
        newValue = account.getSerialNumber();
        StringUtils.replaceInFields(args, StringTable.get(4316), newValue);
    }

    /**
     * Builds the request parameters of the transaction screen.
     */
    public static RequestParams buildSigningRequest(String sessionKey, String nonce,
            dsapp.protocol.client.session.SessionCredentials credentials) {
        // Assumes the selected item is a CompositeConfig; the parameters come from its transaction
        // field list.
        CompositeConfig config = (CompositeConfig) ((DataEntryController) AppController.getInstance().getCurrentController()).selectedItem;
        TransactionConfig txConfig = config.getTransactionConfig();
        // A copy of the config's parameter object is filled and returned.
        RequestParams params = txConfig.getFieldList().getParams().build();

        // Fills the session key, nonce, public key and serial number into their placeholders.
        StringUtils.replaceInFields(params, StringTable.get(4317), sessionKey);
        StringUtils.replaceInFields(params, StringTable.get(4318), nonce);

        StringUtils.replaceInFields(params, StringTable.get(4319), credentials.getPublicKey());
        StringUtils.replaceInFields(params, StringTable.get(4320), credentials.getSerialNumber());

        return params;
    }

    /**
     * Builds the request parameters of the default screen.
     */
    public static RequestParams buildNonceRequest(String serial, String otpCode,
            dsapp.protocol.client.session.SessionCredentials credentials, boolean validate) {
        // Assumes the selected item is a DefaultGroup; the parameters come from its default config
        // field group.
        DefaultGroup config = (DefaultGroup) ((DataEntryController) AppController.getInstance().getCurrentController()).selectedItem;
        RequestParams params = config.getDefaultConfig().getFieldGroup().getParams().build();
        String otpField = StringTable.get(4321);

        // A validation request ignores serial and puts a fixed value into the OTP field instead of
        // otpCode.
        if (validate) {
            // The PIN field of a validation request holds the registration code saved by the last
            // successful activate.
            params.setPin(activationCode);
            params.setSecure(true);

            StringUtils.replaceInFields(params, otpField, StringTable.get(4322));
        } else {
            StringUtils.replaceInFields(params, StringTable.get(4323), serial);

            StringUtils.replaceInFields(params, otpField, otpCode);
        }

        // Both variants fill the public key and serial number from the credentials.
        StringUtils.replaceInFields(params, StringTable.get(4324), credentials.getPublicKey());
        StringUtils.replaceInFields(params, StringTable.get(4325), credentials.getSerialNumber());

        return params;
    }

    //------------------------------------------
    // Raw data manipulation
    //------------------------------------------

    /**
     * Walks tag/length entries until the target tag and returns the offset of its value.
     */
    private static int findOffset(byte[] data, byte target, int offset) {
        // Entries are laid out as a tag byte, a length byte and then the value. On the first pass
        // length is 0, so nothing is skipped. For example, starting at 4 with bytes 01 02 a b 03
        // 01 c, the loop reads tag 01 and then tag 03, and returns 10, the index of c.
        byte current = 0;
        byte length = 0;
        while (current != target) {
            offset += length; // Skip the value of the previous entry
            current = data[offset++];
            length = data[offset++];
        }

        return offset;
    }

    //------------------------------------------
    // Activation details
    //------------------------------------------

    /**
     * Loads the DSAPP data for the given activation data.
     */
    public static dsapp.protocol.client.session.SessionCredentials createDsappInfo(String activationData) throws ControllerException {
        // Selects the DSAPP or the legacy credentials parser; errors are mapped through their
        // return code.
        try {
            if (usesDsappProtocol()) {
                return dsapp.protocol.client.DsappClient.dsappCredentials(activationData);
            } else {
                return dsapp.protocol.client.DsappClient.legacyCredentials(activationData);
            }
        } catch (DSAPPException ex) {
            throw new ControllerException(DigipassSessionHelper.mapReturnCode(ex.getErrorCode()));
        }
    }

    /**
     * Either the catalog feature flag or the current account's own flag is enough to choose the
     * DSAPP protocol.
     */
    public static boolean usesDsappProtocol() {
        boolean catalogFlag = FeatureFlags.isDsappEnabled();
        boolean accountFlag = AppContext.getInstance().getCurrentAccount().isDsappProtocol();
        return catalogFlag || accountFlag;
    }

    private static boolean hasValue(String value) {
        return !UtilitiesSDK.isEmpty(value);
    }

    /**
     * Rewrites fixed tag values in the activation data.
     */
    private static String transformFad(String fad) throws FadParseException {
        // The byte offsets found in this array are doubled to index the hex string.
        byte[] bytes = AccountInfo.toKeyBytes(fad);
        // Packs five values. The sum is 0x20450, and the shifts and masks below take out 0x02 (an
        // 8-bit mask), then 0, 4, 5 and 0 (4-bit masks).
        int mods =
            0x02 << 16 |
            0x00 << 12 |
            0x04 << 8 |
            0x05 << 4 |
            0x00;

        // Each call rewrites the latest result, but offsets come from the unchanged bytes. This
        // works because each call replaces one byte with one byte, so the hex string keeps its
        // length.
        String result = fad;
        result = replaceFirstByte(result, bytes, (byte) 0x0b, (byte) ((mods >> 16) & 0xff));
        result = replaceFirstByte(result, bytes, (byte) 0x03, (byte) ((mods >> 12) & 0x0f));
        result = replaceFirstByte(result, bytes, (byte) 0x04, (byte) ((mods >> 8) & 0x0f));
        result = replaceFirstByte(result, bytes, (byte) 0x08, (byte) ((mods >> 4) & 0x0f));
        result = replaceSecondByte(result, bytes, (byte) 0x18, (byte) (mods & 0x0f));

        return result;
    }

    /**
     * Replaces the first value byte of the target entry, searching from after the 4-byte header.
     * For example, offset 10 replaces hex characters 20 and 21.
     */
    private static String replaceFirstByte(String original, byte[] fad, byte target, byte newValue) {
        // Header is 4 bytes long
        int offset = findOffset(fad, target, 4);

        // Two hex chars per byte
        return new StringBuffer(original.substring(0, offset * 2))
            .append(HexUtils.toHex(new byte[] { newValue }))
            .append(original.substring((offset + 1) * 2))
            .toString();
    }

    /**
     * Starts the nested search two bytes into the 0x11 entry's value, then replaces the first
     * value byte of the target entry found from there.
     */
    private static String replaceSecondByte(String original, byte[] fad, byte target, byte newValue) {
        // Header is 4 bytes long
        int firstTag = findOffset(fad, (byte) 0x11, 4) + 2;
        int offset = findOffset(fad, target, firstTag); // Searched inside the 0x11 entry

        // Two hex chars per byte
        return new StringBuffer(original.substring(0, offset * 2))
            .append(HexUtils.toHex(new byte[] { newValue }))
            .append(original.substring((offset + 1) * 2))
            .toString();
    }

    //------------------------------------------
    // Complete activation
    //------------------------------------------

    public static void completeActivation(String pin, String confirmation, String userId,
            String fad, String code, String serialNumber, String version)
                    throws ControllerException {
        // The default config serves as the ProfileConfig for result and error mapping and as the
        // ErrorMessages for message text.
        AccountEntry entry = AppContext.getInstance().getCurrentAccount();
        ItemGroup selectedGroup = EncryptedResourceManager.getActiveCatalog().getItemGroup();
        DataEntryController controller = (DataEntryController) AppController.getInstance().getCurrentController();
        ProfileConfig config = ((DefaultGroup) controller.selectedItem).getDefaultConfig();
        ErrorMessages messages = ((DefaultGroup) controller.selectedItem).getDefaultConfig();

        // An active item group requires a user id before any parsing or SDK call.
        if (selectedGroup.isActive() && !hasValue(userId)) {
            String errCode = StringTable.get(4326);
            throw new ControllerException(errCode, messages.getMessage(errCode).getText());
        }

        AccountInfo accountInfo;
        try {
            accountInfo = new AccountInfo(fad);
        } catch (FadParseException e) {
            // A parse failure is mapped through the parse exception's own error code.
            throw new ControllerException(DigipassSessionHelper.mapError(config, new DsappStatus(e.errorCode), 0));
        }

        try {
            validateNewPassword(accountInfo, pin, confirmation, messages);
        } catch (ControllerException e) {
            // A rejected PIN marks the controller as cancelled before the error propagates.
            controller.cancelled = true;
            throw e;
        }

        // Activates through the SDK with the FAD, code, PIN, device id and the account's device
        // key.
        DsappResponse result = vendor.dsapp.sdk.DsappSDK.activate(fad, code, null, null, pin,
                DeviceIdentityManager.getInstance().getDeviceId(), entry.getDeviceKey());

        // Check and process the result of the request.
        DigipassSessionHelper.handleResult(config, result, true, null, 0, (byte) 0);

        // The user id and serial are set before saveActivation, so the persist there includes them.
        if (hasValue(userId)) {
            entry.setUserId(userId);
        }
        if (hasValue(serialNumber)) {
            AppContext.getInstance().getSession().setSerial(serialNumber);
        }

        // The PIN is kept for later validation requests and is also cached or cleared by
        // saveActivation after the backup is persisted.
        activationPin = pin;
        saveActivation(result.getData(), pin);
    }
}
