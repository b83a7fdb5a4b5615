/*
 * Robolectric tests for the profile's special-day page. The first test drives the add dialog and
 * its reminder sub-dialog by taps. It then reads the saved row back from Utils.db and the alarm
 * held by the shadow AlarmManager. The second test puts rows straight into the database and reads
 * the dates the list draws. Each test runs after AppState.reset() in setUp, and UiSteps opens the
 * main screen, switches drawer pages and lets posted work finish between steps.
 */
package com.bridavik.profile;

import static com.bridavik.popdiary.UiSteps.click;
import static com.bridavik.popdiary.UiSteps.drawer;
import static com.bridavik.popdiary.UiSteps.openMain;
import static com.bridavik.popdiary.UiSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecialDayTest {

	@Before
	public void setUp() {
		AppState.reset();
	}

	@Test
	public void specialDaySavedWithAReminderArmsItsAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before any screen opens, as on a phone that has already
		// allowed notifications.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		POPdiary main = openMain();
		drawer(main, R.id.nav_profile_child_02);
		click(main.findViewById(R.id.profile_add));

		Dialog day = ShadowDialog.getLatestDialog();
		assertEquals("New special day", ((TextView) day.findViewById(R.id.profile_sday_title)).getText().toString());
		// This taps the first table row's third icon; the saved row below is expected to carry
		// "ic_sday_03".
		click(((TableRow) ((TableLayout) day.findViewById(R.id.profile_sday_table)).getChildAt(0)).getChildAt(2));
		// saved before a name is typed: the dialog asks for one
		click(day.findViewById(R.id.profile_sday_save));
		// The toast's text is read from a toast_msg view inside its own layout, so getView() must
		// return the app's custom toast view.
		assertEquals("Enter a name", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
		((EditText) day.findViewById(R.id.profile_sday_name)).setText("Anniversary");
		// the date stays today; remind at 9 AM on the day itself: the hour's button switches PM to AM
		click(day.findViewById(R.id.profile_sday_reminder_layout));
		// The reminder opens its own dialog, now the latest, while `day` stays open beneath it to
		// be saved afterwards.
		Dialog reminder = ShadowDialog.getLatestDialog();
		((EditText) reminder.findViewById(R.id.sady_reminder_days)).setText("0");
		((EditText) reminder.findViewById(R.id.sday_reminder_time)).setText("9");
		TextView ampm = reminder.findViewById(R.id.sday_reminder_time_02);
		click(ampm);
		assertEquals("AM", ampm.getText().toString());
		click(reminder.findViewById(R.id.positive));
		click(day.findViewById(R.id.profile_sday_save));
		// settle lets work posted by the save finish before the database and the alarms are read.
		settle(main);

		List<Sday> saved = Utils.db.getAllSday();
		assertEquals(1, saved.size());
		Sday anniversary = saved.get(0);
		assertEquals("Anniversary", anniversary.getSdayName());
		assertEquals("ic_sday_03", anniversary.getSdayIcon());
		// The stored reminder is the days field "0", a dash, and 9 AM written as 09:00.
		assertEquals("0-09:00", anniversary.getSdayReminder());

		// due is today at 09:00:00.000 local time, the moment the reminder should fire if it has
		// not passed yet.
		Calendar due = Calendar.getInstance();
		due.set(Calendar.HOUR_OF_DAY, 9);
		due.set(Calendar.MINUTE, 0);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		if (due.before(Calendar.getInstance())) {
			// past nine this morning: this year's reminder is over, next year's is armed
			due.add(Calendar.YEAR, 1);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The wall-clock gap to due is added to elapsedRealtime(); for example, at 08:30 the gap
		// is 30 minutes and expected is elapsedRealtime() + 1,800,000. The 60-second margin
		// absorbs the time the steps above took.
		long expected = SystemClock.elapsedRealtime() + due.getTimeInMillis() - System.currentTimeMillis();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60_000);
		// The alarm's PendingIntent must carry the saved row's id under "sday_id"; -1 would mean
		// the extra is missing.
		assertEquals(anniversary.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("sday_id", -1));
	}

	@Test
	public void listShowsALeapLunarDayWithItsMarkAndEachDateReadsOnThePage() {
		// Rows go in through CreateSday, bypassing the dialog. All three share the icon and differ
		// in name, date and the fourth field, and the first row is expected to show as lunar.
		Utils.db.CreateSday(new Sday("ic_sday_03", "Leap lunar", "2023-02-10", "1-1", "0", "0", ""));
		Utils.db.CreateSday(new Sday("ic_sday_03", "Solar", "2024-05-03", "0-0", "0", "0", ""));
		// This date is always May 3 of next year, so whatever today is, the list is expected to
		// count "Years to go: 1".
		Utils.db.CreateSday(new Sday("ic_sday_03", "Ahead", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-05-03", "0-0", "0", "0", ""));
		POPdiary main = openMain();
		drawer(main, R.id.nav_profile_child_02);
		TypedValue window = new TypedValue();
		// With resolveRefs true, windowBackground resolves to the colour the page is drawn on, and
		// window.data holds it for the contrast checks below.
		main.getTheme().resolveAttribute(android.R.attr.windowBackground, window, true);
		RecyclerView list = main.findViewById(R.id.profile_sday_recycler);
		assertEquals(3, list.getChildCount());
		String dates = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			CharSequence date = ((TextView) list.getChildAt(i).findViewById(R.id.profile_sday_date)).getText();
			// The texts of all rows are joined into one string, so the checks below do not depend
			// on the order the list sorts the rows in.
			dates += date;
			// Each coloured run inside a date, such as its mark, must reach a 4.5:1 contrast ratio
			// against the window background.
			for (ForegroundColorSpan span : ((Spanned) date).getSpans(0, date.length(), ForegroundColorSpan.class))
				assertTrue(ColorUtils.calculateContrast(span.getForegroundColor(), window.data) >= 4.5);
		}
		assertTrue(dates.contains("Feb 10, 2023 (lunar)"));
		assertTrue(dates.contains("May 3, 2024"));
		assertTrue(dates.contains("Years to go: 1"));
	}
}
