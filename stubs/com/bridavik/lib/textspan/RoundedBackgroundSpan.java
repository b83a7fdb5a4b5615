// Stand-in for a text-span snippet: draws its text, such as a timestamp, in its own color and size on a rounded background.
package com.bridavik.lib.textspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private static final int DEFAULT_BACKGROUND = 0xFFE0E0E0;

    private final Drawable mBackground;
    private final int mTextColor;
    private final float mTextSize;
    private final Typeface mTypeface;
    private final float mPadding;

    /**
     * background may be null (a grey rounded box is drawn), textColor 0 keeps the paragraph's color,
     * textSize is in pixels and typeface may be null.
     */
    public RoundedBackgroundSpan(Drawable background, int textColor, float textSize, Typeface typeface) {
        mBackground = background;
        mTextColor = textColor;
        mTextSize = textSize;
        mTypeface = typeface;
        mPadding = textSize / 3;
    }

    private Paint textPaint(Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(mTextSize);
        if (mTypeface != null) p.setTypeface(mTypeface);
        if (mTextColor != 0) p.setColor(mTextColor);
        return p;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) paint.getFontMetricsInt(fm);
        return Math.round(textPaint(paint).measureText(text, start, end) + 2 * mPadding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Paint p = textPaint(paint);
        Paint.FontMetrics fm = p.getFontMetrics();
        float width = p.measureText(text, start, end) + 2 * mPadding;
        // The box is centred on the line's text, whatever the span's own text size.
        Paint.FontMetrics lineFm = paint.getFontMetrics();
        float centre = y + (lineFm.ascent + lineFm.descent) / 2;
        float half = (fm.descent - fm.ascent) / 2 + mPadding / 2;
        RectF box = new RectF(x, centre - half, x + width, centre + half);
        if (mBackground != null) {
            mBackground.setBounds(Math.round(box.left), Math.round(box.top), Math.round(box.right), Math.round(box.bottom));
            mBackground.draw(canvas);
        } else {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(DEFAULT_BACKGROUND);
            canvas.drawRoundRect(box, half, half, bg);
        }
        canvas.drawText(text, start, end, x + mPadding, centre - (fm.ascent + fm.descent) / 2, p);
    }
}
