/*
 * The constructor fills the ErrorMessages base with a fixed set of string-table entries, triples,
 * marked keys, self-aliases and links. The container also carries its own AccountState, which
 * getDetail hands out.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.reader.AccountState;

public class Container extends ErrorMessages
{
	/**
	 * Created with the container and never reassigned in this class, so getDetail returns the same
	 * instance each time.
	 */
	private AccountState detail = new AccountState();

	public Container()
	{
		super(StringTable.get(266), StringTable.get(267));

		String firstKey = StringTable.get(268);
		addEntry(firstKey, StringTable.get(269));

		addEntry(StringTable.get(270), StringTable.get(271));

		String secondKey = StringTable.get(272);
		addEntry(secondKey, StringTable.get(273));

		addEntry(StringTable.get(274), StringTable.get(275));

		addEntry(StringTable.get(276), StringTable.get(277));

		String thirdKey = StringTable.get(278);
		String sharedValue = StringTable.get(279);
		// One value string is fetched once and added under two different keys.
		addEntry(thirdKey, sharedValue);
		addEntry(StringTable.get(280), sharedValue);

		String fourthKey = StringTable.get(281);
		// The fourth key is passed as both the first and the second argument.
		addTriple(fourthKey, fourthKey, StringTable.get(282));

		addTriple(StringTable.get(283), StringTable.get(284), StringTable.get(285));

		// Marking reuses the exact key strings given to the first and third addEntry calls above.
		markKey(firstKey);
		markKey(secondKey);

		String fifthKey = StringTable.get(286);
		addAlias(fifthKey, fifthKey);

		String sixthKey = StringTable.get(287);
		addAlias(sixthKey, sixthKey);

		String seventhKey = StringTable.get(288);
		addAlias(seventhKey, seventhKey);

		String eighthKey = StringTable.get(289);
		String sharedTarget = StringTable.get(290);
		// Both links share one target string fetched once.
		addLink(eighthKey, sharedTarget);
		addLink(StringTable.get(291), sharedTarget);
	}

	public AccountState getDetail()
	{
		return detail;
	}
}
