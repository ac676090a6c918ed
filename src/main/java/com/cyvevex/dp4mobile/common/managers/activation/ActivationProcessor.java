package com.cyvevex.dp4mobile.common.managers.activation;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.SecureChannelManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.DefaultTemplate;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.ItemGroup;
import com.cyvevex.dp4mobile.common.models.activation.data.ProfileConfig;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.FormatChecker;
import com.cyvevex.dp4mobile.common.utils.IdentifierValidator;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;

import vendor.dsapp.core.wrapper.result.DsappStatus;

import java.util.Hashtable;

/**
 * Internal helper for entering activation-code flows.
 */
public final class ActivationProcessor extends ActivationHelper {

	/**
	 * Builds the block of parameters used to send requests with the appropriate information.
	 */
	public static RequestParams buildParams(String userEmail,
			String hardwareSignature, String privilegesHash,
			String auto, boolean isNonce) {

		ExtendedConfig exchangeData = 
				((DataEntryController) AppController.getInstance().getCurrentController()).
				selectedItem.getExtendedConfig();
		RequestParams requestParams = exchangeData.getDetailBlock().getParams().build();

		// The nonce path takes precedence. The DSAPP path is used only when DSAPP is enabled and
		// privilegesHash is non-null. Otherwise the optional fields are filled.
		if (isNonce) {
			DsappActivator.addRequestParams(requestParams, userEmail, privilegesHash, auto,
					true);
		} else if (FeatureFlags.isDsappEnabled() && privilegesHash != null) {
			DsappActivator.addRequestParams(requestParams, userEmail, privilegesHash, auto,
					false);
		} else {
			addOptionalParams(requestParams, userEmail);
		}

		// The signature placeholder is replaced on every path, after the branch-specific fields.
		if (UtilitiesSDK.isEmpty(hardwareSignature)) {
			StringUtils.replaceInFields(requestParams, StringTable.get(4513),
					StringTable.get(4514));
		} else {
			StringUtils
					.replaceInFields(requestParams, StringTable.get(4513),
							hardwareSignature);
		}

		return requestParams;
	}

	/**
	 * Puts information that is not necessarily required in a request block, if the configuration
	 * model expects it.
	 */
	private static void addOptionalParams(RequestParams requestParams,
			String userEmail) {

		// Reads the same selected item as buildParams, so the controller must be a
		// DataEntryController.
		ExtendedConfig exchangeData = 
				((DataEntryController) AppController.getInstance().getCurrentController()).
				selectedItem.getExtendedConfig();

		String userName = AppContext.getInstance().getSession().getUserName();
		StringUtils.replaceInFields(requestParams, StringTable.get(4515), userName);

		String fad = BackupManager.getCurrentCredential().getFad();
		StringUtils.replaceInFields(requestParams, StringTable.get(4516), fad);

		String deviceName = AppContext.getInstance().getSession().getDeviceName();
		if (!UtilitiesSDK.isEmpty(deviceName)) {
			StringUtils.replaceInFields(requestParams, StringTable.get(4517), deviceName);
		}

		// This email placeholder is filled only when the config marks it as required. The second
		// key below is filled whenever it appears.
		if (exchangeData.isRequired()) {
			StringUtils.replaceInFields(requestParams, StringTable.get(4518), userEmail);
		}

		String userEmailKey = StringTable.get(4519);
		if (StringUtils.fieldsContain(requestParams, userEmailKey)) {
			StringUtils.replaceInFields(requestParams, userEmailKey, userEmail);
		}
	}

