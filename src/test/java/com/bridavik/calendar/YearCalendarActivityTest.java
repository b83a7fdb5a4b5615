package com.bridavik.calendar;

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
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class YearCalendarActivityTest {

	@Before
	public void setUp() {
		AppState.reset();
		long category = Utils.db.createCategory(new Category("Daily", "ic_category_01", "#FF9800"));
		SavedDiaries.save(2024, 3, 15, "Spring", "", category, -1);
		SavedDiaries.save(2024, 7, 2, "Summer", "", category, -1);
	}

	@SuppressWarnings("unchecked")
	private static Set<String> markedDays(CalendarView view) throws ReflectiveOperationException {
		Field schemes = CalendarView.class.getDeclaredField("mSchemes");
		schemes.setAccessible(true);
		return (Set<String>) schemes.get(view);
	}

	@Test
	public void yearShowsTheDiaryDaysAndATappedMonthIsOpened() throws Exception {
		// as the calendar page's year button opens it (POPdiary action_year, request 9007)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YearCalendarActivity.class);
		intent.putExtra("selectedYear", 2024);
		YearCalendarActivity screen = Robolectric.buildActivity(YearCalendarActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals("2024", ((TextView) screen.findViewById(R.id.calendar_year)).getText().toString());
		CalendarView year = screen.findViewById(R.id.yearCalendar);
		Set<String> marked = markedDays(year);
		assertEquals(2, marked.size());
		assertTrue(marked.contains("20240315") && marked.contains("20240702"));

		// July: first column, third of four rows
		ViewPager pager = (ViewPager) year.getChildAt(0);
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) shown = page;
		}
		long now = SystemClock.uptimeMillis();
		float x = shown.getWidth() / 6f, y = shown.getHeight() * 2.5f / 4f;
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(2024, result.getIntExtra("selectedYear", 0));
		assertEquals(6, result.getIntExtra("selectedMonth", -1));
	}
}
