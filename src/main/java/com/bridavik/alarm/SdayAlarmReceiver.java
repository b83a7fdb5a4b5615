/*
 * Shows a notification for one special day, identified by the "sday_id" extra, and schedules or
 * cancels the alarms for it. onReceive sets up the shared Utils database, preferences, language
 * and formats, then loads the record. It works out the day's next solar occurrence, converting
 * lunar dates through LunarDateUtil, and adds the reminder lead text. It appends the id and next
 * year to the "updateSdayReminder" preference, then posts on the secondary channel. sday_id serves
 * as the PendingIntent request code and the notification id, so different days do not replace each
 * other. setAlarm and setRepeatAlarm enable SdayBootReceiver. cancelAlarm disables it only when no
 * other record still has a reminder.
 */
package com.bridavik.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

public class SdayAlarmReceiver extends BroadcastReceiver {
	AlarmManager mAlarmManager;
	PendingIntent mPendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取提醒日 id
		int sday_id = intent.getIntExtra("sday_id", -1);
 		// Must run before Utils.db is read below. initPreferences likewise precedes the Utils.pref
 		// read further down.
 		Utils.initDbInstance(context);
		Utils.initPreferences(context);
		Utils.getLanguage(context);
		Utils.initDateTimeFormat(context);

		Sday sday = Utils.db.getSday(sday_id);
		// An unknown id, including -1 when the extra is missing, ends the broadcast without a
		// notification if getSday yields null.
		if (sday == null) return;
		String nTitle = sday.getSdayName();
		String[] date = sday.getSdayDate().split("-");
		String currentY = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// today is eight digits yyyyMMdd, the same shape as solar. Plain string comparison
		// therefore orders dates correctly, for example "20240315" < "20240402".
		String today = String.format(Locale.US, "%tY%<tm%<td", Calendar.getInstance());
		// The stored date is "yyyy-MM-dd". Its month and day appended to the current year give
		// eight digits yyyyMMdd, the form toSolar takes. A date already past uses next year.
		String solar = currentY + date[1] + date[2];
		String[] lunar = sday.getSdayLunar().split("-");
		String nText;
		// A first lunar part of "1" marks a lunar date. The coming solar equivalent is computed
		// with the second part passed to toSolar, and the stored month.day is shown in brackets.
		if (lunar[0].equals("1")) {
			// Example: stored "2019-08-15" in 2024 passes "20240815" with the second lunar part,
			// and gets back a yyyyMMdd solar date.
			solar = LunarDateUtil.toSolar(solar, Integer.parseInt(lunar[1]));
			// If that solar date is already behind today, the conversion is repeated from the same
			// month and day in the next year, for example "20250815".
			if (solar.compareTo(today) < 0)
				solar = LunarDateUtil.toSolar((Integer.parseInt(currentY) + 1) + date[1] + date[2], Integer.parseInt(lunar[1]));
			// The converted string is sliced as yyyyMMdd into year, month and day for display.
			String y = solar.substring(0, 4);
			String m = solar.substring(4, 6);
			String d = solar.substring(6, 8);
			nText = DateUtils.format(y, m, d, true, true)
					+ " (" + context.getString(R.string.calendar_33) + " " + date[1] + "." + date[2] + ")";
		} else {
			// For a solar date only the year moves on, because the month and day are shown exactly
			// as stored.
			if (solar.compareTo(today) < 0)
				currentY = String.valueOf(Integer.parseInt(currentY) + 1);
			nText = DateUtils.format(currentY, date[1], date[2], true, true);
		}

		String[] reminder = sday.getSdayReminder().split("-");
		String repeatStart;
		// The first reminder part is the number of days ahead. "0" picks the same-day text;
		// otherwise that count is put into the formatted string.
		if (reminder[0].equals("0")) {
			repeatStart = context.getString(R.string.setting_198);
		} else {
			repeatStart = String.format(context.getString(R.string.setting_199), reminder[0]);
		}
		nText = nText + "  " + repeatStart;

