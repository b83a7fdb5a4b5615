// Stand-in for the vendored ring-progress view: draws each ring's progress as a gradient arc over a track.
package com.bridavik.profile.ringProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RingProgress extends View {

    private final List<Ring> mRings = new ArrayList<>();
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPhase = 1f;

    public RingProgress(Context context) {
        this(context, null);
    }

    public RingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.argb(40, 128, 128, 128));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.GRAY);
    }

    /** Shows the rings, the first outermost; the arcs grow to their progress over the given milliseconds. */
    public void setData(List<Ring> rings, int durationMillis) {
        mRings.clear();
        mRings.addAll(rings);
        if (durationMillis > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(durationMillis);
            animator.addUpdateListener(animation -> {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            mPhase = 1f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRings.isEmpty()) return;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float stroke = size / 2f * 0.8f / (mRings.size() * 1.5f);
        float radius = size / 2f - stroke / 2f;
        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);

        for (Ring ring : mRings) {
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawOval(mOval, mTrackPaint);
            float sweep = 360f * ring.progress / 100f * mPhase;
            if (sweep > 0f) {
                // The gradient runs clockwise from twelve o'clock, where the arc starts.
                SweepGradient gradient = new SweepGradient(cx, cy, new int[]{ring.startColor, ring.endColor, ring.startColor}, null);
                Matrix matrix = new Matrix();
                matrix.setRotate(-90f, cx, cy);
                gradient.setLocalMatrix(matrix);
                mArcPaint.setShader(gradient);
                canvas.drawArc(mOval, -90f, sweep, false, mArcPaint);
            }
            radius -= stroke * 1.5f;
        }

        Ring first = mRings.get(0);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics()));
        if (!TextUtils.isEmpty(first.name)) canvas.drawText(first.name, cx, cy, mTextPaint);
        if (!TextUtils.isEmpty(first.subName)) {
            mTextPaint.setTextSize(mTextPaint.getTextSize() * 0.75f);
            canvas.drawText(first.subName, cx, cy + mTextPaint.getFontSpacing(), mTextPaint);
        }
    }
}
