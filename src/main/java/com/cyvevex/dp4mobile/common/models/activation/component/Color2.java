/*
 * Mutable colour with no range checks: the setters store any int, so keeping red, green, blue and
 * alpha within 0 to 255 is left to the callers.
 */
package com.cyvevex.dp4mobile.common.models.activation.component;

/** A colour of the catalog: red, green and blue from 0 to 255, and an alpha, opaque by default. */
public class Color2 {
    private int red;
    private int green;
    private int blue;
    /**
     * Both constructors leave this at 255, so new Color2(10, 20, 30) is opaque until setAlpha
     * changes it.
     */
    private int alpha = 255;

    public Color2() {
    }

    public Color2(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
