/*
 * Builds an ErrorMessages instance with both constructor arguments null, then registers one field
 * and two pairs read from the string table.
 */
package com.cyvevex.dp4mobile.common.models.activation.card;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class EmptyView extends ErrorMessages {

    public EmptyView() {

        super(null, null);

        addField(StringTable.get(799), StringTable.get(800));

        addPair(StringTable.get(801), StringTable.get(802));
        addPair(StringTable.get(803), StringTable.get(804));
    }

}
