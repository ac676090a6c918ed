/*
 * Extends a BaseComponent constructed with false and sets its title from the string table. It
 * holds a list of ErrorMessages items, a RequestParams settings object and an expanded flag that
 * starts false. getItems and getSettings return the live objects, so callers add items to the
 * returned list directly.
 */
package com.cyvevex.dp4mobile.common.models.activation.session;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.BaseComponent;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class Session extends BaseComponent
{
	private boolean expanded = false;
	private List<ErrorMessages> items = new ArrayList<ErrorMessages>();
	private RequestParams settings = new RequestParams();

	public Session()
	{
		super(false);
		setTitle(StringTable.get(697));
	}

	public List<ErrorMessages> getItems()
	{
		return this.items;
	}

	public RequestParams getSettings()
	{
		return settings;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
}
