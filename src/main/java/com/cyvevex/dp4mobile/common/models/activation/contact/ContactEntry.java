/*
 * Plain row and column pair, both 0 until set; ContactModel keeps one standalone entry and a list
 * of them.
 */
package com.cyvevex.dp4mobile.common.models.activation.contact;

/** A position of the contact section: row and column. */
public class ContactEntry {
    private int row;
    private int column;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
