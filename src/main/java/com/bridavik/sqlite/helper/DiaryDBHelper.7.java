package com.bridavik.sqlite.helper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import com.bridavik.sqlite.table.Diary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * SQLite helper for the diary database.
 */
public class DiaryDBHelper extends SQLiteOpenHelper {

	/**
	 * Static, so every instance of this helper shares the same database handle.
	 */
	private static SQLiteDatabase db;

	/**
	 * Getting diaries without any photo, video, audio or map
	 */
	public ArrayList<Diary> getAllDiaryTextList(){
		ArrayList<Diary> list = new ArrayList<Diary>();
		// Text-only diaries: all six media columns must be NULL or empty, and an empty string
		// counts the same as NULL.
		String sql = "SELECT * FROM diary WHERE " 
		+ "(photograph_01 IS NULL OR photograph_01 == '')"
		+ " AND (photograph_02 IS NULL OR photograph_02 == '')"
		+ " AND (video_path IS NULL OR video_path == '')"
		+ " AND (audio_name IS NULL OR audio_name == '')"
		+ " AND (map_path IS NULL OR map_path == '')"
		+ " AND (primary_photo IS NULL OR primary_photo == '')"
		+ OrderBy();
		Cursor cursor = db.rawQuery(sql, null);
		// An empty result leaves the list empty, and the cursor is closed after the loop in both
		// cases.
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
       // A row counts as a photo diary when photograph_01 is filled, or when photograph_02 is
       // filled and note_01 lacks the 〔dwg〕 marker. A NULL note_01 makes the NOT LIKE test NULL,
       // so such a row counts only through photograph_01. The photo lists below use the same rule.
       final String query = "SELECT COUNT(*) FROM diary" 
                + " WHERE ((photograph_01 IS NOT NULL AND photograph_01 != '')" 
                          + " OR ((note_01 not like '%〔dwg〕%') AND (photograph_02 IS NOT NULL AND photograph_02 != '')))";
        Cursor cursor = db.rawQuery(query, null);
        // COUNT(*) always yields exactly one row, so the first row is read without checking what
        // moveToFirst returns.
        cursor.moveToFirst();
        int num = cursor.getInt(0);
        cursor.close();
        return num;
    }
    
    /**
     * Getting diaries with photos
     */
    public ArrayList<Diary> getAllDiaryPhotoList() { 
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
	    final String QUERY_STRING = "SELECT photograph_01 FROM diary WHERE photograph_01 IS NOT NULL AND photograph_01 != ''";
	    
	    long count = 0L;
	    Cursor cursor = db.rawQuery(QUERY_STRING, null);
	    if (cursor.moveToFirst()) {
	        do {
	            String result = cursor.getString(cursor.getColumnIndex("photograph_01"));
	            // photograph_01 can hold several paths joined by 〔%〕, so each row adds one per
	            // path. For example, "a〔%〕b〔%〕c" adds 3. The WHERE clause keeps NULL and empty
	            // values out, so split always gets text.
	            count += result.split("〔%〕").length;
	        } while (cursor.moveToNext());
	    }
	    cursor.close();

	    // photograph_02 is counted once per row, and only under the same 〔dwg〕 rule as the photo
	    // lists. Each of photograph_03 to photograph_11 adds one per filled row.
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
	 * Returns located photo diaries from the day after today's date one month ago through today.
	 * With today on the 15th of month 3, that is days 1 to 15 of month 3 plus day 16 onward of
	 * month 2.
	 */
	public ArrayList<Diary> getAllDiaryLocation1Month(){
		Calendar nowCalendar = Calendar.getInstance();

		String nowYearS = Integer.toString(nowCalendar.get(Calendar.YEAR));
		String nowMonthS = Integer.toString(nowCalendar.get(Calendar.MONTH) + 1);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		// add rolls the year back when the current month is January, so the previous month becomes
		// 12 of the prior year.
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
	 * Covers the twelve months up to today: this year's months before the current one, last year's
	 * months after it, and the current month split at today's day. With today on the 15th of month
	 * 3, that is months 1 and 2 plus days 1 to 15 of month 3 this year, and months 4 to 12 plus
	 * day 16 onward of month 3 last year.
	 */
	public ArrayList<Diary> getAllDiaryLocation1Year(){
		Calendar nowCalendar = Calendar.getInstance();

		String nowYearS = Integer.toString(nowCalendar.get(Calendar.YEAR));
		String nowMonthS = Integer.toString(nowCalendar.get(Calendar.MONTH) + 1);
		int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		// Going back twelve months lands on the same month one year earlier; only the year is read
		// from it.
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
		// Rows are picked by the 〔you〕 marker inside note_01.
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
		String sql = "SELECT * FROM diary WHERE (note_01 IS NOT NULL AND note_01 != '' AND note_01 like '%' || ? || '%')" + OrderBy();
		// The keyword is bound as a parameter and wrapped in % for a substring match, so any % or
		// _ inside it still acts as a LIKE wildcard. A null keyword becomes the text "null"
		// through String.valueOf.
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
		// Rows are counted by the 〔fil〕 marker inside note_01, limited to the given year and
		// month.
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
	 * Collects image paths: cover avatars and backgrounds first, then for each diary, in OrderBy
	 * order, its photos, map image and video thumbnail. NULL or empty columns are skipped.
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
					// photograph_01 and photograph_02 may each hold several paths joined by 〔%〕,
					// and each path is added as its own entry.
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
					// String.replace changes every ".mp4" in the path, not only the ending.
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
				// The WHERE clause keeps empty values out, so getString returns text here. Each
				// path joined by 〔%〕 becomes its own entry.
				Collections.addAll(list, cr.getString(cr.getColumnIndex("video_path")).split("〔%〕"));
			} while (cr.moveToNext());
		}
		cr.close();
		return list;		
	}
	
}
