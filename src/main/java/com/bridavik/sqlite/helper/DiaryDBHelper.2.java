package com.bridavik.sqlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiaryDBHelper extends SQLiteOpenHelper {

    // 数据库版本号 Database version number（用于版本升级）
    private static final int VERSION = 113;

    private static final String TEMP_TABLE_SDAY_SET = "temp_sday_set";

    private static DiaryDBHelper instance;

    private static SQLiteDatabase db;

    /**
     * The first call opens the writable database, which runs onCreate or an upgrade then; later
     * calls ignore context.
     */
    public static DiaryDBHelper getInstance(Context context){
        if (instance == null){
            instance = new DiaryDBHelper(context);
            db = instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * Closes the shared connection before opening a new one, so any SQLiteDatabase taken from the
     * old helper is closed too.
     */
    public static DiaryDBHelper reInstance(Context context) {
        if (instance != null) {
            db.close();
            instance = null;
        }
        instance = new DiaryDBHelper(context);
        db = instance.getWritableDatabase();
        return instance;
    }

    /**
     * Requires getInstance or reInstance first; until then db is null.
     */
    public static String getDatabasePath(){
        return db.getPath();
    }

    public DiaryDBHelper(Context context) {
        // Changing this file name opens a new, empty database and leaves the old one in place.
        super(context, "popdiarydb", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file has no schema version, so these drops just clear
        // leftover tables before the creates below.
        db.execSQL("DROP TABLE IF EXISTS diary");
        db.execSQL("DROP TABLE IF EXISTS category");               // 分类表
        db.execSQL("DROP TABLE IF EXISTS diary_category");         // 分类关系表
        db.execSQL("DROP TABLE IF EXISTS cover");                  // 封面表
        db.execSQL("DROP TABLE IF EXISTS sday");                   // 纪念日表
        db.execSQL("DROP TABLE IF EXISTS link");                   // 收藏夹表
        db.execSQL("DROP TABLE IF EXISTS emotion");                // 心情表
        db.execSQL("DROP TABLE IF EXISTS diary_emotion");          // 心情与日记关系表

        // id is INTEGER PRIMARY KEY, an alias of rowid, so inserts without an id get the next
        // rowid. Every other column has TEXT affinity, so a number like 5 is stored as "5".
        db.execSQL("CREATE TABLE IF NOT EXISTS diary("
                + "id INTEGER PRIMARY KEY,"
                + "year TEXT,"
                + "month TEXT,"
                + "day TEXT,"
                + "time TEXT,"
                + "weather TEXT,"
                + "title TEXT,"
                + "note_01 TEXT,"
                + "note_02 TEXT,"
                + "note_03 TEXT,"
                + "note_04 TEXT,"
                + "photograph_01 TEXT,"
                + "photograph_02 TEXT,"
                + "photograph_03 TEXT,"
                + "photograph_04 TEXT,"
                + "star TEXT,"
                + "bgcolor TEXT,"
                + "note_05 TEXT,"
                + "note_06 TEXT,"
                + "photograph_05 TEXT,"
                + "photograph_06 TEXT,"
                + "primary_photo TEXT,"
                + "text_color TEXT,"
                + "text_align TEXT,"
                + "note_07 TEXT,"
                + "note_08 TEXT,"
                + "photograph_07 TEXT,"
                + "photograph_08 TEXT,"
                + "note__00 TEXT,"
                + "video_path TEXT,"
                + "video_title TEXT,"
                + "note_09 TEXT,"
                + "photograph_09 TEXT,"
                + "location TEXT,"
                + "map_path TEXT,"
                + "timestamp_color TEXT,"
                + "weather_condition TEXT,"
                + "notes TEXT,"
                + "note_10 TEXT,"
                + "note_11 TEXT,"
                + "photograph_10 TEXT,"
                + "photograph_11 TEXT,"
                + "audio_name TEXT,"
                + "font TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS category("
                + "key_id INTEGER PRIMARY KEY,"
                + "category_name TEXT,"
                + "category_account TEXT,"
                + "category_image TEXT,"
                + "category_color TEXT,"
                + "category_position TEXT"
                + ")");

        // diary_id and category_id carry no FOREIGN KEY, so deleting a diary or category leaves
        // its link rows here.
        db.execSQL("CREATE TABLE IF NOT EXISTS diary_category("
                + "diary_category_id INTEGER PRIMARY KEY,"
                + "diary_id INTEGER,"
                + "category_id INTEGER"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS cover("
                + "cover_id INTEGER PRIMARY KEY,"
                + "cover_name TEXT,"
                + "cover_account TEXT,"
                + "cover_avata TEXT,"
                + "cover_background TEXT,"
                + "cover_memo TEXT,"
                + "cover_memo_02 TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS sday("
                + "sday_id INTEGER PRIMARY KEY,"
                + "sday_icon TEXT,"
                + "sday_name TEXT,"
                + "sday_date TEXT,"
                + "sday_lunar TEXT,"
                + "sday_set1 TEXT,"
                + "sday_set2 TEXT,"
                + "sday_reminder TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS link("
                + "link_id INTEGER PRIMARY KEY,"
                + "link_icon TEXT,"
                + "link_name TEXT,"
                + "link_memo TEXT,"
                + "link_address TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS emotion("
                + "emotion_id INTEGER PRIMARY KEY,"
                + "emotion_icon TEXT,"
                + "emotion_name TEXT,"
                + "emotion_color TEXT,"
                + "emotion_position TEXT,"
                + "emotion_visibility TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS diary_emotion("
                + "diary_emotion_id INTEGER PRIMARY KEY,"
                + "diary_id2 INTEGER,"
                + "emotion_id INTEGER"
                + ")");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // WAL is turned off on every open, so the connection uses a rollback journal and commits
        // land in the main file rather than a separate -wal file.
        db.disableWriteAheadLogging();
    }

}
