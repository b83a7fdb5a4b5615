package com.bridavik.sqlite.helper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * Query helpers over the diary tables. Every query goes through the shared static db, and every
 * method fully reads its cursor into a list or count before closing it.
 */
public class DiaryDBHelper extends SQLiteOpenHelper {

    /**
     * Static, so all instances share one handle. No method checks it for null, so it must be
     * assigned before any of them is called.
     */
    private static SQLiteDatabase db;

    public ArrayList<String> getAllAudioList() {
        ArrayList<String> audioList = new ArrayList<>();
        String query = "SELECT audio_name FROM diary" +
                " WHERE audio_name IS NOT NULL AND audio_name != ''" + OrderBy();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String audioNames = cursor.getString(cursor.getColumnIndex("audio_name"));
                // One column can hold several names joined by 〔%〕. Each piece is added as its own
                // entry, so a row holding "a〔%〕b" adds two items.
                String audioName[] = audioNames.split("〔%〕");
                Collections.addAll(audioList, audioName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return audioList;
    }

    public ArrayList<String> getAllFileList() {
        ArrayList<String> audioList = new ArrayList<>();
        String query = "SELECT note_01, primary_photo FROM diary" +
                " WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%〔fil〕%') AND " +
                "(primary_photo IS NOT NULL AND primary_photo != '')" + OrderBy();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Only primary_photo is returned. note_01 serves just to select rows that carry
                // the 〔fil〕 marker.
                String audioNames = cursor.getString(cursor.getColumnIndex("primary_photo"));
                String audioName[] = audioNames.split("〔%〕");
                Collections.addAll(audioList, audioName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return audioList;
    }

    public ArrayList<String> getAllFontList() {
        ArrayList<String> fontList = new ArrayList<>();
        // DISTINCT gives each font once. Empty values and 'Default' are left out, so only
        // explicitly chosen fonts are listed.
        String query = "SELECT DISTINCT font FROM diary WHERE font IS NOT NULL AND font != '' AND font != 'Default'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String ff = cursor.getString(cursor.getColumnIndex("font"));
                fontList.add(ff);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return fontList;
    }

    public ArrayList<String> getAllVideoListOld() {
        ArrayList<String> videoList = new ArrayList<>();
        String query = "SELECT video_path FROM diary" +
                " WHERE video_path IS NOT NULL AND video_path != ''";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Each row holds one path and is not split. No ORDER BY, so the order is whatever
                // SQLite returns.
                String videoNames = cursor.getString(cursor.getColumnIndex("video_path"));
                videoList.add(videoNames);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoList;
    }

    public int getUseFontCount(String fontName) {
        String query = "SELECT COUNT(*) FROM diary WHERE font IS NOT NULL AND font != '' AND font = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fontName)});
        // COUNT(*) always yields exactly one row, so reading column 0 after moveToFirst is valid
        // even when nothing matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0); // gets the count from the cursor
        cursor.close();
        return count;
    }

    public ArrayList<Diary> fetchAllDiaryVideoList(String searchVideo, boolean isCheak) {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();
        where.append("SELECT * FROM diary WHERE video_path IS NOT NULL AND video_path != ''" +
                " AND LOWER(video_title) like '%" + searchVideo.replace("'", "''") + "%'");
        // isCheak true lists oldest first, false lists newest first.
        String id25 = isCheak ? OrderByReverse():OrderBy();
        String query = where + id25;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public ArrayList<Diary> fetchAllDiaryByEmotion(String searchTag, long emotionId, boolean isCheak) {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        where.append("SELECT * FROM diary td, emotion te, diary_emotion de" +
                " WHERE te.emotion_id = " + emotionId + " AND te.emotion_id = de.emotion_id AND td.id = de.diary_id2");
        if (!TextUtils.isEmpty(searchTag)) {

            String replaceString = searchTag.replace("'", "''");

            StringBuilder query1 = new StringBuilder();
            // The whole search text is matched as one phrase here, unlike fetchDiary, which splits
            // it into words. note_01 must also be non-empty to match.
            String note = "((note_01 is not null and note_01 != '') AND note_01 like '%" + replaceString + "%')";
            String title = "title like '%" + replaceString + "%'";
            String notes = "note__00 like '%" + replaceString + "%' OR note_02 like '%" + replaceString + "%' OR note_03 like '%"
                    + replaceString + "%' OR note_04 like '%" + replaceString + "%' OR note_05 like '%" + replaceString + "%' OR "
                    + "note_06 like '%" + replaceString + "%' OR note_07 like '%" + replaceString + "%' OR note_08 like '%"
                    + replaceString + "%' OR note_09 like '%" + replaceString + "%' OR note_10 like '%" + replaceString + "%' OR "
                    + "note_11 like '%" + replaceString + "%'";
            query1.append(note).append(" OR ").append(title).append(" OR ").append(notes);
            where.append(" AND (").append(query1).append(")");
        }

        String id25 = isCheak ? OrderByReverse():OrderBy();
        String query = where + id25;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public ArrayList<Diary> fetchAllDiaryByCategory(String searchKey, long categoryId, boolean isCheak) {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        where.append("SELECT * FROM diary td, category tc, diary_category dc" +
                " WHERE tc.key_id = " + categoryId + " AND tc.key_id =  dc.category_id AND td.id = dc.diary_id");

        if (!TextUtils.isEmpty(searchKey)) {

            String replaceString = searchKey.replace("'", "''");

            StringBuilder query1 = new StringBuilder();
            String note = "((note_01 is not null and note_01 != '') AND note_01 like '%" + replaceString + "%')";
            String title = "title like '%" + replaceString + "%'";
            String notes = "note__00 like '%" + replaceString + "%' OR note_02 like '%" + replaceString + "%' OR note_03 like '%"
                    + replaceString + "%' OR note_04 like '%" + replaceString + "%' OR note_05 like '%" + replaceString + "%' OR "
                    + "note_06 like '%" + replaceString + "%' OR note_07 like '%" + replaceString + "%' OR note_08 like '%"
                    + replaceString + "%' OR note_09 like '%" + replaceString + "%' OR note_10 like '%" + replaceString + "%' OR "
                    + "note_11 like '%" + replaceString + "%'";
            query1.append(note).append(" OR ").append(title).append(" OR ").append(notes);
            where.append(" AND (").append(query1).append(")");
        }
        String id25 = isCheak ? OrderByReverse():OrderBy();
        String query = where.toString() + id25;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public ArrayList<Diary> fetchDiary(String searchKey) throws SQLException {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        if (!TextUtils.isEmpty(searchKey)) {

            String replaceString = searchKey.replace("'", "''");
            // Each whitespace-separated word becomes its own group of OR-ed column tests. The
            // groups are AND-ed, so every word must appear somewhere in the entry. "rain park"
            // needs both words, in any columns.
            String rawSearch[] = replaceString.split("\\s+");

            for (String word : rawSearch) {
                word = word.toLowerCase();

                String title = "lower(title) like '%" + word + "%'";
                String notes = "(lower(note__00) like '%" + word + "%') OR (lower(note_01"
                        + ") like '%" + word + "%') OR (lower(note_02"
                        + ") like '%" + word + "%') OR (lower(note_03"
                        + ") like '%" + word + "%') OR (lower(note_04"
                        + ") like '%" + word + "%') OR (lower(note_05"
                        + ") like '%" + word + "%') OR (lower(note_06"
                        + ") like '%" + word + "%') OR (lower(note_07"
                        + ") like '%" + word + "%') OR (lower(note_08"
                        + ") like '%" + word + "%') OR (lower(note_09"
                        + ") like '%" + word + "%') OR (lower(note_10"
                        + ") like '%" + word + "%') OR (lower(note_11) like '%" + word + "%')";
                String query = title + " OR " + notes;

                // " AND " is only placed between groups, never before the first one.
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("(").append(query).append(")");
            }
        }

        String id25 = OrderBy();
        // With no search text, WHERE is left out and every diary is returned.
        String query = (where.length() > 0) ? "SELECT * FROM diary WHERE " + where + id25
                : "SELECT * FROM diary" + id25;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public ArrayList<Diary> fetchDiaryByFilter(String searchKey, ArrayList<String> weathers, ArrayList<String> colors,
                                               ArrayList<String> filters, ArrayList<String> fonts,
                                               ArrayList<Category> category, int star, int all, int sort, int search, int today) throws SQLException {

        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        // Uses the device's current date in the default time zone.
        Calendar c = new GregorianCalendar();
        String todayMonth = Integer.toString(c.get(Calendar.MONTH) + 1);
        String todayDay = Integer.toString(c.get(Calendar.DAY_OF_MONTH));

        // 1 matches the same day of any month, and 2 matches the same month and day. Any other
        // value adds no date condition.
        switch (today) {
            case 1:
                where.append("day = " + todayDay);
                break;
            case 2:
                where.append("(month = " + todayMonth + " AND day = " + todayDay + ")");
                break;
        }

        // Values inside one group are OR-ed, and the groups are AND-ed with each other. So weather
        // A or B, and also color C, and so on.
        if (!weathers.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < weathers.size(); i++) {
                String weather = String.valueOf(weathers.get(i)).replace("'", "''");
                // " OR " is appended after every value except the last.
                if (i != weathers.size() - 1) {
                    where.append("weather = '").append(weather).append("' OR ");
                } else {
                    where.append("weather = '").append(weather).append("'");
                }
            }
            where.append(")");
        }

        if (!colors.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < colors.size(); i++) {
                String color = String.valueOf(colors.get(i)).replace("'", "''");
                if (i != colors.size() - 1) {
                    where.append("bgcolor = '").append(color).append("' OR ");
                } else {
                    where.append("bgcolor = '").append(color).append("'");
                }
            }
            where.append(")");
        }

        if (!filters.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < filters.size(); i++) {
                // Media filters are AND-ed, so every selected type must be present. The codes are
                // "1" photo, "2" audio, "3" video, "4" 〔fil〕 marker and "5" location.
                switch (filters.get(i)) {
                    case "1":
                        where.append("((photograph_01 IS NOT NULL AND photograph_01 != '')");
                        where.append(" OR ").append("((note_01 not like '〔%') AND (")
                                    .append("photograph_02 IS NOT NULL AND ").append("photograph_02 != '')))");
                        break;
                    case "2":
                        where.append("(audio_name IS NOT NULL AND ").append("audio_name != '')");
                        break;
                    case "3":
                        where.append("(video_path IS NOT NULL AND ").append("video_path != '')");
                        break;
                    case "4":
                        where.append("(note_01 like '%〔fil〕%')");
                        break;
                    case "5":
                        where.append("(location IS NOT NULL AND ").append("location != '')");
                        break;
                }
                if (i != filters.size() - 1) {
                    where.append(" AND ");
                }
            }
            where.append(")");
        }

        if (!fonts.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < fonts.size(); i++) {
                // "Default" also matches rows with a null or empty font, since those show the
                // default font.
                if (fonts.get(i).equals("Default")) {
                    where.append("font IS NULL OR ").append("font = ''").append(" OR ").append("font = '").append(fonts.get(i)).append("'");
                } else {
                    where.append("font = '").append(fonts.get(i).replace("'", "''")).append("'");
                }
                if (i != fonts.size() - 1) {
                    where.append(" OR ");
                }
            }
            where.append(")");
        }

        String table_diary = "diary";
        if (!category.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < category.size(); i++) {
                where.append("(diary_category.category_id = " + (long) category.get(i).getId() + " AND ")
                        .append("diary_category.diary_id = diary.id)");
                if (i != category.size() - 1) {
                    where.append(" OR ");
                }
            }
            where.append(")");
            // diary_category is added to FROM only when categories are given. The query without
            // WHERE below always reads diary alone.
            table_diary = "diary, diary_category";
        }

        // star is compared as text. 1 matches '1' or '2', 2 matches only '1', 3 matches only '2',
        // and anything else adds no condition.
        switch (star) {
            case 1:
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("(").append("star = '1' OR ").append("star = '2')");
                break;
            case 2:
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("star = '1'");
                break;
            case 3:
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("star = '2'");
                break;
        }

        if (!TextUtils.isEmpty(searchKey)) {

            String replaceString = searchKey.replace("'", "''");

            // search 1 matches the whole key as one lowercased phrase. Other values split it into
            // words that must all match.
            if (search == 1) {
                replaceString = replaceString.toLowerCase();
                StringBuilder query1 = new StringBuilder();

                if (where.length() > 0) {
                    where.append(" AND ");
                }

                String title = "lower(title) like '%" + replaceString + "%'";
                // The outer parentheses let this block be OR-ed with the title test as a single
                // unit.
                String notes = "((lower(note__00) like '%" + replaceString + "%') OR (lower(note_01"
                        + ") like '%" + replaceString + "%') OR (lower(note_02"
                        + ") like '%" + replaceString + "%') OR (lower(note_03"
                        + ") like '%" + replaceString + "%') OR (lower(note_04"
                        + ") like '%" + replaceString + "%') OR (lower(note_05"
                        + ") like '%" + replaceString + "%') OR (lower(note_06"
                        + ") like '%" + replaceString + "%') OR (lower(note_07"
                        + ") like '%" + replaceString + "%') OR (lower(note_08"
                        + ") like '%" + replaceString + "%') OR (lower(note_09"
                        + ") like '%" + replaceString + "%') OR (lower(note_10"
                        + ") like '%" + replaceString + "%') OR (lower(note_11) like '%" + replaceString + "%'))";
                query1.append(title).append(" OR ").append(notes);

                // all 1 searches the title only, all 2 searches the notes only, and any other
                // value searches both.
                switch (all) {
                    case 1:
                        where.append("(");
                        where.append(title);
                        where.append(")");
                        break;
                    case 2:
                        where.append("(");
                        where.append(notes);
                        where.append(")");
                        break;
                    default:
                        where.append("(");
                        where.append(query1);
                        where.append(")");
                }
            } else {
                String rawSearch[] = replaceString.split("\\s+");

                for (String word : rawSearch) {
                    word = word.toLowerCase();

                    StringBuilder query1 = new StringBuilder();
                    String title = "lower(title) like '%" + word + "%'";
                    String notes = "(lower(note__00) like '%" + word + "%') OR (lower(note_01"
                            + ") like '%" + word + "%') OR (lower(note_02"
                            + ") like '%" + word + "%') OR (lower(note_03"
                            + ") like '%" + word + "%') OR (lower(note_04"
                            + ") like '%" + word + "%') OR (lower(note_05"
                            + ") like '%" + word + "%') OR (lower(note_06"
                            + ") like '%" + word + "%') OR (lower(note_07"
                            + ") like '%" + word + "%') OR (lower(note_08"
                            + ") like '%" + word + "%') OR (lower(note_09"
                            + ") like '%" + word + "%') OR (lower(note_10"
                            + ") like '%" + word + "%') OR (lower(note_11) like '%" + word + "%')";
                    query1.append(title).append(" OR ").append(notes);

                    if (where.length() > 0) {
                        where.append(" AND ");
                    }
                    switch (all) {
                        case 1:
                            where.append("(");
                            where.append(title);
                            where.append(")");
                            break;
                        case 2:
                            where.append("(");
                            where.append(notes);
                            where.append(")");
                            break;
                        default:
                            where.append("(");
                            where.append(query1);
                            where.append(")");
                            break;
                    }
                }
            }
        }

        String id25;
        // sort 1 lists oldest first; any other value lists newest first.
        if (sort == 1) {
            id25 = OrderByReverse();
        } else {
            id25 = OrderBy();
        }

        String query = (where.length() > 0) ? "SELECT * FROM " + table_diary + " WHERE " + where + id25
                : "SELECT * FROM diary" + id25;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public ArrayList<Diary> fetchTodaysDiary(int today) throws SQLException {

        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        Calendar c = new GregorianCalendar();
        String todayYear = Integer.toString(c.get(Calendar.YEAR));
        String todayMonth = Integer.toString(c.get(Calendar.MONTH) + 1);
        String todayDay = Integer.toString(c.get(Calendar.DAY_OF_MONTH));

        // today must be 1 or 2, because the query below always writes WHERE. 1 gives the same day
        // of month, leaving out the current month of this year. 2 gives the same month and day in
        // earlier or later years.
        switch (today) {
            case 1:
                where.append("day = " + todayDay + " AND NOT (year = " + todayYear + " AND month = " + todayMonth + ")");
                break;
            case 2:
                where.append("(month = " + todayMonth + " AND day = " + todayDay + ") AND NOT year = " + todayYear);
                break;
        }

        String query = "SELECT * FROM diary WHERE " + where.toString() + OrderBy();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public void replaceWeatherIcon(String oldWeather, String newWeather) {

        // replace() rewrites every occurrence of oldWeather inside each weather string in every
        // row, not only exact matches. A null argument is passed as the text "null".
        db.execSQL("UPDATE diary SET weather = replace(weather, ?, ?)",
                new Object[]{String.valueOf(oldWeather), String.valueOf(newWeather)});
    }

    public void deleteEmptyDiary() {
        // Removes only rows that lack at least one date part and also have no title.
        db.execSQL("DELETE FROM diary WHERE ((year IS NULL OR year == '') OR (month IS NULL OR month == '') OR (day IS NULL OR day == '')) AND (title IS NULL OR title == '')");
    }

    public ArrayList<Diary> getDiaryEmptyDate() {

        ArrayList<Diary> diaryList = new ArrayList<>();
        // Matches rows missing any one of year, month or day, oldest first.
        String query = "SELECT * FROM diary WHERE (year IS NULL OR year == '') OR (month IS NULL OR month == '') OR (day IS NULL OR day == '')" + OrderByReverse();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }


    public ArrayList<Diary> getDiaryEmptyData() {
        ArrayList<Diary> diaryList = new ArrayList<>();

        // Stricter than getDiaryEmptyDate. All three date parts and the title must be empty. No
        // ordering is applied.
        String id25 = "SELECT * FROM diary WHERE (year IS NULL OR year == '') AND (month IS NULL OR month == '') AND (day IS NULL OR day == '') AND (title IS NULL OR title == '')";
        Cursor cursor = db.rawQuery(id25, null);
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public ArrayList<Diary> getExistingDiaries(String date) {
        ArrayList<Diary> diaryList = new ArrayList<>();

        // The input must hold a date, a space, then a time, with the date split by "-". Otherwise
        // the indexes below throw.
        String spaceSplit[] = date.split("\\s+");
        String dateSplit[] = spaceSplit[0].split("-");

        String year = dateSplit[0];
        // Leading zeros are stripped because the stored parts are matched as strings. With a date
        // part of "Y-03-07", month becomes "3" and day becomes "7".
        String month = dateSplit[1].replaceFirst("^0*", "");
        String day = dateSplit[2].replaceFirst("^0*", "");
        String time = spaceSplit[1];

        String query = "SELECT * FROM diary" +
                " WHERE year = ? AND month = ?" +
                " AND day = ? AND time = ?";
        Cursor cursor = db.rawQuery(query, new String[]{year, month, day, time});
        if (cursor.moveToFirst()) {
            do {
                Diary diary = getColumnDiary(cursor);
                diaryList.add(diary);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    public boolean isExistingTags(String tagName) {

        String query = "SELECT " +
                "COUNT(*) " +
                "FROM link" +
                " WHERE link_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tagName)});
        // COUNT(*) always returns one row, so the read is valid with zero matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0); // gets the count from the cursor
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    public Category getCategory(String categoryName) {
        String query = "SELECT * FROM category WHERE category_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(categoryName)});
        Category category = null;
        // Returns null when no category has this name. If names repeat, only the first row is
        // used.
        if (cursor != null && cursor.moveToFirst()) {
            category = getColumnCategory(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return category;
    }

    public int shareCount(String note01) {
        String query = "SELECT COUNT(*) FROM diary WHERE note_01 like ?";
        // The value is wrapped in % for a substring match. Any % or _ inside note01 also acts as a
        // LIKE wildcard.
        Cursor cursor = db.rawQuery(query, new String[]{"%" + note01 + "%"});
        cursor.moveToFirst();
        int count = cursor.getInt(0); // gets the count from the cursor
        cursor.close();
        return count;
    }

    private String OrderBy() {
        // Year, month and day are cast to integers so that "10" sorts above "9" instead of below
        // it as text would. Time is compared as text, and id breaks ties so that entries with the
        // same timestamp keep a stable order.
        return " ORDER BY CAST(year as integer) DESC, CAST(month as integer) DESC," + " CAST(day as integer) DESC," + " time DESC," + " id DESC";
    }

    private String OrderByReverse() {
        // Mirror of OrderBy(), giving oldest first with the same tie-break on id.
        return " ORDER BY CAST(year as integer) ASC, CAST(month as integer) ASC," + " CAST(day as integer) ASC," + " time ASC," + " id ASC";
    }

    private String tagQuery() {
        // Matches rows with a non-empty note_01 whose note__00 contains the 〔tag〕 marker.
        return "(note_01 IS NOT NULL AND note_01 != '' AND " + " note__00 like '%〔tag〕%')";
    }
}
