/*
 * Seeds rows through Utils.db directly. firstStart writes category 1 and one emotion, and diary
 * saves a diary for a given calendar day and returns its new row id.
 */
package com.bridavik.popdiary;

import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.Utils;

import java.util.Calendar;

// The rows the main screen makes on its first start (the first category and an emotion), and a diary as the editor saves it.
public final class MainData {
	private MainData() {}

	public static void firstStart() {
		Category first = new Category();
		first.setId(1);
		first.setCategoryName("Diary");
		first.setCategoryAccount("");
		first.setCategoryImage("category_16");
		first.setCategoryColor("#FFA227");
		first.setCategoryPosition("0");
		Utils.db.createCategory(first);
		Emotion emotion = new Emotion();
		emotion.setEmotionIcon("ic_emoji_01");
		emotion.setEmotionName("Happy");
		emotion.setEmotionColor("ic_emoji_11c");
		Utils.db.createEmotion(emotion);
	}

	public static long diary(Calendar day, String title, String note, long categoryId) {
		Diary d = new Diary();
		d.setYear(String.valueOf(day.get(Calendar.YEAR)));
		// Calendar.MONTH counts from 0, so the 1-based month is stored; for example, a March day
		// gives "3".
		d.setMonth(String.valueOf(day.get(Calendar.MONTH) + 1));
		d.setDay(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		d.setTime("10:00");
		d.setWeather("ic_weather_sunny");
		d.setTitle(title);
		d.setNote_01(note);
		d.setStar("0");
		d.setNote_00("");
		d.setBgColor(Utils.COLOR_00C);
		d.setTextColor("black");
		d.setTextAlign("left");
		// The diary is saved with emotion id -1 rather than with the emotion row that firstStart
		// creates.
		return Utils.db.CreateDiary(d, categoryId, -1);
	}
}
