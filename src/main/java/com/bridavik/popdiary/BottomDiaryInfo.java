/*
 * Builds a dialog that summarises one diary entry: title, date with an optional lunar date,
 * category, emotion, location, weather, text statistics, and attached photo and video file names.
 * onCreate fills every label once from the Diary given to the constructor. The line count is the
 * only value not read from the Diary; it comes from the caller's EditText array, so those editors
 * must already be laid out. Tapping the container or the close button dismisses the dialog.
 */
package com.bridavik.popdiary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.ibm.icu.util.ChineseCalendar;

import java.util.Calendar;

public class BottomDiaryInfo extends Dialog {

	private Context context;
	private Diary diary;
	/**
	 * Editors whose rendered layouts supply the line count; each non-empty one must already have a
	 * layout when onCreate runs.
	 */
	private EditText[] edits;

	public BottomDiaryInfo(Context context, Diary diary, EditText[] edits) {
		super(context, R.style.MaterialTranslucent);
		this.context = context;
		this.diary = diary;
		this.edits = edits;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_diary_info);

		// Sets the open and close animation through the window attributes, before the dialog is
		// shown.
		getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

		RelativeLayout container = (RelativeLayout) findViewById(R.id.bottom_container);
		TextView title = (TextView) findViewById(R.id.bottom_title);
		TextView date = (TextView) findViewById(R.id.bottom_date);
		TextView category = (TextView) findViewById(R.id.bottom_category);
		TextView emotion = (TextView) findViewById(R.id.bottom_emotion);
		TextView location = (TextView) findViewById(R.id.bottom_location);
		TextView weather = (TextView) findViewById(R.id.bottom_weather);
		TextView photo = (TextView) findViewById(R.id.bottom_photo);
		TextView video = (TextView) findViewById(R.id.bottom_video);
		TextView word = (TextView) findViewById(R.id.bottom_word);
		ImageView info = (ImageView) findViewById(R.id.bottom_info);
		ImageButton close = (ImageButton) findViewById(R.id.bottom_close);

		title.setText(SetTitleStr());
		date.setText(SetDateStr());
		category.setText(SetCategoryStr(diary.getID()));
		emotion.setText(SetEmotionStr(diary.getID()));
		location.setText(SetLocationStr(diary.getID()));
		weather.setText(SetWeatherCondition(diary.getID()));
		word.setText(SetWordCount());
		photo.setText(SetPhotoPath());
		video.setText(SetVideoPath());

		ThemeUtils.SelectedCircleColor(info);

		// The container fills the dialog, so a tap anywhere on it closes the dialog, not only a
		// tap on the close button.
		container.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 설정된 일기 제목 반환
	private String SetTitleStr() {
		String str = diary.getTitle();
		return str;
	}

