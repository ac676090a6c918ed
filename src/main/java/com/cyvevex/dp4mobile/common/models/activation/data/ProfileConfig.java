/*
 * Describes a profile as an ErrorMessages whose constructor names it by passing one StringTable
 * entry to super twice, then registers mappings, elements and attributes by index. It also carries
 * enabled, visible and locked flags, each false until its setter runs. A FieldGroup and an
 * ActionGroup are created with the object and reached only through getters, so callers fill them
 * in place. Its shape matches TransactionConfig, which uses a FieldList and a TargetBlock instead.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class ProfileConfig extends ErrorMessages {
	private boolean enabled = false;
	/**
	 * No method of this class assigns it, so it keeps its initial false.
	 */
	private boolean parameterLaunch = false;
	private boolean visible = false;
	private boolean locked = false;
	private FieldGroup fieldGroup = new FieldGroup();
	private ActionGroup actionGroup = new ActionGroup();
	
	public ProfileConfig() {
		// Both super arguments are entry 18, while TransactionConfig passes two different entries.
		super(StringTable.get(18), StringTable.get(18));

		addMapping(StringTable.get(19), StringTable.get(19), StringTable.get(20));
		addMapping(StringTable.get(21), StringTable.get(22), StringTable.get(23));
		addMapping(StringTable.get(24), StringTable.get(25), StringTable.get(26));
		addMapping(StringTable.get(27), StringTable.get(28), StringTable.get(29));
		addMapping(StringTable.get(30), StringTable.get(31), StringTable.get(32));
		addMapping(StringTable.get(33), StringTable.get(34), StringTable.get(35));

		addElement(StringTable.get(36), StringTable.get(37));
		addElement(StringTable.get(38), StringTable.get(39));
		addElement(StringTable.get(40), StringTable.get(41));

		addAttribute(StringTable.get(42), StringTable.get(43));
		addAttribute(StringTable.get(44), StringTable.get(45));
		addAttribute(StringTable.get(46), StringTable.get(47));
		addAttribute(StringTable.get(48), StringTable.get(49));
		addAttribute(StringTable.get(50), StringTable.get(51));
		addAttribute(StringTable.get(52), StringTable.get(53));
		addAttribute(StringTable.get(54), StringTable.get(55));
		addAttribute(StringTable.get(56), StringTable.get(57));
		addAttribute(StringTable.get(58), StringTable.get(59));
		addAttribute(StringTable.get(60), StringTable.get(61));
		addAttribute(StringTable.get(62), StringTable.get(63));
		addAttribute(StringTable.get(64), StringTable.get(65));
		addAttribute(StringTable.get(66), StringTable.get(67));
		addAttribute(StringTable.get(68), StringTable.get(69));
		// Shares entry 69 with the attribute above as its second argument.
		addAttribute(StringTable.get(70), StringTable.get(69));
		addAttribute(StringTable.get(71), StringTable.get(72));
		addAttribute(StringTable.get(73), StringTable.get(74));
		addAttribute(StringTable.get(75), StringTable.get(76));
		addAttribute(StringTable.get(77), StringTable.get(78));
		addAttribute(StringTable.get(79), StringTable.get(80));
		addAttribute(StringTable.get(81), StringTable.get(82));
		addAttribute(StringTable.get(83), StringTable.get(84));
		addAttribute(StringTable.get(85), StringTable.get(86));
		addAttribute(StringTable.get(87), StringTable.get(88));
		addAttribute(StringTable.get(58), StringTable.get(59));
		addAttribute(StringTable.get(60), StringTable.get(61));
		addAttribute(StringTable.get(62), StringTable.get(63));
		addAttribute(StringTable.get(89), StringTable.get(90));
		addAttribute(StringTable.get(91), StringTable.get(92));
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public ActionGroup getActionGroup() {
		return actionGroup;
	}

	public FieldGroup getFieldGroup() {
		return fieldGroup;
	}

	/** A link opens the operation with its parameters (DataEntryController.launch); the catalog sets none. */
	public boolean isParameterLaunch() {
		return parameterLaunch;
	}

	/**
	 * Starts false and changes only through setEnabled; no code here ties it to visible or locked.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Only reports the field; no setter in this class checks locked first, so a locked profile can
	 * still have its other flags changed.
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
