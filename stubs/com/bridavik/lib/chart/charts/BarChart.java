// Stand-in for the vendored chart library: a bar chart drawn from its data sets, with value texts and x-axis labels.
package com.bridavik.lib.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bridavik.lib.chart.components.Legend;
import com.bridavik.lib.chart.components.XAxis;
import com.bridavik.lib.chart.components.YAxis;
import com.bridavik.lib.chart.data.BarData;
import com.bridavik.lib.chart.data.BarEntry;
import com.bridavik.lib.chart.data.Entry;
import com.bridavik.lib.chart.highlight.Highlight;
import com.bridavik.lib.chart.interfaces.datasets.IBarDataSet;
import com.bridavik.lib.chart.utils.MPPointF;

public class BarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow = false;
    private boolean mFitBars = false;
    private int mMaxVisibleCount = 100;

    /** The data ranges mapped onto mBars, worked out on each draw. */
    private float mXMin, mXMax, mYMin, mYMax;
    /** The area the bars are drawn in: mContent less the space for labels and icons. */
    private final RectF mBars = new RectF();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelPaint.setTextSize(sp(10f));
    }

    /** Bars lie along the x axis; the horizontal chart turns them sideways. */
    protected boolean isHorizontal() {
        return false;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Draws a light shadow over the whole height of each bar's slot. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Value texts are drawn only while the chart has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /** Keeps the outer bars whole: the x range takes in half a bar on each side. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    // This chart has no zoom, drag or grid background, so these switches have nothing to turn off.
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /** The bar of an entry, in pixels, as drawn. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData.getBarWidth() / 2f;
        float from = mAxisLeft.getAxisMinimum(mYMin);
        float to = from + (e.getY() - from) * mPhase;
        if (isHorizontal()) {
            outputRect.set(valueToPixel(Math.min(from, to)), xToPixel(e.getX() + half),
                    valueToPixel(Math.max(from, to)), xToPixel(e.getX() - half));
        } else {
            outputRect.set(xToPixel(e.getX() - half), valueToPixel(Math.max(from, to)),
                    xToPixel(e.getX() + half), valueToPixel(Math.min(from, to)));
        }
    }

    /** The pixel point of an entry's value. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        // The axis argument is ignored in this stub, so values on the left and right axes share
        // one mapping, whereas the library chart converts the point through the transformer of the
        // given axis.
        if (isHorizontal()) return new MPPointF(valueToPixel(e.getY()), xToPixel(e.getX()));
        return new MPPointF(xToPixel(e.getX()), valueToPixel(e.getY()));
    }

    @Override
    protected boolean isEmpty() {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            if (mData.getDataSetByIndex(d).getEntryCount() > 0) return false;
        }
        return true;
    }

    private float xToPixel(float x) {
        float share = (x - mXMin) / (mXMax - mXMin);
        return isHorizontal() ? mBars.bottom - share * mBars.height() : mBars.left + share * mBars.width();
    }

    private float valueToPixel(float y) {
        float share = (y - mYMin) / (mYMax - mYMin);
        return isHorizontal() ? mBars.left + share * mBars.width() : mBars.bottom - share * mBars.height();
    }

    private void computeRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        float half = mData.getBarWidth() / 2f;
        // Without fitting, the outer bars still get half a bar of room so that none is cut.
        float pad = mFitBars ? half : half + 0.25f;
        mXMin = xMin - pad;
        mXMax = xMax + pad;
        mYMin = mAxisLeft.getAxisMinimum(yMin);
        mYMax = Math.max(yMax, mYMin);
        if (mYMax == mYMin) mYMax = mYMin + 1f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeRanges();
        IBarDataSet first = mData.getDataSetByIndex(0);
        float textHeight = mValuePaint.getFontSpacing();
        mBars.set(mContent);

        boolean horizontal = isHorizontal();
        boolean drawValues = countEntries() < mMaxVisibleCount;
        // Room for the value texts past the longest bar, and for the icons and labels.
        if (horizontal) {
            float slot = mBars.height() / Math.max(1f, (mXMax - mXMin) / mData.getBarWidth());
            if (first.isDrawIconsEnabled() && hasIcons()) mBars.left += slot + dp(4);
            mBars.right -= longestText() + dp(8);
        } else {
            if (drawValues && mDrawValueAboveBar) mBars.top += textHeight;
            if (mXAxis.isEnabled()) {
                float labels = labelExtent();
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) mBars.bottom -= labels;
                else mBars.top += labels;
            }
        }
        if (mBars.width() <= 0 || mBars.height() <= 0) return;

        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                getBarBounds(e, mRect);
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.argb(40, 0, 0, 0));
                    if (horizontal) canvas.drawRect(mBars.left, mRect.top, mBars.right, mRect.bottom, mBarPaint);
                    else canvas.drawRect(mRect.left, mBars.top, mRect.right, mBars.bottom, mBarPaint);
                }
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(mRect, mBarPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == d && mHighlight.getX() == e.getX()) {
                    mBarPaint.setColor(set.getHighLightColor());
                    mBarPaint.setAlpha(120);
                    canvas.drawRect(mRect, mBarPaint);
                }
                // A zero value gets no text in this stub, whereas the library chart draws a value
                // text for every entry, zero included.
                String value = drawValues && e.getY() != 0 ? mData.getValueFormatter().getFormattedValue(e.getY(), e) : "";
                if (horizontal) drawSideways(canvas, set, e, value);
                else if (!value.isEmpty()) drawUpright(canvas, value);
            }
        }
        if (!horizontal && mXAxis.isEnabled()) drawXLabels(canvas, first);
    }

    /** The value of an upright bar above its top, or just inside it. */
    private void drawUpright(Canvas canvas, String value) {
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        float y = mDrawValueAboveBar ? mRect.top - dp(4) : mRect.top + mValuePaint.getFontSpacing();
        canvas.drawText(value, mRect.centerX(), y, mValuePaint);
    }

    /** A sideways bar: its icon at the start, its value at the end and its label past the end. */
    private void drawSideways(Canvas canvas, IBarDataSet set, BarEntry e, String value) {
        float baseline = mRect.centerY() - (mValuePaint.descent() + mValuePaint.ascent()) / 2f;
        float end = mRect.right + dp(4);
        if (!value.isEmpty()) {
            float width = mValuePaint.measureText(value);
            if (!mDrawValueAboveBar && width + dp(8) < mRect.width()) {
                mValuePaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(value, mRect.right - dp(4), baseline, mValuePaint);
            } else {
                mValuePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(value, end, baseline, mValuePaint);
                end += width + dp(4);
            }
        }
        if (e.getLabel() != null && !e.getLabel().isEmpty()) {
            mValuePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(e.getLabel(), end, baseline, mValuePaint);
        }
        if (set.isDrawIconsEnabled()) {
            float size = mRect.height();
            int left = (int) (mBars.left - size - dp(4));
            int top = (int) mRect.top;
            drawIcon(canvas, e, left, top, (int) size);
        }
    }

    private void drawIcon(Canvas canvas, Entry e, int left, int top, int size) {
        Drawable background = e.getIconBackground();
        Drawable icon = e.getIcon();
        if (background != null) {
            background.setBounds(left, top, left + size, top + size);
            background.draw(canvas);
        }
        if (icon != null) {
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
        }
    }

    private void drawXLabels(Canvas canvas, IBarDataSet set) {
        mLabelPaint.setColor(mXAxis.getTextColor());
        float angle = mXAxis.getLabelRotationAngle();
        mLabelPaint.setTextAlign(angle == 0f ? Paint.Align.CENTER : angle < 0f ? Paint.Align.RIGHT : Paint.Align.LEFT);
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? mBars.bottom + dp(4) - mLabelPaint.ascent() : mBars.top - dp(4) - mLabelPaint.descent();
        // One label every step entries, so that at most the label count is written.
        int step = Math.max(1, (int) Math.ceil(set.getEntryCount() / (float) mXAxis.getLabelCount()));
        for (int i = 0; i < set.getEntryCount(); i += step) {
            float x = xToPixel(set.getEntryForIndex(i).getX());
            String label = mXAxis.getFormattedLabel(set.getEntryForIndex(i).getX());
            canvas.save();
            canvas.rotate(angle, x, y);
            canvas.drawText(label, x, y, mLabelPaint);
            canvas.restore();
        }
    }

    /** The height the x-axis labels take, rotated as set. */
    private float labelExtent() {
        IBarDataSet set = mData.getDataSetByIndex(0);
        float widest = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            widest = Math.max(widest, mLabelPaint.measureText(mXAxis.getFormattedLabel(set.getEntryForIndex(i).getX())));
        }
        double angle = Math.toRadians(Math.abs(mXAxis.getLabelRotationAngle()));
        return (float) (widest * Math.sin(angle) + mLabelPaint.getFontSpacing() * Math.cos(angle)) + dp(6);
    }

    /** The widest value text and label of a sideways bar. */
    private float longestText() {
        float longest = 0f;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float width = mValuePaint.measureText(mData.getValueFormatter().getFormattedValue(e.getY(), e)) + dp(4);
                if (e.getLabel() != null) width += mValuePaint.measureText(e.getLabel());
                longest = Math.max(longest, width);
            }
        }
        return longest;
    }

    private boolean hasIcons() {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i).getIcon() != null) return true;
            }
        }
        return false;
    }

    private int countEntries() {
        int count = 0;
        for (int d = 0; d < mData.getDataSetCount(); d++) count += mData.getDataSetByIndex(d).getEntryCount();
        return count;
    }

    /** A tap anywhere in a bar's slot, across the whole value range, picks that bar. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mBars.isEmpty()) return null;
        float half = mData.getBarWidth() / 2f;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            IBarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float a = xToPixel(e.getX() - half);
                float b = xToPixel(e.getX() + half);
                float along = isHorizontal() ? y : x;
                float across = isHorizontal() ? x : y;
                boolean inSlot = along >= Math.min(a, b) && along <= Math.max(a, b);
                boolean inRange = isHorizontal() ? across >= mContent.left && across <= mContent.right
                        : across >= mContent.top && across <= mContent.bottom;
                if (inSlot && inRange) return new Highlight(e.getX(), e.getY(), d);
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) return set.getEntryForIndex(i);
        }
        return null;
    }
}
