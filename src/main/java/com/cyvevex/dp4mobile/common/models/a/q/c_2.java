package com.cyvevex.dp4mobile.common.models.a.q;

/**
 * A colour: e() red, d() green, c() blue, each 0..255.
 */
public class c_2 {
    private int red;
    private int green;
    private int blue;

    public c_2() {
    }

    public c_2(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int e() {
        return red;
    }

    public int d() {
        return green;
    }

    public int c() {
        return blue;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }
}
