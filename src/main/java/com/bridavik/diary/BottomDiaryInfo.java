/*
 * Bottom-sheet dialog that shows read-only details of one diary entry: title, date with an
 * optional lunar date and the time, tags, category, emotion, location, weather, character, word
 * and line counts, and attachment counts. The constructor only stores the context, diary and
 * editor. All text is built in onCreate by the Set* helpers, which read the Diary object, the
 * database through Utils.db and the editor's item counts. Tapping the container or the close icon
 * dismisses the dialog.
 */
package com.bridavik.diary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavik.lib.richeditor.RichTextEditor;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.ibm.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BottomDiaryInfo extends Dialog {
    private final Context c;
    private final Diary diary;
    /**
     * Supplies the line and attachment counts shown here, and is read only when onCreate runs.
     */
    private final RichTextEditor editor;

    public BottomDiaryInfo(Context context, Diary d, RichTextEditor e) {
        super(context, R.style.BottomDialog);
        c = context;
        diary = d;
        editor = e;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_diary_info);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

        RelativeLayout container = findViewById(R.id.bottom_container);
        TextView title = findViewById(R.id.bottom_title);
        TextView date = findViewById(R.id.bottom_date);
        TextView tag = findViewById(R.id.bottom_tag);
        TextView category = findViewById(R.id.bottom_category);
        TextView emotion = findViewById(R.id.bottom_emotion);
        TextView location = findViewById(R.id.bottom_location);
        TextView weather = findViewById(R.id.bottom_weather);
        TextView file_count = findViewById(R.id.bottom_files);
        TextView word_count = findViewById(R.id.bottom_word);
        ImageView info = findViewById(R.id.bottom_info);
        ImageView close = findViewById(R.id.bottom_close);

        title.setText(HtmlUtils.getTitleStr(c, diary.getTitle()));
        date.setText(SetDateStr());
        tag.setText(SetTagStr(diary));
        category.setText(SetCategoryStr(diary.getID()));
        // When emotions are disabled, the emotion view keeps whatever text the layout gives it and
        // no emotion lookup is made.
        if (!Utils.isDisableEmotion)
            emotion.setText(SetEmotionStr(diary.getID()));
        location.setText(SetLocationStr());
        weather.setText(SetWeatherCondition());
        word_count.setText(SetWordCount());
        file_count.setText(SetFileConut());
        ThemeUtils.SelectedCircleColor(c, info);

        // Set Listener
        container.setOnClickListener(v -> dismiss());
        close.setOnClickListener(v -> dismiss());
    }

    private String SetDateStr() {
        //年月日
        String date = DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), false, true);
        //陰曆
        if (Utils.pref.getBoolean("LUNAR", false)) {
            // Diary stores year, month and day as strings, so they must parse as integers here.
            // The month is made zero-based for java.util.Calendar, so diary month 3 becomes 2
            // (March).
            int year = Integer.parseInt(diary.getYear());
            int month = Integer.parseInt(diary.getMonth()) - 1;
            int day = Integer.parseInt(diary.getDay());
            date += "(" + LunarCalendar(year, month, day) + ")";
        }
        //時間
        date += "  " + DateUtils.timeFormat(diary.getTime());
        return date;
    }

    /**
     * Converts a Gregorian date with a zero-based month to the Chinese lunar month and day through
     * ICU, keeping the current time of day from Calendar.getInstance. ICU's month is also
     * zero-based, hence the +1. The result is "month.day" or "day.month" according to
     * Utils.isMonthFirst, so lunar month index 0 and day 15 give "1.15" or "15.1".
     */
    private String LunarCalendar(int year, int month, int date) {
        Calendar sis_cal = Calendar.getInstance();
        ChineseCalendar chc_cal = new ChineseCalendar();
        sis_cal.set(Calendar.YEAR, year);
        sis_cal.set(Calendar.MONTH, month);
        sis_cal.set(Calendar.DATE, date);
        chc_cal.setTimeInMillis(sis_cal.getTimeInMillis());
        chc_cal.get(ChineseCalendar.EXTENDED_YEAR);
        int MONTH = chc_cal.get(Calendar.MONTH);
        int MONTH_txt = (MONTH + 1);
        int DATE = chc_cal.get(Calendar.DATE);
        if (Utils.isMonthFirst())
            return MONTH_txt + "." + DATE;
        else
            return DATE + "." + MONTH_txt;
    }

    private String SetTagStr(Diary diary) {
        String tag_str = HtmlUtils.getTagString(diary);
        StringBuilder tag = new StringBuilder();
        if (!TextUtils.isEmpty(tag_str)) {
            List<String> list = new ArrayList<>();
            // Parts are separated by the horizontal bar U+2015. The part before the first bar is
            // dropped and the rest are joined with commas, so "x―a―b" shows "a, b".
            String[] temp_list = tag_str.split("\u2015");
            list.addAll(Arrays.asList(temp_list).subList(1, temp_list.length));
            for (int i = 0; i < list.size(); i++) {
                tag.append(tagDealText(list.get(i)));
                if (i < list.size() - 1)
                    tag.append(", ");
            }
        }
        return tag.toString();
    }

    /**
     * Tags longer than 23 characters are cut to their first 20 plus "...", so a 30-character tag
     * shows as 23 characters, while tags of 21 to 23 characters stay whole. Null or empty text
     * becomes "".
     */
    private String tagDealText(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > 23) text = text.substring(0, 20) + "...";
        } else {
            text = "";
        }
        return text;
    }

    private String SetCategoryStr(long id) {
        Category category = Utils.db.getDiaryCategory(id);
        StringBuilder show = new StringBuilder();
        show.append(category.getCategoryName());
        String ac = category.getCategoryAccount();
        // The account is appended as "Name / account" only when the category id is not 1 and the
        // account is non-empty.
        if (category.getId() != 1 && !TextUtils.isEmpty(ac)) {
            show.append(" / ");
            show.append(category.getCategoryAccount());
        }
        return show.toString();
    }

    private String SetEmotionStr(long id) {
        return Utils.db.getDiaryEmotion(id).getEmotionName();
    }

    private String SetLocationStr() {
        String get_location = diary.getLocation();
        if (!TextUtils.isEmpty(get_location)) {
            // Only the text before the first U+2015 bar is shown; the escaped bar in the regex
            // matches the same character as an unescaped one.
            return get_location.split("\\\u2015")[0];
        } else
            return "";
    }

    private String SetWeatherCondition() {
        String w_condition = diary.getWeatherCondition();
        if (!TextUtils.isEmpty(w_condition)) {
            // Expects at least three bar-separated parts and shows the first three, separated by
            // two spaces.
            String[] weather_str = w_condition.split("\u2015");
            return weather_str[0] + "  " + weather_str[1] + "  " + weather_str[2];
        } else
            return "";
    }

    /**
     * Combines the letter and word counts of the diary's note text with the editor's line count,
     * each placed after its localized label.
     */
    private String SetWordCount() {
        String noteStr = Utils.getNoteStr(diary);
        return c.getString(R.string.menu_31) + getLetterCount(noteStr)
                + c.getString(R.string.menu_32) + getWordCount(noteStr)
                + c.getString(R.string.menu_33) + editor.itemLineCount();
    }

    private String SetFileConut() {
        return c.getString(R.string.menu_88) + editor.itemPhotoCount()
                + c.getString(R.string.menu_89) + editor.itemVideoCount()
                + c.getString(R.string.menu_90) + editor.itemAudioCount()
                + c.getString(R.string.menu_91) + editor.itemFileCount();
    }

    private int getLetterCount(String str) {
        // Counts every non-whitespace character, so "a b", a newline and "c" together give 3.
        return str.replaceAll("\\s", "").length();
    }

    private int getWordCount(String str) {
        int count = 0;
        // Blank text is guarded because splitting an empty string yields one element. Otherwise
        // runs of whitespace separate words, so "  hi  there " gives 2.
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
            count = str.trim().split("\\s+").length;
        }
        return count;
    }
}
