/*
 * Describes a device section as an ErrorMessages whose constructor registers elements, one
 * required key, children and attributes by StringTable index. It also carries an optional flag and
 * two nested blocks. The blocks are created with the object and reached only through getters, so
 * callers fill them in place, and optional starts false and changes only through setOptional.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class DeviceConfig extends ErrorMessages {

	private boolean optional = false;

	private PrimaryBlock primaryBlock = new PrimaryBlock();
	/**
	 * Typed as the plain Block, unlike the PrimaryBlock above.
	 */
	private Block secondaryBlock = new Block();

	public DeviceConfig() {
		super(StringTable.get(464));

		addElement(StringTable.get(465), StringTable.get(466));
		addElement(StringTable.get(467), StringTable.get(468));
		addElement(StringTable.get(469), StringTable.get(470));
		addElement(StringTable.get(471), StringTable.get(470));
		addElement(StringTable.get(472), StringTable.get(473));
		addElement(StringTable.get(474), StringTable.get(475));
		addElement(StringTable.get(476), StringTable.get(477));
		addElement(StringTable.get(478), StringTable.get(479));

		addRequired(StringTable.get(480));
		addChild(StringTable.get(481), StringTable.get(482));
		// From here each child passes one table entry as both arguments, unlike the first child.
		addChild(StringTable.get(483), StringTable.get(483));
		addChild(StringTable.get(484), StringTable.get(484));
		addChild(StringTable.get(485), StringTable.get(485));

		addAttribute(StringTable.get(486), StringTable.get(487));
		addAttribute(StringTable.get(488), StringTable.get(487));
		addAttribute(StringTable.get(489), StringTable.get(490));
		addAttribute(StringTable.get(491), StringTable.get(492));
	}

	public Block getSecondaryBlock() {
		return secondaryBlock;
	}

	public PrimaryBlock getPrimaryBlock() {
		return primaryBlock;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
