package com.bridavik.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

// The first day of time is January 1, 1900
public class TimeUtils {

    public static final Calendar FIRST_DAY_OF_TIME = new GregorianCalendar();

    static {
        // Jan 1, 1900
        FIRST_DAY_OF_TIME.set(1900, 0, 1);
        FIRST_DAY_OF_TIME.set(Calendar.HOUR_OF_DAY, 0);
        FIRST_DAY_OF_TIME.set(Calendar.MINUTE, 0);
        FIRST_DAY_OF_TIME.set(Calendar.SECOND, 0);
        FIRST_DAY_OF_TIME.set(Calendar.MILLISECOND, 0);
    }
    public static final int DAYS_OF_TIME = 73413; // Until the year 2100

    /**
     * Returns the number of days between the given date and the first day of time (Jan 1, 1900).
     *
     * @param day The day to calculate.
     * @return The number of days.
     */
    public static int getPositionForDay(Calendar day) {
        // A null day maps to position 0, the same position as Jan 1, 1900.
        if ( day == null )
            return 0;
        // Partial days round up: noon on Jan 2, 1900 is 1.5 days in and gives 2, while midnight
        // gives 1. Dates before 1900 give negative positions.
        return (int) Math.ceil((day.getTimeInMillis() - FIRST_DAY_OF_TIME.getTimeInMillis()) / 86400000.0);
    }
    public static int getPositionForDay(com.bridavik.lib.calendarview.Calendar day) {
        if ( day == null )
            return 0;
        return (int) Math.ceil((day.getTimeInMillis() - FIRST_DAY_OF_TIME.getTimeInMillis()) / 86400000.0);
    }
    /**
     * Retrieve the day representing a position in the list.
     *
     * @param position The position in the infinite list.
     * @return The day the position represents.
     * @throws IllegalArgumentException if the position is negative
     */
    public static Calendar getDayForPosition(int position) throws IllegalArgumentException {
        if (position < 0) {
            throw new IllegalArgumentException("position cannot be negative");
        }
        Calendar result = new GregorianCalendar();
        result.setTimeInMillis(FIRST_DAY_OF_TIME.getTimeInMillis());
        // add() carries into later years, so position 365 is Jan 1, 1901, since 1900 has 365 days.
        result.add(Calendar.DAY_OF_YEAR, position);
        return result;
    }

}
