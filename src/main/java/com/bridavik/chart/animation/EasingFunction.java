package com.bridavik.chart.animation;

import android.animation.TimeInterpolator;

/**
 * Interface that can be used to provide custom interpolation methods.
 */
public interface EasingFunction extends TimeInterpolator {

    /**
     * @param input a float between 0 and 1, indicating the current animation
     *        state
     * @return the interpolated value
     */
    @Override
    float getInterpolation(float input);

}
