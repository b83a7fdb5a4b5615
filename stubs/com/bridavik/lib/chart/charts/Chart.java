// Stand-in for the vendored chart library: what the bar and pie charts share (data, no-data text, taps, animation).
package com.bridavik.lib.chart.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bridavik.lib.chart.components.Description;
import com.bridavik.lib.chart.data.ChartData;
import com.bridavik.lib.chart.data.Entry;
import com.bridavik.lib.chart.highlight.Highlight;
import com.bridavik.lib.chart.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected Highlight mHighlight;
    /** Share of the values drawn while animating, 0 to 1. */
    protected float mPhase = 1f;
    /** The area inside the padding and the extra offsets. */
    protected final RectF mContent = new RectF();
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This stub stores the description but never draws it, unlike the library, which draws the
     * description text in a corner of the chart.
     */
    private final Description mDescription = new Description();
    private final Paint mNoDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "No chart data available.";
    private OnChartValueSelectedListener mListener;
    private boolean mHighlightPerTap = true;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private ValueAnimator mAnimator;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNoDataPaint.setColor(Color.rgb(247, 189, 51));
        mNoDataPaint.setTextAlign(Paint.Align.CENTER);
        mNoDataPaint.setTextSize(sp(12f));
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** The data was changed in place: it is all read again on the next draw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataPaint.setColor(color);
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        mNoDataPaint.setTypeface(typeface);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    /** Sets the highlighted entries; null or an empty array clears the highlight. */
    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight is kept here, unlike the library, which keeps and draws every
        // highlight passed in.
        mHighlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = dp(left);
        mExtraTop = dp(top);
        mExtraRight = dp(right);
        mExtraBottom = dp(bottom);
        invalidate();
    }

    /** Grows the values from the base line up to their size over the given time. */
    public void animateY(int durationMillis) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        mPhase = 0f;
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mContent.set(getPaddingLeft() + mExtraLeft, getPaddingTop() + mExtraTop,
                getWidth() - getPaddingRight() - mExtraRight, getHeight() - getPaddingBottom() - mExtraBottom);
        if (mData == null || isEmpty()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mNoDataPaint);
            }
            return;
        }
        mValuePaint.setColor(mData.getValueTextColor());
        mValuePaint.setTextSize(sp(mData.getValueTextSize()));
        mValuePaint.setTypeface(mData.getValueTypeface());
        drawData(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightPerTap || mData == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A second tap on the entry that is already highlighted highlights it again in this
            // stub, whereas the library clears the highlight on such a repeated tap.
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            mHighlight = h;
            invalidate();
            if (mListener != null) {
                if (h == null) mListener.onNothingSelected();
                else mListener.onValueSelected(getEntryForHighlight(h), h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** True when the data holds no entries at all. */
    protected abstract boolean isEmpty();

    protected abstract void drawData(Canvas canvas);

    /** The entry under a point of the view, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight h);

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
