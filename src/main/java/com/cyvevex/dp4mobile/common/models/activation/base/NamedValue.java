/*
 * Holds one named string value for the catalog together with a Choice that starts at the Choice
 * defaults and is filled in place when a palette reference is resolved.
 */
package com.cyvevex.dp4mobile.common.models.activation.base;

import com.cyvevex.dp4mobile.common.models.activation.component.Choice;

/** A name, a value and the palette choice that the catalog may resolve for them. */
public class NamedValue {
    private String name;
    private String value;
    /**
     * Final and created with the object, so a palette reference is resolved into this instance
     * rather than swapped, and getChoice never returns null.
     */
    private final Choice choice = new Choice();

    public NamedValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Choice getChoice() {
        return choice;
    }
}
