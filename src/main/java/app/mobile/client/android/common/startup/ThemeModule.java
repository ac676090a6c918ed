/*
 * Copies the active catalog's theme colours, channel by channel, into the shared LayoutStyles
 * colour objects, so every view styled from them afterward uses the theme.
 */
package app.mobile.client.android.common.startup;

import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.activation.card.ThemeStyle;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;

import ui.view.style.LayoutStyles;

/**
 * A start-up step of the app, run once by DPMobileApplication.onCreate: the catalog card's theme
 * colours the screens' styles (LayoutStyles): its background the screens and menu entries, its
 * text colour their texts, its border and disabled colours the buttons. Without a catalog, and for
 * the colours that the theme has none for (pressed buttons, hints), the present colours stay.
 */
public final class ThemeModule {
    private ThemeModule() {
    }

    public static void initialize() {
        // This step reads what ResourceModule installed, so it must run after that step. Without a
        // catalog, every style keeps its built-in colour.
        if (EncryptedResourceManager.getActiveCatalog() == null) {
            return;
        }
        ThemeStyle theme = EncryptedResourceManager.getActiveCatalog().getConfigModel().getTheme();
        copy(theme.getBackgroundColor(), LayoutStyles.BACKGROUND);
        // One text colour feeds both the body style and the title style.
        copy(theme.getTextColor(), LayoutStyles.TEXT_STYLE.getColor());
        copy(theme.getTextColor(), LayoutStyles.TITLE_STYLE.getColor());
        copy(theme.getBorderColor(), LayoutStyles.BORDER);
        copy(theme.getDisabledColor(), LayoutStyles.DISABLED);
    }

    private static void copy(Color2 from, Color2 to) {
        // The target is changed in place, alpha included, so anything already holding that Color2
        // sees the new colour.
        to.setRed(from.getRed());
        to.setGreen(from.getGreen());
        to.setBlue(from.getBlue());
        to.setAlpha(from.getAlpha());
    }
}
