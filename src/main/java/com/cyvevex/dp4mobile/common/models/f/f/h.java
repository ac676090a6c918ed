package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A row of two texts side by side: a() left, b() right.
 */
public class h {
    private final Label left;
    private final Label right;

    public h(Label left, Label right) {
        this.left = left;
        this.right = right;
    }

    public Label a() {
        return left;
    }

    public Label b() {
        return right;
    }
}
