// Stand-in for the vendored month calendar's lunar helpers: solar terms, lunar date texts and the special days of a date.
package com.bridavik.lib.calendarview;

import android.text.TextUtils;

import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;
import com.ibm.icu.impl.CalendarAstronomer;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class LunarCalendar {

    /** The 24 solar terms, from the vernal equinox (sun at 0 degrees) on in steps of 15 degrees. */
    private static final String[] TERMS_KO = {"춘분", "청명", "곡우", "입하", "소만", "망종", "하지", "소서",
            "대서", "입추", "처서", "백로", "추분", "한로", "상강", "입동", "소설", "대설", "동지", "소한", "대한",
            "입춘", "우수", "경칩"};
    private static final String[] TERMS_JA = {"春分", "清明", "穀雨", "立夏", "小満", "芒種", "夏至", "小暑",
            "大暑", "立秋", "処暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒",
            "立春", "雨水", "啓蟄"};
    private static final String[] TERMS_EN = {"Vernal Equinox", "Clear and Bright", "Grain Rain",
            "Start of Summer", "Grain Full", "Grain in Ear", "Summer Solstice", "Minor Heat", "Major Heat",
            "Start of Autumn", "End of Heat", "White Dew", "Autumnal Equinox", "Cold Dew", "Frost Descent",
            "Start of Winter", "Minor Snow", "Major Snow", "Winter Solstice", "Minor Cold", "Major Cold",
            "Start of Spring", "Rain Water", "Awakening of Insects"};

    /** Every special day, read by setSday. */
    private static ArrayList<Sday> sAllSdays = new ArrayList<>();
    /** The special days gathered for one date since the last setSday. */
    private static ArrayList<Sday> sSdays = new ArrayList<>();

    private LunarCalendar() {
    }

    /** The solar term that begins on a date (month 1 to 12, local time), or "". */
    public static String getSolarTerm(int year, int month, int day) {
        GregorianCalendar start = new GregorianCalendar(year, month - 1, day);
        GregorianCalendar end = new GregorianCalendar(year, month - 1, day);
        end.add(java.util.Calendar.DATE, 1);
        int from = termIndex(start.getTimeInMillis());
        int to = termIndex(end.getTimeInMillis());
        if (from == to) return "";
        String language = Locale.getDefault().getLanguage();
        String[] names = "ko".equals(language) ? TERMS_KO : "ja".equals(language) ? TERMS_JA : TERMS_EN;
        return names[to];
    }

    /** Which 15-degree step of its path the sun is in at a moment. */
    private static int termIndex(long millis) {
        double longitude = Math.toDegrees(new CalendarAstronomer(millis).getSunLongitude());
        longitude = (longitude % 360 + 360) % 360;
        return (int) (longitude / 15) % 24;
    }

    /** A lunar date as text, e.g. "음력 3.15" or "음력 윤4.2". */
    public static String numToLunarDate(int month, int day, int leap) {
        String language = Locale.getDefault().getLanguage();
        String prefix = "ko".equals(language) ? "음력 " : "ja".equals(language) ? "旧暦 " : "Lunar ";
        String leapMark = leap == 1 ? ("ko".equals(language) ? "윤" : "閏") : "";
        return prefix + leapMark + month + "." + day;
    }

    /** Reads every special day and starts a new, empty gathering. */
    public static void setSday() {
        sAllSdays = Utils.db.getAllSday();
        sSdays = new ArrayList<>();
    }

    /** Gathers the special days kept by their lunar date that fall on this lunar month and day. */
    public static void setLunarSday(int lunarMonth, int lunarDay) {
        gather(sSdays, true, lunarMonth, lunarDay);
    }

    /** Gathers the special days kept by their Gregorian date that fall on this month and day. */
    public static void setSpecialDay(int month, int day) {
        gather(sSdays, false, month, day);
    }

    public static ArrayList<Sday> getSDays() {
        return sSdays;
    }

    /** The special days of a date among those last read by setSday, without changing the gathering. */
    static ArrayList<Sday> sdaysOf(int[] lunar, int month, int day) {
        ArrayList<Sday> list = new ArrayList<>();
        gather(list, true, lunar[1], lunar[2]);
        gather(list, false, month, day);
        return list;
    }

    /** A special day's date is "yyyy-MM-dd"; its lunar flag starts with "1" when that date is lunar. */
    private static void gather(ArrayList<Sday> into, boolean lunar, int month, int day) {
        for (Sday sday : sAllSdays) {
            String flag = sday.getSdayLunar();
            boolean isLunar = !TextUtils.isEmpty(flag) && flag.startsWith("1");
            String[] date = sday.getSdayDate() == null ? new String[0] : sday.getSdayDate().split("-");
            if (isLunar != lunar || date.length < 3) continue;
            try {
                if (Integer.parseInt(date[1]) == month && Integer.parseInt(date[2]) == day) into.add(sday);
            } catch (NumberFormatException e) {
                // a date that is not numeric matches no day
            }
        }
    }
}
