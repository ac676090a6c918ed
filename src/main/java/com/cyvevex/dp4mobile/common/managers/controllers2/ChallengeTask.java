/*
 * Sends a signing request built from the session key, the nonce and credentials derived from the
 * encrypted payload, then decrypts and parses the server's answer. loadData takes the transaction
 * settings from the item selected in the current controller, which it casts to DataEntryController
 * with a CompositeConfig item. applyData needs both responseMap and credentials, so it must run
 * after loadData. Return code 0 records any user id and passes the payload to the current
 * controller cast to ActivationStateImpl; any other code becomes a ControllerException mapped with
 * mode 0.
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
import com.cyvevex.dp4mobile.common.managers.activation.DsappActivator;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.TransactionConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;
import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

public class ChallengeTask extends AbstractTask
{
	Hashtable<String, Object> responseMap;
	private String serverMessage;
	private String sessionKey;
	private String nonce;
	private String encryptedPayload;
	dsapp.protocol.client.session.SessionCredentials credentials;

	public ChallengeTask(ControllerHost host, String sessionKey, String nonce, String encryptedPayload)
	{
		this.host = host;
		this.sessionKey = sessionKey;
		this.nonce = nonce;
		this.encryptedPayload = encryptedPayload;
	}

	@Override
	protected void loadData() throws ControllerException
	{
		CompositeConfig compositeConfig = (CompositeConfig) ((DataEntryController) AppController.getInstance()
				.getCurrentController()).selectedItem;
		TransactionConfig transaction = compositeConfig.getTransactionConfig();
		// The credentials are kept in a field because applyData needs them again to decrypt the
		// response.
		this.credentials = DsappActivator.createDsappInfo(encryptedPayload);
		RequestParams request = DsappActivator.buildSigningRequest(this.sessionKey, this.nonce, credentials);

		this.responseMap = ServerRequestManager2.getInstance().request(request, transaction);
	}

	@Override
	protected void applyData() throws ControllerException
	{
		// Decryption uses the same session key and credentials the request was built with.
		this.serverMessage = DsappActivator.decryptResponse(this.responseMap, this.sessionKey, credentials);
		DsappResponse dsappResponse = DsappRequest.parse(this.serverMessage);

		if (dsappResponse.getReturnCode() == 0)
		{
			// The user id comes from the raw response map, not from the decrypted message, and is
			// stored only when it is non-empty.
			String userId = (String) this.responseMap.get(StringTable.lookup(1212));
			if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(userId))
			{
				ContextDataManager.store(userId, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
			}

			ActivationStateImpl state = (ActivationStateImpl) AppController.getInstance()
					.getCurrentController();

			state.applyPayload(dsappResponse.getPayload());
		}
		else
		{
			// The return code is mapped against the same transaction settings loadData used, with
			// mode 0; ProvisionTask passes 1 for its device settings.
			DataEntryController entryController = (DataEntryController) AppController.getInstance().getCurrentController();
			TransactionConfig op = ((CompositeConfig) entryController.selectedItem).getTransactionConfig();
			throw new ControllerException(DigipassSessionHelper.mapErrorWithMode(op,
					dsappResponse.getReturnCode(),
					(byte) 0));
		}
	}
}
