package com.bridavik.sqlite.helper;

import android.database.sqlite.SQLiteOpenHelper;

// Column names, table names and table create statements of the diary database.
public class DiaryDBHelper extends SQLiteOpenHelper {
	
	// Database Version
	private static final int DATABASE_VERSION = 113;
    private static final String DATABASE_NAME = "popdiarydb";

    // Table Names
    private static final String TABLE_COVER = "cover";
    /**
     * Every diary layout below creates a table under this one name, so at most one of them exists
     * at a time.
     */
    private static final String TABLE_DIARY = "diary";
    private static final String TABLE_CATEGORY = "category";
    private static final String TABLE_DIARY_CATEGORY = "diary_category";
    private static final String TABLE_EMOTION = "emotion";
    private static final String TABLE_DIARY_EMOTION = "diary_emotion";
    private static final String TABLE_SDAY = "sday";
    private static final String TABLE_LINK = "link";
    

	/**
	 * Each temporary name must differ from every live table name and from the other temporary
	 * names. SQLite compares table names without regard to case, so names differing only in case
	 * would clash.
	 */
	private static final String TEMP_TABLE_COVER_TEXT = "temp_cover_text";
	private static final String TEMP_TABLE_COVER_MEMO2 = "temp_cover_memo2";
	private static final String TEMP_TABLE_DIARY = "temp_diary";
	
	private static final String TEMP_TABLE_DIARY_POP = "temp_diary_pop";
	private static final String TEMP_TABLE_DIARY_TEXT = "temp_diary_text";
	private static final String TEMP_TABLE_DIARY_PHOTO = "temp_diary_photo";
	private static final String TEMP_TABLE_DIARY_TIMESTAMP = "temp_diary_timestamp";
	private static final String TEMP_TABLE_DIARY_BG = "temp_diary_bg";

	private static final String TEMP_TABLE_DIARY_PHOTO2 = "temp_diary_photo2";
	private static final String TEMP_TABLE_DIARY_VIDEO = "temp_diary_video";
	
	private static final String TEMP_TABLE_DIARY_PHOTO3 = "temp_diary_photo3";

	private static final String TEMP_TABLE_DIARY_PHOTO_09 = "temp_diary_photo_09";
	
	private static final String TEMP_TABLE_DIARY_LOCATION = "temp_diary_location";

	private static final String TEMP_TABLE_DIARY_PHOTO_11 = "temp_diary_photo_11";
	
	private static final String TEMP_TABLE_DIARY_AUDIO = "temp_diary_audio";
	private static final String TEMP_TABLE_DIARY_FONT = "temp_diary_font";
	private static final String TEMP_TABLE_DIARY_PRIMARY = "temp_diary_primary";
	
	private static final String TEMP_TABLE_CATEGORY = "temp_category";
	/**
	 * This value has no temp_ prefix, unlike its neighbours, so anything that picks out temporary
	 * tables by that prefix will not match it.
	 */
	private static final String TEMP_DIARY_CATEGORY_02 = "diary_category_02";
	private static final String TEMP_TABLE_EMOTION_VISIBILITY = "temp_emotion_visibility";
	
	private static final String TEMP_TABLE_SDAY_LUNAR = "temp_sday_lunar";
	private static final String TEMP_TABLE_SDAY_REMINDER = "temp_sday_reminder";
	
	// Common column names
    private static final String COLUMN_ID = "id";

