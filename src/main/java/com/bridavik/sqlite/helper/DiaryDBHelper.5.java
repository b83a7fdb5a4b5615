package com.bridavik.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This is the data-access layer for the diary, category, emotion, diary_category, diary_emotion
 * and cover tables. Every method goes through the static db field, so it must be open before any
 * call, and it is shared by all instances.
 */
public class DiaryDBHelper extends SQLiteOpenHelper {

	// Database Helper
	private static SQLiteDatabase db;

	/**
	 * Columns are read by name, so this also works on joined SELECT * rows that include the diary
	 * columns. Every value except id is read as a string, including year, month and day.
	 */
	private Diary getColumnDiary(Cursor c) {
		Diary diary = new Diary();

		diary.setID(c.getInt(c.getColumnIndex("id")));
		diary.setYear(c.getString(c.getColumnIndex("year")));
		diary.setMonth(c.getString(c.getColumnIndex("month")));
		diary.setDay(c.getString(c.getColumnIndex("day")));
		diary.setTime(c.getString(c.getColumnIndex("time")));
		diary.setWeather(c.getString(c.getColumnIndex("weather")));
		diary.setTitle(c.getString(c.getColumnIndex("title")));

		diary.setNotes(c.getString(c.getColumnIndex("notes")));

		diary.setNote_00(c.getString(c
				.getColumnIndex("note__00")));
		diary.setNote_01(c.getString(c
				.getColumnIndex("note_01")));
		diary.setNote_02(c.getString(c
				.getColumnIndex("note_02")));
		diary.setNote_03(c.getString(c
				.getColumnIndex("note_03")));
		diary.setNote_04(c.getString(c
				.getColumnIndex("note_04")));
		diary.setNote_05(c.getString(c
				.getColumnIndex("note_05")));
		diary.setNote_06(c.getString(c
				.getColumnIndex("note_06")));
		diary.setNote_07(c.getString(c
				.getColumnIndex("note_07")));
		diary.setNote_08(c.getString(c
				.getColumnIndex("note_08")));
		diary.setNote_09(c.getString(c
				.getColumnIndex("note_09")));
		diary.setNote_10(c.getString(c
				.getColumnIndex("note_10")));
		diary.setNote_11(c.getString(c
				.getColumnIndex("note_11")));

		diary.setPhotograph_01(c.getString(c
				.getColumnIndex("photograph_01")));
		diary.setPhotograph_02(c.getString(c
				.getColumnIndex("photograph_02")));
		diary.setPhotograph_03(c.getString(c
				.getColumnIndex("photograph_03")));
		diary.setPhotograph_04(c.getString(c
				.getColumnIndex("photograph_04")));
		diary.setPhotograph_05(c.getString(c
				.getColumnIndex("photograph_05")));
		diary.setPhotograph_06(c.getString(c
				.getColumnIndex("photograph_06")));
		diary.setPhotograph_07(c.getString(c
				.getColumnIndex("photograph_07")));
		diary.setPhotograph_08(c.getString(c
				.getColumnIndex("photograph_08")));
		diary.setPhotograph_09(c.getString(c
				.getColumnIndex("photograph_09")));
		diary.setPhotograph_10(c.getString(c
				.getColumnIndex("photograph_10")));
		diary.setPhotograph_11(c.getString(c
				.getColumnIndex("photograph_11")));

		diary.setStar(c.getString(c.getColumnIndex("star")));

		diary.setBgColor(c.getString(c.getColumnIndex("bgcolor")));
		diary.setPrimaryPhoto(c.getString(c.getColumnIndex("primary_photo")));
		diary.setTextColor(c.getString(c.getColumnIndex("text_color")));
		diary.setTextAlign(c.getString(c.getColumnIndex("text_align")));

		diary.setVideoPath(c.getString(c.getColumnIndex("video_path")));
		diary.setVideoTitle(c.getString(c.getColumnIndex("video_title")));
		diary.setAudioName(c.getString(c.getColumnIndex("audio_name")));

		diary.setLocation(c.getString(c.getColumnIndex("location")));
		diary.setMapPath(c.getString(c.getColumnIndex("map_path")));
		diary.setTimestampColor(c.getString(c.getColumnIndex("timestamp_color")));
		diary.setWeatherCondition(c.getString(c.getColumnIndex("weather_condition")));
		diary.setFont(c.getString(c.getColumnIndex("font")));

		return diary;
	}

