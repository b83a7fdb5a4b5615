/*
 * Tests the reminder settings screen and the alarm and notification it leads to, using
 * Robolectric's shadow AlarmManager and NotificationManager. The checks start only after the
 * screen closes with back. From then on a daily RTC_WAKEUP alarm is scheduled, sending its
 * PendingIntent posts the reminder notification, and a boot broadcast schedules it again. Clearing
 * the last chosen day cancels the alarm and disables BootReceiver. Tests also write reminder
 * preferences directly to start from a chosen state.
 */
package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.alarm.AlarmReceiver;
import com.bridavik.alarm.BootReceiver;
import com.bridavik.lib.CircleAlarmTimerView;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {
	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() {
		app = (Application) AppState.reset();
		// From API 33 a notification is not shown without POST_NOTIFICATIONS, so the permission is
		// granted before any test posts one.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void dailyReminderSetFiresItsNotificationAndIsSetAgainAfterBoot() throws Exception {
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		hub.findViewById(R.id.setting_reminder).performClick();
		ReminderSettings screen = Robolectric.buildActivity(ReminderSettings.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		int[] days = {R.id.toggle_sun, R.id.toggle_mon, R.id.toggle_tue, R.id.toggle_wed,
				R.id.toggle_thu, R.id.toggle_fri, R.id.toggle_sat};
		for (int day : days) screen.findViewById(day).performClick();
		screen.findViewById(R.id.toggle_pm).performClick();
		// the chosen half is drawn filled, the other as a ring
		assertNotEquals(screen.findViewById(R.id.toggle_am).getBackground().getCurrent().getConstantState(),
				screen.findViewById(R.id.toggle_pm).getBackground().getCurrent().getConstantState());
		// the notification's icon, chosen in the reminder's own dialog
		screen.findViewById(R.id.reminder_more).performClick();
		android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The icon is picked by its view tag inside alarm_table. The same name is checked below as
		// the notification's small icon resource.
		more.findViewById(R.id.alarm_table).findViewWithTag("ic_reminder_03").performClick();
		more.dismiss();
		screen.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(screen.isFinishing());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Sending the alarm's PendingIntent does what the alarm does when it fires. Idling the
		// main looper then delivers the broadcast.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(0);
		assertNotNull(shown);
		assertEquals(app.getString(R.string.setting_74), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.ic_reminder_03, shown.getSmallIcon().getResId());

		// A reboot drops the alarm; the boot broadcast sets it again.
		alarms.cancel(alarm.operation);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// The boot broadcast goes out to the whole app, and idling the main looper delivers it
		// before the alarm is read back.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(again);
		// Trigger times are compared in whole seconds, because integer division drops
		// milliseconds: 1,000,250 and 1,000,900 both give 1,000.
		assertEquals(alarm.getTriggerAtMs() / 1000, again.getTriggerAtMs() / 1000);
	}

	@Test
	public void noDayLeftCancelsTheReminderAndItsBootStep() {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Wednesday the key
		// is reminder_4.
		Calendar now = Calendar.getInstance();
		Utils.savePrefs("reminder_" + now.get(Calendar.DAY_OF_WEEK), true);
		new AlarmReceiver().setRepeatAlarm(app, now, 0, AlarmManager.INTERVAL_DAY);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

		ReminderSettings screen = Robolectric.buildActivity(ReminderSettings.class).setup().get();
		// The leading 0 fills index 0, which DAY_OF_WEEK never returns. That way days[4] is
		// toggle_wed for Wednesday's value of 4.
		int[] days = {0, R.id.toggle_sun, R.id.toggle_mon, R.id.toggle_tue, R.id.toggle_wed,
				R.id.toggle_thu, R.id.toggle_fri, R.id.toggle_sat};
		TextView today = screen.findViewById(days[now.get(Calendar.DAY_OF_WEEK)]);
		// a day chosen before is drawn as a day chosen by a tap, its text on the filled disc
		assertEquals(ContextCompat.getColor(screen, R.color.white_black), today.getCurrentTextColor());
		today.performClick();
		screen.getOnBackPressedDispatcher().onBackPressed();

		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// BootReceiver is disabled at the package manager, so a later boot broadcast no longer
		// reaches it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
	}

	@Test
	public void timeDraggedBackPastTwelveGoesBackInTime() {
		// half past twelve: the knob stands at 15 degrees
		Utils.savePrefs("reminder_time", 75);
		ReminderSettings screen = Robolectric.buildActivity(ReminderSettings.class).setup().get();
		CircleAlarmTimerView timer = screen.findViewById(R.id.circle_timerview);
		// The radius of 99 dp is converted to pixels with the display density, and every touch
		// below is placed at that distance from the centre.
		float r = 99 * screen.getResources().getDisplayMetrics().density;
		// Each step moves 10 degrees anticlockwise, and the third crosses the top, going from 5 to
		// 355. That makes 30 degrees in all from where the knob starts.
		int[] degrees = {15, 5, 355, 345};
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < degrees.length; i++) {
			// x adds r times sin and y subtracts r times cos, so angles count clockwise from the
			// top. At 0 degrees the point is straight above the centre, and at 90 degrees it is r
			// pixels to the right.
			double a = Math.toRadians(degrees[i]);
			float x = (float) (timer.getWidth() / 2 + r * Math.sin(a));
			float y = (float) (timer.getHeight() / 2 - r * Math.cos(a));
			timer.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The time is read after back closes the screen, and the check allows it to be off by 1
		// either way.
		screen.getOnBackPressedDispatcher().onBackPressed();
		// 30 minutes before twelve
		assertEquals(1725, Utils.pref.getInt("reminder_time", 0), 1);
	}
}
