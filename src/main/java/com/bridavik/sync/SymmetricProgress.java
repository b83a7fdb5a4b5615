/*
 * Runs a repeating 0-to-1 animation and draws a centred bar whose width is that fraction of the
 * full view width. The animator runs only while the view is attached and visible. Attach, detach
 * and visibility changes start or cancel it.
 */
package com.bridavik.sync;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An endless progress line that grows from the middle to both edges and starts again, shown
 * while a sync runs.
 */
public class SymmetricProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * The last animated value. onDraw reads it, and each update redraws the view.
     */
    private float fraction;

    public SymmetricProgress(Context context) {
        this(context, null);
    }

    public SymmetricProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here and in onVisibilityChanged, and cancelling on detach or hide, keeps a
        // hidden or removed view from redrawing every frame.
        if (getVisibility() == VISIBLE) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && isAttachedToWindow()) animator.start();
        else animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 400 at fraction 0.25 gives half 50, so the bar spans 150 to 250.
        float half = getWidth() / 2f * fraction;
        float center = getWidth() / 2f;
        canvas.drawRect(center - half, 0, center + half, getHeight(), paint);
    }
}
