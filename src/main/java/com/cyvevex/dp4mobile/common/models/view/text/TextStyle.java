/*
 * Immutable bundle of text formatting values that view code reads through getters. The constructor
 * stores each argument as given without checking the alignment code or the size. The Color2 is
 * kept by reference, so changing that object later also changes this style.
 */
package com.cyvevex.dp4mobile.common.models.view.text;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;

/**
 * A text style: alignment (1 centre, 8 right, else left), colour, font family (null for the system
 * one), size in dip, bold, italic, underline.
 */
public class TextStyle {
    private final int alignment;
    private final Color2 color;
    private final String fontFamily;
    private final float size;
    private final boolean bold;
    private final boolean italic;
    private final boolean underline;

    public TextStyle(int alignment, Color2 color, String fontFamily, float size, boolean bold, boolean italic, boolean underline) {
        this.alignment = alignment;
        this.color = color;
        this.fontFamily = fontFamily;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    public int getAlignment() {
        return alignment;
    }

    public Color2 getColor() {
        return color;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public float getSize() {
        return size;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }
}
