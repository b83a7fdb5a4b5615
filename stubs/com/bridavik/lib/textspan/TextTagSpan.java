// Stand-in for a text-span snippet: draws its text centred in a tag of fixed size on a background drawable.
package com.bridavik.lib.textspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class TextTagSpan extends ReplacementSpan {

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private Typeface mTypeface;
    private int mTextColor;
    private int mTextSize;
    private Drawable mBackground;

    /** width and height in pixels. */
    public TextTagSpan(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    public TextTagSpan setTypeface(Typeface typeface) {
        mTypeface = typeface;
        return this;
    }

    public TextTagSpan setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    /** In pixels. */
    public TextTagSpan setTextSize(int size) {
        mTextSize = size;
        return this;
    }

    public TextTagSpan setBackground(int drawableRes) {
        mBackground = mContext.getDrawable(drawableRes);
        return this;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            // A tag taller than the text makes the line tall enough to hold it.
            int extra = mHeight - (fm.descent - fm.ascent);
            if (extra > 0) {
                fm.ascent -= extra / 2;
                fm.top = Math.min(fm.top, fm.ascent);
                fm.descent += extra - extra / 2;
                fm.bottom = Math.max(fm.bottom, fm.descent);
            }
        }
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Paint p = new Paint(paint);
        if (mTypeface != null) p.setTypeface(mTypeface);
        if (mTextColor != 0) p.setColor(mTextColor);
        if (mTextSize > 0) p.setTextSize(mTextSize);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics lineFm = paint.getFontMetrics();
        float centre = y + (lineFm.ascent + lineFm.descent) / 2;
        if (mBackground != null) {
            mBackground.setBounds(Math.round(x), Math.round(centre - mHeight / 2f),
                    Math.round(x + mWidth), Math.round(centre + mHeight / 2f));
            mBackground.draw(canvas);
        }
        Paint.FontMetrics fm = p.getFontMetrics();
        canvas.drawText(text, start, end, x + mWidth / 2f, centre - (fm.ascent + fm.descent) / 2, p);
    }
}
