/*
 * Adds no state of its own; it is a Color2 under a separate type, with alpha defaulting to 255 as
 * well.
 */
package com.cyvevex.dp4mobile.common.models.activation.component;

/** A colour of the theme whose alpha the catalog sets apart from its red, green and blue. */
public class ColorSet extends Color2 {
    public ColorSet() {
    }

    public ColorSet(int red, int green, int blue) {
        super(red, green, blue);
    }
}
