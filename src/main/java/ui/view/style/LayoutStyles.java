package ui.view.style;

import android.content.Context;

/**
 * The view builders' shared styles and layout parameters, built once for the screen at start.
 */
public interface LayoutStyles {
    static void initialize(Context context) {
    }
}
