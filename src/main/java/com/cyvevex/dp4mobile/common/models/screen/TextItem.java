/*
 * Describes one text element as immutable values. The factories give id 3 to the copyable codes
 * and signatures and -1 to plain texts. A null note goes with copyable false.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A text: its label, whether a long press copies it, the note shown once copied, and its id.
 */
public class TextItem {
    private final Label label;
    private final boolean copyable;
    private final CharSequence copiedNote;
    /**
     * -1 marks a text with no id. The code, signature and response texts use 3.
     */
    private final int id;

    public TextItem(Label label, boolean copyable, CharSequence copiedNote, int id) {
        this.label = label;
        this.copyable = copyable;
        this.copiedNote = copiedNote;
        this.id = id;
    }

    public Label getLabel() {
        return label;
    }

    public boolean isCopyable() {
        return copyable;
    }

    public CharSequence getCopiedNote() {
        return copiedNote;
    }

    public int getId() {
        return id;
    }
}
