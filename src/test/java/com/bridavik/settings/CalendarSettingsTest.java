/*
 * Robolectric test of the calendar settings under the night qualifier. It sets Monday as the
 * week's first day, turns on the lunar and holiday options and picks holiday calendars, with a
 * local ApiServer set up for the test. It then returns to the main calendar and inspects the drawn
 * month. Page, a Canvas subclass, records every string drawn with its x position and paint colour
 * instead of drawing it, so the test can find the 1st's column and the colours of two day numbers.
 * weekday() picks those two days so that neither is a weekend day or today.
 */
package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.UiSteps;
import com.bridavik.server.ApiServer;
import com.bridavik.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// The server is given the temporary folder's root, where the holiday file below is
		// written.
		server = ApiServer.start(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The month page as drawn: each day number and line of text with where it lands. */
	static class Page extends Canvas {
		/**
		 * texts, xs and colors are parallel lists: index i of each describes the i-th text drawn,
		 * in draw order.
		 */
		final List<String> texts = new ArrayList<>();
		final List<Float> xs = new ArrayList<>();
		final List<Integer> colors = new ArrayList<>();

		Page(View view) {
			// The view must already be laid out, since a zero width or height makes createBitmap
			// throw IllegalArgumentException. The bitmap stays blank because the overrides below
			// never call super.
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override public void drawText(String text, float x, float y, Paint paint) {
			// Only the start x is kept, which is enough to tell which column a number falls in.
			texts.add(text);
			xs.add(x);
			colors.add(paint.getColor());
		}

		@Override public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			// Every other text overload is cut to its drawn range and passed to the four-argument
			// drawText, so each path is recorded once in the same lists.
			drawText(text.substring(start, end), x, y, paint);
		}

		@Override public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			drawText(new String(text, index, count), x, y, paint);
		}

		@Override public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
			drawText(new String(text, index, count), x, y, paint);
		}

		@Override public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
			drawText(text.subSequence(start, end).toString(), x, y, paint);
		}
	}

	@Test
	@Config(qualifiers = "night")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startDayAndHolidaysAppliedToTheCalendarPage() throws Exception {
		Calendar today = Calendar.getInstance();
		File usa = new File(folder.getRoot(), "calendar/en.usa#holiday@group.v.calendar.google.com.txt");
		usa.getParentFile().mkdirs();
		Calendar holiday = (Calendar) today.clone();
		Calendar plain = (Calendar) today.clone();
		// holiday is the first weekday of this month that is not today, and plain is the next such
		// weekday after it.
		holiday.set(Calendar.DAY_OF_MONTH, weekday(today, 1));
		plain.set(Calendar.DAY_OF_MONTH, weekday(today, holiday.get(Calendar.DAY_OF_MONTH) + 1));
		// %tF writes the date in ISO year-month-day form, followed by the holiday's name and a
		// newline.
		Files.write(usa.toPath(), String.format(Locale.US, "%tF Harvest Day\n", holiday).getBytes());
		// The phone's Play services and Google account.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
		Utils.edit.putString("ACCOUNT_NAME", "me@example.com").commit();

		POPdiary main = UiSteps.openMain();
		UiSteps.drawer(main, R.id.nav_calendar);
		CalendarSettings screen = UiSteps.settingsPage(main, R.id.setting_calendar, CalendarSettings.class);
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
				.findFragmentById(R.id.prefs_content);

		prefs.findPreference("pref_cal_firstweek").performClick();
		Dialog week = ShadowDialog.getLatestDialog();
		// radio103 is the choice the loop below reads back as Calendar.MONDAY.
		week.findViewById(R.id.radio103).performClick();
		week.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();
		// Going back to Sunday is kept too, then Monday again.
		for (int radio : new int[] {R.id.radio101, R.id.radio103}) {
			prefs.findPreference("pref_cal_firstweek").performClick();
			week = ShadowDialog.getLatestDialog();
			week.findViewById(radio).performClick();
			week.findViewById(R.id.positive).performClick();
			ShadowLooper.idleMainLooper();
			// radio101 stores SUNDAY (1) and radio103 stores MONDAY (2) under firstDayOfWeek. The
			// loop ends on Monday, the setting the month page is checked against.
			assertEquals(radio == R.id.radio101 ? Calendar.SUNDAY : Calendar.MONDAY, Utils.pref.getInt("firstDayOfWeek", 0));
		}

		prefs.findPreference("pref_cal_lunar").performClick();
		prefs.findPreference("pref_cal_holiday").performClick();
		prefs.findPreference("pref_cal_holidayslist").performClick();
		Dialog holidays = ShadowDialog.getLatestDialog();
		ListView countries = holidays.findViewById(R.id.holidays_list);
		// Items are clicked by adapter position with a null view, in the order 35, 10, 0.
		countries.performItemClick(null, 35, 35);
		countries.performItemClick(null, 10, 10);
		countries.performItemClick(null, 0, 0);
		UiSteps.settle(screen);
		// at night too, each calendar's name and its box, ticked or not, read on the list's page
		int listPage = ((ColorDrawable) ((ViewGroup) countries.getParent()).getBackground()).getColor();
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) countries.getChildAt(i);
			CheckBox box = (CheckBox) row.getChildAt(1);
			// Only the first two rows are checked: position 0 was clicked and must be ticked,
			// while position 1 was not and must be clear.
			assertEquals(i == 0, box.isChecked());
			assertTrue(ColorUtils.calculateContrast(((TextView) row.findViewById(R.id.holidays_country)).getCurrentTextColor(), listPage) >= 4.5);
			// The box's mark is held to 3:1 against the page, lower than the 4.5:1 the calendar's
			// name must reach.
			assertTrue(UiSteps.markContrast(box, listPage) >= 3);
		}
		// A second click on position 0 toggles it back off before the dialog is dismissed.
		countries.performItemClick(null, 0, 0);
		holidays.dismiss();
		// waitFor polls until the value stored under key "35" is no longer empty, since it arrives
		// only after the fetch.
		UiSteps.waitFor(() -> !Utils.pref.getString("35", "").isEmpty());
		// A calendar the server holds no days for gives no holidays.
		assertEquals("10", Utils.pref.getString("10", ""));

		UiSteps.click(screen.findViewById(R.id.prefs_prev));
		// Pressing prefs_prev finishes the settings screen, and settle then lets main's calendar
		// redraw with the new settings.
		assertTrue(screen.isFinishing());
		UiSteps.settle(main);

		CalendarView calendar = main.findViewById(R.id.calendarView);
		// The pager is the CalendarView's last child. Of its pages, the one whose left edge equals
		// the pager's scroll offset is the month on screen, with the first child as the fallback.
		ViewGroup pager = (ViewGroup) calendar.getChildAt(calendar.getChildCount() - 1);
		View month = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) month = pager.getChildAt(i);
		}
		// Building a Page draws the month into the recording canvas.
		Page page = new Page(month);
		// Monday first: the 1st stands in its weekday's column counted from Monday.
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// In Calendar, Sunday is 1 and Monday is 2. A month whose 1st is a Sunday gives (1 - 2 +
		// 7) % 7 = 6, the last column, and a Wednesday (4) gives 2.
		int column = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		int firstDay = page.texts.indexOf("1");
		// The 1st's x divided by a seventh of the page width, truncated to int, gives its column.
		assertEquals(column, (int) (page.xs.get(firstDay) / (month.getWidth() / 7f)));
		// The holiday's number is drawn in the holiday red, another weekday's is not.
		int red = page.colors.get(firstDay + page.texts.subList(firstDay, page.texts.size()).indexOf(String.valueOf(holiday.get(Calendar.DAY_OF_MONTH))));
		int other = page.colors.get(firstDay + page.texts.subList(firstDay, page.texts.size()).indexOf(String.valueOf(plain.get(Calendar.DAY_OF_MONTH))));
		// The holiday's colour must equal this exact RGB value, and the plain weekday's colour
		// must differ from it.
		assertEquals(Color.rgb(0xE5, 0x39, 0x35), red);
		assertNotEquals(red, other);
	}

	/** The first Monday-to-Friday of day's month from the given day on that is not today. */
	private static int weekday(Calendar today, int from) {
		// Only the clone is moved; today is only read, so the caller's calendar is left unchanged.
		Calendar day = (Calendar) today.clone();
		// The loop has no upper bound and returns on the first match. For example, if the 1st is a
		// Saturday and today is the 3rd, days 1 and 2 fall on the weekend, 3 is today, and 4 is
		// returned.
		for (int d = from; ; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			int week = day.get(Calendar.DAY_OF_WEEK);
			if (week != Calendar.SATURDAY && week != Calendar.SUNDAY && d != today.get(Calendar.DAY_OF_MONTH)) return d;
		}
	}
}
