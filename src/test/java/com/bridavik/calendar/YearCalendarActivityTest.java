/*
 * Robolectric test of the year calendar. Three diaries in two years are saved, and the main
 * screen's calendar opens the year screen. The test checks the year the screen is sent and the
 * days it marks. It then checks that tapping a month finishes the screen with a result that the
 * main calendar turns into that month. Marked days are read by reflection from the calendar view's
 * private field.
 */
package com.bridavik.calendar;

import static com.bridavik.popdiary.UiSteps.click;
import static com.bridavik.popdiary.UiSteps.drawer;
import static com.bridavik.popdiary.UiSteps.next;
import static com.bridavik.popdiary.UiSteps.openMain;
import static com.bridavik.popdiary.UiSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bridavik.lib.calendarviewyear.CalendarView;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class YearCalendarActivityTest {
	/**
	 * Read once when the class loads, and used both for the saved diaries and for the expected
	 * keys and labels.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void setUp() {
		AppState.reset();
		long category = Utils.db.createCategory(new Category("Daily", "ic_category_01", "#FF9800"));
		// Two diaries fall in this year and one in the year before on the same July day, so the
		// marks cover more than the year shown.
		SavedDiaries.save(YEAR, 3, 15, "Spring", "", category, -1);
		SavedDiaries.save(YEAR, 7, 2, "Summer", "", category, -1);
		SavedDiaries.save(YEAR - 1, 7, 2, "Last summer", "", category, -1);
	}

	@SuppressWarnings("unchecked")
	private static Set<String> markedDays(CalendarView view) throws ReflectiveOperationException {
		// mSchemes is private, so it is reached by reflection; renaming that field in CalendarView
		// breaks this helper at run time rather than at compile time.
		Field schemes = CalendarView.class.getDeclaredField("mSchemes");
		schemes.setAccessible(true);
		return (Set<String>) schemes.get(view);
	}

	@Test
	public void yearShowsTheDiaryDaysAndATappedMonthOpensInTheCalendar() throws Exception {
		POPdiary main = openMain();
		drawer(main, R.id.nav_calendar);
		click(main.findViewById(R.id.action_year));
		Intent opened = shadowOf(main).peekNextStartedActivity();
		assertEquals(YEAR, opened.getIntExtra("selectedYear", 0));
		YearCalendarActivity screen = next(main, YearCalendarActivity.class);

		assertEquals(String.valueOf(YEAR), ((TextView) screen.findViewById(R.id.calendar_year)).getText().toString());
		CalendarView year = screen.findViewById(R.id.yearCalendar);
		Set<String> marked = markedDays(year);
		// Keys are the year followed by a two-digit month and day; for example, 15 March gives
		// YEAR + "0315". Last year's day is kept too, so the set holds three keys.
		assertEquals(3, marked.size());
		assertTrue(marked.contains(YEAR + "0315") && marked.contains(YEAR + "0702") && marked.contains((YEAR - 1) + "0702"));

		// July: first column, third of four rows
		ViewPager pager = (ViewPager) year.getChildAt(0);
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page on screen is the child whose left edge equals the pager's scroll offset;
			// the other children are pages laid out beside it.
			if (page.getLeft() == pager.getScrollX()) shown = page;
		}
		long now = SystemClock.uptimeMillis();
		// Months sit in three columns and four rows. So x = width / 6 is the centre of the first
		// column, and y = 2.5 / 4 of the height is the middle of the third row, which is July.
		float x = shown.getWidth() / 6f, y = shown.getHeight() * 2.5f / 4f;
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// The year screen's result is passed back by hand, and settle runs before the main
		// screen's year and month labels are read.
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		settle(main);
		assertEquals(String.valueOf(YEAR), ((TextView) main.findViewById(R.id.calendar_year)).getText().toString());
		assertEquals(DateUtils.format5("7"), ((TextView) main.findViewById(R.id.calendar_month)).getText().toString());
	}
}
