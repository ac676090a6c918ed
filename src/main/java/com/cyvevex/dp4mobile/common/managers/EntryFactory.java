/*
 * Gives access to a single EntryFactory that a subclass must assign to instance. getInstance
 * throws IllegalStateException until then, and buildEntry is left to that subclass.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

import java.util.Map;

public abstract class EntryFactory {

    protected static EntryFactory instance;

    public static EntryFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    StringTable.getString(2132));
        }
        return instance;
    }

    public abstract Map.Entry<Integer, String> buildEntry(String password, String text, String deviceSerial, String serialNumber);
}
