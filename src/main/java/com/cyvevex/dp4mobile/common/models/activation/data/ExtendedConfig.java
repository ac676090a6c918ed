/*
 * Holds an extended configuration as an ErrorMessages set up in the constructor with one mapping,
 * elements, a child, required keys and attributes, plus a retry count, required and active flags,
 * and two nested blocks. The count and flags start at zero and false and are plain fields read and
 * written through accessors. The blocks are built with the object, have no setters and are filled
 * in place.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class ExtendedConfig extends ErrorMessages {
	private int retryCount = 0;
	private boolean required = false;
	private boolean active = false;
	private DetailBlock detailBlock = new DetailBlock();
	private OptionBlock optionBlock = new OptionBlock();

	public ExtendedConfig() {
		super(StringTable.get(327));
		addMapping(StringTable.get(328), StringTable.get(328), StringTable.get(329));
		addElement(StringTable.get(330), StringTable.get(331));
		addElement(StringTable.get(332), StringTable.get(333));
		addElement(StringTable.get(334), StringTable.get(335));
		addElement(StringTable.get(336), StringTable.get(337));
		addElement(StringTable.get(338), StringTable.get(339));
		addElement(StringTable.get(340), StringTable.get(341));
		addElement(StringTable.get(342), StringTable.get(343));
		addElement(StringTable.get(344), StringTable.get(345));
		addElement(StringTable.get(346), StringTable.get(347));
		addElement(StringTable.get(348), StringTable.get(347));
		addChild(StringTable.get(349), StringTable.get(349));
		// Each required key here is also passed to addElement above (entries 332, 334 and 340), so
		// a changed element key needs its addRequired call changed with it.
		addRequired(StringTable.get(332));
		addRequired(StringTable.get(334));
		addRequired(StringTable.get(340));
		addAttribute(StringTable.get(350), StringTable.get(351));
		addAttribute(StringTable.get(352), StringTable.get(353));
		addAttribute(StringTable.get(354), StringTable.get(355));
		addAttribute(StringTable.get(356), StringTable.get(357));
		addAttribute(StringTable.get(358), StringTable.get(359));
		addAttribute(StringTable.get(360), StringTable.get(359));
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public OptionBlock getOptionBlock() {
		return optionBlock;
	}

	public DetailBlock getDetailBlock() {
		return detailBlock;
	}

	/**
	 * Reads only the field set by setRequired; the constructor's addRequired calls leave it false.
	 */
	public boolean isRequired() {
		return required;
	}

	public boolean isActive() {
		return active;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
