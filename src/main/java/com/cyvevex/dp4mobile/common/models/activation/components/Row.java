/*
 * Initializes an ErrorMessages base from one string-table entry used twice and adds one key/value
 * entry.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Row extends ErrorMessages
{
	public Row()
	{
		super(StringTable.get(362), StringTable.get(362));
		addEntry(StringTable.get(363), StringTable.get(364));
	}
}
