/*
 * Plain holder of a card's layout: present marks that the catalog supplied the layout, and count
 * stays 0 until setCount is called; both default to false and 0.
 */
package com.cyvevex.dp4mobile.common.models.activation.card;

/** The layout of a card: whether the catalog gave it, and its count. */
public class LayoutSettings {
    private boolean present;
    private int count;

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
