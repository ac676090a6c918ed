/*
 * Account settings for a catalog item: seven flags, an attempts count, PIN and hint strings, and
 * an optional RequestParams. Several flags are read again under other names: isInteractive,
 * isPersisted and isMultiStep return visible, selected and required, and isEmpty tells whether
 * params was ever set.
 */
package com.cyvevex.dp4mobile.common.models.activation.reader;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

/** The account settings of a catalog item: its flags, PIN, hint, attempts and request params. */
public class AccountState {
    private boolean enabled;
    private boolean required;
    private boolean secured;
    private boolean locked;
    private boolean visible;
    private boolean selected;
    private boolean present;
    /**
     * Starts at 0 and is stored as given; nothing here counts it down or bounds it.
     */
    private int attempts;
    private String pin;
    private String hint;
    /**
     * Unlike the other models' params, not created with the object: it stays null until setParams
     * is called, which is what isEmpty tests, so callers check isEmpty before reading getParams.
     */
    private RequestParams params;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    /** No request parameters are set. */
    public boolean isEmpty() {
        // Only the reference is checked, so a RequestParams with none of its fields set still
        // counts as not empty.
        return params == null;
    }

    /** The result is shown on screen (visible) rather than sent; shown, it is kept (selected). */
    public boolean isInteractive() {
        return visible;
    }

    /**
     * Same value as isSelected: setSelected(true) makes isPersisted true.
     */
    public boolean isPersisted() {
        return selected;
    }

    /** The result is sent in steps, confirmed first (required). */
    public boolean isMultiStep() {
        return required;
    }
}
