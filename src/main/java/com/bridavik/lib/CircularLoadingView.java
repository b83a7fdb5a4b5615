/*
 * Draws a loading spinner as eight filled dots spaced 45° apart on a ring inside the view's
 * smaller side. Dot size and ring size come from onMeasure. The whole view then spins with an
 * endless linear rotation started by startAnim and stopped by stopAnim. The dot color is the
 * theme's primary color, read once at construction.
 */
package com.bridavik.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.content.ContextCompat;

import com.bridavik.utils.ThemeUtils;

public class CircularLoadingView extends View {
    private Context context;

    /**
     * 视图控件的宽度
     */
    private float mWidth = 0;

    /**
     * Never written or read by the code shown.
     */
    private float mAnimatedValue = 0;

    /**
     * 当前开始绘制的起始点
     */
    private int mStartAngle = 0;

    /**
     * 圆形的绘制
     */
    private Paint mPaintRound;

    /**
     * 圆形的最大半径
     */
    private float mMaxRadius = 4;

    RotateAnimation mProgerssRotateAnim;

    public CircularLoadingView(Context context) {
        this(context, null);
    }

    public CircularLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //1.初始化画笔
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the smaller measured side, so the dots fit inside a square even when the view is
        // not square.
        if (getMeasuredWidth() > getMeasuredHeight()) {
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        //2.根据宽度计算圆点半径
        mMaxRadius = mWidth / 20;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //3.绘制圆点
        for (int i = 0; i < 8; i++) {
            // The ring radius is half the width minus one dot radius, so each dot touches the
            // edge. With a width of 200 the ring radius is 90, and dot 0 is drawn at (100 − 90,
            // 100 − 0) = (10, 100).
            double x2 = (mWidth / 2 - mMaxRadius) * Math.cos(mStartAngle + i * 45 * Math.PI / 180);
            double y = (mWidth / 2 - mMaxRadius) * Math.sin(mStartAngle + i * 45 * Math.PI / 180);
            canvas.drawCircle(mWidth / 2 - (float) x2, mWidth / 2 - (float) y, mMaxRadius, mPaintRound);

        }

    }

    //初始化画笔
    private void initPaint() {
        mPaintRound = new Paint();
        mPaintRound.setAntiAlias(true);
        mPaintRound.setStyle(Paint.Style.FILL);
        mPaintRound.setColor(ContextCompat.getColor(context, ThemeUtils.getPrimaryColor(context)));
        //旋转动画
        mProgerssRotateAnim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mProgerssRotateAnim.setRepeatCount(Animation.INFINITE);
        mProgerssRotateAnim.setInterpolator(new LinearInterpolator());
        mProgerssRotateAnim.setFillAfter(true);
    }

    //圆圈转动动画
    public void startAnim() {
        // Clears any running rotation first, so each call starts again from 0°.
        stopAnim();
        // One full turn takes 3.5 seconds and repeats without end until stopAnim runs.
        mProgerssRotateAnim.setDuration(3500);
        startAnimation(mProgerssRotateAnim);

    }

    public void stopAnim() {
        clearAnimation();
    }


}
