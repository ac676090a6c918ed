/*
 * Describes one input field for the host as immutable values set by the constructor. The factories
 * build these with the PIN field at id 2 and a slot's fields at 100 plus their index. Controllers
 * read the typed text back by that id.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * An input field: its label (and hint), the id the host reads it by, its first value, digits only,
 * maximum length (-1 none), masked, disabled, a menu-option field.
 */
public class InputField {
    private final Label label;
    /**
     * Ids only need to be unique within one screen. The activation code and a secure-channel
     * response both use 14 because they never share a screen.
     */
    private final int id;
    private final String value;
    private final boolean numeric;
    /**
     * Every factory shown passes -1 here, meaning the field has no length limit.
     */
    private final int maxLength;
    private final boolean masked;
    /**
     * The factories set this for fields only the app fills, such as scanned text, responses and
     * prefilled slot values.
     */
    private final boolean disabled;
    private final boolean menuOption;

    public InputField(Label label, int id, String value, boolean numeric, int maxLength, boolean masked, boolean disabled, boolean menuOption) {
        this.label = label;
        this.id = id;
        this.value = value;
        this.numeric = numeric;
        this.maxLength = maxLength;
        this.masked = masked;
        this.disabled = disabled;
        this.menuOption = menuOption;
    }

    public Label getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isMasked() {
        return masked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isMenuOption() {
        return menuOption;
    }
}
