/*
 * Robolectric tests of the main screen's diary list. setUp saves two diaries on days 1 and 2 of
 * the current month and one on the 20th of the month before, and keeps their ids. Tests open the
 * main screen, act through clicks and long presses, settle the looper after each step, and check
 * the adapter, the count labels and the rows in Utils.db. A long press on a row starts selection
 * mode. Its bar offers delete, category and tag actions, and their dialogs are found through
 * ShadowDialog.getLatestDialog.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bridavik.dialog.STagDialog;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiaryListTest {
	/**
	 * Read when the test instance is created. setUp takes both this month and last month from it.
	 */
	private final Calendar now = Calendar.getInstance();
	private long first, second, older;

	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		first = diary(year, month, 1, "First of the month");
		second = diary(year, month, 2, "Second day");
		// In January the month before is December of year - 1.
		older = month == 1 ? diary(year - 1, 12, 20, "Last month") : diary(year, month - 1, 20, "Last month");
	}

	private static long diary(int year, int month, int day, String title) {
		// The title is also used as the body. Category 1 is the first category, which the category
		// tests below compare against.
		return SavedDiaries.save(year, month, day, title, title, 1, -1);
	}

	private static RecyclerView list(POPdiary main) {
		return main.findViewById(R.id.monthlylist);
	}

	private static String text(POPdiary main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void longPress(POPdiary main, RecyclerView view, int position) {
		view.findViewHolderForAdapterPosition(position).itemView.performLongClick();
		MainScreen.settle(main);
	}

	private static void click(POPdiary main, int id) {
		UiSteps.click(main.findViewById(id));
		MainScreen.settle(main);
	}

	@Test
	public void listShowsTheMonthThenTheWholeTimelineAndTheGrid() throws Exception {
		Diary last = Utils.db.getDiary(older);
		last.setPhotograph_01("harbour.png");
		// The older diary gets a photo so that its grid card, checked below, shows the photo
		// layout.
		Utils.db.updateDiary(last);
		SavedDiaries.png(PathUtils.DIRECTORY_PHOTO, "harbour.png", Color.BLUE);
		POPdiary main = MainScreen.open().get();
		// Two rows this month. The month label reads 2 and the total reads 3, counting every
		// month.
		assertEquals(2, list(main).getAdapter().getItemCount());
		assertEquals("2", text(main, R.id.list_page_month));
		assertEquals("3", text(main, R.id.list_page_total));

		// One month back only the older diary is listed, and the month label follows it.
		click(main, R.id.list_prev_month);
		assertEquals(1, list(main).getAdapter().getItemCount());
		assertEquals("1", text(main, R.id.list_page_month));

		// the grid, from the drawer, shows the same month
		click(main, R.id.action_nav);
		click(main, R.id.nav_list_child_02);
		RecyclerView grid = main.findViewById(R.id.list_grid_view);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getAdapter().getItemCount());
		// its card shows the diary's photo
		assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.grid_photo_layout).getVisibility());

		// the timeline setting lists every diary
		Utils.savePrefs("MONTHLY_TIMELINE", false);
		// The main screen is opened again after the change, and the new instance lists all three
		// diaries with the date header shown.
		main = MainScreen.open().get();
		assertEquals(3, list(main).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.list_date_header).getVisibility());
	}

	@Test
	public void daysAgoCountsCalendarDaysAcrossAClockChange() {
		TimeZone before = TimeZone.getDefault();
		try {
			// a diary from before the clocks went forward, in a zone where they have gone forward since
			LocalDate day = null;
			// Tries New York and then Sydney, looking back up to 399 days for a date whose
			// midnight UTC offset is below today's. Such a date lies before the clocks went
			// forward, and the JVM default zone is switched to that zone.
			for (String zoneId : new String[] {"America/New_York", "Australia/Sydney"}) {
				ZoneId zone = ZoneId.of(zoneId);
				LocalDate today = LocalDate.now(zone);
				for (int back = 2; back < 400 && day == null; back++) {
					LocalDate candidate = today.minusDays(back);
					// For example, in New York a January day at UTC-5 has -18000 seconds, against
					// -14400 for a July today, so it qualifies.
					if (candidate.atStartOfDay(zone).getOffset().getTotalSeconds() < today.atStartOfDay(zone).getOffset().getTotalSeconds()) {
						day = candidate;
						TimeZone.setDefault(TimeZone.getTimeZone(zone));
					}
				}
				if (day != null) break;
			}
			long id = diary(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), "Before the change");
			Utils.savePrefs("MONTHLY_TIMELINE", false);
			POPdiary main = MainScreen.open().get();
			DiaryAdapter adapter = (DiaryAdapter) list(main).getAdapter();
			// The row is found by id because the list's order decides where the new diary lands.
			int row = 0;
			while (adapter.getItem(row).getID() != id) row++;
			// Scrolled into view so that its view holder is bound before it is read.
			list(main).scrollToPosition(row);
			MainScreen.settle(main);

			// The expected count is in calendar dates in the default zone, so a 23-hour day in
			// between still counts as a whole day. A date 10 days back must show 10, not 9.
			long days = ChronoUnit.DAYS.between(day, LocalDate.now(TimeZone.getDefault().toZoneId()));
			TextView shown = list(main).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.list_betweenDay);
			assertEquals(String.format(Locale.US, main.getString(R.string.time_08), days), shown.getText().toString());
		} finally {
			// The zone is restored so later tests run in the original default zone.
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void categoryFilterListsItsDiaries() {
		POPdiary main = MainScreen.open().get();
		// The category is created after the screen has opened. The filter dialog from
		// action_item_01 is then expected to list it.
		long travel = Utils.db.createCategory(new Category("Travel", "category_02", "#3F51B5"));
		Utils.db.updateDiaryCategory(second, travel);
		click(main, R.id.action_item_01);
		chooseCategory(main, travel);

		assertEquals(1, list(main).getAdapter().getItemCount());
		assertEquals(second, ((DiaryAdapter) list(main).getAdapter()).getItem(0).getID());
		// the rows' entry animation has run its course, so they are drawn
		assertNull(list(main).getChildAt(0).getAnimation());
	}

	@Test
	public void selectedDiariesAreDeleted() throws Exception {
		// with "delete attachments" on, a diary's map picture goes too
		Utils.savePrefs("FILE_DELETE", true);
		Diary mapped = Utils.db.getDiary(first);
		// The first diary's note gets a map entry naming map_1.png, and that file is created so
		// its deletion can be checked on disk.
		mapped.setNote_01("\u3014map\u3015Harbour\u20151.5\u20152.5" + SavedDiaries.D + "map_1.png" + SavedDiaries.D + "4");
		Utils.db.updateDiary(mapped);
		File map = SavedDiaries.png(PathUtils.DIRECTORY_PHOTO, "map_1.png", Color.GREEN);
		// a place with no map picture is deleted too
		Diary placed = Utils.db.getDiary(second);
		// The second diary gets a map entry with no picture name.
		placed.setNote_01("\u3014map\u3015Pier\u20151.5\u20152.5");
		Utils.db.updateDiary(placed);
		POPdiary main = MainScreen.open().get();
		// The long press on row 0 starts selection and selects that row, and the tap on row 1 adds
		// the second. The digits of checked_title therefore read 2.
		longPress(main, list(main), 0);
		list(main).findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("2", text(main, R.id.checked_title).replaceAll("\\D+", ""));

		click(main, R.id.checked_delete);
		// The dialog's custom_left button confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_left).performClick();
		MainScreen.settle(main);

		assertNull(Utils.db.getDiary(first));
		assertNull(Utils.db.getDiary(second));
		// Only last month's diary is left, so this month's list shows its empty view and the map
		// picture is gone.
		assertEquals(1, Utils.db.getAllDiaryCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.list_empty).getVisibility());
		assertFalse(map.exists());
	}

	@Test
	public void selectedDiariesMoveToACategory() {
		POPdiary main = MainScreen.open().get();
		long travel = Utils.db.createCategory(new Category("Travel", "category_02", "#3F51B5"));
		longPress(main, list(main), 0);
		// The long-pressed diary is whichever one the adapter shows first, so the other diary is
		// worked out from it.
		long moved = ((DiaryAdapter) list(main).getAdapter()).getItem(0).getID();
		long kept = moved == first ? second : first;

		click(main, R.id.checked_category);
		chooseCategory(main, travel);

		assertEquals(travel, Utils.db.getDiaryCategory(moved).getId());
		// The diary that was not selected keeps category 1.
		assertEquals(1, Utils.db.getDiaryCategory(kept).getId());
	}

	@Test
	public void selectedDiariesAreTagged() {
		Tag tag = new Tag();
		tag.setName("holiday");
		tag.setColor("53477F");
		Utils.db.CreateTag(tag);
		POPdiary main = MainScreen.open().get();
		longPress(main, list(main), 0);
		long tagged = ((DiaryAdapter) list(main).getAdapter()).getItem(0).getID();

		click(main, R.id.checked_tag);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof STagDialog);
		((TagContainerLayout) dialog.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
		// The first tag in the dialog, holiday, is chosen before confirming.
		dialog.findViewById(R.id.positive).performClick();
		MainScreen.settle(main);

		// The chosen tag is written to note_00 between ― marks, and the unselected diary's note_00
		// stays empty.
		assertEquals("―holiday―", Utils.db.getDiary(tagged).getNote_00());
		assertEquals("", Utils.db.getDiary(tagged == first ? second : first).getNote_00());
	}

	// In the category dialog just opened: the row of that category, then OK
	private static void chooseCategory(POPdiary main, long category) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView categories = dialog.findViewById(R.id.dialog_list);
		// The row index is taken from getAllCategoryPos, which the test expects to match the
		// dialog's order.
		int row = 0;
		while (Utils.db.getAllCategoryPos().get(row).getId() != category) row++;
		categories.findViewHolderForAdapterPosition(row).itemView.performClick();
		dialog.findViewById(R.id.positive).performClick();
		MainScreen.settle(main);
	}
}
