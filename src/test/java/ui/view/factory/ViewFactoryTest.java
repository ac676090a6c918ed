package ui.view.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.models.a.q.j;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.f.f.f_2;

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
        EditText pin = ViewFactory.addEditField(main, new f_2(new j("PIN", LayoutStyles.TEXT_STYLE, null), 2, "1234", true, 8, true, false, false), column, false, null, LayoutStyles.TEXT_STYLE);
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);

        InputMethodManager input = main.getSystemService(InputMethodManager.class);
        pin.requestFocus();
        assertTrue(shadowOf(input).isSoftInputVisible());
        pin.getOnFocusChangeListener().onFocusChange(pin, false);
        assertFalse(shadowOf(input).isSoftInputVisible());

        ViewFactory.addSeparator(new Color2(0, 0, 0), column, 0, false, false, null);
        View separator = column.getChildAt(column.getChildCount() - 1);
        assertTrue(separator.getLayoutParams().width > 0);
    }

    /** The home menu's separator is set off by 10 scaled for the screen (LayoutBuilder.scaleForScreen: 160 dpi read as a percentage). */
    @Test
    public void homeMenuSeparatorMarginsAreScaledForTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = Screens.tappable(main.findViewById(android.R.id.content), "Response code");
        ViewGroup column = (ViewGroup) entry.getParent();
        ViewGroup.MarginLayoutParams separator = (ViewGroup.MarginLayoutParams) column.getChildAt(column.indexOfChild(entry) - 1).getLayoutParams();
        assertEquals(16, separator.topMargin);
        assertEquals(16, separator.bottomMargin);
    }
}