	// Values of Category Table
	private ContentValues setValuesCategory(Category category) {
		ContentValues values = new ContentValues();
		values.put("category_name", category.getCategoryName());
		values.put("category_account", category.getCategoryAccount());
		values.put("category_image", category.getCategoryImage());
		values.put("category_color", category.getCategoryColor());
		values.put("category_position", category.getCategoryPosition());
		return values;
	}

	// All Column of Category Table
	private Category getColumnCategory(Cursor c) {
		Category category = new Category();

		// The primary key column of category is key_id, not id.
		category.setId((c.getInt(c.getColumnIndex("key_id"))));
		category.setCategoryName((c.getString(c
				.getColumnIndex("category_name"))));
		category.setCategoryAccount((c.getString(c
				.getColumnIndex("category_account"))));
		category.setCategoryImage((c.getString(c
				.getColumnIndex("category_image"))));
		category.setCategoryColor((c.getString(c
				.getColumnIndex("category_color"))));
		category.setCategoryPosition((c.getString(c
				.getColumnIndex("category_position"))));

		return category;
	}

	// Values of Emotion Table
	private ContentValues setValuesEmotion(Emotion emotion) {
		ContentValues values = new ContentValues();
		values.put("emotion_icon", emotion.getEmotionIcon());
		values.put("emotion_name", emotion.getEmotionName());
		values.put("emotion_color", emotion.getEmotionColor());
		values.put("emotion_position", emotion.getEmotionPosition());
		values.put("emotion_visibility", emotion.getEmotionVisibility());
		return values;
	}

	// All Column of Emotion Table
	private Emotion getColumnEmotion(Cursor c) {
		Emotion emotion = new Emotion();

		// The id is read from emotion_id. In joins with diary_emotion both tables have this
		// column, and the join condition makes the two values equal.
		emotion.setId((c.getInt(c.getColumnIndex("emotion_id"))));
		emotion.setEmotionIcon((c.getString(c
				.getColumnIndex("emotion_icon"))));
		emotion.setEmotionName((c.getString(c
				.getColumnIndex("emotion_name"))));
		emotion.setEmotionColor((c.getString(c
				.getColumnIndex("emotion_color"))));
		emotion.setEmotionPosition((c.getString(c
				.getColumnIndex("emotion_position"))));
		emotion.setEmotionVisibility((c.getString(c
				.getColumnIndex("emotion_visibility"))));
		return emotion;
	}

