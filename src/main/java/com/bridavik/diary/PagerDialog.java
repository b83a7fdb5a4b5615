/*
 * Implements a full-screen, slide-up dialog where the user edits the date, time, weather, emotion
 * and category of an entry that is being written in TagNAddActivity. The dialog shows these as
 * swipeable pages of a ViewPager with a matching TabLayout, and each page's views are built lazily
 * by mPagerAdapter.instantiateItem. The pages only record the user's picks in fields of the dialog
 * (eTime, weatherStr, sEmotion, sCategory and the static selectedGridDate). SetPagerData later
 * copies those picks into the host activity's header views and into static Utils state, unless the
 * close button set isCancel. One header button, pager_today, changes its action with the selected
 * tab. Weather fetching is driven from the activity, which calls startAnimWeather, updateWeather,
 * errorWeather and receivedWeatherIcon back on this dialog.
 */
package com.bridavik.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.dialog.MonthPicker;
import com.bridavik.lib.calendarview.LunarCalendar;
import com.bridavik.lib.calendarview.LunarUtil;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.HolidayUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects the Activity it is given to be a TagNAddActivity, because many methods cast it to reach
 * that activity's header views and weather state.
 */
public class PagerDialog extends Dialog {

    /**
     * Static, so the category list loaded by the category page is shared across instances, and
     * AddPagerCategory replaces it after a new category is added.
     */
    public static ArrayList<Category> pagerCategoryArray = new ArrayList<>();
    /**
     * Holds the chosen day as "yyyy-MM-dd". It is static, so the choice outlives a single dialog
     * until SetPagerData resets it to "". PagerCalendar only rebuilds it from the activity's
     * header when it is empty.
     */
    static String selectedGridDate;
    Activity activity;
    private int position;
    private String currentWeather;
    private ViewPager mPager;
    private TabLayout tabLayout;

    private RelativeLayout pager_bottom;
    private TextView pager_title;
    private TextView pager_temp;
    private ImageView pager_close;
    private ImageView pager_today;
    private PagerCategoryAdapter pagerCategoryAdapter;

    private TextView tv_day;
    private TextView tv_month;
    private TextView tv_year;
    private TextView tv_week;
    private ImageView iv_weather;
    private ImageView iv_emoji;
    private ImageView iv_category_img;
    private ImageView iv_category_bg;
    private Category sCategory;
    private Emotion sEmotion;
    private String weatherStr = "";
    private String dateStr = "";
    private String eTime;
    private String oTime;
    /**
     * Is true when the dialog opens on page 0. In that case onPageSelected is not fired for the
     * first page, so instantiateItem sets the calendar header once and then clears this flag.
     */
    private boolean is0pos = false;
    private ArrayList<Emotion> pagerEmotionArray = new ArrayList<>();
    /**
     * Is set only by the close button. It makes SetPagerData skip copying the picks back to the
     * activity.
     */
    private boolean isCancel = false;
    /**
     * Runs mUpdateTimeTask on the thread that built the dialog. This is needed because the Timer
     * calls its task on a background thread, and the time views must be changed on the UI thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer;
    private MainTimerTask timerTask;
    private TextView time_hour, time_min, time_ampm, time_op;
    /**
     * Sets the time page's editing mode: 1 edits the hour, 2 edits the minute, 3 means the
     * before/after-noon toggle was tapped, 0 means "today" reset the time, and 5 is the starting
     * state. In modes 0, 3 and 5, appendNumber first switches to hour editing.
     */
    private int setTimeMode = 5;
    private TextView time0, time1, time2, time3, time4, time5, time6, time7, time8, time9;
    /**
     * Is set when the hour or minute field is tapped. The next digit then builds on "00" and not
     * on the value already shown, so typing starts fresh.
     */
    private boolean isTime = false;
    private int redColor, blueColor, blackColor, themeColor;
    private mPagerAdapter mAdapter;
    private TableLayout root;
    private View calendar_view;
    /**
     * Holds the month the calendar grid shows. The prev/next arrows, long presses, the month
     * picker and out-of-month grid taps all change this object, and PagerCalendarAdapter reads it.
     */
    private GregorianCalendar month2;
    private SimpleDateFormat df_calYM;
    private PagerCalendarAdapter adapter2;
    private TextView betweenDay;
    private TextView current;
    private MonthPicker mMonthPicker;

