package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * An input field: a() its label (and hint), b() the id the host reads it by, d() its first value,
 * f() digits only, c() maximum length (-1 none), g() masked, e() disabled, h() a menu-option field.
 */
public class f_2 {
    private final Label label;
    private final int id;
    private final String value;
    private final boolean numeric;
    private final int maxLength;
    private final boolean masked;
    private final boolean disabled;
    private final boolean menuOption;

    public f_2(Label label, int id, String value, boolean numeric, int maxLength, boolean masked, boolean disabled, boolean menuOption) {
        this.label = label;
        this.id = id;
        this.value = value;
        this.numeric = numeric;
        this.maxLength = maxLength;
        this.masked = masked;
        this.disabled = disabled;
        this.menuOption = menuOption;
    }

    public Label a() {
        return label;
    }

    public int b() {
        return id;
    }

    public String d() {
        return value;
    }

    public boolean f() {
        return numeric;
    }

    public int c() {
        return maxLength;
    }

    public boolean g() {
        return masked;
    }

    public boolean e() {
        return disabled;
    }

    public boolean h() {
        return menuOption;
    }
}
