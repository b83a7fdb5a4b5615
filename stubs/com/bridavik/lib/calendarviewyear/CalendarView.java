// Stand-in for the vendored year calendar: pages of years, each twelve small month grids with the scheme days marked; a tapped month is reported.
package com.bridavik.lib.calendarviewyear;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormatSymbols;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CalendarView extends FrameLayout {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    public interface OnCalendarSelectListener {
        /** A day outside the years shown was asked for. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A month was tapped; month is 1 to 12. */
        void onCalendarSelect(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final ViewPager mPager;
    /** The marked days, as yyyyMMdd keys. */
    private final Set<String> mSchemes = new HashSet<>();
    /** 1 Sunday, 2 Monday, 7 Saturday. */
    private int mWeekStart = 1;
    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MAX_YEAR - MIN_YEAR + 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                YearView view = new YearView(getContext(), MIN_YEAR + position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mYearListener != null) mYearListener.onYearChange(MIN_YEAR + position);
            }
        });
        mPager.setCurrentItem(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - MIN_YEAR, false);
    }

    /** 1 starts the weeks on Sunday, 2 on Monday, 7 on Saturday. */
    public void setWeekStart(int weekStart) {
        mWeekStart = weekStart;
        redraw();
    }

    public void showYearSelectLayout(int year) {
        // In this stub this only turns the pager to the year (or reports it as out of range),
        // whereas the library view opens its year-selection layout.
        scrollToYear(year);
    }

    public void scrollToYear(int year) {
        if (year < MIN_YEAR || year > MAX_YEAR) {
            if (mSelectListener != null) {
                Calendar calendar = new Calendar();
                calendar.setYear(year);
                calendar.setMonth(1);
                calendar.setDay(1);
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        mPager.setCurrentItem(year - MIN_YEAR, false);
    }

    /** Marks the days of the map's values (the keys are not read). */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.clear();
        for (Calendar calendar : schemes.values()) mSchemes.add(calendar.toString());
        redraw();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    private void redraw() {
        for (int i = 0; i < mPager.getChildCount(); i++) mPager.getChildAt(i).invalidate();
    }

    /** One year: twelve month grids in three columns and four rows. */
    private class YearView extends View {

        private final int mYear;
        private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String[] mMonthNames = new DateFormatSymbols().getShortMonths();
        private final String[] mWeekNames = new DateFormatSymbols().getShortWeekdays();

        YearView(Context context, int year) {
            super(context);
            mYear = year;
            mTitlePaint.setTextSize(sp(13f));
            mTitlePaint.setFakeBoldText(true);
            mTitlePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
            mDayPaint.setTextAlign(Paint.Align.CENTER);
            mDayPaint.setTextSize(sp(8f));
            mMarkPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        }

        private float sp(float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellW = getWidth() / 3f;
            float cellH = getHeight() / 4f;
            for (int month = 0; month < 12; month++) {
                drawMonth(canvas, month, (month % 3) * cellW, (month / 3) * cellH, cellW, cellH);
            }
        }

        private void drawMonth(Canvas canvas, int month, float left, float top, float width, float height) {
            float pad = width * 0.06f;
            canvas.drawText(mMonthNames[month], left + pad, top + pad - mTitlePaint.ascent(), mTitlePaint);
            float gridTop = top + pad + mTitlePaint.getFontSpacing() + pad / 2f;
            float colW = (width - 2 * pad) / 7f;
            float rowH = (top + height - pad - gridTop) / 7f;
            float textOffset = -(mDayPaint.ascent() + mDayPaint.descent()) / 2f;
            for (int col = 0; col < 7; col++) {
                int weekDay = (mWeekStart - 1 + col) % 7 + 1;
                mDayPaint.setColor(weekDay == java.util.Calendar.SUNDAY ? Color.rgb(0xE5, 0x39, 0x35)
                        : weekDay == java.util.Calendar.SATURDAY ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
                String name = mWeekNames[weekDay];
                canvas.drawText(name.isEmpty() ? "" : name.substring(0, 1), left + pad + (col + 0.5f) * colW, gridTop + rowH / 2f + textOffset, mDayPaint);
            }
            java.util.Calendar first = java.util.Calendar.getInstance();
            first.clear();
            first.set(mYear, month, 1);
            int offset = (first.get(java.util.Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7;
            int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            java.util.Calendar today = java.util.Calendar.getInstance();
            for (int day = 1; day <= days; day++) {
                int cell = offset + day - 1;
                float cx = left + pad + (cell % 7 + 0.5f) * colW;
                float cy = gridTop + (cell / 7 + 1.5f) * rowH;
                String key = mYear + (month < 9 ? "0" : "") + (month + 1) + (day < 10 ? "0" : "") + day;
                boolean isToday = today.get(java.util.Calendar.YEAR) == mYear && today.get(java.util.Calendar.MONTH) == month
                        && today.get(java.util.Calendar.DAY_OF_MONTH) == day;
                if (mSchemes.contains(key)) {
                    canvas.drawCircle(cx, cy, Math.min(colW, rowH) / 2f, mMarkPaint);
                    mDayPaint.setColor(Color.WHITE);
                } else {
                    mDayPaint.setColor(isToday ? Color.rgb(0x21, 0x96, 0xF3) : Color.DKGRAY);
                }
                mDayPaint.setFakeBoldText(isToday);
                canvas.drawText(String.valueOf(day), cx, cy + textOffset, mDayPaint);
            }
            mDayPaint.setFakeBoldText(false);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int col = (int) (event.getX() / (getWidth() / 3f));
                int row = (int) (event.getY() / (getHeight() / 4f));
                if (col >= 0 && col < 3 && row >= 0 && row < 4) {
                    performClick();
                    if (mSelectListener != null) mSelectListener.onCalendarSelect(mYear, row * 3 + col + 1);
                }
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
