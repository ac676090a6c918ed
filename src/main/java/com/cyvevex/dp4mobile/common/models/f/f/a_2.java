package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.a.q.j;

/**
 * A row of two buttons: d()/c() the first one's code and label, b()/a() the second one's.
 */
public class a_2 {
    private final int firstCode;
    private final j firstLabel;
    private final int secondCode;
    private final j secondLabel;

    public a_2(int firstCode, j firstLabel, int secondCode, j secondLabel) {
        this.firstCode = firstCode;
        this.firstLabel = firstLabel;
        this.secondCode = secondCode;
        this.secondLabel = secondLabel;
    }

    public int d() {
        return firstCode;
    }

    public j c() {
        return firstLabel;
    }

    public int b() {
        return secondCode;
    }

    public j a() {
        return secondLabel;
    }
}
