/*
 * Holds the two buttons of one row as immutable code and label pairs. The factories put close with
 * code 0 first and the action second, using a code such as 1, 10, 17 or 30. A controller then
 * tells the answer apart by that code.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A row of two buttons: the first one's code and label, then the second one's.
 */
public class ButtonRow {
    private final int firstCode;
    private final Label firstLabel;
    private final int secondCode;
    private final Label secondLabel;

    public ButtonRow(int firstCode, Label firstLabel, int secondCode, Label secondLabel) {
        this.firstCode = firstCode;
        this.firstLabel = firstLabel;
        this.secondCode = secondCode;
        this.secondLabel = secondLabel;
    }

    public int getFirstCode() {
        return firstCode;
    }

    public Label getFirstLabel() {
        return firstLabel;
    }

    public int getSecondCode() {
        return secondCode;
    }

    public Label getSecondLabel() {
        return secondLabel;
    }
}
