/*
 * Holds one record with an id plus icon, name, date, lunar, set1, set2 and reminder strings, read
 * and written through plain getters and setters. Two constructors fill either the first four
 * strings or all seven; neither sets the id, which stays 0 until setId. Implementing Serializable
 * lets instances go through standard Java object serialization, and each field here is an int or a
 * String.
 */
package com.bridavik.sqlite.table;

import java.io.Serializable;

/**
 * Serializable requires every field to be serializable as well, so any field added here must be a
 * serializable type or be marked transient.
 */
public class Sday implements Serializable {
    //private variables
    private int id;
    private String sday_icon;
    private String sday_name;
    private String sday_date;
    private String sday_lunar;
    private String sday_set1;
    private String sday_set2;
    private String sday_reminder;

    // Empty constructor
    public Sday() {

    }

    // constructor
    public Sday(String icon, String name, String date, String lunar) {
        // This form leaves set1, set2 and reminder null.
        this.sday_icon = icon;
        this.sday_name = name;
        this.sday_date = date;
        this.sday_lunar = lunar;
    }

    // constructor
    public Sday(String icon, String name, String date, String lunar, String set1, String set2, String reminder) {
        // Assigns all seven strings in parameter order; swapping the date and lunar arguments
        // would go unnoticed, since both are plain strings.
        this.sday_icon = icon;
        this.sday_name = name;
        this.sday_date = date;
        this.sday_lunar = lunar;
        this.sday_set1 = set1;
        this.sday_set2 = set2;
        this.sday_reminder = reminder;
    }

    // getting ID
    public int getId() {
        return this.id;
    }

    // setting id
    public void setId(int id) {
        this.id = id;
    }

    // getting icon
    public String getSdayIcon() {
        return this.sday_icon;
    }

    // setting icon
    public void setSdayIcon(String sday_icon) {
        this.sday_icon = sday_icon;
    }

    // getting name
    public String getSdayName() {
        return this.sday_name;
    }

    // setting name
    public void setSdayName(String sday_name) {
        this.sday_name = sday_name;
    }

    // getting date
    public String getSdayDate() {
        // The date comes back exactly as stored; nothing here parses it or checks its format.
        return this.sday_date;
    }

    // setting date
    public void setSdayDate(String sday_date) {
        this.sday_date = sday_date;
    }

    // getting lunar
    public String getSdayLunar() {
        return this.sday_lunar;
    }

    // setting lunar
    public void setSdayLunar(String sday_lunar) {
        this.sday_lunar = sday_lunar;
    }

    // getting set1
    public String getSdaySet1() {
        return this.sday_set1;
    }

    // setting set1
    public void setSdaySet1(String sday_set1) {
        this.sday_set1 = sday_set1;
    }

    // getting set2
    public String getSdaySet2() {
        return this.sday_set2;
    }

    // setting set2
    public void setSdaySet2(String sday_set2) {
        this.sday_set2 = sday_set2;
    }

    // getting reminder
    public String getSdayReminder() {
        return this.sday_reminder;
    }

    // setting reminder
    public void setSdayReminder(String sday_reminder) {
        this.sday_reminder = sday_reminder;
    }
}
