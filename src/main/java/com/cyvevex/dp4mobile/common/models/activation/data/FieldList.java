/*
 * Holds a transaction config's field list: three flags that start false, direction and alignment
 * ints that start at 0 with no range check, and a RequestParams created with the list.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

/** The field list of a transaction config: flags, direction, alignment and its request params. */
public class FieldList {
    private boolean enabled;
    private boolean visible;
    private boolean required;
    private int direction;
    private int alignment;
    /**
     * Never null and never replaced; because getParams returns the object itself, any change made
     * through it stays in this config for every later request.
     */
    private final RequestParams params = new RequestParams();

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

    public RequestParams getParams() {
        return params;
    }
}
