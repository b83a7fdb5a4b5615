package com.bridavik.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Link;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the cover, sday, link and diary tables. Tags are also kept in link. Each row is
 * mapped to a plain object and the cursor is closed afterwards.
 */
public class DiaryDBHelper extends SQLiteOpenHelper {

    /**
     * Every query uses this field directly, so it must hold an open database before any method
     * runs. Being static, it is shared by all helper instances.
     */
    private static SQLiteDatabase db;

    // ================================================================
    // cover table query
    public ArrayList<Cover> getAllCover() {
        ArrayList<Cover> covers = new ArrayList<Cover>();
        String selectQuery = "SELECT * FROM cover";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is false on an empty result, which returns an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                Cover td = new Cover();
                td.setId(cursor.getInt(cursor.getColumnIndex("cover_id")));
                td.setCoverName((cursor.getString(cursor.getColumnIndex("cover_name"))));
                td.setCoverAccount((cursor.getString(cursor.getColumnIndex("cover_account"))));
                td.setCoverAvatar((cursor.getString(cursor.getColumnIndex("cover_avata"))));
                td.setCoverBackground((cursor.getString(cursor.getColumnIndex("cover_background"))));
                td.setCoverMemo((cursor.getString(cursor.getColumnIndex("cover_memo"))));
                td.setCoverMemo_02((cursor.getString(cursor.getColumnIndex("cover_memo_02"))));
                covers.add(td);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return covers;
    }

    public boolean updateCover(Cover cover) {

        ContentValues values = new ContentValues();
        values.put("cover_name", cover.getCoverName());
        values.put("cover_account", cover.getCoverAccount());
        values.put("cover_avata", cover.getCoverAvatar());
        values.put("cover_background", cover.getCoverBackground());
        values.put("cover_memo", cover.getCoverMemo());
        values.put("cover_memo_02", cover.getCoverMemo_02());

        // 更新记录
        return db.update("cover", values, "cover_id = ?", new String[]{String.valueOf(cover.getId())}) != 0;
    }

    // sday table query
    public long CreateSday(Sday sday) {
        ContentValues values = setValuesSday(sday);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert("sday", null, values);
    }

    public boolean updateSday(Sday sday) {
        ContentValues values = setValuesSday(sday);
        return db.update("sday", values, "sday_id = ?", new String[]{String.valueOf(sday.getId())}) != 0;
    }

    public boolean deleteSday(Sday sday) {
        return db.delete("sday", "sday_id = ?", new String[]{String.valueOf(sday.getId())}) != 0;
    }

