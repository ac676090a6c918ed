/*
 * Passes false and two string-table entries to the BaseComponent constructor, then registers one
 * more string-table key.
 */
package com.cyvevex.dp4mobile.common.models.activation.header;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.BaseComponent;

public class Header extends BaseComponent
{
	public Header()
	{
		super(false, StringTable.get(2522), StringTable.get(2523));
		addKey(StringTable.get(2524));
	}
}
