/*
 * Sets up an ErrorMessages base with one string-table entry for both constructor arguments and
 * adds a single entry pair.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Hint extends ErrorMessages
{
	public Hint()
	{
		super(StringTable.get(374), StringTable.get(374));
		addEntry(StringTable.get(375), StringTable.get(376));
	}
}
