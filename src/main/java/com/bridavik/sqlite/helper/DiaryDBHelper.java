/*
 * Keeps the diary's SQLite database. getInstance or reInstance stores one writable connection in
 * the static db field, so one of them has to run before any query or write method here. Opening
 * the file builds the final schema in onCreate for a new file, walks an older file forward through
 * the fall-through steps of onUpgrade, or drops and rebuilds everything in onDowngrade. Diary rows
 * are tied to categories and emotions through the diary_category and diary_emotion link tables,
 * which CreateDiary, updateDiary and deleteDiary keep beside the diary row. The other methods
 * build SQL over diary, category, emotion, cover, sday and link, turn rows into objects with the
 * getColumn and setValues helpers, and sort diary results with OrderBy or OrderByReverse.
 */
package com.bridavik.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sqlite.table.Link;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

// Schema upgrade steps: each step copies a table into a temporary table, recreates it
// with the new columns and copies the rows back.
/**
 * SQLite helper for the diary database.
 */
/**
 * Query helpers over the diary tables. Every query goes through the shared static db, and every
 * method fully reads its cursor into a list or count before closing it.
 */
// Column names, table names and table create statements of the diary database.
public class DiaryDBHelper extends SQLiteOpenHelper {
	
	// Database Version
	private static final int DATABASE_VERSION = 113;
    /**
     * Same text as the literal the constructor passes to SQLiteOpenHelper, which names the file
     * that gets opened. The constructor reads the literal and not this field, so renaming the file
     * means changing both.
     */
    private static final String DATABASE_NAME = "popdiarydb";

    // Table Names
    private static final String TABLE_COVER = "cover";
    /**
     * Table names of the schema. The SQL in onCreate, onUpgrade and the query methods spells these
     * same names as literals, so a rename has to reach all of those strings too.
     */
    private static final String TABLE_DIARY = "diary";
    private static final String TABLE_CATEGORY = "category";
    private static final String TABLE_DIARY_CATEGORY = "diary_category";
    private static final String TABLE_EMOTION = "emotion";
    private static final String TABLE_DIARY_EMOTION = "diary_emotion";
    private static final String TABLE_SDAY = "sday";
    private static final String TABLE_LINK = "link";
    

	/**
	 * Names of scratch tables for the rebuild steps in onUpgrade. Each one holds a table's rows
	 * while that table is dropped and created again with more columns. onUpgrade writes these
	 * names as literals inside its SQL.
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
	 * Unlike the other scratch names this one has no temp_ prefix. It is the table name that
	 * onUpgrade cases 10 and 111 create, fill and drop while rebuilding diary_category.
	 */
	private static final String TEMP_DIARY_CATEGORY_02 = "diary_category_02";
	private static final String TEMP_TABLE_EMOTION_VISIBILITY = "temp_emotion_visibility";
	
	private static final String TEMP_TABLE_SDAY_LUNAR = "temp_sday_lunar";
	private static final String TEMP_TABLE_SDAY_REMINDER = "temp_sday_reminder";
	
	// Common column names
    private static final String COLUMN_ID = "id";

    // 一般欄位
    private static final String COLUMN_YEAR = "year";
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
	 * The name has two underscores, unlike note_01 to note_11. setValuesDiary, getColumnDiary,
	 * onCreate and the tag queries all spell it note__00, so a single-underscore spelling would
	 * refer to a column that does not exist and the statement would fail.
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
	private static final String COLUMN_CATEGORY_POSITION= "category_position";
	
	private static final String COLUMN_EMOTION_ICON= "emotion_icon";
	private static final String COLUMN_EMOTION_NAME= "emotion_name";
	private static final String COLUMN_EMOTION_COLOR= "emotion_color";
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
	
	/**
	 * notes is a column of its own, separate from note__00 and note_01 to note_11. setValuesDiary
	 * and getColumnDiary carry it, but the text searches in fetchDiary, fetchDiaryByFilter and the
	 * emotion and category fetches do not look at it.
	 */
	private static final String COLUMN_NOTES = "notes";
	private static final String COLUMN_AUDIONAME= "audio_name";
	private static final String COLUMN_FONT= "font";

    
    // 以下欄位用於表格對應關係
    private static final String COVER_ID = "cover_id";
    /**
     * Primary key of category. The joins compare it with diary_category.category_id, and
     * getDiaryCategory falls back to the row whose key is 1 when a diary has no category link.
     */
    private static final String KEY_ID = "key_id";
    private static final String DIARY_CATEGORY_ID = "diary_category_id";
    /**
     * diary_category's reference columns: diary_id holds a diary id and category_id holds a
     * category key_id. No constraint ties them to existing rows, so links can outlive the rows
     * they point to.
     */
    private static final String COLUMN_DIARY_ID = "diary_id";
    private static final String COLUMN_CATEGORY_ID = "category_id";
    
    /**
     * diary_emotion names its diary reference diary_id2 rather than diary_id, so the emotion joins
     * in this class test de.diary_id2 = td.id.
     */
    private static final String COLUMN_DIARY_ID2 = "diary_id2";
    private static final String EMOTION_ID = "emotion_id";
    /**
     * Same string as EMOTION_ID. emotion_id is both the key of emotion and the reference column in
     * diary_emotion, so SQL joining the two tables qualifies it with the te. or de. alias.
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
	 * Diary layout after the first step: the earlier column list plus bgcolor. These
	 * CREATE_TABLE_DIARY_ strings list the layouts in the column order the matching onUpgrade step
	 * builds. That order matters because the copy-back statements there fill columns by position.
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
	 * Adds note_05, note_06, photograph_05 and photograph_06 after bgcolor, the columns onUpgrade
	 * case 5 introduces.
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
	 * Adds primary_photo at the end, as onUpgrade case 6 does.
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
	 * The week column is gone from this layout, and text_color and text_align are added at the
	 * end. This matches onUpgrade case 7, which throws away the week values while copying.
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
	 * Adds note_07, note_08, photograph_07 and photograph_08 at the end, as onUpgrade case 8 does.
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
	 * Adds note_09 to note_11 and photograph_09 to photograph_11 straight after photograph_08, the
	 * layout onUpgrade case 9 builds. Later layouts put these columns in other places.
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
	 * Layout after onUpgrade case 101. note__00, video_path and video_title follow photograph_08,
	 * and none of note_09 to note_11 or photograph_09 to photograph_11 exist yet.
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
	 * Adds note_09 and photograph_09 after video_title, as onUpgrade case 103 does.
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
	 * Adds location and map_path at the end, as onUpgrade case 104 does.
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
	 * Adds timestamp_color and weather_condition at the end, as onUpgrade case 107 does.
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
	 * Adds notes, note_10, note_11, photograph_10 and photograph_11 at the end, as onUpgrade case
	 * 109 does. In this layout note_10 and note_11 therefore sit far from note_09.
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
	 * Adds audio_name at the end, as onUpgrade case 110 does.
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
	 * Final 44-column layout. It adds font as onUpgrade case 112 does and lists the same columns,
	 * in the same order, as the diary table onCreate builds.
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
	 * Cover layout with cover_memo added. The copy in onUpgrade case 100 reads cover from this
	 * layout.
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
	 * Final cover layout with cover_memo_02 added; onCreate and onUpgrade case 11 build this form
	 * directly.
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
	 * diary_category with its key renamed from id to diary_category_id, the form onUpgrade cases
	 * 10 and 111 produce and onCreate builds. With no id column left in it, a joined diary and
	 * diary_category row has a single id column, the diary's, and that is the one getColumnDiary
	 * reads.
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
	 * Final emotion layout, with emotion_visibility added by onUpgrade case 105.
	 */
	private static final String CREATE_TABLE_EMOTION_102 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_EMOTION + "("
			+ EMOTION_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_EMOTION_ICON + " TEXT,"
			+ COLUMN_EMOTION_NAME + " TEXT,"
			+ COLUMN_EMOTION_COLOR + " TEXT,"
			+ COLUMN_EMOTION_POSITION + " TEXT,"
			+ COLUMN_EMOTION_VISIBILITY + " TEXT" + ")";
    
	/**
	 * First sday layout; the copy in onUpgrade case 100 reads sday in this form.
	 */
	private static final String CREATE_TABLE_SDAY =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SDAY + "("
			+ SDAY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_SDAY_ICON + " TEXT,"
			+ COLUMN_SDAY_NAME + " TEXT,"
			+ COLUMN_SDAY_DATE + " TEXT" + ")";
    
	/**
	 * Adds sday_lunar, as onUpgrade case 100 does.
	 */
	private static final String CREATE_TABLE_SDAY_102 =
			"CREATE TABLE IF NOT EXISTS " + TABLE_SDAY + "("
			+ SDAY_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_SDAY_ICON + " TEXT,"
			+ COLUMN_SDAY_NAME + " TEXT,"
			+ COLUMN_SDAY_DATE + " TEXT,"
			+ COLUMN_SDAY_LUNAR + " TEXT" + ")";
	
	/**
	 * Adds sday_set1 and sday_set2, as onUpgrade case 102 does.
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
	 * Final sday layout, with sday_reminder added by onUpgrade case 106. onCreate and onUpgrade
	 * case 11 build it directly.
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
	 * Link rows and tag rows share this table. getAllLink and getAllTag read the same rows, and a
	 * row written by CreateLink also shows up in getAllTag and getAllTagCount.
	 */
	private static final String CREATE_TABLE_LINK =
			"CREATE TABLE IF NOT EXISTS " + TABLE_LINK + "("
			+ LINK_ID + " INTEGER PRIMARY KEY,"
			+ COLUMN_LINK_ICON + " TEXT,"
			+ COLUMN_LINK_NAME + " TEXT,"
			+ COLUMN_LINK_MEMO + " TEXT,"
			+ COLUMN_LINK_ADDRESS + " TEXT" + ")";

    // 数据库版本号 Database version number（用于版本升级）
    private static final int VERSION = 113;

    /**
     * Scratch table for onUpgrade case 102, which spells the same name as a literal.
     */
    private static final String TEMP_TABLE_SDAY_SET = "temp_sday_set";

    /**
     * The one helper kept across calls. getInstance creates it on first use, and reInstance
     * replaces it.
     */
    private static DiaryDBHelper instance;

    /**
     * This field is shared by all instances, and every query method reads it directly. It must
     * therefore hold an open database before any of them runs.
     */
	// Database Helper
    private static SQLiteDatabase db = null;

