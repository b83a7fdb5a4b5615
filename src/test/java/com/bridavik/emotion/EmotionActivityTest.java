/*
 * Tests the emotion screens reached from the main drawer: the grid with counts, the group list an
 * emotion opens, the month and year bar chart, renaming, selecting, hiding and reordering. setUp
 * adds three emotions and one category and saves two Sad diaries and one Happy diary for today. It
 * also moves a Calm diary to another month of the same year. Tests open the screen through open
 * and find grid cells by their shown name with item. Screens the grid starts are built from their
 * intents, and their results are passed back by hand.
 */
package com.bridavik.emotion;

import static com.bridavik.popdiary.UiSteps.click;
import static com.bridavik.popdiary.UiSteps.drawer;
import static com.bridavik.popdiary.UiSteps.next;
import static com.bridavik.popdiary.UiSteps.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.chart.charts.HorizontalBarChart;
import com.bridavik.lib.chart.data.BarDataSet;
import com.bridavik.lib.chart.data.BarEntry;
import com.bridavik.list.GroupActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.popdiary.UiSteps;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EmotionActivityTest {
	/**
	 * Id of the Sad emotion, kept so the rename test can load that row again.
	 */
	private long sad;

	@Before
	public void setUp() {
		AppState.reset();
		long happy = SavedDiaries.emotion("ic_emoji_01", "Happy", "ic_emoji_11c");
		sad = SavedDiaries.emotion("ic_emoji_02", "Sad", "ic_emoji_20c");
		SavedDiaries.emotion("ic_emoji_03", "Calm", "ic_emoji_06c");
		long category = Utils.db.createCategory(new Category("Daily", "ic_category_01", "#FF9800"));
		diary("Lost keys", category, sad);
		diary("Rainy walk", category, sad);
		diary("Birthday", category, happy);
		// the same year, another month: only the year's chart counts it
		long calm = Utils.db.getEmotion("ic_emoji_03").getId();
		Diary other = diary("Quiet evening", category, calm);
		// The month is stored 1-based, so setting "1" moves the diary except in January; then
		// Calendar.MONTH is 0 and "2" is used. In March, for example, it goes from "3" to "1".
		other.setMonth(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) == 0 ? 2 : 1));
		// Saves the changed month so the Calm diary counts only for the year.
		Utils.db.updateDiary(other, category, calm);
	}

	private static Diary diary(String title, long category, long emotion) {
		Calendar today = Calendar.getInstance();
		// Each diary is dated today, with Calendar.MONTH plus one to match the 1-based month.
		Diary d = SavedDiaries.diary(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), title, "");
		SavedDiaries.save(d, category, emotion);
		return d;
	}

	// from the main screen's drawer
	private static EmotionActivity open() {
		POPdiary main = openMain();
		drawer(main, R.id.nav_emotion);
		return next(main, EmotionActivity.class);
	}

	private static View item(Activity screen, String name) {
		// Only cells the RecyclerView has laid out are its children, so an emotion outside the
		// visible grid is not found.
		RecyclerView grid = screen.findViewById(R.id.emotion_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (name.contentEquals(((TextView) child.findViewById(R.id.emotion_name)).getText())) return child;
		}
		// The message names the emotion that was expected but not shown.
		throw new AssertionError(name + " not shown");
	}

	@Test
	public void emotionOpensItsDiaries() {
		EmotionActivity screen = open();
		// the pie chart lies on screen under the toolbar
		assertTrue(screen.findViewById(R.id.emotion_chart).getGlobalVisibleRect(new Rect()));
		// Sad shows 2, one for each Sad diary saved in setUp.
		assertEquals("2", ((TextView) item(screen, "Sad").findViewById(R.id.emotion_count)).getText().toString());

		click(item(screen, "Sad"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
		// The group screen is built from the started intent, so it shows the Sad emotion's
		// diaries.
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class, next).setup().get();

		assertEquals("Sad", ((TextView) group.findViewById(R.id.group_on_name)).getText().toString());
		assertEquals("2", ((TextView) group.findViewById(R.id.group_on_count)).getText().toString());
		// Header name, count and list size all agree on the two Sad diaries.
		assertEquals(2, ((RecyclerView) group.findViewById(R.id.group_list)).getAdapter().getItemCount());
	}

	private static String bars(EmotionChartActivity chart) {
		BarDataSet set = (BarDataSet) ((HorizontalBarChart) chart.findViewById(R.id.barChart)).getData().getDataSetByIndex(0);
		StringBuilder shown = new StringBuilder();
		// the most frequent emotion has the last slot, drawn at the top
		for (int i = set.getEntryCount() - 1; i >= 0; i--) {
			BarEntry bar = set.getEntryForIndex(i);
			// Bars with a zero value are skipped, so emotions without diaries drop out. Labels and
			// counts are joined as in Sad=2.
			if (bar.getY() > 0) shown.append(bar.getLabel()).append('=').append((int) bar.getY()).append(' ');
		}
		return shown.toString().trim();
	}

	@Test
	public void emotionChartCountsTheMonthsAndTheYearsDiaries() {
		EmotionActivity screen = open();
		click(screen.findViewById(R.id.action_item_03));
		Intent next = shadowOf(screen).getNextStartedActivity();
		EmotionChartActivity chart = Robolectric.buildActivity(EmotionChartActivity.class, next).setup().get();
		// The month view counts only the three diaries dated this month; the year view adds the
		// Calm diary moved to another month.
		assertEquals("Sad=2 Happy=1", bars(chart));

		click(chart.findViewById(R.id.action_year));
		assertEquals("Sad=2 Happy=1 Calm=1", bars(chart));
	}

	@Test
	public void emotionRenamedInItsEditor() {
		EmotionActivity screen = open();
		// After action_item_01, tapping Sad starts EditEmotion.
		click(screen.findViewById(R.id.action_item_01));
		click(item(screen, "Sad"));

		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(EditEmotion.class.getName(), edit.getComponent().getClassName());
		EditEmotion editor = Robolectric.buildActivity(EditEmotion.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.edit_emotion_name)).setText("Gloomy");
		click(editor.findViewById(R.id.edit_emotion_save));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Handing the editor's result back lets the grid show the new name. The colour stays as
		// setUp gave it while the name changes.
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		ShadowLooper.idleMainLooper();
		Emotion renamed = Utils.db.getEmotion(sad);
		assertEquals("Gloomy", renamed.getEmotionName());
		assertEquals("ic_emoji_20c", renamed.getEmotionColor());
		assertNotNull(item(screen, "Gloomy"));
	}

	@Test
	public void selectAllTurnsOnWhenEveryEmotionButTheDefaultIsChosen() {
		EmotionActivity screen = open();
		// action_item_02 turns on selection, and the grid holds all three emotions.
		click(screen.findViewById(R.id.action_item_02));
		RecyclerView grid = screen.findViewById(R.id.emotion_grid);
		assertEquals(3, grid.getChildCount());
		// Happy has the default icon, which can't be chosen
		click(item(screen, "Sad"));
		click(item(screen, "Calm"));
		View all = screen.findViewById(R.id.checked_all);
		// Choosing the two emotions that can be chosen turns on checked_all.
		assertTrue(all.isSelected());

		click(all);
		assertFalse(all.isSelected());
		// Tapping checked_all again clears every choice.
		assertEquals("0 selected", ((TextView) screen.findViewById(R.id.checked_title)).getText().toString());
	}

	@Test
	public void allChosenEmotionsAreHiddenButTheDefault() {
		EmotionActivity screen = open();
		click(screen.findViewById(R.id.action_item_02));
		click(screen.findViewById(R.id.checked_all));
		// Select all, then delete, hides the chosen emotions, and Happy, with the default icon,
		// stays visible.
		click(screen.findViewById(R.id.checked_delete));

		ArrayList<Emotion> shown = Utils.db.getAllEmotionVisiblePos();
		assertEquals(1, shown.size());
		assertEquals("Happy", shown.get(0).getEmotionName());
	}

	@Test
	public void emotionDraggedToTheFront() {
		EmotionActivity screen = open();
		RecyclerView grid = screen.findViewById(R.id.emotion_grid);
		View calm = item(screen, "Calm");
		View happy = item(screen, "Happy");
		// The drag starts at the centre of the Calm cell.
		float[] from = {calm.getLeft() + calm.getWidth() / 2f, calm.getTop() + calm.getHeight() / 2f};
		// let go a little past the first emotion's middle, as a finger does
		float[] to = {happy.getLeft() + happy.getWidth() / 4f, happy.getTop() + happy.getHeight() / 2f};
		UiSteps.holdAndDrag(grid, from[0], from[1], to[0], to[1]);

		// The saved order puts Calm first, with Happy and Sad behind it.
		ArrayList<Emotion> order = Utils.db.getAllEmotionVisiblePos();
		assertEquals("Calm", order.get(0).getEmotionName());
		assertEquals("Happy", order.get(1).getEmotionName());
		assertEquals("Sad", order.get(2).getEmotionName());
	}
}
