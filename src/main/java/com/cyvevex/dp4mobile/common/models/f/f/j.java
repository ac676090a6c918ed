package com.cyvevex.dp4mobile.common.models.f.f;

/**
 * A menu entry: d() its label (hint under it), b() the code a tap sends, c() and a() the asset
 * names of its leading icon and trailing arrow (null for none).
 */
public class j {
    private final com.cyvevex.dp4mobile.common.models.view.text.Label label;
    private final int code;
    private final String icon;
    private final String arrow;

    public j(com.cyvevex.dp4mobile.common.models.view.text.Label label, int code, String icon, String arrow) {
        this.label = label;
        this.code = code;
        this.icon = icon;
        this.arrow = arrow;
    }

    public com.cyvevex.dp4mobile.common.models.view.text.Label d() {
        return label;
    }

    public int b() {
        return code;
    }

    public String c() {
        return icon;
    }

    public String a() {
        return arrow;
    }
}