    /**
     * Returns the shared helper, creating it on the first call and opening the writable
     * connection. Opening runs onCreate, onUpgrade or onDowngrade as the stored schema version
     * requires, then onOpen, all before db is assigned. Later calls return the existing helper and
     * do not use the context passed in.
     */
    public static DiaryDBHelper getInstance(Context context){
        if (instance == null){
            instance = new DiaryDBHelper(context);
            // db is assigned only here and in reInstance. Until one of them has run, any method
            // that calls into db fails with a NullPointerException.
            db = instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * Closes the current connection when a helper exists, then always builds a new helper and
     * connection. The schema checks of SQLiteOpenHelper therefore run again against the file at
     * the database path. Helper objects obtained earlier also go through the static db, so after
     * this call they use the new connection.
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
     * Path of the file behind the open connection. It needs getInstance or reInstance to have run
     * first, because db is null before that.
     */
    public static String getDatabasePath(){
        return db.getPath();
    }

    /**
     * Passes VERSION, 113, as the schema version. SQLiteOpenHelper compares it with the version
     * stored in the file to choose between onCreate, onUpgrade and onDowngrade. The null factory
     * gives the default cursors.
     */
    public DiaryDBHelper(Context context) {
        super(context, "popdiarydb", null, VERSION);
    }

    /**
     * Builds the final schema directly instead of replaying the upgrade steps. The db parameter
     * hides the static field: these statements run on the connection the framework is opening,
     * which getInstance stores only after this returns. The framework runs this method inside a
     * transaction, so a failing statement leaves no partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first means the CREATE TABLE IF NOT EXISTS statements below cannot keep a table
        // of the same name in an older layout; each table is built fresh in its final form.
        db.execSQL("DROP TABLE IF EXISTS diary");
        db.execSQL("DROP TABLE IF EXISTS category");               // 分类表
        db.execSQL("DROP TABLE IF EXISTS diary_category");         // 分类关系表
        db.execSQL("DROP TABLE IF EXISTS cover");                  // 封面表
        db.execSQL("DROP TABLE IF EXISTS sday");                   // 纪念日表
        db.execSQL("DROP TABLE IF EXISTS link");                   // 收藏夹表
        db.execSQL("DROP TABLE IF EXISTS emotion");                // 心情表
        db.execSQL("DROP TABLE IF EXISTS diary_emotion");          // 心情与日记关系表

        // Final diary layout, column for column the same as CREATE_TABLE_DIARY_113. The week
        // column of the early layouts is not part of it.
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

        // category_position is stored as TEXT. getAllCategoryPos casts it to integer for ordering,
        // and getFirstCategory orders it as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS category("
                + "key_id INTEGER PRIMARY KEY,"
                + "category_name TEXT,"
                + "category_account TEXT,"
                + "category_image TEXT,"
                + "category_color TEXT,"
                + "category_position TEXT"
                + ")");

        // Link rows between diaries and categories. A diary can have several, and
        // updateDiaryCategory changes all rows of one diary at once.
        db.execSQL("CREATE TABLE IF NOT EXISTS diary_category("
                + "diary_category_id INTEGER PRIMARY KEY,"
                + "diary_id INTEGER,"
                + "category_id INTEGER"
                + ")");

        // Cover rows are inserted with a key chosen by the caller; see CreateCover.
        db.execSQL("CREATE TABLE IF NOT EXISTS cover("
                + "cover_id INTEGER PRIMARY KEY,"
                + "cover_name TEXT,"
                + "cover_account TEXT,"
                + "cover_avata TEXT,"
                + "cover_background TEXT,"
                + "cover_memo TEXT,"
                + "cover_memo_02 TEXT"
                + ")");

        // getMonthSday parses sday_date with strftime and checks the first character of
        // sday_lunar. getAllSdayReminder filters on sday_reminder.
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

        // emotion_visibility reads as visible when null, empty or '0', and as hidden when '1'; see
        // getAllEmotionVisiblePos and getAllEmotionHidePos.
        db.execSQL("CREATE TABLE IF NOT EXISTS emotion("
                + "emotion_id INTEGER PRIMARY KEY,"
                + "emotion_icon TEXT,"
                + "emotion_name TEXT,"
                + "emotion_color TEXT,"
                + "emotion_position TEXT,"
                + "emotion_visibility TEXT"
                + ")");

        // diary_id2 holds the diary id that the emotion is linked to.
        db.execSQL("CREATE TABLE IF NOT EXISTS diary_emotion("
                + "diary_emotion_id INTEGER PRIMARY KEY,"
                + "diary_id2 INTEGER,"
                + "emotion_id INTEGER"
                + ")");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open, before getInstance or reInstance stores the connection. It turns
        // write-ahead logging off, so the connection uses the rollback journal and committed data
        // sits in the single file that getDatabasePath returns.
        db.disableWriteAheadLogging();
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is below 113. A
     * statement that throws therefore rolls the whole upgrade back and leaves the stored version
     * as it was. A start from versions 1 to 11 ends at the break after case 11. A start at case
     * 100 or later runs down to the break after case 112.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // There is no break between cases, so a database at an older version runs its own step and
        // then each later one in order. Every intermediate layout exists before the next step
        // reads it. For example, version 105 runs the steps of 105, 106, 107, 109, 110, 111 and
        // 112.
        switch (oldVersion) {
            // Step from version 1: diary gains star. INSERT ... SELECT with no column list fills
            // columns by position. The copy back therefore names the old columns in table order
            // and adds null for star, so existing rows start with no star value.
            case 1:
                String CREATE_DIARY_TABLE_TEMP = "CREATE TABLE temp_diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT)";
                String CREATE_DIARY_TABLE_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT)";
                String DIARY_SQL_SELECT = "INSERT INTO temp_diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04 FROM diary";
                String DRIP_SQL_TABLE = "DROP TABLE diary";
                String TEMP_DIARY_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, null FROM temp_diary";
                String DRIP_TEMP_SQL_TABLE = "DROP TABLE temp_diary";
                // These six statements depend on their order. Rows reach the scratch table before
                // diary is dropped, the new diary exists before the rows come back, and the
                // scratch table is dropped last. Scratch tables are made with plain CREATE TABLE,
                // which fails if the name is already taken, so each step removes its own before
                // the next runs.
                db.execSQL(CREATE_DIARY_TABLE_TEMP);
                db.execSQL(DIARY_SQL_SELECT);
                db.execSQL(DRIP_SQL_TABLE);
                db.execSQL(CREATE_DIARY_TABLE_ADD);
                db.execSQL(TEMP_DIARY_SQL_SELECT);
                db.execSQL(DRIP_TEMP_SQL_TABLE);
            // Creates cover in its first form. IF NOT EXISTS leaves an existing cover table as it
            // is.
            case 2:
                String SQL_COVER_TABLE_ADD = "CREATE TABLE IF NOT EXISTS cover"
                        + "(cover_id INTEGER PRIMARY KEY,cover_name TEXT,cover_account TEXT,cover_avata TEXT,cover_background TEXT)";
                db.execSQL(SQL_COVER_TABLE_ADD);
            // category gains category_color and category_position. Both are null for existing
            // rows, which getAllCategoryPos sorts first.
            case 3:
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
            // diary gains bgcolor, null for existing rows. week is still present at this step, so
            // the scratch table and both copies still carry it.
            case 4:
                String CREATE_DIARY_TABLE_TEMP_BG = "CREATE TABLE temp_diary_bg"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT)";
                String DIARY_BG_SQL_SELECT = "INSERT INTO temp_diary_bg SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star FROM diary";
                String DRIP_SQL_BG_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_BG_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,week TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT)";
                String TEMP_DIARY_BG_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, week, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, null FROM temp_diary_bg";
                String DRIP_TEMP_BG_SQL_TABLE = "DROP TABLE temp_diary_bg";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_BG);
                db.execSQL(DIARY_BG_SQL_SELECT);
                db.execSQL(DRIP_SQL_BG_TABLE);
                db.execSQL(CREATE_DIARY_BG_ADD);
                db.execSQL(TEMP_DIARY_BG_SQL_SELECT);
                db.execSQL(DRIP_TEMP_BG_SQL_TABLE);

            // diary gains note_05, note_06, photograph_05 and photograph_06. The four nulls in the
            // copy back fill them in that order.
            case 5:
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
            // diary gains primary_photo, null for existing rows.
            case 6:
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
            // diary loses week. The scratch table and both copies leave it out, so its values are
            // discarded, and text_color and text_align are added at the end as null.
            case 7:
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
            // diary gains note_07, note_08, photograph_07 and photograph_08.
            case 8:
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
            // diary gains note_09 to note_11 and photograph_09 to photograph_11 right after
            // photograph_08. Case 11 then moves them into the final layout.
            case 9:
                String CREATE_DIARY_TABLE_TEMP_PHOTO3 = "CREATE TABLE temp_diary_photo3"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT)";
                String DIARY_PHOTO3_SQL_SELECT = "INSERT INTO temp_diary_photo3 SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08 FROM diary";
                String DRIP_PHOTO3_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_PHOTO3_ADD = "CREATE TABLE IF NOT EXISTS diary"
                        + "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note_09 TEXT,note_10 TEXT,note_11 TEXT,photograph_09 TEXT,photograph_10 TEXT,photograph_11 TEXT)";
                // Six nulls, one for each of the six columns added at the end, in the new table's
                // order.
                String TEMP_DIARY_PHOTO3_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, null, null, null, null, null, null FROM temp_diary_photo3";

                String DRIP_TEMP_PHOTO3_SQL_TABLE = "DROP TABLE temp_diary_photo3";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_PHOTO3);
                db.execSQL(DIARY_PHOTO3_SQL_SELECT);
                db.execSQL(DRIP_PHOTO3_SQL_TABLE);
                db.execSQL(CREATE_DIARY_PHOTO3_ADD);
                db.execSQL(TEMP_DIARY_PHOTO3_SQL_SELECT);

                db.execSQL(DRIP_TEMP_PHOTO3_SQL_TABLE);
            // diary_category's key is renamed. The copy reads the old id column into
            // diary_category_id, so each link row keeps its key value, and diary_id and
            // category_id come across unchanged.
            case 10:
                String CREATE_CATEGORIES_TEMP = "CREATE TABLE diary_category_02"
                        + "(diary_category_id INTEGER PRIMARY KEY,diary_id INTEGER,category_id INTEGER)";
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
            // Rebuilds diary straight into the final 44-column layout. The copy back moves note_09
            // and photograph_09 to the slots after video_title. It moves note_10, note_11,
            // photograph_10 and photograph_11 to the slots after notes, and fills the other new
            // columns with null. The SELECT lists 44 values to match the 44 columns.
            case 11:
                String CREATE_DIARY_TABLE_TEMP_POP = "CREATE TABLE temp_diary_pop" +
                        "(id INTEGER PRIMARY KEY, year TEXT, month TEXT, day TEXT, time TEXT, weather TEXT, title TEXT, note_01 TEXT, note_02 TEXT, note_03 TEXT, note_04 TEXT, photograph_01 TEXT, photograph_02 TEXT, photograph_03 TEXT, photograph_04 TEXT, star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note_09 TEXT,note_10 TEXT,note_11 TEXT,photograph_09 TEXT,photograph_10 TEXT,photograph_11 TEXT)";
                String DIARY_POP_SQL_SELECT = "INSERT INTO temp_diary_pop SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, note_09, note_10, note_11, photograph_09, photograph_10, photograph_11 FROM diary";
                String DRIP_POP_SQL_TABLE = "DROP TABLE diary";
                String CREATE_DIARY_POP_ADD = "CREATE TABLE IF NOT EXISTS diary" +
                        "(id INTEGER PRIMARY KEY,year TEXT,month TEXT,day TEXT,time TEXT,weather TEXT,title TEXT,note_01 TEXT,note_02 TEXT,note_03 TEXT,note_04 TEXT,photograph_01 TEXT,photograph_02 TEXT,photograph_03 TEXT,photograph_04 TEXT,star TEXT,bgcolor TEXT,note_05 TEXT,note_06 TEXT,photograph_05 TEXT,photograph_06 TEXT,primary_photo TEXT,text_color TEXT,text_align TEXT,note_07 TEXT,note_08 TEXT,photograph_07 TEXT,photograph_08 TEXT,note__00 TEXT,video_path TEXT,video_title TEXT,note_09 TEXT,photograph_09 TEXT,location TEXT,map_path TEXT,timestamp_color TEXT,weather_condition TEXT,notes TEXT,note_10 TEXT,note_11 TEXT,photograph_10 TEXT,photograph_11 TEXT,audio_name TEXT,font TEXT)";
                String TEMP_DIARY_POP_SQL_SELECT = "INSERT INTO diary SELECT id, year, month, day, time, weather, title, note_01, note_02, note_03, note_04, photograph_01, photograph_02, photograph_03, photograph_04, star, bgcolor, note_05, note_06, photograph_05, photograph_06, primary_photo, text_color, text_align, note_07, note_08, photograph_07, photograph_08, null, null, null, note_09, photograph_09, null, null, null, null, null, note_10, note_11, photograph_10, photograph_11, null, null FROM temp_diary_pop";
                String DRIP_TEMP_POP_SQL_TABLE = "DROP TABLE temp_diary_pop";
                db.execSQL(CREATE_DIARY_TABLE_TEMP_POP);
                db.execSQL(DIARY_POP_SQL_SELECT);
                db.execSQL(DRIP_POP_SQL_TABLE);
                db.execSQL(CREATE_DIARY_POP_ADD);
                db.execSQL(TEMP_DIARY_POP_SQL_SELECT);
                db.execSQL(DRIP_TEMP_POP_SQL_TABLE);
                // cover gains cover_memo and cover_memo_02 in one step, both null for existing
                // rows.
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
                // sday, link, emotion and diary_emotion are created here in their final layouts. A
                // database coming from versions 1 to 11 therefore needs none of the later steps
                // for these tables.
                String CREATE_SDAY_TABLE_ADD = "CREATE TABLE IF NOT EXISTS sday"
                        + "(sday_id INTEGER PRIMARY KEY,sday_icon TEXT,sday_name TEXT,sday_date TEXT,sday_lunar TEXT,sday_set1 TEXT,sday_set2 TEXT,sday_reminder TEXT)";
                db.execSQL(CREATE_SDAY_TABLE_ADD);
                String CREATE_LINK_TABLE_ADD = "CREATE TABLE IF NOT EXISTS link"
                        + "(link_id INTEGER PRIMARY KEY,link_icon TEXT,link_name TEXT,link_memo TEXT,link_address TEXT)";
                db.execSQL(CREATE_LINK_TABLE_ADD);
                String CREATE_EMOTION_TABLE_ADD = "CREATE TABLE IF NOT EXISTS emotion"
                        + "(emotion_id INTEGER PRIMARY KEY,emotion_icon TEXT,emotion_name TEXT,emotion_color TEXT,emotion_position TEXT,emotion_visibility TEXT)";
                db.execSQL(CREATE_EMOTION_TABLE_ADD);
                String CREATE_EMOTION_CATEGORIES_TEMP = "CREATE TABLE IF NOT EXISTS diary_emotion"
                        + "(diary_emotion_id INTEGER PRIMARY KEY,diary_id2 INTEGER,emotion_id INTEGER)";
                db.execSQL(CREATE_EMOTION_CATEGORIES_TEMP);
                // The run stops here. The steps from case 100 on copy tables through narrower
                // scratch tables before widening them again. Run against the final tables just
                // built, they would drop the values of columns such as note_09, sday_set1 or
                // cover_memo, which their scratch tables leave out.
                break;
            // Step from version 100: sday gains sday_lunar, null for existing rows.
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

                // cover gains cover_memo_02. The copy reads cover_memo from the existing cover
                // table and keeps it.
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
            // diary gains note__00, video_path and video_title after photograph_08. The scratch
            // table repeats the layout diary has at this version, the one CREATE_TABLE_DIARY_06
            // describes.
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
            // sday gains sday_set1 and sday_set2, null for existing rows.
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
            // diary gains note_09 and photograph_09 after video_title.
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
            // diary gains location and map_path, null for existing rows.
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
            // emotion gains emotion_visibility. getAllEmotionVisiblePos counts null as visible, so
            // existing emotions stay in the visible list.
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
            // sday gains sday_reminder. getAllSdayReminder leaves null rows out, so existing
            // special days start with no reminder.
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
            // diary gains timestamp_color and weather_condition. No case label 108 follows, so
            // execution goes straight on into case 109.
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
                db.execSQL(DRIP_TEMP_TIMESTAMP_SQL_TABLE);


            // diary gains notes, note_10, note_11, photograph_10 and photograph_11 at the end.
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
            // diary gains audio_name, null for existing rows.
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

            // Repeats the diary_category rebuild of case 10, copying the column id into
            // diary_category_id through the same scratch table name.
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

            // diary gains font, which completes the final layout.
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
                break;
            // Any other stored version runs no step.
            default:
                break;
        }
    }

    // Drops every table and recreates the schema
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Collects the names of all tables from sqlite_master and closes that cursor before any
        // DROP runs, so no DROP changes the schema table while it is still being read. onCreate
        // then builds the current schema. Every stored row is lost, and all of this runs inside
        // the framework's transaction.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        ArrayList<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    //新增一筆日記
    public long CreateDiary(Diary item, long category_id, long emotion_id) {
        // Writes the diary row, then one diary_category row for it, then a diary_emotion row only
        // when emotion_id is not -1, so -1 means no emotion. It returns the row id from db.insert,
        // which is -1 when the insert fails; the link rows receive that same value.
        ContentValues values = setValuesDiary(item);

        // insert row
        long diary_id = db.insert("diary", null, values);
        // assigning category to diary
        createDiaryCategory(diary_id, category_id);
        if (emotion_id != -1) {
            createDiaryEmotion(diary_id, emotion_id);
        }
        return diary_id;
    }

    //更新一筆日記
    public boolean updateDiary(Diary item, long category_id, long emotion_id) {
        // Rewrites every stored column of the diary row with the item's id, then points its
        // category links at category_id. updateDiaryCategory only changes existing link rows, so a
        // diary with none gets no new one here. The boolean reports only whether the diary row
        // matched, not what happened to the links.
        ContentValues values = setValuesDiary(item);

        // updating row
        long diary_id = item.getID();
        int count = db.update("diary", values, "id = ?",
                new String[]{String.valueOf(diary_id)});
        updateDiaryCategory(diary_id, category_id);
        // With -1 the emotion links stay as they are. Otherwise an existing link is updated, or
        // one is inserted when getUpdateDiaryEmotion finds none. That check joins through emotion,
        // so only a link to an existing emotion row counts as present.
        if (emotion_id != -1) {
            if (getUpdateDiaryEmotion(diary_id) != null) {
                updateDiaryEmotion(diary_id, emotion_id);
            } else {
                createDiaryEmotion(diary_id, emotion_id);
            }
        }

        return count == 0 ? false : true;
    }

    /**
     * Rewrites the diary row alone; the category and emotion links stay as they are.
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
     * Deletes the diary row, then its links in diary_category and diary_emotion. The link deletes
     * run whether or not a diary row matched, and the result reports only the diary delete.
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
        // diary_id is a long, so the concatenated SQL holds only digits. The method returns null
        // when no row has that id.
        String selectQuery = "SELECT * FROM diary WHERE id = " + diary_id;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null && c.moveToFirst()) {
            diary = getColumnDiary(c);
        }
        if (c != null)
            c.close();
        return diary;
    }

    public ArrayList<Diary> getAllDiary(int y, int m) {
        String year = Integer.toString(y);
        String month = Integer.toString(m);
        ArrayList<Diary> diaries = new ArrayList<>();
        // year and month are TEXT columns compared with bare number literals, so SQLite applies
        // the column's text affinity to the literal. year = 2024 AND month = 3 matches rows stored
        // as '2024' and '3', but not a month stored as '03'.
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
     * Returns the month's diaries that are linked to any of the given category ids. For ids [2, 5]
     * the condition reads (dc.category_id = 2) OR (dc.category_id = 5). A diary linked to both
     * comes back twice, once per link row. An empty list leaves AND () in the SQL, which rawQuery
     * rejects.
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
            buff.append("(dc.category_id = " + id + ")");
            i++;
        }
        // SELECT * over the join returns diary and diary_category columns side by side.
        // getColumnDiary picks the diary columns by name, and id is the diary's because
        // diary_category's key is named diary_category_id.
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

    /**
     * Same category filter as the overload above, over all dates instead of one month. The
     * duplicate and empty-list cases are the same.
     */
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
     * year and month go into the SQL without quotes, so strings such as "2024" and "3" act as
     * number literals and match as in the int overload. Leading zeros in stored values still
     * prevent a match.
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

    /**
     * Every diary, newest first by OrderBy.
     */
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
        // order true sorts oldest first and false newest first. LIMIT 100 then keeps the first 100
        // rows of that order, which gives either the oldest 100 or the newest 100 entries.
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

    /**
     * All eight values are bound as text. CAST(day as integer) has integer affinity, so a bound
     * string compared with it is turned into a number: '15' is compared as 15. year and month are
     * matched as text against the stored strings.
     */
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
        // The shift rolls across months and years. For example, 3 Jan 2024 minus 7 days gives
        // beforeYear 2023, beforeMonth 12 and beforeDay 27. The rows lie after that day and up to
        // today: in today's month less than 7 days before today's day, in the earlier month at
        // most 7 days after beforeDay. When both months are the same, both parts give these days.
        cal.add(Calendar.DAY_OF_MONTH, -7);
        beforeYear = Integer.toString(cal.get(Calendar.YEAR));
        beforeMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
        int beforeDay = cal.get(Calendar.DAY_OF_MONTH);

        ArrayList<Diary> ret = new ArrayList<>();
        String selectQuery = "SELECT * FROM diary WHERE "
                + "(("
                + "year = ? AND month = ? AND CAST(day as integer) <= ? AND CAST(day as integer) > ?"
                + ") OR ("
                + "year = ? AND month = ? AND CAST(day as integer) > ? AND CAST(day as integer) <= ?"
                + "))"
                + " ORDER BY CAST(year as integer) DESC, CAST(month as integer) DESC,"
                + " CAST(day as integer) DESC, time DESC, id DESC";
        // The lower bound for today's month can be zero or negative early in a month. On the 3rd
        // it is -4, so the first part keeps days 1 to 3.
        Cursor c = db.rawQuery(selectQuery, new String[] { nowYear, nowMonth, nowDay,
                String.valueOf(Integer.parseInt(nowDay) - 7), beforeYear, beforeMonth,
                String.valueOf(beforeDay), String.valueOf(beforeDay + 7) });
        if (c.moveToFirst()) {
            do {
                ret.add(getColumnDiary(c));
            } while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    /**
     * Covers the month up to today: days up to today's day in the current month, and days after it
     * in the previous month. On 15 March that gives 1 to 15 March plus 16 February onward. On 31
     * March February has no day above 31, so only March rows come back. Only year and month are
     * read after Calendar.add shifts the date.
     */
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

    /**
     * Returns month m of year y together with the month before it, newest first. Day 15 only
     * anchors the calendar for the one-month shift, and only year and month are read after it. For
     * y 2024 and m 1 the earlier month is December 2023.
     */
    public ArrayList<Diary> getAllDiary2Month(int y, int m) {
        Calendar cal = Calendar.getInstance();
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
        // Each row's date is spelled four ways, with and without a '0' before the month and before
        // the day. strftime gives NULL unless the string is a valid YYYY-MM-DD date, and NULL
        // never satisfies BETWEEN, so one spelling counts. For 2024, 3, 5 that is '2024-03-05';
        // for 2024, 12, 25 it is the unpadded '2024-12-25'. Both ends of the range are inclusive.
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
        // getCount is checked before the do-while because the loop reads a row before it tests
        // moveToNext, and an empty result has no row to read.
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
        // Same four-spelling date window as getDateDiaryList, limited to diaries linked to the
        // given category key. The category table is joined too, so a link to a deleted category
        // drops the diary from the result. start_date and end_date must be strings DATE accepts,
        // such as '2024-03-01'.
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
        // star is compared as quoted text, so "1" matches rows holding '1'. getStarDiaryCount uses
        // an unquoted literal, which the column's text affinity turns into the same comparison.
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

    public ArrayList<Diary> getPreviewFromDiaryByCategory(String cur, long category) {
        ArrayList<Diary> list = new ArrayList<>();
        // Finds the first diary of the category dated on or after cur. It uses the four date
        // spellings of getDateDiaryList, ascending order and LIMIT 1, so the list holds one diary
        // or none. An entry dated cur itself qualifies, and cur must be a string DATE accepts.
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

    public ArrayList<Diary> getPreviewToDiaryByCategory(String cur, long category) {
        ArrayList<Diary> list = new ArrayList<>();
        // The counterpart before cur: dates strictly earlier than cur, newest first, LIMIT 1. The
        // result is the latest earlier diary of the category, or an empty list.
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
     * Like getPreviewFromDiaryByCategory without the category join: the earliest diary dated on or
     * after cur. The four OR terms need no outer parentheses here because no other condition is
     * ANDed with them.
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

    /**
     * Latest diary dated strictly before cur across all categories, or an empty list when there is
     * none.
     */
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
     * COUNT(*) returns exactly one row even for an empty table, so moveToFirst succeeds and the
     * count there is 0. The other count methods rely on the same fact.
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
        // Same text-affinity matching as getAllDiary(int, int): month 3 counts rows stored as '3'.
        String countQuery = "SELECT COUNT(*) FROM diary WHERE year = "
                + year + " AND month = " + month;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Counts join rows, not distinct diaries, so a diary linked to two of the listed categories
     * counts twice. An empty ids list produces AND (), which rawQuery rejects.
     */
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

        String countQuery = "SELECT COUNT(*) FROM diary td, diary_category dc WHERE year = "
                + year + " AND month = " + month + " AND (" + buff + ") AND dc.diary_id = td.id";
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Values go into the SQL unquoted, as in getAllDiary(String, String).
     */
    public int getDiaryCount(String year, String month) {
        String countQuery = "SELECT COUNT(*) FROM diary WHERE year = "
                + year + " AND month = " + month;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getStarDiaryCount(String star) {
        // star goes in unquoted here, so "1" becomes the literal 1, and text affinity compares it
        // as '1', just as getStarDiaryList does with quotes.
        String countQuery = "SELECT COUNT(*) FROM diary WHERE star = " + star;
        Cursor c = db.rawQuery(countQuery, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getDiaryStarCount(String year, String month, String star) {
        // star, year and month all go in unquoted and are each compared through the column's text
        // affinity.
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

	/**
	 * Reads each of the 44 columns by name through getColumnIndex, so it also works on SELECT *
	 * rows of joins, as long as every diary column name is present. A name absent from the cursor
	 * gives index -1, which the cursor rejects, so narrower SELECTs such as SELECT video_path
	 * cannot be passed here.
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
		// Leaves out key_id, so inserts get a new key and updates keep the old one.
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
		// Reads by column name, so it also works on the joined SELECT * rows of
		// getAllCategoryByMonth and getDiaryCategory.
		Category category = new Category();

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
		// Leaves out emotion_id, which SQLite assigns on insert.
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
		// Reads by column name, so the joined rows of getAllEmotionByMonth, getAllEmotionByYear
		// and getDiaryEmotion work too.
		Emotion emotion = new Emotion();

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
		// Returns the new key_id, or -1 from db.insert when the insert fails.
		long rowInserted = 0;
		ContentValues values = setValuesCategory(category);
		rowInserted = db.insert("category", null, values);
		return rowInserted;
	}

	// Updating a category
	public boolean updateCategory(Category category) {
		// Matches the Category's id against key_id and rewrites name, account, image, color and
		// position. The result is true when a row was changed.
		int rowAffected = 0;
		ContentValues values = setValuesCategory(category);

		rowAffected = db.update("category", values,
				"key_id = ?",
				new String[] { String.valueOf(category.getId()) });
		return rowAffected != 0;
	}

	// Deleting a category
	public boolean deleteCategory(Category category) {
		// Removes only the category row. diary_category rows pointing at it remain, so queries
		// that join category no longer return those diaries, while counts that join only
		// diary_category still include them.
		return db.delete("category", "key_id = ?",
				new String[] { String.valueOf(category.getId()) }) != 0;
	}

	// get single category
	public Category getCategory(long categoryId) {
		Category category = null;
		// The key is a long pasted into the SQL; the result is null when no row matches.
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
		// category_position is ordered as text here, so '10' sorts before '2', whereas
		// getAllCategoryPos casts it to integer. Ties go to the lower key_id. The result is null
		// when the table is empty.
		String selectQuery = "SELECT * FROM category"
				+ " ORDER BY category_position ASC, key_id ASC LIMIT 1";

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

		// No ORDER BY, so rows come back in whatever order SQLite scans them.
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

		// CAST turns a position such as '10' into 10, so it sorts after 2. Text that is not a
		// number casts to 0, and NULL stays NULL, which sorts first in ascending order. key_id
		// breaks ties.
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

		// Returns one Category per linked diary of the month, so a category used by three diaries
		// appears three times. The list length equals the number of such links. Months match by
		// the text-affinity rule of getAllDiary(int, int).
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

		// Returns the new link row id. No uniqueness rule covers diary_id and category_id, so two
		// calls with the same pair leave two link rows.
		ContentValues values = new ContentValues();

		values.put("diary_id", diaryId);
		values.put("category_id", categoryId);
		rowInserted = db.insert("diary_category", null,
				values);
		return rowInserted;
	}

	// Update diary category
	public int updateDiaryCategory(long diaryId, long categoryId) {
		// Sets category_id on all link rows of the diary and returns how many changed. 0 means the
		// diary had no link, and none is created.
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
		// Returns a category linked to the diary. With no link, or with a link to a removed
		// category, it falls back to the category whose key_id is 1, and returns null if that row
		// is absent too.
		Category category = null;
		String selectQuery = "SELECT * FROM category tc, diary_category dc WHERE "
				+ "dc.diary_id = " + diaryId
				+ " AND dc.category_id = tc.key_id";

		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.moveToFirst()) {
			category = getColumnCategory(c);
		}

		if (category == null) {
			// This lookup opens a second cursor while the first is still open; the first is closed
			// right after.
			category = getCategory(1L);
		}

		if (c != null)
			c.close();
		return category;
	}

	// return all diary which belong to category
	public ArrayList<Diary> getAllDiaryByCategory(long categoryId) {
		ArrayList<Diary> diaryList = new ArrayList<Diary>();

		// Newest first. SELECT * over the join leaves the diary's id as the only id column, which
		// getColumnDiary reads.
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
		// Counts link rows joined to existing diaries, so a link whose diary was deleted is not
		// counted.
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
		// Adds a month filter with unquoted year and month, compared through text affinity.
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
		// Returns the new emotion_id, or -1 when the insert fails.
		ContentValues values = setValuesEmotion(emotion);
		rowInserted = db.insert("emotion", null, values);
		return rowInserted;
	}

	// Updating a emotion
	public boolean updateEmotion(Emotion emotion) {
		int rowAffected = 0;
		// Matches the Emotion's id and rewrites icon, name, color, position and visibility. The
		// result is true when a row changed.
		ContentValues values = setValuesEmotion(emotion);

		rowAffected = db.update("emotion", values,
				"emotion_id = ?",
				new String[] { String.valueOf(emotion.getId()) });
		return rowAffected != 0;
	}

	// get single emotion
	public Emotion getEmotion(long emotionId) {
		// The result is null when no emotion has that id.
		String selectQuery = "SELECT * FROM emotion WHERE emotion_id = " + emotionId;
		Cursor c = db.rawQuery(selectQuery, null);

		Emotion emotion = null;
		if (c != null && c.moveToFirst())
			emotion = getColumnEmotion(c);

		if (c != null)
			c.close();
		return emotion;
	}

	// get single emotion by icon name
	public Emotion getEmotion(String emotionIcon) {
		// Unlike the id overload, this reads the row without checking moveToFirst, so an icon with
		// no row makes getColumnEmotion throw instead of returning null. String.valueOf turns a
		// null icon into the text "null".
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

		// No ORDER BY; rows come back in scan order.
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

		// Position is cast to integer and ties go to emotion_id, the same rules as
		// getAllCategoryPos.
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

		// Visible means null, empty or '0'. A value such as '2' falls into neither this list nor
		// getAllEmotionHidePos.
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

		// Only the value '1' counts as hidden.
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

		// One Emotion per diary link in that month, duplicates included. Only the emotion columns
		// are read by name, so the list length equals the number of linked diaries in the month.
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

		// Same as the month query, for a whole year.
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
		// Returns the new link row id. Emotion links have no uniqueness rule either.
		long rowInserted = 0;

		ContentValues values = new ContentValues();
		values.put("diary_id2", diaryId);
		values.put("emotion_id", emotionId);
		rowInserted = db.insert("diary_emotion", null, values);
		return rowInserted;
	}

	// Update diary emotionId
	public int updateDiaryEmotion(long diaryId, long emotionId) {
		// Changes emotion_id on all link rows of the diary. It returns 0 when there is none and
		// then creates nothing.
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
		// Removes all emotion links of the diary.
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

		// The fallback below goes through getEmotion(String), which throws when no emotion has the
		// icon ic_emoji_01. That row has to exist for diaries without a usable link.
		Cursor c = db.rawQuery(selectQuery, null);
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			emotion = getColumnEmotion(c);
		}

		if (emotion == null) {
			emotion = getEmotion("ic_emoji_01");
		}

		if (c != null)
			c.close();
		return emotion;
	}

	// get which emotion belong to diary
	public Emotion getUpdateDiaryEmotion(long diaryId) {
		// Returns null when there is no link to an existing emotion, with no fallback. updateDiary
		// uses that null to choose between inserting a link and updating one.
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
		return emotion;
	}

	// get all diary which contains emotion
	public ArrayList<Diary> getAllDiaryByEmotion(long emotionId) {
		ArrayList<Diary> diaryList = new ArrayList<Diary>();

		// Newest first. diary_emotion adds diary_emotion_id, diary_id2 and emotion_id to each row,
		// none of which shares a name with a diary column, so getColumnDiary reads the diary's
		// values.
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

		// Finds the previous month as getAllDiary2Month does: day 15 anchors the shift, and only
		// year and month are read. The filter keeps diaries with this emotion in either month,
		// newest first.
		Calendar todaymonth = Calendar.getInstance();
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
		// Counts links whose diary still exists.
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
	 * Adds year and month filters, both unquoted.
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
		// Counts link rows with a non-null emotion_id directly in diary_emotion, without checking
		// that the diary or the emotion still exists.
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
		// Unlike the other create methods, this puts the Cover's own id into cover_id, so the
		// caller picks the key. An id that already exists makes db.insert return -1.
		long rowInserted = 0;

		ContentValues values = new ContentValues();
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
		Cover userCover = null;

		// The result is null when no cover has that id.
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
		}
		if (c != null)
			c.close();
		return userCover;
	}

    // ================================================================
    // cover table query
    public ArrayList<Cover> getAllCover() {
        ArrayList<Cover> covers = new ArrayList<Cover>();
        String selectQuery = "SELECT * FROM cover";
        // No ORDER BY; covers come back in scan order.
        Cursor cursor = db.rawQuery(selectQuery, null);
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

    /**
     * Rewrites every column except cover_id; the result is true when the row existed.
     */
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
        // sday_id is left for SQLite to assign. The method returns it, or -1 on failure.
        ContentValues values = setValuesSday(sday);
        return db.insert("sday", null, values);
    }

    public boolean updateSday(Sday sday) {
        ContentValues values = setValuesSday(sday);
        return db.update("sday", values, "sday_id = ?", new String[]{String.valueOf(sday.getId())}) != 0;
    }

    public boolean deleteSday(Sday sday) {
        return db.delete("sday", "sday_id = ?", new String[]{String.valueOf(sday.getId())}) != 0;
    }

    /**
     * Returns null both when rawQuery gives no cursor and when no row matches.
     */
    public Sday getSday(long noteId) {
        Sday sday = null;

        String selectQuery = "SELECT * FROM sday WHERE sday_id = " + noteId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            sday = getColumnSday(cursor);
        }
        cursor.close();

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
        // A reminder counts as set unless it is null, empty or '0'. Rows written before
        // sday_reminder existed hold null and are left out.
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

        // link_id is assigned by SQLite; the returned row id is -1 on failure.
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
        }
        cursor.close();
        return links;
    }

    public ArrayList<Link> getAllLink() {
        ArrayList<Link> links = new ArrayList<Link>();
        // Sorted by icon, then name, then address, all compared as text.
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
        // Counts only rows with a non-empty link_address. Rows inserted through CreateTag never
        // set that column, so they are not counted.
        String countQuery = "SELECT COUNT(*) FROM link WHERE "
                + "link_address IS NOT NULL AND link_address != ''";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // ================================================================
    // tag query (tags are stored in the link table)
    public long CreateTag(Tag tag) {
        // The returned link_id is the tag's id, which getTag and deleteTag later use.
        ContentValues values = setValuesTag(tag);
        return db.insert("link", null, values);
    }

    /**
     * Returns nothing, so a caller cannot tell whether a row matched.
     */
    public void updateTag(Tag tag) {

        ContentValues values = setValuesTag(tag);
        db.update("link", values, "link_id = ?", new String[]{String.valueOf(tag.getId())});
    }

    public void deleteTag(Tag tag) {
        db.delete("link", "link_id = ?", new String[]{String.valueOf(tag.getId())});
    }

    /**
     * Reads every link row as a Tag, rows written through CreateLink included.
     */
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
        // Position lives in link_memo as text, so it is cast to integer for ordering; ties go to
        // link_id.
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
        // Same order as getAllTagPos, but returns the names only.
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
        // The result is null when no link row has that id.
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

        // Doubling each single quote keeps the name inside the SQL string literal: it's becomes
        // it''s. A null name throws at contains.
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
        // Selects diaries whose note_01 contains the marker 〔tag〕 and whose note__00 contains at
        // least one ―, newest first.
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
        // Returns null, not an empty list, for a null or empty name.
        if(TextUtils.isEmpty(tarName)) return null;

        ArrayList<Diary> diaries = new ArrayList<Diary>();
        // The name must sit between two ― characters in note__00, so tag a does not match inside
        // ―ab―. LIKE ignores case for ASCII letters, and a % or _ inside a tag name acts as a
        // wildcard.
        String selectQuery = "SELECT * FROM diary WHERE "
                + "note__00 like '%―" + tarName.replace("'", "''") + "―%'"
                + OrderBy();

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

    /**
     * Adds one LIKE term per tag, with the caller's andLogicString between them, so the caller
     * decides whether all tags or any tag must match. For tags a and b with " AND " the WHERE
     * reads (note__00 like '%―a―%' AND note__00 like '%―b―%'). An empty list gives WHERE (), which
     * rawQuery rejects.
     */
    public ArrayList<Diary> fetchAllDiaryByTags(ArrayList<String> allTagsList, String andLogicString) {
        StringBuilder allTagsBuilder = new StringBuilder();
        // get query string
        for(int i = 0; i< allTagsList.size(); i++) {
            String tag = allTagsList.get(i).replace("'", "''");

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

    /**
     * The CAST gives each bound value integer affinity, so the stored year and month text is
     * turned into numbers before comparing. Month "3" or "03" therefore matches a stored '3' or
     * '03'. The ORDER BY appended to a COUNT leaves the single result row unchanged.
     */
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

    /**
     * Builds the tag terms as fetchAllDiaryByTags does, with withoutString as the connector, and
     * filters the month with the same CAST matching as getMonthAllTagCount.
     */
    public int getMonthTagCount(ArrayList<String> tagNames, String year, String month, String withoutString) {
        StringBuilder tagQueryBuilder = new StringBuilder();
        // get query string
        for(int i = 0; i< tagNames.size(); i++) {
            String tag = tagNames.get(i);
            tag = tag.replace("'", "''");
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
     * replace() swaps the old text wherever it occurs in note__00 of the rows that contain it,
     * inside longer tag names too: with old ab and new x, ―ab―abc― becomes ―x―xc―. Quotes are
     * doubled in both names, but % or _ in the old name still act as wildcards in the WHERE.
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
     * Changes only rows whose note__00 equals oldSeparator exactly, setting them to the empty
     * string. Rows where the separator appears among other text keep it.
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

    /**
     * link_memo is read with getInt, so a position stored as text such as '3' comes back as 3, and
     * text that is not a number gives 0.
     */
    private Tag getColumnTag(Cursor cursor) {
        Tag td = new Tag();
        td.setId(cursor.getInt(cursor.getColumnIndex("link_id")));
        td.setName((cursor.getString(cursor.getColumnIndex("link_name"))));
        td.setColor((cursor.getString(cursor.getColumnIndex("link_icon"))));
        td.setPosition(cursor.getInt(cursor.getColumnIndex("link_memo")));
        return td;
    }

    /**
     * Returns one string per diary that has a link to an existing category. Fields are joined by
     * ―: year, month, day, title, weather, bgcolor, text_color, category_color, star, id. Empty
     * bgcolor and text_color become white and black. Rows are ordered by month, day, time and id
     * without the year, so the same date from different years sits together.
     */
    public ArrayList<String> readCalendarEvent() {

        ArrayList<String> month_title = new ArrayList<String>();
        String selectQuery = "SELECT * FROM diary td, "
                + "category tc, diary_category dc " +

                "WHERE tc.key_id = dc.category_id AND td.id = dc.diary_id " +

                "ORDER BY CAST(month as integer) ASC, CAST(day as integer) ASC, time ASC, id ASC";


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
        }
        if (cursor != null)
            cursor.close();
        return month_title;
    }

    /**
     * Same strings for one date. day = N is compared through text affinity, so day 5 matches '5'
     * but not '05'.
     */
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
        }
        if (cursor != null)
            cursor.close();
        return month_title;
    }

    // distinct "yyyy-MM-dd" dates that have a diary entry
    public ArrayList<String> getAllPointList() {
        // Produces one key per distinct date, in the order in which the first diary of each date
        // is scanned. A key is added only after checking that the list does not already hold it.
        ArrayList<String> javaList = new ArrayList<>();

        String selectQuery = "SELECT * FROM diary";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String year = cursor.getString(cursor.getColumnIndex("year"));
                String month = cursor.getString(cursor.getColumnIndex("month"));
                String day = cursor.getString(cursor.getColumnIndex("day"));

                String point = year + "-" + Utils.doubleString(month) + "-" + Utils.doubleString(day);
                if (!javaList.contains(point)) {
                    javaList.add(point);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return javaList;
    }

    /**
     * Keys are built as in getAllPointList, and the first diary of each date supplies the stored
     * Calendar. Integer.parseInt throws on a null, empty or non-numeric year, month or day, such
     * as in the rows getDiaryEmptyDate finds.
     */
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
                calendar.setYear(Integer.parseInt(year));
                calendar.setMonth(Integer.parseInt(month));
                calendar.setDay(Integer.parseInt(day));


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
        // Rows whose sday_lunar starts with 1 are returned for any month. The others match when
        // strftime('%m', sday_date) equals month. strftime gives two digits, so month has to be
        // passed as "03", not "3". An sday_date that strftime cannot parse yields NULL and never
        // matches.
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


    /**
     * Diaries of one date, oldest first. year, month and day are compared through text affinity.
     */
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
        // Among the photo columns only photograph_01, photograph_02 and primary_photo are tested,
        // so a row whose only photo is in photograph_03 still counts. year and month use the CAST
        // matching of getMonthAllTagCount.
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
        // Same test as getDiaryTextCount without the month filter.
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

	/**
	 * Getting diaries without any photo, video, audio or map
	 */
	public ArrayList<Diary> getAllDiaryTextList(){
		// Returns the rows getAllDiaryTextCount counts, newest first.
		ArrayList<Diary> list = new ArrayList<Diary>();
		String sql = "SELECT * FROM diary WHERE " 
		+ "(photograph_01 IS NULL OR photograph_01 == '')"
		+ " AND (photograph_02 IS NULL OR photograph_02 == '')"
		+ " AND (video_path IS NULL OR video_path == '')"
		+ " AND (audio_name IS NULL OR audio_name == '')"
		+ " AND (map_path IS NULL OR map_path == '')"
		+ " AND (primary_photo IS NULL OR primary_photo == '')"
		+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	
	
	/**
     * Getting photo count in Diary
     */
    public int getAllDiaryPhotoCount() { 
       // photograph_01 counts on its own. photograph_02 counts only when note_01 lacks 〔dwg〕. A
       // NULL note_01 makes the not like test NULL, so a row with photograph_02 but no note_01 is
       // not counted.
       final String query = "SELECT COUNT(*) FROM diary" 
                + " WHERE ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
                          + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int num = cursor.getInt(0);
        cursor.close();
        return num;
    }
    
    /**
     * Getting diaries with photos
     */
    public ArrayList<Diary> getAllDiaryPhotoList() { 
        // Same condition as getAllDiaryPhotoCount, newest first.
        ArrayList<Diary> list = new ArrayList<Diary>();
        String sql = "SELECT * FROM diary" 
                + " WHERE ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
                + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))"  
                + OrderBy();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(getColumnDiary(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }    
    
    /**
     * Adds a month filter with number literals, matched through text affinity.
     */
    public ArrayList<Diary> getAllDiaryPhotoList(int year, int month) {
        String yearS = Integer.toString(year);
        String monthS = Integer.toString(month);

        ArrayList<Diary> list = new ArrayList<Diary>();
        String sql = "SELECT * FROM diary" 
                + " WHERE ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
                + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))" 
                + " AND (year = " + yearS + " AND month = " + monthS +")" 
                + OrderBy();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(getColumnDiary(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    
    /**
     * Getting photo count in Diary
     */
    public int getDiaryPhotoCount(String year, String month) { 
       // Same photo test, with unquoted year and month.
       final String query = "SELECT COUNT(*) FROM diary" 
                + " WHERE ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
                + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))" 
                + " AND (year = " + year + " AND month = " + month +")";
                
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int num = cursor.getInt(0);
        cursor.close();
        return num;
    }    
    
	
	/**
	 * Getting total photos of Mosaic
	 */
	public long getAllPhotoCount() {
	    // Sums photographs. photograph_01 is split on 〔%〕 and each piece counts, so a〔%〕b〔%〕c adds
	    // 3. String.split drops trailing empty pieces, so a〔%〕 adds 1. The separator holds no
	    // regex metacharacters, so split treats it literally.
	    final String QUERY_STRING = "SELECT photograph_01 FROM diary WHERE photograph_01 IS NOT NULL AND photograph_01 != ''";
	    
	    long count = 0L;
	    Cursor cursor = db.rawQuery(QUERY_STRING, null);
	    if (cursor.moveToFirst()) {
	        do {
	            String result = cursor.getString(cursor.getColumnIndex("photograph_01"));
	            count += result.split("〔%〕").length;
	        } while (cursor.moveToNext());
	    }
	    cursor.close();

	    // DatabaseUtils.queryNumEntries counts matching rows, one per row however many names a
	    // column holds. photograph_02 again counts only when note_01 lacks 〔dwg〕.
	    count += DatabaseUtils.queryNumEntries(db, "diary", "(note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_03 is not null and photograph_03 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_04 is not null and photograph_04 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_05 is not null and photograph_05 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_06 is not null and photograph_06 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_07 is not null and photograph_07 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_08 is not null and photograph_08 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_09 is not null and photograph_09 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_10 is not null and photograph_10 != ''");
	    count += DatabaseUtils.queryNumEntries(db, "diary", "photograph_11 is not null and photograph_11 != ''");

	    return count;
	}	
	

	/**
	 * Getting count of diaries with a location
	 */
	public int getAllDiaryLocationCount() {
		String query = "SELECT COUNT(*) FROM diary WHERE location IS NOT NULL AND location != ''";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}		
	
	
	public int getDiaryLocationCount(String year, String month) {
		// Non-empty location within one month, with unquoted year and month.
		String query = "SELECT COUNT(*) FROM diary WHERE (location IS NOT NULL AND location != '') AND (year = " + year + " AND month = " + month + ")";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Getting count of diaries with a map
	 */
	public int getAllDiaryMapCount() {
		String query = "SELECT COUNT(*) FROM diary WHERE map_path IS NOT NULL AND map_path != ''";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}		
	/**
	 * Needs both a location and a photo, with the photograph_02 rule of getAllDiaryPhotoCount;
	 * newest first.
	 */
	public ArrayList<Diary> getAllDiaryLocationList(){
		ArrayList<Diary> list = new ArrayList<Diary>();
		String sql = "SELECT * FROM diary" 
						+ " WHERE location IS NOT NULL AND location != ''" 
								+ " AND ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
						          + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))" 
						+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	

	public ArrayList<Diary> getAllDiaryMapList(){
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Diaries with a non-empty map_path, newest first.
		String sql = "SELECT * FROM diary" 
						+ " WHERE map_path IS NOT NULL AND map_path != ''" 
						+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}		
	
	/**
	 * Same month window as getAllDiaryEmotion1Month, limited to diaries that have a location and a
	 * photo.
	 */
	public ArrayList<Diary> getAllDiaryLocation1Month(){
		Calendar nowCalendar = Calendar.getInstance();

		String nowYearS = Integer.toString(nowCalendar.get(Calendar.YEAR));
		String nowMonthS = Integer.toString(nowCalendar.get(Calendar.MONTH) + 1);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		nowCalendar.add(Calendar.MONTH, -1);
		String oneMonthBeforeYearS = Integer.toString(nowCalendar.get(Calendar.YEAR));
		String oneMonthBeforeMonthS = Integer.toString(nowCalendar.get(Calendar.MONTH) + 1);

		ArrayList<Diary> list = new ArrayList<Diary>();
		String sql = "SELECT * FROM diary" 
				+ " WHERE (location IS NOT NULL AND location != '')" 
				+ " AND ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
				+ " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))" 
				+ " AND "+
					"((year = " + nowYearS + " AND month = " + nowMonthS + " AND" + 
					" CAST(day as integer) <= " + nowDay + ")" + 
					" OR (" + 
					"year = " + oneMonthBeforeYearS + " AND month = " + oneMonthBeforeMonthS + " AND" + 
					" CAST(day as integer) > " + nowDay + ")" + 
					")"
				+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}		
	
	/**
	 * Covers the twelve months up to today. On 10 June 2024 it keeps January to May 2024, July to
	 * December 2023, June 2024 days 1 to 10, and June 2023 from day 11 on. Only the year is read
	 * after the twelve-month shift.
	 */
	public ArrayList<Diary> getAllDiaryLocation1Year(){
		Calendar nowCalendar = Calendar.getInstance();

		String nowYearS = Integer.toString(nowCalendar.get(Calendar.YEAR));
		String nowMonthS = Integer.toString(nowCalendar.get(Calendar.MONTH) + 1);
		int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		nowCalendar.add(Calendar.MONTH, -12);
		String oneYearBefore = Integer.toString(nowCalendar.get(Calendar.YEAR));
		
		ArrayList<Diary> list = new ArrayList<Diary>();
		final String query = "SELECT * FROM diary" 
				+ " WHERE (location IS NOT NULL AND location != '')" 
				+ " AND ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
				+ " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))"
					+ " AND (" + 
					"(year = " + nowYearS + " AND CAST(month as integer) < " + nowMonth +")" + 
					" OR "+
					"(year = " + oneYearBefore + " AND CAST(month as integer) > " + nowMonth +")" +
					" OR " + 
					"(year = " + nowYearS + " AND month = " + nowMonthS + " AND CAST(day as integer) <= " + nowDay+")" +
					" OR "+
					"(year = " + oneYearBefore + " AND month = " + nowMonthS + " AND CAST(day as integer) > " + nowDay+")" +
				")" +
					" ORDER BY " +
					"CAST(year as integer) DESC, CAST(month as integer) DESC, CAST(day as integer) DESC, " +
					"time DESC, " +
					"id DESC";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}			
	
	public ArrayList<Diary> getAllDiaryLocationPhotoList(){
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Same filter as getAllDiaryLocationList, but ordered by id alone, highest first, instead
		// of by date.
		String sql = "SELECT * FROM diary" 
						+ " WHERE ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
						          + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != ''))) " 
								+ "AND (location IS NOT NULL AND location != '')" 
						+ " ORDER BY id DESC";				
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}				

	/**
	 * Getting video count
	 */
	public int getAllDiaryVideoCount() {

		String query = "SELECT COUNT(*) FROM diary WHERE video_path IS NOT NULL AND video_path != ''";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	public int getDiaryVideoCount(String year, String month) {
		String query = "SELECT COUNT(*) FROM diary WHERE (video_path IS NOT NULL AND video_path != '') AND (year = " + year + " AND month = " + month + ")";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	public ArrayList<Diary> getAllDiaryVideoList(){
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Diaries with a non-empty video_path, newest first.
		String sql = "SELECT * FROM diary" 
                + " WHERE video_path IS NOT NULL AND video_path != ''" 
				+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	
	
	public ArrayList<Diary> getAllDiaryVideoFiles() {
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Same selection and order as getAllDiaryVideoList.
		String sql = "SELECT * FROM diary WHERE video_path IS NOT NULL AND video_path != ''" +  OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	

	public ArrayList<Diary> getAllDiaryVideoFiles(int year, int month) {
		String yearS = Integer.toString(year);
		String monthS = Integer.toString(month);		
		
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Adds a month filter with number literals matched through text affinity.
		String sql = "SELECT * FROM diary" 
				+ " WHERE (video_path IS NOT NULL AND video_path != '')" 
				+ " AND (year = " + yearS + " AND month = " + monthS +")" 
						+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
			}	
	
	/**
	 * Getting diaries with Youtube Urls
	 */
	public ArrayList<Diary> getAllDiaryYoutubeUrls() {
		ArrayList<Diary> list = new ArrayList<Diary>();
		// A note_01 containing the marker 〔you〕 selects the row; newest first.
		String sql = "SELECT * FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%〔you〕%')" + OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Getting diaries with Youtube Urls in a month
	 */
	public ArrayList<Diary> getAllDiaryYoutubeUrls(int year, int month) {
		String yearS = Integer.toString(year);
		String monthS = Integer.toString(month);		
		
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Same marker test plus a month filter.
		String sql = "SELECT * FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%〔you〕%')" + " AND (year = " + yearS + " AND month = " + monthS +")" + OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	
	
	
	public int getAllDiaryAudioCount() {

		String query = "SELECT COUNT(*) FROM diary WHERE audio_name IS NOT NULL AND audio_name != ''";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	public int getDiaryAudioCount(String year, String month) {
		String query = "SELECT COUNT(*) FROM diary WHERE (audio_name IS NOT NULL AND audio_name != '') AND (year = " + year + " AND month = " + month + ")";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}	
	
	public ArrayList<Diary> getAllDiaryAudioList(){
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Non-empty audio_name, newest first; getAllDiaryAudioFiles runs the same query.
		String sql = "SELECT * FROM diary WHERE audio_name IS NOT NULL AND audio_name != ''" + OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	
	
	public ArrayList<Diary> getAllDiaryAudioFiles() {
		ArrayList<Diary> list = new ArrayList<Diary>();
		String sql = "SELECT * FROM diary WHERE audio_name IS NOT NULL AND audio_name != ''" + OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	
	
	public ArrayList<Diary> getAllDiaryAudioFiles(int year, int month) {
		String yearS = Integer.toString(year);
		String monthS = Integer.toString(month);
		
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Same audio test within one month.
		String sql = "SELECT * FROM diary WHERE (audio_name IS NOT NULL AND audio_name != '') AND (year = " + yearS + " AND month = " + monthS + ")" + OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	

	public ArrayList<Diary> getAllDiaryAttachedFiles(String keyword) {
		ArrayList<Diary> list = new ArrayList<Diary>();
		// keyword is bound and wrapped in % inside the SQL, so quotes in it need no doubling. A %
		// or _ inside it still acts as a wildcard, and a null keyword is bound as the text "null".
		String sql = "SELECT * FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%' || ? || '%')" + OrderBy();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(keyword)});
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	public ArrayList<Diary> getMonthlyDiaryAttachedFiles(String keyword, int year, int month) {
		String yearS = Integer.toString(year);
		String monthS = Integer.toString(month);
		
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Same keyword match plus a month filter.
		String sql = "SELECT * FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%' || ? || '%') AND (year = " + yearS + " AND month = " + monthS + ")" + OrderBy();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(keyword)});
		if (cursor.moveToFirst()) {
			do {
				list.add(getColumnDiary(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Getting File count
	 */
	public int getDiaryFileCount(String year, String month) {
		// A note_01 containing 〔fil〕 marks the row; year and month are pasted in unquoted.
		String query = "SELECT COUNT(*) FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND " 
		+ "note_01 like '%〔fil〕%')" + " AND " + 
		"(year = " + year + " AND month = " + month + ")";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	/**
	 * Getting Drawing - DWG count
	 */
	public int getDiaryDrawingCount(String year, String month) {
		// A note_01 containing 〔dwg〕 marks the row. The same marker keeps photograph_02 out of the
		// photo counts.
		String query = "SELECT COUNT(*) FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND " 
		+ "note_01 like '%〔dwg〕%')" + " AND " + 
		"(year = " + year + " AND month = " + month + ")";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}	
	
	
	/**
	 * Lists image names: cover avatars and backgrounds first, then, for each diary with
	 * photograph_01 or photograph_02 set, its photo columns and its map and video entries.
	 * Duplicates are kept. A diary whose photos sit only in photograph_03 to photograph_11 is not
	 * selected, so those names are not listed.
	 */
	public ArrayList<String> getAllImageList(){
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT * FROM cover", null);
		if (cursor.moveToFirst()) {
			do {
				String avatarUrl = cursor.getString(cursor.getColumnIndex("cover_avata"));
				if(!TextUtils.isEmpty(avatarUrl)){
					list.add(avatarUrl);
				}
				String backUrl = cursor.getString(cursor.getColumnIndex("cover_background"));
				if(!TextUtils.isEmpty(backUrl)){
					list.add(backUrl);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		String sql = "SELECT * FROM diary" 
				+ " WHERE (photograph_01 IS NOT NULL AND photograph_01 != '')" 
				          + " OR (photograph_02 IS NOT NULL AND photograph_02 != '')"
				 + OrderBy();		
		Cursor cr = db.rawQuery(sql, null);
		if (cr.moveToFirst()) {
			do {
				String photoUrl1 = cr.getString(cr.getColumnIndex("photograph_01"));
				if(!TextUtils.isEmpty(photoUrl1)){
					// photograph_01 and photograph_02 are split on 〔%〕 into several names;
					// photograph_03 to photograph_11 below are added whole.
					Collections.addAll(list, photoUrl1.split("〔%〕"));
				}
				String photoUrl2 = cr.getString(cr.getColumnIndex("photograph_02"));
				if(!TextUtils.isEmpty(photoUrl2)){
					Collections.addAll(list, photoUrl2.split("〔%〕"));
				}
				String photoUrl3 = cr.getString(cr.getColumnIndex("photograph_03"));
				if(!TextUtils.isEmpty(photoUrl3)){
					list.add(photoUrl3);
				}
				String photoUrl4 = cr.getString(cr.getColumnIndex("photograph_04"));
				if(!TextUtils.isEmpty(photoUrl4)){
					list.add(photoUrl4);
				}
				String photoUrl5 = cr.getString(cr.getColumnIndex("photograph_05"));
				if(!TextUtils.isEmpty(photoUrl5)){
					list.add(photoUrl5);
				}
				String photoUrl6 = cr.getString(cr.getColumnIndex("photograph_06"));
				if(!TextUtils.isEmpty(photoUrl6)){
					list.add(photoUrl6);
				}
				String photoUrl7 = cr.getString(cr.getColumnIndex("photograph_07"));
				if(!TextUtils.isEmpty(photoUrl7)){
					list.add(photoUrl7);
				}
				String photoUrl8 = cr.getString(cr.getColumnIndex("photograph_08"));
				if(!TextUtils.isEmpty(photoUrl8)){
					list.add(photoUrl8);
				}
				String photoUrl9 = cr.getString(cr.getColumnIndex("photograph_09"));
				if(!TextUtils.isEmpty(photoUrl9)){
					list.add(photoUrl9);
				}
				String photoUrl10 = cr.getString(cr.getColumnIndex("photograph_10"));
				if(!TextUtils.isEmpty(photoUrl10)){
					list.add(photoUrl10);
				}
				String photoUrl11 = cr.getString(cr.getColumnIndex("photograph_11"));
				if(!TextUtils.isEmpty(photoUrl11)){
					list.add(photoUrl11);
				}				
				String mapUrl = cr.getString(cr.getColumnIndex("map_path"));
				if(!TextUtils.isEmpty(mapUrl)){
					list.add(mapUrl.split("\u2015")[0]);
				}
				// video thumbnail sits beside the video with a .jpg extension
				String videoThumb = cr.getString(cr.getColumnIndex("video_path"));
				if(!TextUtils.isEmpty(videoThumb)){
					list.add(videoThumb.split("\u2015")[0].replace(".mp4", ".jpg"));
				}
			} while (cr.moveToNext());
		}
		cr.close();
		return list;
	}	
	
	public ArrayList<String> getAllVideoList(){
		ArrayList<String> list = new ArrayList<String>();
		String sql = "SELECT video_path FROM diary" 
				+ " WHERE video_path IS NOT NULL AND video_path != ''" 
				+ OrderBy();		
		Cursor cr = db.rawQuery(sql, null);
		if (cr.moveToFirst()) {
			do {
				Collections.addAll(list, cr.getString(cr.getColumnIndex("video_path")).split("〔%〕"));
			} while (cr.moveToNext());
		}
		cr.close();
		return list;		
	}

    /**
     * Splits audio_name on 〔%〕, starting from the newest diary.
     */
    public ArrayList<String> getAllAudioList() {
        ArrayList<String> audioList = new ArrayList<>();
        String query = "SELECT audio_name FROM diary" +
                " WHERE audio_name IS NOT NULL AND audio_name != ''" + OrderBy();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String audioNames = cursor.getString(cursor.getColumnIndex("audio_name"));
                String audioName[] = audioNames.split("〔%〕");
                Collections.addAll(audioList, audioName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return audioList;
    }

    /**
     * For rows whose note_01 contains 〔fil〕 and whose primary_photo is set, lists the
     * 〔%〕-separated names held in primary_photo.
     */
    public ArrayList<String> getAllFileList() {
        ArrayList<String> audioList = new ArrayList<>();
        String query = "SELECT note_01, primary_photo FROM diary" +
                " WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%〔fil〕%') AND " +
                "(primary_photo IS NOT NULL AND primary_photo != '')" + OrderBy();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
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
        // DISTINCT returns each font once. Rows with no font, or with Default, are left out.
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
        // Returns each video_path whole, without splitting, in scan order.
        String query = "SELECT video_path FROM diary" +
                " WHERE video_path IS NOT NULL AND video_path != ''";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String videoNames = cursor.getString(cursor.getColumnIndex("video_path"));
                videoList.add(videoNames);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoList;
    }

    public int getUseFontCount(String fontName) {
        // Exact, case-sensitive match on font.
        String query = "SELECT COUNT(*) FROM diary WHERE font IS NOT NULL AND font != '' AND font = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fontName)});
        cursor.moveToFirst();
        int count = cursor.getInt(0); // gets the count from the cursor
        cursor.close();
        return count;
    }

    /**
     * video_title is lowercased but searchVideo is not; LIKE ignores ASCII case either way.
     * isCheak true sorts oldest first. A null searchVideo throws at replace.
     */
    public ArrayList<Diary> fetchAllDiaryVideoList(String searchVideo, boolean isCheak) {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();
        where.append("SELECT * FROM diary WHERE video_path IS NOT NULL AND video_path != ''" +
                " AND LOWER(video_title) like '%" + searchVideo.replace("'", "''") + "%'");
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

    /**
     * Returns diaries linked to the emotion. A non-empty searchTag also requires the text in
     * title, in note__00 or note_02 to note_11, or in a non-empty note_01. The OR chain is wrapped
     * in parentheses so it cannot loosen the join conditions.
     */
    public ArrayList<Diary> fetchAllDiaryByEmotion(String searchTag, long emotionId, boolean isCheak) {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        where.append("SELECT * FROM diary td, emotion te, diary_emotion de" +
                " WHERE te.emotion_id = " + emotionId + " AND te.emotion_id = de.emotion_id AND td.id = de.diary_id2");
        if (!TextUtils.isEmpty(searchTag)) {

            String replaceString = searchTag.replace("'", "''");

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

        // isCheak true sorts oldest first, false newest first.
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

    /**
     * Same text search as fetchAllDiaryByEmotion, over the diaries linked to the category key.
     */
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

    /**
     * Splits the search on whitespace and requires every word. Each word must appear,
     * case-insensitively, in title or in note__00 or note_01 to note_11. For "rain park" the WHERE
     * is (title or notes like %rain%) AND (title or notes like %park%). A leading space yields an
     * empty first word whose %% pattern matches any non-null field.
     */
    public ArrayList<Diary> fetchDiary(String searchKey) throws SQLException {
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        if (!TextUtils.isEmpty(searchKey)) {

            String replaceString = searchKey.replace("'", "''");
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

                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append("(").append(query).append(")");
            }
        }

        String id25 = OrderBy();
        // An empty key leaves where empty and returns every diary, newest first.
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

        // Builds one WHERE from the filters that are set, joining each group to the others with
        // AND. Empty lists and unmatched codes add nothing, and with nothing set the query returns
        // every diary. sort 1 gives oldest first, and any other value newest first.
        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        Calendar c = new GregorianCalendar();
        String todayMonth = Integer.toString(c.get(Calendar.MONTH) + 1);
        String todayDay = Integer.toString(c.get(Calendar.DAY_OF_MONTH));

        // today 1 keeps diaries on today's day of the month in any month and year. 2 keeps today's
        // month and day in any year. Other values add no date filter.
        switch (today) {
            case 1:
                where.append("day = " + todayDay);
                break;
            case 2:
                where.append("(month = " + todayMonth + " AND day = " + todayDay + ")");
                break;
        }

        // Weathers are alternatives: a row matches if it holds any listed value.
        if (!weathers.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < weathers.size(); i++) {
                String weather = String.valueOf(weathers.get(i)).replace("'", "''");
                if (i != weathers.size() - 1) {
                    where.append("weather = '").append(weather).append("' OR ");
                } else {
                    where.append("weather = '").append(weather).append("'");
                }
            }
            where.append(")");
        }

        // Colors match bgcolor exactly; any of them is enough.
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

        // Filter codes narrow together: each listed code must hold. 1 needs a photo, 2 audio, 3
        // video, 4 the 〔fil〕 marker, 5 a location.
        if (!filters.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < filters.size(); i++) {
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

        // Fonts are alternatives. Default matches NULL, empty or the text Default, and the outer
        // parentheses keep its ORs inside the font group.
        if (!fonts.isEmpty()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            for (int i = 0; i < fonts.size(); i++) {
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
        // Adds diary_category to FROM and ties each chosen key to diary.id, so a diary linked to
        // two chosen categories comes back twice. table_diary is read only when the WHERE is not
        // empty, which is so once a category group has been added.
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
            table_diary = "diary, diary_category";
        }

        // star 1 keeps '1' or '2', 2 keeps '1', 3 keeps '2'; other values add nothing.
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

            // search 1 treats the whole key as one lowercased phrase. Other values split it into
            // words that must all appear. In both cases all 1 searches the title only, 2 the notes
            // only, and any other value both.
            if (search == 1) {
                replaceString = replaceString.toLowerCase();
                StringBuilder query1 = new StringBuilder();

                if (where.length() > 0) {
                    where.append(" AND ");
                }

                String title = "lower(title) like '%" + replaceString + "%'";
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
        if (sort == 1) {
            id25 = OrderByReverse();
        } else {
            id25 = OrderBy();
        }

        // With no condition the plain diary table is used, so table_diary is never joined without
        // its link conditions.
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

    /**
     * today 1 returns diaries on today's day of the month outside the current month of this year.
     * 2 returns today's month and day from other years. today must be 1 or 2; any other value
     * leaves nothing after WHERE, and rawQuery throws.
     */
    public ArrayList<Diary> fetchTodaysDiary(int today) throws SQLException {

        StringBuilder where = new StringBuilder();
        ArrayList<Diary> diaryList = new ArrayList<>();

        Calendar c = new GregorianCalendar();
        String todayYear = Integer.toString(c.get(Calendar.YEAR));
        String todayMonth = Integer.toString(c.get(Calendar.MONTH) + 1);
        String todayDay = Integer.toString(c.get(Calendar.DAY_OF_MONTH));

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

        // replace() runs on the weather of every row and swaps the old text wherever it appears in
        // the value, not only whole values. Rows without it keep the same text.
        db.execSQL("UPDATE diary SET weather = replace(weather, ?, ?)",
                new Object[]{String.valueOf(oldWeather), String.valueOf(newWeather)});
    }

    public void deleteEmptyDiary() {
        // Deletes rows that lack any part of the date and also have no title. A row with a title
        // is kept even when it has no date.
        db.execSQL("DELETE FROM diary WHERE ((year IS NULL OR year == '') OR (month IS NULL OR month == '') OR (day IS NULL OR day == '')) AND (title IS NULL OR title == '')");
    }

    public ArrayList<Diary> getDiaryEmptyDate() {

        ArrayList<Diary> diaryList = new ArrayList<>();
        // Rows missing any date part, with or without a title, oldest first.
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

        // Rows missing every date part and the title, in scan order.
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

        // Expects yyyy-MM-dd, a space, then the time. For 2024-03-05 14:30 it looks up year 2024,
        // month 3, day 5 and time 14:30. Leading zeros are stripped so month and day compare with
        // values stored without them. The time must equal the stored text exactly. A date with no
        // space throws at spaceSplit[1].
        String spaceSplit[] = date.split("\\s+");
        String dateSplit[] = spaceSplit[0].split("-");

        String year = dateSplit[0];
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

        // Exact, case-sensitive comparison with link_name, unlike the LIKE matching of the tag
        // fetches.
        String query = "SELECT " +
                "COUNT(*) " +
                "FROM link" +
                " WHERE link_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tagName)});
        cursor.moveToFirst();
        int count = cursor.getInt(0); // gets the count from the cursor
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    public Category getCategory(String categoryName) {
        // First category whose name matches exactly, or null.
        String query = "SELECT * FROM category WHERE category_name = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(categoryName)});
        Category category = null;
        if (cursor != null && cursor.moveToFirst()) {
            category = getColumnCategory(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return category;
    }

    public int shareCount(String note01) {
        // note01 is wrapped in % and bound, so it matches anywhere in note_01. A % or _ inside it
        // acts as a wildcard.
        String query = "SELECT COUNT(*) FROM diary WHERE note_01 like ?";
        Cursor cursor = db.rawQuery(query, new String[]{"%" + note01 + "%"});
        cursor.moveToFirst();
        int count = cursor.getInt(0); // gets the count from the cursor
        cursor.close();
        return count;
    }

    /**
     * Newest first. year, month and day are cast because they are TEXT: as text '9' sorts after
     * '10', while cast, 10 comes first in DESC. time stays text, and id breaks ties between
     * entries at the same time.
     */
    private String OrderBy() {
        return " ORDER BY CAST(year as integer) DESC, CAST(month as integer) DESC," + " CAST(day as integer) DESC," + " time DESC," + " id DESC";
    }

    /**
     * Oldest first, the same keys as OrderBy ascending. The preview methods rely on it to pick the
     * first entry on or after a date.
     */
    private String OrderByReverse() {
        return " ORDER BY CAST(year as integer) ASC, CAST(month as integer) ASC," + " CAST(day as integer) ASC," + " time ASC," + " id ASC";
    }

    private String tagQuery() {
        // Condition that note_01 is non-empty and note__00 contains 〔tag〕.
        return "(note_01 IS NOT NULL AND note_01 != '' AND " + " note__00 like '%〔tag〕%')";
    }

}
