package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.a.q.j;

/**
 * A text: c() its label, d() copied on a long press, a() the note shown once copied, b() its id.
 */
public class i {
    private final j label;
    private final boolean copyable;
    private final CharSequence copiedNote;
    private final int id;

    public i(j label, boolean copyable, CharSequence copiedNote, int id) {
        this.label = label;
        this.copyable = copyable;
        this.copiedNote = copiedNote;
        this.id = id;
    }

    public j c() {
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
