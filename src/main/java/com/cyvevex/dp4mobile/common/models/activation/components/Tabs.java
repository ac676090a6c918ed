/*
 * Builds the same shape of ErrorMessages setup as Form from its own string-table range: three
 * entries, one triple, four self-aliases and one link. It also owns an AccountState created with
 * it. getAccountState returns that single instance, so changes made through it persist on this
 * Tabs.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.reader.AccountState;

public class Tabs extends ErrorMessages
{
	private AccountState accountState = new AccountState();

	public AccountState getAccountState()
	{
		return accountState;
	}

	public Tabs()
	{
		super(StringTable.get(584), StringTable.get(584));
		addEntry(StringTable.get(585), StringTable.get(586));
		addEntry(StringTable.get(587), StringTable.get(588));
		addEntry(StringTable.get(589), StringTable.get(590));
		addTriple(StringTable.get(591), StringTable.get(592), StringTable.get(593));
		String firstKey = StringTable.get(594);
		addAlias(firstKey, firstKey);
		String secondKey = StringTable.get(595);
		addAlias(secondKey, secondKey);
		String thirdKey = StringTable.get(596);
		addAlias(thirdKey, thirdKey);
		String fourthKey = StringTable.get(597);
		addAlias(fourthKey, fourthKey);
		addLink(StringTable.get(598), StringTable.get(599));
	}
}
