// Stand-in for the vendored month calendar's month page: lays out six weeks of days and has a subclass draw each cell.
package com.bridavik.lib.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MonthView extends View {

    protected CalendarView mDelegate;

    protected int mItemWidth;
    protected int mItemHeight;
    /** Height and width of a two-digit day number. */
    protected int mTextHeight;
    protected int mTextWidth;
    /** Height of a scheme line's text, and of the bar it sits in. */
    protected int mSchemeTextHeight;
    protected int mCategoryBarHeight;

    protected final Paint mCurMonthTextPaint = textPaint(Color.rgb(0x33, 0x33, 0x33));
    protected final Paint mOtherMonthTextPaint = textPaint(Color.rgb(0xBB, 0xBB, 0xBB));
    protected final Paint mCurrentRedPaint = textPaint(Color.rgb(0xE5, 0x39, 0x35));
    protected final Paint mOtherRedPaint = textPaint(Color.argb(0x66, 0xE5, 0x39, 0x35));
    protected final Paint mCurrentBluePaint = textPaint(Color.rgb(0x1E, 0x88, 0xE5));
    protected final Paint mOtherBluePaint = textPaint(Color.argb(0x66, 0x1E, 0x88, 0xE5));
    protected final Paint mCurDayTextPaint = textPaint(Color.WHITE);
    protected final Paint mCurMonthLunarTextPaint = textPaint(Color.rgb(0x88, 0x88, 0x88));
    protected final Paint mOtherMonthLunarTextPaint = textPaint(Color.rgb(0xCC, 0xCC, 0xCC));
    protected final Paint mCurDayLunarTextPaint = textPaint(Color.rgb(0x1E, 0x88, 0xE5));
    /** The circle behind today's number. */
    protected final Paint mCurDayPaint = fillPaint(Color.rgb(0x1E, 0x88, 0xE5));
    protected final Paint mSchemePaint = fillPaint(Color.rgb(0xFF, 0x98, 0x00));
    protected final Paint mOtherPaint = fillPaint(Color.rgb(0xEE, 0xEE, 0xEE));
    protected final Paint mSelectedPaint = fillPaint(Color.argb(0x22, 0x1E, 0x88, 0xE5));
    protected final Paint mSelectedLinePaint = fillPaint(Color.rgb(0x1E, 0x88, 0xE5));
    protected final TextPaint mSchemeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected final TextPaint mHolidayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected final TextPaint mSdayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private int mYear;
    private int mMonth;
    private List<Calendar> mItems = new ArrayList<>();

    public MonthView(Context context) {
        super(context);
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurrentRedPaint, mOtherRedPaint,
                mCurrentBluePaint, mOtherBluePaint, mCurDayTextPaint}) {
            paint.setTextSize(sp(14f));
        }
        for (Paint paint : new Paint[]{mCurMonthLunarTextPaint, mOtherMonthLunarTextPaint, mCurDayLunarTextPaint}) {
            paint.setTextSize(sp(9f));
            paint.setTextAlign(Paint.Align.RIGHT);
        }
        // The shown month's day numbers and diary titles take the theme's text colour, so they read on a dark theme too.
        android.content.res.TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        mCurMonthTextPaint.setColor(theme.getColor(0, mCurMonthTextPaint.getColor()));
        theme.recycle();
        mSelectedLinePaint.setStyle(Paint.Style.STROKE);
        mSelectedLinePaint.setStrokeWidth(sp(1f));
        mSchemeTextPaint.setColor(mCurMonthTextPaint.getColor());
        mHolidayPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        mSdayPaint.setColor(Color.rgb(0xFF, 0x6F, 0x00));
        android.graphics.Rect bounds = new android.graphics.Rect();
        mCurMonthTextPaint.getTextBounds("00", 0, 2, bounds);
        mTextHeight = bounds.height();
        mTextWidth = (int) mCurMonthTextPaint.measureText("00");
        setSchemeTextSize((int) sp(11f));
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = textPaint(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** Text size of the scheme, holiday and special-day lines, in px. */
    void setSchemeTextSize(int px) {
        for (TextPaint paint : new TextPaint[]{mSchemeTextPaint, mHolidayPaint, mSdayPaint}) paint.setTextSize(px);
        Paint.FontMetrics metrics = mSchemeTextPaint.getFontMetrics();
        mSchemeTextHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        mCategoryBarHeight = mSchemeTextHeight + (int) sp(2f);
        invalidate();
    }

    /** Shows a month (1 to 12) of the given calendar. */
    void setup(CalendarView delegate, int year, int month) {
        mDelegate = delegate;
        mYear = year;
        mMonth = month;
        update();
    }

    /** Builds the days again, with the calendar's current schemes and settings. */
    void update() {
        mItems = mDelegate.buildMonth(mYear, mMonth);
        invalidate();
    }

    int getYear() {
        return mYear;
    }

    int getMonth() {
        return mMonth;
    }

    /** Whether a day lies within the dates the calendar can show. */
    protected boolean isInRange(Calendar calendar) {
        return mDelegate.isInRange(calendar);
    }

    /** Draws the selected day's cell; returns whether it drew anything. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the marks of a day; called for every day, with or without schemes. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDelegate == null || mItems.isEmpty()) return;
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / (mItems.size() / 7);
        Calendar selected = mDelegate.getSelectedCalendar();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            if (calendar.equals(selected)) onDrawSelected(canvas, calendar, x, y);
            onDrawScheme(canvas, calendar, x, y);
            fitLunarText(calendar);
            onDrawText(canvas, calendar, x, y, calendar.hasScheme());
        }
    }

    /**
     * The lunar paints draw a day's solar term (or lunar date) right-aligned beside its day number: a text wider than
     * the room left there is narrowed, then made smaller, so that it stays within its cell.
     */
    private void fitLunarText(Calendar calendar) {
        String text = calendar.getSolarTerm().isEmpty() ? calendar.getLunar() : calendar.getSolarTerm();
        float room = Math.max(mTextWidth, mItemWidth - mTextWidth - 10 * getResources().getDisplayMetrics().density);
        for (Paint paint : new Paint[]{mCurMonthLunarTextPaint, mOtherMonthLunarTextPaint, mCurDayLunarTextPaint}) {
            paint.setTextScaleX(1f);
            paint.setTextSize(sp(9f));
            float width = paint.measureText(text);
            if (width <= room) continue;
            paint.setTextScaleX(Math.max(0.55f, room / width));
            paint.setTextSize(sp(9f) * Math.min(1f, room / paint.measureText(text)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItemWidth == 0 || mItemHeight == 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = Math.min(6, (int) (event.getX() / mItemWidth));
            int row = (int) (event.getY() / mItemHeight);
            int index = row * 7 + col;
            if (col >= 0 && index >= 0 && index < mItems.size()) {
                performClick();
                mDelegate.onDayTapped(mItems.get(index));
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
