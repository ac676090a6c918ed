/*
 * Holds two flags that start false and a RequestParams made with the block. The params object is
 * final and returned by reference, so it is filled in place, or copied with build before its
 * placeholders are filled.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

/** The detail block of an extended config: flags and its request params. */
public class DetailBlock {
    private boolean enabled;
    private boolean visible;
    private final RequestParams params = new RequestParams();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public RequestParams getParams() {
        return params;
    }
}
