// Stand-in for the vendored month calendar's lunar conversion: Gregorian to Chinese lunar dates, through ICU.
package com.bridavik.lib.calendarview;

import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;

import java.util.GregorianCalendar;

public final class LunarUtil {

    private LunarUtil() {
    }

    /**
     * The lunar date of a Gregorian date (month 1 to 12).
     *
     * @return {lunar year, lunar month 1 to 12, lunar day, 1 for a leap month or 0}
     */
    public static int[] solarToLunar(int year, int month, int day) {
        GregorianCalendar noon = new GregorianCalendar(java.util.TimeZone.getTimeZone("GMT"));
        noon.clear();
        noon.set(year, month - 1, day, 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(TimeZone.GMT_ZONE);
        chinese.setTimeInMillis(noon.getTimeInMillis());
        int lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        // The lunar year begins between late January and late February, so the 11th and 12th
        // months met in those two Gregorian months belong to the year before.
        int lunarYear = lunarMonth >= 11 && month <= 2 ? year - 1 : year;
        return new int[]{lunarYear, lunarMonth, chinese.get(ChineseCalendar.DAY_OF_MONTH),
                chinese.get(ChineseCalendar.IS_LEAP_MONTH)};
    }
}
