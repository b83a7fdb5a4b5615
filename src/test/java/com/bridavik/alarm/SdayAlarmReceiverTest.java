/*
 * Robolectric tests of the special-day reminder path. A boot broadcast rearms reminders from the
 * database, and the shadow alarm manager is checked for the trigger time. The fired intent is then
 * passed to the alarm receiver so it posts a notification. Cancelling reminders one by one shows
 * when the boot receiver gets switched off. Each test starts from AppState.reset(), which supplies
 * the context whose database, preferences and system services the assertions read.
 */
package com.bridavik.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.bridavik.popdiary.AppState;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SdayAlarmReceiverTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
	}

	@Test
	public void bootRearmsTheReminderWhoseAlarmPostsTheNotification() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		// The day is ten days ahead and its reminder asks for three days before at 09:00, so the
		// alarm should land seven days from now. The id CreateSday returns is also the id the
		// notification is looked up by below.
		int id = (int) Utils.db.CreateSday(new Sday("ic_sday_01", "Wedding day", date, "0-0", "0", "0", "3-09:00"));

		new SdayBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		// three days before, at nine
		Calendar due = (Calendar) day.clone();
		due.add(Calendar.DAY_OF_MONTH, -3);
		due.set(Calendar.HOUR_OF_DAY, 9);
		due.set(Calendar.MINUTE, 0);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger is compared on the elapsed-realtime scale, so the wall-clock due time is
		// shifted by the current time. For example, a due time 7 days away gives elapsedRealtime()
		// plus about 604,800,000 ms. The one-minute tolerance absorbs the time spent between
		// scheduling and this line.
		long expected = SystemClock.elapsedRealtime() + due.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60_000);
		// Once a reminder has been armed, the boot receiver component is left enabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, SdayBootReceiver.class)));

		// the alarm goes off
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// The intent saved in the alarm's pending intent is handed straight to the alarm receiver,
		// as the system would deliver it when the alarm fires.
		new SdayAlarmReceiver().onReceive(context, fired);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(id);
		assertEquals("Wedding day", posted.extras.getString(Notification.EXTRA_TITLE));
		// The preference value pairs the record id with this year plus one; for example, id 4
		// gives "Sday-4:" followed by next year's number.
		assertEquals("second", posted.getChannelId());
		// next year's reminder is armed when the main screen next shows the special days
		assertEquals("Sday-" + id + ":" + (Calendar.getInstance().get(Calendar.YEAR) + 1),
				Utils.pref.getString("updateSdayReminder", ""));
	}

	@Test
	public void bootArmsNextYearsReminderWhenThisYearsHasPassed() {
		Calendar day = Calendar.getInstance();
		// Two days in the past with a same-day reminder at 09:00, so this year's moment has
		// already gone. The expected alarm is therefore the same date one year later.
		day.add(Calendar.DAY_OF_MONTH, -2);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		Utils.db.CreateSday(new Sday("ic_sday_01", "Graduation", date, "0-0", "0", "0", "0-09:00"));

		new SdayBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Calendar due = (Calendar) day.clone();
		due.add(Calendar.YEAR, 1);
		due.set(Calendar.HOUR_OF_DAY, 9);
		due.set(Calendar.MINUTE, 0);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		long expected = SystemClock.elapsedRealtime() + due.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60_000);
	}

	@Test
	public void bootRestoreStaysOnWhileAnotherRecordKeepsItsReminder() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		// Each record is read back by the id CreateSday returns, so the later setSdayReminder and
		// updateSday calls work on stored rows whose ids are set.
		Sday wedding = Utils.db.getSday(Utils.db.CreateSday(new Sday("ic_sday_01", "Wedding day", date, "0-0", "0", "0", "3-09:00")));
		Sday birthday = Utils.db.getSday(Utils.db.CreateSday(new Sday("ic_sday_01", "Birthday", date, "0-0", "0", "0", "1-09:00")));
		new SdayBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ComponentName boot = new ComponentName(context, SdayBootReceiver.class);

		// the wedding's reminder is turned off as the special day's dialog saves it
		wedding.setSdayReminder("0");
		Utils.db.updateSday(wedding);
		// Turning a reminder off takes two steps in this order: the row is saved with "0", then
		// cancelAlarm runs. The boot receiver stays enabled here because the birthday row still
		// keeps its reminder.
		new SdayAlarmReceiver().cancelAlarm(context, wedding.getId());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(boot));

		// with the last reminder off too, nothing is left to restore
		birthday.setSdayReminder("0");
		Utils.db.updateSday(birthday);
		new SdayAlarmReceiver().cancelAlarm(context, birthday.getId());
		// With both rows saved as "0", cancelAlarm leaves the boot receiver disabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(boot));
	}
}
