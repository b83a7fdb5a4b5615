// Stand-in for the vendored chart library: a pie (or ring) chart drawn from its slices, with centre text, labels and values.
package com.bridavik.lib.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.bridavik.lib.chart.data.Entry;
import com.bridavik.lib.chart.data.PieData;
import com.bridavik.lib.chart.data.PieDataSet;
import com.bridavik.lib.chart.data.PieEntry;
import com.bridavik.lib.chart.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mRotationAngle = 270f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolePaint.setColor(Color.WHITE);
        mEntryLabelPaint.setColor(Color.WHITE);
        mEntryLabelPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelPaint.setTextSize(sp(13f));
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextSize(sp(12f));
    }

    /** When set, the values written are each slice's share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHolePaint.setColor(color);
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    // The pie is not turned by dragging here, so there is nothing to switch off.
    public void setRotationEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelPaint.setColor(color);
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mEntryLabelPaint.setTypeface(typeface);
    }

    /** In sp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelPaint.setTextSize(sp(size));
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
    }

    /** In sp. */
    public void setCenterTextSize(float size) {
        mCenterTextPaint.setTextSize(sp(size));
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextPaint.setTypeface(typeface);
    }

    @Override
    protected boolean isEmpty() {
        return mData.getDataSet().getEntryCount() == 0 || total() <= 0f;
    }

    private float total() {
        PieDataSet set = mData.getDataSet();
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.max(0f, set.getEntryForIndex(i).getValue());
        return sum;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        // Room is left round the ring for each slice's value and label, which are drawn outside it on the page.
        float outside = mValuePaint.getTextSize() + mEntryLabelPaint.getTextSize() + dp(8);
        float radius = Math.min(mContent.width(), mContent.height()) / 2f - outside;
        if (radius <= 0f) return;
        float cx = mContent.centerX();
        float cy = mContent.centerY();
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float hole = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        float total = total();
        float gap = set.getEntryCount() > 1 ? dp(set.getSliceSpace()) / radius * 57.29578f : 0f;

        // Slices first, with the hole cut out of them; then the labels, icons and values on top.
        int layer = canvas.saveLayer(mCircle, null);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f * mPhase;
            mSlicePaint.setColor(set.getColor(i));
            // This stub marks the selected slice by fading it, unlike the library, which draws the
            // selected slice larger by its selection shift.
            if (isHighlighted(i)) mSlicePaint.setAlpha(160);
            canvas.drawArc(mCircle, angle + gap / 2f, Math.max(0f, sweep - gap), true, mSlicePaint);
            angle += sweep;
        }
        if (hole > 0f) {
            int holeColor = mHolePaint.getColor();
            // A transparent hole is punched through the slices; a coloured one is painted over them.
            if (Color.alpha(holeColor) < 255) {
                mHolePaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
                canvas.drawCircle(cx, cy, hole, mHolePaint);
                mHolePaint.setXfermode(null);
            }
            if (Color.alpha(holeColor) > 0) canvas.drawCircle(cx, cy, hole, mHolePaint);
        }
        canvas.restoreToCount(layer);

        float ringMiddle = hole > 0f ? (radius + hole) / 2f : radius * 0.65f;
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.max(0f, e.getValue()) / total * 360f * mPhase;
            double middle = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            angle += sweep;
            if (sweep <= 0f) continue;

            // The value and, under it, the label sit just outside the ring, on the page, in the colours the caller set.
            float tx = cx + (radius + outside / 2f) * cos;
            float ty = cy + (radius + outside / 2f) * sin;
            // The library's default draws values and entry labels inside the slices, while this
            // stub always draws them outside the ring.
            if (e.getLabel() != null && !e.getLabel().isEmpty()) {
                canvas.drawText(e.getLabel(), tx, ty + mEntryLabelPaint.getTextSize(), mEntryLabelPaint);
            }
            if (set.isDrawIconsEnabled() && (e.getIcon() != null || e.getIconBackground() != null)) {
                int size = (int) Math.max(dp(12), (radius - hole) * 0.5f);
                int left = (int) (cx + ringMiddle * cos - size / 2f);
                int top = (int) (cy + ringMiddle * sin - size / 2f);
                drawIcon(canvas, e.getIconBackground(), left, top, size);
                drawIcon(canvas, e.getIcon(), left, top, size);
            }
            if (mValuePaint.getTextSize() > 0f) {
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                mValuePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mData.getValueFormatter().getFormattedValue(value, e), tx, ty, mValuePaint);
            }
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            int width = (int) Math.max(1f, (hole > 0f ? hole : radius) * 1.4f);
            StaticLayout layout = new StaticLayout(mCenterText, mCenterTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private void drawIcon(Canvas canvas, Drawable drawable, int left, int top, int size) {
        if (drawable == null) return;
        drawable.setBounds(left, top, left + size, top + size);
        drawable.draw(canvas);
    }

    private boolean isHighlighted(int index) {
        return mHighlight != null && mHighlight.getX() == index;
    }

    /** A tap on the ring picks the slice under it; its index stands as the highlight's x. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float radius = mCircle.width() / 2f;
        float dx = x - mCircle.centerX();
        float dy = y - mCircle.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float hole = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        if (radius <= 0f || distance > radius || distance < hole) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        float total = total();
        float reached = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            reached += Math.max(0f, set.getEntryForIndex(i).getValue()) / total * 360f;
            if (fromStart <= reached) return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        return mData.getDataSet().getEntryForIndex((int) h.getX());
    }
}
