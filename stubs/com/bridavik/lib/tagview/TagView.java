// Stand-in for the tag view library's chip: one tag drawn as a rounded box with a fill, a border and its text.
package com.bridavik.lib.tagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Locale;

public class TagView extends View {

    private final String mText;
    /** Six hex digits of the tag's own color, such as "F54D40". */
    private final String mTagColor;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mPaddingH;
    private final float mPaddingV;
    private final float mBorderWidth;
    private int mBackgroundColor;
    private int mBorderColor;

    /** colors: fill, border and text, as the container's setTags takes them. */
    public TagView(Context context, String text, int[] colors) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mText = text;
        mTagColor = String.format(Locale.US, "%06X", colors[2] & 0xFFFFFF);
        mPaddingH = 10 * density;
        mPaddingV = 5 * density;
        mBorderWidth = density;
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mBackgroundColor = colors[0];
        mBorderColor = colors[1];
        mTextPaint.setColor(colors[2]);
    }

    public String getText() {
        return mText;
    }

    public String getTagColor() {
        return mTagColor;
    }

    /** Redraws the tag in other colors; getTagColor keeps the tag's own. */
    public void setTagColorInvalidate(int backgroundColor, int borderColor, int textColor) {
        mBackgroundColor = backgroundColor;
        mBorderColor = borderColor;
        mTextPaint.setColor(textColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int width = Math.round(mTextPaint.measureText(mText) + 2 * mPaddingH);
        int height = Math.round(fm.descent - fm.ascent + 2 * mPaddingV);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mBorderWidth / 2;
        RectF box = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = box.height() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(box, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mBorderColor);
        canvas.drawRoundRect(box, radius, radius, mPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mText, (getWidth() - mTextPaint.measureText(mText)) / 2, baseline, mTextPaint);
    }
}
