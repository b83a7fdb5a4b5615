// Stand-in for the colour-picker library's AlphaPatternDrawable, which the served library keeps package-private: a grey and white checkerboard behind translucent colours.
package com.bridavik.lib.colorpickerview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Checkerboard of squares alternating white and grey from the top-left; setAlpha and
 * setColorFilter apply here, while the library's drawable throws on both.
 */
public class AlphaPatternDrawable extends Drawable {
    private final int squareSize;
    private final Paint white = new Paint(), grey = new Paint();

    public AlphaPatternDrawable(int squareSize) {
        this.squareSize = Math.max(1, squareSize);
        white.setColor(0xFFFFFFFF);
        grey.setColor(0xFFCBCBCB);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        for (int y = b.top, row = 0; y < b.bottom; y += squareSize, row++) {
            for (int x = b.left, col = 0; x < b.right; x += squareSize, col++) {
                canvas.drawRect(x, y, Math.min(x + squareSize, b.right), Math.min(y + squareSize, b.bottom),
                        (row + col) % 2 == 0 ? white : grey);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        white.setAlpha(alpha);
        grey.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        white.setColorFilter(filter);
        grey.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
