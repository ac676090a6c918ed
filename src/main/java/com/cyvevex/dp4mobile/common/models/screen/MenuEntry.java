/*
 * Describes one tappable menu entry as immutable values. The code is what a controller switches
 * on: OPERATION + n, NOTE + n, ATTACHMENT + n, SLOT + n, 300 + n for an account, 200 + n for a
 * transaction, and 0 for close.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.view.text.Label;

/**
 * A menu entry: its label (hint under it), the code a tap sends, and the asset names of its
 * leading icon and trailing arrow (null for none).
 */
public class MenuEntry {
    private final Label label;
    private final int code;
    private final String icon;
    /**
     * Every factory shown passes null for both icon and arrow.
     */
    private final String arrow;

    public MenuEntry(Label label, int code, String icon, String arrow) {
        this.label = label;
        this.code = code;
        this.icon = icon;
        this.arrow = arrow;
    }

    public Label getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getArrow() {
        return arrow;
    }
}
