/*
 * Collects a screen's elements in the order they are added. add returns the same Screen so the
 * factories can chain calls.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen, message or error for the host: its state number, its title and the elements the
 * host lays out in order (InputField, ButtonRow, MenuEntry, TextItem, Section).
 */
public class Screen {
    private final int state;
    private final CharSequence title;
    /**
     * Elements are stored untyped, so any object may be added, such as the Color2 divider on the
     * home menu. getElements returns this live list, not a copy.
     */
    private final List<Object> elements = new ArrayList<>();

    public Screen(int state, CharSequence title) {
        this.state = state;
        this.title = title;
    }

    public int getState() {
        return state;
    }

    /** The title. */
    public CharSequence getTitle() {
        return title;
    }

    public List<Object> getElements() {
        return elements;
    }

    public Screen add(Object element) {
        elements.add(element);
        return this;
    }
}