    public Sday getSday(long noteId) {
        Sday sday = null;

        String selectQuery = "SELECT * FROM sday WHERE sday_id = " + noteId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor == null) {
            return null;
        }
        // Returns null when no row has this id.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            sday = getColumnSday(cursor);
            cursor.close();
        }

        return sday;
    }

    public ArrayList<Sday> getAllSday() {
        ArrayList<Sday> sdays = new ArrayList<Sday>();
        String selectQuery = "SELECT * FROM sday";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                sdays.add(getColumnSday(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sdays;
    }

    public ArrayList<Sday> getAllSdayReminder() {
        ArrayList<Sday> sdays = new ArrayList<Sday>();
        String selectQuery = "SELECT * FROM sday WHERE "
                + "sday_reminder IS NOT NULL AND sday_reminder != '' AND "
                + "sday_reminder != '0'";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                sdays.add(getColumnSday(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sdays;
    }

    private ContentValues setValuesSday(Sday sday) {
        ContentValues values = new ContentValues();
        values.put("sday_icon", sday.getSdayIcon());
        values.put("sday_name", sday.getSdayName());
        values.put("sday_date", sday.getSdayDate());
        values.put("sday_lunar", sday.getSdayLunar());
        values.put("sday_set1", sday.getSdaySet1());
        values.put("sday_set2", sday.getSdaySet2());
        values.put("sday_reminder", sday.getSdayReminder());

        return values;
    }

    /**
     * The cursor must sit on a row that has every sday column. getColumnIndex returns -1 for a
     * missing column, and getString then throws.
     */
    private Sday getColumnSday(Cursor cursor) {
        Sday td = new Sday();
        td.setId(cursor.getInt(cursor.getColumnIndex("sday_id")));
        td.setSdayIcon(cursor.getString(cursor.getColumnIndex("sday_icon")));
        td.setSdayName(cursor.getString(cursor.getColumnIndex("sday_name")));
        td.setSdayDate(cursor.getString(cursor.getColumnIndex("sday_date")));
        td.setSdayLunar(cursor.getString(cursor.getColumnIndex("sday_lunar")));
        td.setSdaySet1(cursor.getString(cursor.getColumnIndex("sday_set1")));
        td.setSdaySet2(cursor.getString(cursor.getColumnIndex("sday_set2")));
        td.setSdayReminder(cursor.getString(cursor.getColumnIndex("sday_reminder")));
        return td;
    }

    // ================================================================
    // link table query
    public long CreateLink(Link link) {

        ContentValues values = new ContentValues();
        values.put("link_icon", link.getLinkIcon());
        values.put("link_name", link.getLinkName());
        values.put("link_memo", link.getLinkMemo());
        values.put("link_address", link.getLinkAddress());

        return db.insert("link", null, values);
    }

    public boolean updateLink(Link link) {

        ContentValues values = new ContentValues();
        values.put("link_icon", link.getLinkIcon());
        values.put("link_name", link.getLinkName());
        values.put("link_memo", link.getLinkMemo());
        values.put("link_address", link.getLinkAddress());

        // 更新记录
        return db.update("link", values, "link_id = ?", new String[]{String.valueOf(link.getId())}) != 0;
    }

    public boolean deleteLink(Link link) {
        return db.delete("link", "link_id = ?", new String[]{String.valueOf(link.getId())}) != 0;
    }

    public Link getLink(long noteId) {
        Link links = null;

        String selectQuery = "SELECT * FROM link WHERE link_id = " + noteId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            links = new Link();
            links.setId(cursor.getInt(cursor.getColumnIndex("link_id")));
            links.setLinkIcon((cursor.getString(cursor.getColumnIndex("link_icon"))));
            links.setLinkName((cursor.getString(cursor.getColumnIndex("link_name"))));
            links.setLinkMemo((cursor.getString(cursor.getColumnIndex("link_memo"))));
            links.setLinkAddress((cursor.getString(cursor.getColumnIndex("link_address"))));
            cursor.close();
        }
        return links;
    }

    public ArrayList<Link> getAllLink() {
        ArrayList<Link> links = new ArrayList<Link>();
        // Sorted by icon, then name, then address.
        String selectQuery = "SELECT * FROM link ORDER BY link_icon ASC, "
                + "link_name ASC, link_address ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Link td = new Link();
                td.setId(cursor.getInt(cursor.getColumnIndex("link_id")));
                td.setLinkIcon((cursor.getString(cursor.getColumnIndex("link_icon"))));
                td.setLinkName((cursor.getString(cursor.getColumnIndex("link_name"))));
                td.setLinkMemo((cursor.getString(cursor.getColumnIndex("link_memo"))));
                td.setLinkAddress((cursor.getString(cursor.getColumnIndex("link_address"))));
                links.add(td);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return links;
    }

    public int getUseLinkCount() {
        // Only rows with a non-empty link_address are counted. setValuesTag never writes that
        // column.
        String countQuery = "SELECT COUNT(*) FROM link WHERE "
                + "link_address IS NOT NULL AND link_address != ''";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        // COUNT(*) always returns exactly one row, even on an empty table, so moveToFirst needs no
        // check.
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // ================================================================
    // tag query (tags are stored in the link table)
    public long CreateTag(Tag tag) {
        ContentValues values = setValuesTag(tag);
        return db.insert("link", null, values);
    }

    public void updateTag(Tag tag) {

        ContentValues values = setValuesTag(tag);
        // Unlike updateLink, the affected-row count is dropped, so callers cannot tell whether the
        // id existed.
        db.update("link", values, "link_id = ?", new String[]{String.valueOf(tag.getId())});
    }

    public void deleteTag(Tag tag) {
        db.delete("link", "link_id = ?", new String[]{String.valueOf(tag.getId())});
    }

    public ArrayList<Tag> getAllTag() {
        ArrayList<Tag> tagList = new ArrayList<>();
        String countQuery = "SELECT * FROM link";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                tagList.add(getColumnTag(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tagList;
    }

    public ArrayList<Tag> getAllTagPos() {
        ArrayList<Tag> tagList = new ArrayList<>();
        // link_memo holds the position as text. The cast makes "10" sort after "2", text that
        // isn't numeric casts to 0, and link_id breaks ties.
        String countQuery = "SELECT * FROM link ORDER BY CAST(link_memo as integer) ASC, link_id ASC";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                tagList.add(getColumnTag(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tagList;
    }

    public ArrayList<String> getAllTagNamePos() {
        ArrayList<String> tagList = new ArrayList<>();
        String countQuery = "SELECT * FROM link ORDER BY CAST(link_memo as integer) ASC, link_id ASC";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                tagList.add(
                        cursor.getString(cursor.getColumnIndex("link_name"))
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tagList;
    }

    public Tag getTag(long id) {
        Tag tag = null;
        String countQuery = "SELECT * FROM link WHERE link_id = " + id;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            tag = getColumnTag(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return tag;
    }

    public Tag getTagByName(String tagName) {
        Tag tag = null;

        // Single quotes are doubled because the name is placed inside a quoted SQL literal:
        // "Tom's" becomes 'Tom''s'. A null tagName throws NullPointerException here.
        if(tagName.contains("'")){
            tagName = tagName.replace("'" , "''");
        }

        String countQuery = "SELECT * FROM link WHERE link_name = '" + tagName + "'";
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            tag = getColumnTag(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }
        return tag;
    }


    public int getAllTagCount() {
        String countQuery = "SELECT COUNT(*) FROM link";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public ArrayList<Diary> getAllDiaryTag() {
        ArrayList<Diary> diarys = new ArrayList<>();
        // An entry needs the 〔tag〕 marker in note_01 and at least one ― separator in note__00.
        // Rows with only one of the two are skipped.
        String selectQuery = "SELECT * FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND  note_01"
                + " like '%〔tag〕%')"
                + " AND (note__00 IS NOT NULL AND note__00 != '' AND  note__00 like '%―%')" + OrderBy();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Diary td = getColumnDiary(cursor);
                diarys.add(td);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diarys;
    }


    // fetch diary by tag
    //--------------------------------------------

    public ArrayList<Diary> fetchMemobyTag(String tarName) {
        // A null or empty name returns null rather than an empty list, so callers must check for
        // null.
        if(TextUtils.isEmpty(tarName)) return null;

        ArrayList<Diary> diaries = new ArrayList<Diary>();
        String selectQuery = "SELECT * FROM " + " WHERE "
                + "note__00 like '%―" + tarName.replace("'", "''") + "―%'"
                + " ORDER BY DATETIME(memo_edited) ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Diary td = getColumnDiary(cursor);
                diaries.add(td);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaries;
    }

    public ArrayList<Diary> fetchAllDiaryByTags(ArrayList<String> allTagsList, String andLogicString) {
        StringBuilder allTagsBuilder = new StringBuilder();
        // get query string
        for(int i = 0; i< allTagsList.size(); i++) {
            // Doubling single quotes lets the tag sit inside a quoted SQL literal: "it's" becomes
            // 'it''s'. Wrapping the tag in ― on both sides matches whole tags only, so "cat"
            // matches "―cat―" but not "―catalog―".
            String tag = allTagsList.get(i).replace("'", "''");

            // The joiner goes between conditions, never after the last. With tags [a, b] and " AND
            // " this builds "note__00 like '%―a―%' AND note__00 like '%―b―%'". andLogicString is
            // raw SQL, so it must carry its own spaces. The list needs at least one tag, or the
            // clause becomes "WHERE ()".
            if(i != allTagsList.size() - 1) {
                String str = "note__00 like '%―" + tag + "―%'" + andLogicString;
                allTagsBuilder.append(str);
            }
            else {
                String str = "note__00 like '%―" + tag + "―%'";
                allTagsBuilder.append(str);
            }
        }
        ArrayList<Diary> tagDiarys = new ArrayList<>();

        String selectQuery = "SELECT * FROM diary WHERE (" + allTagsBuilder + ")" + OrderBy();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Diary td = getColumnDiary(cursor);
                tagDiarys.add(td);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tagDiarys;
    }

    public int getMonthAllTagCount(String year, String month) {
        String countQuery = "SELECT COUNT(*) FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND  note_01"
                + " like '%〔tag〕%')"
                + " AND (note__00 IS NOT NULL AND note__00 != '')"
                + " AND (year = CAST(? AS INTEGER) AND month = CAST(? AS INTEGER))"
                + OrderBy();

        Cursor cursor = db.rawQuery(countQuery, new String[]{year, month});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int getMonthTagCount(ArrayList<String> tagNames, String year, String month, String withoutString) {
        StringBuilder tagQueryBuilder = new StringBuilder();
        // get query string
        for(int i = 0; i< tagNames.size(); i++) {
            String tag = tagNames.get(i);
            tag = tag.replace("'", "''");
            // The joiner goes between conditions, never after the last, as in fetchAllDiaryByTags.
            // withoutString is raw SQL and needs its own spaces. An empty tagNames list leaves
            // "WHERE ()".
            if(i != tagNames.size() - 1) {
                String str = "note__00 like '%―" + tag + "―%'" + withoutString;
                tagQueryBuilder.append(str);
            }
            else {
                String str = "note__00 like '%―" + tag + "―%'";
                tagQueryBuilder.append(str);
            }
        }
        String countQuery = "SELECT COUNT(*) FROM diary WHERE (" + tagQueryBuilder + ")"
                + " AND (year = CAST(? AS INTEGER) AND month = CAST(? AS INTEGER))";

        Cursor cursor = db.rawQuery(countQuery, new String[]{year, month});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Both the LIKE filter and replace() work on plain substrings of note__00, not on ―-bounded
     * tags. Every occurrence of oldTagName in a matching row is rewritten.
     */
    public void replaceTagName(String oldTagName, String newTagName) {
        oldTagName = oldTagName.replace("'", "''");
        String newName = newTagName.replace("'", "''");
        String replaceTag = "UPDATE diary SET note__00 = "
                + "replace(note__00"
                + ","
                + "'" + oldTagName + "', '" + newName + "')"
                + " WHERE note__00"
                + " like '%" + oldTagName + "%'";
        db.execSQL(replaceTag);
    }

    /**
     * Only rows whose note__00 is exactly oldSeparator are touched, and replace() turns them into
     * ''. Both values are bound, so the separator needs no quote escaping.
     */
    public void replaceSeparator(String oldSeparator) {
        String replaceTag = "UPDATE diary SET note__00 = "
                + "replace(note__00"
                + ","
                + "?, '')"
                + " WHERE note__00"
                + " = ?";
        db.execSQL(replaceTag, new Object[]{oldSeparator, oldSeparator});
    }

    // link_name holds the tag name, link_icon its color and link_memo its position
    private ContentValues setValuesTag(Tag tag) {

        ContentValues values = new ContentValues();

        values.put("link_name", tag.getName());
        values.put("link_icon", tag.getColor());
        values.put("link_memo", tag.getPosition());

        return values;
    }

    private Tag getColumnTag(Cursor cursor) {
        Tag td = new Tag();
        td.setId(cursor.getInt(cursor.getColumnIndex("link_id")));
        td.setName((cursor.getString(cursor.getColumnIndex("link_name"))));
        td.setColor((cursor.getString(cursor.getColumnIndex("link_icon"))));
        // getInt on the text column link_memo reads text that isn't numeric as 0.
        td.setPosition(cursor.getInt(cursor.getColumnIndex("link_memo")));
        return td;
    }

    public ArrayList<String> readCalendarEvent() {

        ArrayList<String> month_title = new ArrayList<String>();
        // The inner join with diary_category drops diaries that have no category row. It gives one
        // string per diary-category pair, so a diary in two categories appears twice.
        String selectQuery = "SELECT * FROM diary td, "
                + "category tc, diary_category dc " +

                "WHERE tc.key_id = dc.category_id AND td.id = dc.diary_id " +

                "ORDER BY CAST(month as integer) ASC, CAST(day as integer) ASC, time ASC, id ASC";


        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {

                String bgcolor = cursor.getString(cursor.getColumnIndex("bgcolor"));
                // Empty or NULL colors fall back to named defaults, so these two fields are never
                // blank.
                if (TextUtils.isEmpty(bgcolor)) {
                    bgcolor = "white";
                }

                String txtColor = cursor.getString(cursor.getColumnIndex("text_color"));
                if (TextUtils.isEmpty(txtColor)) {
                    txtColor = "black";
                }

                // Fields are joined with ― in a fixed order: year, month, day, title, weather,
                // bgcolor, text color, category color, star, id. Readers split by position, so a ―
                // inside a title shifts every later field. A NULL column becomes the text "null"
                // in the concatenation.
                month_title.add(cursor.getString(cursor.getColumnIndex("year")) + "―"
                        + cursor.getString(cursor.getColumnIndex("month")) + "―"
                        + cursor.getString(cursor.getColumnIndex("day")) + "―"
                        + cursor.getString(cursor.getColumnIndex("title")) + "―"
                        + cursor.getString(cursor.getColumnIndex("weather")) + "―"
                        + bgcolor + "―"
                        + txtColor + "―"
                        + cursor.getString(cursor.getColumnIndex("category_color")) + "―"
                        + cursor.getString(cursor.getColumnIndex("star")) + "―"
                        + cursor.getString(cursor.getColumnIndex("id"))
                );
            } while (cursor.moveToNext());
            cursor.close();
        }
        return month_title;
    }

    public ArrayList<String> readCalendarEvent(int year, int month, int day) {

        ArrayList<String> month_title = new ArrayList<String>();
        String selectQuery = "SELECT * FROM diary td, "
                + "category tc, diary_category dc " +

                "WHERE tc.key_id = dc.category_id AND td.id = dc.diary_id " +

                "AND year = " + Integer.toString(year) +
                " AND month = " + Integer.toString(month) +
                " AND day = " + Integer.toString(day) +

                " ORDER BY CAST(month as integer) ASC, CAST(day as integer) ASC, time ASC, id ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {

                String bgcolor = cursor.getString(cursor.getColumnIndex("bgcolor"));
                if (TextUtils.isEmpty(bgcolor)) {
                    bgcolor = "white";
                }

                String txtColor = cursor.getString(cursor.getColumnIndex("text_color"));
                if (TextUtils.isEmpty(txtColor)) {
                    txtColor = "black";
                }

                month_title.add(cursor.getString(cursor.getColumnIndex("year")) + "―"
                                + cursor.getString(cursor.getColumnIndex("month")) + "―"
                                + cursor.getString(cursor.getColumnIndex("day")) + "―"
                                + cursor.getString(cursor.getColumnIndex("title")) + "―"
                                + cursor.getString(cursor.getColumnIndex("weather")) + "―"
                                + bgcolor + "―"
                                + txtColor + "―"
                                + cursor.getString(cursor.getColumnIndex("category_color")) + "―"
                                + cursor.getString(cursor.getColumnIndex("star")) + "―"
                                + cursor.getString(cursor.getColumnIndex("id"))
                );
            } while (cursor.moveToNext());
            cursor.close();
        }
        return month_title;
    }

    // distinct "yyyy-MM-dd" dates that have a diary entry
    public ArrayList<String> getAllPointList() {
        ArrayList<String> javaList = new ArrayList<>();

        String selectQuery = "SELECT * FROM diary";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String year = cursor.getString(cursor.getColumnIndex("year"));
                String month = cursor.getString(cursor.getColumnIndex("month"));
                String day = cursor.getString(cursor.getColumnIndex("day"));

                String point = year + "-" + Utils.doubleString(month) + "-" + Utils.doubleString(day);
                // contains() scans the whole list, so deduplication costs one pass per row.
                // First-seen order is kept, with one entry per date however many diaries share it.
                if (!javaList.contains(point)) {
                    javaList.add(point);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return javaList;
    }

    public Map<String, com.bridavik.lib.calendarviewyear.Calendar> getAllPointMap() {

        Map<String, com.bridavik.lib.calendarviewyear.Calendar> javaMap = new HashMap<>();

        String selectQuery = "SELECT * FROM diary";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String year = cursor.getString(cursor.getColumnIndex("year"));
                String month = cursor.getString(cursor.getColumnIndex("month"));
                String day = cursor.getString(cursor.getColumnIndex("day"));

                com.bridavik.lib.calendarviewyear.Calendar calendar = new com.bridavik.lib.calendarviewyear.Calendar();
                // parseInt throws NumberFormatException if year, month or day is NULL or not a
                // number.
                calendar.setYear(Integer.parseInt(year));
                calendar.setMonth(Integer.parseInt(month));
                calendar.setDay(Integer.parseInt(day));


                // The key is built as in getAllPointList, so both agree on dates. Only the first
                // row per date is kept.
                String point = year + "-" + Utils.doubleString(month) + "-" + Utils.doubleString(day);

                if (!javaMap.containsKey(point)) {
                    javaMap.put(point, calendar);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return javaMap;
    }

    public ArrayList<Sday> getMonthSday(String month) {
        ArrayList<Sday> sdayList = new ArrayList<Sday>();
        // Rows whose sday_lunar starts with '1' come back for every month, whatever their date.
        // The other rows are matched on the month of sday_date. strftime('%m') yields two digits,
        // so month must be passed as "03", not "3". A sday_date that strftime cannot parse gives
        // NULL and never matches.
        String selectQuery = "SELECT * FROM sday" +
                " WHERE sday_lunar LIKE '1%'" + " OR" +
                " strftime('%m', sday_date) = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{month});
        if (cursor.moveToFirst()) {
            do {
                sdayList.add(getColumnSday(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sdayList;
    }


    public ArrayList<Diary> getAllCalendarDiaryRev(int year, int month, int day) {
        String y = Integer.toString(year);
        String m = Integer.toString(month);
        String d = Integer.toString(day);
        ArrayList<Diary> diaryList = new ArrayList<Diary>();
        String selectQuery = "SELECT * FROM diary" +
                " WHERE " +
                "year = " + y +
                " AND month = " + m +
                " AND day = " + d + OrderByReverse();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Diary td = getColumnDiary(cursor);
                diaryList.add(td);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return diaryList;
    }

    // counts entries of the month without photos, video, audio or map
    public int getDiaryTextCount(String year, String month) {
        String countQuery = "SELECT COUNT(*) FROM diary" +
                " WHERE" + " ((" +
                "photograph_01 IS NULL OR photograph_01 == ''" + ") AND (" +
                "photograph_02 IS NULL OR photograph_02 == ''" + ") AND (" +
                "video_path IS NULL OR video_path == ''" + ") AND (" +
                "audio_name IS NULL OR audio_name == ''" + ") AND (" +
                "map_path IS NULL OR map_path == ''" + ") AND (" +
                "primary_photo IS NULL OR primary_photo == ''" + ")) AND (" +
                "year = CAST(? AS INTEGER) AND month = CAST(? AS INTEGER))";

        Cursor cursor = db.rawQuery(countQuery, new String[]{year, month});

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public int getAllDiaryTextCount() {
        String countQuery = "SELECT COUNT(*) FROM diary" +
                " WHERE" + " (" +
                "photograph_01 IS NULL OR photograph_01 == ''" + ") AND (" +
                "photograph_02 IS NULL OR photograph_02 == ''" + ") AND (" +
                "video_path IS NULL OR video_path == ''" + ") AND (" +
                "audio_name IS NULL OR audio_name == ''" + ") AND (" +
                "map_path IS NULL OR map_path == ''" + ") AND (" +
                "primary_photo IS NULL OR primary_photo == ''" + ")";

        Cursor cursor = db.rawQuery(countQuery, null);

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


}
