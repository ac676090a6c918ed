/*
 * Preloads an ErrorMessages with a fixed set of mappings and attributes in its constructor, all
 * taken from StringTable by index, and adds no state or methods of its own.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class DefaultTemplate extends ErrorMessages {
	public DefaultTemplate() {
		super(StringTable.get(400));

		addMapping(StringTable.get(401), StringTable.get(402), StringTable.get(403));
		// Entry 406 is the third argument of this mapping and the next one, so editing that table
		// entry changes both.
		addMapping(StringTable.get(404), StringTable.get(405), StringTable.get(406));
		addMapping(StringTable.get(407), StringTable.get(408), StringTable.get(406));
		addMapping(StringTable.get(409), StringTable.get(410), StringTable.get(411));
		addMapping(StringTable.get(412), StringTable.get(405), StringTable.get(413));

		addAttribute(StringTable.get(414), StringTable.get(415));
		addAttribute(StringTable.get(416), StringTable.get(417));
	}
}
