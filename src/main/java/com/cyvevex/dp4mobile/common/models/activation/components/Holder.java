/*
 * Wraps one NamedValue built from a string-table entry at construction; getItem returns that same
 * instance.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.NamedValue;

public class Holder
{
	private NamedValue item = new NamedValue(StringTable.get(381));

	public NamedValue getItem()
	{
		return item;
	}
}
