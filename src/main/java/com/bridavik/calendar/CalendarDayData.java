package com.bridavik.calendar;

import com.bridavik.sqlite.table.Sday;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day of the month grid and the anniversaries that fall on it.
 */
public class CalendarDayData {
    public Calendar cal = Calendar.getInstance();
    private final ArrayList<Sday> sdays = new ArrayList<>();

    public void setDay(Calendar cal) {
        this.cal = cal;
    }

    public int get(int field) {
        return cal.get(field);
    }

    public void addSdays(Sday sday) {
        sdays.add(sday);
    }

    public ArrayList<Sday> getSdays() {
        return sdays;
    }
}
