/*
 * Activates a device against the server. loadData builds the request template from the selected
 * item's device configuration, fills in the nonce, public key, activation code, setup id and
 * account id, and sends it. applyData reads a payload, a mask and a user id from the response,
 * stores the user id when present, and parses the payload. Return code 0 passes the payload and
 * mask to the current controller cast to ActivationStateImpl. Any other code is mapped, with mode
 * 1, to a ControllerException.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationStateImpl;
import com.cyvevex.dp4mobile.common.managers.controllers.DataEntryController;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.DeviceConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;
import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

public class ProvisionTask extends AbstractTask {
    public ProvisionTask(ControllerHost host, String nonce, String publicKey, String activationCode, String setupId, String accountId) {
        this.host = host;
        this.nonce = nonce;
        this.publicKey = publicKey;
        this.activationCode = activationCode;
        this.setupId = setupId;
        this.accountId = accountId;
    }

    private String nonce;
    private String publicKey;
    private String activationCode;
    private String setupId;
    private String accountId;
    private Hashtable<String, Object> response;

    @Override
    protected void loadData() throws ControllerException {
        DataEntryController entryController = (DataEntryController) AppController.getInstance().getCurrentController();
        DeviceConfig op = ((CompositeConfig) entryController.selectedItem).getDeviceConfig();
        RequestParams request = op.getPrimaryBlock().getParams().build();
        // Each call replaces one placeholder key in the request's fields with the matching
        // constructor argument.
        StringUtils.replaceInFields(request, StringTable.lookup(3788), nonce);
        StringUtils.replaceInFields(request, StringTable.lookup(3789), publicKey);
        StringUtils.replaceInFields(request, StringTable.lookup(3790), activationCode);
        StringUtils.replaceInFields(request, StringTable.lookup(3791), setupId);
        StringUtils.replaceInFields(request, StringTable.lookup(3792), accountId);
        response = ServerRequestManager2.getInstance().request(request, op);
    }

    @Override
    protected void applyData() throws ControllerException {
        // A null response leaves all three values null: the user id is skipped, and parse receives
        // a null payload.
        String encryptedPayload = response != null ? (String) response.get(StringTable.lookup(1244)) : null;
        String mask = response != null ? (String) response.get(StringTable.lookup(1246)) : null;

        String userId = response != null ? (String) response.get(StringTable.lookup(1248)) : null;
        if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(userId)) {
            ContextDataManager.store(userId, ContextDataManager.Type.USER_ID,
                    ContextDataManager.Origin.SERVER);
        }

        // Unlike ChallengeTask, the payload is parsed as received, with no decrypt step before it.
        DsappResponse dsappResponse = DsappRequest.parse(encryptedPayload);

        if (dsappResponse.getReturnCode() == 0) {
            ActivationStateImpl state = (ActivationStateImpl) AppController.getInstance()
                    .getCurrentController();

            state.applyActivation(dsappResponse.getPayload(), mask);
        } else {
            // The return code is mapped against the same device settings that loadData used.
            DataEntryController entryController = (DataEntryController) AppController.getInstance().getCurrentController();
            DeviceConfig op = ((CompositeConfig) entryController.selectedItem).getDeviceConfig();
            throw new ControllerException(DigipassSessionHelper.mapErrorWithMode(op,
                    dsappResponse.getReturnCode(),
                    (byte) 1));
        }
    }
}
