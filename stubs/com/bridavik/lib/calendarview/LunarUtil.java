// Stand-in for the vendored month calendar's lunar conversion: Gregorian to lunar dates, through the app's own LunarDateUtil.
package com.bridavik.lib.calendarview;

import com.bridavik.utils.LunarDateUtil;

import java.util.HashMap;

public final class LunarUtil {

    private LunarUtil() {
    }

    /**
     * The lunar date of a Gregorian date (month 1 to 12).
     *
     * @return {lunar year, lunar month 1 to 12, lunar day, 1 for a leap month or 0}
     */
    public static int[] solarToLunar(int year, int month, int day) {
        HashMap<String, String> lunar = LunarDateUtil.toLunar(LunarDateUtil.yyyyMMdd(year, month, day));
        String date = lunar.get("day");
        return new int[]{Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
                Integer.parseInt(date.substring(6, 8)), Integer.parseInt(lunar.get("leap"))};
    }
}
