/*
 * Centres the text horizontally and copies the four paddings from the LayoutUtils style, in
 * Android's order of left, top, right, bottom.
 */
package app.motion;

import android.view.Gravity;
import android.widget.TextView;

import ui.view.factory.LayoutUtils;

/**
 * Places a label under a bar: centred, with the given paddings.
 */
public final class TextStyler {
    private TextStyler() {
    }

    public static void applyStyle(TextView textView, LayoutUtils style) {
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
    }
}
