/*
 * Holds the two labels shown side by side in one row of a Section.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A row of two texts side by side: left and right.
 */
public class TextRow {
    private final Label left;
    private final Label right;

    public TextRow(Label left, Label right) {
        this.left = left;
        this.right = right;
    }

    public Label getLeft() {
        return left;
    }

    public Label getRight() {
        return right;
    }
}
