package com.cyvevex.dp4mobile.common.models.f.f;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen, message or error for the host: its state number, its title and the elements the
 * host lays out in order (fields f_2, button rows a_2, menu entries j, texts i, sections p).
 */
public class k {
    private final int state;
    private final CharSequence title;
    private final List<Object> elements = new ArrayList<>();

    public k(int state, CharSequence title) {
        this.state = state;
        this.title = title;
    }

    public int getState() {
        return state;
    }

    /** The title. */
    public CharSequence d() {
        return title;
    }

    public List<Object> getElements() {
        return elements;
    }

    public k add(Object element) {
        elements.add(element);
        return this;
    }
}
