// Stand-in for the vendored month calendar: one day of the grid with its lunar date, holiday, special days and schemes.
package com.bridavik.lib.calendarview;

import com.bridavik.sqlite.table.Sday;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class Calendar {

    private int year;
    private int month;
    private int day;
    private int week;
    private boolean currentMonth;
    private boolean currentDay;
    private String lunar = "";
    private String solarTerm = "";
    private String holiday = "";
    private ArrayList<Sday> sdays = new ArrayList<>();
    private String scheme;
    private int schemeColor;
    private List<Scheme> schemes;

    /** One mark of a day: its colour, background colour, text and extra text. */
    public static class Scheme {
        private final int shcemeColor;
        private final int otherColor;
        private final String scheme;
        private final String other;

        Scheme(int schemeColor, int otherColor, String scheme, String other) {
            this.shcemeColor = schemeColor;
            this.otherColor = otherColor;
            this.scheme = scheme;
            this.other = other;
        }

        public int getShcemeColor() {
            return shcemeColor;
        }

        public int getOtherColor() {
            return otherColor;
        }

        public String getScheme() {
            return scheme;
        }

        public String getOther() {
            return other;
        }
    }

    /** Sets the date; month is 1 to 12. */
    public void set(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** 0 Sunday to 6 Saturday. */
    public int getWeek() {
        return week;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public String getLunar() {
        return lunar;
    }

    public String getSolarTerm() {
        return solarTerm;
    }

    /** The holiday names of the day joined with ':', or "". */
    public String getHoliday() {
        return holiday;
    }

    public ArrayList<Sday> getSdays() {
        return sdays;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void addScheme(int schemeColor, int otherColor, String scheme, String other) {
        if (schemes == null) schemes = new ArrayList<>();
        schemes.add(new Scheme(schemeColor, otherColor, scheme, other));
    }

    public boolean hasScheme() {
        return (scheme != null && !scheme.isEmpty()) || (schemes != null && !schemes.isEmpty());
    }

    /** Local midnight at the start of the day. */
    public long getTimeInMillis() {
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** Fills in what the grid shows besides the date. */
    void setDayInfo(int week, boolean currentMonth, boolean currentDay, String lunar, String solarTerm,
                    String holiday, ArrayList<Sday> sdays) {
        this.week = week;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
        this.lunar = lunar;
        this.solarTerm = solarTerm;
        this.holiday = holiday;
        this.sdays = sdays;
    }

    /** Takes over the marks of a scheme day. */
    void setSchemes(Calendar from) {
        scheme = from.scheme;
        schemeColor = from.schemeColor;
        schemes = from.schemes;
    }

    /** The key of the day, yyyyMMdd, under which scheme maps hold it. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" + month : String.valueOf(month)) + (day < 10 ? "0" + day : String.valueOf(day));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) return false;
        Calendar other = (Calendar) o;
        return other.year == year && other.month == month && other.day == day;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
