/*
 * Runs DiaryDBHelper on a real SQLite database under Robolectric. The tests cover saving, reading,
 * searching, updating and deleting diaries, categories and special days, and opening a file left
 * at version 112. Every call goes through the helper held in Utils.db. The upgrade test closes
 * that helper, rebuilds the file by hand and puts a new helper in its place.
 */
package com.bridavik.sqlite.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridavik.popdiary.AppState;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DiaryDBHelperTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
	}

	/**
	 * Builds an unsaved diary with only the date, a fixed time, the title and the first note set.
	 */
	private static Diary diary(String year, String month, String day, String title, String note) {
		Diary d = new Diary();
		d.setYear(year);
		d.setMonth(month);
		d.setDay(day);
		d.setTime("10:00");
		d.setTitle(title);
		d.setNote_01(note);
		return d;
	}

	@Test
	public void diarySavedReadUpdatedFoundAndDeleted() {
		long categoryId = Utils.db.createCategory(new Category("Travel", "ic_category_01", "blue"));
		// The diary is linked to the category just made, and the returned row id is used for every
		// lookup below.
		long id = Utils.db.CreateDiary(diary("2024", "5", "3", "Rain in the park", "walked home"), categoryId, -1);

		Diary saved = Utils.db.getDiary(id);
		assertEquals("Rain in the park", saved.getTitle());
		assertEquals("Travel", Utils.db.getDiaryCategory(id).getCategoryName());
		// Year and month are passed as numbers here, though the diary stores them as the strings
		// "2024" and "5".
		assertEquals(1, Utils.db.getAllDiary(2024, 5).size());

		Utils.db.CreateDiary(diary("2024", "10", "1", "Office", "rain again"), categoryId, -1);
		// every word must appear somewhere in a diary, in any column
		assertEquals(2, Utils.db.fetchDiary("RAIN").size());
		// Only the first diary has both "rain" and "walked".
		assertEquals(1, Utils.db.fetchDiary("rain walked").size());
		// "park" is only in the first diary and "office" only in the second, so neither holds
		// both.
		assertEquals(0, Utils.db.fetchDiary("park office").size());

		saved.setTitle("Sun in the park");
		assertTrue(Utils.db.updateDiary(saved));
		assertEquals("Sun in the park", Utils.db.getDiary(id).getTitle());
		// newest first: month 10 sorts above month 5
		assertEquals("Office", Utils.db.fetchDiary("").get(0).getTitle());

		assertTrue(Utils.db.deleteDiary(saved));
		assertNull(Utils.db.getDiary(id));
		// A second delete of the same diary finds no row and returns false.
		assertFalse(Utils.db.deleteDiary(saved));
	}

	@Test
	public void categoryAndSpecialDaySavedAndReadBack() {
		long categoryId = Utils.db.createCategory(new Category("Work", "ic_category_02", "red"));
		assertEquals("red", Utils.db.getCategory(categoryId).getCategoryColor());
		// a default category that no longer exists gives way to the first one
		Utils.savePrefs("default_categoryId", categoryId + 1);
		// categoryId + 1 is past the only category, so the lookup returns categoryId.
		assertEquals(categoryId, Utils.getDefaultCategoryId());

		long sdayId = Utils.db.CreateSday(new Sday("ic_sday_01", "Birthday", "2024-05-03", "0", "1", "0", "1"));
		Sday sday = Utils.db.getSday(sdayId);
		assertEquals("Birthday", sday.getSdayName());
		assertEquals("2024-05-03", sday.getSdayDate());
		// The single special day saved here is counted among the reminders.
		assertEquals(1, Utils.db.getAllSdayReminder().size());
	}

	@Test
	public void upgradeFrom112AddsTheFontColumnAndKeepsDiaries() {
		String path = DiaryDBHelper.getDatabasePath();
		// The helper is closed before the file is deleted, so no open connection is still using
		// it.
		Utils.db.close();
		context.deleteDatabase("popdiarydb");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The table has the columns a version-112 diary had and no font column, so the helper must
		// add that column when it next opens the file.
		old.execSQL("CREATE TABLE diary(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT,audio_name TEXT)");
		old.execSQL("INSERT INTO diary(id, year, month, day, title) VALUES (7, '2020', '1', '2', 'Old diary')");
		// The file is stamped as version 112, the version the helper upgrades from when it opens
		// the file.
		old.setVersion(112);
		old.close();

		Utils.db = DiaryDBHelper.reInstance(context);

		assertEquals("Old diary", Utils.db.getDiary(7).getTitle());
		// Selecting font throws if the column is missing. One row back means the old diary is
		// still there.
		Cursor c = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT font FROM diary", null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
