package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A row of two buttons: d()/c() the first one's code and label, b()/a() the second one's.
 */
public class a_2 {
    private final int firstCode;
    private final Label firstLabel;
    private final int secondCode;
    private final Label secondLabel;

    public a_2(int firstCode, Label firstLabel, int secondCode, Label secondLabel) {
        this.firstCode = firstCode;
        this.firstLabel = firstLabel;
        this.secondCode = secondCode;
        this.secondLabel = secondLabel;
    }

    public int d() {
        return firstCode;
    }

    public Label c() {
        return firstLabel;
    }

    public int b() {
        return secondCode;
    }

    public Label a() {
        return secondLabel;
    }
}