    // 一般欄位
    private static final String COLUMN_YEAR = "year";
    /**
     * Year, month and day are kept in TEXT columns, so comparison and ORDER BY on them are
     * textual. "9" sorts after "10" unless values are zero-padded or CAST to INTEGER.
     */
    private static final String COLUMN_MONTH = "month";
    private static final String COLUMN_DAY = "day";
    private static final String COLUMN_WEEK = "week";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_COVER_NAME = "cover_name";
    private static final String COLUMN_COVER_ACCOUNT = "cover_account";
    private static final String COLUMN_COVER_AVATA = "cover_avata";
    private static final String COLUMN_COVER_BACKGROUND = "cover_background";
    private static final String COLUMN_COVER_MEMO = "cover_memo";
    private static final String COLUMN_COVER_MEMO_02 = "cover_memo_02";
    private static final String COLUMN_WEATHER = "weather";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_NOTE_01 = "note_01";
    private static final String COLUMN_NOTE_02 = "note_02";
    private static final String COLUMN_NOTE_03 = "note_03";
    private static final String COLUMN_NOTE_04 = "note_04";
    private static final String COLUMN_PHOTOGRAPH_01 = "photograph_01";
    private static final String COLUMN_PHOTOGRAPH_02 = "photograph_02";
    private static final String COLUMN_PHOTOGRAPH_03 = "photograph_03";
    private static final String COLUMN_PHOTOGRAPH_04 = "photograph_04";
    private static final String COLUMN_STAR = "star";
    private static final String COLUMN_BGCOLOR = "bgcolor";
    private static final String COLUMN_NOTE_05 = "note_05";
    private static final String COLUMN_NOTE_06 = "note_06";
    private static final String COLUMN_PHOTOGRAPH_05 = "photograph_05";
    private static final String COLUMN_PHOTOGRAPH_06 = "photograph_06";
    private static final String COLUMN_PRIMARY_PHOTO = "primary_photo";
    private static final String COLUMN_TEXT_COLOR = "text_color";
    private static final String COLUMN_TEXT_ALIGN = "text_align";
    private static final String COLUMN_NOTE_07 = "note_07";
	private static final String COLUMN_NOTE_08 = "note_08";
	private static final String COLUMN_PHOTOGRAPH_07 = "photograph_07";
	private static final String COLUMN_PHOTOGRAPH_08 = "photograph_08";
	private static final String COLUMN_NOTE_09 = "note_09";
	private static final String COLUMN_NOTE_10 = "note_10";
	private static final String COLUMN_NOTE_11 = "note_11";
	private static final String COLUMN_PHOTOGRAPH_09 = "photograph_09";
	private static final String COLUMN_PHOTOGRAPH_10 = "photograph_10";
	private static final String COLUMN_PHOTOGRAPH_11 = "photograph_11";
	/**
	 * The stored column name has two underscores. It does not follow the note_NN pattern of its
	 * neighbours, so queries should use this constant rather than a name built from a number.
	 */
	private static final String COLUMN_NOTE_00 = "note__00";
	private static final String COLUMN_VIDEOPATH = "video_path";
	private static final String COLUMN_VIDEOTITLE = "video_title";
	private static final String COLUMN_LOCATION = "location";
	private static final String COLUMN_MAPPATH = "map_path";
	private static final String COLUMN_TIMESTAMP_COLOR = "timestamp_color";
    private static final String COLUMN_WEATHER_CONDITION = "weather_condition";
    
    private static final String COLUMN_CATEGORY_NAME= "category_name";
	private static final String COLUMN_CATEGORY_ACCOUNT= "category_account";
	private static final String COLUMN_CATEGORY_IMAGE= "category_image";
	private static final String COLUMN_CATEGORY_COLOR= "category_color";
	/**
	 * The position is stored in a TEXT column, so ordering by it is textual: "10" sorts before "2"
	 * unless the value is cast to INTEGER.
	 */
	private static final String COLUMN_CATEGORY_POSITION= "category_position";
	
	private static final String COLUMN_EMOTION_ICON= "emotion_icon";
	private static final String COLUMN_EMOTION_NAME= "emotion_name";
	private static final String COLUMN_EMOTION_COLOR= "emotion_color";
	/**
	 * Like category_position, this is TEXT, so "10" sorts before "2" under a plain ORDER BY.
	 */
	private static final String COLUMN_EMOTION_POSITION= "emotion_position";
	private static final String COLUMN_EMOTION_VISIBILITY= "emotion_visibility";
	
	private static final String COLUMN_SDAY_ICON= "sday_icon";
	private static final String COLUMN_SDAY_NAME= "sday_name";
	private static final String COLUMN_SDAY_DATE= "sday_date";
	private static final String COLUMN_SDAY_LUNAR= "sday_lunar";
	private static final String COLUMN_SDAY_SET1= "sday_set1";
	private static final String COLUMN_SDAY_SET2= "sday_set2";
	private static final String COLUMN_SDAY_REMINDER= "sday_reminder";
	
