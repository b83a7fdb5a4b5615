// Stand-in for the vendored Gregorian/lunar date picker: three wheels (year, month, day) in either calendar.
package com.bridavik.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GregorianLunarCalendar extends LinearLayout {

    private static final int YEAR_START = 1901;
    private static final int YEAR_END = 2099;

    public interface OnDateChangedListener {
        void onDateChanged(CalendarData calendarData);
    }

    /** The date picked, readable in both calendars through its ChineseCalendar. */
    public static class CalendarData {
        private final ChineseCalendar mCalendar;

        CalendarData(ChineseCalendar calendar) {
            mCalendar = calendar;
        }

        public Calendar getCalendar() {
            return mCalendar;
        }
    }

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private ChineseCalendar mCalendar = new ChineseCalendar(Calendar.getInstance());
    private boolean mIsGregorian = true;
    /** The lunar months of the shown lunar year, as the month wheel lists them. */
    private List<Integer> mLunarMonths;
    private OnDateChangedListener mListener;

    public GregorianLunarCalendar(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYearPicker = addPicker(context);
        mMonthPicker = addPicker(context);
        mDayPicker = addPicker(context);
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> onPicked();
        mYearPicker.setOnValueChangedListener(listener);
        mMonthPicker.setOnValueChangedListener(listener);
        mDayPicker.setOnValueChangedListener(listener);
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Shows the date in the given calendar; the wheels are set at once (the last argument asks for no animation here). */
    public void init(ChineseCalendar calendar, boolean isGregorian, boolean scrollAnimation) {
        mCalendar = calendar;
        mIsGregorian = isGregorian;
        refresh();
    }

    public CalendarData getCalendarData() {
        return new CalendarData(mCalendar);
    }

    public boolean getIsGregorian() {
        return mIsGregorian;
    }

    public void toGregorianMode() {
        mIsGregorian = true;
        refresh();
    }

    public void toLunarMode() {
        mIsGregorian = false;
        refresh();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker}) {
            for (int i = 0; i < picker.getChildCount(); i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) ((EditText) child).setTypeface(typeface);
            }
        }
    }

    /** Reads the wheels into a new date, keeping the day within the month. */
    private void onPicked() {
        int year = YEAR_START + mYearPicker.getValue();
        if (mIsGregorian) {
            int month = mMonthPicker.getValue();
            Calendar first = new ChineseCalendar(false, year, month, 1);
            int day = Math.min(mDayPicker.getValue() + 1, first.getActualMaximum(Calendar.DAY_OF_MONTH));
            mCalendar = new ChineseCalendar(false, year, month, day);
        } else {
            List<Integer> months = ChineseCalendar.lunarMonths(year);
            // A leap month missing from the new year falls back to the plain month of that number.
            int month = mLunarMonths.get(Math.min(mMonthPicker.getValue(), mLunarMonths.size() - 1));
            if (!months.contains(month)) month = Math.abs(month);
            int day = Math.min(mDayPicker.getValue() + 1, ChineseCalendar.lunarMonthDays(year, month));
            mCalendar = new ChineseCalendar(true, year, month, day);
        }
        refresh();
        if (mListener != null) mListener.onDateChanged(getCalendarData());
    }

    private void refresh() {
        String[] years = new String[YEAR_END - YEAR_START + 1];
        for (int i = 0; i < years.length; i++) years[i] = String.valueOf(YEAR_START + i);
        String[] months;
        String[] days;
        int year, monthIndex, day;
        if (mIsGregorian) {
            year = mCalendar.get(Calendar.YEAR);
            monthIndex = mCalendar.get(Calendar.MONTH);
            day = mCalendar.get(Calendar.DAY_OF_MONTH);
            months = numbers(12);
            days = numbers(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            year = mCalendar.get(ChineseCalendar.CHINESE_YEAR);
            int month = mCalendar.get(ChineseCalendar.CHINESE_MONTH);
            day = mCalendar.get(ChineseCalendar.CHINESE_DATE);
            mLunarMonths = ChineseCalendar.lunarMonths(year);
            monthIndex = Math.max(0, mLunarMonths.indexOf(month));
            String leap = "ko".equals(Locale.getDefault().getLanguage()) ? "윤" : "閏";
            months = new String[mLunarMonths.size()];
            for (int i = 0; i < months.length; i++) {
                int m = mLunarMonths.get(i);
                months[i] = m < 0 ? leap + (-m) : String.valueOf(m);
            }
            days = numbers(ChineseCalendar.lunarMonthDays(year, month));
        }
        setWheel(mYearPicker, years, Math.max(0, Math.min(years.length - 1, year - YEAR_START)));
        setWheel(mMonthPicker, months, monthIndex);
        setWheel(mDayPicker, days, day - 1);
    }

    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) values[i] = String.valueOf(i + 1);
        return values;
    }

    private static void setWheel(NumberPicker picker, String[] values, int index) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(Math.max(0, Math.min(values.length - 1, index)));
    }
}
