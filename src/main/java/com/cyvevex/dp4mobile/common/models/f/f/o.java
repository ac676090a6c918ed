package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A progress bar: e() its fill colour, c() the label under it, b() the padding of that label.
 */
public class o {
    private final Color2 color;
    private final Label label;
    private final ui.view.factory.LayoutUtils labelStyle;

    public o(Color2 color, Label label, ui.view.factory.LayoutUtils labelStyle) {
        this.color = color;
        this.label = label;
        this.labelStyle = labelStyle;
    }

    public Color2 e() {
        return color;
    }

    public Label c() {
        return label;
    }

    public ui.view.factory.LayoutUtils b() {
        return labelStyle;
    }
}
