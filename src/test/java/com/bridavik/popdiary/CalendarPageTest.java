/*
 * Robolectric tests of the calendar page, reached through the main screen's drawer. setUp marks
 * the intro as seen and saves three diaries in the current month: two on day 2 and one on day 5.
 * The helpers read private fields of the calendar library by reflection. shownMonth walks the view
 * tree for the visible MonthView whose middle cell lies in the wanted month. tapDay sends a down
 * and up touch to the centre of a day's cell and returns the card dialog that opens. The tests
 * check which days are marked and what the cards show.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.bridavik.calendar.list.CardPagerDialog;
import com.bridavik.lib.calendarview.Calendar;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.calendarview.MonthView;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarPageTest {
	private int year, month;

	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
		java.util.Calendar now = java.util.Calendar.getInstance();
		year = now.get(java.util.Calendar.YEAR);
		// java.util.Calendar months start at 0, while the calendar library's months are compared
		// as 1 to 12.
		month = now.get(java.util.Calendar.MONTH) + 1;
		SavedDiaries.save(year, month, 2, "Market day", "apples", 1, -1);
		SavedDiaries.save(year, month, 2, "Evening", "a film", 1, -1);
		SavedDiaries.save(year, month, 5, "Quiet", "read", 1, -1);
	}

	/**
	 * Reads a private field declared on type itself, so the class that declares the field must be
	 * passed, not a subclass. The unchecked cast returns whatever type the caller assigns.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/**
	 * Depth-first search that returns the first shown MonthView of the given month, or null if
	 * none matches. The middle cell is used because the first and last cells can belong to the
	 * previous or next month.
	 */
	private static MonthView shownMonth(View view, int year, int month) throws Exception {
		if (view instanceof MonthView && view.isShown()) {
			List<Calendar> days = field(view, MonthView.class, "mItems");
			// For example, with 35 cells the index is 17, in the third week, well inside the month
			// itself.
			Calendar middle = days.get(days.size() / 2);
			if (middle.getYear() == year && middle.getMonth() == month) return (MonthView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MonthView found = shownMonth(((ViewGroup) view).getChildAt(i), year, month);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void daysWithDiariesAreMarkedAndADayTapOpensItsCards() throws Exception {
		POPdiary main = MainScreen.open().get();
		UiSteps.click(main.findViewById(R.id.action_nav));
		MainScreen.settle(main);
		UiSteps.click(main.findViewById(R.id.nav_calendar_child_01));
		MainScreen.settle(main);
		// The drawer's calendar item leaves Utils.currentView at 102.
		assertEquals(102, Utils.currentView);

		CalendarView calendar = main.findViewById(R.id.calendarView);
		// the month alone fills the page, so a day's cell has room for its holiday and diaries
		assertEquals(main.findViewById(R.id.calendar_view).getHeight(), calendar.getHeight());
		Map<String, Calendar> marked = field(calendar, CalendarView.class, "mSchemes");
		// Two marked days, not three, because the two diaries of day 2 share one entry.
		assertEquals(2, marked.size());
		for (Calendar day : marked.values()) {
			assertTrue(day.getDay() == 2 || day.getDay() == 5);
			assertEquals(month, day.getMonth());
		}

		// the user taps the 2nd of the month
		View shown = tapDay(main, calendar, year, month, 2);
		assertTrue(UiSteps.showsText(shown, "Market day"));
		assertTrue(UiSteps.showsText(shown, "Evening"));
		assertFalse(UiSteps.showsText(shown, "Quiet"));
	}

	@Test
	public void aLunarSpecialDayShowsOnTheDayItsReminderNames() throws Exception {
		// the 30th of the 12th lunar month of 2027: 26 January 2028 for the reminders
		Utils.db.CreateSday(new Sday("ic_sday_01", "Eve", "2027-12-30", "1-0"));
		POPdiary main = MainScreen.open().get();
		UiSteps.drawer(main, R.id.nav_calendar_child_01);
		CalendarView calendar = main.findViewById(R.id.calendarView);
		// The calendar is scrolled to the target month and settled before tapDay, because
		// shownMonth only finds a month that is shown.
		calendar.scrollToCalendar(2028, 1, 26);
		MainScreen.settle(main);
		assertTrue(UiSteps.showsText(tapDay(main, calendar, 2028, 1, 26), "Eve"));
	}

	@Test
	public void dayRefreshedWithADiaryWhoseCategoryColourIsBlank() throws Exception {
		POPdiary main = MainScreen.open().get();
		UiSteps.drawer(main, R.id.nav_calendar_child_01);
		CalendarView calendar = main.findViewById(R.id.calendarView);
		tapDay(main, calendar, year, month, 5);
		ShadowDialog.getLatestDialog().dismiss();
		// The new category has an empty colour string. Day 5 now holds two diaries, and the
		// refresh must still give it two schemes.
		SavedDiaries.save(year, month, 5, "Walk", "park", Utils.db.createCategory(new Category("Old", "category_16", "")), -1);

		main.updateCalendarDayScheme();
		Map<String, Calendar> marked = field(calendar, CalendarView.class, "mSchemes");
		assertEquals(2, marked.values().stream().filter(day -> day.getDay() == 5).findFirst().get().getSchemes().size());
	}

	/** Taps a day of the shown month and answers the day's cards. */
	private static View tapDay(POPdiary main, CalendarView calendar, int year, int month, int day) throws Exception {
		MonthView days = shownMonth(calendar, year, month);
		List<Calendar> cells = field(days, MonthView.class, "mItems");
		// Scans for the cell of that month and day. Cells of the next and previous months reuse
		// the same day numbers, hence the month check.
		int index = 0;
		while (cells.get(index).getMonth() != month || cells.get(index).getDay() != day) index++;
		// Centre of the cell: the column is index % 7, and the row is index / 7 out of
		// cells.size() / 7 rows. For example, index 9 in a 42-cell view of 700 by 600 gives x =
		// 2.5 * 100 = 250 and y = 1.5 * 100 = 150.
		float x = (index % 7 + 0.5f) * days.getWidth() / 7f;
		float y = (index / 7 + 0.5f) * days.getHeight() / (cells.size() / 7f);
		long t = SystemClock.uptimeMillis();
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down at the same point, so the pair is a short tap.
		days.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		MainScreen.settle(main);

		Dialog cards = ShadowDialog.getLatestDialog();
		// The tap must open a CardPagerDialog. Its decor view is returned so the callers can
		// search its text.
		assertTrue(cards instanceof CardPagerDialog);
		return cards.getWindow().getDecorView();
	}
}
