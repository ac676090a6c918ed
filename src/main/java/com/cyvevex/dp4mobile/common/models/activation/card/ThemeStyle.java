/*
 * Stores colour, icon and text defaults for a card's look, and keeps no registered entries of its
 * own. Each colour object is built in the constructor and has no setter, so only its contents can
 * change through the getters. Label, hint and the four icon slots can be replaced through setters.
 */
package com.cyvevex.dp4mobile.common.models.activation.card;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.activation.component.ColorSet;
import com.cyvevex.dp4mobile.common.models.activation.component.Choice;

public class ThemeStyle {

    private String label;
    private Color2 borderColor;
    private Color2 backgroundColor;
    private ColorSet shadow;
    private ColorSet highlight;
    private Color2 disabledColor;
    private Choice badgeIcon;
    private Color2 textColor;
    private String hint;
    private Choice endIcon;
    private Choice icon;
    private Choice startIcon;

    public ThemeStyle() {

        this.label = StringTable.get(1382);
        // Border and background start with identical components but are separate objects, so
        // changing one leaves the other alone.
        this.borderColor = new Color2(255, 255, 255);
        this.backgroundColor = new Color2(255, 255, 255);
        this.shadow = new ColorSet();
        // highlight is the only ColorSet given explicit components; shadow uses the no-argument
        // constructor.
        this.highlight = new ColorSet(248, 151, 29);
        this.disabledColor = new Color2(136, 136, 136);
        // textColor uses the no-argument Color2 constructor, unlike the other colours, which get
        // three explicit components.
        this.textColor = new Color2();
        this.hint = StringTable.get(1383);

        // All four icon slots start null and stay null until a setter runs, so code reading
        // getIcon, getStartIcon, getEndIcon or getBadgeIcon must check for null.
        this.icon = null;
        this.startIcon = null;
        this.endIcon = null;
        this.badgeIcon = null;
    }

    public Color2 getBorderColor() {
        return borderColor;
    }

    public String getLabel() {
        return label;
    }

    public Choice getEndIcon() {
        return endIcon;
    }

    public Choice getStartIcon() {
        return startIcon;
    }

    public Choice getBadgeIcon() {
        return badgeIcon;
    }

    public Color2 getDisabledColor() {
        return disabledColor;
    }

    public String getHint() {
        return hint;
    }

    public Color2 getTextColor() {
        return textColor;
    }

    public ColorSet getHighlight() {
        return highlight;
    }

    public ColorSet getShadow() {
        return shadow;
    }

    public Color2 getBackgroundColor() {
        return backgroundColor;
    }

    public Choice getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEndIcon(Choice endIcon) {
        this.endIcon = endIcon;
    }

    public void setStartIcon(Choice startIcon) {
        this.startIcon = startIcon;
    }

    public void setBadgeIcon(Choice badgeIcon) {
        this.badgeIcon = badgeIcon;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIcon(Choice icon) {
        this.icon = icon;
    }
}
