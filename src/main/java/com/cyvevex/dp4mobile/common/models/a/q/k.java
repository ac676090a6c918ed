package com.cyvevex.dp4mobile.common.models.a.q;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;

/**
 * A text style: c() alignment (1 centre, 8 right, else left), d() colour, e() font family (null for
 * the system one), f() size in dip, g() bold, h() italic, i() underline.
 */
public class k {
    private final int alignment;
    private final Color2 color;
    private final String fontFamily;
    private final float size;
    private final boolean bold;
    private final boolean italic;
    private final boolean underline;

    public k(int alignment, Color2 color, String fontFamily, float size, boolean bold, boolean italic, boolean underline) {
        this.alignment = alignment;
        this.color = color;
        this.fontFamily = fontFamily;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    public int c() {
        return alignment;
    }

    public Color2 d() {
        return color;
    }

    public String e() {
        return fontFamily;
    }

    public float f() {
        return size;
    }

    public boolean g() {
        return bold;
    }

    public boolean h() {
        return italic;
    }

    public boolean i() {
        return underline;
    }
}