    /**
     * Only stores its arguments. All view work waits for onCreate, and position picks the page
     * that opens first.
     */
    public PagerDialog(Activity activity, int position, String currentWeather) {
        super(activity, R.style.MaterialTranslucent);
        this.activity = activity;
        this.position = position;
        this.currentWeather = currentWeather;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The navigation bar colour is set before super.onCreate and the status bar is made
        // transparent after it, so keep this order when moving these calls.
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        ThemeUtils.transparentStatusBar(activity);
        setContentView(R.layout.pager_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
        pager_title = findViewById(R.id.pager_title);
        pager_temp = findViewById(R.id.pager_temp);
        pager_today = findViewById(R.id.pager_today);
        pager_bottom = findViewById(R.id.pager_bottom);
        pager_close = findViewById(R.id.pager_close);
        // Reuses the activity's header views directly, so SetPagerData can rewrite the visible
        // date, weather, emotion and category without a callback.
        tv_day = ((TagNAddActivity) activity).d_day;
        tv_month = ((TagNAddActivity) activity).d_month;
        tv_year = ((TagNAddActivity) activity).d_year;
        tv_week = ((TagNAddActivity) activity).d_week;
        iv_weather = ((TagNAddActivity) activity).d_weather;
        iv_emoji = ((TagNAddActivity) activity).d_emoji;
        iv_category_img = ((TagNAddActivity) activity).d_category_img;
        iv_category_bg = ((TagNAddActivity) activity).d_category_bg;
        // Starts from the time values kept in Utils. eTime is the edited time that SetPagerData
        // writes back, and oTime is the fallback initTime shows when eTime is empty.
        eTime = Utils.eTime;
        oTime = Utils.oTime;
        if (position == 0) {
            is0pos = true;
        }
        initPagerTabLayout();
        ThemeUtils.setThemeColorFilter(activity, pager_today);
        if (!TextUtils.isEmpty(currentWeather)) {
            // A weather string passed in at construction is shown at once. It must contain the "―"
            // separator that updateWeather splits on.
            updateWeather(currentWeather);
        }
        pager_today.setOnClickListener(mPagerListener);
        pager_bottom.setOnClickListener(mPagerListener);
        pager_close.setOnClickListener(mPagerListener);

        // These colours are read after initPagerTabLayout. They are used later by time and date
        // callbacks, not while pages are first built.
        redColor = ContextCompat.getColor(activity, R.color.red_c);
        blueColor = ContextCompat.getColor(activity, R.color.blue_c);
        blackColor = ContextCompat.getColor(activity, R.color.black_01);
        themeColor = ContextCompat.getColor(activity, ThemeUtils.getPrimaryColor(activity));

    }

    /**
     * Builds the pager and its tabs. There are four pages when emotions are disabled (calendar,
     * time, weather, category) and five otherwise, with the emotion page at index 3 and category
     * moving to index 4.
     */
    private void initPagerTabLayout() {
        mPager = findViewById(R.id.pager);
        mAdapter = new mPagerAdapter(activity);
        mPager.setAdapter(mAdapter);
        // The adapter is registered as page listener before setCurrentItem, so a non-zero starting
        // position fires onPageSelected and sets the header. Position 0 is handled through is0pos.
        mPager.addOnPageChangeListener(mAdapter);
        mPager.setCurrentItem(position, false);
        // The limit equals the page count minus one, so every page stays alive once created.
        // Fields such as time_hour, root and calendar_view therefore keep pointing at live views
        // while the dialog is open.
        mPager.setOffscreenPageLimit(Utils.isDisableEmotion ? 3 : 4);
        tabLayout = findViewById(R.id.pager_tab);
        tabLayout.setupWithViewPager(mPager);
        // Tab icons follow the same index layout as mPagerAdapter.getCount and instantiateItem.
        // Changing the page order needs both places changed together.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_pager_calendar_s);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_pager_time_s);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_pager_weather_s);
        if (Utils.isDisableEmotion) {
            tabLayout.getTabAt(3).setIcon(R.drawable.ic_pager_category_s);
        } else {
            tabLayout.getTabAt(3).setIcon(R.drawable.ic_pager_emoji_s);
            tabLayout.getTabAt(4).setIcon(R.drawable.ic_pager_category_s);
        }
        // A light theme tints the icons and the indicator with the theme's primary colour, and
        // other themes use white.
        if (ThemeUtils.isLightTheme(activity))
            setTabLayoutIconTint(ThemeUtils.getPrimaryColor(activity));
        else
            setTabLayoutIconTint(R.color.white);
    }

    private void setTabLayoutIconTint(int color) {
        // Tints every tab icon and the selection indicator with the colour resource given. If a
        // tab or its icon is null, the NullPointerException is swallowed and tinting stops at that
        // tab.
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++)
                tabLayout.getTabAt(i).getIcon().setColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_IN);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, color));
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Handles the three header buttons. Dismissing with the bottom bar keeps the picks, while
     * dismissing with the close button marks the dialog as cancelled. The "today" button acts on
     * whichever page mAdapter reports as current.
     */
    private View.OnClickListener mPagerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pager_bottom:
                    dismiss();
                    break;
                case R.id.pager_close:
                    isCancel = true;
                    dismiss();
                    break;
                case R.id.pager_today:
                    // The value comes from onPageSelected, or from instantiateItem when the dialog
                    // opened on page 0.
                    int now = mAdapter.currentPosition();
                    switch (now) {
                        case 0:
                            // On the calendar page, the chosen date jumps to today and
                            // PagerCalendarInitialised rebuilds the grid at the current month. The
                            // info line is then refreshed from the new "yyyy-MM-dd" split into its
                            // parts.
                            selectedGridDate = (String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance());
                            PagerCalendarInitialised();
                            String[] splitValues = selectedGridDate.split("-");
                            setDateInfo(splitValues[0] + splitValues[1] + splitValues[2]);
                            break;
                        case 1:
                            // On the time page, eTime is cleared so initTime falls back to oTime
                            // or to the live clock. Mode 0 then keeps repeated presses from
                            // restarting it until the user edits again.
                            if (setTimeMode != 0) { // timeMode
                                eTime = "";
                                initTime();
                                setTimeMode = 0;
                            }
                            break;
                        case 2:
                            // On the weather page, a new weather lookup is asked of the activity
                            // only on a Wi-Fi or mobile connection; otherwise a toast is shown.
                            int connectivityType = NetworkUtils.getConnectivityStatus(activity);
                            if (connectivityType == NetworkUtils.TYPE_WIFI || connectivityType == NetworkUtils.TYPE_MOBILE) {
                                ((TagNAddActivity) activity).weatherLocation();
                            } else {
                                Utils.showToast(activity, activity.getString(R.string.sync_15));
                            }
                            break;
                        // Index 3 is the category page only when emotions are disabled, so the
                        // add-category action runs there. On the emotion page the button is
                        // hidden.
                        case 3:
                            if (Utils.isDisableEmotion) {
                                ((TagNAddActivity) activity).PagerAddCategory();
                                getWindow().setWindowAnimations(R.style.DialogAnimationHold);
                            }
                            break;
                        case 4:
                            ((TagNAddActivity) activity).PagerAddCategory();
                            getWindow().setWindowAnimations(R.style.DialogAnimationHold);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Each SelectedTab method sets the header for one page: its title, what the "today" button
     * shows, and whether the button and the temperature text are visible.
     */
    private void SelectedTabCalendar() {
        pager_title.setText(activity.getString(R.string.title_21));
        pager_today.setImageResource(R.drawable.ic_pager_today);
        headerButtonVisibility(View.VISIBLE, View.GONE);
    }

    private void SelectedTabTime() {
        pager_title.setText(activity.getString(R.string.title_25));
        pager_today.setImageResource(R.drawable.ic_pager_today);
        headerButtonVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * Only the weather page shows pager_temp, and its button becomes a refresh icon.
     */
    private void SelectedTabWeather() {
        pager_title.setText(activity.getString(R.string.title_22));
        pager_today.setImageResource(R.drawable.ic_pager_rotate);
        headerButtonVisibility(View.VISIBLE, View.VISIBLE);
    }

    /**
     * The emotion page has no header action, so both the button and the temperature are hidden.
     */
    private void SelectedTabEmotion() {
        pager_title.setText(activity.getString(R.string.title_31));
        headerButtonVisibility(View.GONE, View.GONE);
    }

    private void SelectedTabCategory() {
        pager_title.setText(activity.getString(R.string.title_04));
        pager_today.setImageResource(R.drawable.ic_pager_add);
        headerButtonVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * The first argument sets the visibility of the "today" button and the second that of the
     * temperature text.
     */
    private void headerButtonVisibility(int is1, int is2) {
        pager_today.setVisibility(is1);
        pager_temp.setVisibility(is2);
    }

    /**
     * Wires the time page. Tapping the hour or minute selects which field the digit pad edits, and
     * tapping the marker flips between before and after noon. Every change ends in SetTimeData, so
     * eTime always reflects what is shown. Each tap first stops the live-clock timer so the clock
     * no longer overwrites the user's value.
     */
    private void PagerTime(View convertView) {
        time_hour = convertView.findViewById(R.id.pager_time_hour);
        time_op = convertView.findViewById(R.id.pager_time_op);
        time_min = convertView.findViewById(R.id.pager_time_min);
        time_ampm = convertView.findViewById(R.id.pager_time_ampm);

        // Selecting the hour highlights it and sets isTime, so the next digit starts from "00".
        time_hour.setOnClickListener(view -> {
            if (mTimer != null)
                mTimer.cancel();
            time_hour.setTextColor(themeColor);
            time_min.setTextColor(blackColor);
            setTimeMode = 1;
            // The colon separator is forced visible because the live clock blinks it.
            isTime = true;
            time_op.setVisibility(View.VISIBLE);
            SetTimeData();
        });

        time_min.setOnClickListener(view -> {
            if (mTimer != null)
                mTimer.cancel();
            time_min.setTextColor(themeColor);
            time_hour.setTextColor(blackColor);
            setTimeMode = 2;
            isTime = true;
            time_op.setVisibility(View.VISIBLE);
            // The hour shows "00" for the 12 o'clock hour before noon and "12" after noon. This
            // keeps the field in step with the marker when the minute is selected; for example
            // "12" with the before-noon marker becomes "00".
            if (time_ampm.getText().toString().equals(activity.getString(R.string.time_06))) {
                if (time_hour.getText().toString().equals("12")) {
                    time_hour.setText("00");
                }
            } else {
                if (time_hour.getText().toString().equals("00")) {
                    time_hour.setText("12");
                }
            }
            SetTimeData();
        });

        // Toggles the marker and keeps the 12 o'clock hour consistent with it. For example,
        // switching "00" from before noon to after noon shows "12", and switching "12" back shows
        // "00".
        time_ampm.setOnClickListener(view -> {
            if (mTimer != null)
                mTimer.cancel();
            setTimeMode = 3;
            time_op.setVisibility(View.VISIBLE);
            // When no time has been set yet, the current clock values are written back. This only
            // freezes what the stopped live clock last showed.
            if (TextUtils.isEmpty(oTime) && TextUtils.isEmpty(eTime)) {
                time_hour.setText(time_hour.getText().toString());
                time_min.setText(time_min.getText().toString());
            }
            // The marker strings are resources time_06 and time_07. time_06 is the one
            // mUpdateTimeTask uses for hours below 12.
            if (time_ampm.getText().toString().equals(activity.getString(R.string.time_06))) {
                time_ampm.setText(activity.getString(R.string.time_07));
                time_ampm.setBackgroundResource(R.drawable.rounded_grey_n);
                if (time_hour.getText().toString().equals("00")) {
                    time_hour.setText("12");
                }
            } else {
                time_ampm.setText(activity.getString(R.string.time_06));
                time_ampm.setBackgroundResource(R.drawable.rounded_line_grey);
                if (time_hour.getText().toString().equals("12")) {
                    time_hour.setText("00");
                }
            }
            SetTimeData();
        });
        // The time must be shown before the digit pad is wired, because both read the time views
        // bound above.
        initTime();
        initKeyboard(convertView);
    }

    /**
     * Chooses the starting time. An edited eTime wins, then the stored oTime (which is also copied
     * into eTime). When both are empty, a Timer ticks every 500 ms and shows the live clock. Any
     * earlier timer is cancelled first so two clocks never run at once.
     */
    private void initTime() {
        // While eTime is shown, the highlight follows setTimeMode so a field chosen before a page
        // rebuild stays marked.
        if (!TextUtils.isEmpty(eTime)) {
            if (mTimer != null)
                mTimer.cancel();
            time_op.setVisibility(View.VISIBLE);
            SetTimeText(eTime);
            switch (setTimeMode) {
                case 1:
                    time_hour.setTextColor(themeColor);
                    time_min.setTextColor(blackColor);
                    break;
                case 2:
                    time_hour.setTextColor(blackColor);
                    time_min.setTextColor(themeColor);
                    break;
                default:
                    time_hour.setTextColor(blackColor);
                    time_min.setTextColor(blackColor);
                    break;
            }
        } else {
            // oTime is copied into eTime so SetPagerData commits it even if the user changes
            // nothing.
            if (!TextUtils.isEmpty(oTime)) {
                SetTimeText(oTime);
                eTime = oTime;
            } else {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // A cancelled java.util.Timer cannot be rescheduled, so a new Timer and task are
                // made each time the live clock starts.
                timerTask = new MainTimerTask();
                mTimer = new Timer();
                mTimer.schedule(timerTask, 0, 500);
            }
            time_hour.setTextColor(blackColor);
            time_min.setTextColor(blackColor);
        }
    }

    /**
     * Splits the "marker:hh:mm" form from ConvertTo12hour into the three time views. For example,
     * "14:05" in the US locale gives "PM:02:05". On a parse failure ConvertTo12hour returns "",
     * and the split then has no index 1 or 2.
     */
    private void SetTimeText(String time) {
        String timeString[] = ConvertTo12hour(time).split(":");
        time_ampm.setText(timeString[0]);
        if (time_ampm.getText().toString().equals(activity.getString(R.string.time_06))) {
            time_ampm.setBackgroundResource(R.drawable.rounded_line_grey);
            // With the before-noon marker, the 12 o'clock hour is shown as "00"; for example
            // "00:30" formats to hh "12" and is displayed as "00".
            if (timeString[1].equals("12")) {
                timeString[1] = "00";
            }
        } else {
            time_ampm.setBackgroundResource(R.drawable.rounded_grey_n);
        }
        time_hour.setText(timeString[1]);
        time_min.setText(timeString[2]);
    }

    /**
     * Formats a 24-hour "HH:mm" string as "hh:mm aa" in the US locale, and returns "" if it cannot
     * be parsed.
     */
    private String getTimeString(String time) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date dt = null;
        try {
            dt = sourceFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return timeFormat.format(dt);
    }

    /**
     * Turns "HH:mm" into "aa:hh:mm", putting the marker first so SetTimeText can split on ':'. It
     * returns "" when the input does not parse.
     */
    private String ConvertTo12hour(String mTime) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat parseFormat;
        // The marker text comes from the default locale when Utils.isKoJaLanguage is true, and
        // from the US locale otherwise. ConvertTo24hour must use the same choice to parse what is
        // shown.
        if (Utils.isKoJaLanguage())
            parseFormat = new SimpleDateFormat("aa:hh:mm", Locale.getDefault());
        else
            parseFormat = new SimpleDateFormat("aa:hh:mm", Locale.US);
        Date dt = null;
        try {
            dt = sourceFormat.parse(mTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return parseFormat.format(dt);
    }

    /**
     * Is the inverse of ConvertTo12hour. For example, the US-locale "PM:02:05" parses to "14:05".
     * It returns "" when the marker or digits do not match the locale.
     */
    private String ConvertTo24hour(String mTime) {
        SimpleDateFormat sourceFormat;
        if (Utils.isKoJaLanguage())
            sourceFormat = new SimpleDateFormat("aa:hh:mm", Locale.getDefault());
        else
            sourceFormat = new SimpleDateFormat("aa:hh:mm", Locale.US);
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date dt = null;
        try {
            dt = sourceFormat.parse(mTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return parseFormat.format(dt);
    }

    /**
     * Is posted by MainTimerTask every 500 ms to show the live clock. It also blinks the colon
     * separator, so each state lasts one tick and a full blink takes one second.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Remembers whether the separator was shown on the last tick, so the next tick shows the
        // opposite.
        boolean isOp = false;

        public void run() {
            Date date = new Date();
            // "HH:hh:mm" yields the 24-hour hour (used to choose the marker), the 12-hour hour and
            // the minutes in one string; for example 13:40 gives "13:01:40".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:hh:mm", Locale.US);
            String[] parseDate = sdf.format(date).split(":");
            // Hours below 12 take the time_06 marker, and its 12 o'clock hour is shown as "00".
            // For example, 00:15 formats to "00:12:15" and shows "00":"15".
            if (Integer.parseInt(parseDate[0]) < 12) {
                time_ampm.setText(activity.getString(R.string.time_06));
                time_ampm.setBackgroundResource(R.drawable.rounded_line_grey);
                if (parseDate[1].equals("12")) {
                    parseDate[1] = "00";
                }
            } else {
                time_ampm.setText(activity.getString(R.string.time_07));
                time_ampm.setBackgroundResource(R.drawable.rounded_grey_n);
            }
            time_hour.setText(parseDate[1]);
            time_min.setText(parseDate[2]);
            time_hour.setTextColor(blackColor);
            time_min.setTextColor(blackColor);
            // Alternates the separator between visible and invisible on each tick.
            if (isOp) {
                time_op.setVisibility(View.INVISIBLE);
                isOp = false;
            } else {
                time_op.setVisibility(View.VISIBLE);
                isOp = true;
            }
        }
    };

    /**
     * Binds the ten digit keys of the time page, each adding its own digit through appendNumber.
     */
    private void initKeyboard(View convertView) {
        time0 = convertView.findViewById(R.id.time0);
        time1 = convertView.findViewById(R.id.time1);
        time2 = convertView.findViewById(R.id.time2);
        time3 = convertView.findViewById(R.id.time3);
        time4 = convertView.findViewById(R.id.time4);
        time5 = convertView.findViewById(R.id.time5);
        time6 = convertView.findViewById(R.id.time6);
        time7 = convertView.findViewById(R.id.time7);
        time8 = convertView.findViewById(R.id.time8);
        time9 = convertView.findViewById(R.id.time9);

        time0.setOnClickListener(view -> appendNumber("0"));
        time1.setOnClickListener(view -> appendNumber("1"));
        time2.setOnClickListener(view -> appendNumber("2"));
        time3.setOnClickListener(view -> appendNumber("3"));
        time4.setOnClickListener(view -> appendNumber("4"));
        time5.setOnClickListener(view -> appendNumber("5"));
        time6.setOnClickListener(view -> appendNumber("6"));
        time7.setOnClickListener(view -> appendNumber("7"));
        time8.setOnClickListener(view -> appendNumber("8"));
        time9.setOnClickListener(view -> appendNumber("9"));
    }

    /**
     * Types one digit into the hour or minute, sliding the last digit left like a clock keypad.
     * Values that would go past the 12-hour or 59-minute range restart at "0" plus the digit. The
     * result is written into eTime through SetTimeData.
     */
    private void appendNumber(String num) {
        if (mTimer != null)
            mTimer.cancel();
        String onClickHour;
        // In modes 0, 3 and 5, no field is selected yet, so the first digit starts hour editing
        // from "00" and highlights the hour.
        switch (setTimeMode) {
            case 0:
            case 3:
            case 5:
                setTimeMode = 1;
                time_op.setVisibility(View.VISIBLE);
                time_hour.setText("00");
                time_hour.setTextColor(themeColor);
                time_min.setTextColor(blackColor);
        }
        switch (setTimeMode) {
            case 1: // Hour
                // After the hour is tapped, the current value is ignored and the digit builds on
                // "00".
                if (isTime) {
                    onClickHour = "00";
                    isTime = false;
                } else
                    onClickHour = time_hour.getText().toString();
                // If the hour starts with 0 and ends in 1, only 0, 1 or 2 may follow; for example
                // "01" plus "2" gives "12". Any other case restarts: "01" plus "5" gives "05",
                // "07" plus "3" gives "03", and "12" plus "3" gives "03".
                String oHour = onClickHour.substring(0, 1);
                String kHour = onClickHour.substring(1);
                if (oHour.equals("0")) {
                    if (kHour.equals("1")) {
                        if (num.equals("0") || num.equals("1") || num.equals("2")) {
                            time_hour.setText(kHour + num);
                        } else {
                            time_hour.setText("0" + num);
                        }
                    } else {
                        time_hour.setText("0" + num);
                    }
                } else if (oHour.equals("1")) {
                    time_hour.setText("0" + num);
                }
                break;
            case 2: // Min
                if (isTime) {
                    onClickHour = "00";
                    isTime = false;
                } else
                    onClickHour = time_min.getText().toString();
                // Minutes shift left only while the result stays below 60. For example, "05" plus
                // "3" gives "53", "07" plus "3" gives "03", and "53" plus "1" gives "01".
                String oMin = onClickHour.substring(0, 1);
                String kMin = onClickHour.substring(1);
                // Both characters are parsed as ints, so the minute text is expected to be exactly
                // two digits.
                int intOMin = Integer.parseInt(oMin);
                int intKMin = Integer.parseInt(kMin);
                if (intOMin == 0) {
                    if (intKMin < 6) {
                        time_min.setText(kMin + num);
                    } else {
                        time_min.setText("0" + num);
                    }
                } else if (intOMin > 0 && intOMin < 6)
                    time_min.setText("0" + num);
                break;
        }
        SetTimeData();
    }

    /**
     * Rebuilds eTime in "HH:mm" from the shown marker, hour and minute. For example, the US-locale
     * "PM:02:05" becomes "14:05". Unparseable text leaves eTime as "".
     */
    private void SetTimeData() {
        String oHour = time_hour.getText().toString();
        String oMin = time_min.getText().toString();

        String ampm = time_ampm.getText().toString();
        // Uses the same "aa:hh:mm" order as ConvertTo12hour, so ConvertTo24hour can parse it back.
        String setHhMm = ampm + ":" + oHour + ":" + oMin;

        eTime = ConvertTo24hour(setHhMm);
    }

    /**
     * Sets up the weather grid, a TableLayout of TableRows whose ImageView cells each carry the
     * weather name as their tag. The activity's current sWeather is marked first, then a click
     * handler on every cell moves the selection.
     */
    private void PagerWeather(View convertView) {
        root = convertView.findViewById(R.id.popup_weather_content);
        String sWeather = ((TagNAddActivity) activity).sWeather;

        // Marks only the first cell whose tag matches, and the labelled break stops both loops
        // there.
        outerLoop:
        for (int i = 0, rowCount = root.getChildCount(); i < rowCount; i++) {
            View view = root.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow) view;
                for (int j = 0, cellCount = row.getChildCount(); j < cellCount; j++) {
                    View cellView = row.getChildAt(j);
                    if (cellView instanceof ImageView) {
                        ImageView iv = (ImageView) cellView;
                        // Each ImageView cell needs a tag here, because getTag().toString() is
                        // called on it.
                        if (iv.getTag().toString().equals(sWeather)) {
                            iv.setSelected(true);
                            ThemeUtils.SelectedRingCircleColor(activity, iv);
                            break outerLoop;
                        }
                    }
                }
            }
        }

        // A second pass attaches one click handler per cell. Each handler clears every selected
        // cell before selecting its own, so only one cell is ever highlighted.
        for (int i = 0, rowCount = root.getChildCount(); i < rowCount; i++) {
            View view = root.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow) view;
                for (int j = 0, cellCount = row.getChildCount(); j < cellCount; j++) {
                    View cellView = row.getChildAt(j);
                    if (cellView instanceof ImageView) {
                        ImageView iv = (ImageView) cellView;
                        // On a tap, all selected cells are cleared first, so only one ring is
                        // shown.
                        iv.setOnClickListener(view_ -> {
                            for (int m = 0, rowCount1 = root.getChildCount(); m < rowCount1; m++) {
                                View view1 = root.getChildAt(m);
                                if (view1 instanceof TableRow) {
                                    TableRow row1 = (TableRow) view1;
                                    for (int n = 0, cellCount1 = row1.getChildCount(); n < cellCount1; n++) {
                                        View cellView1 = row1.getChildAt(n);
                                        if (cellView1 instanceof ImageView) {
                                            ImageView iv1 = (ImageView) cellView1;
                                            if (iv1.isSelected()) {
                                                iv1.setSelected(false);
                                                iv1.setBackgroundResource(0);
                                            }
                                        }
                                    }
                                }
                            }
                            // The tapped cell's tag becomes weatherStr for SetPagerData and is
                            // also written to the activity's sWeather at once.
                            ImageView iv2 = (ImageView) view_;
                            iv2.setSelected(true);
                            ThemeUtils.SelectedRingCircleColor(activity, iv2);
                            weatherStr = iv2.getTag().toString();
                            ((TagNAddActivity) activity).sWeather = weatherStr;
                        });
                    }
                }
            }
        }
    }

    /**
     * Selects the cell matching a weather name sent by the activity after a lookup. It does
     * nothing until the weather page has been built and root is set.
     */
    public void receivedWeatherIcon(String weather) {
        // root stays null until the weather page is built.
        if (root == null)
            return;
        // Clears only the first selected cell, which is enough because the click handlers keep at
        // most one selected.
        outerLoop:
        for (int i = 0, rowCount = root.getChildCount(); i < rowCount; i++) {
            View view = root.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow) view;
                for (int j = 0, cellCount = row.getChildCount(); j < cellCount; j++) {
                    View cellView = row.getChildAt(j);
                    if (cellView instanceof ImageView) {
                        ImageView iv = (ImageView) cellView;
                        if (iv.isSelected()) {
                            iv.setSelected(false);
                            iv.setBackgroundResource(0);
                            break outerLoop;
                        }
                    }
                }
            }
        }

        // Selects the first matching cell and stores the name in weatherStr. If nothing matches,
        // no cell stays selected and weatherStr is left unchanged.
        for (int i = 0, rowCount = root.getChildCount(); i < rowCount; i++) {
            View view = root.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow) view;
                for (int j = 0, cellCount = row.getChildCount(); j < cellCount; j++) {
                    View cellView = row.getChildAt(j);
                    if (cellView instanceof ImageView) {
                        ImageView iv = (ImageView) cellView;
                        if (iv.getTag().toString().equals(weather)) {
                            iv.setSelected(true);
                            ThemeUtils.SelectedRingCircleColor(activity, iv);
                            weatherStr = weather;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the new weather string and shows the part after its first "―" separator in pager_temp.
     * The string needs that separator, or index 1 is out of range. It also stops the spin that
     * startAnimWeather started on the refresh button.
     */
    public void updateWeather(String weather) {
        currentWeather = weather;
        String[] splitWeather = weather.split("―");
        pager_temp.setText(splitWeather[1]);
        pager_today.clearAnimation();
    }

    /**
     * Blanks the temperature and spins the refresh button while a lookup runs. updateWeather or
     * errorWeather stops the spin, and so does leaving the weather page.
     */
    public void startAnimWeather() {
        pager_temp.setText("");
        Animation RotateAround = AnimationUtils.loadAnimation(activity, R.anim.rotate_around);
        pager_today.startAnimation(RotateAround);
    }

    /**
     * Clears the stored weather, shows the file_36 message and stops the spin.
     */
    public void errorWeather() {
        currentWeather = "";
        pager_temp.setText(activity.getString(R.string.file_36));
        pager_today.clearAnimation();
    }

    /**
     * Loads the visible emotions from Utils.db into a grid. A tap fetches the full Emotion record
     * by id into sEmotion, which SetPagerData commits later.
     */
    private void PagerEmoticon(View emotionView) {
        pagerEmotionArray = Utils.db.getAllEmotionVisiblePos();
        GridView gridview = emotionView.findViewById(R.id.pager_emotion_grid);
        gridview.setAdapter(new PagerEmotionAdapter(activity, R.layout.pager_emotion_item, pagerEmotionArray));
        // The ring is moved by clearing the background of the first child of each visible grid
        // item and ringing the tapped one. Items scrolled out of view are not touched.
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            sEmotion = Utils.db.getEmotion(pagerEmotionArray.get(position).getId());
            for (int j = 0; j < parent.getChildCount(); j++) {
                ViewGroup frameLayout = (ViewGroup) parent.getChildAt(j);
                View view = frameLayout.getChildAt(0);
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    iv.setBackgroundResource(0);
                }
            }
            ViewGroup frameView = (ViewGroup) v;
            View iView = frameView.getChildAt(0);
            if (iView instanceof ImageView) {
                ThemeUtils.SelectedRingColor(activity, (ImageView) iView);
            }
        });
    }

    /**
     * Works like the emotion grid but for categories. It keeps the adapter so AddPagerCategory can
     * refill it after a category is added.
     */
    private void PagerCategory(View categoryView) {
        // Replaces the shared static list, and the item click handler below indexes this list by
        // grid position.
        pagerCategoryArray = Utils.db.getAllCategoryPos();
        GridView gridview = categoryView.findViewById(R.id.popup_category_grid);
        pagerCategoryAdapter = new PagerCategoryAdapter(activity, R.layout.pager_category_item, pagerCategoryArray);
        gridview.setAdapter(pagerCategoryAdapter);
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            // The grid position indexes pagerCategoryArray, so the list and the adapter must stay
            // in the same order.
            sCategory = Utils.db.getCategory(pagerCategoryArray.get(position).getId());
            for (int j = 0; j < parent.getChildCount(); j++) {
                ViewGroup frameLayout = (ViewGroup) parent.getChildAt(j);
                View view = frameLayout.getChildAt(0);
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    iv.setBackgroundResource(0);
                }
            }
            ViewGroup frameView = (ViewGroup) v;
            View iView = frameView.getChildAt(0);
            if (iView instanceof ImageView) {
                ThemeUtils.SelectedRingColor(activity, (ImageView) iView);
            }
        });
    }

    /**
     * Sets up the calendar page and shows the month currently in the activity's header. The grid
     * opens on that month even when selectedGridDate was left from an earlier pick.
     */
    private void PagerCalendar(View convertView) {
        calendar_view = convertView;
        String dateYear = tv_year.getText().toString();
        // With no date held over, the date is built from the header, padding one-digit parts; for
        // example month "3" and day "7" give "Y-03-07".
        if (TextUtils.isEmpty(selectedGridDate)) {
            String dateDay;
            if (tv_day.getText().toString().length() == 1)
                dateDay = "0" + tv_day.getText().toString();
            else
                dateDay = tv_day.getText().toString();
            String dateMonth;
            if (tv_month.getText().toString().length() == 1)
                dateMonth = "0" + tv_month.getText().toString();
            else
                dateMonth = tv_month.getText().toString();
            selectedGridDate = dateYear + "-" + dateMonth + "-" + dateDay;
            // dateStr records the starting date, so SetPagerData rewrites the header only if the
            // user picked a different day.
            dateStr = selectedGridDate;
        }
        PagerCalendarInitialised();
        // PagerCalendarInitialised starts month2 at the current month, so it is moved to the
        // header's year and month before the first refresh.
        month2.set(GregorianCalendar.YEAR, Integer.parseInt(dateYear));
        month2.set(GregorianCalendar.MONTH, Integer.parseInt(tv_month.getText().toString()) - 1);
        refreshCalendar();
    }

    /**
     * Creates a new month calendar and adapter and binds every calendar control. It needs
     * calendar_view to be set by PagerCalendar first, and it is called again by the "today" button
     * to return to the current month.
     */
    private void PagerCalendarInitialised() {
        Locale locale;
        if (Utils.isKoJaLanguage())
            locale = Locale.getDefault();
        else
            locale = Locale.US;
        // The locale follows the same rule as the time conversions. The time zone is the device
        // default, so "today" matches what the user sees.
        month2 = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault(), locale);
        adapter2 = new PagerCalendarAdapter(activity, month2);
        GridView gridview = calendar_view.findViewById(R.id.pager_calendar_gridview);
        gridview.setAdapter(adapter2);
        current = calendar_view.findViewById(R.id.pager_calendar_current);
        betweenDay = calendar_view.findViewById(R.id.pager_calendar_betweenDay);
        ImageView previous = calendar_view.findViewById(R.id.pager_calendar_previous);
        ImageView next = calendar_view.findViewById(R.id.pager_calendar_next);
        LinearLayout week = calendar_view.findViewById(R.id.pager_calendar_week);
        setWeekTitle(week);
        // The month title reads "yyyy.MM" in the Japanese and Korean locales, and "MMM yyyy" in
        // the US locale for other languages.
        switch (Utils.language) {
            case "ja":
                df_calYM = new SimpleDateFormat("yyyy.MM", Locale.JAPAN);
                break;
            case "ko":
                df_calYM = new SimpleDateFormat("yyyy.MM", Locale.KOREA);
                break;
            default:
                df_calYM = new SimpleDateFormat("MMM yyyy", Locale.US);
                break;
        }
        current.setText(df_calYM.format(month2.getTime()));
        // Fills the info line for the held date. selectedGridDate must already be a "yyyy-MM-dd"
        // string here.
        String[] splitValues = selectedGridDate.split("-");
        setDateInfo(splitValues[0] + splitValues[1] + splitValues[2]);
        // Tapping the title opens a MonthPicker at the shown year and month, converting the
        // 0-based Calendar month to 1-based.
        current.setOnClickListener(mCalendarListener -> {
            mMonthPicker = new MonthPicker(activity, month2.get(GregorianCalendar.YEAR), (month2.get(GregorianCalendar.MONTH)) + 1,
                    cancelMonthClickListener, setMonthClickListener, 6);
            mMonthPicker.show();
        });
        // A short tap moves one month and a long press moves one whole year; each refreshes the
        // grid.
        previous.setOnClickListener(previousListener -> {
            setPreviousMonth();
            refreshCalendar();
        });
        previous.setOnLongClickListener(previousLongListener -> {
            month2.set(GregorianCalendar.YEAR, month2.get(GregorianCalendar.YEAR) - 1);
            refreshCalendar();
            return true;
        });
        next.setOnClickListener(nextListener -> {
            setNextMonth();
            refreshCalendar();
        });
        next.setOnLongClickListener(nextLongListener -> {
            month2.set(GregorianCalendar.YEAR, month2.get(GregorianCalendar.YEAR) + 1);
            refreshCalendar();
            return true;
        });

        // The grid also shows days from the next and previous months. Tapping one of those moves
        // the view to its month and also selects it.
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            selectedGridDate = adapter2.dayString.get(position);
            String[] separatedTime = selectedGridDate.split("-");
            // The day part is parsed after stripping its leading zeros, so "07" becomes 7.
            int gridValue = Integer.parseInt(separatedTime[2].replaceFirst("^0*", ""));
            // A day above 10 in the first eight cells must be from the previous month, and a day
            // below 7 after cell 28 must be from the next. For example, "30" in cell 2 moves back
            // one month.
            if (gridValue > 10 && (position < 8)) {
                setPreviousMonth();
            } else if (gridValue < 7 && (position > 28)) {
                setNextMonth();
            }
            refreshCalendar();
            setDateInfo(separatedTime[0] + separatedTime[1] + separatedTime[2]);
        });
    }

    /**
     * Labels the seven weekday headers starting from the user's first day of week. The stored
     * value is 1-based and defaults to 1; for example a value of 2 makes the row start with entry
     * 1 of week_sun_sat and wrap around with modulo 7.
     */
    private void setWeekTitle(LinearLayout week) {
        String weekSunSat[] = getContext().getResources().getStringArray(R.array.week_sun_sat);
        int startDayOfWeek = Utils.pref.getInt("firstDayOfWeek",1) - 1;
        for (int i = 0; i < 7; i++)
            ((TextView) week.getChildAt(i)).setText(weekSunSat[(i + startDayOfWeek) % 7]);
    }

    /**
     * The adapter rebuilds its day list from month2, so call this after every change to month2 to
     * keep the grid and title in step.
     */
    private void refreshCalendar() {
        adapter2.refreshDays();
        adapter2.notifyDataSetChanged();
        current.setText(df_calYM.format(month2.getTime()));
    }

    /**
     * In the first month of the year, it goes to the last month of the previous year and sets the
     * day to 1. Otherwise it moves back one month.
     */
    private void setPreviousMonth() {
        if (month2.get(GregorianCalendar.MONTH) == month2.getActualMinimum(GregorianCalendar.MONTH)) {
            month2.set((month2.get(GregorianCalendar.YEAR) - 1), month2.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month2.set(GregorianCalendar.MONTH, month2.get(GregorianCalendar.MONTH) - 1);
        }
    }

    /**
     * In the last month of the year, it goes to the first month of the next year and sets the day
     * to 1. Otherwise it moves forward one month.
     */
    private void setNextMonth() {
        if (month2.get(GregorianCalendar.MONTH) == month2.getActualMaximum(GregorianCalendar.MONTH)) {
            month2.set((month2.get(GregorianCalendar.YEAR) + 1), month2.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month2.set(GregorianCalendar.MONTH, month2.get(GregorianCalendar.MONTH) + 1);
        }
    }

    private View.OnClickListener cancelMonthClickListener = v -> mMonthPicker.dismiss();

    /**
     * MonthPicker's selectedMonth is written straight into Calendar.MONTH, so it is taken as
     * 0-based here.
     */
    private View.OnClickListener setMonthClickListener = v -> {
        month2.set(GregorianCalendar.YEAR, mMonthPicker.selectedYear);
        month2.set(GregorianCalendar.MONTH, mMonthPicker.selectedMonth);
        refreshCalendar();
        mMonthPicker.dismiss();
    };

    /**
     * Describes how far the chosen day is from today, counting positive for past days. It uses
     * time_08 with the count for 2 or more days ago, time_10, time_11 and time_12 for 1, 0 and -1,
     * and time_09 for 2 or more days ahead.
     */
    private String setBetweenDays() {
        SimpleDateFormat differenceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String mCurrentDate = differenceFormat.format(Calendar.getInstance().getTime());
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = differenceFormat.parse(selectedGridDate);
            d2 = differenceFormat.parse(mCurrentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Dividing by a day's milliseconds and rounding absorbs days of 23 or 25 hours; for
        // example 0.958 days rounds to 1.
        int getDaysDiff = (int) Math.round((d2.getTime() - d1.getTime()) / (double) (1000 * 60 * 60 * 24));
        String getDiff;
        // For future days, ~n + 1 gives the positive count; for example n = -3 gives ~(-3) + 1 = 2
        // + 1 = 3.
        if (getDaysDiff > 1)
            getDiff = String.format(Locale.US, activity.getString(R.string.time_08), getDaysDiff);
        else if (getDaysDiff == 1)
            getDiff = activity.getString(R.string.time_10);
        else if (getDaysDiff == 0)
            getDiff = activity.getString(R.string.time_11);
        else if (getDaysDiff == -1)
            getDiff = activity.getString(R.string.time_12);
        else if (getDaysDiff < -1)
            getDiff = String.format(Locale.US, activity.getString(R.string.time_09), ~getDaysDiff + 1);
        else
            getDiff = "";
        return getDiff;
    }

    private void setDateInfo(String dateInfo) {
        // Builds the info line under the calendar: the day distance, then " / " and the holiday
        // title when holidays are on, then " / " and the lunar date when lunar display is on. The
        // date used is always selectedGridDate.
        String setDaysText = setBetweenDays();
        // HOLIDAY or LUNAR
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            String holidayTitle = "";
            // Each holidaysDate entry contains its date, and the title is what is left after
            // removing that date. Only the first matching entry is used.
            if (!Utils.holidaysDate.isEmpty()) {
                for (String str : Utils.holidaysDate) {
                    if (str.contains(selectedGridDate)) {
                        holidayTitle = str.replace(selectedGridDate, "");
                        break; // finishes the "for" loop after the first time
                    }
                }
            }
            if (!TextUtils.isEmpty(holidayTitle)) {
                setDaysText += " / " + holidayTitle;
            }
        }
        if (Utils.pref.getBoolean("LUNAR", false)) {
            String[] separatedTime = selectedGridDate.split("-");
            // The date is converted from solar to lunar, and elements 1 to 3 of the result are
            // passed on to be formatted.
            int[] lunarDate = LunarUtil.solarToLunar(Integer.parseInt(separatedTime[0]), Integer.parseInt(separatedTime[1]), Integer.parseInt(separatedTime[2]));
            setDaysText += " / " + LunarCalendar.numToLunarDate(lunarDate[1], lunarDate[2], lunarDate[3]);
        }
        betweenDay.setText(setDaysText);
    }

    /**
     * Reloads categories after one is added and refills the existing adapter in place, so the
     * grid's click handler and the shared list stay in step. It needs the category page to have
     * been built, because pagerCategoryAdapter is set there.
     */
    public void AddPagerCategory() {
        pagerCategoryArray = Utils.db.getAllCategoryPos();
        pagerCategoryAdapter.clear();
        pagerCategoryAdapter.addAll(pagerCategoryArray);
        pagerCategoryAdapter.notifyDataSetChanged();
        Utils.showToast(activity, activity.getString(R.string.category_16));
    }

    /**
     * Commits the dialog's picks to the host activity and Utils, unless the close button was used.
     * In every case it then clears the static selectedGridDate and stops the live clock. Empty or
     * null picks leave the activity's current values in place.
     */
    public void SetPagerData() {
        if (!isCancel) {
            if (!TextUtils.isEmpty(eTime)) {
                Utils.eTime = eTime;
            }
            if (!TextUtils.isEmpty(weatherStr)) {
                // Drawables are looked up by the name stored in the pick, such as a weather tag or
                // an emotion icon name.
                int getWeatherId = activity.getResources().getIdentifier(weatherStr, "drawable", activity.getPackageName());
                iv_weather.setImageResource(getWeatherId);
                ((TagNAddActivity) activity).sWeather = weatherStr;
            }
            if (sEmotion != null) {
                int getEmotionId = activity.getResources().getIdentifier(sEmotion.getEmotionIcon(), "drawable", activity.getPackageName());
                iv_emoji.setImageResource(getEmotionId);
                int getColorId = activity.getResources().getIdentifier(sEmotion.getEmotionColor(), "drawable", activity.getPackageName());
                iv_emoji.setBackgroundResource(getColorId);
                Utils.sEmotionId = sEmotion.getId();
            }
            if (sCategory != null) {
                int getCategoryId = activity.getResources().getIdentifier(sCategory.getCategoryImage(), "drawable", activity.getPackageName());
                iv_category_img.setImageResource(getCategoryId);
                // Color.parseColor throws IllegalArgumentException for a bad colour string, and
                // the category then falls back to the fixed colour "#FFA227".
                try {
                    iv_category_bg.setColorFilter(Color.parseColor(sCategory.getCategoryColor()), PorterDuff.Mode.SRC_IN);
                } catch (IllegalArgumentException ex) {
                    iv_category_bg.setColorFilter(Color.parseColor("#FFA227"), PorterDuff.Mode.SRC_IN);
                }
                Utils.sCategoryId = sCategory.getId();
            }
            if (!TextUtils.isEmpty(selectedGridDate)) {
                // The header date is rewritten only when the picked day differs from the one the
                // calendar started with. The parts are shown without leading zeros, for example
                // "03" becomes "3".
                if (!dateStr.equals(selectedGridDate)) {
                    String[] separatedTime = selectedGridDate.split("-");
                    String getM = separatedTime[1].replaceFirst("^0*", "");
                    String getD = separatedTime[2].replaceFirst("^0*", "");
                    String getY = separatedTime[0];
                    tv_month.setText(getM);
                    tv_day.setText(getD);
                    tv_year.setText(getY);

                    // The weekday is found with a Calendar set to the picked day, using a 0-based
                    // month.
                    Calendar c = Calendar.getInstance();
                    c.set(Integer.parseInt(separatedTime[0]), Integer.parseInt(separatedTime[1]) - 1, Integer.parseInt(separatedTime[2]));
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    // HolidayUtils.Week is indexed by weekday (Sunday = 0) and then by language
                    // column: 0 for "ko", 1 for "ja" and 2 for others.
                    switch (Utils.language) {
                        case "ja":
                            tv_week.setText(HolidayUtils.Week[dayOfWeek - 1][1]);
                            break;
                        case "ko":
                            tv_week.setText(HolidayUtils.Week[dayOfWeek - 1][0]);
                            break;
                        default:
                            tv_week.setText(HolidayUtils.Week[dayOfWeek - 1][2]);
                            break;
                    }
                    // Sundays are coloured red, Saturdays blue and other days black. The holiday
                    // check below may then override any of them with red.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                            tv_month.setTextColor(redColor);
                            tv_day.setTextColor(redColor);
                            break;
                        case Calendar.SATURDAY:
                            tv_month.setTextColor(blueColor);
                            tv_day.setTextColor(blueColor);
                            break;
                        default:
                            tv_month.setTextColor(blackColor);
                            tv_day.setTextColor(blackColor);
                            break;
                    }
                    if (Utils.pref.getBoolean("HOLIDAY", false)) {
                        if (!Utils.holidaysDate.isEmpty()) {
                            for (String str : Utils.holidaysDate) {
                                if (str.contains(selectedGridDate)) {
                                    tv_month.setTextColor(redColor);
                                    tv_day.setTextColor(redColor);
                                    break; // finishes the "for" loop after the first time
                                }
                            }
                        }
                    }
                }
            }
        }
        // Clearing the shared date lets the next dialog rebuild it from the header. The timer and
        // any tick already posted are both stopped, so mUpdateTimeTask cannot touch the views
        // later.
        selectedGridDate = "";
        if (mTimer != null)
            mTimer.cancel();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Runs on the Timer's background thread and only posts the clock update to mHandler.
     */
    private class MainTimerTask extends TimerTask {

        public void run() {
            mHandler.post(mUpdateTimeTask);
        }
    }

    /**
     * Builds each page on demand and also listens for page changes to switch the header. It keeps
     * currentPosition for the "today" button.
     */
    private class mPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Holds the page the header was last set for; the "today" button reads it.
         */
        private int currentPosition;
        private int previousPosition;
        LayoutInflater mInflater;

        public mPagerAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Must match the tab icons set in initPagerTabLayout: five pages, or four when
            // emotions are disabled.
            return Utils.isDisableEmotion ? 4 : 5;
        }

        /**
         * Inflates the layout for a position and lets the matching Pager method wire it. Page 3 is
         * the category page when emotions are disabled and the emotion page otherwise. Because of
         * the offscreen limit, each page is built only once per dialog.
         */
        public Object instantiateItem(ViewGroup pager, int position) {
            View v = null;
            switch (position) {
                case 0:
                    v = mInflater.inflate(R.layout.pager_calendar, null);
                    PagerCalendar(v);
                    break;
                case 1:
                    v = mInflater.inflate(R.layout.pager_time, null);
                    PagerTime(v);
                    break;
                case 2:
                    v = mInflater.inflate(R.layout.pager_weather, null);
                    PagerWeather(v);
                    break;
                case 3:
                    if (Utils.isDisableEmotion) {
                        v = mInflater.inflate(R.layout.pager_category, null);
                        PagerCategory(v);
                    } else {
                        v = mInflater.inflate(R.layout.pager_emotion, null);
                        PagerEmoticon(v);
                    }
                    break;
                case 4:
                    v = mInflater.inflate(R.layout.pager_category, null);
                    PagerCategory(v);
                    break;
            }
            // Sets the calendar header for a dialog opened on page 0, because onPageSelected is
            // not fired for that first page. The flag then stops later page builds from repeating
            // it.
            if (is0pos) {
                currentPosition = 0;
                SelectedTabCalendar();
                is0pos = false;
            }
            // Returns the view itself as the page key, which is what isViewFromObject compares
            // against.
            pager.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        /**
         * Records the page a drag started from. onPageScrolled keeps it updated as pages move.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                previousPosition = mPager.getCurrentItem();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (previousPosition != arg0)
                previousPosition = arg0;
        }

        /**
         * Sets the header for the newly selected page and records it for the "today" button.
         */
        @Override
        public void onPageSelected(int newPosition) {
            this.currentPosition = newPosition;
            switch (newPosition) {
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
                    if (Utils.isDisableEmotion)
                        SelectedTabCategory();
                    else
                        SelectedTabEmotion();
                    break;
                case 4:
                    SelectedTabCategory();
                    break;
            }
            // Leaving the weather page stops any spin left on the shared "today" button.
            if (newPosition != 2)
                pager_today.clearAnimation();
        }

        /**
         * Returns the page last recorded by onPageSelected, or 0 when the dialog opened on the
         * first page.
         */
        public final int currentPosition() {
            return currentPosition;
        }
    }

}
