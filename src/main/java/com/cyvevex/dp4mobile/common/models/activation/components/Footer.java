/*
 * Sets a titled ErrorMessages base from two string-table entries and marks one further key in the
 * constructor.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Footer extends ErrorMessages
{
	public Footer()
	{
		super(StringTable.get(631), StringTable.get(632));
		markKey(StringTable.get(633));
	}
}
