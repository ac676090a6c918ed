/*
 * Runs server-assisted activation and signing for the current account. activateWithServer may
 * first get the PIN through a verification prompt, manual entry or a stored value. It then
 * validates the PIN, sends a transaction request, checks the reply and saves the returned data.
 * sendRequest sends an OTP request and returns its signature, while buildRequestParams fills an
 * operation's request template from the session and the current credential. These methods share
 * the current controller's cancelled flag, the AppContext session and BackupManager's persisted
 * state.
 */
package com.cyvevex.dp4mobile.common.managers.activation;

import strings.StringTable;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.EntryFactory;
import com.cyvevex.dp4mobile.common.managers.SecureChannelManager;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationStateImpl;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.TransactionConfig;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;
import dsapp.protocol.client.requests.responses.DsappSignResponse;

import java.util.List;
import java.util.Map;

/**
 * Internal helper for server-assisted activation and signing.
 */
public class ServerActivator extends ActivationHelper {

	/**
	 * Activates with a new password. When signing is enabled, the password is asked from the
	 * user or taken from the stored value.
	 */
	public static void activateWithServer(CompositeConfig profileModel,
			DigipassMessage digipassModel, String pin, String confirmation, String serial)
			throws ControllerException, FakeException {

		// The PIN and its confirmation; with signing enabled both are replaced below.
		String newPin = pin;
		// When the scanner branch runs, confirmPin is overwritten with newPin at the end of it, so
		// the caller's confirmation is only used when scanner support is off.
		String confirmPin = confirmation;

		// These messages supply the prompt texts and are also passed to checkResult, so the
		// prompts and the result check draw on the same transaction config.
		ErrorMessages messages = profileModel.getTransactionConfig();
		AccountInfo currentCredential = BackupManager.getCurrentCredential();

		if (FeatureFlags.isScannerEnabled()) {
			String requestTitle;
			String requestBody;
			String requestLabel;

			// Mode 0 selects one set of title, body and label texts. Every other mode value
			// selects the second set.
			if (FeatureFlags.getMode() == 0) {
				requestTitle = messages.getMessage(StringTable.get(4550)).getText();
				requestBody = messages.getMessage(StringTable.get(4551)).getText();
				requestLabel = messages.getErrorMessage(StringTable.get(4552)).getText();
			} else {
				requestTitle = messages.getMessage(StringTable.get(4553)).getText();
				requestBody = messages.getMessage(StringTable.get(4554)).getText();
				requestLabel = messages.getErrorMessage(StringTable.get(4555)).getText();
			}

			String fallbackLabel = messages.getFallbackMessage(StringTable.get(4556)).getText();

			// This is true only when the catalog enables biometrics and the stored value for the
			// current FAD is non-null and non-empty. The && short-circuits, so isEmpty is never
			// called on a null value.
			boolean biometricAvailable =
					EncryptedResourceManager.getActiveCatalog().getConfiguration().isBiometricEnabled()
							&& ServerRequestManager.getInstance().getStoredValue(
									currentCredential.getFad()) != null
							&& !ServerRequestManager.getInstance().getStoredValue(
									currentCredential.getFad()).isEmpty();

			// The key of the returned pair selects the path: 1 fails, 2 throws FakeException, 3
			// asks for manual entry, and any other key falls back to a stored value.
			Map.Entry<Integer, String> verifyRequest =
					ServerRequestManager.getInstance().sendRequest(requestTitle,
							FeatureFlags.getMode(),
							messages.getFallbackMessage(StringTable.get(4557)).getText(),
							requestLabel,
							fallbackLabel,
							biometricAvailable);

			if (verifyRequest.getKey().intValue() == 1) {
				// throwFailure always throws, so control leaves the method here with the result's
				// text or, if that text is empty, with requestLabel.
				throwFailure(requestLabel, verifyRequest);
				return;
			} else if (verifyRequest.getKey().intValue() == 2) {
				throw new FakeException();
			} else if (verifyRequest.getKey().intValue() == 3) {
				// Manual entry applies the same key rules as the prompt: 1 fails and 2 throws
				// FakeException. Any other key takes the pair's value as the new PIN.
				Map.Entry<Integer, String> enteredPassword = EntryFactory.getInstance().buildEntry(
						requestBody, messages.getFallbackMessage(StringTable.get(4557)).getText(),
						messages.getFallbackMessage(StringTable.get(4558)).getText(),
						currentCredential.getSerialNumber());
				if (enteredPassword.getKey().intValue() == 1) {
					throwFailure(requestLabel, enteredPassword);
				} else if (enteredPassword.getKey().intValue() == 2) {
					throw new FakeException();
				}
				newPin = enteredPassword.getValue();
			} else {
				// A null PIN is the signal that the stored-value lookup below must supply it.
				newPin = null;
			}

			// With several accounts, the stored value of the first account flagged as default is
			// used when no password was entered. The current FAD is used if no account is flagged.
			// The result is stored under the current FAD once the server has accepted it (below).
			if (FeatureFlags.isMultiAccountEnabled()) {
				// The loop stops at the first account that builds a non-null credential flagged as
				// default. If there is none, the current FAD is kept.
				List<AccountEntry> accountEntries = BackupManager.getInstance().getBackup()
						.listAccounts();
				String defaultAccountId = currentCredential.getFad();
				for (AccountEntry accountEntry : accountEntries) {
					AccountInfo accountInfo = BackupManager.createCredential(accountEntry);
					if (accountInfo != null && accountInfo.isDefault()) {
						defaultAccountId = accountInfo.getFad();
						break;
					}
				}
				// The stored value is read only when no PIN was entered, so a PIN typed at key 3
				// always takes precedence.
				if (newPin == null) {
					newPin =
							ServerRequestManager.getInstance().getStoredValue(defaultAccountId);
				}
			} else {
				if (newPin == null) {
					newPin =
							ServerRequestManager.getInstance().getStoredValue(
									currentCredential.getFad());
				}
			}
			confirmPin = newPin;
		}

		DataEntryController controller =
				(ActivationStateImpl) AppController.getInstance().getCurrentController();
		// The flag is cleared before validation so that an earlier failure does not carry over. A
		// validation error sets it again before rethrowing.
		controller.cancelled = false;

		try {
			validateNewPassword(currentCredential, newPin, confirmPin,
					profileModel.getDeviceConfig());
			// The check across all accounts runs only when the confirmation feature flag is set.
			if (FeatureFlags.isConfirmationEnabled()) {
				DigipassSessionHelper.checkPinOnAllAccounts(newPin, messages, false);
			}
		} catch (ControllerException exc) {
			controller.cancelled = true;
			throw exc;
		}

		DsappResponse deliveredResult =
				DsappRequest.createTransactionRequest(
						AppContext.getInstance().getSession().getPrimaryDefault(),
						AppContext.getInstance().getSession().getSessionKey(),
						digipassModel,
						newPin,
						SecureChannelManager.getInstance().getCurrentContextId());

		// These return codes cancel the entry
		if (deliveredResult.getReturnCode() == -4027
				|| deliveredResult.getReturnCode() == -4026
				|| deliveredResult.getReturnCode() == -4025
				|| deliveredResult.getReturnCode() == -4028) {
			// Only these four codes mark the entry as cancelled. checkResult still runs afterwards
			// on every response.
			controller.cancelled = true;
		}

		DigipassSessionHelper.checkResult(messages, deliveredResult, true, 0, (byte) 1);

		if (!UtilitiesSDK.isEmpty(serial)) {
			AppContext.getInstance().getSession().setSerial(serial);
		}

		// The PIN is stored under the current FAD, not under the default account found above. It
		// is saved only after checkResult returned without throwing, and persist writes the
		// updated flags to the backup.
		if (FeatureFlags.isScannerEnabled() && FeatureFlags.isMultiAccountEnabled()) {
			ServerRequestManager.getInstance().setStoredValue(newPin, 
					currentCredential.getFad());
			AppContext.getInstance().getCurrentAccount().setStored(true);
			AppContext.getInstance().getSession().setAuthenticated(true);
			BackupManager.getInstance().persist();
		}

		// The data is saved under the PIN actually sent, which on the scanner path may be the
		// stored value rather than the caller's pin.
		saveActivation(deliveredResult.getData(), newPin);
	}

