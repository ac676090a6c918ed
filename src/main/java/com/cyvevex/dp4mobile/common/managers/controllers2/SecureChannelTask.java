/*
 * Opens a server-mode secure channel for a terminal. loadData puts the session key and challenge
 * into the terminal's primary request, clears the current notification and sends the request.
 * applyData stores the returned message and the challenge in the context data. It then creates a
 * SecureChannelController in server mode, pushes it, and drives it with SDK result 17.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelController;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

public class SecureChannelTask extends AbstractTask
{
	private TerminalConfig terminal;
	private String challenge;
	private String sessionKey;
	private Hashtable<String, Object> responseFields;

	public SecureChannelTask(ControllerHost host, TerminalConfig terminal, String sessionKey, String challenge)
	{
		this.host = host;
		this.terminal = terminal;
		this.sessionKey = sessionKey;
		this.challenge = challenge;
	}

	@Override
	protected void loadData() throws ControllerException
	{
		try
		{
			RequestParams requestParams = this.terminal.getPrimaryTarget().build();
			StringUtils.replaceInFields(requestParams, StringTable.lookup(3780), this.sessionKey);
			StringUtils.replaceInFields(requestParams, StringTable.lookup(3781), this.challenge);
			// The notification is cleared before the request is sent, so it is gone even if the
			// request fails.
			NotificationManager2.clearNotification();
			this.responseFields = ServerRequestManager2.getInstance().request(requestParams, this.terminal);
		}
		catch (ControllerException ce)
		{
			// Only this identifier switches the host to the failure screen, and only when a host
			// is set; the exception is rethrown in every case.
			if (ce.getIdentifier().equals(StringTable.lookup(3782)))
			{
				if (this.host != null)
				{
					this.host.show(ScreenFactory.createFailure());
				}
			}
			throw ce;
		}
	}

	@Override
	protected void applyData() throws ControllerException
	{
		// The channel message is stored under SECURE_CHANNEL_MESSAGE and the challenge under
		// CHALLENGE_KEY before the controller is created.
		String secureChannelMessage = (String) responseFields.get(StringTable.lookup(1244));
		ContextDataManager.store(secureChannelMessage, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER);
		ContextDataManager.store(challenge, ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);
		// The new controller is put into server mode and pushed onto the app controller before it
		// handles result 17.
		SecureChannelController channelController = new SecureChannelController(host, terminal);
		channelController.setServerMode();
		AppController.getInstance().pushController(channelController);
		channelController.handleSdkResult(17);
	}
}
