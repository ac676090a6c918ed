/*
 * Describes a transaction as an ErrorMessages whose constructor passes two distinct StringTable
 * entries to super and registers mappings, elements, children and attributes by index. It keeps
 * enabled, visible and locked flags that start false and change only through their setters. A
 * FieldList and a TargetBlock are built with the object and reached only through getters, so
 * callers fill them in place. CompositeConfig holds one of these next to a DeviceConfig.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class TransactionConfig extends ErrorMessages {
	private boolean enabled = false;
	/**
	 * No method of this class assigns it, so it keeps its initial false.
	 */
	private boolean parameterLaunch = false;
	private boolean visible = false;
	private boolean locked = false;
	private FieldList fieldList = new FieldList();
	private TargetBlock targetBlock = new TargetBlock();

	public TransactionConfig() {
		super(StringTable.get(527), StringTable.get(528));

		addMapping(StringTable.get(529), StringTable.get(529), StringTable.get(530));
		addMapping(StringTable.get(531), StringTable.get(532), StringTable.get(533));
		addMapping(StringTable.get(534), StringTable.get(535), StringTable.get(536));

		addElement(StringTable.get(537), StringTable.get(538));
		addElement(StringTable.get(539), StringTable.get(540));
		addElement(StringTable.get(541), StringTable.get(542));
		// Entry 542 is the second argument of this element and of the one above it.
		addElement(StringTable.get(543), StringTable.get(542));
		addElement(StringTable.get(544), StringTable.get(545));
		addElement(StringTable.get(546), StringTable.get(547));
		addElement(StringTable.get(548), StringTable.get(549));

		addChild(StringTable.get(550), StringTable.get(551));
		// From here each child passes one entry as both arguments; only the first child uses two.
		addChild(StringTable.get(552), StringTable.get(552));
		addChild(StringTable.get(553), StringTable.get(553));
		addChild(StringTable.get(554), StringTable.get(554));
		addChild(StringTable.get(555), StringTable.get(555));
		addChild(StringTable.get(556), StringTable.get(556));
		addChild(StringTable.get(557), StringTable.get(557));

		addAttribute(StringTable.get(558), StringTable.get(559));
		addAttribute(StringTable.get(560), StringTable.get(561));
		addAttribute(StringTable.get(562), StringTable.get(563));
		addAttribute(StringTable.get(564), StringTable.get(565));
		addAttribute(StringTable.get(566), StringTable.get(567));
		addAttribute(StringTable.get(568), StringTable.get(569));
		addAttribute(StringTable.get(570), StringTable.get(571));
		addAttribute(StringTable.get(572), StringTable.get(573));
		addAttribute(StringTable.get(574), StringTable.get(575));
		// Shares entry 575 with the attribute above as its second argument.
		addAttribute(StringTable.get(576), StringTable.get(575));
		addAttribute(StringTable.get(577), StringTable.get(578));
		addAttribute(StringTable.get(579), StringTable.get(580));
		addAttribute(StringTable.get(581), StringTable.get(582));
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public TargetBlock getTargetBlock() {
		return targetBlock;
	}

	public FieldList getFieldList() {
		return fieldList;
	}

	/** A link opens the operation with its parameters (DataEntryController.launch); the catalog sets none. */
	public boolean isParameterLaunch() {
		return parameterLaunch;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Nothing in this class reads locked before a setter runs, so it does not guard the other
	 * flags.
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
