/*
 * Only initializes the ErrorMessages base with one string-table entry passed as both constructor
 * arguments.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Placeholder extends ErrorMessages
{
	public Placeholder()
	{
		super(StringTable.get(93), StringTable.get(93));
	}
}
