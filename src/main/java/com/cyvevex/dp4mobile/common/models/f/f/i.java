package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A text: c() its label, d() copied on a long press, a() the note shown once copied, b() its id.
 */
public class i {
    private final Label label;
    private final boolean copyable;
    private final CharSequence copiedNote;
    private final int id;

    public i(Label label, boolean copyable, CharSequence copiedNote, int id) {
        this.label = label;
        this.copyable = copyable;
        this.copiedNote = copiedNote;
        this.id = id;
    }

    public Label c() {
        return label;
    }

    public boolean d() {
        return copyable;
    }

    public CharSequence a() {
        return copiedNote;
    }

    public int b() {
        return id;
    }
}
