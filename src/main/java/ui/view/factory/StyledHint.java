/*
 * A SpannableString whose spans all cover the whole text: the typeface and colour only when they
 * are given, the size always.
 */
package ui.view.factory;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;

/**
 * A field's hint in the style's font and size (and colour, when one is given).
 */
public class StyledHint extends SpannableString {
    public StyledHint(Typeface font, String text, Color2 color, float sizePx) {
        super(text);
        // A null font leaves the view's own typeface in effect.
        if (font != null) {
            setSpan(new TypefaceSpan(font), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != null) {
            setSpan(new ForegroundColorSpan(android.graphics.Color.rgb(color.getRed(), color.getGreen(), color.getBlue())), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The pixel size is rounded to whole pixels, so 13.6 becomes 14.
        setSpan(new AbsoluteSizeSpan(Math.round(sizePx)), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
