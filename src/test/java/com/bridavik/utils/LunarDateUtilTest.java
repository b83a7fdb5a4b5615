package com.bridavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class LunarDateUtilTest {

    @Test
    public void convertsKnownDates() {
        // Seollal 2024 and Chuseok 2023
        assertEquals("20240210", LunarDateUtil.toSolar("20240101", 0));
        HashMap<String, String> chuseok = LunarDateUtil.toLunar("20230929");
        assertEquals("20230815", chuseok.get("day"));
        assertEquals("0", chuseok.get("leap"));
        // 2023 has a leap second month, beginning on 22 March
        assertEquals("20230322", LunarDateUtil.toSolar("20230201", 1));
        assertEquals("20230220", LunarDateUtil.toSolar("20230201", 0));
        // 2027 has no leap second month: its ordinary second month is taken, not the third
        assertEquals("20270317", LunarDateUtil.toSolar("20270210", 1));
        assertEquals("1", LunarDateUtil.toLunar("20230322").get("leap"));
        // The eve of Seollal 2024 still belongs to lunar 2023
        assertEquals("20231230", LunarDateUtil.toLunar("20240209").get("day"));
        assertTrue(Arrays.stream(LunarDateUtil.leapYears).anyMatch(y -> y == 2023));
        assertFalse(Arrays.stream(LunarDateUtil.leapYears).anyMatch(y -> y == 2024));
    }
}
