/*
 * A circular dial where the user drags a round button around a ring to pick a time within one turn
 * of twelve hours. Touch events turn finger positions into an angle measured clockwise from twelve
 * o'clock, add it up in mCurrentRadian and derive mCurrentTime from it. onDraw then rotates the
 * canvas by that angle to place the button and arc, and prints the time as hours and minutes.
 * onMeasure must run first, since it sets the centre and ring radius that drawing and hit-testing
 * share. Callers seed the position with initCurrentRadian and read it back with getCurrentTime.
 */
package com.bridavik.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bridavik.utils.ThemeUtils;

public class CircleAlarmTimerView extends View {

    /*默认原点到分割线的间隙*/
    private static final float DEFAULT_GAP_BETWEEN_CIRCLE_AND_LINE = 30;
    /*默认按钮半径*/
    private static final float DEFAULT_CIRCLE_BUTTON_RADIUS = 16;
    /*浅色原点中间线条的宽度*/
    private static final float DEFAULT_CIRCLE_STROKE_WIDTH = 1;
    /*默认计时器数字大小*/
    private static final float DEFAULT_TIMER_NUMBER_SIZE = 26;
    /*默认按钮颜色*/
    private static final int DEFAULT_CIRCLE_BUTTON_COLOR = 0xFF02B3E4;
    /*原点中间刻度和线的颜色*/
    private static final int DEFAULT_NUMBER_COLOR = 0xFFE0E0E0;
    /*暗黑模式*/
    private static final int DARK_NUMBER_COLOR = 0xFF4D4D4D;
    /*默认计时器时间颜色*/
    private static final int DEFAULT_TIMER_NUMBER_COLOR = 0xFF4A4A4A;
    /*默认计时器时间冒号颜色*/
    private static final int DEFAULT_TIMER_COLON_COLOR = 0xFFEC3A45;
    /*计时器暗黑模式时间颜色*/
    private static final int DARK_TIMER_NUMBER_COLOR = 0xFFE5E5E5;
    /*按钮半径*/
    private float mCircleButtonRadius;
    /*原点中间数字和线的宽度*/
    private float mCircleStrokeWidth;
    /*原点到分割线的间隙*/
    private float mGapBetweenCircleAndLine;
    /*定位角度*/
    private float mPreRadian;
    /*原点的半径*/
    private float mRadius;
    /*当前弧度*/
    private float mCurrentRadian;
    /*终点弧度*/
    private float mCurrentRadian1;

    /*圆心坐标*/
    private float mCx;
    /**
     * Centre of the view, set in onMeasure to half the measured width and half the measured
     * height.
     */
    private float mCy;

    /*按钮颜色*/
    private int mCircleButtonColor;
    /*中间数字颜色*/
    private int mNumberColor;
    /*计时器中间数字颜色*/
    private int mTimerNumberColor;
    /*中间计时器数字大小*/
    private float mTimerNumberSize;
    /*画笔*/
    private Paint mCircleButtonPaint;
    private Paint mNumberPaint;
    private Paint mTimerNumberPaint;
    /**
     * Filled paint for the small dot that marks the arc's start angle; the colon in the time text
     * is drawn with mTimerNumberPaint instead.
     */
    private Paint mTimerColonPaint;


    /*按住按钮状态*/
    private boolean mInCircleButton;

    /*定时器时间*/
    private int mCurrentTime;

    /**
     * When true, an hour of 0 is shown as 12; it is read only in onDraw and is not saved with the
     * instance state.
     */
    private boolean isPm;


    /**
     * Bundle keys for the superclass state and the button angle; only the angle is saved, and the
     * time is recomputed from it on restore.
     */
    private static final String INSTANCE_STATUS = "instance_status";
    private static final String STATUS_RADIAN = "status_radian";



    public CircleAlarmTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAlarmTimerView(Context context) {
        this(context,null);
    }

