/*
 * Reschedules every special-day reminder after the device finishes booting, since alarms set
 * through AlarmManager do not survive a reboot. onReceive loads all records that have reminders
 * and computes each one's next reminder time with getReminderCalendar. It hands that time to
 * SdayAlarmReceiver.setAlarm. getReminderCalendar moves the stored date into the current year,
 * converts lunar dates to solar, subtracts the lead days and sets the hour. It moves to the next
 * year when the result has already passed. calendarFromFormat parses "yyyy-MM-dd" strings for both
 * steps.
 */
package com.bridavik.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SdayBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, so no alarms are set.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            // 取得所有提醒日资料
            Utils.initDbInstance(context);
            List<Sday> slist = Utils.db.getAllSdayReminder();

            for (Sday sday : slist) {
                int id = sday.getId();
                String sreminder = sday.getSdayReminder();
                Calendar calendar = getReminderCalendar(sday, sreminder);

                // 重新设置提醒事项
                SdayAlarmReceiver alarmReceiver = new SdayAlarmReceiver();
                // setAlarm also re-enables this receiver and skips any time that is still in the
                // past.
                alarmReceiver.setAlarm(context, calendar, id);
            }
        }
    }
    private Calendar getReminderCalendar(Sday sday, String sreminder) {
        String[] reminder = sreminder.split("-");
        // A reminder such as "3-09:30" gives 3 lead days and hour 9. Only the hour is applied, and
        // minutes stay at 0 from the parsed midnight date.
        int day = Integer.parseInt(reminder[0]);
        String[] hms = reminder[1].split(":");
        int hour = Integer.parseInt(hms[0]);

        String[] lunar = sday.getSdayLunar().split("-");
        int isLunar = Integer.parseInt(lunar[0]);
        int inLeap = Integer.parseInt(lunar[1]);
        Calendar calendar1 = calendarFromFormat(sday.getSdayDate());
        // The stored year is replaced, so "2019-08-15" becomes 2024-08-15 when run in 2024.
        calendar1.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        String sTime;
        if (isLunar == 1) {
            // toSolar takes yyyyMMdd, and formatDate puts "-" separators back so
            // calendarFromFormat can parse the result.
            sTime = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar1.getTime());
            sTime = LunarDateUtil.toSolar(sTime, inLeap);
            sTime = LunarDateUtil.formatDate(sTime, "-");
        } else {
            sTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar1.getTime());
        }
        Calendar calendar2 = calendarFromFormat(sTime);
        // Example: 2024-08-15 with 3 lead days and hour 9 gives 2024-08-12 09:00.
        calendar2.add(Calendar.DAY_OF_MONTH, -day);
        calendar2.set(Calendar.HOUR_OF_DAY, hour);

        // When that time has passed, a lunar date is converted again from the next year, because
        // its solar date shifts from year to year. A solar date simply adds one year.
        if ((calendar2.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) < 0) {
            if (isLunar == 1) {
                calendar1.add(Calendar.YEAR, 1);
                sTime = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar1.getTime());
                sTime = LunarDateUtil.toSolar(sTime, inLeap);
                sTime = LunarDateUtil.formatDate(sTime, "-");

                calendar2 = calendarFromFormat(sTime);
                calendar2.add(Calendar.DAY_OF_MONTH, -day);
                calendar2.set(Calendar.HOUR_OF_DAY, hour);
            } else
                calendar2.add(Calendar.YEAR, 1);
        }
        return calendar2;
    }

    private Calendar calendarFromFormat(String currentDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            // On a ParseException the calendar keeps the current time from getInstance.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
