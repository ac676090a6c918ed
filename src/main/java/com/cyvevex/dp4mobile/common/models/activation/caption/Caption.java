/*
 * Holds a caption text that starts as a string-table entry. The constructor also adds one link
 * pair to the ErrorMessages base.
 */
package com.cyvevex.dp4mobile.common.models.activation.caption;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Caption extends ErrorMessages
{
	private String text = StringTable.get(3868);

	public Caption()
	{
		addLink(StringTable.get(3869), StringTable.get(3870));
	}

	public String getText()
	{
		return text;
	}
	
	/**
	 * Stores the argument as given, null included, replacing the default text.
	 */
	public void setText(String _text)
	{
		text = _text;
	}
}
