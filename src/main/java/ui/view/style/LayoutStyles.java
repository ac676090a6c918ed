/*
 * Holds the constants the view builders share: layout parameter objects, text styles, theme
 * colours and paddings. The STYLE_x fields are computed once at class load for each fixed density
 * bucket. COLUMN_SPACING, ROW_STYLE and CENTERED_ROW_STYLE start at zero and get the device's real
 * values only when initialize(Context) runs, so that call must come before any view that reads
 * them is built.
 */
package ui.view.style;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.view.text.TextStyle;

import ui.view.factory.LayoutUtils;

/**
 * The view builders' shared styles and layout parameters, built once for the screen at start.
 * The STYLE_x_dpi paddings are per density bucket: A text, B menu cell, C menu label, D menu hint,
 * E spare.
 */
public interface LayoutStyles {
    /**
     * Interface fields are public, static and final, but these objects are mutable and shared by
     * every view that takes them, so changing one changes them all.
     */
    LinearLayout.LayoutParams CONTAINER_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams COLUMN_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams ROW_LAYOUT_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * These are zero until initialize runs; LayoutUtils.set rewrites these same instances, so
     * references taken earlier see the new values.
     */
    LayoutUtils COLUMN_SPACING = new LayoutUtils(0, 0, 0, 0);
    LayoutUtils ROW_STYLE = new LayoutUtils(0, 0, 0, 0);
    LayoutUtils CENTERED_ROW_STYLE = new LayoutUtils(0, 0, 0, 0);

    TextStyle TITLE_STYLE = new TextStyle(1, new Color2(0, 0, 0), null, 22, true, false, false);
    TextStyle TEXT_STYLE = new TextStyle(0, new Color2(0x20, 0x20, 0x20), null, 16, false, false, false);
    TextStyle HINT_STYLE = new TextStyle(0, new Color2(0x60, 0x60, 0x60), null, 13, false, false, false);
    TextStyle BUTTON_STYLE = new TextStyle(1, new Color2(0xFF, 0xFF, 0xFF), null, 16, true, false, false);
    /** The screens' and menu entries' background, the buttons' border and disabled fill (the catalog's theme: ThemeModule). */
    Color2 BACKGROUND = new Color2(0xFF, 0xFF, 0xFF);
    Color2 BORDER = new Color2(0x19, 0x76, 0xD2);
    Color2 DISABLED = new Color2(0x9E, 0x9E, 0x9E);

    /**
     * Each value is dp*dpi/160 rounded down and comes from the bucket constants, not from the
     * device: STYLE_A is 3 px at LDPI (120) and 16 px at XXXHDPI (640).
     */
    LayoutUtils STYLE_A_LDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_LOW);
    LayoutUtils STYLE_A_MDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_MEDIUM);
    LayoutUtils STYLE_A_TVDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_TV);
    LayoutUtils STYLE_A_HDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_HIGH);
    LayoutUtils STYLE_A_XHDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_XHIGH);
    LayoutUtils STYLE_A_XXHDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_XXHIGH);
    LayoutUtils STYLE_A_XXXHDPI = LayoutUtils.forDensity(4, DisplayMetrics.DENSITY_XXXHIGH);
    /**
     * STYLE_B, at 12 dp, gives 9 px at LDPI and 24 px at XHDPI (320).
     */
    LayoutUtils STYLE_B_LDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_LOW);
    LayoutUtils STYLE_B_MDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_MEDIUM);
    LayoutUtils STYLE_B_TVDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_TV);
    LayoutUtils STYLE_B_HDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_HIGH);
    LayoutUtils STYLE_B_XHDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_XHIGH);
    LayoutUtils STYLE_B_XXHDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_XXHIGH);
    LayoutUtils STYLE_B_XXXHDPI = LayoutUtils.forDensity(12, DisplayMetrics.DENSITY_XXXHIGH);
    /**
     * At TVDPI (213), 2 dp gives 426/160 = 2 px, with the fraction dropped.
     */
    LayoutUtils STYLE_C_LDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_LOW);
    LayoutUtils STYLE_C_MDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_MEDIUM);
    LayoutUtils STYLE_C_TVDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_TV);
    LayoutUtils STYLE_C_HDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_HIGH);
    LayoutUtils STYLE_C_XHDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_XHIGH);
    LayoutUtils STYLE_C_XXHDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_XXHIGH);
    LayoutUtils STYLE_C_XXXHDPI = LayoutUtils.forDensity(2, DisplayMetrics.DENSITY_XXXHIGH);
    /**
     * One dp rounds down to 0 px at LDPI, so the menu hint gets no padding in that bucket.
     */
    LayoutUtils STYLE_D_LDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_LOW);
    LayoutUtils STYLE_D_MDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_MEDIUM);
    LayoutUtils STYLE_D_TVDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_TV);
    LayoutUtils STYLE_D_HDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_HIGH);
    LayoutUtils STYLE_D_XHDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_XHIGH);
    LayoutUtils STYLE_D_XXHDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_XXHIGH);
    LayoutUtils STYLE_D_XXXHDPI = LayoutUtils.forDensity(1, DisplayMetrics.DENSITY_XXXHIGH);
    /**
     * E is 8 dp: 6 px at LDPI and 24 px at XXHDPI (480).
     */
    LayoutUtils STYLE_E_LDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_LOW);
    LayoutUtils STYLE_E_MDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_MEDIUM);
    LayoutUtils STYLE_E_TVDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_TV);
    LayoutUtils STYLE_E_HDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_HIGH);
    LayoutUtils STYLE_E_XHDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_XHIGH);
    LayoutUtils STYLE_E_XXHDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_XXHIGH);
    LayoutUtils STYLE_E_XXXHDPI = LayoutUtils.forDensity(8, DisplayMetrics.DENSITY_XXXHIGH);

    /** Sets the column spacing (8dp) and the row paddings (16dp aside, 8dp above and below) for this screen. */
    static void initialize(Context context) {
        // densityDpi is the device's real dpi, not one of the fixed buckets above.
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // This truncates the same way forDensity does: at 420 dpi, 8 dp is 21 px and 16 dp is 42
        // px.
        int small = 8 * dpi / DisplayMetrics.DENSITY_DEFAULT;
        int large = 16 * dpi / DisplayMetrics.DENSITY_DEFAULT;
        // Only the top value matters for COLUMN_SPACING, because LayoutUtils.applySpacing reads
        // only paddingTop.
        COLUMN_SPACING.set(0, small, 0, 0);
        ROW_STYLE.set(large, small, large, small);
        // Both row styles get the same values but remain separate objects.
        CENTERED_ROW_STYLE.set(large, small, large, small);
    }
}
