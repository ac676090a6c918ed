/*
 * Holds a device config's second block. hintPresent is kept apart from hint so that a missing hint
 * and a given one can be told apart, and the class never ties the two together: setHint does not
 * set hintPresent.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

/** The second block of a device config: alignment, enabled flag and an optional hint. */
public class Block {
    private int alignment;
    private boolean enabled;
    private boolean hintPresent;
    private String hint;

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHintPresent() {
        return hintPresent;
    }

    public void setHintPresent(boolean hintPresent) {
        this.hintPresent = hintPresent;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