	/**
	 * Extracts all server response data from the given data, and stores it for use in further
	 * queries to the server.
	 */
	public static void storeActivationData(Hashtable<String, Object> buffer, String url)
			throws ControllerException {

		// The selected item must be a DefaultGroup.
		ErrorMessages messages = 
				((DefaultGroup) ((DataEntryController) AppController.getInstance().getCurrentController())
				.selectedItem).getDefaultConfig();

		// Extract variables from the data and make sure they are
		// consistent
		String activationData = (String) buffer.get(StringTable.get(1233));
		// The activation data must pass both checks before any parsing or storing takes place.
		if (UtilitiesSDK.isEmpty(activationData)) {
			throw new ControllerException(StringTable.get(4525), messages.getErrorMessage(
					StringTable.get(4525)).getText());
		} else if (!matchesStoredSeed(activationData)) {
			throw new ControllerException(StringTable.get(4524), messages.getErrorMessage(
					StringTable.get(4524)).getText());
		}

		AccountInfo accountInfo;
		try {
			// The duplicate check uses the first 3 characters of the parsed FAD plus the check
			// digit, so the FAD must have at least 3 characters.
			accountInfo = new AccountInfo(activationData);
			rejectDuplicateName(accountInfo.getFad().substring(0, 3)
					+ AccountInfo.computeCheckDigit(activationData), messages);
		} catch (FadParseException exc) {
			// Parse errors are mapped to user-facing text through the DSAPP error mapping.
			throw new ControllerException(DigipassSessionHelper.mapError(messages, new DsappStatus(
					exc.errorCode), 0), exc);
		}

		String challenge = (String) buffer.get(StringTable.get(1235));
		// The challenge length is validated before the URL is saved or anything is persisted, so a
		// failure leaves the session untouched.
		validateLength(accountInfo, challenge);

		AppContext.getInstance().getSession().setServerUrl(url);

		BackupManager.getInstance().persist();

		// Store all other data
		String erc = (String) buffer.get(StringTable.get(1237));
		String userId = (String) buffer.get(StringTable.get(1212));

		// The full activation data is always stored. The other values are stored only when UtilitiesSDK.isEmpty
		// does not hold for them.
		ContextDataManager.store(activationData, ContextDataManager.Type.FULL_ACTIVATION_DATA,
				ContextDataManager.Origin.SERVER);
		if (!UtilitiesSDK.isEmpty(erc)) {
			ContextDataManager.store(erc, ContextDataManager.Type.ERC,
					ContextDataManager.Origin.SERVER);
		}
		if (!UtilitiesSDK.isEmpty(userId)) {
			ContextDataManager.store(userId, ContextDataManager.Type.USER_ID,
					ContextDataManager.Origin.SERVER);
		}
		if (!UtilitiesSDK.isEmpty(challenge)) {
			ContextDataManager.store(challenge, ContextDataManager.Type.CHALLENGE,
					ContextDataManager.Origin.SERVER);
		}
	}

	/**
	 * Validates the length of an OTP against the code lengths of the given credentials.
	 */
	public static void validateOtp(ProfileConfig profileModel, AccountInfo currentCredential,
			AccountInfo serverCredential, String password) throws ControllerException {

		// Runs first, so a rejected password never reaches the length checks.
		if (UtilitiesSDK.isEmpty(password)) {
			throw new ControllerException(StringTable.get(4527), profileModel.getErrorMessage(
					StringTable.get(4527)).getText());
		}

		// No second credential: the length must match the current one
		if (serverCredential == null
				&& password.length() != FeatureFlags.getCodeLength(currentCredential)) {
			throw new ControllerException(StringTable.get(4526), profileModel
					.getErrorMessage(StringTable.get(4526)).getText());
		}

		// Both credentials exist: the length must match either of them
		if (serverCredential != null
				&& (password.length() != FeatureFlags.getCodeLength(currentCredential) && password
						.length() != FeatureFlags.getCodeLength(serverCredential))) {
			throw new ControllerException(StringTable.get(4526), profileModel
					.getErrorMessage(StringTable.get(4526)).getText());
		}
	}

	/**
	 * Validates the device identifier.
	 */
	public static void validateSerial(DefaultTemplate exchangeData, String serial)
			throws ControllerException {
		if (FeatureFlags.isSerialRequired() && UtilitiesSDK.isEmpty(serial)) {
			throw new ControllerException(StringTable.get(4528), exchangeData.getErrorMessage(
					StringTable.get(4528)).getText());
		}
	}

