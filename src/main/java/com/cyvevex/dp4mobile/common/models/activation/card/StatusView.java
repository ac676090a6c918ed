/*
 * Holds a header and a footer RequestParams plus visible and enabled flags, and registers string
 * entries through inherited ErrorMessages methods. Both RequestParams are created in the
 * constructor and have no setters, so callers edit them through the getters. Both flags start
 * false.
 */
package com.cyvevex.dp4mobile.common.models.activation.card;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class StatusView extends ErrorMessages {

    private RequestParams header;
    private RequestParams footer;
    private boolean visible;
    private boolean enabled;

    public StatusView() {

        this.header = new RequestParams();

        this.visible = false;
        this.footer = new RequestParams();
        this.enabled = false;

        addField(StringTable.get(783), StringTable.get(784));
        addField(StringTable.get(785), StringTable.get(786));
        // Each addPair reads both of its arguments from one table index.
        addPair(StringTable.get(787), StringTable.get(787));
        addPair(StringTable.get(788), StringTable.get(788));

        addAttribute(StringTable.get(789), StringTable.get(790));
        addAttribute(StringTable.get(791), StringTable.get(792));
        addAttribute(StringTable.get(793), StringTable.get(794));

    }

    /**
     * Returns the live header object, which is never null.
     */
    public RequestParams getHeader() {
        return header;
    }

    public RequestParams getFooter() {
        return footer;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
