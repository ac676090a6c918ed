package ui.view.factory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A screen's button: blue, darker while pressed, grey when disabled; its code is the tap's event.
 */
public class ActionButton extends Button {
    private final int code;

    public ActionButton(Context context, int code) {
        super(context);
        this.code = code;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.rgb(0x9E, 0x9E, 0x9E)));
        background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0x0D, 0x47, 0xA1)));
        background.addState(new int[0], new ColorDrawable(Color.rgb(0x19, 0x76, 0xD2)));
        setBackground(background);
        setTextColor(Color.WHITE);
    }

    public int getCode() {
        return code;
    }
}
