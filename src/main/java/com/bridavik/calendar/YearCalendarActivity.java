/*
 * Shows a year-level calendar that opens on a year passed in by the caller and marks dated points
 * loaded from the app database. Picking a month returns that year and month to the caller and
 * closes the screen. The year can also be changed by scrolling, which updates the title, or
 * through a picker dialog limited to 1900–2100. Closing from the toolbar or with back returns no
 * result.
 */
package com.bridavik.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.bridavik.dialog.YearPicker;
import com.bridavik.lib.calendarviewyear.CalendarView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class YearCalendarActivity extends BaseActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {

    private TextView mTextYear;
    private CalendarView mCalendarView;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mSortBy;

    private ArrayList<Integer> multipleFolderIDs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.calendar_year_activity);
        // The layout must be set by initView before views are looked up, and initUI needs those
        // views, so this order matters.
        findViews();
        initUI();
        setCalendarPoint();
        backPressedCallback();
    }

    private void findViews() {
        mCalendarView = (CalendarView) findViewById(R.id.yearCalendar);
        mTextYear = (TextView) findViewById(R.id.calendar_year);
    }

    private void initUI() {
        Intent intent = getIntent();
        mSortBy = intent.getIntExtra("mSortBy", 0);
        // The Korean comment says the current year is used when no date can be read.
        mYear = intent.getIntExtra("selectedYear", Calendar.getInstance().get(Calendar.YEAR)); // 날짜를 가져올수 없을때 올해로 설정

        mTextYear.setText(String.valueOf(mYear));
        // set weekstart
        mCalendarView.setWeekStart(Utils.pref.getInt("start_week", 1));

        mCalendarView.showYearSelectLayout(mYear);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
    }

    protected void setCalendarPoint() {
        Map<String, com.bridavik.lib.calendarviewyear.Calendar> map = Utils.db.getAllPointMap();

        mCalendarView.setSchemeDate(map);
    }

    private Map<String, com.bridavik.lib.calendarviewyear.Calendar> getSchemeCalendar() {
        Map<String, com.bridavik.lib.calendarviewyear.Calendar> map = new HashMap<>();
        //디비로부터 받은 가지고 있는 list를 전부 map에 input
        ArrayList<String> allEventList = Utils.db.getAllPointList();
        for (String point :  allEventList) {
            com.bridavik.lib.calendarviewyear.Calendar calendar = new com.bridavik.lib.calendarviewyear.Calendar();
            // Each point is read as year-month-day text, so "2023-05-14" gives year 2023, month 5
            // and day 14; a part that is not a number makes parseInt throw.
            String date[] = point.split("-");
            calendar.setYear(Integer.parseInt(date[0]));
            calendar.setMonth(Integer.parseInt(date[1]));
            calendar.setDay(Integer.parseInt(date[2]));
            // The key is only the year text, so points in the same year replace each other and the
            // last one read stays.
            map.put(date[0], calendar);
        }
        return map;
    }

    @Override
    public void onCalendarOutOfRange(com.bridavik.lib.calendarviewyear.Calendar calendar) {

    }

    @Override
    public void onYearChange(int year) {
        mTextYear.setText(String.valueOf(year));
    }

    /*
     * 날짜 클릭 인터페이스
     */
    @Override
    public void onCalendarSelect(int year, int month) {
        // The launching intent is reused as the result, so its other extras, such as mSortBy, go
        // back to the caller too.
        Intent intent = getIntent();

        intent.putExtra("selectedYear", year);
        // The month is lowered by one before it is returned, so a month of 3 is sent back as 2.
        intent.putExtra("selectedMonth", month - 1);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /****
     * Toolbar Buttons Process
     */
    public void toolbar(View view){

        int i = view.getId();
        if (i == R.id.toolbar_close) {
            finish();
        } else if (i == R.id.toolbar_title) {
            // The year is read back from the title, which initUI, onYearChange and the picker keep
            // in step with the calendar.
            int year = Integer.parseInt(mTextYear.getText().toString());
            YearPicker yearPicker = new YearPicker(this, year);
            yearPicker.setOnDismissListener(dialogInterface -> {
                int newYear = yearPicker.selectedYear;
                // Nothing changes if the picker was not confirmed or the same year was chosen.
                if (!yearPicker.isOK) return;
                if (year == newYear) return;
                // Years outside 1900–2100, the span that TimeUtils covers, only show a toast.
                if (newYear < 1900 || newYear > 2100) {
                    Utils.showToast(this, getString(R.string.N_disabledString));
                } else {
                    mTextYear.setText(String.valueOf(newYear));
                    mCalendarView.scrollToYear(newYear);
                }
            });
            yearPicker.show();
        }
    }

    private void updateSchemeDate() {
        //update view
        Map<String, com.bridavik.lib.calendarviewyear.Calendar> map = getSchemeCalendar();
        mCalendarView.setSchemeDate(map);
    }

    private void backPressedCallback(){
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Finishing here without setResult leaves the default canceled result.
                finish();
            }
        }
        );
    }

}
