/*
 * Opens SearchActivity from the main screen's drawer over three saved diaries, two in Travel and
 * one in Work, and checks word search, the category and weather filters, blank input and the
 * cancel button. The word "rain" is expected to match both a title, "Rain in the park", and a
 * text, "rain again". The search and filterByCategory helpers wait until the search_loading view
 * is gone, so each count is read after results settle. The filters combine with the current word,
 * and without a word they list every diary that matches the filter.
 */
package com.bridavik.list;

import static com.bridavik.popdiary.UiSteps.click;
import static com.bridavik.popdiary.UiSteps.drawer;
import static com.bridavik.popdiary.UiSteps.next;
import static com.bridavik.popdiary.UiSteps.openMain;
import static com.bridavik.popdiary.UiSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private long travel;

	@Before
	public void setUp() {
		AppState.reset();
		// The Travel id is kept in a field so the weather test can save one more diary under it.
		travel = Utils.db.createCategory(new Category("Travel", "ic_category_01", "#FF9800"));
		long work = Utils.db.createCategory(new Category("Work", "ic_category_02", "#2196F3"));
		SavedDiaries.emotion("ic_emoji_01", "Happy", "ic_emoji_11c");
		SavedDiaries.save(2024, 5, 3, "Rain in the park", "walked home", travel, -1);
		SavedDiaries.save(2024, 6, 1, "Office", "rain again", work, -1);
		SavedDiaries.save(2024, 7, 9, "Beach", "sunny all day", travel, -1);
	}

	// from the main screen's drawer
	private SearchActivity open() {
		POPdiary main = openMain();
		drawer(main, R.id.nav_search);
		return next(main, SearchActivity.class);
	}

	private static void search(SearchActivity screen, String word) {
		((EditText) screen.findViewById(R.id.search_input)).setText(word);
		click(screen.findViewById(R.id.search_enter));
		// This returns at once if loading is already gone, as when a blank word starts no search.
		waitFor(() -> screen.findViewById(R.id.search_loading).getVisibility() == View.GONE);
	}

	private static int shown(SearchActivity screen) {
		return ((RecyclerView) screen.findViewById(R.id.search_list)).getAdapter().getItemCount();
	}

	private static void filterByCategory(SearchActivity screen, String name) {
		click(screen.findViewById(R.id.search_filter));
		Dialog filter = ShadowDialog.getLatestDialog();
		RecyclerView categories = filter.findViewById(R.id.filter_category_list);
		// The filter dialog's category rows are only bound after the main looper runs, so it is
		// idled before the children are scanned.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < categories.getChildCount(); i++) {
			View item = categories.getChildAt(i);
			if (name.contentEquals(((android.widget.TextView) item.findViewById(R.id.pager_category_name)).getText()))
				item.performClick();
		}
		click(filter.findViewById(R.id.filter_done));
		// Waits for both the reload to finish and the dialog to close, so the count that follows
		// reflects the filter.
		waitFor(() -> screen.findViewById(R.id.search_loading).getVisibility() == View.GONE && !filter.isShowing());
	}

	@Test
	public void wordSearchNarrowedByCategoryFilter() {
		SearchActivity screen = open();
		// With no word entered, all three diaries are listed.
		assertEquals(3, shown(screen));

		search(screen, "rain");
		// Two matches: one by title and one by text.
		assertEquals(2, shown(screen));

		filterByCategory(screen, "Travel");
		// While a filter applies, the filter button shows as selected.
		assertTrue(screen.findViewById(R.id.search_filter).isSelected());
		// The word and the filter combine: of the two "rain" diaries, only the Travel one remains.
		assertEquals(1, shown(screen));
		assertEquals("Rain in the park", ((SearchAdapter) ((RecyclerView) screen.findViewById(R.id.search_list)).getAdapter()).getItem(0).getTitle());
	}

	@Test
	public void emptyWordIsNotSearchedAndCancelClearsThenCloses() {
		SearchActivity screen = open();
		search(screen, "rain");
		assertEquals(2, shown(screen));

		// a blank word starts no search: the last results stay
		search(screen, "   ");
		assertEquals(2, shown(screen));

		// The first cancel only clears the word. The second, on an empty field, finishes the
		// screen.
		click(screen.findViewById(R.id.search_cancel));
		assertEquals("", ((EditText) screen.findViewById(R.id.search_input)).getText().toString());
		assertFalse(screen.isFinishing());
		click(screen.findViewById(R.id.search_cancel));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void filterWithoutWordListsTheFiltersDiaries() {
		SearchActivity screen = open();
		filterByCategory(screen, "Travel");
		// Without a word, the filter lists every Travel diary: the park and the beach.
		assertEquals(2, shown(screen));
	}

	@Test
	public void weatherFilterListsThatWeathersDiaries() {
		com.bridavik.sqlite.table.Diary snowy = SavedDiaries.diary(2024, 12, 24, "Snowman", "cold hands");
		snowy.setWeather("ic_weather_snow");
		SavedDiaries.save(snowy, travel, -1);
		SearchActivity screen = open();
		click(screen.findViewById(R.id.search_filter));
		Dialog filter = ShadowDialog.getLatestDialog();
		// Weather icons in the filter table are found by a tag equal to the icon name.
		click(filter.findViewById(R.id.filter_weather_table).findViewWithTag("ic_weather_snow"));
		click(filter.findViewById(R.id.filter_done));
		waitFor(() -> screen.findViewById(R.id.search_loading).getVisibility() == View.GONE && !filter.isShowing());
		// Only the snowy diary has this weather, so exactly one is listed.
		assertEquals(1, shown(screen));
	}
}
