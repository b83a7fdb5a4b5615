/*
 * Shows one day cell of a calendar grid by inflating calendar_item into itself and keeping a
 * CalendarDayData with the date and its Sday list. refresh writes the day number and the theme
 * background, then clears every decoration. The other setters then add lunar or solar-term text, a
 * weather or special-day icon, an emotion icon, and event and category rows. These decorations
 * live only in the child views, not in dayData, so call refresh before decorating, because a later
 * refresh wipes them.
 */
package com.bridavik.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarDayView extends RelativeLayout {
    /**
     * The date model behind the cell; setDay(CalendarDayData) swaps it for the caller's own
     * instance, so both then share one object.
     */
    private CalendarDayData dayData;
    private RelativeLayout calendar_dayItem;
    private TextView calendar_day;
    private TextView calendar_lunar;
    private ImageView calendar_weather;
    private ImageView calendar_emotion;
    private LinearLayout calendar_event;
    private LinearLayout calendar_category;
    /**
     * Kept from init for the color lookup in setTextDayBackground and the dark-theme check in
     * SelectedDayItemColor.
     */
    private Context context;

    public CalendarDayView(Context context) {
        super(context);
        init(context);
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout's views under this RelativeLayout, and the
        // returned view is that root, so the lookups below search the inflated children.
        View calendar = (View) inflate(context, R.layout.calendar_item, this);

        this.context = context;

        calendar_dayItem = (RelativeLayout) calendar.findViewById(R.id.calendar_dayItem);
        calendar_day = (TextView) calendar.findViewById(R.id.calendar_day);
        calendar_lunar = (TextView) calendar.findViewById(R.id.calendar_lunar);
        calendar_weather = (ImageView) calendar.findViewById(R.id.calendar_weather);
        calendar_emotion = (ImageView) calendar.findViewById(R.id.calendar_emotion);
        calendar_event = (LinearLayout) calendar.findViewById(R.id.calendar_event);
        calendar_category = (LinearLayout) calendar.findViewById(R.id.calendar_category);

        // Each cell starts with its own data object until setDay replaces or updates it.
        dayData = new CalendarDayData();
    }

    public void setDay(int year, int month, int dayOfMonth) {
        // Writes straight into the shared Calendar in dayData. month follows Calendar's zero-based
        // months, so 0 is January, and the day number shown does not change until refresh runs.
        dayData.cal.set(year, month, dayOfMonth);
    }

    public void setDay(Calendar day) {
        // 중요? : Calendar 는 참조변수 이기 때문에 복사본을 전달해야 문제 발생이 없다.
        dayData.setDay((Calendar) day.clone());
    }

    public void setDay(CalendarDayData day) {
        // Keeps the reference as given with no copy, so later changes the caller makes to this
        // object show up in this cell on its next refresh.
        dayData = day;
    }

    /**
     * Returns the live object, not a copy.
     */
    public CalendarDayData getDay() {
        return dayData;
    }

    public int get(int filed) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {
        // Passes the Calendar field constant through to dayData, so an invalid field index
        // surfaces as one of the declared exceptions.
        return dayData.get(filed);
    }

    public void setTextDayColor(int color) {
        calendar_day.setTextColor(color);
    }

    public void setTextDayBackground(int drawable) {
        // Also forces the number's text color to R.color.white_black so it stays readable on the
        // drawable; a later setTextDayColor call overrides it.
        calendar_day.setBackgroundResource(drawable);
        calendar_day.setTextColor(ContextCompat.getColor(context, R.color.white_black));
    }

    public void setDayBackgroundColor(int color) {
        calendar_dayItem.setBackgroundColor(color);
    }

    /**
     * Replaces the theme background that refresh set, so call it after refresh.
     */
    public void setTodayBackground(int drawable) {
        calendar_dayItem.setBackgroundResource(drawable);
    }

    public void setTextLunar(String lunar) {
        calendar_lunar.setText(lunar);
    }

    public void setTextSolarterm(String solarTerm) {
        // Shares the same TextView as setTextLunar, so whichever call comes last decides the text.
        calendar_lunar.setText(solarTerm);
    }

    public void setWeather(Context context, String weather) {
        int id;
        // The weather icon is set only while the lunar line is empty; once setTextLunar or
        // setTextSolarterm has written text, this call does nothing.
        if (TextUtils.isEmpty(calendar_lunar.getText().toString())) {
            try {
                // The drawable is looked up by its resource name, for example a weather string
                // naming a drawable in this package; getIdentifier returns 0 when no drawable has
                // that name, and setImageResource(0) clears the image.
                id = context.getResources().getIdentifier(weather, "drawable", context.getPackageName());
                calendar_weather.setImageResource(id);
            } catch (Resources.NotFoundException ignored) {
                calendar_weather.setImageResource(0);
            }
        }
    }

    public void setSday(int drawableId) {
        try {
            // Clearing the lunar text first frees the shared line, and it also lets a later
            // setWeather call put its icon over this special-day drawable.
            calendar_lunar.setText("");
            calendar_weather.setImageResource(drawableId);
        } catch (Resources.NotFoundException e) {
            calendar_weather.setImageResource(0);
        }
    }

    public ArrayList<Sday> getSdays() {
        return dayData.getSdays();
    }

    public void addSdays(Sday sday) {
        dayData.addSdays(sday);
    }

    public void setLayout(LinearLayout layout) {
        // Rows build up until refresh removes them; a layout that already has a parent makes
        // addView throw an IllegalStateException.
        calendar_event.addView(layout);
    }

    public void setCategory(LinearLayout layout) {
        calendar_category.addView(layout);
    }

    public void setEmotion(Context context, String emotion, String countNum) {
        int emotionId, backgroundId;
        try {
            // Both the emotion image and the count background are resolved by drawable name. If a
            // name is unknown, its id is 0 and that layer is cleared.
            emotionId = context.getResources().getIdentifier(emotion, "drawable", context.getPackageName());
            backgroundId = context.getResources().getIdentifier(countNum, "drawable", context.getPackageName());
            calendar_emotion.setImageResource(emotionId);
            calendar_emotion.setBackgroundResource(backgroundId);
        } catch (Resources.NotFoundException e) {
            calendar_emotion.setImageResource(0);
            calendar_emotion.setBackgroundResource(0);
        }
    }

    public void SetSelected(boolean isSelected) {
        setSelected(isSelected);
        // Forces a redraw after the selected state changes.
        invalidate();
    }

    public void refresh(){
        // The day number comes from dayData, so a date set by any setDay overload appears only
        // after this call.
        calendar_day.setText(String.valueOf(dayData.get(Calendar.DAY_OF_MONTH)));
        SelectedDayItemColor(calendar_dayItem);
        calendar_lunar.setText("");
        calendar_weather.setImageResource(0);
        calendar_event.removeAllViews();
        calendar_category.removeAllViews();
        // Resets the decorations other setters may have left, since views can be reused for
        // another date, and the cell goes back to enabled and unselected.
        calendar_day.setBackgroundResource(0);
        calendar_emotion.setImageResource(0);
        calendar_emotion.setBackgroundResource(0);
        setEnabled(true);
        setSelected(false);
    }

    // 테마 정보에 따라 달력 이미지를 변경하는 함수
    private void SelectedDayItemColor(RelativeLayout dayItem) {
        // 야간 모드일 경우
        if (ThemeUtils.isDarkTheme(context)) {
            // Dark mode chooses by ThemeUtils.nTheme, and only 201 to 207 have a drawable. Any
            // other value skips every case and leaves the background that was set before.
            switch (ThemeUtils.nTheme) {
                case 201:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_lgreen_s);
                    break;
                case 202:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_cyan_s);
                    break;
                case 203:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_red_s);
                    break;
                case 204:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_orange_s);
                    break;
                case 205:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_purple_s);
                    break;
                case 206:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_yellow_s);
                    break;
                case 207:
                    dayItem.setBackgroundResource(R.drawable.night_rectangle_calendar_teal_s);
                    break;
            }
        }
        // 주간 모드 일경우
        else {
            // Light mode reads ThemeUtils.sTheme, and each value from 1 to 20 shares a drawable
            // with the value 100 higher. For example, 3 and 103 both choose the green rectangle.
            // Values outside these two ranges leave the background unchanged.
            switch (ThemeUtils.sTheme) {
                case 1:
                case 101:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_blue_s);
                    break;
                case 2:
                case 102:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_purple_s);
                    break;
                case 3:
                case 103:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_green_s);
                    break;
                case 4:
                case 104:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_orange_s);
                    break;
                case 5:
                case 105:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_pink_s);
                    break;
                case 6:
                case 106:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_cyan_s);
                    break;
                case 7:
                case 107:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_teal_s);
                    break;
                case 8:
                case 108:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_indigo_s);
                    break;
                case 9:
                case 109:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_yellow_s);
                    break;
                case 10:
                case 110:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_dpurple_s);
                    break;
                case 11:
                case 111:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_bgrey_s);
                    break;
                case 12:
                case 112:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_brown_s);
                    break;
                case 13:
                case 113:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_black_s);
                    break;
                case 14:
                case 114:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_bluegrey_s);
                    break;
                case 15:
                case 115:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_lgreen_s);
                    break;
                case 16:
                case 116:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_olive_s);
                    break;
                case 17:
                case 117:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_violet_s);
                    break;
                case 18:
                case 118:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_sbrown_s);
                    break;
                case 19:
                case 119:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_sgrey_s);
                    break;
                case 20:
                case 120:
                    dayItem.setBackgroundResource(R.drawable.rectangle_calendar_gold_s);
                    break;
            }
        }
    }
}
