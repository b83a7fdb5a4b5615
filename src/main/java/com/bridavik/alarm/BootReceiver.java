package com.bridavik.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Alarms do not survive a reboot, so on BOOT_COMPLETED the daily diary reminder that the reminder
 * settings saved is set again. AlarmReceiver enables this receiver while a reminder is set.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean anyDay = false;
		for (int i = 1; i < 8; i++) {
			if (pref.getBoolean("reminder_" + i, false)) {
				anyDay = true;
				break;
			}
		}
		if (!anyDay) return;

		Calendar calendar = getAlarmCalendar(pref.getBoolean("reminder_pm", false), pref.getInt("reminder_time", 0));
		new AlarmReceiver().setRepeatAlarm(context, calendar, 0, AlarmManager.INTERVAL_DAY);
	}

	// The saved dial position as the reminder settings read it: 150 per hour, 25 per 10 minutes
	private Calendar getAlarmCalendar(boolean pm, int radian) {
		int hour = radian / 150;
		if (pm) hour += 12;
		int minutes = (radian - (hour - (pm ? 12 : 0)) * 150) * 10 / 25;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
		return calendar;
	}
}
