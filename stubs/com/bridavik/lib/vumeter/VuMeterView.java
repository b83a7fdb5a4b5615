// Stand-in for the VuMeter library's view: three bars that bounce while playing and rest when paused.
package com.bridavik.lib.vumeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BARS = 3;
    private static final long FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] levels = new float[BARS];
    private final float[] targets = new float[BARS];
    private boolean playing;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                if (Math.abs(levels[i] - targets[i]) < 0.05f) targets[i] = 0.15f + random.nextFloat() * 0.85f;
                levels[i] += (targets[i] - levels[i]) * 0.5f;
            }
            invalidate();
            if (playing) postDelayed(this, FRAME_MS);
        }
    };

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        // attrs go only to View: the library reads its own XML attributes, such as the number of
        // blocks and the speed, but this stub ignores them and always shows three bars at a fixed
        // pace.
        super(context, attrs);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < BARS; i++) levels[i] = targets[i] = 0.2f;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    // Starts the bars; without animation they jump straight to new heights
    public void resume(boolean animate) {
        if (playing) return;
        playing = true;
        if (!animate) for (int i = 0; i < BARS; i++) levels[i] = targets[i] = 0.15f + random.nextFloat() * 0.85f;
        post(frame);
    }

    public void pause() {
        playing = false;
        removeCallbacks(frame);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS, gap = slot * 0.2f, height = getHeight();
        for (int i = 0; i < BARS; i++) {
            float top = height - levels[i] * height;
            canvas.drawRect(i * slot + gap / 2, top, (i + 1) * slot - gap / 2, height, paint);
        }
    }
}
