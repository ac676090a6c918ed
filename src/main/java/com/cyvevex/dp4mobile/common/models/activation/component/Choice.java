/*
 * Mutable palette choice with a label, an index, three flags, a kind that starts at 1 and a colour
 * that starts as an opaque black Color2. resolve overwrites every field at once from a declared
 * choice, so a reference is filled in place without replacing the Choice object that its owner
 * holds as final.
 */
package com.cyvevex.dp4mobile.common.models.activation.component;

/**
 * A choice of the catalog's palette. An element that refers to a palette id holds its own Choice
 * until the parser resolves it: it then takes the declared choice's values.
 */
public class Choice {
    private String label;
    private int index;
    private boolean selected;
    private boolean checked;
    private boolean defaultChoice;
    /**
     * Starts at 1, not 0, so an unresolved choice reports kind 1 until resolve or setKind changes
     * it.
     */
    private int kind = 1;
    private Color2 color = new Color2();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDefault() {
        return defaultChoice;
    }

    public void setDefault(boolean defaultChoice) {
        this.defaultChoice = defaultChoice;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Color2 getColor() {
        return color;
    }

    /** Takes the values of the declared palette choice. */
    public void resolve(Choice declared) {
        label = declared.label;
        index = declared.index;
        selected = declared.selected;
        checked = declared.checked;
        defaultChoice = declared.defaultChoice;
        kind = declared.kind;
        // The Color2 is taken by reference, not copied, so after resolve both choices share one
        // colour object and a setRed on either one is seen through the other.
        color = declared.color;
    }
}
