/*
 * Only wraps a RequestParams made with the block; getParams returns it live and never null.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

/** The first block of a device config: its request params. */
public class PrimaryBlock {
    private final RequestParams params = new RequestParams();

    public RequestParams getParams() {
        return params;
    }
}
