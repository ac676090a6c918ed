/*
 * Robolectric tests of views that ViewFactory and the app's screens build: a masked input field
 * and its keyboard handling, a separator's width and margins, and the theme colours from the
 * active catalog. Every test builds a fresh MainActivity and finds views by their shown text
 * through Screens. The tests therefore rely on the home menu showing an entry labelled Response
 * code. The theme test changes the catalog's ThemeStyle in place and reruns
 * ThemeModule.initialize. Only screens built after that rerun are expected to show the new
 * colours.
 */
package ui.view.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mobile.client.android.common.startup.ThemeModule;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.view.text.Label;
import com.cyvevex.dp4mobile.common.models.activation.XmlModelParser;
import com.cyvevex.dp4mobile.common.models.activation.card.ThemeStyle;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.screen.InputField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.view.style.LayoutStyles;

@RunWith(RobolectricTestRunner.class)
public class ViewFactoryTest {
    @Test
    public void maskedFieldsHideTheKeyboardOnBlurAndSeparatorsHaveWidth() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout column = new LinearLayout(main);
        main.setContentView(column);
        // The field is added to the column that is the activity's content view, so it is attached
        // and can take focus.
        EditText pin = ViewFactory.addEditField(main, new InputField(new Label("PIN", LayoutStyles.TEXT_STYLE, null), 2, "1234", true, 8, true, false, false), column, false, null, LayoutStyles.TEXT_STYLE);
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);

        InputMethodManager input = main.getSystemService(InputMethodManager.class);
        // Taking focus is expected to show the soft keyboard, as the InputMethodManager shadow
        // records it.
        pin.requestFocus();
        assertTrue(shadowOf(input).isSoftInputVisible());
        // The focus listener is called directly with hasFocus false rather than moving focus. Only
        // the field's own blur handling can then hide the keyboard.
        pin.getOnFocusChangeListener().onFocusChange(pin, false);
        assertFalse(shadowOf(input).isSoftInputVisible());

        // The separator is added last, so the column's last child read below is the separator.
        ViewFactory.addSeparator(new Color2(0, 0, 0), column, 0, false, false, null);
        View separator = column.getChildAt(column.getChildCount() - 1);
        // A positive width means a fixed pixel width: MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // both negative.
        assertTrue(separator.getLayoutParams().width > 0);
    }

    /** The home menu's separator is set off by 10 scaled for the screen (LayoutBuilder.scaleForScreen: 160 dpi read as a percentage). */
    @Test
    public void homeMenuSeparatorMarginsAreScaledForTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The separator is taken as the child just before this entry in the entry's parent column.
        View entry = Screens.tappable(main.findViewById(android.R.id.content), "Response code");
        ViewGroup column = (ViewGroup) entry.getParent();
        ViewGroup.MarginLayoutParams separator = (ViewGroup.MarginLayoutParams) column.getChildAt(column.indexOfChild(entry) - 1).getLayoutParams();
        // For 160 dpi read as a percentage, 10 * 160 / 100 = 16 pixels, for both the top and the
        // bottom margin.
        assertEquals(16, separator.topMargin);
        assertEquals(16, separator.bottomMargin);
    }

    /** The screens take the catalog's theme (ThemeModule at the start): the shipped one, then a changed one. */
    @Test
    public void theScreensShowTheCatalogsThemeAndAChangedThemeChangesThem() {
        // The shipped theme, in the order themed returns its values: white menu background, black
        // entry text, white entry background, 0x888888 grey disabled fill and white border.
        assertArrayEquals(new int[] { Color.WHITE, Color.BLACK, Color.WHITE, Color.rgb(0x88, 0x88, 0x88), Color.WHITE }, themed());
        // The active catalog's theme is changed in place. Each parseHexColor call is given one of
        // the theme's existing colour objects to write into.
        ThemeStyle theme = EncryptedResourceManager.getActiveCatalog().getConfigModel().getTheme();
        XmlModelParser.parseHexColor("102030", theme.getBackgroundColor());
        XmlModelParser.parseHexColor("FFEEDD", theme.getTextColor());
        XmlModelParser.parseHexColor("777777", theme.getDisabledColor());
        XmlModelParser.parseHexColor("00FF00", theme.getBorderColor());
        // Rerunning the theme setup makes the changed catalog values apply to the screens that
        // themed builds next.
        ThemeModule.initialize();
        // 102030 splits into the pairs 0x10, 0x20 and 0x30. The menu and entry backgrounds both
        // follow the theme background, and the border 00FF00 equals Color.GREEN.
        int background = Color.rgb(0x10, 0x20, 0x30);
        assertArrayEquals(new int[] { background, Color.rgb(0xFF, 0xEE, 0xDD), background, Color.rgb(0x77, 0x77, 0x77), Color.GREEN }, themed());
    }

    /** The home menu's background, an entry's text colour and background; a disabled button's fill and border. */
    private static int[] themed() {
        // A new MainActivity on each call, so the colours read are the ones the current theme
        // gives when a screen is created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuButton entry = (MenuButton) Screens.tappable(main.findViewById(android.R.id.content), "Response code");
        // The label is the first child of the second child of the entry's first child. A different
        // MenuButton layout would make these casts or calls fail.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) entry.getChildAt(0)).getChildAt(1)).getChildAt(0);
        ActionButton button = ViewFactory.createButton(main, 1, "OK", LayoutStyles.ROW_LAYOUT_PARAMS, null);
        button.setEnabled(false);
        // Disabling the button switches its background's state, and getCurrent gives the drawable
        // of the disabled state.
        GradientDrawable disabled = (GradientDrawable) button.getBackground().getCurrent();
        // A GradientDrawable's getColor is its fill as a ColorStateList. The stroke colour is read
        // from Robolectric's shadow, which records it.
        return new int[] { ((ColorDrawable) ((View) entry.getParent()).getBackground()).getColor(), label.getCurrentTextColor(),
                ((ColorDrawable) entry.getBackground().getCurrent()).getColor(), disabled.getColor().getDefaultColor(),
                shadowOf(disabled).getStrokeColor() };
    }
}
