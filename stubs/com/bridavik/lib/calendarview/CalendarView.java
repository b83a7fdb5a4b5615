// Stand-in for the vendored month calendar: a week bar over pages of months, drawn by the month view named in the layout; reports taps and keeps the schemes.
package com.bridavik.lib.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.utils.Utils;

import java.lang.reflect.Constructor;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarView extends LinearLayout {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    public interface OnCalendarSelectListener {
        /** A day outside 1900-2100 was asked for. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was selected: by a tap (isClick) or by paging and scrolling. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final WeekBar mWeekBar;
    private final ViewPager mPager;
    private final Constructor<? extends MonthView> mMonthViewConstructor;
    private final Map<String, Calendar> mSchemes = new HashMap<>();
    private final Calendar mToday = new Calendar();
    private Calendar mSelected;
    private OnCalendarSelectListener mListener;
    /** 1 Sunday, 2 Monday, 7 Saturday. */
    private int mWeekStart = 1;
    private boolean mFullScreen = true;
    private int mSchemeTextSize;

    /**
     * The month view is named by the layout attribute month_view (any namespace): a MonthView
     * subclass with a constructor taking a Context.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mToday.set(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelected = mToday;
        mSchemeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, getResources().getDisplayMetrics());
        mMonthViewConstructor = monthViewConstructor(attrs);

        mWeekBar = new WeekBar(context);
        addView(mWeekBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, getResources().getDisplayMetrics())));
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mPager.setAdapter(new MonthAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int year = MIN_YEAR + position / 12;
                int month = position % 12 + 1;
                if (mSelected.getYear() == year && mSelected.getMonth() == month) return;
                // A month paged to selects today when it is this month, else its first day.
                Calendar calendar = new Calendar();
                if (mToday.getYear() == year && mToday.getMonth() == month) calendar.set(year, month, mToday.getDay());
                else calendar.set(year, month, 1);
                select(calendar, false);
            }
        });
        mPager.setCurrentItem(positionOf(mToday), false);
    }

    @SuppressWarnings("unchecked")
    private static Constructor<? extends MonthView> monthViewConstructor(AttributeSet attrs) {
        String name = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) name = attrs.getAttributeValue(i);
        }
        if (name == null) throw new IllegalArgumentException("CalendarView needs a month_view attribute");
        try {
            return ((Class<? extends MonthView>) Class.forName(name)).getConstructor(Context.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + name + " is not a MonthView with a Context constructor", e);
        }
    }

    private static int positionOf(Calendar calendar) {
        return (calendar.getYear() - MIN_YEAR) * 12 + calendar.getMonth() - 1;
    }

    boolean isInRange(Calendar calendar) {
        return calendar.getYear() >= MIN_YEAR && calendar.getYear() <= MAX_YEAR;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
        if (mListener != null) mListener.onCalendarSelect(mSelected, false);
    }

    public int getCurYear() {
        return mToday.getYear();
    }

    public int getCurMonth() {
        return mToday.getMonth();
    }

    public int getCurDay() {
        return mToday.getDay();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Selects a day (month 1 to 12) and pages to its month. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.set(year, month, day);
        if (!isInRange(calendar)) {
            if (mListener != null) mListener.onCalendarOutOfRange(calendar);
            return;
        }
        select(calendar, false);
    }

    public void scrollToCurrent() {
        scrollToCalendar(mToday.getYear(), mToday.getMonth(), mToday.getDay());
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.clear();
        addSchemeDate(schemes);
    }

    /** Adds the days of the map, replacing the schemes they had. */
    public void addSchemeDate(Map<String, Calendar> schemes) {
        for (Calendar calendar : schemes.values()) mSchemes.put(calendar.toString(), calendar);
        updateView();
    }

    public void removeSchemeDate(Calendar calendar) {
        mSchemes.remove(calendar.toString());
        updateView();
    }

    public void setWeekStarWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    public void setWeekStarWithSat() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    private void setWeekStart(int weekStart) {
        mWeekStart = weekStart;
        mWeekBar.invalidate();
        updateView();
    }

    /** The text size of the scheme, holiday and special-day lines, in px. */
    public void setTextSize(int px) {
        mSchemeTextSize = px;
        for (int i = 0; i < mPager.getChildCount(); i++) ((MonthView) mPager.getChildAt(i)).setSchemeTextSize(px);
    }

    /** Full screen: the months fill the view; otherwise each week row keeps a fixed height. */
    public void setFullscreenCalendar(boolean fullScreen) {
        mFullScreen = fullScreen;
        LayoutParams params = (LayoutParams) mPager.getLayoutParams();
        params.height = fullScreen ? 0 : 6 * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, getResources().getDisplayMetrics());
        params.weight = fullScreen ? 1f : 0f;
        mPager.setLayoutParams(params);
        updateView();
    }

    public boolean isFullScreenCalendar() {
        return mFullScreen;
    }

    /** Reads the holidays again. */
    public void setHoliday() {
        updateView();
    }

    /** Builds every shown month again and redraws it. */
    public void updateView() {
        for (int i = 0; i < mPager.getChildCount(); i++) ((MonthView) mPager.getChildAt(i)).update();
    }

    void onDayTapped(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mListener != null) mListener.onCalendarOutOfRange(calendar);
            return;
        }
        select(calendar, true);
    }

    private void select(Calendar calendar, boolean isClick) {
        Calendar day = new Calendar();
        day.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        for (Calendar item : buildMonth(day.getYear(), day.getMonth())) {
            if (item.equals(day)) day = item;
        }
        mSelected = day;
        if (mPager.getCurrentItem() != positionOf(day)) mPager.setCurrentItem(positionOf(day), false);
        for (int i = 0; i < mPager.getChildCount(); i++) mPager.getChildAt(i).invalidate();
        if (mListener != null) mListener.onCalendarSelect(day, isClick);
    }

    /** The six weeks shown for a month (1 to 12), days of the months around it included. */
    List<Calendar> buildMonth(int year, int month) {
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        int offset = (cursor.get(java.util.Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7;
        cursor.add(java.util.Calendar.DATE, -offset);

        Map<String, String> holidays = new HashMap<>();
        for (String entry : Utils.holidaysDate) {
            Matcher matcher = DATE.matcher(entry);
            if (!matcher.find()) continue;
            String name = entry.replace(matcher.group(), "");
            String key = matcher.group().replace("-", "");
            holidays.put(key, holidays.containsKey(key) ? holidays.get(key) + ":" + name : name);
        }
        LunarCalendar.setSday();

        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar();
            int y = cursor.get(java.util.Calendar.YEAR);
            int m = cursor.get(java.util.Calendar.MONTH) + 1;
            int d = cursor.get(java.util.Calendar.DAY_OF_MONTH);
            day.set(y, m, d);
            int[] lunar = LunarUtil.solarToLunar(y, m, d);
            String holiday = holidays.get(day.toString());
            day.setDayInfo(cursor.get(java.util.Calendar.DAY_OF_WEEK) - 1, m == month, day.equals(mToday),
                    lunar[3] == 1 ? "*" + lunar[1] + "." + lunar[2] : lunar[1] + "." + lunar[2],
                    LunarCalendar.getSolarTerm(y, m, d), holiday == null ? "" : holiday,
                    LunarCalendar.sdaysOf(lunar, m, d));
            Calendar scheme = mSchemes.get(day.toString());
            if (scheme != null) day.setSchemes(scheme);
            items.add(day);
            cursor.add(java.util.Calendar.DATE, 1);
        }
        return items;
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view;
            try {
                view = mMonthViewConstructor.newInstance(getContext());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            view.setSchemeTextSize(mSchemeTextSize);
            view.setup(CalendarView.this, MIN_YEAR + position / 12, position % 12 + 1);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** The names of the weekdays, from the week start on. */
    private class WeekBar extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String[] mNames = new DateFormatSymbols().getShortWeekdays();

        WeekBar(Context context) {
            super(context);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth() / 7f;
            float baseline = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
            for (int col = 0; col < 7; col++) {
                int weekDay = (mWeekStart - 1 + col) % 7 + 1;
                mPaint.setColor(weekDay == java.util.Calendar.SUNDAY ? Color.rgb(0xE5, 0x39, 0x35)
                        : weekDay == java.util.Calendar.SATURDAY ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
                canvas.drawText(mNames[weekDay], (col + 0.5f) * width, baseline, mPaint);
            }
        }
    }
}
