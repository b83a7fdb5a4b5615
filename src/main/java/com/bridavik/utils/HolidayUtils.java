package com.bridavik.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Day names, and the public holidays of Korea, which are reckoned here rather than fetched.
 */
public class HolidayUtils {

    /** Rows are Calendar.DAY_OF_WEEK - 1 (Sunday first); columns Korean, Japanese, other. */
    public static final String[][] Week = {
            {"일요일", "日曜日", "Sunday"},
            {"월요일", "月曜日", "Monday"},
            {"화요일", "火曜日", "Tuesday"},
            {"수요일", "水曜日", "Wednesday"},
            {"목요일", "木曜日", "Thursday"},
            {"금요일", "金曜日", "Friday"},
            {"토요일", "土曜日", "Saturday"},
    };

    private static final String[][] SOLAR = {
            {"신정", "01-01"}, {"삼일절", "03-01"}, {"어린이날", "05-05"}, {"현충일", "06-06"},
            {"광복절", "08-15"}, {"개천절", "10-03"}, {"한글날", "10-09"}, {"크리스마스", "12-25"},
    };

    private static final String[][] LUNAR = {
            {"설날", "0101"}, {"설날", "0102"}, {"부처님오신날", "0408"},
            {"추석", "0814"}, {"추석", "0815"}, {"추석", "0816"},
    };

    /**
     * The holidays of 2015 to 2029, the years fetched for other countries, in the same form:
     * entries of name and yyyy-MM-dd, joined by ":".
     */
    public static String getKoreaHolidays() {
        StringBuilder sb = new StringBuilder();
        for (int year = 2015; year < 2030; year++) {
            for (String[] h : SOLAR) {
                append(sb, h[0], year + "-" + h[1]);
            }
            // The day before the lunar new year is a holiday too.
            String newYear = LunarDateUtil.toSolar(year + "0101", 0);
            GregorianCalendar eve = new GregorianCalendar(Integer.parseInt(newYear.substring(0, 4)),
                    Integer.parseInt(newYear.substring(4, 6)) - 1, Integer.parseInt(newYear.substring(6, 8)));
            eve.add(Calendar.DAY_OF_MONTH, -1);
            append(sb, "설날", String.format(Locale.US, "%04d-%02d-%02d", eve.get(Calendar.YEAR),
                    eve.get(Calendar.MONTH) + 1, eve.get(Calendar.DAY_OF_MONTH)));
            for (String[] h : LUNAR) {
                append(sb, h[0], LunarDateUtil.formatDate(LunarDateUtil.toSolar(year + h[1], 0), "-"));
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String name, String date) {
        if (sb.length() > 0) sb.append(':');
        sb.append(name).append(date);
    }
}
