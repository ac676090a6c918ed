/*
 * Fills an ErrorMessages base whose two constructor arguments are the same string-table entry. It
 * then adds three entries, one triple, four self-aliases (each key is its own target) and a single
 * link.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Form extends ErrorMessages
{
	public Form()
	{
		super(StringTable.get(493), StringTable.get(493));
		addEntry(StringTable.get(494), StringTable.get(495));
		addEntry(StringTable.get(496), StringTable.get(497));
		addEntry(StringTable.get(498), StringTable.get(499));
		addTriple(StringTable.get(500), StringTable.get(501), StringTable.get(502));
		String firstKey = StringTable.get(503);
		addAlias(firstKey, firstKey);
		String secondKey = StringTable.get(504);
		addAlias(secondKey, secondKey);
		String thirdKey = StringTable.get(505);
		addAlias(thirdKey, thirdKey);
		String fourthKey = StringTable.get(506);
		addAlias(fourthKey, fourthKey);
		addLink(StringTable.get(507), StringTable.get(508));
	}
}
