/*
 * Turns a DigipassMessage into a decoded ResponseStatus and signs it with a PIN. parseResponse
 * takes the challenge from resolveResponse, which signs it through DigipassSessionHelper for
 * pinless messages, and decodes it with SecureMessageCodec. authenticate first obtains a PIN when
 * PIN protection is on and SecretCache holds nothing. It prompts through ServerRequestManager and,
 * for outcome 3, through EntryFactory, then hands the PIN to
 * DigipassSessionHelper.generateResponse. Prompt outcome 2 surfaces as FakeException, which
 * TransactionController2 turns into a cancel.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import strings.StringTable;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.EntryFactory;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import lib.core.messaging.secure.ResponseStatus;
import lib.core.messaging.secure.SecureMessageCodec;

import java.util.Map;

public class ResponseProcessor {

    /**
     * Decode failures from the SDK are rethrown as ControllerException; a ControllerException from
     * resolveResponse propagates unchanged.
     */
    public static ResponseStatus parseResponse(DigipassMessage request, ErrorMessages transactionModel) throws ControllerException {
        String challenge = resolveResponse(request, transactionModel);
        try {
            return SecureMessageCodec.decode(challenge);
        } catch (SecureMessagingSDKException e) {
            // Table key 600 serves twice: as the exception key and to look up the error text in
            // transactionModel.
            String key = StringTable.get(600);
            throw new ControllerException(key, transactionModel.getError(key).getText());
        }
    }

    /**
     * When request.pinless is true, the challenge comes from DigipassSessionHelper.signChallenge.
     * Otherwise request.challenge is returned as is.
     */
    public static String resolveResponse(DigipassMessage request, ErrorMessages transactionModel) throws ControllerException {
        String challenge;
        if (request.pinless == true) {
            return  DigipassSessionHelper.signChallenge(request, transactionModel);
        } else {
            challenge = request.challenge;
        }
        return challenge;
    }

    public static vendor.dsapp.sdk.result.SignedResult authenticate(String strpin, ErrorMessages transactionModel, DigipassMessage request, int credentialIndex, boolean isLocked) throws ControllerException, FakeException {
        String pin = strpin;
        // The prompt runs only with PIN protection on and no cached secret; otherwise strpin
        // reaches generateResponse unchanged.
        if (FeatureFlags.isPinProtectionEnabled() && !SecretCache.hasSecret()) {
            AccountInfo credential = BackupManager.getCurrentCredential();
            String warning;
            String hint;
            String error;

            // PIN mode 0 picks keys 601 to 603 for warning, hint and error; any other mode picks
            // 604 to 606.
            if (FeatureFlags.getPinMode() == 0) {
                warning = transactionModel.getMessage(StringTable.get(601)).getText();
                hint = transactionModel.getMessage(StringTable.get(602)).getText();
                error = transactionModel.getError(StringTable.get(603)).getText();
            } else {
                warning = transactionModel.getMessage(StringTable.get(604)).getText();
                hint = transactionModel.getMessage(StringTable.get(605)).getText();
                error = transactionModel.getError(StringTable.get(606)).getText();
            }
            String placeholder = transactionModel.getLabel(StringTable.get(607)).getText();
            // Biometrics are offered only when the active catalog enables them and a non-empty
            // value is stored for the credential id.
            boolean biometricAvailable = EncryptedResourceManager.getActiveCatalog().getConfiguration().isBiometricEnabled() && ServerRequestManager.getInstance().getStoredValue(credential.getId()) != null && !ServerRequestManager.getInstance().getStoredValue(credential.getId()).isEmpty();
            String labelKey = StringTable.get(608);
            Map.Entry<Integer, String> entry =
                ServerRequestManager.getInstance().sendRequest(warning, FeatureFlags.getPinMode(), transactionModel.getLabel(labelKey).getText(), error, placeholder, biometricAvailable);
            // Outcome 1 ends in a ControllerException from raiseFromEntry, carrying either the
            // error text or the entry value.
            if (entry.getKey() == 1) {
                return raiseFromEntry(error, entry);
            } else if (entry.getKey() == 2) {
                throw new FakeException();
            } else if (entry.getKey() == 3) {

                // Outcome 3 opens a second entry that shows the hint and the credential serial
                // number; its own outcomes 1 and 2 end the same way as above.
                Map.Entry<Integer, String> pinEntry =
                EntryFactory.getInstance().buildEntry(hint,
                        transactionModel.getLabel(labelKey).getText(),
                        transactionModel.getLabel(StringTable.get(609)).getText(),
                        credential.getSerialNumber());
                if (pinEntry.getKey() == 1) {
                    raiseFromEntry(error, pinEntry);
                } else if (pinEntry.getKey() == 2) {
                    throw new FakeException();
                }

                // Any other pinEntry outcome supplies the typed value as the PIN.
                pin = pinEntry.getValue();

            } else {
                // Every remaining outcome uses the stored value and caches it, so the next call
                // sees SecretCache.hasSecret() true and skips the prompt.
                pin = ServerRequestManager.getInstance().getStoredValue(credential.getId());
                SecretCache.setSecret(pin);
            }
        }

        return DigipassSessionHelper.generateResponse(pin, request, credentialIndex, transactionModel, isLocked);
    }

    /**
     * Always throws. When UtilitiesSDK.isEmpty accepts the entry value, the message is the given error text;
     * otherwise the entry value itself is used.
     */
    private static vendor.dsapp.sdk.result.SignedResult raiseFromEntry(String entryErrorKey, Map.Entry<Integer, String> entry) throws ControllerException {
        if (com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(entry.getValue())) {
            throw new ControllerException(entryErrorKey);
        } else {
            throw new ControllerException(entry.getValue());
        }
    }
}
