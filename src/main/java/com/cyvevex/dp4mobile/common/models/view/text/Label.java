/*
 * Immutable holder pairing a label's text with its TextStyle and optional hint. The constructor
 * stores all three as given, with no null checks, and the getters return them unchanged.
 */
package com.cyvevex.dp4mobile.common.models.view.text;

/**
 * A label: its text, its style, and a hint shown under or inside it (may be null).
 */
public class Label {
    private final String text;
    private final TextStyle style;
    private final String hint;

    public Label(String text, TextStyle style, String hint) {
        this.text = text;
        this.style = style;
        this.hint = hint;
    }

    public String getText() {
        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public String getHint() {
        return hint;
    }
}
