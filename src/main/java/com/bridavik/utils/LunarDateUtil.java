package com.bridavik.utils;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Converts between solar dates and the Korean lunar calendar, both written as "yyyyMMdd". A lunar
 * year is numbered by the solar year in which it begins.
 */
public class LunarDateUtil {

    private static final TimeZone KST = TimeZone.getTimeZone("Asia/Seoul");
    private static final ULocale DANGI = new ULocale("ko_KR@calendar=dangi");
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Lunar years from 1900 to 2100 that have a leap month, and so 383 to 385 days. */
    public static final int[] leapYears = findLeapYears(1900, 2100);

    private static GregorianCalendar solarNoon(int year, int month, int day) {
        GregorianCalendar g = new GregorianCalendar(KST);
        g.clear();
        g.set(year, month - 1, day, 12, 0, 0);
        return g;
    }

    /** A date as "yyyyMMdd", the form both conversions take and give. */
    public static String yyyyMMdd(int y, int m, int d) {
        return String.format(Locale.US, "%04d%02d%02d", y, m, d);
    }

    /** "day" is the lunar date as yyyyMMdd, "leap" is "1" in a leap month and "0" otherwise. */
    public static HashMap<String, String> toLunar(String solar) {
        int y = Integer.parseInt(solar.substring(0, 4));
        int m = Integer.parseInt(solar.substring(4, 6));
        int d = Integer.parseInt(solar.substring(6, 8));

        Calendar lunar = Calendar.getInstance(KST, DANGI);
        lunar.setTimeInMillis(solarNoon(y, m, d).getTimeInMillis());
        int lm = lunar.get(Calendar.MONTH) + 1;
        int ld = lunar.get(Calendar.DAY_OF_MONTH);
        // The last lunar months of a year reach into January and February of the next.
        int ly = lm > m ? y - 1 : y;

        HashMap<String, String> map = new HashMap<>();
        map.put("day", yyyyMMdd(ly, lm, ld));
        map.put("leap", String.valueOf(lunar.get(Calendar.IS_LEAP_MONTH)));
        return map;
    }

    /**
     * leap 1 asks for the leap month of that number; in a year without it the ordinary month is
     * taken. A day past the month's end runs into the next month.
     */
    public static String toSolar(String lunarDate, int leap) {
        int y = Integer.parseInt(lunarDate.substring(0, 4));
        int m = Integer.parseInt(lunarDate.substring(4, 6));
        int d = Integer.parseInt(lunarDate.substring(6, 8));

        Calendar lunar = Calendar.getInstance(KST, DANGI);
        // Mid-year of solar year y lies in lunar year y.
        lunar.setTimeInMillis(solarNoon(y, 7, 1).getTimeInMillis());
        int extendedYear = lunar.get(Calendar.EXTENDED_YEAR);
        lunar.clear();
        lunar.set(Calendar.EXTENDED_YEAR, extendedYear);
        lunar.set(Calendar.MONTH, m - 1);
        lunar.set(Calendar.IS_LEAP_MONTH, leap == 1 ? 1 : 0);
        // A leap month that the year lacks would roll on into the next month: the ordinary one is taken.
        if (leap == 1 && lunar.get(Calendar.IS_LEAP_MONTH) == 0) return toSolar(lunarDate, 0);
        lunar.set(Calendar.DAY_OF_MONTH, d);
        lunar.set(Calendar.HOUR_OF_DAY, 12);
        GregorianCalendar g = new GregorianCalendar(KST);
        g.setTimeInMillis(lunar.getTimeInMillis());
        return yyyyMMdd(g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1, g.get(Calendar.DAY_OF_MONTH));
    }

    /** "20240210" with "-" gives "2024-02-10". */
    public static String formatDate(String date, String divider) {
        return date.substring(0, 4) + divider + date.substring(4, 6) + divider + date.substring(6, 8);
    }

    private static int[] findLeapYears(int from, int to) {
        ArrayList<Integer> years = new ArrayList<>();
        for (int y = from; y <= to; y++) {
            String first = toSolar(yyyyMMdd(y, 1, 1), 0);
            String next = toSolar(yyyyMMdd(y + 1, 1, 1), 0);
            long days = (parse(next) - parse(first)) / DAY;
            if (days > 370) years.add(y);
        }
        int[] result = new int[years.size()];
        for (int i = 0; i < result.length; i++) result[i] = years.get(i);
        return result;
    }

    private static long parse(String date) {
        return solarNoon(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
                Integer.parseInt(date.substring(6, 8))).getTimeInMillis();
    }
}
