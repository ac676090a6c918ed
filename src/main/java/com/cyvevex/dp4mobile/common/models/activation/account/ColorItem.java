/*
 * Holds one Color2 made with the item; getColor always returns that same instance, so changes
 * through it stay with the item.
 */
package com.cyvevex.dp4mobile.common.models.activation.account;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;

/** A colour that the catalog lists among the list binding items. */
public class ColorItem {
    private final Color2 color = new Color2();

    public Color2 getColor() {
        return color;
    }
}
