/*
 * getKoreaHolidays returns colon-separated entries, each a holiday name joined directly to a
 * yyyy-MM-dd date, and the test checks both fixed solar holidays and lunar ones whose dates change
 * from year to year.
 */
package com.bridavik.utils;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HolidayUtilsTest {

    @Test
    public void listsSolarAndLunarHolidays() {
        List<String> days = Arrays.asList(HolidayUtils.getKoreaHolidays().split("\\:"));
        assertTrue(days.contains("신정2015-01-01"));
        assertTrue(days.contains("설날2024-02-09"));
        assertTrue(days.contains("설날2024-02-10"));
        assertTrue(days.contains("부처님오신날2024-05-15"));
        assertTrue(days.contains("추석2023-09-29"));
    }
}
