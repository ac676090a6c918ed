/*
 * Holds one mutable name, defaulted from the string table in the constructor and replaceable
 * through setName.
 */
package com.cyvevex.dp4mobile.common.models.activation.contact;

import strings.StringTable;

public class BaseInfo {

    private String name;

    public BaseInfo() {

        this.name = StringTable.get(4503);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
