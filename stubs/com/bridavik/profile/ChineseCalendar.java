// Stand-in for the vendored lunar date picker's calendar: a Gregorian calendar that also answers its Chinese lunar date (fields 801-803), through ICU.
package com.bridavik.profile;

import com.ibm.icu.util.TimeZone;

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
            Calendar solar = toSolar(year, month, day);
            set(solar.get(YEAR), solar.get(MONTH), solar.get(DAY_OF_MONTH));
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
        int[] lunar = toLunar(super.get(YEAR), super.get(MONTH), super.get(DAY_OF_MONTH));
        return lunar[field - CHINESE_YEAR];
    }

    /** The lunar {year, month (negative for a leap month), day} of a Gregorian date (zero-based month). */
    static int[] toLunar(int year, int month, int day) {
        com.ibm.icu.util.ChineseCalendar chinese = new com.ibm.icu.util.ChineseCalendar(TimeZone.GMT_ZONE);
        chinese.setTimeInMillis(noonUtc(year, month, day));
        int lunarMonth = chinese.get(com.ibm.icu.util.ChineseCalendar.MONTH) + 1;
        // The lunar year begins between late January and late February, so the 11th and 12th
        // months met in those two Gregorian months belong to the year before.
        int lunarYear = lunarMonth >= 11 && month <= Calendar.FEBRUARY ? year - 1 : year;
        boolean leap = chinese.get(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        return new int[]{lunarYear, leap ? -lunarMonth : lunarMonth, chinese.get(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH)};
    }

    /** The Gregorian date of a lunar date (month negative for a leap month). */
    static Calendar toSolar(int lunarYear, int lunarMonth, int lunarDay) {
        com.ibm.icu.util.ChineseCalendar chinese = lunarMonthStart(lunarYear, lunarMonth);
        chinese.set(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH, lunarDay);
        Calendar solar = new GregorianCalendar(java.util.TimeZone.getTimeZone("GMT"));
        solar.setTimeInMillis(chinese.getTimeInMillis());
        return solar;
    }

    /** The months of a lunar year in order, a leap month negative after the month it follows. */
    static List<Integer> lunarMonths(int lunarYear) {
        List<Integer> months = new ArrayList<>();
        com.ibm.icu.util.ChineseCalendar chinese = lunarMonthStart(lunarYear, 1);
        for (int i = 0; i < 13; i++) {
            int month = chinese.get(com.ibm.icu.util.ChineseCalendar.MONTH) + 1;
            boolean leap = chinese.get(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
            if (i > 0 && month == 1 && !leap) break;
            months.add(leap ? -month : month);
            chinese.add(com.ibm.icu.util.ChineseCalendar.MONTH, 1);
        }
        return months;
    }

    /** The number of days, 29 or 30, of a lunar month. */
    static int lunarMonthDays(int lunarYear, int lunarMonth) {
        return lunarMonthStart(lunarYear, lunarMonth).getActualMaximum(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH);
    }

    private static com.ibm.icu.util.ChineseCalendar lunarMonthStart(int lunarYear, int lunarMonth) {
        com.ibm.icu.util.ChineseCalendar chinese = new com.ibm.icu.util.ChineseCalendar(TimeZone.GMT_ZONE);
        // 1 March always lies in the lunar year that began in the same Gregorian year.
        chinese.setTimeInMillis(noonUtc(lunarYear, Calendar.MARCH, 1));
        chinese.set(com.ibm.icu.util.ChineseCalendar.MONTH, Math.abs(lunarMonth) - 1);
        chinese.set(com.ibm.icu.util.ChineseCalendar.IS_LEAP_MONTH, lunarMonth < 0 ? 1 : 0);
        chinese.set(com.ibm.icu.util.ChineseCalendar.DAY_OF_MONTH, 1);
        chinese.getTimeInMillis();
        return chinese;
    }

    private static long noonUtc(int year, int month, int day) {
        Calendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("GMT"));
        utc.clear();
        utc.set(year, month, day, 12, 0);
        return utc.getTimeInMillis();
    }
}
