/*
 * Requests a notice for the session's current panel and shows it as a message; an empty or missing
 * notice shows nothing.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.activation.components.Panel;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.ui.MessageFactory;

import platform.core.ui.flow.host.ControllerHost;

import java.util.Hashtable;

public class NoticeTask extends AbstractTask
{
	String notice;

	public NoticeTask(ControllerHost host)
	{
		this.host = host;
	}

	@Override
	protected void loadData() throws ControllerException
	{
		Panel panel = SessionHolder.getSession().getContext().getPanel();
		// The panel supplies both the request, through getChild, and the second argument to
		// request.
		RequestParams request = panel.getChild();
		ServerRequestManager2 server = ServerRequestManager2.getInstance();
		Hashtable<String, Object> result = server.request(request, panel);
		// The notice is read under the same key that AlertTask reads its header from.
		this.notice = (String) result.get(StringTable.lookup(1244));
	}

	@Override
	protected void applyData()
	{
		if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(this.notice))
		{
			host.showMessage(MessageFactory.createMessage(this.notice));
		}
	}
}
