/*
 * Passes one string-table value to the ErrorMessages constructor and owns a single RequestParams
 * created at construction. It has no setter, so callers modify it through getContent.
 */
package com.cyvevex.dp4mobile.common.models.activation.content;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class AccountContent extends ErrorMessages {

    private RequestParams content;

    public AccountContent() {

        super(StringTable.get(1662));

        this.content = new RequestParams();

    }

    public RequestParams getContent() {
        return content;
    }
}
