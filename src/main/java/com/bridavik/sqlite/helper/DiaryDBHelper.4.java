package com.bridavik.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.bridavik.sqlite.table.Diary;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class stores diary entries in the diary table and links them to categories and emotions
 * through separate link rows.
 */
public class DiaryDBHelper extends SQLiteOpenHelper {

    /**
     * This field is shared by all instances, and every query method reads it directly. It must
     * therefore hold an open database before any of them runs.
     */
    private static SQLiteDatabase db = null;

    // Drops every table and recreates the schema
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Names are copied into a list first so that no table is dropped while the cursor over
        // sqlite_master is still being read.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        ArrayList<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Rows are not carried over, so after a downgrade the database holds the fresh schema with
        // no entries.
        onCreate(db);
    }

    //新增一筆日記
    public long CreateDiary(Diary item, long category_id, long emotion_id) {
        ContentValues values = setValuesDiary(item);

        // insert row
        long diary_id = db.insert("diary", null, values);
        // assigning category to diary
        createDiaryCategory(diary_id, category_id);
        // An emotion_id of -1 means no emotion link is written. The category link is always
        // written.
        if (emotion_id != -1) {
            createDiaryEmotion(diary_id, emotion_id);
        }
        return diary_id;
    }

    //更新一筆日記
    public boolean updateDiary(Diary item, long category_id, long emotion_id) {
        ContentValues values = setValuesDiary(item);

        // updating row
        long diary_id = item.getID();
        int count = db.update("diary", values, "id = ?",
                new String[]{String.valueOf(diary_id)});
        updateDiaryCategory(diary_id, category_id);
        if (emotion_id != -1) {
            // An existing emotion link is updated, and otherwise one is created, so an entry first
            // saved without an emotion can gain one later. With -1 any existing link is left as it
            // is.
            if (getUpdateDiaryEmotion(diary_id) != null) {
                updateDiaryEmotion(diary_id, emotion_id);
            } else {
                createDiaryEmotion(diary_id, emotion_id);
            }
        }

        // This is true only when a diary row with this id was changed. The link tables are updated
        // even when no row matched.
        return count == 0 ? false : true;
    }

    /**
     * This writes only the diary row and leaves its category and emotion links untouched.
     */
    public boolean updateDiary(Diary item) {
        ContentValues values = setValuesDiary(item);

        // updating row
        long diary_id = item.getID();
        int count = db.update("diary", values, "id = ?",
                new String[]{String.valueOf(diary_id)});
        return count == 0 ? false : true;
    }

    /**
     * The link rows are removed after the diary row, but the result reflects only whether the
     * diary row was deleted.
     */
    public boolean deleteDiary(Diary d) {
        long diary_id = d.getID();

        // delete diary
        int count = db.delete("diary", "id = ?",
                new String[]{String.valueOf(diary_id)});

        // now delete all childs
        deleteDiaryCategory(diary_id);
        deleteDiaryEmoticon(diary_id);
        return count == 0 ? false : true;
    }

    //獨取一篇日記
    public Diary getDiary(long diary_id) {
        Diary diary = null;
        // diary_id is a long, so concatenating it always yields a plain number in the query.
        String selectQuery = "SELECT * FROM diary WHERE id = " + diary_id;
        Cursor c = db.rawQuery(selectQuery, null);

        // The result stays null when no row has this id.
        if (c != null && c.moveToFirst()) {
            diary = getColumnDiary(c);
        }
        if (c != null)
            c.close();
        return diary;
    }

    /**
     * m is 1-based (1–12), matching the MONTH + 1 values used elsewhere in this class.
     */
    public ArrayList<Diary> getAllDiary(int y, int m) {
        String year = Integer.toString(y);
        String month = Integer.toString(m);
        ArrayList<Diary> diaries = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE year = "
                + year + " AND month = " + month + OrderBy();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                diaries.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return diaries;
    }

    /**
     * ids must not be empty, because with none the condition becomes "AND ()". A diary linked to
     * several of the listed categories is returned once per matching diary_category row.
     */
    public ArrayList<Diary> getAllDiary(int y, int m, ArrayList<Integer> ids) {
        String year = Integer.toString(y);
        String month = Integer.toString(m);
        ArrayList<Diary> diaries = new ArrayList<>();
        StringBuilder buff = new StringBuilder();
        int i = 0;
        for (int id : ids) {
            if (i > 0) {
                buff.append(" OR ");
            }
            // For example, ids [2, 5] build "(dc.category_id = 2) OR (dc.category_id = 5)".
            buff.append("(dc.category_id = " + id + ")");
            i++;
        }
        String selectQuery = "SELECT * FROM diary td, diary_category dc"
                + " WHERE year = " + year + " AND month = " + month
                + " AND (" + buff + ") AND dc.diary_id = td.id" + OrderBy();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                diaries.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return diaries;
    }

    public ArrayList<Diary> getAllDiary(ArrayList<Integer> ids) {
        ArrayList<Diary> diaries = new ArrayList<>();
        StringBuilder buff = new StringBuilder();
        int i = 0;
        for (int id : ids) {
            if (i > 0) {
                buff.append(" OR ");
            }
            buff.append("(dc.category_id = " + id + ")");
            i++;
        }
        String selectQuery = "SELECT * FROM diary td, diary_category dc"
                + " WHERE (" + buff + ") AND dc.diary_id = td.id" + OrderBy();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                diaries.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return diaries;
    }

    /**
     * year and month are inserted verbatim, so they must be numeric text for the comparison to
     * work as in the int version.
     */
    public ArrayList<Diary> getAllDiary(String year, String month) {
        ArrayList<Diary> diaries = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE year = "
                + year + " AND month = " + month + OrderBy();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                diaries.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return diaries;
    }

    public ArrayList<Diary> getAllDiary() {
        ArrayList<Diary> ret = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary" + OrderBy();

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    public ArrayList<Diary> getAllDiaryLimit(boolean order) {
        ArrayList<Diary> ret = new ArrayList<>();
        // When order is true the reverse ordering is used. At most 100 rows are returned either
        // way.
        String selectQuery = "SELECT * FROM diary"
                + (order == true ? OrderByReverse() : OrderBy()) + " LIMIT 100";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    public ArrayList<Diary> getAllDiaryEmotion7Days() {
        String nowYear = "";
        String nowMonth = "";
        String beforeYear = "";
        String beforeMonth = "";
        String nowDay = "";
        Calendar cal = Calendar.getInstance();

        nowYear = Integer.toString(cal.get(Calendar.YEAR));
        nowMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
        nowDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        // Only the year and month are read from the shifted calendar, and the shift rolls across
        // months and years. For example, 3 Jan 2024 minus 7 days gives beforeYear 2023 and
        // beforeMonth 12. The day bound in the query still uses nowDay.
        cal.add(Calendar.DAY_OF_MONTH, -7);
        beforeYear = Integer.toString(cal.get(Calendar.YEAR));
        beforeMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);

        ArrayList<Diary> ret = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE "
                + "(("
                + "year = " + nowYear + " AND month = "
                + nowMonth + " AND CAST(day as integer) <= " + nowDay
                + ") AND ("
                + "year = " + beforeYear + " AND month = "
                + beforeMonth + " AND CAST(day as integer) > " + nowDay
                + "))"
                + " ORDER BY CAST(year as integer) DESC, CAST(month as integer) DESC,"
                + " CAST(day as integer) DESC, time DESC, id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    public ArrayList<Diary> getAllDiaryEmotion1Month() {
        String nowYear = "";
        String nowMonth = "";
        String beforeYear = "";
        String beforeMonth = "";
        String nowDay = "";
        Calendar cal = Calendar.getInstance();

        nowYear = Integer.toString(cal.get(Calendar.YEAR));
        nowMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
        nowDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        // Rows count from the 1st of this month through today, plus rows in the previous month
        // dated after today's day number. For example, on 10 March this covers 1–10 March and 11
        // February to the end of February. The day cutoff reuses nowDay, so on the 31st the
        // previous-month part holds no rows.
        cal.add(Calendar.MONTH, -1);
        beforeYear = Integer.toString(cal.get(Calendar.YEAR));
        beforeMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);

        ArrayList<Diary> ret = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE "
                + "(("
                + "year = " + nowYear + " AND month = "
                + nowMonth + " AND CAST(day as integer) <= " + nowDay
                + ") OR ("
                + "year = " + beforeYear + " AND month = "
                + beforeMonth + " AND CAST(day as integer) > " + nowDay
                + "))"
                + " ORDER BY CAST(year as integer) DESC, CAST(month as integer) DESC,"
                + " CAST(day as integer) DESC, time DESC, id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    public ArrayList<Diary> getAllDiary2Month(int y, int m) {
        Calendar cal = Calendar.getInstance();
        // Day 15 exists in every month, so setting it cannot roll into the next month before one
        // month is subtracted. For example, y=2024 and m=1 gives a previous month of 12 and a
        // previous year of 2023.
        cal.set(y, m - 1, 15);
        cal.add(Calendar.MONTH, -1);
        String beforeYear = Integer.toString(cal.get(Calendar.YEAR));
        String beforeMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);

        String year = Integer.toString(y);
        String month = Integer.toString(m);
        ArrayList<Diary> ret = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE "
                + "(year = " + year + " AND month = " + month + ") OR ("
                + "year = " + beforeYear + " AND month = " + beforeMonth + ")"
                + " ORDER BY CAST(year as integer) DESC, CAST(month as integer) DESC,"
                + " CAST(day as integer) DESC, time DESC, id DESC";

        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    public ArrayList<Diary> getDateDiaryList(String start_date, String end_date) {
        ArrayList<Diary> list = new ArrayList<>();
        // Each date is built four ways because month and day may be stored with or without a
        // leading zero. For example, month 3 and day 7 match only the spelling that pads both,
        // giving 2024-03-07. Month 12 and day 25 match only the unpadded spelling, giving
        // 2024-12-25. A spelling that pads a two-digit value, such as 2024-012-25, is not a valid
        // date for strftime, so that branch yields NULL and does not match.
        String selectQuery = "SELECT * FROM diary WHERE ((strftime('%Y-%m-%d',"
                + " year || '-' || '0' || month || '-' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')) OR (strftime('%Y-%m-%d',"
                + " year || '-' || '0' || month || '-' || '0' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')) OR (strftime('%Y-%m-%d',"
                + " year || '-' || month || '-' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')) OR (strftime('%Y-%m-%d',"
                + " year || '-' || month || '-' || '0' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')))" + OrderByReverse();
        Cursor c = db.rawQuery(selectQuery, null);
        // The count is checked first because the do-while reads the current row before testing
        // moveToNext. An empty cursor must never reach it.
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }

    public ArrayList<Diary> getDateDiaryByCategory(String start_date, String end_date,
                                                   long category) {
        ArrayList<Diary> list = new ArrayList<>();
        // tc.key_id is matched against the category argument and against dc.category_id, so only
        // entries linked to that one category remain.
        String selectQuery = "SELECT * FROM diary td, category tc, diary_category dc WHERE"
                + " (tc.key_id = " + category
                + " AND tc.key_id = dc.category_id AND td.id = dc.diary_id)"
                + " AND ((strftime('%Y-%m-%d',"
                + " year || '-' || '0' || month || '-' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')) OR (strftime('%Y-%m-%d',"
                + " year || '-' || '0' || month || '-' || '0' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')) OR (strftime('%Y-%m-%d',"
                + " year || '-' || month || '-' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')) OR (strftime('%Y-%m-%d',"
                + " year || '-' || month || '-' || '0' || day) BETWEEN DATE('"
                + start_date + "') AND DATE('" + end_date + "')))" + OrderByReverse();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }

    public ArrayList<Diary> getStarDiaryList(String star) {
        ArrayList<Diary> ret = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE star = '" + star + "'" + OrderBy();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    /**
     * Of the entries dated on or after cur, only the first under OrderByReverse() is kept, so the
     * list holds zero or one item. cur must be a date string that DATE() can parse; otherwise
     * nothing matches.
     */
    public ArrayList<Diary> getPreviewFromDiaryByCategory(String cur, long category) {
        ArrayList<Diary> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary td, category tc, diary_category dc WHERE"
                + " (tc.key_id = " + category
                + " AND tc.key_id = dc.category_id AND td.id = dc.diary_id)"
                + " AND ((strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || day) >= DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || '0' || day) >= DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || day) >= DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || '0' || day) >= DATE('" + cur + "'))"
                + ")"
                + OrderByReverse() + " LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }

    /**
     * The comparison is strictly before cur, so an entry dated exactly cur appears only in the
     * From query. The list holds zero or one item.
     */
    public ArrayList<Diary> getPreviewToDiaryByCategory(String cur, long category) {
        ArrayList<Diary> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary td, category tc, diary_category dc WHERE"
                + " (tc.key_id = " + category
                + " AND tc.key_id = dc.category_id AND td.id = dc.diary_id)"
                + " AND ((strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || day) < DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || '0' || day) < DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || day) < DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || '0' || day) < DATE('" + cur + "'))"
                + ")"
                + OrderBy() + " LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }

    /**
     * This has the same four date spellings as the category version but has no category join.
     */
    public ArrayList<Diary> getPreviewFromDiaryList(String cur) {
        ArrayList<Diary> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE (strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || day) >= DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || '0' || day) >= DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || day) >= DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || '0' || day) >= DATE('" + cur + "'))"
                + OrderByReverse() + " LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }

    public ArrayList<Diary> getPreviewToDiaryList(String cur) {
        ArrayList<Diary> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE (strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || day) < DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || '0' || month || '-' || '0' || day) < DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || day) < DATE('" + cur + "'))"
                + " OR " + "(strftime('%Y-%m-%d', "
                + "year || '-' || month || '-' || '0' || day) < DATE('" + cur + "'))"
                + OrderBy() + " LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                list.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return list;
    }

    /**
     * COUNT(*) always yields exactly one row, so the cursor is read without checking moveToFirst.
     */
    public int getAllDiaryCount() {
        String countQuery = "SELECT COUNT(*) FROM diary";
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getDiaryCount(int y, int m) {
        String year = Integer.toString(y);
        String month = Integer.toString(m);
        String countQuery = "SELECT COUNT(*) FROM diary WHERE year = "
                + year + " AND month = " + month;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getDiaryCount(int y, int m, ArrayList<Integer> ids) {
        String year = Integer.toString(y);
        String month = Integer.toString(m);

        StringBuilder buff = new StringBuilder();
        int i = 0;
        for (int id : ids) {
            if (i > 0) {
                buff.append(" OR ");
            }
            buff.append("(dc.category_id = " + id + ")");
            i++;
        }

        // This counts joined link rows, so a diary in two of the listed categories is counted
        // twice. As with the list query, ids must not be empty.
        String countQuery = "SELECT COUNT(*) FROM diary td, diary_category dc WHERE year = "
                + year + " AND month = " + month + " AND (" + buff + ") AND dc.diary_id = td.id";
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getDiaryCount(String year, String month) {
        String countQuery = "SELECT COUNT(*) FROM diary WHERE year = "
                + year + " AND month = " + month;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * star is not quoted here, so it must be a bare SQL value such as digits.
     */
    public int getStarDiaryCount(String star) {
        String countQuery = "SELECT COUNT(*) FROM diary WHERE star = " + star;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getDiaryStarCount(String year, String month, String star) {
        String countQuery = "SELECT COUNT(*) FROM diary WHERE star = " + star
                + " AND year = " + year + " AND month = " + month;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    //setValue
    private ContentValues setValuesDiary(Diary diary) {
        // Every column except id is written, so an update overwrites all stored fields with the
        // item's values, nulls included. On insert, SQLite assigns the id.
        ContentValues values = new ContentValues();
        values.put("year", diary.getYear());
        values.put("month", diary.getMonth());
        values.put("day", diary.getDay());
        values.put("time", diary.getTime());
        values.put("weather", diary.getWeather());
        values.put("title", diary.getTitle());
        values.put("notes", diary.getNotes());
        values.put("note__00", diary.getNote_00());
        values.put("note_01", diary.getNote_01());
        values.put("note_02", diary.getNote_02());
        values.put("note_03", diary.getNote_03());
        values.put("note_04", diary.getNote_04());
        values.put("note_05", diary.getNote_05());
        values.put("note_06", diary.getNote_06());
        values.put("note_07", diary.getNote_07());
        values.put("note_08", diary.getNote_08());
        values.put("note_09", diary.getNote_09());
        values.put("note_10", diary.getNote_10());
        values.put("note_11", diary.getNote_11());
        values.put("photograph_01", diary.getPhotograph_01());
        values.put("photograph_02", diary.getPhotograph_02());
        values.put("photograph_03", diary.getPhotograph_03());
        values.put("photograph_04", diary.getPhotograph_04());
        values.put("photograph_05", diary.getPhotograph_05());
        values.put("photograph_06", diary.getPhotograph_06());
        values.put("photograph_07", diary.getPhotograph_07());
        values.put("photograph_08", diary.getPhotograph_08());
        values.put("photograph_09", diary.getPhotograph_09());
        values.put("photograph_10", diary.getPhotograph_10());
        values.put("photograph_11", diary.getPhotograph_11());
        values.put("star", diary.getStar());
        values.put("bgcolor", diary.getBgColor());
        values.put("primary_photo", diary.getPrimaryPhoto());
        values.put("text_color", diary.getTextColor());
        values.put("text_align", diary.getTextAlign());
        values.put("video_path", diary.getVideoPath());
        values.put("video_title", diary.getVideoTitle());
        values.put("audio_name", diary.getAudioName());
        values.put("location", diary.getLocation());
        values.put("map_path", diary.getMapPath());
        values.put("timestamp_color", diary.getTimestampColor());
        values.put("weather_condition", diary.getWeatherCondition());
        values.put("font", diary.getFont());
        return values;
    }
}
