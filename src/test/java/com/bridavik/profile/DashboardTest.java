/*
 * Checks the profile page, and the lists it opens, against four diaries saved in setUp: three
 * today, two of them starred, and one on 1 January of last year. The profile's counts, its
 * twelve-bar monthly chart and the contrast of the chart's text are read first. Then the starred
 * list and the month-category list are checked for rows and counts. Each list is opened through
 * UiSteps as a user taps through the drawer, and is read only once its loading view has gone,
 * including after a diary moves to another category.
 */
package com.bridavik.profile;

import static com.bridavik.popdiary.UiSteps.click;
import static com.bridavik.popdiary.UiSteps.drawer;
import static com.bridavik.popdiary.UiSteps.next;
import static com.bridavik.popdiary.UiSteps.openMain;
import static com.bridavik.popdiary.UiSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.SDialog;
import com.bridavik.lib.chart.charts.BarChart;
import com.bridavik.lib.chart.data.BarDataSet;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() {
		AppState.reset();
		// Every diary gets this one category and the one emotion, so the category list counts all
		// of them.
		long category = Utils.db.createCategory(new Category("Diary", "category_16", "#FFA227"));
		long happy = SavedDiaries.emotion("ic_emoji_01", "Happy", "ic_emoji_11c");
		Calendar today = Calendar.getInstance();
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
		// Stars "1" and "2" put one diary in each of the two star counts checked below; Laundry
		// has no star.
		star(SavedDiaries.diary(y, m, d, "Picnic", "sandwiches"), "1", category, happy);
		star(SavedDiaries.diary(y, m, d, "Exam", "passed"), "2", category, happy);
		SavedDiaries.save(y, m, d, "Laundry", "", category, happy);
		SavedDiaries.save(y - 1, 1, 1, "New year", "", category, happy);
	}

	/**
	 * The star is set on the diary itself before it is saved, so it is stored with the diary.
	 */
	private static void star(Diary diary, String star, long category, long emotion) {
		diary.setStar(star);
		SavedDiaries.save(diary, category, emotion);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void profileCountsChartAndStarredListMatchTheSavedDiaries() {
		POPdiary main = openMain();
		drawer(main, R.id.nav_profile);
		View page = main.findViewById(R.id.profile_view);
		// Total counts all four diaries; monthly and daily count only today's three, since New
		// year lies a year back.
		assertEquals("4", text(page, R.id.profile_stat_total));
		assertEquals("3", text(page, R.id.profile_stat_monthly));
		assertEquals("3", text(page, R.id.profile_stat_daily));
		assertEquals("1", text(page, R.id.p_yellow_count));
		assertEquals("1", text(page, R.id.p_red_count));
		// the last of the twelve monthly bars is this month
		BarDataSet bars = (BarDataSet) ((BarChart) page.findViewById(R.id.profile_chart)).getData().getDataSetByIndex(0);
		// Twelve bars, index 0 to 11, with index 11 holding this month's three diaries.
		assertEquals(12, bars.getEntryCount());
		assertEquals(3f, bars.getEntryForIndex(11).getY(), 0f);
		assertTrue(page.findViewById(R.id.profile_chart).getHeight() > 0);
		// the months under the bars and the counts over them read on the page
		BarChart chart = page.findViewById(R.id.profile_chart);
		// Both the axis labels and the values must reach a contrast of 4.5 against the theme's
		// windowBackground, read as a colour from TypedValue.data.
		TypedValue window = new TypedValue();
		main.getTheme().resolveAttribute(android.R.attr.windowBackground, window, true);
		int background = window.data;
		assertTrue(ColorUtils.calculateContrast(chart.getXAxis().getTextColor(), background) >= 4.5);
		assertTrue(ColorUtils.calculateContrast(chart.getData().getValueTextColor(), background) >= 4.5);

		click(page.findViewById(R.id.p_star_yellow));
		DashboardActivity list = next(main, DashboardActivity.class);
		// The list is read only after its loading view is gone; waitFor runs the main looper for
		// up to five seconds while it waits.
		waitFor(() -> list.findViewById(R.id.dashboard_loading).getVisibility() == View.GONE);
		assertEquals("1", text(list.getWindow().getDecorView(), R.id.dashboard_count));
		RecyclerView rows = list.findViewById(R.id.dashboard_list);
		assertEquals(1, rows.getAdapter().getItemCount());
	}

	@Test
	public void monthCategoryListCountsThatCategorysDiariesEachMonth() {
		DashboardActivity list = openMonthCategoryList();
		RecyclerView rows = list.findViewById(R.id.dashboard_list);
		// this month's header counts the three diaries of today
		assertEquals("3", text(rows.getChildAt(0), R.id.search_header_count));
	}

	@Test
	public void diariesMovedToAnotherCategoryLeaveTheCategoryList() {
		// A second category gives the move dialog a target; it holds no diaries.
		Utils.db.createCategory(new Category("Work", "category_16", "#3F51B5"));
		DashboardActivity list = openMonthCategoryList();
		RecyclerView rows = list.findViewById(R.id.dashboard_list);
		assertEquals(4, rows.getAdapter().getItemCount());

		// one diary picked and moved to Work
		rows.getChildAt(0).performLongClick();
		click(list.findViewById(R.id.checked_category));
		// The dialog's position is an index into getAllCategoryPos, so Work's index is looked up
		// rather than assumed.
		SDialog move = (SDialog) ShadowDialog.getLatestDialog();
		List<Category> categories = Utils.db.getAllCategoryPos();
		for (int i = 0; i < categories.size(); i++) {
			if ("Work".equals(categories.get(i).getCategoryName())) move.setCategoryPosition(i);
		}
		click(move.findViewById(R.id.positive));

		// The moved diary leaves this category's list, which drops from four rows to three, and
		// the count shows the three diaries left.
		assertEquals(3, rows.getAdapter().getItemCount());
		assertEquals("3", text(list.getWindow().getDecorView(), R.id.dashboard_count));
	}

	/** The profile's month category list, loaded and laid out. */
	private DashboardActivity openMonthCategoryList() {
		POPdiary main = openMain();
		drawer(main, R.id.nav_profile);
		click(main.findViewById(R.id.profile_view).findViewById(R.id.p_month_category));
		DashboardActivity list = next(main, DashboardActivity.class);
		waitFor(() -> list.findViewById(R.id.dashboard_loading).getVisibility() == View.GONE);
		RecyclerView rows = list.findViewById(R.id.dashboard_list);
		// The list is measured at 720 wide and up to 2000 high and then laid out, so that
		// getChildAt has rows to return to the tests.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		rows.layout(0, 0, 720, rows.getMeasuredHeight());
		return list;
	}
}
