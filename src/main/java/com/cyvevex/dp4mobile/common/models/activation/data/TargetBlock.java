/*
 * Holds a transaction config's single alignment int, 0 until set and unchecked.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

/** The target block of a transaction config: its alignment. */
public class TargetBlock {
    private int alignment;

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