	private static final String COLUMN_LINK_ICON= "link_icon";
	private static final String COLUMN_LINK_NAME= "link_name";
	private static final String COLUMN_LINK_MEMO= "link_memo";
	private static final String COLUMN_LINK_ADDRESS= "link_address";
	
	private static final String COLUMN_NOTES = "notes";
	private static final String COLUMN_AUDIONAME= "audio_name";
	private static final String COLUMN_FONT= "font";

    
    // 以下欄位用於表格對應關係
    private static final String COVER_ID = "cover_id";
    /**
     * key_id is the primary key of category only. cover uses cover_id, emotion uses emotion_id,
     * and the early diary and diary_category layouts use id.
     */
    private static final String KEY_ID = "key_id";
    private static final String DIARY_CATEGORY_ID = "diary_category_id";
    /**
     * diary_id and category_id are plain INTEGER columns with no UNIQUE or REFERENCES clause. The
     * same pair can be stored twice, and a link row stays when its diary or category row is
     * deleted.
     */
    private static final String COLUMN_DIARY_ID = "diary_id";
    private static final String COLUMN_CATEGORY_ID = "category_id";
    
    /**
     * diary_emotion points at a diary through diary_id2, while diary_category uses diary_id. A
     * join must use the column of the link table it reads.
     */
    private static final String COLUMN_DIARY_ID2 = "diary_id2";
    private static final String EMOTION_ID = "emotion_id";
    /**
     * This holds the same string as EMOTION_ID, so either constant names the one emotion_id
     * column. That column is the key of emotion and also the link column of diary_emotion.
     */
    private static final String COLUMN_EMOTION_ID = "emotion_id";
	private static final String DIARY_EMOTION_ID = "diary_emotion_id";
	private static final String SDAY_ID = "sday_id";
	private static final String LINK_ID = "link_id";

	

