/*
 * Parses the first six characters as three two-digit hex pairs (red, green, blue) into a Color2
 * through its setters. A shorter string throws StringIndexOutOfBoundsException, and any characters
 * after the sixth are ignored.
 */
package com.cyvevex.dp4mobile.common.models.view;

/**
 * Colour helper of the view models.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /** Reads "RRGGBB" hex into the colour. */
    public static void readRgbHex(String rgbHex, com.cyvevex.dp4mobile.common.models.activation.component.Color2 color) {
        color.setRed(Integer.parseInt(rgbHex.substring(0, 2), 16));
        color.setGreen(Integer.parseInt(rgbHex.substring(2, 4), 16));
        color.setBlue(Integer.parseInt(rgbHex.substring(4, 6), 16));
    }
}
