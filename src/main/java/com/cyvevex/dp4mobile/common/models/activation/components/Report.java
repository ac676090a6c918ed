/*
 * Builds an ErrorMessages base with one entry and two aliases. Unlike in Form and Tabs, each alias
 * here pairs two different string-table entries.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Report extends ErrorMessages
{
	public Report()
	{
		super(StringTable.get(393), StringTable.get(393));
		addEntry(StringTable.get(394), StringTable.get(395));
		addAlias(StringTable.get(396), StringTable.get(397));
		addAlias(StringTable.get(398), StringTable.get(399));
	}
}
