/*
 * Sets up an ErrorMessages base with one entry and owns a RequestParams created with the panel,
 * which getChild returns directly.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Panel extends ErrorMessages
{
	private RequestParams child = new RequestParams();

	public Panel()
	{
		super(StringTable.get(365), StringTable.get(365));
		addEntry(StringTable.get(366), StringTable.get(367));
	}

	public RequestParams getChild()
	{
		return child;
	}
}
