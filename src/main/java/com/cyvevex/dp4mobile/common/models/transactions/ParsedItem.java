/*
 * Holds one parsed challenge, filled through setters. ScreenFactory.transactionScreen reads the
 * value and index back to label each line.
 */
package com.cyvevex.dp4mobile.common.models.transactions;

/**
 * One challenge of a transaction: its value, its 1-based index among the transaction's slots,
 * its field type (4, 8 or 1) and flags.
 */
public class ParsedItem {
    private String value;
    /**
     * 1-based, so ScreenFactory shows it directly. For example, index 2 with value 500 shows as
     * field 2 followed by 500.
     */
    private int index;
    private int type;
    private boolean enabled;
    private boolean required;
    private boolean visible;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
