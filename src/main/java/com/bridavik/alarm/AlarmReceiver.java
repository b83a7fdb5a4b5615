/*
 * Posts a weekday reminder notification and schedules, repeats or cancels the alarms that trigger
 * it. onReceive reads seven per-weekday flags from the default preferences and returns unless
 * today's flag is set. It then builds the notification from the stored title, content and icon
 * name. On Android O and later it posts through NotificationHelper's primary channel, and on older
 * versions through NotificationCompat. setAlarm, setRepeatAlarm and cancelAlarm target this
 * receiver with broadcasts keyed by alarmID as the request code, and switch BootReceiver on or
 * off. Each of those calls overwrites the two fields.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	AlarmManager mAlarmManager;
	PendingIntent mPendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取提醒的星期设置
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Size 8 lets Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) index the array directly,
		// and slot 0 stays unused. For example, on a Monday the value is 2, which reads flag
		// "reminder_2".
		boolean[] day = new boolean[8];
		for (int i = 1; i < 8; i += 1)
			day[i] = pref.getBoolean("reminder_" + i, false);
		// 判断是否是设定的日期
		if (!day[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]) return;

		// 获取通知标题
		String ntitle = pref.getString("reminder_title", context.getString(R.string.setting_74));
		// 获取通知内容
		String ntext = pref.getString("reminder_content", "");
		// 获取通知图标
		String nicon = pref.getString("reminder_icon", "ic_reminder_01");
		// Resolves the stored drawable name to a resource id at runtime. getIdentifier returns 0
		// when no drawable has that name.
		int nresource = context.getResources().getIdentifier(nicon, "drawable", context.getPackageName());

		Intent pintent = new Intent(context, POPdiary.class);
		pintent.setAction(Intent.ACTION_MAIN);
		pintent.addCategory(Intent.CATEGORY_LAUNCHER);
		pintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder,
		// which reopens the launcher activity without stacking a new copy.
		PendingIntent pending = PendingIntent.getActivity(context, 0, pintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 设置通知的基本信息：标题、内容
			NotificationHelper helper = new NotificationHelper(context);
			Notification.Builder nb = helper.getNotification1(ntitle, ntext, nresource, pending);

			if (nb != null) {
				// The notification id is fixed at 0, so each weekday reminder replaces the
				// previous one instead of adding another.
				helper.notify(0, nb);
			}
		} else {
			NotificationCompat.Builder mBuilder;
			// "default" matches NotificationHelper.PRIMARY_CHANNEL. Pre-O systems have no
			// channels, so the id only matters if the same build later runs on O.
			mBuilder = new NotificationCompat.Builder(context, "default")
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
					.setSmallIcon(nresource)
					.setContentTitle(ntitle)
					.setTicker(ntitle)
					.setContentText(ntext)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(pending)
					.setAutoCancel(true)  // 点击通知释放
					.setOnlyAlertOnce(true);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = mBuilder.build();
			notificationManager.notify(0, notification);
		}
	}

	// 设置一次性闹钟
	public void setAlarm(Context context, final Calendar calendar, int alarmID) {
		// The wall-clock gap is added to elapsedRealtime below, so the alarm fires after the same
		// interval. For example, a target of 08:00 at 07:30 gives 1,800,000 ms. A target already
		// in the past schedules nothing.
		long delay = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		if (delay < 0) return;

		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// 设置附加参数
		intent.putExtra("alarmID", alarmID);
		// alarmID as request code keeps separate alarms apart. FLAG_CANCEL_CURRENT drops any
		// earlier PendingIntent with that code so the new extra is used.
		mPendingIntent = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, mPendingIntent);

		// 开启 BootReceiver
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	// 设置重复闹钟
	public void setRepeatAlarm(Context context, final Calendar calendar, int alarmID, long times) {
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		mPendingIntent = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

		// RTC_WAKEUP takes the calendar's wall-clock time as is and wakes the device. times is the
		// repeat interval in milliseconds.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), times, mPendingIntent);

		// 开机自动启动闹钟
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	// 取消闹钟
	public void cancelAlarm(Context context, int alarmID) {
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// PendingIntent matching ignores extras and compares the component and request code, so
		// this finds the alarm set under alarmID.
		mPendingIntent = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_IMMUTABLE);

		mAlarmManager.cancel(mPendingIntent);

		// 关闭 BootReceiver
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP changes the component state without stopping the running app process.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
