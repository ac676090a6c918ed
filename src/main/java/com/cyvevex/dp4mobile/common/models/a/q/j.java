package com.cyvevex.dp4mobile.common.models.a.q;

/**
 * A label: a() its text, d() its style, f() a hint shown under or inside it (may be null).
 */
public class j {
    private final String text;
    private final k style;
    private final String hint;

    public j(String text, k style, String hint) {
        this.text = text;
        this.style = style;
        this.hint = hint;
    }

    public String a() {
        return text;
    }

    public k d() {
        return style;
    }

    public String f() {
        return hint;
    }
}
