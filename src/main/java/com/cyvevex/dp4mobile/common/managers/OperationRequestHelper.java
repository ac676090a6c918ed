/*
 * Checks parsed transaction groups against a reader's mode and the current credential, and builds
 * request parameter sets from a reader's templates. The templates get their placeholders replaced
 * with the user ID, version, device ID and caller values. validateRequests is the entry point. For
 * a selected reader, each group must carry only an activation code, which validateActivation
 * checks. Otherwise a group must carry only items, and these are turned into an index-to-value
 * table for validateChallengeResponses. Each failure throws ControllerException, so the first bad
 * group stops validation.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;
import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedItem;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.IdentifierValidator;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import com.cyvevex.dp4mobile.common.managers.controllers.ResponseProcessor;
import com.cyvevex.dp4mobile.common.managers.controllers.TransactionController2;
import dsapp.protocol.client.requests.DsappRequest;
import lib.core.messaging.secure.ResponseStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public final class OperationRequestHelper {

    /**
     * Requires the keys to be exactly 1..n with n no larger than the credential's slot count, and
     * each value to be 1 to the slot's maximum length long. For example, {1,2} passes, {1,3} fails
     * because 2 is missing, and {0,1} fails at the zero check.
     */
    private static void validateChallengeResponses(ReaderConfig config,
                                                   Hashtable<Integer, String> responses)
            throws ControllerException {

        // At least one response is required
        if (responses.isEmpty()) {
            String error = StringTable.get(2249);
            throw new ControllerException(error, config.buildError(error).getMessage());
        }

        // Slot limits of the target application
        vendor.dsapp.core.wrapper.result.DsappCounterTable.Entry limits =
                BackupManager
                        .getCurrentCredential().getLayout(config.getLimit());

        // Is any response index zero?
        Enumeration<Integer> indices = responses.keys();
        // A zero index, a gap in the keys and a bad length all share this message; an empty table
        // or too many slots use the other one.
        String error = StringTable.get(2250);

        while (indices.hasMoreElements()) {
            int index = indices.nextElement();

            if (index == 0) {
                throw new ControllerException(error, config.buildError(error).getMessage());
            }
        }

        // Are there any keys in [1, number of responses] missing from the responses?
        for (int key = 1; key <= responses.size(); ++key) {
            if (!responses.containsKey(new Integer(key))) {
                throw new ControllerException(error, config.buildError(error).getMessage());
            }
        }

        // Are there too many challenge slots?
        if (responses.size() > limits.getCount()) {
            String responseError = StringTable.get(2249);
            throw new ControllerException(responseError,
                    config.buildError(responseError).getMessage());
        }

        // Are there any responses whose length is outside the slot limits?
        for (int key = 1; key <= responses.size(); ++key) {
            String response = responses.get(new Integer(key));
            // Example: with slot lengths {8, 6}, a 7-character response for key 2 exceeds 6 and
            // fails, and an empty response fails in any slot.
            if (response.length() > limits.getLengths()[key - 1] || response.isEmpty()) {
                throw new ControllerException(error, config.buildError(error).getMessage());
            }
        }
    }

    /**
     * Parses the activation message and checks, in this order, that its user ID matches the
     * current credential, that the parsed status requires a response, and that the credential at
     * the reported index passes IdentifierValidator.
     */
    private static void validateActivation(ReaderConfig config, String activation)
            throws ControllerException {

        DigipassMessage model = DsappRequest.parse(activation).getMessage();
        ResponseStatus response = ResponseProcessor
                .parseResponse(model, config);
        AccountInfo account = BackupManager.getCurrentCredential();

        if (!model.userId.equals(account.getUserId())) {
            throw new ControllerException(StringTable.get(2253));
        }

        if (!response.requiresResponse()) {
            throw new ControllerException(StringTable.get(2252));
        }

        if (!IdentifierValidator
                .isValid(BackupManager.getCredentialStore().getCredential(response.getCredentialIndex()))) {
            throw new ControllerException(StringTable.get(2251));
        }
    }

    /**
     * Null groups are accepted silently unless needPairingId is true.
     */
    public static void validateRequests(ReaderConfig reader, boolean needPairingId,
                                        List<ParsedGroup> groups)
            throws ControllerException {

        // Sets the controller's forceReset flag before throwing when a pairing ID is needed but no
        // groups were parsed.
        if (needPairingId && (groups == null || groups.isEmpty())) {
            TransactionController2.forceReset = true;
            String error = StringTable.get(2254);
            throw new ControllerException(error, reader.buildError(error).getMessage());
        } else if (groups != null) {
            // Validate each group
            for (int i = 0; i < groups.size(); ++i) {
                ParsedGroup group = groups.get(i);

                // Validate the group according to the reader's mode
                if (reader.isSelected()) {
                    // A selected reader accepts only groups that carry an activation code and no
                    // items.
                    if (group.getActivationCode() != null && group.getItems().size() <= 0) {
                        // Validate activation
                        validateActivation(reader, group.getActivationCode());
                    } else {
                        // Error: we expected an activation
                        throw new ControllerException(StringTable.get(2255));
                    }
                } else {
                    // Any other reader accepts only groups that carry items and no activation
                    // code.
                    if (group.getActivationCode() == null && group.getItems().size() != 0) {
                        // Populate responses table for validation
                        Hashtable<Integer, String> responses = new Hashtable<>();
                        Integer index;

                        for (int j = 0; j < group.getItems().size(); ++j) {
                            ParsedItem parsedItem = group.getItems().get(j);
                            int key = parsedItem.getIndex();

                            // Ignore items with a negative index
                            if (key >= 0) {
                                index = new Integer(key);
                                responses.put(index, parsedItem.getValue());
                            }
                        }

                        // Validate responses
                        validateChallengeResponses(reader, responses);
                    } else {
                        // Error: we expected challenges and responses
                        throw new ControllerException(StringTable.get(2256));
                    }
                }
            }
        }
    }

    /**
     * Builds a request from the reader's secondary template.
     * @param reader Reader.
     * @param securityString Value merged into the last field.
     * @return Request parameters.
     */
    public static RequestParams createDeviceRequest(ReaderConfig reader,
                                                    String securityString) {
        // The placeholders are replaced in this order: user ID, version, device ID if present,
        // then the security string.
        RequestParams requestParams = reader.getSecondary().build();

        // Merge fields
        String userId = BackupManager.getCurrentCredential().getUserId();
        StringUtils.replaceInFields(requestParams, StringTable.get(2257), userId);
        // The version is written in decimal, so version 3 becomes "3".
        String version = Integer.toString(BackupManager.getCurrentCredential().getVersion());
        StringUtils.replaceInFields(requestParams, StringTable.get(2258), version);
        String deviceIdParam = DeviceIdentityManager.getInstance().getDeviceId();

        // The device ID placeholder is left unreplaced when deviceIdParam passes the UtilitiesSDK.isEmpty test.
        if (!UtilitiesSDK.isEmpty(deviceIdParam)) {
            StringUtils.replaceInFields(requestParams, StringTable.get(2259),
                    deviceIdParam);
        }

        StringUtils.replaceInFields(requestParams, StringTable.get(2260), securityString);
        return requestParams;
    }

    /**
     * Builds a pairing request from the reader's settings.
     * @param reader Reader.
     * @param pairingId Pairing ID.
     * @param securityString Security string.
     * @return Pairing request.
     */
    public static RequestParams createPairingRequest(ReaderConfig reader,
                                                     String pairingId,
                                                     String securityString) {
        // Uses the same reader settings parameters that DeviceBindingManager scans for the lookup
        // key.
        RequestParams requestParams = reader.getSettings().getParams().build();

        // Merge fields
        String userId = BackupManager.getCurrentCredential().getUserId();
        StringUtils.replaceInFields(requestParams, StringTable.get(2261), userId);
        String version = Integer.toString(BackupManager.getCurrentCredential().getVersion());
        StringUtils.replaceInFields(requestParams, StringTable.get(2262), version);
        // The pairing ID is merged after the version and before the optional device ID.
        StringUtils.replaceInFields(requestParams, StringTable.get(2263), pairingId);
        String deviceIdParam = DeviceIdentityManager.getInstance().getDeviceId();

        if (!UtilitiesSDK.isEmpty(deviceIdParam)) {
            StringUtils.replaceInFields(requestParams, StringTable.get(2264), deviceIdParam);
        }

        StringUtils.replaceInFields(requestParams, StringTable.get(2265), securityString);
        return requestParams;
    }

    /**
     * Builds a sync request from the reader's primary template.
     * @param reader Reader.
     * @param otp Value merged into the request fields.
     * @return Sync request.
     */
    public static RequestParams createSyncRequest(ReaderConfig reader, String otp) {
        // Unlike the other two builders, this one merges no security string and instead normalizes
        // the fields at the end.
        RequestParams requestParams = reader.getPrimary().build();

        // Merge fields
        String userId = BackupManager.getCurrentCredential().getUserId();
        StringUtils.replaceInFields(requestParams, StringTable.get(2266), userId);
        String version = Integer.toString(BackupManager.getCurrentCredential().getVersion());
        StringUtils.replaceInFields(requestParams, StringTable.get(2267), version);
        StringUtils.replaceInFields(requestParams, StringTable.get(2268), otp);
        String deviceIdParam = DeviceIdentityManager.getInstance().getDeviceId();

        if (!UtilitiesSDK.isEmpty(deviceIdParam)) {
            StringUtils.replaceInFields(requestParams, StringTable.get(2269), deviceIdParam);
        }

        // Runs after the other merges, so the two placeholders are filled from the stored backup
        // record or the defaults. If the stored value is not accepted, the query and body are cut
        // at the first placeholder instead.
        DeviceBindingManager.normalizeAccountFields(requestParams);
        return requestParams;
    }
}
