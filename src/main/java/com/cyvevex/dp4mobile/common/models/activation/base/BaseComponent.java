/*
 * Adds an enabled flag and a title to ErrorMessages; each constructor passes the name (and title)
 * up, so the name becomes a registered text key.
 */
package com.cyvevex.dp4mobile.common.models.activation.base;

/** A catalog model with a title and an enabled flag, which its constructor sets first. */
public class BaseComponent extends ErrorMessages {
    private boolean enabled;
    private String title;

    /**
     * With no name nothing is registered, and the title stays null.
     */
    public BaseComponent(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The name is registered with null text, and the title stays null.
     */
    public BaseComponent(boolean enabled, String name) {
        super(name);
        this.enabled = enabled;
    }

    public BaseComponent(boolean enabled, String name, String title) {
        super(name, title);
        this.enabled = enabled;
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Changes only this field; the text registered under the name at construction keeps the old
     * title.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
