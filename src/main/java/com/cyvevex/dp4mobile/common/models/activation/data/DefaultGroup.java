/*
 * Wraps a single ProfileConfig in a GroupEntry; the config is built with the object, has no setter
 * and is edited in place.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

public class DefaultGroup extends GroupEntry {

	private ProfileConfig defaultConfig = new ProfileConfig();

	public DefaultGroup() {
		super(StringTable.get(204));
	}

	public ProfileConfig getDefaultConfig() {
		return defaultConfig;
	}
}