    public CircleAlarmTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Converts the dp defaults to pixels for the current display and picks the digit and ring
     * colours by checking the theme once, so a theme change after construction does not recolour
     * the view.
     */
    private void initialize() {
        //计算一些长度
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        mGapBetweenCircleAndLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_GAP_BETWEEN_CIRCLE_AND_LINE,dm);
        mCircleButtonRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_CIRCLE_BUTTON_RADIUS,dm);
        mCircleStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_CIRCLE_STROKE_WIDTH,dm);
        mTimerNumberSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,DEFAULT_TIMER_NUMBER_SIZE,dm);
        mCircleButtonColor = DEFAULT_CIRCLE_BUTTON_COLOR;
        mNumberColor = ThemeUtils.isDarkTheme(getContext()) ? DARK_NUMBER_COLOR:DEFAULT_NUMBER_COLOR;
        mTimerNumberColor = ThemeUtils.isDarkTheme(getContext()) ? DARK_TIMER_NUMBER_COLOR:DEFAULT_TIMER_NUMBER_COLOR;

        //计算完成

        //初始化画笔
        mCircleButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerColonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCircleButtonPaint.setColor(mCircleButtonColor);
        mCircleButtonPaint.setAntiAlias(true);
        mCircleButtonPaint.setStyle(Paint.Style.FILL);

        mNumberPaint.setColor(mNumberColor);
        mNumberPaint.setStyle(Paint.Style.STROKE);
        // The ring and the arc are both drawn with this paint, so they share its colour and width.
        mNumberPaint.setStrokeWidth(dp2px(1));

        mTimerNumberPaint.setColor(mTimerNumberColor);
        mTimerNumberPaint.setTextSize(mTimerNumberSize);
        // Centre alignment lets onDraw pass mCx as the x of the text.
        mTimerNumberPaint.setTextAlign(Paint.Align.CENTER);
        mTimerColonPaint.setColor(DEFAULT_TIMER_COLON_COLOR);
        mTimerColonPaint.setAntiAlias(true);
        mTimerColonPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();



        //画圆形
        canvas.drawCircle(mCx,mCy,mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine,mNumberPaint);

        //画弧线
        canvas.save();
        // Rotating by -90 degrees makes drawArc's zero angle point at twelve o'clock, which
        // matches the clockwise-from-top angles used by the touch code.
        canvas.rotate(-90,mCx,mCy);


        // The arc runs clockwise from mCurrentRadian1 to mCurrentRadian on the ring radius
        // (mRadius minus half the stroke and the gap), the same radius as the plain circle drawn
        // just before it.
        canvas.drawArc(new RectF(mCx - (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine),
                        mCy - (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine),
                        mCx + (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine),
                        mCy + (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine)),
                (float) Math.toDegrees(mCurrentRadian1),
                (float) Math.toDegrees(mCurrentRadian) - (float)Math.toDegrees(mCurrentRadian1),
                false,mNumberPaint);

        canvas.restore();


        //计时器小冒号


        canvas.save();
        // The dot and the button are both drawn at the top of the ring and then placed by rotating
        // the canvas about the centre. Canvas rotation is clockwise in degrees, so an angle of
        // pi/2 puts the button at three o'clock.
        canvas.rotate((float) Math.toDegrees(mCurrentRadian1),mCx,mCy);
        // Half the measured height equals mCy once onMeasure has run, so this point lies one ring
        // radius above the centre.
        canvas.drawCircle(mCx, getMeasuredHeight() / 2
                - mRadius
                        + mCircleStrokeWidth / 2
                        + mGapBetweenCircleAndLine,
                mCircleButtonRadius / 3, mTimerColonPaint);
        canvas.restore();

        //画按钮
        canvas.save();
        canvas.rotate((float)Math.toDegrees(mCurrentRadian),mCx,mCy);
        canvas.drawCircle(mCx,getMeasuredHeight() / 2
                - mRadius
                + mCircleStrokeWidth / 2
                + mGapBetweenCircleAndLine,
                mCircleButtonRadius,mCircleButtonPaint);
        canvas.restore();

        //计时器小时
        canvas.save();

        // Each time unit is 24 seconds: a full turn is 1800 units, with 150 units per hour and 2.5
        // per minute. For example, 500 units gives hour 3 and minute (500 - 450) * 10 / 25 = 20,
        // shown as "03   20".
        int hour = mCurrentTime / 150;
        String textHour = (hour < 10 ? "0" : "") + hour;
        if (isPm && hour == 0) {
            textHour = "12";
        }
        int minute = (mCurrentTime - hour * 150) * 10 / 25;
        String textMinute = (minute < 10 ? "0" + minute : minute) + "";
        // Hours and minutes are drawn as one centred string with three spaces between them, and
        // the colon is then drawn alone at the same centre so it falls into that gap. The baseline
        // is lowered by half a digit's height to centre the digits vertically on mCy.
        canvas.drawText(textHour + "   " + textMinute, mCx, mCy + getFontHeight(mTimerNumberPaint) / 2, mTimerNumberPaint);
        canvas.drawText(":", mCx , mCy + getFontHeight(mTimerNumberPaint) / 2, mTimerNumberPaint);
        canvas.restore();


        canvas.save();
        //绘画完成
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * Measures the bounds of the digit 1, which gives the height of a digit without the font's
     * ascent and descent padding.
     */
    private float getFontHeight(Paint paint){
        Rect rect = new Rect();
        paint.getTextBounds("1",0,1,rect);
        return rect.height();
    }

    /**
     * A drag counts only if ACTION_DOWN lands inside the button. Each move then adds the change in
     * finger angle to mCurrentRadian, so the button follows the finger even if it strays off the
     * ring. Returning true keeps the view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & event.getActionMasked();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if (mInCircleButton(event.getX(), event.getY()) && isEnabled()){
                    mInCircleButton = true;
                    mPreRadian = getRadian(event.getX(),event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInCircleButton && isEnabled()){
                    float mRadian = getRadian(event.getX() , event.getY());

                    //获取360度到0度，和0度到360度的角度差值
                    if (mPreRadian > Math.toRadians(270) && mRadian < Math.toRadians(90)) {
                        // Crossing twelve o'clock makes the raw angle jump by nearly 2pi, and
                        // shifting the previous angle by a full turn keeps the step small. Going
                        // from 350 to 10 degrees, the previous angle becomes -10, so the step is
                        // +20 degrees rather than -340.
                        mPreRadian = (float) (mPreRadian - 2 * Math.PI);
                    } else if (mPreRadian < Math.toRadians(90) && mRadian > Math.toRadians(270)) {
                        mPreRadian = (float) (mPreRadian + 2 * Math.PI);
                    }

                    mCurrentRadian = mCurrentRadian + (mRadian - mPreRadian);

                    // Storing the new angle means each move event adds only its own step.
                    mPreRadian = mRadian;

                    //防止角度超出360或小于0度，安卓获取圆的角度时，如果大于360度返回0°点钟方向，这里的角度为计时器角度。
                    if (mCurrentRadian > 2 * Math.PI) {
                        // After the adjustment above, a step is at most about half a turn, so a
                        // single wrap brings the angle back into 0 to 2pi.
                        mCurrentRadian = mCurrentRadian - (float) (2 * Math.PI);
                    }
                    if (mCurrentRadian < 0) {
                        mCurrentRadian = mCurrentRadian + (float) (2 * Math.PI);
                    }

                    //公、时制计时器计算
                    mCurrentTime = (int) (mCurrentRadian * (30 / Math.PI) * 60 / 2);
                    // The time just computed uses 900/pi units per radian, so a full turn is 1800
                    // units; initCurrentRadian and onRestoreInstanceState use the same scale.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing or cancelling ends the drag, so later moves are ignored until a new
                // press lands on the button.
                if (mInCircleButton && isEnabled()) {
                    mInCircleButton = false;
                }
                break;
        }
        return true;
    }

    //初始化并刷新角度
    public void initCurrentRadian(int currentTime) {

        // Inverse of the touch formula: 450 units gives 450 * pi / 900 = pi/2, the three o'clock
        // position. The time is stored as passed, not recomputed from the angle.
        mCurrentRadian = (float) (currentTime / (900 / Math.PI));
        mCurrentTime = currentTime;
        invalidate();
    }
    //获取当前计时器时间
    public int getCurrentTime() {
        return mCurrentTime;
    }
    //传递是否是下午
    public void currentPm(boolean isPm) {
        // Takes effect at the next draw; nothing here invalidates the view.
        this.isPm = isPm;
    }
    //刷新画面
    public void InvalidateTime() {
        invalidate();
    }

    //判断是否按在按钮上
    private boolean mInCircleButton(float x , float y) {
        // Button centre on the ring at the current angle, measured clockwise from the top: sine
        // gives the x offset and minus cosine the y offset, because screen y grows downward. The
        // press counts when it is closer than the button radius.
        float buttonX = (float) (mCx + (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine) * Math.sin(mCurrentRadian));
        float buttonY = (float) (mCy - (mRadius - mCircleStrokeWidth / 2 - mGapBetweenCircleAndLine) * Math.cos(mCurrentRadian));

        return Math.sqrt((x - buttonX) * (x - buttonX) + (y - buttonY) * (y - buttonY)) < mCircleButtonRadius;
    }

    private float getRadian(float x,float y){
        // The arctangent of the x offset over the upward offset gives an angle clockwise from the
        // top, but only between -pi/2 and pi/2; the branches move it into 0 to 2pi by quadrant. A
        // touch 10 px left of and 10 px below the centre gives atan(1) = pi/4, plus pi, which is
        // 5pi/4.
        float radian = (float) Math.atan(((x - mCx) /(mCy - y)));
        if(x > mCx && y > mCy || x < mCx && y > mCy){
            radian += Math.PI;
        }else if(x < mCx && y < mCy){
            radian += 2 * Math.PI;
        }
        return radian;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Centre and radius come from the spec sizes, and the radius uses the width only, so a
        // view taller than it is wide still gets a dial sized to its width.
        mCx = measureWidth / 2;
        mCy = measureHeight / 2;

        // If the button would stick out past the ring's padding, the radius shrinks so the
        // button's outer edge meets the view edge, and the ring sits at width/2 minus the button
        // radius. With the defaults (gap 30, stroke 1, button 16 dp) the first branch applies and
        // the ring sits 31 dp inside the edge.
        if (mGapBetweenCircleAndLine + mCircleStrokeWidth >= mCircleButtonRadius) {
            mRadius = measureWidth / 2 - mCircleStrokeWidth / 2;
        } else {
            mRadius = measureWidth / 2 - (mCircleButtonRadius - mGapBetweenCircleAndLine - mCircleStrokeWidth / 2);
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private float dp2px(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with the angle in a Bundle; onRestoreInstanceState
        // unpacks the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATUS,super.onSaveInstanceState());
        bundle.putFloat(STATUS_RADIAN, mCurrentRadian);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATUS));
            mCurrentRadian = bundle.getFloat(STATUS_RADIAN);
            // The time is rebuilt from the saved angle with the same 900/pi scale used while
            // dragging.
            mCurrentTime = (int) (mCurrentRadian * (30 / Math.PI) * 60 / 2);
        }else{
            super.onRestoreInstanceState(state);
        }
    }
}