	/**
	 * Validates an activation code of 10 or 7 characters.
	 */
	public static void validateCode(ErrorMessages messages, String activationCode,
			boolean isLongCode) throws ControllerException {
		// Example: a long code needs 10 characters, otherwise 7, so "ABC1234" passes only when
		// isLongCode is false.
		int length = isLongCode ? 10 : 7;
		if (UtilitiesSDK.isEmpty(activationCode)) {
			throw new ControllerException(StringTable.get(4530), messages
					.getErrorMessage(StringTable.get(4530)).getText());
		} else if (activationCode.length() != length) {
			throw new ControllerException(StringTable.get(4529), messages
					.getErrorMessage(StringTable.get(4529)).getText());
		}
	}

	/**
	 * Validates an optional personal identifier.
	 */
	public static void validateUserId(AccountInfo accountInfo, ErrorMessages messages,
			String clientId) throws ControllerException {

		if (accountInfo.isPinRequired() && UtilitiesSDK.isEmpty(clientId)) {
			// Required but not provided
			throw new ControllerException(StringTable.get(4531), messages
					.getErrorMessage(StringTable.get(4531)).getText());
		}
	}

	/**
	 * Returns the configuration model-specified server URL.
	 */
	private static String selectServerUrl(String derivationKey) {

		// Check if there is a secondary URL defined. If so and the code has the default
		// credential's code length, return the secondary URL.
		String primaryUrl =
				EncryptedResourceManager.getActiveCatalog().getItemGroup().getTitle();
		// The description acts as a secondary URL. It is chosen only when set, a default
		// credential exists, and the key length equals that credential's code length. Otherwise
		// the title is returned.
		String secondaryUrl =
				EncryptedResourceManager.getActiveCatalog().getItemGroup().getDescription();
		if (!UtilitiesSDK.isEmpty(secondaryUrl)) {
			AccountInfo defaultCredential = BackupManager.getDefaultCredential();
			if (defaultCredential != null) {
				if (derivationKey.length() == FeatureFlags.getCodeLength(defaultCredential)) {
					return secondaryUrl;
				}
			}
		}

		return primaryUrl;
	}

	/**
	 * Updates and returns a configuration model with the provided information.
	 */
	public static RequestParams buildNonceParams(String serial, String hardwareSignature,
			String privilegesHash) {

		ProfileConfig profileModel = ((DefaultGroup) ((DataEntryController) AppController.getInstance().getCurrentController()).selectedItem).getDefaultConfig();
		// A copy of the selected profile's params is filled, so the next request starts from the template.
		RequestParams nonceParams = profileModel.getFieldGroup().getParams().build();

		StringUtils.replaceInFields(nonceParams, StringTable.get(4532), serial);

		// If the key is present, generate a nonce and put it in a request block, and remember it
		// Generation and storage must be done only if the key is present.
		String nonceKey = StringTable.get(4533);
		// Nothing is generated or stored unless the nonce key appears in the fields.
		if (StringUtils.fieldsContain(nonceParams, nonceKey)) {
			byte[] randomBytes = IdentifierValidator.randomBytes(32);
			String nonce = HexUtils.toHex(randomBytes);

			// The nonce is stored only when non-null, but the placeholder below is replaced with
			// it either way.
			if (nonce != null) {
				ContextDataManager.store(nonce, ContextDataManager.Type.CLIENT_NONCE,
						ContextDataManager.Origin.SERVER);
			}

			StringUtils.replaceInFields(nonceParams, nonceKey, nonce);
		}

		// Optional
		if (profileModel.getFieldGroup().isRequired()) {
			StringUtils.replaceInFields(nonceParams, StringTable.get(4534), hardwareSignature);
		}

		return nonceParams;
	}

