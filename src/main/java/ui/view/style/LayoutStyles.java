package ui.view.style;

import android.content.Context;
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
    LinearLayout.LayoutParams CONTAINER_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams COLUMN_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams ROW_LAYOUT_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

    LayoutUtils STYLE_A_LDPI = LayoutUtils.forDensity(4, 120);
    LayoutUtils STYLE_A_MDPI = LayoutUtils.forDensity(4, 160);
    LayoutUtils STYLE_A_TVDPI = LayoutUtils.forDensity(4, 213);
    LayoutUtils STYLE_A_HDPI = LayoutUtils.forDensity(4, 240);
    LayoutUtils STYLE_A_XHDPI = LayoutUtils.forDensity(4, 320);
    LayoutUtils STYLE_A_XXHDPI = LayoutUtils.forDensity(4, 480);
    LayoutUtils STYLE_A_XXXHDPI = LayoutUtils.forDensity(4, 640);
    LayoutUtils STYLE_B_LDPI = LayoutUtils.forDensity(12, 120);
    LayoutUtils STYLE_B_MDPI = LayoutUtils.forDensity(12, 160);
    LayoutUtils STYLE_B_TVDPI = LayoutUtils.forDensity(12, 213);
    LayoutUtils STYLE_B_HDPI = LayoutUtils.forDensity(12, 240);
    LayoutUtils STYLE_B_XHDPI = LayoutUtils.forDensity(12, 320);
    LayoutUtils STYLE_B_XXHDPI = LayoutUtils.forDensity(12, 480);
    LayoutUtils STYLE_B_XXXHDPI = LayoutUtils.forDensity(12, 640);
    LayoutUtils STYLE_C_LDPI = LayoutUtils.forDensity(2, 120);
    LayoutUtils STYLE_C_MDPI = LayoutUtils.forDensity(2, 160);
    LayoutUtils STYLE_C_TVDPI = LayoutUtils.forDensity(2, 213);
    LayoutUtils STYLE_C_HDPI = LayoutUtils.forDensity(2, 240);
    LayoutUtils STYLE_C_XHDPI = LayoutUtils.forDensity(2, 320);
    LayoutUtils STYLE_C_XXHDPI = LayoutUtils.forDensity(2, 480);
    LayoutUtils STYLE_C_XXXHDPI = LayoutUtils.forDensity(2, 640);
    LayoutUtils STYLE_D_LDPI = LayoutUtils.forDensity(1, 120);
    LayoutUtils STYLE_D_MDPI = LayoutUtils.forDensity(1, 160);
    LayoutUtils STYLE_D_TVDPI = LayoutUtils.forDensity(1, 213);
    LayoutUtils STYLE_D_HDPI = LayoutUtils.forDensity(1, 240);
    LayoutUtils STYLE_D_XHDPI = LayoutUtils.forDensity(1, 320);
    LayoutUtils STYLE_D_XXHDPI = LayoutUtils.forDensity(1, 480);
    LayoutUtils STYLE_D_XXXHDPI = LayoutUtils.forDensity(1, 640);
    LayoutUtils STYLE_E_LDPI = LayoutUtils.forDensity(8, 120);
    LayoutUtils STYLE_E_MDPI = LayoutUtils.forDensity(8, 160);
    LayoutUtils STYLE_E_TVDPI = LayoutUtils.forDensity(8, 213);
    LayoutUtils STYLE_E_HDPI = LayoutUtils.forDensity(8, 240);
    LayoutUtils STYLE_E_XHDPI = LayoutUtils.forDensity(8, 320);
    LayoutUtils STYLE_E_XXHDPI = LayoutUtils.forDensity(8, 480);
    LayoutUtils STYLE_E_XXXHDPI = LayoutUtils.forDensity(8, 640);

    /** Sets the column spacing (8dp) and the row paddings (16dp aside, 8dp above and below) for this screen. */
    static void initialize(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        int small = 8 * dpi / 160;
        int large = 16 * dpi / 160;
        COLUMN_SPACING.set(0, small, 0, 0);
        ROW_STYLE.set(large, small, large, small);
        CENTERED_ROW_STYLE.set(large, small, large, small);
    }
}
