// Stand-in for the springylib library's SpringyAnimator: springs a view's property from a start to an end value, on androidx SpringAnimation.
package com.bridavik.lib.springylib;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class SpringyAnimator {
    private final SpringAnimationType type;
    private final float stiffness, dampingRatio, startValue, endValue;

    // tension and friction on the usual Origami scale, converted to a spring's stiffness and damping
    public SpringyAnimator(SpringAnimationType type, int tension, int friction, float startValue, float endValue) {
        this.type = type;
        this.startValue = startValue;
        this.endValue = endValue;
        stiffness = Math.max(1f, (tension - 30) * 3.62f + 194f);
        float damping = Math.max(0f, (friction - 8) * 3f + 25f);
        dampingRatio = Math.max(0.01f, damping / (2f * (float) Math.sqrt(stiffness)));
    }

    public void startSpring(View view) {
        if (type == SpringAnimationType.SCALEXY) {
            spring(view, DynamicAnimation.SCALE_X);
            spring(view, DynamicAnimation.SCALE_Y);
        }
    }

    private void spring(View view, DynamicAnimation.ViewProperty property) {
        SpringAnimation animation = new SpringAnimation(view, property, endValue);
        animation.getSpring().setStiffness(stiffness).setDampingRatio(dampingRatio);
        animation.setStartValue(startValue);
        animation.start();
    }
}