	/**
	 * Sends an activation request to the server.
	 */
	public static void sendActivation(String code, String pin,
			String rxl, String serial, String activationData, String firmwareVersion, String macAddress)
			throws ControllerException {

		DataEntryController controller = 
				(DataEntryController) AppController.getInstance().getCurrentController();
		ProfileConfig profileModel = ((DefaultGroup) controller.selectedItem).getDefaultConfig();

		// The code is upper-cased before it is sent. It must be non-null.
		DsappResponse deliveredResult =
				DsappRequest.createSendRequest(selectServerUrl(activationData), code.toUpperCase(),
						activationData, firmwareVersion, null, pin,
						SecureChannelManager.getInstance().getCurrentContextId(),
						AppContext.getInstance().getSession().getSessionKey());

		// These return codes cancel the entry
		if (deliveredResult.getReturnCode() == -4027
				|| deliveredResult.getReturnCode() == -4026
				|| deliveredResult.getReturnCode() == -4025
				|| deliveredResult.getReturnCode() == -4028) {
			controller.cancelled = true;
		}
		// This code removes the stored activation code and serial number before the result check,
		// so they are gone even if the check raises.
		if (deliveredResult.getReturnCode() == -4023) {
			ContextDataManager.remove(ContextDataManager.Type.ACTIVATION_CODE);
			ContextDataManager.remove(ContextDataManager.Type.SERIAL_NUMBER);
		}

		DigipassSessionHelper.checkResult(profileModel, deliveredResult, false, 0, (byte) 0);

		if (!UtilitiesSDK.isEmpty(serial)) {
			AppContext.getInstance().getSession().setSerial(serial);
		}

		// Saves under the PIN that was sent.
		saveActivation(deliveredResult.getData(), pin);
	}

	/**
	 * Completes an activation with the server using the given activation data.
	 */
	public static void completeActivation(String pin, String confirmation, String serialNumber,
			String fad, String nonce, String userInput, String passwordAuth)
			throws ControllerException {

		DataEntryController controller =	
				(DataEntryController) AppController.getInstance().getCurrentController();
		ProfileConfig profileModel = ((DefaultGroup) controller.selectedItem).getDefaultConfig();
		ErrorMessages messages = ((DefaultGroup) controller.selectedItem).getDefaultConfig();

		AccountInfo accountInfo;
		try {
			// FAD parsing happens before the cancel flag is reset, so a parse failure leaves the
			// flag as it was.
			accountInfo = new AccountInfo(fad);
		} catch (FadParseException exc) {
			throw new ControllerException(DigipassSessionHelper.mapError(profileModel, new DsappStatus(
					exc.errorCode), 0), exc);
		}
		controller.cancelled = false;

		try {
			validateNewPassword(accountInfo, pin, confirmation, messages);
		} catch (ControllerException exc) {
			controller.cancelled = true;
			throw exc;
		}

		// A serial number is required whenever the item group is active.
		if (EncryptedResourceManager.getActiveCatalog().getItemGroup().isActive()
				&& UtilitiesSDK.isEmpty(serialNumber)) {
			throw new ControllerException(StringTable.get(4535), messages
					.getErrorMessage(StringTable.get(4535)).getText());
		}

		DsappResponse deliveredResult =
				DsappRequest.createCompleteRequest(fad, nonce, userInput, passwordAuth, pin,
						SecureChannelManager.getInstance().getCurrentContextId(),
						AppContext.getInstance().getSession().getSessionKey());

		// These return codes cancel the entry
		if (deliveredResult.getReturnCode() == -4027
				|| deliveredResult.getReturnCode() == -4026
				|| deliveredResult.getReturnCode() == -4025
				|| deliveredResult.getReturnCode() == -4028) {
			controller.cancelled = true;
		}

		// The FAD is passed to the result handler, unlike the other activation paths.
		DigipassSessionHelper.handleResult(profileModel, deliveredResult, true, fad, 0, (byte) 0);

		if (!UtilitiesSDK.isEmpty(serialNumber)) {
			AppContext.getInstance().getSession().setSerial(serialNumber);
		}

		saveActivation(deliveredResult.getData(), pin);
	}