	// 설정된 날짜+시간
	private String SetDateStr() {

		StringBuilder result = new StringBuilder();

		String date = DateTimeUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), false, true);

		// 음력 사용여부에 따라
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref.getBoolean("LUNAR", false)) {
			// The stored month is a string and is converted to a zero-based month for
			// Calendar.MONTH, so "8" becomes 7; a non-numeric year, month or day makes parseInt
			// throw.
			date += "(" + LunarCalendar(Integer.parseInt(diary.getYear()), Integer.parseInt(diary.getMonth()) - 1, Integer.parseInt(diary.getDay())) + ")";
			result.append(date);
		} else {
			result.append(date);
		}

		// 시간 추가
		result.append("  ").append(DateTimeUtils.timeFormat(diary.getTime()));

		return result.toString();
	}

	// 양력 입력시 음력 반환 메소드
	private String LunarCalendar(int Year, int Month, int Day) {

		// Starts from the current instant and overwrites only year, month and day, so the time of
		// day carries over into the millisecond value given to the Chinese calendar.
		Calendar main = Calendar.getInstance();
		ChineseCalendar cal = new ChineseCalendar();

		main.set(Calendar.YEAR, Year);
		main.set(Calendar.MONTH, Month);
		main.set(Calendar.DAY_OF_MONTH, Day);
		cal.setTimeInMillis(main.getTimeInMillis());

		cal.get(ChineseCalendar.EXTENDED_YEAR);
		// ChineseCalendar.MONTH is zero-based, so 1 is added to give a month number from 1 upward.
		int mMonth = cal.get(ChineseCalendar.MONTH) + 1;
		int mDay = cal.get(ChineseCalendar.DAY_OF_MONTH);

		String str;

		// The order follows the locale preference: lunar month 8, day 15 gives "8.15" or "15.8".
		if (Utils.isMonthFirst()) {
			str = mMonth + "." + mDay;
		} else {
			str = mDay + "." + mMonth;
		}

		return str;
	}

	// 분류 설정 카테고리 값 반환
	private String SetCategoryStr(long diaryID) {

		Category category = Utils.db.getDiaryCategory(diaryID);

		StringBuilder str = new StringBuilder();
		str.append(category.getCategoryName());

		String account = category.getCategoryAccount();
		// The category with id 1 never shows an account; any other category appends " / account"
		// when the account is non-empty.
		if (category.getId() != 1L && !TextUtils.isEmpty(account)) {
			str.append(" / ");
			str.append(category.getCategoryAccount());
		}

		return str.toString();
	}

	// 감정 설정한 이모티콘 이름
	private String SetEmotionStr(long diaryID) {
		Emotion emotion = Utils.db.getDiaryEmotion(diaryID);
		if (emotion == null) {
			// When the diary has no linked emotion, the name of the emotion stored under this key
			// is shown instead.
			emotion = Utils.db.getEmotion("ic_emoji_01");
		}
		return emotion.getEmotionName();
	}

	// 설정된 위치정보
	private String SetLocationStr(long diaryID) {
		String str = diary.getLocation();
		if (!TextUtils.isEmpty(str)) {
			// The location is stored as segments separated by "―", and only the first segment is
			// displayed; the escape matches the same character.
			String[] loArr = str.split("\\―");
			return loArr[0];
		}

		return "";
	}

	// 설정된 날씨정보
	private String SetWeatherCondition(long diaryID) {
		String str = diary.getWeatherCondition();
		if (!TextUtils.isEmpty(str)) {
			String[] weArr = str.split("―");
			// The weather string needs at least three "―"-separated segments, which are joined
			// with two spaces.
			return weArr[0] + "  " + weArr[1] + "  " + weArr[2];
		}

		return "";
	}

	private String SetWordCount() {
		StringBuilder result = new StringBuilder();
		String str = getNoteStr();

		// 총 글자수
		int count01 = getLetterCount(str);
		// 총 단어수
		int count02 = getWordCount(str);
		// 총 줄 개수
		int count03 = getLineCount(edits);

		// String resources act as labels between the three counts: letters, then words, then
		// lines.
		result.append(context.getString(R.string.menu_31)).append(count01).append(context.getString(R.string.menu_32)).append(count02).append(context.getString(R.string.menu_33)).append(count03);

		return result.toString();
	}

	// 일기장 내용 String으로 반환
	private String getNoteStr() {

		// Each non-empty note is trimmed and followed by a newline, so notes "a " and "b" give
		// "a\nb\n".
		StringBuilder result = new StringBuilder("");

		String editNote_00 = diary.getNote_00();
		String editNote_01 = diary.getNote_01();
		String editNote_02 = diary.getNote_02();
		String editNote_03 = diary.getNote_03();
		String editNote_04 = diary.getNote_04();
		String editNote_05 = diary.getNote_05();
		String editNote_06 = diary.getNote_06();
		String editNote_07 = diary.getNote_07();
		String editNote_08 = diary.getNote_08();
		String editNote_09 = diary.getNote_09();

		String[] notes = {editNote_00, editNote_01, editNote_02, editNote_03, editNote_04, editNote_05,
				editNote_06, editNote_07, editNote_08, editNote_09};
		for (String note : notes) {
			if (!TextUtils.isEmpty(note)) {
				result.append(note.trim()).append("\n");
			}
		}

		return result.toString();
	}

	// 글자수 세기
	private int getLetterCount(String str) {
		// Counts every character that is not whitespace, so "hi there\n" counts 7.
		return str.replaceAll("\\s", "").length();
	}

	// 단어수 세기
	private int getWordCount(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Splits on runs of whitespace. Trailing empty pieces are dropped, and trimming means
			// no note begins with a space, so "hi there\nok\n" gives 3.
			String[] temp = str.split("\\s+");
			return temp.length;
		}

		return 0;
	}

	// 문장 줄 개수 세기
	private int getLineCount(EditText[] edits) {
		int lines = 0;
		for (EditText edit : edits) {
			// Uses the layout's line count, so a wrapped paragraph counts each visual line; empty
			// editors are skipped because they add no lines.
			if (!TextUtils.isEmpty(edit.getText().toString())) {
				Layout lay = edit.getLayout();
				lines += lay.getLineCount();
			}
		}

		return lines;
	}

	// 첨부된 사진 개수만큼 안내
	private String SetPhotoPath() {

		// The text starts with the photo directory and a blank line, then lists the filled slots
		// 01 to 09 in order.
		StringBuilder str = new StringBuilder(PathUtils.DIRECTORY_PHOTO);
		str.append("\n");

		int count = 0;
		if (!TextUtils.isEmpty(diary.getPhotograph_01())) {
			// Numbering counts only filled slots, so if only slots 02 and 05 hold names, they
			// appear as "1." and "2.".
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_01());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_02())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_02());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_03())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_03());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_04())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_04());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_05())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_05());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_06())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_06());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_07())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_07());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_08())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_08());
		}
		if (!TextUtils.isEmpty(diary.getPhotograph_09())) {
			count++;
			str.append("\n").append(count).append(".  ").append(diary.getPhotograph_09());
		}

		return str.toString();
	}

	// 동영상 있을시 파일명 안내
	private String SetVideoPath() {

		// Same layout as the photo list: the video directory, a blank line, then the single file
		// name if one is set.
		StringBuilder str = new StringBuilder(PathUtils.DIRECTORY_VIDEO);
		str.append("\n");

		if (!TextUtils.isEmpty(diary.getVideoPath())) {
			str.append("\n").append(diary.getVideoPath());
		}

		return str.toString();
	}
}
