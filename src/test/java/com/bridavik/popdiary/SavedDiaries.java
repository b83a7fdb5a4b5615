package com.bridavik.popdiary;

import android.graphics.Bitmap;
import android.view.View;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

// Rows as the app writes them (a diary with the fields its editor always fills, its tags in note_01, an emotion as the main screen seeds it), their media files, and a user's taps.
public final class SavedDiaries {
	public static final String D = "\u3014%\u3015", A = "\u3014\u2235\u3015";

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


	/** A diary of this month, day 1. */
	public static Diary diary(String title, String note01) {
		Calendar now = Calendar.getInstance();
		Diary d = new Diary();
		d.setYear(String.valueOf(now.get(Calendar.YEAR)));
		d.setMonth(String.valueOf(now.get(Calendar.MONTH) + 1));
		d.setDay("1");
		d.setTime("10:00");
		d.setTitle(title);
		d.setNote_01(note01);
		d.setBgColor(Utils.bgColor);
		d.setTextColor(Utils.txtColor);
		d.setTextAlign(Utils.txtAlign);
		d.setStar("0");
		d.setFont("Default");
		d.setWeather("ic_weather_sunny");
		return d;
	}

	/** Saved as the editor saves a new diary: in the first category, with the first emotion (both seeded as the main screen seeds them). */
	public static long save(Diary d) {
		if (Utils.db.getAllCategoryCount() == 0) {
			Utils.db.createCategory(new Category("Diary", "category_16", "#FFA227"));
		}
		if (Utils.db.getAllEmotionCount() == 0) {
			Utils.db.createEmotion(new Emotion("ic_emoji_01", "Happy", "ic_emoji_11c"));
		}
		long id = Utils.db.CreateDiary(d, 1, Utils.db.getEmotion("ic_emoji_01").getId());
		d.setID((int) id);
		return id;
	}

	/**
	 * PathUtils fixes the media folders when it loads, under the first test's storage; each test gets new storage.
	 * This points the storage back at those folders, as on a phone, so that the file provider finds them.
	 */
	public static void keepStorage() {
		String root = PathUtils.DIRECTORY_ROOT;
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(root.substring(0, root.indexOf("/Android/data/"))));
	}

	/** A small real PNG in the given folder. */
	public static File png(String dir, String name, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A few bytes under a name, for media that is only listed and opened by name. */
	public static File stub(String dir, String name) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0});
		}
		return file;
	}

	/** A user's tap: the screens drop taps that come within half a second of the last one, kept across tests. */
	public static void tap(View view) {
		AppState.allowTap();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		view.performClick();
	}

	/** Runs the main thread until a screen's background work has handed its result back. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}
}
