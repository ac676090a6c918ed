/*
 * Holds an extended config's option block: enabled and required flags, plus a hint and a label,
 * each paired with its own present flag.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

/** The option block of an extended config: flags, an optional hint and an optional label. */
public class OptionBlock {
    private boolean enabled;
    private boolean required;
    /**
     * The present flags are stored apart from their strings and never derived from them:
     * setHint("x") leaves hintPresent false, so a reader that checks the flag needs it set as
     * well.
     */
    private boolean hintPresent;
    private String hint;
    private boolean labelPresent;
    private String label;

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

    public boolean isLabelPresent() {
        return labelPresent;
    }

    public void setLabelPresent(boolean labelPresent) {
        this.labelPresent = labelPresent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
