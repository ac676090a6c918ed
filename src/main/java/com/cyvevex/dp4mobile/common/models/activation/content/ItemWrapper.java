/*
 * Wraps one TextField built from a string-table value at construction; the getter always returns
 * that same instance, never null.
 */
package com.cyvevex.dp4mobile.common.models.activation.content;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.component.TextField;

public class ItemWrapper {

    private TextField item;

    public ItemWrapper() {

        this.item = new TextField(StringTable.get(1678));

    }

    public TextField getItem() {
        return item;
    }
}
