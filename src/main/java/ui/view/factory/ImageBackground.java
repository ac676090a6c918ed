/*
 * Wraps a BitmapDrawable as a layout's background. The constructor turns on tiling when
 * imageRepeat equals string table entry 3254 and registers the layout as the image's callback.
 * draw then stretches or tiles the image over whatever bounds this drawable has.
 */
package ui.view.factory;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import strings.StringTable;

/**
 * A layout's background image: tiled in the repeat mode, else stretched over the layout.
 */
public class ImageBackground extends Drawable {
    private final BitmapDrawable image;

    public ImageBackground(LinearLayout host, BitmapDrawable image, String imageRepeat) {
        this.image = image;
        if (StringTable.get(3254).equals(imageRepeat)) {
            image.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        // With the layout as the image's callback, the image's invalidate requests reach the host
        // view.
        image.setCallback(host);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are copied on every draw, so the image follows any resize of this drawable.
        image.setBounds(getBounds());
        image.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        image.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
