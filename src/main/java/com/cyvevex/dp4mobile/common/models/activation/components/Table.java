/*
 * Configures an ErrorMessages base with one string-table name, one triple and two links, all taken
 * from consecutive indices 296 to 303.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Table extends ErrorMessages
{
	public Table()
	{
		super(StringTable.get(296), StringTable.get(296));
		addTriple(StringTable.get(297), StringTable.get(298), StringTable.get(299));
		addLink(StringTable.get(300), StringTable.get(301));
		addLink(StringTable.get(302), StringTable.get(303));
	}
}
