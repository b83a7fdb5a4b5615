/*
 * A Scroller whose two startScroll overrides discard any requested duration and use mDuration
 * instead, so every scroll it drives has the one fixed length set through setDuration.
 */
package com.bridavik.splash;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewpagerSpeedScroller extends Scroller {
    /**
     * In milliseconds; stays 1000 until setDuration is called.
     */
    private int mDuration = 1000;
    public ViewpagerSpeedScroller(Context context) {
        super(context);
    }

    public ViewpagerSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }


    public ViewpagerSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
// Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
// Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
    /**
     * Applies only to scrolls started after this call; the value is passed on unchecked.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

}
