// Stand-in for the RealtimeBlurView library's view: instead of blurring what lies behind it, a translucent overlay that grows more opaque with the blur radius.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    private static final float FULL_RADIUS = 100f;
    private final int overlayColor = 0xFFFFFFFF;
    private float blurRadius = 10f;

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(float radius) {
        blurRadius = Math.max(0f, radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float strength = Math.min(1f, blurRadius / FULL_RADIUS);
        int alpha = Math.round((overlayColor >>> 24) * 0.85f * strength);
        canvas.drawColor((alpha << 24) | (overlayColor & 0xFFFFFF));
    }
}