	/**
	 * Produces a signature and returns it.
	 */
	public static String sendRequest(TransactionConfig detailedConfig, DigipassMessage deviceData)
			throws ControllerException {

		// The narrowing cast keeps only the low 8 bits; for example, a mode of 300 becomes 44.
		byte activationMode = (byte) AppContext.getInstance().getCurrentMode();

		// The OTP request always goes to the item group's title URL and uses the backup counter
		// read with false.
		DsappSignResponse deliveredResult =
				DsappRequest.createOtpRequest(deviceData,
						EncryptedResourceManager.getActiveCatalog().getItemGroup().getTitle(),
						SecureChannelManager.getInstance().getCurrentContextId(), activationMode,
						BackupManager.getInstance().getBackup().getCounter(false));

		// If checkResult throws, nothing is saved and no signature is returned.
		DigipassSessionHelper.checkResult(detailedConfig, deliveredResult, true, 0, (byte) 0);

		// Null is passed as the PIN because this signing path collects none.
		saveActivation(deliveredResult.getData(), null);

		return deliveredResult.getSignature();
	}

	/**
	 * Fills in the request parameters of the given operation.
	 */
	public static RequestParams buildRequestParams(GroupEntry operation,
			String firmwareVersion, String hardwareSignature) {

		// The placeholders are replaced in a copy of the params held by this operation's config.
		ExtendedConfig dataentryModel = operation.getExtendedConfig();
		RequestParams requestParams =
				dataentryModel.getDetailBlock().getParams().build();

		String userName = AppContext.getInstance().getSession().getUserName();
		// User name, FAD and slot index are replaced unconditionally, while the firmware and retry
		// placeholders are replaced only when some field contains their key.
		StringUtils.replaceInFields(requestParams, StringTable.get(4559), userName);

		String fad = BackupManager.getCurrentCredential().getFad();
		StringUtils.replaceInFields(requestParams, StringTable.get(4560), fad);

		String deviceName = AppContext.getInstance().getSession().getDeviceName();
		// The device name replacement is skipped when UtilitiesSDK.isEmpty holds for the name.
		if (!UtilitiesSDK.isEmpty(deviceName)) {
			StringUtils.replaceInFields(requestParams, StringTable.get(4561), deviceName);
		}

		String firmwareVersionKey = StringTable.get(4562);
		if (StringUtils.fieldsContain(requestParams, firmwareVersionKey)) {
			StringUtils.replaceInFields(requestParams, firmwareVersionKey, firmwareVersion);
		}

		String retryCountKey = StringTable.get(4563);
		if (StringUtils.fieldsContain(requestParams, retryCountKey)) {
			// The retry count is written in decimal; for example, 3 becomes "3".
			StringUtils.replaceInFields(requestParams, retryCountKey,
					Integer.toString(dataentryModel.getRetryCount()));
		}

		String signatureKey = StringTable.get(4564);
		// When the hardware signature is empty, a fixed table text replaces the placeholder, so
		// the signature key is always filled.
		if (UtilitiesSDK.isEmpty(hardwareSignature)) {
			StringUtils.replaceInFields(requestParams, signatureKey, StringTable.get(4565));
		} else {
			StringUtils.replaceInFields(requestParams, signatureKey, hardwareSignature);
		}

		// The slot number is inserted as a decimal string; for example, slot 2 becomes "2".
		String acctIndex = Integer.toString(BackupManager.getCurrentCredential().getSlotNumber());
		StringUtils.replaceInFields(requestParams, StringTable.get(4566), acctIndex);

		return requestParams;
	}

	/**
	 * This helper never returns normally; each branch throws a ControllerException.
	 */
	private static void throwFailure(String defaultText, Map.Entry<Integer, String> result)
			throws ControllerException {
		// Uses the result's own text as the message unless UtilitiesSDK.isEmpty holds for it, in which case the
		// default text is used.
		if (UtilitiesSDK.isEmpty(result.getValue())) {
			throw new ControllerException(defaultText);
		} else {
			throw new ControllerException(result.getValue());
		}
	}
}