    // Table Create Statements
    // Diary table create statement
	private static final String CREATE_TABLE_DIARY_01 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_WEEK + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT" + ")";
	
	/**
	 * Every diary layout creates the table diary with IF NOT EXISTS, so running any of them while
	 * an older diary table still exists does nothing and the old columns stay. The old table has
	 * to be dropped or renamed first.
	 */
	private static final String CREATE_TABLE_DIARY_02 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_WEEK + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT," 
           	+ COLUMN_BGCOLOR + " TEXT" + ")";        	
    
	/**
	 * This layout adds note_05, note_06, photograph_05 and photograph_06 after bgcolor, for 22
	 * columns. Earlier columns keep their positions.
	 */
	private static final String CREATE_TABLE_DIARY_03 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_WEEK + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT" + ")";
	
	/**
	 * This layout adds primary_photo at the end, for 23 columns.
	 */
	private static final String CREATE_TABLE_DIARY_04 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_WEEK + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT" + ")";

	/**
	 * This layout has no week column, which the four earlier diary layouts carry after day. Coming
	 * from the _04 layout, only 22 of its 23 columns carry over. week is dropped, and text_color
	 * and text_align start as NULL unless a value is given, for 24 columns here.
	 */
	private static final String CREATE_TABLE_DIARY_05 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT" + ")";

	/**
	 * This layout adds note_07, note_08, photograph_07 and photograph_08 after text_align, for 28
	 * columns.
	 */
	private static final String CREATE_TABLE_DIARY_06 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT" + ")";

	/**
	 * This layout adds note_09 to note_11 and photograph_09 to photograph_11, for 34 columns. The
	 * _107 layout leaves all six out.
	 */
	private static final String CREATE_TABLE_DIARY_07 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_NOTE_10 + " TEXT,"
           	+ COLUMN_NOTE_11 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_10 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_11 + " TEXT" + ")";
	
	/**
	 * This layout has no note_09 to note_11 and no photograph_09 to photograph_11, which the _07
	 * layout has. Instead it puts note__00, video_path and video_title after photograph_08, so
	 * positions 29 to 31 hold different data in the two layouts. Copying rows between them needs
	 * explicit column lists on both sides, because a positional copy would put note_09 text into
	 * note__00.
	 */
	private static final String CREATE_TABLE_DIARY_107 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT" + ")";
	
	/**
	 * note_09 and photograph_09 return here at positions 32 and 33, while the _07 layout has them
	 * at 29 and 32. Match them by name when moving rows.
	 */
	private static final String CREATE_TABLE_DIARY_108 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT" + ")";
	
	/**
	 * This layout appends location and map_path to the _108 columns, for 35 columns.
	 */
	private static final String CREATE_TABLE_DIARY_109 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT,"
           	+ COLUMN_LOCATION + " TEXT,"
           	+ COLUMN_MAPPATH + " TEXT" + ")";
	
	/**
	 * This layout appends timestamp_color and weather_condition, for 37 columns.
	 */
	private static final String CREATE_TABLE_DIARY_110 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT,"
           	+ COLUMN_LOCATION + " TEXT,"
           	+ COLUMN_MAPPATH + " TEXT,"
           	+ COLUMN_TIMESTAMP_COLOR + " TEXT,"
           	+ COLUMN_WEATHER_CONDITION + " TEXT" + ")";
	
	/**
	 * note_10, note_11, photograph_10 and photograph_11 come back after notes, at positions 39 to
	 * 42, rather than next to note_09 as in the _07 layout. This layout has 42 columns.
	 */
	private static final String CREATE_TABLE_DIARY_111 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT,"
           	+ COLUMN_LOCATION + " TEXT,"
           	+ COLUMN_MAPPATH + " TEXT,"
           	+ COLUMN_TIMESTAMP_COLOR + " TEXT,"
           	+ COLUMN_WEATHER_CONDITION + " TEXT,"
           	+ COLUMN_NOTES + " TEXT,"
           	+ COLUMN_NOTE_10 + " TEXT,"
           	+ COLUMN_NOTE_11 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_10 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_11 + " TEXT" + ")";
	
	/**
	 * This layout appends audio_name after photograph_11, for 43 columns.
	 */
	private static final String CREATE_TABLE_DIARY_112 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT,"
           	+ COLUMN_LOCATION + " TEXT,"
           	+ COLUMN_MAPPATH + " TEXT,"
           	+ COLUMN_TIMESTAMP_COLOR + " TEXT,"
           	+ COLUMN_WEATHER_CONDITION + " TEXT,"
           	+ COLUMN_NOTES + " TEXT,"
           	+ COLUMN_NOTE_10 + " TEXT,"
           	+ COLUMN_NOTE_11 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_10 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_11 + " TEXT,"
           	+ COLUMN_AUDIONAME  + " TEXT" + ")";
	
	/**
	 * This is the diary layout with the most columns, 44, and its suffix equals DATABASE_VERSION.
	 * Every column after id is TEXT with no default, so a row inserted without a value gets NULL
	 * there.
	 */
	private static final String CREATE_TABLE_DIARY_113 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY + "("
           	+ COLUMN_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_YEAR + " TEXT," 
           	+ COLUMN_MONTH + " TEXT,"
           	+ COLUMN_DAY + " TEXT,"
           	+ COLUMN_TIME + " TEXT,"
           	+ COLUMN_WEATHER + " TEXT,"
           	+ COLUMN_TITLE + " TEXT,"
           	+ COLUMN_NOTE_01 + " TEXT,"
           	+ COLUMN_NOTE_02 + " TEXT,"
           	+ COLUMN_NOTE_03 + " TEXT,"
           	+ COLUMN_NOTE_04 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_01 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_02 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_03 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_04 + " TEXT,"
           	+ COLUMN_STAR + " TEXT,"
           	+ COLUMN_BGCOLOR + " TEXT,"
           	+ COLUMN_NOTE_05 + " TEXT,"
           	+ COLUMN_NOTE_06 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_05 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_06 + " TEXT,"
           	+ COLUMN_PRIMARY_PHOTO + " TEXT,"
           	+ COLUMN_TEXT_COLOR + " TEXT,"
           	+ COLUMN_TEXT_ALIGN + " TEXT,"
           	+ COLUMN_NOTE_07 + " TEXT,"
           	+ COLUMN_NOTE_08 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_07 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_08 + " TEXT,"
           	+ COLUMN_NOTE_00 + " TEXT,"
           	+ COLUMN_VIDEOPATH + " TEXT,"
           	+ COLUMN_VIDEOTITLE  + " TEXT,"
           	+ COLUMN_NOTE_09 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_09 + " TEXT,"
           	+ COLUMN_LOCATION + " TEXT,"
           	+ COLUMN_MAPPATH + " TEXT,"
           	+ COLUMN_TIMESTAMP_COLOR + " TEXT,"
           	+ COLUMN_WEATHER_CONDITION + " TEXT,"
           	+ COLUMN_NOTES + " TEXT,"
           	+ COLUMN_NOTE_10 + " TEXT,"
           	+ COLUMN_NOTE_11 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_10 + " TEXT,"
           	+ COLUMN_PHOTOGRAPH_11 + " TEXT,"
           	+ COLUMN_AUDIONAME + " TEXT,"
           	+ COLUMN_FONT  + " TEXT" + ")";
    // Cover table create statement
	private static final String CREATE_TABLE_COVER =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_COVER + "("
           	+ COVER_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_COVER_NAME + " TEXT," 
           	+ COLUMN_COVER_ACCOUNT + " TEXT,"
           	+ COLUMN_COVER_AVATA + " TEXT,"
           	+ COLUMN_COVER_BACKGROUND + " TEXT" + ")";

	/**
	 * This is the first cover layout plus cover_memo at the end, for six columns. Rows of the
	 * earlier layout fit the leading five columns.
	 */
	private static final String CREATE_TABLE_COVER_102 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_COVER + "("
           	+ COVER_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_COVER_NAME + " TEXT," 
           	+ COLUMN_COVER_ACCOUNT + " TEXT,"
           	+ COLUMN_COVER_AVATA + " TEXT,"
           	+ COLUMN_COVER_BACKGROUND + " TEXT,"
           	+ COLUMN_COVER_MEMO + " TEXT" + ")";


	/**
	 * This layout adds cover_memo_02 after cover_memo, for seven columns. Each cover layout only
	 * appends columns, so older rows line up with the leading columns.
	 */
	private static final String CREATE_TABLE_COVER_103 =
    		"CREATE TABLE IF NOT EXISTS " + TABLE_COVER + "("
           	+ COVER_ID + " INTEGER PRIMARY KEY,"
           	+ COLUMN_COVER_NAME + " TEXT," 
           	+ COLUMN_COVER_ACCOUNT + " TEXT,"
           	+ COLUMN_COVER_AVATA + " TEXT,"
           	+ COLUMN_COVER_BACKGROUND + " TEXT,"
           	+ COLUMN_COVER_MEMO + " TEXT,"
           	+ COLUMN_COVER_MEMO_02 + " TEXT" + ")";
    // Category table create statement
    private static final String CREATE_TABLE_CATEGORY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_CATEGORY_NAME + " TEXT,"
            + COLUMN_CATEGORY_ACCOUNT + " TEXT,"
            + COLUMN_CATEGORY_IMAGE + " TEXT,"
            + COLUMN_CATEGORY_COLOR + " TEXT,"
            + COLUMN_CATEGORY_POSITION + " TEXT" + ")"; 
    // Diary category table create statement
    private static final String CREATE_TABLE_DIARY_CATEGORY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_DIARY_CATEGORY + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_DIARY_ID + " INTEGER,"
            + COLUMN_CATEGORY_ID + " INTEGER" + ")";

	/**
	 * This has the same three columns as the first diary_category layout, but the key is named
	 * diary_category_id instead of id. Code reading the key must use the name from the layout the
	 * table was actually built with.
	 */
	private static final String CREATE_TABLE_DIARY_CATEGORY_102 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_DIARY_CATEGORY + "("
			+ DIARY_CATEGORY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_DIARY_ID + " INTEGER,"
			+ COLUMN_CATEGORY_ID + " INTEGER" + ")";
    // emotion table create statement
    private static final String CREATE_TABLE_EMOTION =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EMOTION + "("
            + EMOTION_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_EMOTION_ICON + " TEXT,"
            + COLUMN_EMOTION_NAME + " TEXT,"
            + COLUMN_EMOTION_COLOR + " TEXT,"
            + COLUMN_EMOTION_POSITION + " TEXT" + ")"; 
    // Diary emotion table create statement
    private static final String CREATE_TABLE_DIARY_EMOTION =
            "CREATE TABLE IF NOT EXISTS " + TABLE_DIARY_EMOTION + "("
            + DIARY_EMOTION_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_DIARY_ID2 + " INTEGER,"
            + EMOTION_ID + " INTEGER" + ")";
    
	/**
	 * This layout adds emotion_visibility as a TEXT column at the end. Rows carried over from the
	 * first emotion layout hold NULL there unless a value is set.
	 */
	private static final String CREATE_TABLE_EMOTION_102 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_EMOTION + "("
			+ EMOTION_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_EMOTION_ICON + " TEXT,"
			+ COLUMN_EMOTION_NAME + " TEXT,"
			+ COLUMN_EMOTION_COLOR + " TEXT,"
			+ COLUMN_EMOTION_POSITION + " TEXT,"
			+ COLUMN_EMOTION_VISIBILITY + " TEXT" + ")";
    
	private static final String CREATE_TABLE_SDAY =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SDAY + "("
			+ SDAY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_SDAY_ICON + " TEXT,"
			+ COLUMN_SDAY_NAME + " TEXT,"
			+ COLUMN_SDAY_DATE + " TEXT" + ")";
    
	/**
	 * This layout adds sday_lunar after sday_date. The four columns of the first sday layout keep
	 * their positions.
	 */
	private static final String CREATE_TABLE_SDAY_102 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SDAY + "("
			+ SDAY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_SDAY_ICON + " TEXT,"
			+ COLUMN_SDAY_NAME + " TEXT,"
			+ COLUMN_SDAY_DATE + " TEXT,"
			+ COLUMN_SDAY_LUNAR + " TEXT" + ")";
	
	/**
	 * This layout adds sday_set1 and sday_set2 after sday_lunar, for seven columns.
	 */
	private static final String CREATE_TABLE_SDAY_103 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SDAY + "("
			+ SDAY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_SDAY_ICON + " TEXT,"
			+ COLUMN_SDAY_NAME + " TEXT,"
			+ COLUMN_SDAY_DATE + " TEXT,"
			+ COLUMN_SDAY_LUNAR + " TEXT,"
			+ COLUMN_SDAY_SET1 + " TEXT,"
			+ COLUMN_SDAY_SET2 + " TEXT" + ")";
	
	/**
	 * This layout adds sday_reminder at the end, for eight columns, and is the only sday layout
	 * with a reminder column.
	 */
	private static final String CREATE_TABLE_SDAY_104 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SDAY + "("
			+ SDAY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_SDAY_ICON + " TEXT,"
			+ COLUMN_SDAY_NAME + " TEXT,"
			+ COLUMN_SDAY_DATE + " TEXT,"
			+ COLUMN_SDAY_LUNAR + " TEXT,"
			+ COLUMN_SDAY_SET1 + " TEXT,"
			+ COLUMN_SDAY_SET2 + " TEXT,"
			+ COLUMN_SDAY_REMINDER + " TEXT" + ")";
	
	/**
	 * link_id is INTEGER PRIMARY KEY, which SQLite treats as the rowid. Leaving it out on insert
	 * assigns one more than the current largest id, and without AUTOINCREMENT the id of a deleted
	 * highest row can be handed out again.
	 */
	private static final String CREATE_TABLE_LINK =
			"CREATE TABLE IF NOT EXISTS " + TABLE_LINK + "("
			+ LINK_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_LINK_ICON + " TEXT,"
			+ COLUMN_LINK_NAME + " TEXT,"
			+ COLUMN_LINK_MEMO + " TEXT,"
			+ COLUMN_LINK_ADDRESS + " TEXT" + ")";

}
