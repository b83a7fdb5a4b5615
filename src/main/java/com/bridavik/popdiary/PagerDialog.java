/*
 * Shows a full-screen dialog that edits the date, time, weather, emotion and category of the diary
 * entry shown in the host activity, with one ViewPager page per field under a TabLayout. The host
 * is POPdiary when mode is 0 and SharedDiary when mode is 1: onCreate borrows that activity's
 * header views and its stored time fields. Each page is built when mPagerAdapter.instantiateItem
 * inflates it and passes it to PagerCalendar, PagerTime, PagerWeather, PagerEmoticon or
 * PagerCategory. Choices are held in fields (selectedGridDate, eTime, weatherStr, emotion,
 * category) and reach the host only through SetPagerData, which skips the write-back after the
 * close button sets isCancel. Public methods such as updateWeather, errorWeather,
 * receivedWeatherIcon and AddPagerCategory let outside code push results into the open dialog.
 */
package com.bridavik.popdiary;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.dialog.MonthPicker;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PagerDialog extends Dialog {

    /**
     * Must be the host activity itself, because onCreate, SetPagerData and mPagerListener cast it
     * to POPdiary or SharedDiary depending on mode.
     */
    Context context;
    /**
     * Index of the page to open on, from 0 (calendar) to 4 (category), in the order
     * mPagerAdapter.instantiateItem builds them.
     */
    private int position;
    /**
     * 0 means the dialog edits a POPdiary entry and 1 a SharedDiary entry; every mode switch in
     * this class handles only these two values, so any other value leaves the header views unset.
     */
    private int mode;
    /**
     * Selected calendar day as "yyyy-MM-dd". It is static, so it outlives a dialog instance; an
     * empty or null value makes PagerCalendar rebuild it from the header views, and SetPagerData
     * resets it to "" after each use.
     */
    static String selectedGridDate;
    private SharedPreferences pref;
    /**
     * Weather text whose parts are separated by "―"; updateWeather shows the second part as the
     * temperature, and SetPagerData hands the whole string back to POPdiary.
     */
    private String currentWeather;

    private TextView tv_day;
    private TextView tv_month;
    private TextView tv_week;
    private TextView tv_year;
    private ImageView iv_weather;
    private ImageView iv_emoji;
    private ImageView iv_category_img;
    private ImageView iv_category_bg;
    private ViewPager mPager;
    private TabLayout tabLayout;

    private TextView pager_temp;
    private TextView pager_title;
    private ImageButton pager_today;
    private RelativeLayout pager_bottom;
    private ImageButton pager_close;
    private TextView time_hour;
    private TextView time_min;
    private TextView time_op;
    private TextView time_ampm;

    private TableLayout root;
    private TextView current;
    private TextView betweenDay;
    private mPagerAdapter mAdapter;
    /**
     * Set when the dialog opens on page 0, because the pager reports no page selection for the
     * item it already shows, so instantiateItem must set the calendar header itself once.
     */
    private boolean is0pos = false;

    /**
     * eTime is the edited time as 24-hour "HH:mm" and starts from the host's value; oTime is the
     * fallback initTime shows and copies into eTime when eTime is empty.
     */
    private String eTime, oTime;
    /**
     * Stays null until a grid tap, and SetPagerData leaves the host's emotion untouched while it
     * is null.
     */
    private Emotion emotion;
    private ArrayList<Emotion> pagerEmotionArray = new ArrayList<Emotion>();

    private MonthPicker mMonthPicker;

    /**
     * Color values, not resource ids, resolved at the end of onCreate and used for the time and
     * date text.
     */
    private int redColor, blueColor, blackColor, themeColor;

    /**
     * Drives the live clock on the time page; it is cancelled as soon as the user edits the time
     * and again in SetPagerData.
     */
    private Timer mTimer;
    private Handler mHandler = new Handler();
    private MainTimerTask timerTask;
    private PagerCategoryAdapter pagerCategoryAdapter;

    /**
     * Drawable name of the chosen weather icon; empty means the user picked none, so SetPagerData
     * keeps the host's weather image.
     */
    private String weatherStr = "";
    /**
     * The header date as it was when the calendar page was built, so SetPagerData can tell whether
     * the chosen date differs from it.
     */
    private String dateStr = "";
    private PagerCalendarAdapter adapter2;
    private SimpleDateFormat df_calYM;
    /**
     * Month shown by the calendar grid; adapter2 is built on this same object, so every change to
     * it followed by refreshCalendar redraws the grid.
     */
    private GregorianCalendar month2;
    private View pager_calendar_view;
    /**
     * Set only by the close button, so dismissing with the bottom bar still commits the choices in
     * SetPagerData.
     */
    private boolean isCancel = false;

    /**
     * Static, so it survives the dialog; PagerCategory and AddPagerCategory reload it from the
     * database and the grid click handler indexes into it.
     */
    static ArrayList<Category> pagerCategoryArray = new ArrayList<Category>();
    /**
     * Stays null until a grid tap, and SetPagerData leaves the host's category untouched while it
     * is null.
     */
    private Category category;

    public PagerDialog(Context context, int mode, int position, String currentWeather) {
        // Uses the translucent full-screen style; the host's status bar is made transparent in
        // onCreate to match it.
        super(context, R.style.MaterialTranslucent);
        this.context = context;
        this.mode = mode;
        this.position = position;
        this.currentWeather = currentWeather;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar of whichever host activity matches mode transparent, using that
        // activity's static reference.
        switch (mode) {
            case 0: ThemeUtils.transparentStatusBar(POPdiary.POPActivity); break;
            case 1: ThemeUtils.transparentStatusBar(SharedDiary.SharedActivity); break;
        }

        setContentView(R.layout.pager_dialog);
        // Slide-up animation for open and close; the category button later swaps it for a hold
        // animation before leaving the dialog for the category editor.
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        pref = PreferenceManager.getDefaultSharedPreferences(context);
        pager_title = (TextView) findViewById(R.id.pager_title);
        pager_temp = (TextView) findViewById(R.id.pager_temp);
        pager_today = (ImageButton) findViewById(R.id.pager_today);
        pager_bottom = (RelativeLayout) findViewById(R.id.pager_bottom);
        pager_close = (ImageButton) findViewById(R.id.pager_close);

        // The header views belong to the host activity, so changes made to them in SetPagerData
        // show up in the diary screen directly.
        switch (mode) {
            case 0:
                tv_day = ((POPdiary) context).d_day;
                tv_month = ((POPdiary) context).d_month;
                tv_year = ((POPdiary) context).d_year;
                tv_week = ((POPdiary) context).d_week;
                iv_weather = ((POPdiary) context).d_weather;
                iv_emoji = ((POPdiary) context).d_emoji;
                iv_category_img = ((POPdiary) context).d_category_img;
                iv_category_bg = ((POPdiary) context).d_category_bg;
                eTime = Utils.eTime;
                oTime = Utils.oTime;
                break;
            case 1:
                tv_day = ((SharedDiary) context).d_day;
                tv_month = ((SharedDiary) context).d_month;
                tv_year = ((SharedDiary) context).d_year;
                tv_week = ((SharedDiary) context).d_week;
                iv_weather = ((SharedDiary) context).d_weather;
                iv_emoji = ((SharedDiary) context).d_emoji;
                iv_category_img = ((SharedDiary) context).d_category_img;
                iv_category_bg = ((SharedDiary) context).d_category_bg;
                eTime = SharedDiary.eTime;
                oTime = SharedDiary.oTime;
                break;
        }

        // A start on page 0 produces no page-selected callback, so the flag tells instantiateItem
        // to set the calendar header instead.
        if (position == 0) {
            is0pos = true;
        }

        // Must run after the header views are borrowed above, because the page builders read
        // tv_year, tv_month, tv_day and iv_weather.
        initPagerTabLayout();

        ThemeUtils.setThemeColorFilter(context, pager_today);

        // Shows the temperature right away when the caller already has weather text; an empty
        // value leaves the field blank.
        if (!TextUtils.isEmpty(currentWeather)) {
            updateWeather(currentWeather);
        }

        //클릭리스너 설정
        pager_today.setOnClickListener(mPagerListener);
        pager_bottom.setOnClickListener(mPagerListener);
        pager_close.setOnClickListener(mPagerListener);

        redColor = ContextCompat.getColor(context, R.color.red_c);
        blueColor = ContextCompat.getColor(context, R.color.blue_c);
        blackColor = ContextCompat.getColor(context, R.color.black_01);
        themeColor = ContextCompat.getColor(context, ThemeUtils.getPrimaryColor());
    }

    //페이저 탭
    private void initPagerTabLayout() {
        // The adapter is also the page-change listener, so it can record the current page and
        // update the header when the user swipes.
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new mPagerAdapter(context);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(mAdapter);
        // Opens on the requested page without animating the scroll.
        mPager.setCurrentItem(position, false);
        // With five pages, a limit of four keeps every page alive once built, so fields set by the
        // page builders such as root, time_hour and pagerCategoryAdapter stay bound to live views.
        mPager.setOffscreenPageLimit(4);

        //탭레이아웃
        tabLayout = (TabLayout)findViewById(R.id.pager_tab);
        // Creates one tab per adapter page, which is why indexes 0 to 4 exist for the icons set
        // next.
        tabLayout.setupWithViewPager(mPager);
        //탬레이아웃 아이콘
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_pager_calendar_s);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_pager_time_s);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_pager_weather_s);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_pager_emoji_s);
        tabLayout.getTabAt(4).setIcon(R.drawable.ic_pager_category_s);

        // Light themes tint tabs with the theme's primary color and dark themes with white.
        if (ThemeUtils.isLightTheme()) {
            setTabLayoutIconTint(ThemeUtils.getPrimaryColor());
        } else {
            setTabLayoutIconTint(R.color.white);
        }
    }

    /**
     * The argument is a color resource id and is resolved with ContextCompat for each tab.
     */
    private void setTabLayoutIconTint(int color) {
        // A NullPointerException from a missing tab or icon is swallowed, so the tabs after it and
        // the indicator color are left as they were.
        try {
            for (int i=0; i < 5; i++) {
                tabLayout.getTabAt(i).getIcon().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN);
            }
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, color));
        } catch (NullPointerException ignored) {
        }
    }

    //캘린더 탭 선택시
    private void SelectedTabCalendar() {
        // Each SelectedTab method sets the title and the icon of pager_today to match what that
        // button does on this page in mPagerListener, then sets the visibility of the button and
        // of the temperature text.
        pager_title.setText(context.getString(R.string.title_21));
        pager_today.setImageResource(R.drawable.ic_pager_today);
        headerButtonVisibility(View.VISIBLE, View.GONE);
    }

    //시간 탭 선택시
    private void SelectedTabTime() {
        pager_title.setText(context.getString(R.string.title_25));
        pager_today.setImageResource(R.drawable.ic_pager_today);
        headerButtonVisibility(View.VISIBLE, View.GONE);
    }

    //날씨 탭 선택시
    private void SelectedTabWeather() {
        pager_title.setText(context.getString(R.string.title_22));
        // On the weather page the header button refreshes the weather, and the temperature text is
        // shown beside it.
        pager_today.setImageResource(R.drawable.ic_pager_rotate);

        // Only the POPdiary host gets the refresh button, since mPagerListener's weather branch
        // casts the context to POPdiary.
        if (mode == 0) { //일기일 경우
            headerButtonVisibility(View.VISIBLE, View.VISIBLE);
        } else { //공유 일기일 경우
            headerButtonVisibility(View.GONE, View.GONE);
        }
    }

    //이모티콘 탭 선택시
    private void SelectedTabEmotion() {
        pager_title.setText(context.getString(R.string.title_31));
        // The emotion page has no header action, so both header views are hidden and its icon is
        // left as it was.
        headerButtonVisibility(View.GONE, View.GONE);
    }

    //카테고리 탭 선택시
    private void SelectedTabCategory() {
        pager_title.setText(context.getString(R.string.title_04));
        // On the category page the header button opens the category editor in the host.
        pager_today.setImageResource(R.drawable.ic_pager_add);
        headerButtonVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * The first argument sets the visibility of pager_today and the second that of the temperature
     * text.
     */
    private void headerButtonVisibility(int today, int temp) {
        pager_today.setVisibility(today);
        pager_temp.setVisibility(temp);
    }

    //시간 탭 설정
    private void PagerTime(View pager) {
        // Views of the time page; the hour, minute and marker fields are all read back by
        // SetTimeData to build eTime.
        time_hour = (TextView) pager.findViewById(R.id.pager_time_hour);
        time_op = (TextView) pager.findViewById(R.id.pager_time_op);
        time_min = (TextView) pager.findViewById(R.id.pager_time_min);
        time_ampm = (TextView) pager.findViewById(R.id.pager_time_ampm);

        time_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the live clock so the time on screen no longer changes while it is edited.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                time_hour.setTextColor(themeColor);
                time_min.setTextColor(blackColor);
                // Mode 1 sends keypad digits to the hour field; isTime makes the first digit start
                // from "00" instead of the digits already shown.
                setTimeMode = 1;
                isTime = true;
                time_op.setVisibility(View.VISIBLE);
                SetTimeData();
            }
        });

        time_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                time_min.setTextColor(themeColor);
                time_hour.setTextColor(blackColor);
                setTimeMode = 2;
                isTime = true;
                time_op.setVisibility(View.VISIBLE);

                // Keeps the hour in the form the current marker expects: under time_06 (the label
                // mUpdateTimeTask sets for hours under 12) twelve is written "00", otherwise "00"
                // becomes "12".
                if (time_ampm.getText().toString().equals(context.getString(R.string.time_06))) {
                    if(time_hour.getText().toString().equals("12")) {
                        time_hour.setText("00");
                    }
                } else {
                    if (time_hour.getText().toString().equals("00")) {
                        time_hour.setText("12");
                    }
                }
                SetTimeData();
            }
        });

        time_ampm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // Mode 3 means the marker was last touched; the next keypad digit then restarts
                // hour entry from "00" in appendNumber.
                setTimeMode = 3;
                time_op.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(oTime) && TextUtils.isEmpty(eTime)) {
                    time_hour.setText(time_hour.getText().toString());
                    time_min.setText(time_min.getText().toString());
                }

                // Toggles between the two markers and converts the hour the same way as the minute
                // handler, so "00" under time_06 becomes "12" under time_07 and back.
                if (time_ampm.getText().toString().equals(context.getString(R.string.time_06))) {
                    time_ampm.setText(context.getString(R.string.time_07));
                    time_ampm.setBackgroundResource(R.drawable.rounded_grey_n);

                    if (time_hour.getText().toString().equals("00")) {
                        time_hour.setText("12");
                    }
                } else {
                    time_ampm.setText(context.getString(R.string.time_06));
                    time_ampm.setBackgroundResource(R.drawable.rounded_line_grey);

                    if (time_hour.getText().toString().equals("12")) {
                        time_hour.setText("00");
                    }
                }
                SetTimeData();
            }
        });
        // Fills the fields before wiring the keypad, so the first keypad digit already finds text
        // in the hour and minute fields.
        initTime();
        initKeyboard(pager);
    }

    /**
     * Picks the source for the time fields: the edited eTime first, then oTime (copied into eTime
     * so a commit keeps it), and if both are empty a live clock.
     */
    private void initTime() {
        if (!TextUtils.isEmpty(eTime)) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            time_op.setVisibility(View.VISIBLE);
            SetTimeText(eTime);
            // Highlights the field that was being edited before the page was rebuilt; modes 0, 3
            // and 5 highlight neither.
            switch (setTimeMode) {
                case 1: time_hour.setTextColor(themeColor);
                    time_min.setTextColor(blackColor);
                    break;
                case 2: time_hour.setTextColor(blackColor);
                    time_min.setTextColor(themeColor);
                    break;
                default: time_hour.setTextColor(blackColor);
                        time_min.setTextColor(blackColor);
                        break;
            }
        } else {
            if (!TextUtils.isEmpty(oTime)) {
                SetTimeText(oTime);
                eTime = oTime;
            } else {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // Ticks at once and then every 500 ms; each tick posts mUpdateTimeTask so the
                // views are changed on the handler's thread.
                timerTask = new MainTimerTask();
                mTimer = new Timer();
                mTimer.schedule(timerTask, 0, 500);
            }
            time_hour.setTextColor(blackColor);
            time_min.setTextColor(blackColor);
        }
    }

    /**
     * Splits the "marker:hh:mm" result of ConvertTo12hour into the three fields. For "00:30", hh
     * gives "12"; if the marker equals time_06 that "12" is shown as "00", so the fields read
     * time_06, "00", "30".
     */
    private void SetTimeText(String time) {
        String[] ampm = ConvertTo12hour(time).split(":");
        time_ampm.setText(ampm[0]);
        if (time_ampm.getText().toString().equals(context.getString(R.string.time_06))) {
            time_ampm.setBackgroundResource(R.drawable.rounded_line_grey);
            if (ampm[1].equals("12")) {
                ampm[1] = "00";
            }
        } else {
            time_ampm.setBackgroundResource(R.drawable.rounded_grey_n);
        }
        time_hour.setText(ampm[1]);
        time_min.setText(ampm[2]);
    }

    private String getTimeString(String time) {
        SimpleDateFormat inputDF = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat outputDF = new SimpleDateFormat("hh:mm aa", Locale.US);

        try {
            Date date = inputDF.parse(time);
            return outputDF.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    private String ConvertTo12hour(String time) {
        SimpleDateFormat inputDF = new SimpleDateFormat("HH:mm", Locale.US);
        // Korean and Japanese use the device locale so the marker matches the localized labels
        // compared against time_06 and time_07; other languages use the US markers. A parse
        // failure returns "".
        SimpleDateFormat outputDF = Utils.isKoJaLanguage() ?  new SimpleDateFormat("aa:hh:mm", Locale.getDefault()) : new SimpleDateFormat("aa:hh:mm", Locale.US);

        try {
            Date date = inputDF.parse(time);
            return outputDF.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Inverse of ConvertTo12hour: the marker after noon with "03" and "15" gives "15:15", and
     * time_06 with "00" gives "00:xx". If the marker text does not parse in the chosen locale the
     * result is "", which SetPagerData treats as no change.
     */
    private String ConvertTo24hour(String time) {
        SimpleDateFormat inputDF = Utils.isKoJaLanguage() ? new SimpleDateFormat("aa:hh:mm", Locale.getDefault()) : new SimpleDateFormat("aa:hh:mm", Locale.US);
        SimpleDateFormat outputDF = new SimpleDateFormat("HH:mm", Locale.US);

        try {
            Date date = inputDF.parse(time);
            return outputDF.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each keypad button passes its own digit to appendNumber.
     */
    private void initKeyboard(View view) {
        time0 = (TextView) view.findViewById(R.id.time0);
        time1 = (TextView) view.findViewById(R.id.time1);
        time2 = (TextView) view.findViewById(R.id.time2);
        time3 = (TextView) view.findViewById(R.id.time3);
        time4 = (TextView) view.findViewById(R.id.time4);
        time5 = (TextView) view.findViewById(R.id.time5);
        time6 = (TextView) view.findViewById(R.id.time6);
        time7 = (TextView) view.findViewById(R.id.time7);
        time8 = (TextView) view.findViewById(R.id.time8);
        time9 = (TextView) view.findViewById(R.id.time9);

        time0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("0");
            }
        });

        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("1");
            }
        });

        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("2");
            }
        });

        time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("3");
            }
        });

        time4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("4");
            }
        });

        time5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("5");
            }
        });

        time6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               appendNumber("6");
            }
        });

        time7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("7");
            }
        });

        time8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("8");
            }
        });

        time9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumber("9");
            }
        });
    }

    /**
     * Set when the hour or minute field is tapped and cleared by the next digit, so that digit
     * starts from "00" instead of the shown value.
     */
    private boolean isTime = false;

    /**
     * Adds one digit to the hour or minute field, shifting it in from the right when the result is
     * still valid, otherwise starting again with "0" and the digit. The new text is then converted
     * into eTime by SetTimeData.
     */
    private void appendNumber(String number) {
        String hour2, min2;
        String hour1, hour0, min1, min0;
        int hour, min;

        if (mTimer != null) {
            mTimer.cancel();
        }

        // Before any field is chosen (5), after the today reset (0) or after a marker tap (3), a
        // digit restarts hour entry from "00".
        if (setTimeMode == 0 || setTimeMode == 3 || setTimeMode == 5) {
            setTimeMode = 1;
            time_op.setVisibility(View.VISIBLE);
            time_hour.setText("00");
            time_hour.setTextColor(themeColor);
            time_min.setTextColor(blackColor);
        }

        //시간
        if (setTimeMode == 1) {
            // Hours keep two digits only for 10, 11 and 12: "01" then "2" gives "12", "01" then
            // "5" gives "05", and any value starting with "1" such as "12" then "3" gives "03".
            if (isTime) {
                hour2 = "00";
                isTime = false;
            } else {
                hour2 = time_hour.getText().toString();
            }

            // The tens and units digits of the current hour text.
            hour1 = hour2.substring(0,1);
            hour0 = hour2.substring(1);

            if (hour1.equals("0")) {
                if (hour0.equals("1")) {
                    if (number.equals("0") || number.equals("1") || number.equals("2")) {
                        time_hour.setText(hour0 + number);
                    } else {
                        time_hour.setText("0" + number);
                    }
                } else {
                    time_hour.setText("0" + number);
                }
            } else if (hour1.equals("1")) {
                time_hour.setText("0" + number);
            }
        } else if (setTimeMode == 2){
            // Minutes follow the same rule with six as the limit for the tens digit: "03" then "7"
            // gives "37", "07" then "2" gives "02", and "37" then "4" gives "04".
            if (isTime) {
                min2 = "00";
                isTime = false;
            } else {
                min2 = time_min.getText().toString();
            }
            min1 = min2.substring(0,1);
            min0 = min2.substring(1);

            // Despite its name, hour holds the tens digit of the minutes and min holds their units
            // digit.
            hour = Integer.parseInt(min1);
            min = Integer.parseInt(min0);

            if (hour == 0) {
                if (min < 6) {
                    time_min.setText(min0 + number);
                } else {
                    time_min.setText("0" + number);
                }
            } else if (hour > 0 && hour < 6){
                time_min.setText("0" + number);
            }
        }
        // Every keypad digit updates eTime at once, so the time is current whenever SetPagerData
        // commits.
        SetTimeData();
    }

    /**
     * Joins the marker, hour and minute texts as "marker:hh:mm" and stores the 24-hour result in
     * eTime, e.g. time_07, "03", "15" becomes "15:15".
     */
    private void SetTimeData() {
        String hour = time_hour.getText().toString();
        String min = time_min.getText().toString();
        String ampm = time_ampm.getText().toString();
        eTime = ConvertTo24hour(ampm + ":" + hour + ":" + min);
    }

    //날씨 탭 설정
    private void PagerWeather(View pager) {
        // The weather icons are ImageViews inside TableRows of this table, each tagged with its
        // drawable name. The first pass selects the one whose tag equals the host's current
        // weather tag; the second attaches the click handlers.
        root = (TableLayout) pager.findViewById(R.id.popup_weather_content);
        String animWeather = iv_weather.getTag().toString();
        int count = root.getChildCount();
        // The label lets the search stop at the first match across all rows.
        outer:
        for (int i = 0; i < count; i++) {
            View v = root.getChildAt(i);

            if (v instanceof TableRow) {
                TableRow row = (TableRow) v;
                int length = row.getChildCount();
                for (int j = 0; j < length; j++) {
                    View v2 =  row.getChildAt(j);
                    if (v2 instanceof ImageView) {
                        ImageView imageView = (ImageView) v2;

                        if (imageView.getTag().toString().equals(animWeather)) {
                            imageView.setSelected(true);
                            ThemeUtils.SelectedRingCircleColor(context, imageView);
                            break outer;
                        }
                    }
                }
            }
        }

        int total = root.getChildCount();
        for (int i = 0; i < total; i++) {
            View v = root.getChildAt(i);

            if (v instanceof TableRow) {
                TableRow row = (TableRow) v;
                int childs = row.getChildCount();
                for (int j = 0; j < childs; j++) {
                    View v2 =  row.getChildAt(j);
                    if (v2 instanceof ImageView) {
                        ImageView imageView = (ImageView) v2;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap clears every selected icon, rings the tapped one and
                                // records its drawable name. The host's weather tag changes at
                                // once, while its image changes only in SetPagerData.
                                int count = root.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    View v1 = root.getChildAt(i);

                                    if (v1 instanceof TableRow) {
                                        TableRow row = (TableRow) v1;
                                        int length = row.getChildCount();
                                        for (int j = 0; j < length; j++) {
                                            View v2 = row.getChildAt(j);
                                            if (v2 instanceof ImageView) {
                                                ImageView imageView = (ImageView) v2;

                                                if (imageView.isSelected()) {
                                                    imageView.setSelected(false);
                                                    imageView.setBackgroundResource(0);
                                                }
                                            }
                                        }
                                    }
                                }

                                ImageView imageView = (ImageView) v;
                                imageView.setSelected(true);
                                ThemeUtils.SelectedRingCircleColor(context, imageView);
                                weatherStr = imageView.getTag().toString();
                                iv_weather.setTag(imageView.getTag().toString());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Selects the icon whose tag equals the given drawable name. It needs the weather page to be
     * built, since root is set in PagerWeather. The first loop clears only the first selected icon
     * it finds; if no tag matches, nothing ends up selected and weatherStr keeps its old value.
     */
    public void receivedWeatherIcon(String icon) {
        int count = root.getChildCount();
        outer:
        for (int i = 0; i < count; i++) {
            View v = root.getChildAt(i);

            if (v instanceof TableRow) {
                TableRow row = (TableRow) v;
                int length = row.getChildCount();
                for (int j = 0; j < length; j++) {
                    View v2 =  row.getChildAt(j);
                    if (v2 instanceof ImageView) {
                        ImageView imageView = (ImageView) v2;

                        if (imageView.isSelected()) {
                            imageView.setSelected(false);
                            imageView.setBackgroundResource(0);
                            break outer;
                        }
                    }
                }
            }
        }

        int total = root.getChildCount();
        for (int i = 0; i < total; i++) {
            View v = root.getChildAt(i);

            if (v instanceof TableRow) {
                TableRow row = (TableRow) v;
                int childs = row.getChildCount();
                for (int j = 0; j < childs; j++) {
                    View v2 =  row.getChildAt(j);
                    if (v2 instanceof ImageView) {
                        ImageView imageView = (ImageView) v2;

                        if (imageView.getTag().toString().equals(icon)) {
                            imageView.setSelected(true);
                            ThemeUtils.SelectedRingCircleColor(context, imageView);
                            weatherStr = icon;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the new weather text and shows its second "―"-separated part as the temperature,
     * stopping the refresh spin started by startAnimWeather.
     */
    public void updateWeather(String weather) {
        currentWeather = weather;
        String[] temp = weather.split("―");
        pager_temp.setText(temp[1]);
        pager_today.clearAnimation();
    }

    /**
     * Blanks the temperature and spins the header button until updateWeather, errorWeather or a
     * move to another page clears the animation.
     */
    public void startAnimWeather() {
        pager_temp.setText("");
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_around);
        pager_today.startAnimation(rotate);
    }

    /**
     * Empties currentWeather, so a POPdiary commit passes "" to setCurrentWeather, and shows the
     * error text in the temperature field.
     */
    public void errorWeather() {
        currentWeather = "";
        pager_temp.setText(context.getString(R.string.file_36));
        pager_today.clearAnimation();
    }

    //이모티콘 탭 설정
    private void PagerEmoticon(View pager) {

        // Loads the emotions to show from the database on each build of the page; the adapter's
        // share mode follows the dialog mode.
        pagerEmotionArray = Utils.db.getAllEmotionVisiblePos();
        GridView emotionGrid = (GridView) pager.findViewById(R.id.pager_emotion_grid);

        PagerEmotionAdapter emotionAdapter = new PagerEmotionAdapter(context, R.layout.pager_emotion_item, pagerEmotionArray);

        switch (mode) {
            case 0: emotionAdapter.setShareMode(false); break;
            case 1: emotionAdapter.setShareMode(true); break; //공유일기용
        }

        emotionGrid.setAdapter(emotionAdapter);
        emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position indexes pagerEmotionArray, and the full record is read again
                // from the database by id.
                Emotion item = pagerEmotionArray.get(position);
                emotion = Utils.db.getEmotion(item.getId());

                // Only on-screen grid children exist as views, so the ring is cleared from those;
                // each child's first view is its icon.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    ViewGroup gridChild = (ViewGroup) parent.getChildAt(i);

                    View gridChild2 = gridChild.getChildAt(0);
                    if (gridChild2 instanceof ImageView) {
                        ImageView imageView = (ImageView) gridChild2;
                        imageView.setBackgroundResource(0);
                    }

                }

                final ViewGroup gridChild = (ViewGroup) view;

                View gridChild2 = gridChild.getChildAt(0);
                if (gridChild2 instanceof ImageView) {
                    ImageView imageView = (ImageView) gridChild2;
                    ThemeUtils.SelectedRingColor(imageView);
                }
            }
        });

    }

    //카테고리 탭 설정
    private void PagerCategory(View pager) {
        // Same pattern as the emotion page, but the adapter is kept in a field so AddPagerCategory
        // can reload it after a category is added.
        pagerCategoryArray = Utils.db.getAllCategoryPos();
        GridView categoryGrid = (GridView) pager.findViewById(R.id.popup_category_grid);

        pagerCategoryAdapter = new PagerCategoryAdapter(context, R.layout.pager_category_item, pagerCategoryArray);

        switch (mode) {
            case 0: pagerCategoryAdapter.setShareMode(false); break;
            case 1: pagerCategoryAdapter.setShareMode(true); break; //공유일기용
        }

        categoryGrid.setAdapter(pagerCategoryAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category item = pagerCategoryArray.get(position);
                category = Utils.db.getCategory(item.getId());

                for (int i = 0; i < parent.getChildCount(); i++) {
                    ViewGroup gridChild = (ViewGroup) parent.getChildAt(i);

                    View gridChild2 = gridChild.getChildAt(0);
                    if (gridChild2 instanceof ImageView) {
                        ImageView imageView = (ImageView) gridChild2;
                        imageView.setBackgroundResource(0);
                    }

                }

                final ViewGroup gridChild = (ViewGroup) view;

                View gridChild2 = gridChild.getChildAt(0);
                if (gridChild2 instanceof ImageView) {
                    ImageView imageView = (ImageView) gridChild2;
                    ThemeUtils.SelectedRingColor(imageView);
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 페이저뷰
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class mPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

        private LayoutInflater mInflater;
        /**
         * Page index kept for mPagerListener, which uses it to decide what the header button does.
         */
        private int currentPosition;
        private int previousPosition;

        public mPagerAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Five pages; this count must match the five tabs that initPagerTabLayout gives icons
            // to.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // Each page object is its own root view, as returned by instantiateItem.
            return pager == obj;
        }

        /**
         * Inflates the layout for the requested page and runs its builder, which binds that page's
         * views into fields of the dialog.
         */
        public Object instantiateItem(ViewGroup container, int position) {

            View pager = null;

            switch (position) {
                case 0:
                    pager = mInflater.inflate(R.layout.pager_calendar, null);
                    PagerCalendar(pager);
                    break;
                case 1:
                    pager = mInflater.inflate(R.layout.pager_time, null);
                    PagerTime(pager);
                    break;
                case 2:
                    pager = mInflater.inflate(R.layout.pager_weather, null);
                    PagerWeather(pager);
                    break;
                case 3:
                    pager = mInflater.inflate(R.layout.pager_emotion, null);
                    PagerEmoticon(pager);
                    break;
                case 4:
                    pager = mInflater.inflate(R.layout.pager_category, null);
                    PagerCategory(pager);
                    break;
            }

            // On an opening at page 0, whichever page is built first sets the calendar header
            // once, and the flag is cleared so later builds leave the header alone.
            if (is0pos) {
                currentPosition = 0;
                SelectedTabCalendar();
                is0pos = false;
            }

            // The page must be added to the container before being returned, as PagerAdapter
            // requires.
            container.addView(pager, 0);

            return pager;
        }

        /**
         * Removes the page's view when the pager releases it.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (previousPosition != position) {
                previousPosition = position;
            }
        }

        /**
         * Records the new page for the header button and updates the header title and buttons for
         * it.
         */
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;

            switch (position) {
                case 0:
                    SelectedTabCalendar();
                    break;
                case 1:
                    SelectedTabTime();
                    break;
                case 2:
                    SelectedTabWeather();
                    break;
                case 3:
                    SelectedTabEmotion();
                    break;
                case 4:
                    SelectedTabCategory();
                    break;
            }

            // Leaving the weather page stops any refresh spin on the header button.
            if (position != 2) {
                pager_today.clearAnimation();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch(state){
                case 0:
                    break;
                // State 1 is dragging: the page on screen when the drag starts is recorded.
                case 1: // 스크롤이 시작되면 현재 페이지 위치를 기억한다.
                    previousPosition = mPager.getCurrentItem();
                    break;
                case 2:
                    break;
            }
        }

        /**
         * Read by mPagerListener to choose the header button's action.
         */
        public final int currentPosition() {
            return currentPosition;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 날짜
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void PagerCalendar(View pager) {
        // Keeps the page view so PagerCalendarInitialised can find its widgets again when the
        // today button rebuilds the calendar.
        pager_calendar_view = pager;
        String year = tv_year.getText().toString();

        // With no date carried over, builds "yyyy-MM-dd" from the header texts, padding one-digit
        // values: month "3" and day "7" become "03" and "07". dateStr keeps this value so a commit
        // can detect a change.
        if (TextUtils.isEmpty(selectedGridDate)) {
            String day = tv_day.getText().toString().length() == 1 ? "0"+ tv_day.getText().toString(): tv_day.getText().toString();
            String month = tv_month.getText().toString().length() == 1 ? "0"+ tv_month.getText().toString(): tv_month.getText().toString();
            dateStr = year + "-" + month + "-" + day;
            selectedGridDate = dateStr;
        }

        PagerCalendarInitialised();

        // The day is set to 1 before the month changes so a lenient calendar does not roll over:
        // from the 31st, moving to a 30-day month would otherwise land on the 1st of the month
        // after.
        month2.set(Calendar.DAY_OF_MONTH, 1);
        month2.set(Calendar.YEAR, Integer.parseInt(year));
        // The header shows a 1-based month while Calendar counts from 0, so "3" becomes index 2.
        month2.set(Calendar.MONTH, Integer.parseInt(tv_month.getText().toString())-1);
        refreshCalendar();
    }

    /**
     * Creates a fresh month2 at the current time and a new grid adapter on it, then rebinds the
     * month label, arrows and day taps. The today button calls it again, which is how the grid
     * jumps to the current month.
     */
    private void PagerCalendarInitialised() {
        month2 = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault(), Utils.isKoJaLanguage() ? Locale.getDefault() : Locale.US);
        adapter2 = new PagerCalendarAdapter(context, month2);
        adapter2.setSharedMode(false);

        GridView gridview = (GridView) pager_calendar_view.findViewById(R.id.pager_calendar_gridview);
        gridview.setAdapter(adapter2);

        current = (TextView) pager_calendar_view.findViewById(R.id.pager_calendar_current);
        betweenDay = (TextView) pager_calendar_view.findViewById(R.id.pager_calendar_betweenDay);

        ImageView previous = (ImageView) pager_calendar_view.findViewById(R.id.pager_calendar_previous);
        ImageView next = (ImageView) pager_calendar_view.findViewById(R.id.pager_calendar_next);

        // The month label reads "yyyy.MM" for Korean and Japanese and "MMM yyyy" in US English
        // otherwise.
        switch (Utils.language) {
            case "ko":
                df_calYM = new SimpleDateFormat("yyyy.MM", Locale.KOREA);
                break;
            case "ja":
                df_calYM = new SimpleDateFormat("yyyy.MM", Locale.JAPAN);
                break;
            default:
                df_calYM = new SimpleDateFormat("MMM yyyy", Locale.US);
                break;
        }

        current.setText(df_calYM.format(month2.getTime()));

        // setDateInfo expects "yyyyMMdd", so the dashes of the stored date are dropped.
        String[] str2 = selectedGridDate.split("-");
        setDateInfo(str2[0] + str2[1] + str2[2]);

        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets the year and a 1-based month, and the set listener below writes
                // its result back into month2.
                mMonthPicker = new MonthPicker(context, month2.get(Calendar.YEAR)
                        , month2.get(Calendar.MONTH) + 1, cancelMonthClickListener, setMonthClickListener, 6);
                mMonthPicker.show();
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreviousMonth();
                refreshCalendar();
            }
        });

        // A long press moves a whole year back, and on the next arrow a year forward, keeping the
        // month.
        previous.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                month2.set(GregorianCalendar.YEAR, month2.get(GregorianCalendar.YEAR)-1);
                refreshCalendar();
                return true;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });

        next.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                month2.set(GregorianCalendar.YEAR, month2.get(GregorianCalendar.YEAR)+1);
                refreshCalendar();
                return true;
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // dayString holds one "yyyy-MM-dd" entry per grid cell, including the leading and
                // trailing days of the neighbouring months.
                selectedGridDate = adapter2.dayString.get(position);
                String[] str = selectedGridDate.split("-");

                // Strips leading zeros before parsing, so "08" gives 8.
                int day = Integer.parseInt(str[2].replaceFirst("^0*", ""));
                // A large day number in the first row must be a leading day of the previous month,
                // and a small one near the end a trailing day of the next: tapping "30" at
                // position 2 moves the grid back one month.
                if((day > 10 && position < 8)){
                    setPreviousMonth();
                }
                else if((day < 7 && position > 28)){
                    setNextMonth();
                }
                refreshCalendar();

                setDateInfo(str[0] + str[1] + str[2]);
            }
        });
    }

    /**
     * The adapter rebuilds its day list from month2, and the label is updated to the month now
     * shown.
     */
    private void refreshCalendar()
    {
        adapter2.refreshDays();
        adapter2.notifyDataSetChanged();
        current.setText(df_calYM.format(month2.getTime()));
    }

    /**
     * In the first month the year goes back and the month becomes the last, day 1; otherwise only
     * the month index goes down by one.
     */
    private void setPreviousMonth()
    {
        if(month2.get(GregorianCalendar.MONTH) == month2.getActualMinimum(GregorianCalendar.MONTH)){
            month2.set((month2.get(GregorianCalendar.YEAR) - 1),month2.getActualMaximum(GregorianCalendar.MONTH),1);
        }else{
            month2.set(GregorianCalendar.MONTH, month2.get(GregorianCalendar.MONTH) - 1);
        }
    }

    /**
     * In the last month the year goes forward and the month becomes the first, day 1; otherwise
     * only the month index goes up by one.
     */
    private void setNextMonth()
    {
        if(month2.get(GregorianCalendar.MONTH) == month2.getActualMaximum(GregorianCalendar.MONTH)){
            month2.set((month2.get(GregorianCalendar.YEAR) + 1),month2.getActualMinimum(GregorianCalendar.MONTH),1);
        }else{
            month2.set(GregorianCalendar.MONTH, month2.get(GregorianCalendar.MONTH) + 1);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 달력선택시 날짜차이 표시
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //선택한 날짜와 오늘 사이의 날짜 차이
    private String setBetweenDays() {
        // Today is formatted and parsed again so its time of day is dropped and both dates fall at
        // midnight.
        String textDate = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date beginDate = null;
        Calendar cal1 = Calendar.getInstance();
        Date endDate = null;

        try {
            beginDate = format.parse(selectedGridDate);
            endDate = format.parse(format.format(cal1.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 일광절약시간으로 하루가 23/25시간일 수 있으므로 반올림
        int diffDays = (int) Math.round((endDate.getTime() - beginDate.getTime()) / 86400000.0);
        // A positive difference means the selected day is in the past and a negative one in the
        // future; 2 or more fills the count into time_08, and -2 or less fills the absolute value
        // into time_09.
        if (diffDays > 1) {
            textDate = String.format(Locale.US, context.getString(R.string.time_08), diffDays);
        } else if (diffDays == 1){ //어제
            textDate = context.getString(R.string.time_10);
        } else if (diffDays == 0){ //오늘
            textDate = context.getString(R.string.time_11);
        } else if (diffDays == -1) { //내일
            textDate = context.getString(R.string.time_12);
        } else if (diffDays < -1) {
            textDate = String.format(Locale.US, context.getString(R.string.time_09), (-1 * diffDays));
        }

        return textDate;
    }

    /**
     * Builds the text under the calendar: the distance from today, then a holiday name and a lunar
     * date when those preferences are on, each joined with " / ".
     */
    private void setDateInfo(String nowDay) {
        String betweenDate = setBetweenDays();

        //기념일 옵션 체크시
        if(pref.getBoolean("HOLIDAY", false)){
            String names = "";
            //한국 기념일
            if(!Utils.koholidaysDate.isEmpty()){
                for(int i = 0; i < Utils.koholidaysDate.size(); i++){
                    if(selectedGridDate.equals(Utils.koholidaysDate.get(i))){
                        names = Utils.koholidaysName.get(i);
                        break;
                    }
                }
            }

            //일본 기념일
            if(!Utils.jaholidaysDate.isEmpty()) {
                for(int i = 0; i < Utils.jaholidaysDate.size(); i++) {
                    if (selectedGridDate.equals(Utils.jaholidaysDate.get(i))) {
                        names = Utils.jaholidaysName.get(i);
                        break;
                    }
                }
            }

            // The general holiday list is searched only when neither country list gave a name.
            if (!Utils.holidaysDate.isEmpty() && (names == null || names.length() == 0)) {
                for(int i = 0; i < Utils.holidaysDate.size(); i++) {
                    if (selectedGridDate.equals(Utils.holidaysDate.get(i))) {
                        names = Utils.holidaysName.get(i);
                        break;
                    }
                }
            }

            if(!TextUtils.isEmpty(names)) {
                betweenDate = betweenDate + " / " + names;
            }
        }

        //음력 표시
        if (pref.getBoolean("LUNAR", false)) {
            // The "day" value is read as digits whose positions 4–6 are the lunar month and 6–8
            // the lunar day; leading zeros are stripped, so "03" and "05" show as "3.5".
            HashMap lunar = LunarDateUtil.toLunar(nowDay);
            String MMdd = lunar.get("day").toString();
            String leap = lunar.get("leap").toString();
            String MM = MMdd.substring(4, 6).replaceFirst("^0*", "");
            String dd = MMdd.substring(6, 8).replaceFirst("^0*", "");
            // Any "leap" value other than "0" prefixes the text from calendar_24.
            String mmDD = (leap.equals("0") ? "" : context.getString(R.string.calendar_24)) + MM + "." + dd;
            betweenDate = betweenDate + " / " + mmDD;
        }

        betweenDay.setText(betweenDate);
    }

    /**
     * Closes the month picker without touching month2.
     */
    private View.OnClickListener cancelMonthClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mMonthPicker.dismiss();
        }
    };

    /**
     * Writes the picked year and month into month2 and redraws the grid before closing the picker.
     */
    private View.OnClickListener setMonthClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            month2.set(Calendar.YEAR, mMonthPicker.selectedYear);
            month2.set(Calendar.MONTH, mMonthPicker.selectedMonth);
            refreshCalendar();
            mMonthPicker.dismiss();
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 시간
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private TextView time0;
    private TextView time1;
    private TextView time2;
    private TextView time3;
    private TextView time4;
    private TextView time5;
    private TextView time6;
    private TextView time7;
    private TextView time8;
    private TextView time9;
    /**
     * Which time field keypad digits go to: 1 hour, 2 minute, 3 after a marker tap, 0 after the
     * today reset, 5 before any edit; 0, 3 and 5 all restart hour entry on the next digit.
     */
    private int setTimeMode = 5;

    /**
     * Runs on the Timer's own thread, so it only posts the update to mHandler instead of touching
     * views.
     */
    private class MainTimerTask extends TimerTask {
        public void run() {
            mHandler.post(mUpdateTimeTask);
        }
    }

    /**
     * One tick of the live clock: shows the current time in 12-hour form with the marker and
     * toggles the separator's visibility to make it blink.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        boolean isOp = false;
        @Override
        public void run() {
            Date date = new Date();
            // The pattern yields the 24-hour hour, the 12-hour hour and the minutes, e.g.
            // "00:12:30" just after midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:hh:mm", Locale.US);
            String getTime = sdf.format(date);

            String[] times = getTime.split(":");
            int hour = Integer.parseInt(times[0]);
            // The 24-hour value chooses the marker, and under time_06 the 12-hour "12" is shown as
            // "00", the same form the keypad uses.
            if (hour < 12) {
                time_ampm.setText(context.getString(R.string.time_06));
                time_ampm.setBackgroundResource(R.drawable.rounded_line_grey);
                if (times[1].equals("12")) {
                    times[1] = "00";
                }
            } else {
                time_ampm.setText(context.getString(R.string.time_07));
                time_ampm.setBackgroundResource(R.drawable.rounded_grey_n);
            }

            time_hour.setText(times[1]);
            time_min.setText(times[2]);
            time_hour.setTextColor(blackColor);
            time_min.setTextColor(blackColor);

            // isOp flips on each 500 ms tick, so the separator is visible for one tick and hidden
            // for the next.
            if (isOp) {
                time_op.setVisibility(View.INVISIBLE);
                isOp = false;
            } else {
                time_op.setVisibility(View.VISIBLE);
                isOp =true;
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 카테고리
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void AddPagerCategory() {
        // Reloads all categories and refills the existing adapter, so the category page must have
        // been built first.
        pagerCategoryArray = Utils.db.getAllCategoryPos();
        pagerCategoryAdapter.clear();
        pagerCategoryAdapter.addAll(pagerCategoryArray);
        pagerCategoryAdapter.notifyDataSetChanged();

        showSnackbar(context.getString(R.string.category_16));
    }

    private void showSnackbar(String text) {
        // Anchored to the dialog's own content view so the message appears over the dialog, with
        // its text centred.
        Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /**
     * Commits the dialog's choices to the host's header views and stored state unless the close
     * button set isCancel. Whether or not it commits, it clears selectedGridDate for the next
     * dialog and stops the clock timer and any queued tick.
     */
    public void SetPagerData(){
        if (!isCancel) {
            // An empty eTime leaves the host's time as it was.
            if (!TextUtils.isEmpty(eTime)) {
                if (mode == 0) {
                    Utils.eTime = eTime;
                } else {
                    SharedDiary.eTime = eTime;
                }
            }

            if (!TextUtils.isEmpty(weatherStr)) {
                // The weather is stored by drawable name, so the id is looked up by name in this
                // package and the tag is set to the same name.
                int weatherIdx = context.getResources().getIdentifier(weatherStr, "drawable", context.getPackageName());
                iv_weather.setImageResource(weatherIdx);
                iv_weather.setTag(weatherStr);
            }

            // POPdiary always receives the dialog's weather text, which is "" after errorWeather.
            if (mode == 0) {
                ((POPdiary) context).setCurrentWeather(currentWeather);
            }

            if (emotion != null) {
                // Emotion records give drawable names for the icon and its background, which are
                // resolved by name in the same way.
                int eDrawableIdx = context.getResources().getIdentifier(emotion.getEmotionIcon(), "drawable", context.getPackageName());
                iv_emoji.setImageResource(eDrawableIdx);
                int eBGIdx = context.getResources().getIdentifier(emotion.getEmotionColor(), "drawable", context.getPackageName());
                iv_emoji.setBackgroundResource(eBGIdx);

                switch (mode) {
                    case 0: Utils.emotionId = emotion.getId(); break;
                    case 1: SharedDiary.emotionId = emotion.getId(); break;
                }
            }

            if (category != null) {
                int cDrawableIdx = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
                iv_category_img.setImageResource(cDrawableIdx);

                // The category color is parsed from its stored string form and tints the
                // background image.
                iv_category_bg.setColorFilter(Color.parseColor(category.getCategoryColor()), android.graphics.PorterDuff.Mode.SRC_IN);

                switch (mode) {
                    case 0: Utils.categoryId = category.getId(); break;
                    case 1: SharedDiary.categoryId = category.getId(); break;
                }
            }

            // The header is only rewritten when a day was chosen and it differs from the date the
            // calendar page started with.
            if (!TextUtils.isEmpty(selectedGridDate) && !dateStr.equals(selectedGridDate)) {
                String[] strArrays = selectedGridDate.split("-");
                String month = strArrays[1].replaceFirst("^0*", "");
                String day = strArrays[2].replaceFirst("^0*", "");
                String year = strArrays[0];

                tv_month.setText(month);
                tv_day.setText(day);
                tv_year.setText(year);

                // Month is 0-based in Calendar, so the parsed month is reduced by one before
                // setting the date.
                Calendar cal = Calendar.getInstance();
                int noyear = Integer.parseInt(strArrays[0]);
                int nomonth = Integer.parseInt(strArrays[1])-1;
                int noday = Integer.parseInt(strArrays[2]);
                cal.set(noyear, nomonth, noday);

                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); num - 1 picks the row in
                // PathUtils.Week, whose column 0 is Korean, 1 Japanese and 2 any other language.
                int num = cal.get(Calendar.DAY_OF_WEEK);

                //요일 설정
                switch (Utils.language) {
                    case "ko":
                        tv_week.setText(PathUtils.Week[(num-1)][0]);
                        break;
                    case "ja":
                        tv_week.setText(PathUtils.Week[(num-1)][1]);
                        break;
                    default:
                        tv_week.setText(PathUtils.Week[(num-1)][2]);
                        break;
                }

                //일마다 색상 다르게
                switch(num) {
                    // Sundays are red, Saturdays blue and other days black.
                    case 1:
                        tv_month.setTextColor(redColor);
                        tv_day.setTextColor(redColor);
                        break;
                    case 7:
                        tv_month.setTextColor(blueColor);
                        tv_day.setTextColor(blueColor);
                        break;
                    default:
                        tv_month.setTextColor(blackColor);
                        tv_day.setTextColor(blackColor);
                        break;
                }

                //공휴일 체크시 날짜 색상 적용
                if (pref.getBoolean("HOLIDAY", false)) {
                    //한국 공휴일
                    if(!Utils.koholidaysDate.isEmpty()){
                        // A match in either holiday list turns the date red, overriding the
                        // weekday color set above.
                        for(int i = 0; i < Utils.koholidaysDate.size(); i++){
                            if(selectedGridDate.equals(Utils.koholidaysDate.get(i))){
                                tv_month.setTextColor(redColor);
                                tv_day.setTextColor(redColor);
                                break;
                            }
                        }
                    }

                    //일본 공휴일
                    if(!Utils.jaholidaysDate.isEmpty()){
                        for(int i = 0; i < Utils.jaholidaysDate.size(); i++){
                            if(selectedGridDate.equals(Utils.jaholidaysDate.get(i))){
                                tv_month.setTextColor(redColor);
                                tv_day.setTextColor(redColor);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Runs whether or not the choices were committed, so the next dialog builds its date from
        // the header again.
        selectedGridDate = "";

        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops any tick already posted to the handler, so no clock update reaches the time views
        // after this.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Header and footer buttons: pager_today acts on the current page, the bottom bar dismisses
     * the dialog, and the close button dismisses it after marking the edit as cancelled.
     */
    private View.OnClickListener mPagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pager_today:

                    // The action of the header button depends on the page the adapter last
                    // reported as selected.
                    int currentPosition = mAdapter.currentPosition();

                    switch (currentPosition) {
                        case 0: //날짜
                            // Selects today and rebuilds the calendar on the current month, which
                            // also rebinds the grid's listeners to the new month2.
                            selectedGridDate = (String) DateFormat.format("yyyy-MM-dd", GregorianCalendar.getInstance());
                            PagerCalendarInitialised();
                            String[] now = selectedGridDate.split("-");
                            setDateInfo(now[0] + now[1] + now[2]);
                            break;
                        case 1: //시간
                            // Clears the edited time so initTime falls back to oTime or the live
                            // clock; mode 0 then makes the next keypad digit restart hour entry.
                            if (setTimeMode != 0) {
                                eTime = "";
                                initTime();
                                setTimeMode = 0;
                            }
                            break;
                        case 2: //날씨
                            // Weather is fetched through POPdiary only with a Wi-Fi or mobile
                            // connection; otherwise a toast is shown.
                            int status = NetworkUtils.getConnectivityStatus(context);
                            if (status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) {
                                ((POPdiary) context).weatherLocation();
                            } else {
                                Utils.ShowToast(context, context.getString(R.string.sync_15));
                            }
                            break;
                        case 4: //카테고리
                            switch (mode) {
                                case 0: ((POPdiary) context).PagerAddCategory(); break;
                                case 1: ((SharedDiary) context).PagerAddCategory(); break;
                            }

                            // Switching to the hold animation keeps the dialog from sliding away
                            // while the host opens the category editor.
                            getWindow().setWindowAnimations(R.style.DialogAnimationHold);
                            break;
                    }
                    break;

                case R.id.pager_bottom:
                    // Closes the dialog without setting isCancel, so the choices are kept.
                    dismiss();
                    break;

                case R.id.pager_close:
                    // Marks the edit as cancelled before dismissing, so SetPagerData skips the
                    // write-back.
                    isCancel = true;
                    dismiss();
                    break;

            }
        }
    };

}
