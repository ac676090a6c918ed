package ui.view.factory;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.cyvevex.dp4mobile.common.models.a.q.c_2;

/**
 * A field's hint in the style's font and size (and colour, when one is given).
 */
public class SessionHolder extends SpannableString {
    public SessionHolder(Typeface font, String text, c_2 color, float sizePx) {
        super(text);
        if (font != null) {
            setSpan(new TypefaceSpan(font), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != null) {
            setSpan(new ForegroundColorSpan(android.graphics.Color.rgb(color.e(), color.d(), color.c())), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setSpan(new AbsoluteSizeSpan(Math.round(sizePx)), 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
