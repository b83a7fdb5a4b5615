// Stand-in for the auto-scroll-view-pager library: a ViewPager that turns to the next page by itself every interval, more slowly by a duration factor, and can pause while touched.
package com.bridavik.photo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private double durationFactor = 1;
    private boolean autoScroll, stopScrollWhenTouch = true, stoppedByTouch;
    private FactorScroller scroller;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!autoScroll || adapter == null || adapter.getCount() < 2) return;
            int next = getCurrentItem() + 1;
            if (scroller != null) scroller.factor = durationFactor;
            // This always turns forward and wraps from the last page to the first. The library can
            // also be set to turn backward or to stop at the ends, which this stub does not offer.
            setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
            if (scroller != null) scroller.factor = 1;
            handler.postDelayed(this, interval + (long) (250 * durationFactor));
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager takes its page-turn duration from its private Scroller: a slower one is put in its place
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (ReflectiveOperationException | RuntimeException e) {
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        durationFactor = factor;
    }

    public void setStopScrollWhenTouch(boolean stop) {
        stopScrollWhenTouch = stop;
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(turn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private static class FactorScroller extends Scroller {
        double factor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
