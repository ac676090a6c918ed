/*
 * Builds a plain Button whose background is a state list of three bordered fills, and keeps an
 * integer code that the caller reads back to tell which button was tapped.
 */
package ui.view.factory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.cyvevex.dp4mobile.common.models.activation.component.Color2;

import ui.view.style.LayoutStyles;

/**
 * A screen's button: blue, darker while pressed, the theme's disabled colour when disabled, bordered in its border colour; its code is the tap's event.
 */
public class ActionButton extends Button {
    private final int code;

    public ActionButton(Context context, int code) {
        super(context);
        this.code = code;
        // A StateListDrawable uses the first entry whose states match, so the disabled and pressed
        // fills must come before the empty-state default, which matches every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { -android.R.attr.state_enabled }, fill(rgb(LayoutStyles.DISABLED)));
        background.addState(new int[] { android.R.attr.state_pressed }, fill(Color.rgb(0x0D, 0x47, 0xA1)));
        background.addState(new int[0], fill(Color.rgb(0x19, 0x76, 0xD2)));
        setBackground(background);
        setTextColor(Color.WHITE);
    }

    /** A fill in the colour, bordered in the theme's border colour. */
    private GradientDrawable fill(int color) {
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(color);
        // The border is one dp wide, rounded to whole pixels: at density 2.625 it is 3 px.
        fill.setStroke(Math.round(getResources().getDisplayMetrics().density), rgb(LayoutStyles.BORDER));
        return fill;
    }

    /**
     * Turns a theme Color2 into an opaque Android colour int; MenuButton uses it too.
     */
    static int rgb(Color2 color) {
        return Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
    }

    public int getCode() {
        return code;
    }
}
