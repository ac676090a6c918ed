/*
 * Plain holder for a profile config's action settings: three flags that start false and two ints,
 * direction and alignment, that start at 0 and take any value the caller sets, with no check kept
 * here. Unlike FieldGroup, it carries no request params.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

/** The action settings of a profile config: flags, direction and alignment. */
public class ActionGroup {
    private boolean enabled;
    private boolean visible;
    private boolean required;
    private int direction;
    private int alignment;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
