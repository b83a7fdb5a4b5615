// Stand-in for the vendored lunar date picker's calendar: a Gregorian calendar that also answers its lunar date (fields 801-803), through the app's own LunarDateUtil.
package com.bridavik.profile;

import com.bridavik.lib.calendarview.LunarUtil;
import com.bridavik.utils.LunarDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChineseCalendar extends GregorianCalendar {

    /** The lunar year, numbered as the Gregorian year in which it begins. */
    public static final int CHINESE_YEAR = 801;
    /** The lunar month, 1 to 12; a leap month is negative. */
    public static final int CHINESE_MONTH = 802;
    /** The lunar day of the month, 1 to 30. */
    public static final int CHINESE_DATE = 803;

    /**
     * @param isChinese true: year, month (negative for a leap month) and day are a lunar date;
     *                  false: they are a Gregorian date with a zero-based month
     */
    public ChineseCalendar(boolean isChinese, int year, int month, int day) {
        clear();
        if (isChinese) {
            String solar = LunarDateUtil.toSolar(LunarDateUtil.yyyyMMdd(year, Math.abs(month), day), month < 0 ? 1 : 0);
            set(Integer.parseInt(solar.substring(0, 4)), Integer.parseInt(solar.substring(4, 6)) - 1,
                    Integer.parseInt(solar.substring(6, 8)));
        } else {
            set(year, month, day);
        }
    }

    public ChineseCalendar(Calendar calendar) {
        clear();
        set(calendar.get(YEAR), calendar.get(MONTH), calendar.get(DAY_OF_MONTH));
    }

    @Override
    public int get(int field) {
        if (field < CHINESE_YEAR || field > CHINESE_DATE) return super.get(field);
        int[] lunar = LunarUtil.solarToLunar(super.get(YEAR), super.get(MONTH) + 1, super.get(DAY_OF_MONTH));
        if (lunar[3] == 1) lunar[1] = -lunar[1];
        return lunar[field - CHINESE_YEAR];
    }

    /** The months of a lunar year in order, a leap month negative after the month it follows. */
    static List<Integer> lunarMonths(int lunarYear) {
        List<Integer> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(month);
            // Asked for a leap month the year lacks, the conversion gives a date outside any leap month.
            if (new ChineseCalendar(true, lunarYear, -month, 1).get(CHINESE_MONTH) == -month) months.add(-month);
        }
        return months;
    }

    /** The number of days, 29 or 30, of a lunar month. */
    static int lunarMonthDays(int lunarYear, int lunarMonth) {
        // A 30th day past the month's end runs into the next month.
        return new ChineseCalendar(true, lunarYear, lunarMonth, 30).get(CHINESE_DATE) == 30 ? 30 : 29;
    }
}