	// Control category Table
	// Create a category
	public long createCategory(Category category) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long rowInserted = 0;
		ContentValues values = setValuesCategory(category);
		rowInserted = db.insert("category", null, values);
		return rowInserted;
	}

	// Updating a category
	public boolean updateCategory(Category category) {
		int rowAffected = 0;
		ContentValues values = setValuesCategory(category);

		rowAffected = db.update("category", values,
				"key_id = ?",
				new String[] { String.valueOf(category.getId()) });
		// This is true when at least one row matched key_id. It is false when the category is not
		// in the table.
		return rowAffected != 0;
	}

	// Deleting a category
	public boolean deleteCategory(Category category) {
		// This is true only when a row with this key_id existed and was deleted. Links in
		// diary_category are not touched here.
		return db.delete("category", "key_id = ?",
				new String[] { String.valueOf(category.getId()) }) != 0;
	}

	// get single category
	public Category getCategory(long categoryId) {
		Category category = null;
		// categoryId is a long, so concatenating it cannot inject text into the query.
		String selectQuery = "SELECT * FROM category WHERE key_id = " + categoryId;

		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null && c.moveToFirst()) {
			category = getColumnCategory(c);
		}
		if (c != null)
			c.close();
		return category;
	}

	// get first category
	public Category getFirstCategory() {
		Category category = null;
		String selectQuery = "SELECT * FROM category"
				+ " ORDER BY category_position ASC, foler_id ASC LIMIT 1";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null && c.moveToFirst()) {
			category = getColumnCategory(c);
		}
		if (c != null)
			c.close();
		return category;
	}

	// get all category count
	public int getAllCategoryCount() {
		// COUNT(*) always yields exactly one row, even for an empty table, so moveToFirst needs no
		// check here.
		int count = 0;
		String countQuery = "SELECT COUNT(*) FROM category";
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	// get all category
	public ArrayList<Category> getAllCategory() {
		ArrayList<Category> listCategory = new ArrayList<Category>();

		String selectQuery = "SELECT * FROM category";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Category category = getColumnCategory(c);
				listCategory.add(category);
			} while (c.moveToNext());
		}
		c.close();
		return listCategory;
	}

	// get all asc category
	public ArrayList<Category> getAllCategoryPos() {
		ArrayList<Category> listCategory = new ArrayList<Category>();

		String selectQuery = "SELECT * FROM category"
				+ " ORDER BY CAST(category_position as integer) ASC, key_id ASC";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Category category = getColumnCategory(c);
				listCategory.add(category);
			} while (c.moveToNext());
		}
		c.close();
		return listCategory;
	}

	// get all category by month
	public ArrayList<Category> getAllCategoryByMonth(int year, int month) {

		String Year = Integer.toString(year);
		String Month = Integer.toString(month);

		ArrayList<Category> listCategory = new ArrayList<Category>();

		// This returns one Category per diary in the month, so a category used by several diaries
		// appears more than once. Only category columns are read from the joined row.
		String selectQuery = "SELECT * FROM diary td, diary_category dc, category tc WHERE "
				+ "year = " + Year + " AND month = " + Month
				+ " AND td.id = dc.diary_id AND dc.category_id = tc.key_id";
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Category category = getColumnCategory(c);
				listCategory.add(category);
			} while (c.moveToNext());
		}
		c.close();
		return listCategory;
	}

	// Control DiaryCategory Table
	// create a DiaryCategory
	public long createDiaryCategory(long diaryId, long categoryId) {
		long rowInserted = 0;

		ContentValues values = new ContentValues();

		values.put("diary_id", diaryId);
		values.put("category_id", categoryId);
		rowInserted = db.insert("diary_category", null,
				values);
		return rowInserted;
	}

	// Update diary category
	public int updateDiaryCategory(long diaryId, long categoryId) {
		int rowAffected = 0;

		ContentValues values = new ContentValues();
		values.put("category_id", categoryId);
		rowAffected = db
				.update("diary_category",
						values,
						"diary_id = ?",
						new String[] { String.valueOf(diaryId) });
		return rowAffected;
	}

	// Deleting diary categoryId
	public void deleteDiaryCategory(long diaryId) {
		db.delete("diary_category",
				"diary_id = ?",
				new String[] { String.valueOf(diaryId) });
	}

	// get which category belong to diary
	public Category getDiaryCategory(long diaryId) {
		Category category = null;
		String selectQuery = "SELECT * FROM category tc, diary_category dc WHERE "
				+ "dc.diary_id = " + diaryId
				+ " AND dc.category_id = tc.key_id";

		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.moveToFirst()) {
			category = getColumnCategory(c);
		}

		// With no linked category, this falls back to the category whose key_id is 1. If that row
		// is missing too, the result is null.
		if (category == null) {
			category = getCategory(1L);
		}

		if (c != null)
			c.close();
		return category;
	}

	// return all diary which belong to category
	public ArrayList<Diary> getAllDiaryByCategory(long categoryId) {
		ArrayList<Diary> diaryList = new ArrayList<Diary>();

		String selectQuery = "SELECT * FROM diary td, diary_category dc WHERE "
				+ "dc.category_id = " + categoryId
				+ " AND dc.diary_id = td.id" + OrderBy();

		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				Diary diary = getColumnDiary(c);
				diaryList.add(diary);
			} while (c.moveToNext());
		}
		c.close();

		return diaryList;
	}

	// get all diary count by category
	public int getAllDiaryCountByCategory(long categoryId) {
		int count = 0;
		String countQuery = "SELECT COUNT(*) FROM diary td, diary_category dc WHERE "
				+ "dc.category_id = " + categoryId
				+ " AND dc.diary_id = td.id";
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	// get all diary count by category and year month
	public int getCategoryDiaryCount(long categoryId, String year, String month) {
		int count = 0;
		String countQuery = "SELECT COUNT(*) FROM diary td, diary_category dc WHERE "
				+ "dc.category_id = " + categoryId
				+ " AND dc.diary_id = td.id AND year = " + year
				+ " AND month = " + month;
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	// Control emotion Table
	// Create a emotion
	public long createEmotion(Emotion emotion) {
		long rowInserted = 0;
		ContentValues values = setValuesEmotion(emotion);
		rowInserted = db.insert("emotion", null, values);
		return rowInserted;
	}

	// Updating a emotion
	public boolean updateEmotion(Emotion emotion) {
		int rowAffected = 0;
		ContentValues values = setValuesEmotion(emotion);

		rowAffected = db.update("emotion", values,
				"emotion_id = ?",
				new String[] { String.valueOf(emotion.getId()) });
		return rowAffected != 0;
	}

	// get single emotion
	public Emotion getEmotion(long emotionId) {
		String selectQuery = "SELECT * FROM emotion WHERE emotion_id = " + emotionId;
		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null)
			c.moveToFirst();

		Emotion emotion = getColumnEmotion(c);

		if (c != null)
			c.close();
		return emotion;
	}

	// get single emotion by icon name
	public Emotion getEmotion(String emotionIcon) {
		String selectQuery = "SELECT * FROM emotion WHERE emotion_icon = ?";

		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(emotionIcon) });

		if (c != null)
			c.moveToFirst();

		Emotion emotion = getColumnEmotion(c);

		if (c != null)
			c.close();
		return emotion;
	}

	// get all emotion count
	public int getAllEmotionCount() {
		int count = 0;
		String countQuery = "SELECT COUNT(*) FROM emotion";
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	// get all emotion
	public ArrayList<Emotion> getAllEmotion() {
		ArrayList<Emotion> listEmotion = new ArrayList<Emotion>();

		String selectQuery = "SELECT * FROM emotion";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Emotion emotion = getColumnEmotion(c);
				listEmotion.add(emotion);
			} while (c.moveToNext());
		}
		c.close();
		return listEmotion;
	}

	// get all asc emotion
	public ArrayList<Emotion> getAllEmotionPos() {
		ArrayList<Emotion> listEmotion = new ArrayList<Emotion>();

		String selectQuery = "SELECT * FROM emotion"
				+ " ORDER BY CAST(emotion_position as integer) ASC, emotion_id ASC";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Emotion emotion = getColumnEmotion(c);
				listEmotion.add(emotion);
			} while (c.moveToNext());
		}
		c.close();
		return listEmotion;
	}

	// get list emotion visibility
	public ArrayList<Emotion> getAllEmotionVisiblePos() {
		ArrayList<Emotion> listEmotion = new ArrayList<Emotion>();

		String selectQuery = "SELECT * FROM emotion"
				+ " WHERE (emotion_visibility IS NULL OR emotion_visibility == '')"
				+ " OR (emotion_visibility == '0')"
				+ " ORDER BY CAST(emotion_position as integer) ASC, emotion_id ASC";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Emotion emotion = getColumnEmotion(c);
				listEmotion.add(emotion);
			} while (c.moveToNext());
		}
		c.close();
		return listEmotion;
	}

	// get list emotion hide
	public ArrayList<Emotion> getAllEmotionHidePos() {
		ArrayList<Emotion> listEmotion = new ArrayList<Emotion>();

		String selectQuery = "SELECT * FROM emotion"
				+ " WHERE (emotion_visibility IS NOT NULL AND emotion_visibility != '')"
				+ " AND (emotion_visibility == '1')"
				+ " ORDER BY CAST(emotion_position as integer) ASC, emotion_id ASC";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Emotion emotion = getColumnEmotion(c);
				listEmotion.add(emotion);
			} while (c.moveToNext());
		}
		c.close();
		return listEmotion;
	}

	// get list emotion by month and year
	public ArrayList<Emotion> getAllEmotionByMonth(int year, int month) {

		String Year = Integer.toString(year);
		String Month = Integer.toString(month);

		ArrayList<Emotion> listEmotion = new ArrayList<Emotion>();

		// This returns one Emotion per linked diary in the month, so repeated emotions appear
		// repeatedly; callers can count them this way. Year and month are compared as unquoted
		// numbers.
		String selectQuery = "SELECT * FROM diary td, diary_emotion de, emotion te WHERE "
				+ "year = " + Year + " AND month = " + Month
				+ " AND td.id = de.diary_id2 AND de.emotion_id = te.emotion_id";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Emotion emotion = getColumnEmotion(c);
				listEmotion.add(emotion);
			} while (c.moveToNext());
		}
		c.close();
		return listEmotion;
	}

	// get list emotion by year
	public ArrayList<Emotion> getAllEmotionByYear(int year) {
		String Year = Integer.toString(year);

		ArrayList<Emotion> listEmotion = new ArrayList<Emotion>();

		// Like getAllEmotionByMonth but over the whole year, so one entry is returned per linked
		// diary.
		String selectQuery = "SELECT * FROM diary td, diary_emotion de, emotion te WHERE "
				+ "year = " + Year
				+ " AND td.id = de.diary_id2 AND de.emotion_id = te.emotion_id";

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Emotion emotion = getColumnEmotion(c);
				listEmotion.add(emotion);
			} while (c.moveToNext());
		}
		c.close();
		return listEmotion;
	}

	// Control diary emotion Table
	// Create a diary emotion
	public long createDiaryEmotion(long diaryId, long emotionId) {
		long rowInserted = 0;

		ContentValues values = new ContentValues();
		values.put("diary_id2", diaryId);
		values.put("emotion_id", emotionId);
		rowInserted = db.insert("diary_emotion", null, values);
		return rowInserted;
	}

	// Update diary emotionId
	public int updateDiaryEmotion(long diaryId, long emotionId) {
		int rowAffected = 0;

		ContentValues values = new ContentValues();
		values.put("emotion_id", emotionId);
		rowAffected = db
				.update("diary_emotion",
						values,
						"diary_id2 = ?",
						new String[] { String.valueOf(diaryId) });
		return rowAffected;
	}

	// Deleting diary emotionId
	public void deleteDiaryEmoticon(long diaryId) {
		db.delete("diary_emotion",
				"diary_id2 = ?",
				new String[] { String.valueOf(diaryId) });
	}

	// get which emotion belong to diary, falling back to the default emotion
	public Emotion getDiaryEmotion(long diaryId) {
		Emotion emotion = null;

		String selectQuery = "SELECT * FROM emotion te, diary_emotion de WHERE "
				+ "de.diary_id2 = " + diaryId
				+ " AND de.emotion_id = te.emotion_id";

		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			emotion = getColumnEmotion(c);
		}

		// With no linked emotion, this falls back to the emotion with icon "ic_emoji_01". Use
		// getUpdateDiaryEmotion when "no emotion set" must be told apart from the default.
		if (emotion == null) {
			emotion = getEmotion("ic_emoji_01");
		}

		if (c != null)
			c.close();
		return emotion;
	}

	// get which emotion belong to diary
	public Emotion getUpdateDiaryEmotion(long diaryId) {
		Emotion emotion = null;

		String selectQuery = "SELECT * FROM emotion te, diary_emotion de WHERE "
				+ "de.diary_id2 = " + diaryId
				+ " AND de.emotion_id = te.emotion_id";

		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.moveToFirst()) {
			emotion = getColumnEmotion(c);
		}

		if (c != null)
			c.close();
		// There is no fallback here: null means the diary has no linked emotion.
		return emotion;
	}

	// get all diary which contains emotion
	public ArrayList<Diary> getAllDiaryByEmotion(long emotionId) {
		ArrayList<Diary> diaryList = new ArrayList<Diary>();

		String selectQuery = "SELECT * FROM diary td, diary_emotion de WHERE "
				+ "de.emotion_id = " + emotionId
				+ " AND de.diary_id2 = td.id"
				+ OrderBy();

		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				Diary diary = getColumnDiary(c);
				diaryList.add(diary);
			} while (c.moveToNext());
		}
		c.close();

		return diaryList;
	}

	// get all diary which contains emotion in the given month and the month before
	public ArrayList<Diary> getAllDiaryByEmotion2Month(long emotionId, int year,
													   int month) {

		Calendar todaymonth = Calendar.getInstance();
		// Day 15 exists in every month, so set() never rolls over into the next month before the
		// shift. Example: year 2024, month 1 sets Calendar month 0; adding -1 month gives December
		// 2023, so LastYear is "2023" and LastMonth is "12".
		todaymonth.set(year, (month - 1), 15);
		todaymonth.add(Calendar.MONTH, -1);
		String LastYear = Integer.toString(todaymonth.get(Calendar.YEAR));
		String LastMonth = Integer
				.toString(todaymonth.get(Calendar.MONTH) + 1);

		String toYear = Integer.toString(year);
		String toMonth = Integer.toString(month);

		ArrayList<Diary> diaryList = new ArrayList<Diary>();

		String selectQuery = "SELECT * FROM diary td, diary_emotion de WHERE "
				+ "de.emotion_id = " + emotionId
				+ " AND de.diary_id2 = td.id"
				+ " AND ((td.year = " + toYear + " AND td.month = " + toMonth + ") OR "
				+ "(td.year = " + LastYear + " AND td.month = " + LastMonth + "))"
				+ " ORDER BY CAST(year as integer) DESC, "
				+ "CAST(month as integer) DESC, "
				+ "CAST(day as integer) DESC, time DESC, id DESC";

		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				Diary diary = getColumnDiary(c);
				diaryList.add(diary);
			} while (c.moveToNext());
		}
		c.close();

		return diaryList;
	}

	// get all diary count by emotion
	public int getEmotionDiaryCount(long emotionId) {
		int count = 0;
		String countQuery = "SELECT COUNT(*) FROM diary td, diary_emotion de WHERE "
				+ "de.emotion_id = " + emotionId
				+ " AND de.diary_id2 = td.id";
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * Year and month are inserted into the SQL verbatim, so they must be plain numeric text such
	 * as "2024" and "3".
	 */
	public int getEmotionDiaryCount(long emotionId, String year, String month) {
		int count = 0;

		String countQuery = "SELECT COUNT(*) FROM diary td, diary_emotion de WHERE "
				+ "de.emotion_id = " + emotionId
				+ " AND de.diary_id2 = td.id AND year = " + year
				+ " AND month = " + month;
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	public int getAllEmotionDiaryCount() {
		int count = 0;
		// This counts link rows, not distinct diaries or emotions, so a diary linked twice is
		// counted twice.
		String countQuery = "SELECT COUNT(emotion_id) FROM diary_emotion"
				+ " WHERE emotion_id IS NOT NULL";
		Cursor c = db.rawQuery(countQuery, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	// This method to create cover
	public long CreateCover(Cover userCover) {
		long rowInserted = 0;

		ContentValues values = new ContentValues();
		// cover_id is written explicitly, so the caller chooses the row id that getCover looks up
		// later.
		values.put("cover_id", userCover.getId());
		values.put("cover_name", userCover.getCoverName());
		values.put("cover_account", userCover.getCoverAccount());
		values.put("cover_avata", userCover.getCoverAvatar());
		values.put("cover_background", userCover.getCoverBackground());
		values.put("cover_memo", userCover.getCoverMemo());
		values.put("cover_memo_02", userCover.getCoverMemo_02());

		rowInserted = db.insert("cover", null, values);
		return rowInserted;
	}

	// Get cover selected by ID
	public Cover getCover(long coverId) {
		// This returns null when no cover has this id.
		Cover userCover = null;

		String selectQuery = "SELECT * FROM cover WHERE cover_id = " + coverId;

		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();

			userCover = new Cover();

			userCover.setId(c.getInt(c.getColumnIndex("cover_id")));
			userCover.setCoverName(c.getString(c
					.getColumnIndex("cover_name")));
			userCover.setCoverAccount(c.getString(c
					.getColumnIndex("cover_account")));
			userCover.setCoverAvatar(c.getString(c
					.getColumnIndex("cover_avata")));
			userCover.setCoverBackground(c.getString(c
					.getColumnIndex("cover_background")));
			userCover.setCoverMemo(c.getString(c
					.getColumnIndex("cover_memo")));
			userCover.setCoverMemo_02(c.getString(c
					.getColumnIndex("cover_memo_02")));

			c.close();
		}
		return userCover;
	}

}
