/*
 * Models a slot section as an ErrorMessages with a label, a code, flags, a count, a priority, a
 * default AccountState and a fixed array of eight Slot objects. The constructor fills every array
 * cell, sets count and priority to 2, locked to false and defaults to a fresh AccountState, then
 * registers mappings, elements, a child, attributes and required keys by StringTable index.
 * Several methods are aliases: getLayoutId reads code, getSlotInfos returns the slots array and
 * isReviewRequired reads locked, so one field drives both names.
 */
package com.cyvevex.dp4mobile.common.models.activation.reader;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class SlotModel extends ErrorMessages {

	private String label;
	private int code;
	private boolean enabled = false;
	private boolean pinned = false;

	/**
	 * Sized eight here and walked with a fixed bound of eight in the constructor and in
	 * setSlotLevel, so a size change must touch all three places.
	 */
	private Slot[] slots = new Slot[8];
	private int count;
	private boolean locked;
	private AccountState defaults;
	private int priority;

	public SlotModel() {
		super(StringTable.get(3706), StringTable.get(3706));

		// Fills every cell, so that setSlotLevel can call each element without a null check.
		for (int i = 0; i < 8; i++)
			slots[i] = new Slot();

		count = 2;
		locked = false;
		defaults = new AccountState();
		priority = 2;

		addMapping(StringTable.get(3707), StringTable.get(3708), StringTable.get(3709));
		addMapping(StringTable.get(3710), StringTable.get(3711), StringTable.get(3712));
		addMapping(StringTable.get(3713), StringTable.get(3714), StringTable.get(3715));
		addMapping(StringTable.get(3716), StringTable.get(3717), StringTable.get(3718));
		addMapping(StringTable.get(3719), StringTable.get(3720), StringTable.get(3721));
		addMapping(StringTable.get(3722), StringTable.get(3723), StringTable.get(3724));
		addMapping(StringTable.get(3725), StringTable.get(3726), StringTable.get(3727));
		addMapping(StringTable.get(3728), StringTable.get(3729), StringTable.get(3730));

		addElement(StringTable.get(3731), StringTable.get(3732));
		addElement(StringTable.get(3733), StringTable.get(3734));
		addElement(StringTable.get(3735), StringTable.get(3736));
		addElement(StringTable.get(3737), StringTable.get(3738));
		addElement(StringTable.get(3739), StringTable.get(3740));
		addElement(StringTable.get(3741), StringTable.get(3742));
		addElement(StringTable.get(3743), StringTable.get(3744));
		addElement(StringTable.get(3745), StringTable.get(3746));
		addElement(StringTable.get(3747), StringTable.get(3748));
		addElement(StringTable.get(3749), StringTable.get(3750));

		addElement(StringTable.get(3751), StringTable.get(3752));
		addElement(StringTable.get(3753), StringTable.get(3752));

		// The child key is entry 3706, the same entry the constructor passes twice to super.
		addChild(StringTable.get(3706), StringTable.get(3754));

		addAttribute(StringTable.get(3755), StringTable.get(3756));
		addAttribute(StringTable.get(3757), StringTable.get(3758));
		addAttribute(StringTable.get(3759), StringTable.get(3760));
		addAttribute(StringTable.get(3761), StringTable.get(3762));
		addAttribute(StringTable.get(3763), StringTable.get(3764));
		addAttribute(StringTable.get(3765), StringTable.get(3766));
		addAttribute(StringTable.get(3767), StringTable.get(3768));
		addAttribute(StringTable.get(3769), StringTable.get(3770));
		addAttribute(StringTable.get(3771), StringTable.get(3772));
		addAttribute(StringTable.get(3773), StringTable.get(3774));
		addAttribute(StringTable.get(3775), StringTable.get(3776));
		addAttribute(StringTable.get(3777), StringTable.get(3778));
		addAttribute(StringTable.get(3779), StringTable.get(3778));

		// Each required key matches one of the first three addElement keys above (3731, 3733 and
		// 3735).
		addRequired(StringTable.get(3731));
		addRequired(StringTable.get(3733));
		addRequired(StringTable.get(3735));
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPinned(boolean pinned) { this.pinned = pinned; }

	public void setCode(int code) {
		this.code = code;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Applies one level to all eight slots; to change a single slot, callers go through getSlots.
	 */
	public void setSlotLevel(int level) {
		for (int i = 0; i < 8; i++)
			slots[i].setLevel(level);
	}

	public int getPriority() {
		return priority;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the array itself, not a copy, so callers can change or replace its cells;
	 * hasInputFields skips a cell that has been set to null.
	 */
	public Slot[] getSlots() {
		return slots;
	}

	public AccountState getDefaults() {
		return defaults;
	}


	/** The DIGIPASS application that signs this slot: its code. */
	public int getLayoutId() {
		return code;
	}

	public Slot[] getSlotInfos() {
		return getSlots();
	}

	/** A data field is described for the slot. */
	public boolean hasInputFields() {
		// Stops at the first non-null slot whose isLevelSet is true and returns false if there is
		// none, so the result depends on the slots' own state and not on count.
		for (Slot slot : slots) {
			if (slot != null && slot.isLevelSet()) {
				return true;
			}
		}
		return false;
	}

	/** Scanned fields are reviewed before they are signed (the section's locked flag). */
	public boolean isReviewRequired() {
		return locked;
	}
}
