package com.bridavik.popdiary;

import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.Utils;

// Rows as the app writes them: a diary with the fields its editor always fills, and an emotion as the main screen seeds it.
public final class SavedDiaries {
	private SavedDiaries() {}

	public static Diary diary(int year, int month, int day, String title, String note) {
		Diary d = new Diary();
		d.setYear(String.valueOf(year));
		d.setMonth(String.valueOf(month));
		d.setDay(String.valueOf(day));
		d.setTime("10:00");
		d.setTitle(title);
		d.setNote_01(note);
		d.setNote_00("");
		d.setWeather("ic_weather_sunny");
		d.setStar("0");
		d.setBgColor("white");
		d.setTextColor("black");
		d.setTextAlign("left");
		return d;
	}

	public static long save(Diary d, long category, long emotion) {
		long id = Utils.db.CreateDiary(d, category, emotion);
		d.setID((int) id);
		return id;
	}

	public static long save(int year, int month, int day, String title, String note, long category, long emotion) {
		return save(diary(year, month, day, title, note), category, emotion);
	}

	public static long emotion(String icon, String name, String color) {
		Emotion e = new Emotion();
		e.setEmotionIcon(icon);
		e.setEmotionName(name);
		e.setEmotionColor(color);
		return Utils.db.createEmotion(e);
	}
}
