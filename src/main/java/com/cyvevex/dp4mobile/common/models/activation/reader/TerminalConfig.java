/*
 * Holds a terminal's settings as an ErrorMessages: display text (title, display name, icon path,
 * summary), flags, a level, a timeout and three RequestParams targets. The constructor gives every
 * target a new RequestParams, sets active, initialized and loaded to false and takes the icon path
 * from StringTable. It then registers elements, children, choices drawn from Constants, a required
 * key and attributes. The methods after the plain accessors are aliases: getName and
 * getTitleOption return the title, getResultTemplate the secondary target, getSignatureTemplate
 * the fallback target, sendsResult loaded, confirmsResult initialized, getDisplayOption masked and
 * getStyleOption level.
 */
package com.cyvevex.dp4mobile.common.models.activation.reader;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.Constants;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

public class TerminalConfig extends ErrorMessages {

	/**
	 * Null until setTitle runs, so getName and getTitleOption also return null on a new object.
	 */
	private String title = null;
	/**
	 * Like summary, this has no default and stays null until its setter runs.
	 */
	private String displayName;
	private String iconPath;
	private String summary;
	private boolean selected = false;
	private boolean initialized;
	private boolean loaded;
	/**
	 * Defaults to 2, which getStyleOption returns until setLevel changes it.
	 */
	private int level = 2;
	private boolean expanded = false;
	/**
	 * Starts at 60, and setTimeout accepts any int with no range check here.
	 */
	private int timeout = 60;
	private boolean masked = false;
	private RequestParams primaryTarget;
	private RequestParams secondaryTarget;
	/**
	 * Created at the field, while the other two targets are created through their setters in the
	 * constructor, so all three are non-null after construction unless a setter is later given
	 * null.
	 */
	private RequestParams fallbackTarget = new RequestParams();
	private boolean active;

	public TerminalConfig() {
		super(StringTable.get(3522), StringTable.get(3522));

		// Goes through the setters, not the fields, so any logic added to these setters also runs
		// at construction.
		setPrimaryTarget(new RequestParams());
		setSecondaryTarget(new RequestParams());

		active = false;
		setInitialized(false);
		setLoaded(false);
		setIconPath(StringTable.get(3523));


		addElement(StringTable.get(3524), StringTable.get(3525));
		addElement(StringTable.get(3526), StringTable.get(3527));
		addElement(StringTable.get(3528), StringTable.get(3529));
		addElement(StringTable.get(3530), StringTable.get(3531));
		addElement(StringTable.get(3532), StringTable.get(3533));
		addElement(StringTable.get(3534), StringTable.get(3535));
		addElement(StringTable.get(3536), StringTable.get(3537));
		addElement(StringTable.get(3538), StringTable.get(3539));
		addElement(StringTable.get(3540), StringTable.get(3539));
		addElement(StringTable.get(3541), StringTable.get(3542));
		addElement(StringTable.get(3543), StringTable.get(3544));
		addElement(StringTable.get(3545), StringTable.get(3546));
		addElement(StringTable.get(3547), StringTable.get(3548));
		addElement(StringTable.get(3549), StringTable.get(3550));
		addElement(StringTable.get(3551), StringTable.get(3552));

		addChild(StringTable.get(3553), StringTable.get(3553));
		addChild(StringTable.get(3554), StringTable.get(3554));
		addChild(StringTable.get(3555), StringTable.get(3555));
		addChild(StringTable.get(3556), StringTable.get(3556));
		addChild(StringTable.get(3557), StringTable.get(3557));

		// Each choice pairs a table entry with a value from Constants, not with a second table
		// entry.
		addChoice(StringTable.get(3558), Constants.firstChoice);
		addChoice(StringTable.get(3559), Constants.secondChoice);
		addChoice(StringTable.get(3560), Constants.thirdChoice);
		addChoice(StringTable.get(3561), Constants.fourthChoice);

		addRequired(StringTable.get(3562));

		addAttribute(StringTable.get(3563), StringTable.get(3564));
		addAttribute(StringTable.get(3565), StringTable.get(3566));
		addAttribute(StringTable.get(3567), StringTable.get(3568));
		addAttribute(StringTable.get(3569), StringTable.get(3570));
		addAttribute(StringTable.get(3571), StringTable.get(3572));
		addAttribute(StringTable.get(3573), StringTable.get(3574));
		addAttribute(StringTable.get(3575), StringTable.get(3576));
		addAttribute(StringTable.get(3577), StringTable.get(3578));
		addAttribute(StringTable.get(3579), StringTable.get(3568));
		addAttribute(StringTable.get(3580), StringTable.get(3581));
		addAttribute(StringTable.get(3582), StringTable.get(3581));

	}

	public RequestParams getFallbackTarget() {
		return fallbackTarget;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isMasked() {
		return masked;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isActive() { return active; }

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMasked(boolean masked) {
		this.masked = masked;
	}

	public void setIconPath(String iconPath) { this.iconPath = iconPath; }

	public void setInitialized(boolean initialized) { this.initialized = initialized; }

	public void setSummary(String summary) { this.summary = summary; }

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setPrimaryTarget(RequestParams primaryTarget) {
		this.primaryTarget = primaryTarget;
	}

	public void setLoaded(boolean loaded) { this.loaded = loaded; }

	public void setSecondaryTarget(RequestParams secondaryTarget) {
		this.secondaryTarget = secondaryTarget;
	}

	public void setActive(boolean active) { this.active = active; }

	public void setFallbackTarget(RequestParams fallbackTarget) {
		this.fallbackTarget = fallbackTarget;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	public String getIconPath() { return iconPath; }

	public String getSummary() { return summary; }

	/**
	 * The primary target has no alias among the methods below.
	 */
	public RequestParams getPrimaryTarget() {
		return primaryTarget;
	}

	public RequestParams getSecondaryTarget() {
		return secondaryTarget;
	}

	/** The terminal's name: its title. */
	public String getName() {
		return getTitle();
	}

	/** The request that sends a secure-channel result: the secondary target. */
	public RequestParams getResultTemplate() {
		return getSecondaryTarget();
	}

	/** The request that sends a locally signed challenge: the fallback target. */
	public RequestParams getSignatureTemplate() {
		return getFallbackTarget();
	}

	/** Results go to the server (the result request) rather than on screen. */
	public boolean sendsResult() {
		return loaded;
	}

	/** A sent result waits for the server's answer, shown to the user. */
	public boolean confirmsResult() {
		// Each of these reads its own flag, so it can be true while sendsResult is false.
		return initialized;
	}

	/** How the result screen shows the response: masked or plain. */
	public boolean getDisplayOption() {
		// True means masked; the default of false comes from the field initializer.
		return isMasked();
	}

	public String getTitleOption() {
		return getTitle();
	}

	/** The result's alignment. */
	public int getStyleOption() {
		return getLevel();
	}
}
