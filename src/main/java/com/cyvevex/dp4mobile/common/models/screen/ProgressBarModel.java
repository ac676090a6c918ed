/*
 * Holds the three immutable parts a progress bar needs: its fill colour, the label under it and
 * the label's padding.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A progress bar: its fill colour, the label under it, and the padding of that label.
 */
public class ProgressBarModel {
    private final Color2 color;
    private final Label label;
    /**
     * Typed with the fully qualified LayoutUtils of the ui view factory package because that class
     * is not imported.
     */
    private final ui.view.factory.LayoutUtils labelStyle;

    public ProgressBarModel(Color2 color, Label label, ui.view.factory.LayoutUtils labelStyle) {
        this.color = color;
        this.label = label;
        this.labelStyle = labelStyle;
    }

    public Color2 getColor() {
        return color;
    }

    public Label getLabel() {
        return label;
    }

    public ui.view.factory.LayoutUtils getLabelStyle() {
        return labelStyle;
    }
}
