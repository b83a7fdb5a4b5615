/*
 * An image view that paints a filled circle in a chosen colour behind its image, sized to the
 * shorter side of the view. The circle is drawn in draw before the superclass draws the image, so
 * the image sits on top.
 */
package com.bridavik.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    int solidColor;

    Paint circlePaint;

    public CircleImageView(Context context) {
        super(context);
        initViews();
        // Clears the will-not-draw flag so that drawing is not skipped for this view.
        setWillNotDraw(false);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setWillNotDraw(false);
    }

    private void initViews() {
        circlePaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h;
        final int height = getHeight();
        final int width = getWidth();
        // For a 120 by 80 view, h is 80, and the circle has radius 40 and is centred at (40, 40).
        if (height <= width)
            h = height;
        else h = width;
        // The side is the smaller of width and height. The layout params are set to that square
        // size.
        final int halfH = h / 2;
        getLayoutParams().height = h;
        getLayoutParams().width = h;
        canvas.drawCircle(halfH, halfH, halfH, circlePaint);


        super.draw(canvas);
    }

    public void setSolidColor(String color) {
        try {
            // Any string that Color.parseColor rejects falls back to a fixed orange. Neither
            // setter redraws the view, so the new colour appears at the next draw.
            solidColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            int colorOrange = Color.parseColor("#FFA227");
            solidColor = colorOrange;
        }
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }
}
