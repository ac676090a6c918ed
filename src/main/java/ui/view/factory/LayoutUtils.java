/*
 * A mutable set of four pixel paddings. forDensity converts one dp value, and set can rewrite the
 * values later, as LayoutStyles does at start. The static helpers apply the values to a
 * LinearLayout, either as padding or as a gap between its children.
 */
package ui.view.factory;

import android.graphics.drawable.ShapeDrawable;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * The paddings of one kind of view, in pixels, and the helpers that apply them.
 */
public class LayoutUtils {
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public LayoutUtils(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    /** The same padding on all four sides, dp turned into pixels at the given dpi. */
    public static LayoutUtils forDensity(int dp, int dpi) {
        // Integer division rounds down: 4 dp at 120 dpi is 4*120/160 = 3 px, and 1 dp at 120 dpi
        // is 0.
        int px = dp * dpi / DisplayMetrics.DENSITY_DEFAULT;
        return new LayoutUtils(px, px, px, px);
    }

    public void set(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public static void applyStyle(LinearLayout layout, LayoutUtils style) {
        layout.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom);
    }

    /** Puts the style's top padding as empty space between the children of the layout. */
    public static void applySpacing(LinearLayout layout, LayoutUtils spacing) {
        ShapeDrawable gap = new ShapeDrawable();
        // The divider is fully transparent, so only its height shows, as blank space.
        gap.setAlpha(0);
        gap.setIntrinsicHeight(spacing.paddingTop);
        layout.setDividerDrawable(gap);
        // The divider goes only between children, so there is no gap before the first child or
        // after the last.
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }
}
