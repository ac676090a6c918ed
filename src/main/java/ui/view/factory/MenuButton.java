/*
 * Builds one tappable menu row as a single-row TableLayout with three columns, icon, texts and
 * arrow, where only the text column stretches. The icons come from the given Bitmaps or, when
 * those are null, from asset files by name. The code is kept both as a field and as the view tag,
 * so a click handler can read it from either.
 */
package ui.view.factory;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvevex.dp4mobile.common.models.view.text.TextStyle;

import java.io.IOException;
import java.io.InputStream;

import ui.view.style.LayoutStyles;

/**
 * A menu entry: an optional icon, the label with its hint under it, an optional arrow; the theme's background,
 * grey while pressed. Its code is the event a tap sends.
 */
public class MenuButton extends TableLayout {
    private final int code;

    public MenuButton(Context context, int code, String hint, String label, TextStyle style, LayoutUtils labelStyle,
            LayoutUtils hintStyle, LayoutUtils cellStyle, AssetManager assets, Bitmap icon, Bitmap arrow,
            String iconName, String arrowName, DisplayMetrics metrics) {
        super(context);
        this.code = code;
        // The tag holds the boxed code, so a listener that gets only the View can recover it.
        setTag(code);
        setClickable(true);
        // Column 1 holds the texts; the icon and arrow columns keep their own widths.
        setColumnStretchable(1, true);
        StateListDrawable background = new StateListDrawable();
        // Pressed must come first, since the empty-state entry matches every state.
        background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xE0, 0xE0, 0xE0)));
        background.addState(new int[0], new ColorDrawable(ActionButton.rgb(LayoutStyles.BACKGROUND)));
        setBackground(background);

        TableRow row = new TableRow(context);
        row.setPadding(cellStyle.getPaddingLeft(), cellStyle.getPaddingTop(), cellStyle.getPaddingRight(), cellStyle.getPaddingBottom());
        // 32 dp in pixels, for example 96 px at density 3; the icon and the arrow share this size.
        int iconSize = Math.round(32 * metrics.density);
        // An image view is added even without a bitmap, so the texts always sit in column 1, the
        // stretchable one.
        row.addView(image(context, icon != null ? icon : load(assets, iconName), iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // A null style falls back to the theme's TEXT_STYLE; the hint line is added only when the
        // hint is non-null.
        texts.addView(ViewFactory.createTextView(context, label, style != null ? style : LayoutStyles.TEXT_STYLE, labelStyle));
        if (hint != null) {
            texts.addView(ViewFactory.createTextView(context, hint, LayoutStyles.HINT_STYLE, hintStyle));
        }
        row.addView(texts);
        row.addView(image(context, arrow != null ? arrow : load(assets, arrowName), iconSize));
        addView(row);
    }

    public int getCode() {
        return code;
    }

    private static ImageView image(Context context, Bitmap bitmap, int size) {
        ImageView view = new ImageView(context);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.setLayoutParams(new TableRow.LayoutParams(size, size));
        } else {
            // Zero size keeps the column in its place while it takes no room.
            view.setLayoutParams(new TableRow.LayoutParams(0, 0));
        }
        return view;
    }

    /**
     * A null name, an asset that fails to open, or data BitmapFactory cannot decode all give null,
     * which image() turns into an empty cell.
     */
    private static Bitmap load(AssetManager assets, String name) {
        if (name == null) {
            return null;
        }
        try (InputStream in = assets.open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