	/**
	 * Sends an activation code to the server.
	 */
	public static void processActivation(String activationCode, String activationData, String innerKey,
			String serial, String actionCode, String challenge, String pin, String confirmation)
			throws ControllerException {

		ItemGroup itemGroup = EncryptedResourceManager.getActiveCatalog().getItemGroup();
		DataEntryController controller = 
				(DataEntryController) AppController.getInstance().getCurrentController();
		ProfileConfig profileModel = ((DefaultGroup) controller.selectedItem).getDefaultConfig();
		ErrorMessages messages = ((DefaultGroup) controller.selectedItem).getDefaultConfig();

		AccountInfo accountInfo = BackupManager.getCurrentCredential();

		// The action code is sent as the firmware version only when the action group is available,
		// and null otherwise.
		String firmwareVersion = profileModel.getActionGroup().isEnabled() ? actionCode : null;
		controller.cancelled = false;

		try {
			validateNewPassword(accountInfo, pin, confirmation, messages);
		} catch (ControllerException exc) {
			controller.cancelled = true;
			throw exc;
		}

		if (accountInfo.isPinRequired() && UtilitiesSDK.isEmpty(activationCode)) {
			throw new ControllerException(StringTable.get(4536), profileModel
					.getErrorMessage(StringTable.get(4536)).getText());
		}

		// A 7-character code gets the first 3 characters of the current FAD as prefix
		String fullCode = activationCode.length() == 7 ? accountInfo.getFad().substring(0, 3)
				+ activationCode : activationCode;
		rejectDuplicateName(fullCode, profileModel);

		if (UtilitiesSDK.isEmpty(activationData)) {
			throw new ControllerException(StringTable.get(4540), profileModel
					.getErrorMessage(StringTable.get(4540)).getText());
		}
		// The inner key is checked only when the profile is enabled, and its format only when the
		// profile is also visible.
		if (profileModel.isEnabled()) {
			if (UtilitiesSDK.isEmpty(innerKey)) {
				throw new ControllerException(StringTable.get(4538), profileModel
						.getErrorMessage(StringTable.get(4538)).getText());
			}
			if (profileModel.isVisible() && !FormatChecker.isValid(innerKey)) {
				throw new ControllerException(StringTable.get(4537), profileModel
						.getErrorMessage(StringTable.get(4537)).getText());
			}
		}

		// The serial number is required only while the item group is active. The same condition
		// decides below whether it is stored.
		if (itemGroup.isActive() && UtilitiesSDK.isEmpty(serial)) {
			throw new ControllerException(StringTable.get(4539), messages
					.getErrorMessage(StringTable.get(4539)).getText());
		}

		validateLength(accountInfo, challenge);

		// The activation data's length decides which server URL is used.
		DsappResponse deliveredResult =
				DsappRequest.createSendRequest(selectServerUrl(activationData), fullCode.toUpperCase(),
						activationData, firmwareVersion, innerKey, pin,
						SecureChannelManager.getInstance().getCurrentContextId(),
						AppContext.getInstance().getSession().getSessionKey());

		// These return codes cancel the entry
		if (deliveredResult.getReturnCode() == -4027
				|| deliveredResult.getReturnCode() == -4026
				|| deliveredResult.getReturnCode() == -4025
				|| deliveredResult.getReturnCode() == -4028) {
			controller.cancelled = true;
		}

		// Whether the result check uses the enabled behaviour follows the profile's enabled flag.
		DigipassSessionHelper.checkResult(profileModel, deliveredResult, profileModel.isEnabled(),
				0, (byte) 0);

		if (!UtilitiesSDK.isEmpty(serial) && itemGroup.isActive()) {
			AppContext.getInstance().getSession().setSerial(serial);
		}

		saveActivation(deliveredResult.getData(), pin);
	}
}
