// Stand-in for the IndicatorSeekBar library's view: a SeekBar over a float range (min..max), optionally snapping to ticks, with the value shown above it while seeking; the range and ticks come from the layout (isb_min, isb_max, isb_ticks_count) or the setters.
package com.bridavik.lib.indicatorseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class IndicatorSeekBar extends LinearLayout {
    // Positions of the inner SeekBar when there are no ticks
    private static final int STEPS = 1000;

    private final SeekBar seekBar;
    private final TextView indicator;
    private float min = 0, max = 100, progress = 0;
    private int tickCount;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(INVISIBLE);
        // While seeking, the value shows as one centred line of text above the whole bar, not as
        // the library's indicator bubble that follows the thumb.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setMax(STEPS);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only isb_min, isb_max and isb_ticks_count are read from the layout; the library's other
        // isb_ attributes, such as isb_progress or its indicator and tick styling, have no effect
        // in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, min);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, max);
        setTickCount(a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0));
        a.recycle();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                if (!fromUser) return;
                progress = valueAt(position);
                indicator.setText(text());
                notifySeeking(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                indicator.setText(text());
                indicator.setVisibility(VISIBLE);
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                indicator.setVisibility(INVISIBLE);
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = max;
        if (min > max) min = max;
        setProgress(progress);
    }

    public void setMin(float min) {
        this.min = min;
        if (max < min) max = min;
        setProgress(progress);
    }

    // Ticks split the range into tickCount - 1 equal steps that the thumb snaps to; 0 is no ticks
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount < 2 ? 0 : tickCount;
        seekBar.setMax(this.tickCount == 0 ? STEPS : this.tickCount - 1);
        setProgress(progress);
    }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        int steps = seekBar.getMax();
        seekBar.setProgress(max == min ? 0 : Math.round((progress - min) / (max - min) * steps));
        progress = valueAt(seekBar.getProgress());
        notifySeeking(false);
    }

    public void thumbColor(int color) {
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }

    private float valueAt(int position) {
        float value = min + (max - min) * position / seekBar.getMax();
        return Math.round(value * 10) / 10f;
    }

    private String text() {
        return progress == Math.round(progress) ? String.valueOf(Math.round(progress)) : String.valueOf(progress);
    }

    private void notifySeeking(boolean fromUser) {
        if (listener == null) return;
        SeekParams params = new SeekParams(this);
        params.progress = Math.round(progress);
        params.progressFloat = progress;
        params.fromUser = fromUser;
        params.thumbPosition = tickCount == 0 ? 0 : seekBar.getProgress();
        listener.onSeeking(params);
    }
}
