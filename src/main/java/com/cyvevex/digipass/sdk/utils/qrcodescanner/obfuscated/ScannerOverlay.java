/*
 * Draws four bands in one paint colour around a centred square hole whose side is two thirds of
 * the shorter view edge.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Shades the camera preview in the given colour outside a centred square, where the code is to be
 * held.
 */
public class ScannerOverlay extends View {

    private final Paint paint = new Paint();

    public ScannerOverlay(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080 by 1920 view gives side 720, left 180 and top 600. The top band ends at
        // y 600, the bottom band starts at y 1320, and the side strips are each 180 wide.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
    }
}
