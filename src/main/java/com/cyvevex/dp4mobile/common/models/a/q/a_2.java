package com.cyvevex.dp4mobile.common.models.a.q;

/**
 * A background fill: e() red, d() green, c() blue and i() alpha, each 0..255.
 */
public class a_2 extends c_2 {
    private final int alpha;

    public a_2(int red, int green, int blue, int alpha) {
        super(red, green, blue);
        this.alpha = alpha;
    }

    public int i() {
        return alpha;
    }
}
