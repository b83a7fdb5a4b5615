package com.bridavik.sqlite.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Schema upgrade steps: each step copies a table into a temporary table, recreates it
// with the new columns and copies the rows back.
public class DiaryDBHelper extends SQLiteOpenHelper{


    /**
     * Brings the stored schema from oldVersion up to the current layout. Each case falls through
     * into the next, so one call runs the step for oldVersion and every later step up to the next
     * break. SQLiteOpenHelper runs onUpgrade inside a single transaction. If any execSQL throws,
     * all steps roll back and the stored version stays as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cases have no break between them on purpose, so the steps run in order. Any oldVersion
        // without a label here, such as 0, 12 to 99, 108 or anything above 112, goes to default
        // and leaves the schema unchanged.
        switch (oldVersion) {
            // Rebuilds diary to add star. It grows from 16 to 17 columns, and the old rows get
            // null there.
            case 1:
                // Temp tables use plain CREATE TABLE, not IF NOT EXISTS. A temp table with this
                // name must not already exist, or the step throws. Each step drops its own temp
                // table before the chain moves on.
                String CREATE_DIARY_TABLE_TEMP = "CREATE TABLE temp_diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT)";
                String CREATE_DIARY_TABLE_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT)";
                // INSERT ... SELECT with no column list fills columns by position. The select list
                // must match the temp table's column count and order exactly. The source diary
                // must also have every column named here, or the statement fails.
                String DIARY_SQL_SELECT = "INSERT INTO temp_diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04 FROM diary";
                String DRIP_SQL_TABLE = "DROP TABLE diary";
                // The trailing null fills the new star column. Adding a column to
                // CREATE_DIARY_TABLE_ADD needs a matching value here, or the insert fails on the
                // column count.
                String TEMP_DIARY_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, null FROM temp_diary";
                String DRIP_TEMP_SQL_TABLE = "DROP TABLE temp_diary";
                // Copy before drop, so no rows are lost. Drop before the new CREATE, because IF
                // NOT EXISTS would otherwise keep the old table and the copy-back would fail on
                // the column count. Only the columns listed in the copy survive the rebuild; any
                // other column on the old table is discarded.
                db.execSQL(CREATE_DIARY_TABLE_TEMP);
                db.execSQL(DIARY_SQL_SELECT);
                db.execSQL(DRIP_SQL_TABLE);
                db.execSQL(CREATE_DIARY_TABLE_ADD);
                db.execSQL(TEMP_DIARY_SQL_SELECT);
                db.execSQL(DRIP_TEMP_SQL_TABLE);
            case 2:
                // IF NOT EXISTS means an existing cover table is kept as it is, whatever its
                // columns. Only a missing one is created with these five.
                String SQL_COVER_TABLE_ADD = "CREATE TABLE IF NOT EXISTS cover"
                        + "(cover_id INTEGER PRIMARY KEY,cover_name TEXT,cover_account TEXT,cover_avata TEXT,cover_background TEXT)";
                db.execSQL(SQL_COVER_TABLE_ADD);
            case 3:
                // Rebuilds category from 4 to 6 columns. The new category_color and
                // category_position start as null for existing rows.
                String CREATE_CATEGORY_TABLE_TEMP = "CREATE TABLE temp_category"
                        + "(key_id INTEGER PRIMARY KEY,category_name TEXT,category_account TEXT,category_image TEXT)";
                String CATEGORY_SQL_SELECT = "INSERT INTO temp_category SELECT key_id, category_name, category_account, category_image FROM category";
                String CATEGORY_SQL_TABLE = "DROP TABLE category";
                String CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS category"
                        + "(key_id INTEGER PRIMARY KEY,category_name TEXT,category_account TEXT,category_image TEXT,category_color TEXT,category_position TEXT)";
                String TEMP_CATEGORY_SQL_SELECT = "INSERT INTO category SELECT key_id, category_name, category_account, category_image, null, null FROM temp_category";
                String TEMP_CATEGORY_SQL_TABLE = "DROP TABLE temp_category";
                db.execSQL(CREATE_CATEGORY_TABLE_TEMP);
                db.execSQL(CATEGORY_SQL_SELECT);
                db.execSQL(CATEGORY_SQL_TABLE);
                db.execSQL(CREATE_CATEGORY_TABLE);
                db.execSQL(TEMP_CATEGORY_SQL_SELECT);
                db.execSQL(TEMP_CATEGORY_SQL_TABLE);
            case 4:
                String CREATE_DIARY_TABLE_TEMP_BG = "CREATE TABLE temp_diary_bg"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT)";
                // From this step on, star is copied along with the other columns. Leaving it out
                // of any later select list would lose its values.
                String DIARY_BG_SQL_SELECT = "INSERT INTO temp_diary_bg SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star FROM diary";
                String DRIP_SQL_BG_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_BG_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT)";
                // The trailing null is the new bgcolor. The table goes from 17 to 18 columns.
                String TEMP_DIARY_BG_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, null FROM temp_diary_bg";
                String DRIP_TEMP_BG_SQL_TABLE = "DROP TABLE temp_diary_bg";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_BG);
                db.execSQL(DIARY_BG_SQL_SELECT);
                db.execSQL(DRIP_SQL_BG_TABLE);
                db.execSQL(CREATE_DIARY_BG_ADD);
                db.execSQL(TEMP_DIARY_BG_SQL_SELECT);
                db.execSQL(DRIP_TEMP_BG_SQL_TABLE);

            case 5:
                // Adds four columns, from 18 to 22: note_05, note_06, photograph_05 and
                // photograph_06, all null on copy.
                String CREATE_DIARY_TABLE_TEMP_PHOTO = "CREATE TABLE temp_diary_photo"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT)";
                String DIARY_PHOTO_SQL_SELECT = "INSERT INTO temp_diary_photo SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor FROM diary";
                String DRIP_PHOTO_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PHOTO_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT)";
                String TEMP_DIARY_PHOTO_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, null, null, null, null FROM temp_diary_photo";
                String DRIP_TEMP_PHOTO_SQL_TABLE = "DROP TABLE temp_diary_photo";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_PHOTO);
                db.execSQL(DIARY_PHOTO_SQL_SELECT);
                db.execSQL(DRIP_PHOTO_SQL_TABLE);
                db.execSQL(CREATE_DIARY_PHOTO_ADD);
                db.execSQL(TEMP_DIARY_PHOTO_SQL_SELECT);
                db.execSQL(DRIP_TEMP_PHOTO_SQL_TABLE);
            case 6:
                // Adds primary_photo, from 22 to 23 columns.
                String CREATE_DIARY_TABLE_TEMP_PRIMARY = "CREATE TABLE temp_diary_primary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT)";
                String DIARY_PRIMARY_SQL_SELECT = "INSERT INTO temp_diary_primary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06 FROM diary";
                String DRIP_PRIMARY_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PRIMARY_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT)";
                String TEMP_DIARY_PRIMARY_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, null FROM temp_diary_primary";
                String DRIP_TEMP_PRIMARY_SQL_TABLE = "DROP TABLE temp_diary_primary";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_PRIMARY);
                db.execSQL(DIARY_PRIMARY_SQL_SELECT);
                db.execSQL(DRIP_PRIMARY_SQL_TABLE);
                db.execSQL(CREATE_DIARY_PRIMARY_ADD);
                db.execSQL(TEMP_DIARY_PRIMARY_SQL_SELECT);
                db.execSQL(DRIP_TEMP_PRIMARY_SQL_TABLE);
            case 7:
                // The temp table has no week column, so this step removes week. Its values are not
                // copied and are gone after the drop. The count goes 23, then 22 without week,
                // then 24 with text_color and text_align added.
                String CREATE_DIARY_TEXT_TEMP = "CREATE TABLE temp_diary_text"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT)";
                String DIARY_TEXT_SQL_SELECT = "INSERT INTO temp_diary_text SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo FROM diary";
                String DRIP_TEXT_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_TEXT_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT)";
                String TEMP_DIARY_TEXT_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, null, null FROM temp_diary_text";
                String DRIP_TEMP_TEXT_SQL_TABLE = "DROP TABLE temp_diary_text";
                db.execSQL(CREATE_DIARY_TEXT_TEMP);
                db.execSQL(DIARY_TEXT_SQL_SELECT);
                db.execSQL(DRIP_TEXT_SQL_TABLE);
                db.execSQL(CREATE_DIARY_TEXT_ADD);
                db.execSQL(TEMP_DIARY_TEXT_SQL_SELECT);
                db.execSQL(DRIP_TEMP_TEXT_SQL_TABLE);
            case 8:
                // Adds note_07, note_08, photograph_07 and photograph_08, from 24 to 28 columns.
                String CREATE_DIARY_TABLE_TEMP_PHOTO2 = "CREATE TABLE temp_diary_photo2"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT)";
                String DIARY_PHOTO2_SQL_SELECT = "INSERT INTO temp_diary_photo2 SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align FROM diary";
                String DRIP_PHOTO2_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PHOTO2_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT)";
                String TEMP_DIARY_PHOTO2_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, null, null, null, null FROM temp_diary_photo2";
                String DRIP_TEMP_PHOTO2_SQL_TABLE = "DROP TABLE temp_diary_photo2";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_PHOTO2);
                db.execSQL(DIARY_PHOTO2_SQL_SELECT);
                db.execSQL(DRIP_PHOTO2_SQL_TABLE);
                db.execSQL(CREATE_DIARY_PHOTO2_ADD);
                db.execSQL(TEMP_DIARY_PHOTO2_SQL_SELECT);
                db.execSQL(DRIP_TEMP_PHOTO2_SQL_TABLE);
            case 9:
                // Adds six null columns, from 28 to 34. Note the order: note_09 to note_11 come
                // before photograph_09 to photograph_11 in this layout.
                String CREATE_DIARY_TABLE_TEMP_PHOTO3 = "CREATE TABLE temp_diary_photo3"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT)";
                String DIARY_PHOTO3_SQL_SELECT = "INSERT INTO temp_diary_photo3 SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08 FROM diary";
                String DRIP_PHOTO3_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PHOTO3_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note_09 TEXT,note_10 TEXT,note_11 TEXT,photograph_09 TEXT,photograph_10 TEXT,photograph_11 TEXT)";
                String TEMP_DIARY_PHOTO3_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, null, null, null, null, null, null FROM temp_diary_photo3";

                String DRIP_TEMP_PHOTO3_SQL_TABLE = "DROP TABLE temp_diary_photo3";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_PHOTO3);
                db.execSQL(DIARY_PHOTO3_SQL_SELECT);
                db.execSQL(DRIP_PHOTO3_SQL_TABLE);
                db.execSQL(CREATE_DIARY_PHOTO3_ADD);
                db.execSQL(TEMP_DIARY_PHOTO3_SQL_SELECT);

                db.execSQL(DRIP_TEMP_PHOTO3_SQL_TABLE);
            case 10:
                // Changes the key column of diary_category from id to diary_category_id. The old
                // id values are copied into the new key, so each link row keeps its key. This temp
                // table lacks the temp_ prefix and shares its name with case 111. Each step drops
                // it at the end.
                String CREATE_CATEGORIES_TEMP = "CREATE TABLE diary_category_02"
                        + "(diary_category_id INTEGER PRIMARY KEY,diary_id INTEGER,category_id INTEGER)";
                // At this point diary_category must have an id column, because the select reads it
                // by that name.
                String ADD_CATEGORIES_SQL = "INSERT INTO diary_category_02 SELECT id, diary_id, category_id FROM diary_category";
                String DRIP_CATEGORIES_SQL = "DROP TABLE diary_category";
                String CREATE_CATEGORIES = "CREATE TABLE IF NOT EXISTS diary_category"
                        + "(diary_category_id INTEGER PRIMARY KEY,diary_id INTEGER,category_id INTEGER)";
                String SELECT_CATEGORIES_SQL = "INSERT INTO diary_category SELECT diary_category_id, diary_id, category_id FROM diary_category_02";
                String DRIP_CATEGORIES_TEMP_SQL = "DROP TABLE diary_category_02";
                db.execSQL(CREATE_CATEGORIES_TEMP);
                db.execSQL(ADD_CATEGORIES_SQL);
                db.execSQL(DRIP_CATEGORIES_SQL);
                db.execSQL(CREATE_CATEGORIES);
                db.execSQL(SELECT_CATEGORIES_SQL);
                db.execSQL(DRIP_CATEGORIES_TEMP_SQL);
            case 11:
                // Case 11 goes straight to the final 44-column diary layout. It does not pass
                // through the steps under 100 to 112.
                String CREATE_DIARY_TABLE_TEMP_POP = "CREATE TABLE temp_diary_pop" +
                        "(id INTEGER PRIMARY KEY, year TEXT, month TEXT, day TEXT, time TEXT, weather TEXT, title TEXT, note_01 TEXT, note_02 TEXT, note_03 TEXT, note_04 TEXT, photograph_01 TEXT, photograph_02 TEXT, photograph_03 TEXT, photograph_04 TEXT, star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note_09 TEXT,note_10 TEXT,note_11 TEXT,photograph_09 TEXT,photograph_10 TEXT,photograph_11 TEXT)";
                // The 34-column source is read by name here. The reorder into the new layout
                // happens in the copy-back below.
                String DIARY_POP_SQL_SELECT = "INSERT INTO temp_diary_pop SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note_09, note_10, note_11, photograph_09, photograph_10, photograph_11 FROM diary";
                String DRIP_POP_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_POP_ADD = "CREATE TABLE IF NOT EXISTS diary" +
                        "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT,audio_name TEXT,font TEXT)";
                // Positions must line up with CREATE_DIARY_POP_ADD. The 28 kept columns come
                // first. Then three nulls fill note__00, video_path and video_title. note_09 and
                // photograph_09 follow. Five nulls fill location through notes. Then come note_10,
                // note_11, photograph_10 and photograph_11. Two nulls fill audio_name and font.
                // That gives 28+3+2+5+4+2 = 44 values.
                String TEMP_DIARY_POP_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, null, null, null, note_09, photograph_09, null, null, null, null, null, note_10, note_11, photograph_10, photograph_11, null, null FROM temp_diary_pop";
                String DRIP_TEMP_POP_SQL_TABLE = "DROP TABLE temp_diary_pop";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_POP);
                db.execSQL(DIARY_POP_SQL_SELECT);
                db.execSQL(DRIP_POP_SQL_TABLE);
                db.execSQL(CREATE_DIARY_POP_ADD);
                db.execSQL(TEMP_DIARY_POP_SQL_SELECT);
                db.execSQL(DRIP_TEMP_POP_SQL_TABLE);
                // Rebuilds cover from 5 to 7 columns. cover_memo and cover_memo_02 start as null.
                String CREATE_COVER_TEMP_TEXT = "CREATE TABLE temp_cover_text"
                        + "(cover_id INTEGER PRIMARY KEY,cover_name TEXT,cover_account TEXT,cover_avata TEXT,cover_background TEXT)";
                String DIARY_COVER_SQL_SELECT = "INSERT INTO temp_cover_text SELECT cover_id, cover_name, cover_account, cover_avata, cover_background FROM cover";
                String DRIP_COVER_SQL_TABLE = "DROP TABLE cover";
                String CREATE_COVER_ADD = "CREATE TABLE IF NOT EXISTS cover"
                        + "(cover_id INTEGER PRIMARY KEY,cover_name TEXT,cover_account TEXT,cover_avata TEXT,cover_background TEXT,cover_memo TEXT,cover_memo_02 TEXT)";
                String TEMP_COVER_SQL_SELECT = "INSERT INTO cover SELECT cover_id, cover_name, cover_account, cover_avata, cover_background, null, null FROM temp_cover_text";
                String DRIP_TEMP_COVER_SQL_TABLE = "DROP TABLE temp_cover_text";
                db.execSQL(CREATE_COVER_TEMP_TEXT);
                db.execSQL(DIARY_COVER_SQL_SELECT);
                db.execSQL(DRIP_COVER_SQL_TABLE);
                db.execSQL(CREATE_COVER_ADD);
                db.execSQL(TEMP_COVER_SQL_SELECT);
                db.execSQL(DRIP_TEMP_COVER_SQL_TABLE);
                // sday, link and emotion are created directly in the same layouts the 100 to 112
                // steps end with. Because of IF NOT EXISTS, a table that already exists keeps its
                // current columns.
                String CREATE_SDAY_TABLE_ADD = "CREATE TABLE IF NOT EXISTS sday"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT,sday_set1 TEXT,sday_set2 TEXT,sday_reminder TEXT)";
                db.execSQL(CREATE_SDAY_TABLE_ADD);
                String CREATE_LINK_TABLE_ADD = "CREATE TABLE IF NOT EXISTS link"
                        + "(link_id INTEGER PRIMARY KEY,link_icon TEXT,link_name TEXT,link_memo TEXT,link_address TEXT)";
                db.execSQL(CREATE_LINK_TABLE_ADD);
                String CREATE_EMOTION_TABLE_ADD = "CREATE TABLE IF NOT EXISTS emotion"
                        + "(emotion_id INTEGER PRIMARY KEY,emotion_icon TEXT,emotion_name TEXT,emotion_color TEXT,emotion_position TEXT,emotion_visibility TEXT)";
                db.execSQL(CREATE_EMOTION_TABLE_ADD);
                // The column is named diary_id2 here. Queries against diary_emotion must use that
                // name.
                String CREATE_EMOTION_CATEGORIES_TEMP = "CREATE TABLE IF NOT EXISTS diary_emotion"
                        + "(diary_emotion_id INTEGER PRIMARY KEY,diary_id2 INTEGER,emotion_id INTEGER)";
                db.execSQL(CREATE_EMOTION_CATEGORIES_TEMP);
                // Ends the chain for oldVersion 1 to 11. The steps from case 100 on never run for
                // these databases. The tables built above already match what those steps produce:
                // diary with 44 columns, sday 8, cover 7, emotion 6, and diary_category keyed by
                // diary_category_id.
                break;
            // Entry point for the second numbering series. sday must hold exactly sday_id,
            // sday_icon, sday_name and sday_date, and this step adds sday_lunar, going from 4 to 5
            // columns.
            case 100:
                String CREATE_SDAY_TEMP_TABLE_LUNAR = "CREATE TABLE temp_sday_lunar"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT)";
                String SDAY_SQL_SELECT_LUNAR = "INSERT INTO temp_sday_lunar SELECT sday_id, sday_icon, sday_name, sday_date FROM sday";
                String DRIP_SDAY_SQL_TABLE_LUNAR = "DROP TABLE sday";
                String CREATE_SDAY_TABLE_ADD_LUNAR = "CREATE TABLE IF NOT EXISTS sday"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT)";
                String TEMP_SDAY_LUNAR_SQL_SELECT = "INSERT INTO sday SELECT sday_id, sday_icon, sday_name, sday_date, null FROM temp_sday_lunar";
                String DRIP_TEMP_SDAY_SQL_TABLE_LUNAR = "DROP TABLE temp_sday_lunar";
                db.execSQL(CREATE_SDAY_TEMP_TABLE_LUNAR);
                db.execSQL(SDAY_SQL_SELECT_LUNAR);
                db.execSQL(DRIP_SDAY_SQL_TABLE_LUNAR);
                db.execSQL(CREATE_SDAY_TABLE_ADD_LUNAR);
                db.execSQL(TEMP_SDAY_LUNAR_SQL_SELECT);
                db.execSQL(DRIP_TEMP_SDAY_SQL_TABLE_LUNAR);

                // Here cover must already have cover_memo. It goes from 6 to 7 columns, and
                // cover_memo_02 starts as null.
                String CREATE_COVER_TEMP_MEMO2 = "CREATE TABLE temp_cover_memo2"
                        + "(cover_id INTEGER PRIMARY KEY,cover_name TEXT,cover_account TEXT,cover_avata TEXT,cover_background TEXT,cover_memo TEXT)";
                String DIARY_COVER_MEMO2_SQL_SELECT = "INSERT INTO temp_cover_memo2 SELECT cover_id, cover_name, cover_account, cover_avata, cover_background, cover_memo FROM cover";
                String DRIP_COVER_MEMO2_SQL_TABLE = "DROP TABLE cover";
                String CREATE_COVER_MEMO2_ADD = "CREATE TABLE IF NOT EXISTS cover"
                        + "(cover_id INTEGER PRIMARY KEY,cover_name TEXT,cover_account TEXT,cover_avata TEXT,cover_background TEXT,cover_memo TEXT,cover_memo_02 TEXT)";
                String TEMP_COVER_MEMO2_SQL_SELECT = "INSERT INTO cover SELECT cover_id, cover_name, cover_account, cover_avata, cover_background, cover_memo, null FROM temp_cover_memo2";
                String DRIP_TEMP_COVER_MEMO2_SQL_TABLE = "DROP TABLE temp_cover_memo2";
                db.execSQL(CREATE_COVER_TEMP_MEMO2);
                db.execSQL(DIARY_COVER_MEMO2_SQL_SELECT);
                db.execSQL(DRIP_COVER_MEMO2_SQL_TABLE);
                db.execSQL(CREATE_COVER_MEMO2_ADD);
                db.execSQL(TEMP_COVER_MEMO2_SQL_SELECT);
                db.execSQL(DRIP_TEMP_COVER_MEMO2_SQL_TABLE);
            // Reads the 28-column diary layout, the one up to photograph_08, and adds note__00,
            // video_path and video_title, going from 28 to 31. Any diary column outside these 28
            // is not copied and is lost.
            case 101:
                String CREATE_DIARY_VIDEO = "CREATE TABLE temp_diary_video"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT)";
                String DIARY_VIDEO_SQL_SELECT = "INSERT INTO temp_diary_video SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08 FROM diary";
                String DRIP_VIDEO_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_VIDEO_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT)";
                String TEMP_DIARY_VIDEO_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, null, null, null FROM temp_diary_video";
                String DRIP_TEMP_VIDEO_SQL_TABLE = "DROP TABLE temp_diary_video";
                db.execSQL(CREATE_DIARY_VIDEO);
                db.execSQL(DIARY_VIDEO_SQL_SELECT);
                db.execSQL(DRIP_VIDEO_SQL_TABLE);
                db.execSQL(CREATE_DIARY_VIDEO_ADD);
                db.execSQL(TEMP_DIARY_VIDEO_SQL_SELECT);
                db.execSQL(DRIP_TEMP_VIDEO_SQL_TABLE);
            // Adds sday_set1 and sday_set2, from 5 to 7 columns. sday_lunar must exist already, as
            // left by case 100.
            case 102:
                String CREATE_SDAY_TEMP_TABLE_SET = "CREATE TABLE temp_sday_set"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT)";
                String SDAY_SQL_SELECT_SET = "INSERT INTO temp_sday_set SELECT sday_id, sday_icon, sday_name, sday_date, sday_lunar FROM sday";
                String DRIP_SDAY_SQL_TABLE_SET = "DROP TABLE sday";
                String CREATE_SDAY_TABLE_SET = "CREATE TABLE IF NOT EXISTS sday"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT,sday_set1 TEXT,sday_set2 TEXT)";
                String TEMP_SDAY_SET_SQL_SELECT = "INSERT INTO sday SELECT sday_id, sday_icon, sday_name, sday_date, sday_lunar, null, null FROM temp_sday_set";
                String DRIP_TEMP_SDAY_SQL_TABLE_SET = "DROP TABLE temp_sday_set";
                db.execSQL(CREATE_SDAY_TEMP_TABLE_SET);
                db.execSQL(SDAY_SQL_SELECT_SET);
                db.execSQL(DRIP_SDAY_SQL_TABLE_SET);
                db.execSQL(CREATE_SDAY_TABLE_SET);
                db.execSQL(TEMP_SDAY_SET_SQL_SELECT);
                db.execSQL(DRIP_TEMP_SDAY_SQL_TABLE_SET);
            // Adds note_09 and photograph_09, from 31 to 33 columns. In this series they come
            // right after video_title, the same place case 11 puts them.
            case 103:
                String CREATE_DIARY_TABLE_TEMP_PHOTO_09 = "CREATE TABLE temp_diary_photo_09"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT)";
                String DIARY_PHOTO_09SQL_SELECT = "INSERT INTO temp_diary_photo_09 SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title FROM diary";
                String DRIP_PHOTO_09SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PHOTO_09ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT)";
                String TEMP_DIARY_PHOTO_09SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, null, null FROM temp_diary_photo_09";
                String DRIP_TEMP_PHOTO_09SQL_TABLE = "DROP TABLE temp_diary_photo_09";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_PHOTO_09);
                db.execSQL(DIARY_PHOTO_09SQL_SELECT);
                db.execSQL(DRIP_PHOTO_09SQL_TABLE);
                db.execSQL(CREATE_DIARY_PHOTO_09ADD);
                db.execSQL(TEMP_DIARY_PHOTO_09SQL_SELECT);
                db.execSQL(DRIP_TEMP_PHOTO_09SQL_TABLE);
            // Adds location and map_path, from 33 to 35 columns.
            case 104:
                String CREATE_DIARY_LOCATION = "CREATE TABLE temp_diary_location"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT)";
                String DIARY_LOCATION_SQL_SELECT = "INSERT INTO temp_diary_location SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09 FROM diary";
                String DRIP_LOCATION_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_LOCATION_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT)";
                String TEMP_DIARY_LOCATION_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, null, null FROM temp_diary_location";
                String DRIP_TEMP_LOCATION_SQL_TABLE = "DROP TABLE temp_diary_location";
                db.execSQL(CREATE_DIARY_LOCATION);
                db.execSQL(DIARY_LOCATION_SQL_SELECT);
                db.execSQL(DRIP_LOCATION_SQL_TABLE);
                db.execSQL(CREATE_DIARY_LOCATION_ADD);
                db.execSQL(TEMP_DIARY_LOCATION_SQL_SELECT);
                db.execSQL(DRIP_TEMP_LOCATION_SQL_TABLE);
            // Rebuilds emotion from 5 to 6 columns. emotion_visibility starts as null for existing
            // rows.
            case 105:
                String CREATE_EMOTION_TEMP_VISIBILITY = "CREATE TABLE temp_emotion_visibility"
                        + "(emotion_id INTEGER PRIMARY KEY,emotion_icon TEXT,emotion_name TEXT,emotion_color TEXT,emotion_position TEXT)";
                String EMOTION_VISIBILITY_SELECT = "INSERT INTO temp_emotion_visibility SELECT emotion_id, emotion_icon, emotion_name, emotion_color, emotion_position FROM emotion";
                String DRIP_EMOTION_VISIBILITY_TABLE = "DROP TABLE emotion";
                String CREATE_EMOTION_VISIBILITY_ADD = "CREATE TABLE IF NOT EXISTS emotion"
                        + "(emotion_id INTEGER PRIMARY KEY,emotion_icon TEXT,emotion_name TEXT,emotion_color TEXT,emotion_position TEXT,emotion_visibility TEXT)";
                String TEMP_EMOTION_VISIBILITY_SELECT = "INSERT INTO emotion SELECT emotion_id, emotion_icon, emotion_name, emotion_color, emotion_position, null FROM temp_emotion_visibility";
                String DRIP_TEMP_EMOTION_VISIBILITY_TABLE = "DROP TABLE temp_emotion_visibility";
                db.execSQL(CREATE_EMOTION_TEMP_VISIBILITY);
                db.execSQL(EMOTION_VISIBILITY_SELECT);
                db.execSQL(DRIP_EMOTION_VISIBILITY_TABLE);
                db.execSQL(CREATE_EMOTION_VISIBILITY_ADD);
                db.execSQL(TEMP_EMOTION_VISIBILITY_SELECT);
                db.execSQL(DRIP_TEMP_EMOTION_VISIBILITY_TABLE);
            // Adds sday_reminder, from 7 to 8 columns. This gives the same sday layout that case
            // 11 creates.
            case 106:
                String CREATE_SDAY_TEMP_TABLE_REMINDER = "CREATE TABLE temp_sday_reminder"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT,sday_set1 TEXT,sday_set2 TEXT)";
                String SDAY_SQL_SELECT_REMINDER = "INSERT INTO temp_sday_reminder SELECT sday_id, sday_icon, sday_name, sday_date, sday_lunar, sday_set1, sday_set2 FROM sday";
                String DRIP_SDAY_SQL_TABLE_REMINDER = "DROP TABLE sday";
                String CREATE_SDAY_TABLE_REMINDER = "CREATE TABLE IF NOT EXISTS sday"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT,sday_set1 TEXT,sday_set2 TEXT,sday_reminder TEXT)";
                String TEMP_SDAY_REMINDER_SQL_SELECT = "INSERT INTO sday SELECT sday_id, sday_icon, sday_name, sday_date, sday_lunar, sday_set1, sday_set2, null FROM temp_sday_reminder";
                String DRIP_TEMP_SDAY_SQL_TABLE_REMINDER = "DROP TABLE temp_sday_reminder";
                db.execSQL(CREATE_SDAY_TEMP_TABLE_REMINDER);
                db.execSQL(SDAY_SQL_SELECT_REMINDER);
                db.execSQL(DRIP_SDAY_SQL_TABLE_REMINDER);
                db.execSQL(CREATE_SDAY_TABLE_REMINDER);
                db.execSQL(TEMP_SDAY_REMINDER_SQL_SELECT);
                db.execSQL(DRIP_TEMP_SDAY_SQL_TABLE_REMINDER);
            // Adds timestamp_color and weather_condition, from 35 to 37 columns.
            case 107:
                String CREATE_DIARY_TIMESTAMP = "CREATE TABLE temp_diary_timestamp"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT)";
                String DIARY_TIMESTAMP_SQL_SELECT = "INSERT INTO temp_diary_timestamp SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path FROM diary";
                String DRIP_TIMESTAMP_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_TIMESTAMP_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT)";
                String TEMP_DIARY_TIMESTAMP_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, null, null FROM temp_diary_timestamp";
                String DRIP_TEMP_TIMESTAMP_SQL_TABLE = "DROP TABLE temp_diary_timestamp";
                db.execSQL(CREATE_DIARY_TIMESTAMP);
                db.execSQL(DIARY_TIMESTAMP_SQL_SELECT);
                db.execSQL(DRIP_TIMESTAMP_SQL_TABLE);
                db.execSQL(CREATE_DIARY_TIMESTAMP_ADD);
                db.execSQL(TEMP_DIARY_TIMESTAMP_SQL_SELECT);
                // With no label for 108, case 107 falls straight into 109 here.
                db.execSQL(DRIP_TEMP_TIMESTAMP_SQL_TABLE);


            // Adds notes, note_10, note_11, photograph_10 and photograph_11 as five nulls, from 37
            // to 42 columns.
            case 109:
                String CREATE_DIARY_PHOTO_11 = "CREATE TABLE temp_diary_photo_11"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT)";
                String DIARY_PHOTO_11SQL_SELECT = "INSERT INTO temp_diary_photo_11 SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, timestamp_color, weather_condition FROM diary";
                String DRIP_PHOTO_11SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PHOTO_11ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT)";
                String TEMP_DIARY_PHOTO_11SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, timestamp_color, weather_condition, null, null, null, null, null FROM temp_diary_photo_11";
                String DRIP_TEMP_PHOTO_11SQL_TABLE = "DROP TABLE temp_diary_photo_11";
                db.execSQL(CREATE_DIARY_PHOTO_11);
                db.execSQL(DIARY_PHOTO_11SQL_SELECT);
                db.execSQL(DRIP_PHOTO_11SQL_TABLE);
                db.execSQL(CREATE_DIARY_PHOTO_11ADD);
                db.execSQL(TEMP_DIARY_PHOTO_11SQL_SELECT);
                db.execSQL(DRIP_TEMP_PHOTO_11SQL_TABLE);
            // Adds audio_name, from 42 to 43 columns.
            case 110:
                String CREATE_DIARY_AUDIO = "CREATE TABLE temp_diary_audio"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT)";
                String DIARY_AUDIO_SQL_SELECT = "INSERT INTO temp_diary_audio SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, timestamp_color, weather_condition, notes, note_10, note_11, photograph_10, photograph_11 FROM diary";
                String DRIP_AUDIO_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_AUDIO_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT,audio_name TEXT)";
                String TEMP_DIARY_AUDIO_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, timestamp_color, weather_condition, notes, note_10, note_11, photograph_10, photograph_11, null FROM temp_diary_audio";
                String DRIP_TEMP_AUDIO_SQL_TABLE = "DROP TABLE temp_diary_audio";
                db.execSQL(CREATE_DIARY_AUDIO);
                db.execSQL(DIARY_AUDIO_SQL_SELECT);
                db.execSQL(DRIP_AUDIO_SQL_TABLE);
                db.execSQL(CREATE_DIARY_AUDIO_ADD);
                db.execSQL(TEMP_DIARY_AUDIO_SQL_SELECT);
                db.execSQL(DRIP_TEMP_AUDIO_SQL_TABLE);

            // Same rename as case 10, from id to diary_category_id. It reads diary_category.id, so
            // the table must still have that column when this step runs.
            case 111:
                String CREATE_CATEGORIES_TEMPS = "CREATE TABLE diary_category_02"
                        + "(diary_category_id INTEGER PRIMARY KEY,diary_id INTEGER,category_id INTEGER)";
                String ADD_CATEGORIES_SQLS = "INSERT INTO diary_category_02 SELECT id, diary_id, category_id FROM diary_category";
                String DRIP_CATEGORIES_SQLS = "DROP TABLE diary_category";
                String CREATE_CATEGORIES_S = "CREATE TABLE IF NOT EXISTS diary_category"
                        + "(diary_category_id INTEGER PRIMARY KEY,diary_id INTEGER,category_id INTEGER)";
                String SELECT_CATEGORIES_SQLS = "INSERT INTO diary_category SELECT diary_category_id, diary_id, category_id FROM diary_category_02";
                String DRIP_CATEGORIES_TEMP_SQLS = "DROP TABLE diary_category_02";
                db.execSQL(CREATE_CATEGORIES_TEMPS);
                db.execSQL(ADD_CATEGORIES_SQLS);
                db.execSQL(DRIP_CATEGORIES_SQLS);
                db.execSQL(CREATE_CATEGORIES_S);
                db.execSQL(SELECT_CATEGORIES_SQLS);
                db.execSQL(DRIP_CATEGORIES_TEMP_SQLS);

            // Adds font, from 43 to 44 columns. The result has the same column names and order as
            // the diary that case 11 builds. A later column added to one chain needs the matching
            // change in the other, or the two upgrade paths leave different layouts.
            case 112:
        String CREATE_DIARY_FONT = "CREATE TABLE temp_diary_font"
                + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT,audio_name TEXT)";
        String DIARY_FONT_SQL_SELECT = "INSERT INTO temp_diary_font SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, timestamp_color, weather_condition, notes, note_10, note_11, photograph_10, photograph_11, audio_name FROM diary";
        String DRIP_FONT_SQL_TABLE = "DROP TABLE diary";
        String CREATE_DIARY_FONT_ADD = "CREATE TABLE IF NOT EXISTS diary"
                + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT,audio_name TEXT,font TEXT)";
        String TEMP_DIARY_FONT_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note__00, video_path, video_title, note_09, photograph_09, location, map_path, timestamp_color, weather_condition, notes, note_10, note_11, photograph_10, photograph_11, audio_name, null FROM temp_diary_font";
        String DRIP_TEMP_FONT_SQL_TABLE = "DROP TABLE temp_diary_font";
        db.execSQL(CREATE_DIARY_FONT);
        db.execSQL(DIARY_FONT_SQL_SELECT);
        db.execSQL(DRIP_FONT_SQL_TABLE);
        db.execSQL(CREATE_DIARY_FONT_ADD);
        db.execSQL(TEMP_DIARY_FONT_SQL_SELECT);
        db.execSQL(DRIP_TEMP_FONT_SQL_TABLE);
                // Ends the chain for oldVersion 100 to 112. A new step only runs from the earlier
                // versions in this series if it sits before this break.
                break;
            default:
                break;
        }
    }


}
