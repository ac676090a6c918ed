/*
 * Adds seven string-table key/value entries to the ErrorMessages base, then marks all seven keys
 * in the same order.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Menu extends ErrorMessages
{
	public Menu()
	{
		super(StringTable.get(439), StringTable.get(439));

		String firstKey = StringTable.get(440);
		addEntry(firstKey, StringTable.get(441));

		String secondKey = StringTable.get(442);
		addEntry(secondKey, StringTable.get(443));

		String thirdKey = StringTable.get(444);
		addEntry(thirdKey, StringTable.get(445));

		String fourthKey = StringTable.get(446);
		addEntry(fourthKey, StringTable.get(447));

		String fifthKey = StringTable.get(448);
		addEntry(fifthKey, StringTable.get(449));

		String sixthKey = StringTable.get(450);
		addEntry(sixthKey, StringTable.get(451));

		String seventhKey = StringTable.get(452);
		addEntry(seventhKey, StringTable.get(453));

		// Marking runs only after every entry is added. It uses the key strings kept in locals
		// rather than fetching them from the table again.
		markKey(firstKey);
		markKey(secondKey);
		markKey(thirdKey);
		markKey(fourthKey);
		markKey(fifthKey);
		markKey(sixthKey);
		markKey(seventhKey);
	}
}