		// 每隔一年重设一次
		String nlist = Utils.pref.getString("updateSdayReminder", "Sday");
		// Each firing appends "-id:nextYear". For example, the default "Sday" becomes
		// "Sday-5:2025" for record 5 fired in 2024.
		nlist += "-" + sday_id + ":" + (Calendar.getInstance().get(Calendar.YEAR) + 1);
		Utils.savePrefs("updateSdayReminder", nlist);

		Intent pintent = new Intent(context, POPdiary.class);
		pintent.setAction(Intent.ACTION_MAIN);
		pintent.addCategory(Intent.CATEGORY_LAUNCHER);
		pintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Per-day request code gives each special day its own content PendingIntent, rather than
		// overwriting one shared one.
		PendingIntent pending = PendingIntent.getActivity(context, sday_id, pintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 设置通知的基本信息：标题、内容
			NotificationHelper helper = new NotificationHelper(context);
			Notification.Builder nb = helper.getNotification2(nTitle, nText, R.drawable.ic_reminder_00, pending);
			if (nb != null) {
				helper.notify(sday_id, nb);
			}
		} else {
			NotificationCompat.Builder mBuilder;
			// "second" matches NotificationHelper.SECONDARY_CHANNEL, and the notification id
			// sday_id keeps one entry per day.
			mBuilder = new NotificationCompat.Builder(context, "second")
					.setSmallIcon(R.drawable.ic_reminder_00)
					.setContentTitle(nTitle)
					.setTicker(nTitle)
					.setContentText(nText)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(pending)
					.setAutoCancel(true)  // 点击通知释放
					.setOnlyAlertOnce(true);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = mBuilder.build();
			notificationManager.notify(sday_id, notification);
		}
	}

	// 设置一次性闹钟
	public void setAlarm(Context context, final Calendar calendar, int sday_id) {
		// The same wall-clock-to-elapsed conversion as the weekday receiver. A target in the past
		// returns before anything is scheduled.
		long delay = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		if (delay < 0) return;

 		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SdayAlarmReceiver.class);
		// 添加闹钟ID参数
		intent.putExtra("sday_id", sday_id);
		// The request code and the extra are both sday_id: the code separates alarms, and
		// onReceive reads the extra back to load the record.
		mPendingIntent = PendingIntent.getBroadcast(context, sday_id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, mPendingIntent);

		// 开机自动启动重复闹钟
		ComponentName receiver = new ComponentName(context, SdayBootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	// 设置重复闹钟
	public void setRepeatAlarm(Context context, final Calendar calendar, int sday_id, long times) {
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SdayAlarmReceiver.class);
		// 添加闹钟ID参数
		intent.putExtra("sday_id", sday_id);
		mPendingIntent = PendingIntent.getBroadcast(context, sday_id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
		// Converts the wall-clock target to an offset from elapsedRealtime. times is the repeat
		// interval in milliseconds.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long delay = calendar.getTimeInMillis() - currentTime;
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, times, mPendingIntent);

		// 开机自动启动重复闹钟
		ComponentName receiver = new ComponentName(context, SdayBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	// 取消闹钟
	public void cancelAlarm(Context context, int sday_id) {
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SdayAlarmReceiver.class);
		// Extras take no part in PendingIntent matching, so this intent without "sday_id" still
		// finds the alarm set under the same request code.
		mPendingIntent = PendingIntent.getBroadcast(context, sday_id, intent, PendingIntent.FLAG_IMMUTABLE);

		mAlarmManager.cancel(mPendingIntent);

		// 关闭开机启动, but only when no other record has a reminder that a reboot must restore
		Utils.initDbInstance(context);
		// Returns at the first record whose id differs from the cancelled one. Only an empty list,
		// or one holding just this id, reaches the disable step.
		for (Sday sday : Utils.db.getAllSdayReminder()) {
			if (sday.getId() != sday_id) return;
		}
		ComponentName receiver = new ComponentName(context, SdayBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
