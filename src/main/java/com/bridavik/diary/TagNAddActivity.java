/*
 * Creates, shows, edits and copies diary entries, each shown as a page of a SwipeViewPager whose
 * rMemoAdapter inflates one RichTextEditor page per diary in view mode (mode 1) and a single page
 * for new, restored or copied entries. The shared view fields (editor, d_title, d_year and so on)
 * are rebound to whichever page is current, while header state such as date, weather, star,
 * category, emotion, colors, font and timestamp color is split between this activity's fields and
 * static Utils fields; setDiary gathers all of it into a Diary row when saving. A bottom menu
 * slides in over the pager, and the chosen item is stored in upTopNo and run only after the
 * closing animation ends. While editing, a Timer writes the draft to the "savedState" preferences
 * so a restart can restore it as mode 10 or 11, and nfinish clears that draft and hands change
 * flags back to the caller. Photos, videos, files and fonts are copied in background tasks and
 * inserted into the editor when those finish.
 */
package com.bridavik.diary;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.category.AddCategory;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.are.AREditText;
import com.bridavik.lib.are.colorpicker.ColorPickerView;
import com.bridavik.lib.are.styles.toolbar.ARE_Toolbar;
import com.bridavik.lib.audiorecorder.AudioPlayback;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.lib.richeditor.RichTextEditor;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.map.BottomLocation;
import com.bridavik.map.MapDiaryActivity;
import com.bridavik.photo.CropActivity;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.print.SummaryPDFAdapter;
import com.bridavik.sketch.SketchActivity;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.HolidayUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZVideoPlayer;
import com.bridavik.video.mediapicker.home.MediaPickerActivity;
import com.bridavik.video.mediapicker.home.MediaPickerErrorDialog;
import com.bridavik.video.mediapicker.utils.MediaOptions;
import com.bridavik.video.mediapicker.utils.MediaUtils;
import com.bridavik.video.mediapicker.utils.MessageUtils;
import com.bridavik.weather.JSONWeatherParser;
import com.bridavik.weather.WeatherHttpClient;
import com.bridavik.weather.model.Weather;
import com.bridavik.youtube.YoutubeUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class TagNAddActivity extends BaseActivity {
    /**
     * action_toolbar is the top bar that flips when switching between view and edit; time_toolbar
     * is the manual timestamp entry bar, shown by actionTimestamp and hidden by
     * closeActionTimestamp.
     */
    RelativeLayout action_toolbar, time_toolbar;
    RelativeLayout container;
    /**
     * Spinner that SetPhotoView, SetVideoView and SetFileView show while they copy or resolve
     * media, and hide again in onPostExecute.
     */
    CircularLoadingView loading;

    /**
     * Paging is switched on by viewMemoAction and off by editMemoAction, so while editing the user
     * cannot swipe away from the page whose views the fields point at.
     */
    SwipeViewPager rPager;
    /**
     * Recreated by every rMemoPager call; it is also the pager's page-change listener and keeps
     * the current position that FindEditor and FindTagViewRDiary use to look up views by tag.
     */
    rMemoAdapter rAdapter;

    /**
     * Set in weatherLocation; the location listener uses it to unregister itself after the first
     * fix.
     */
    LocationManager lm;
    CustomDialog mCustomDialog;
    BottomRecorder mBottomRecorder;
    public BottomLocation locationBottom;
    PagerDialog pagerDialog;
    BottomPager bottomPager;
    /**
     * Autosave timer; scheduleTimerTask replaces it and cancelTimerTask cancels it and sets it
     * back to null.
     */
    Timer mTimer;
    /**
     * The "savedState" draft store. The single editor in edit is reused for every write, so a
     * clear followed by puts and one apply replaces the whole draft at once.
     */
    SharedPreferences saved;
    SharedPreferences.Editor edit;

    /**
     * Camera output URI from takePicture; it is the one value carried through onSaveInstanceState
     * and restoreInstanceState for the capture flow.
     */
    Uri fileUri;
    /**
     * Set by menuVideoCam; returnVideo and checkValidVideo read the minimum and maximum durations
     * from it when a recorded video comes back.
     */
    MediaOptions mMediaOptions;
    MediaPickerErrorDialog errorDialog;
    Snackbar mSnackBar;

    /**
     * mDate is year, month and day joined without separators when the header is filled, and
     * isUpdateDate compares against it. dataStr holds the editor HTML built by buildEditData just
     * before saving or comparing. currentWeather is "condition―temperature―humidity". sDate and
     * sTime are set from the date dialog.
     */
    String mDate = "", dataStr = "", timestampColor = "", currentWeather = "", sDate = "", sTime = "";
    /**
     * Font name for the entry; "Default" is the only value isSyncFromHtml treats as needing no
     * font sync.
     */
    public String sFontStr = "Default";
    /**
     * Drawable name of the weather icon, saved into the diary and resolved back with
     * getIdentifier.
     */
    public String sWeather;
    /**
     * Star state: 0 is none (grey or white icon depending on background), 1 yellow, 2 red; a tap
     * on d_star cycles 0, 1, 2, 0.
     */
    public int sStar;
    /**
     * is0pos marks that the pager starts at position 0, where no page change happens, so
     * instantiateItem must load mDiary itself once. isFinishing is set by nfinish so the onPause
     * autosave does not write a draft after it has been cleared. isShowEditorBar mirrors the
     * editor toolbar visibility toggled by toggleEditorBar.
     */
    boolean isDarkTheme, isShowEditorBar, isUpdateCategory, isUpdateFile, isUpdateView, isUpdateTag,
            is0pos, isSyncFile, isSyncPhoto, isSyncAudio, isSyncVideo, isSyncFont,
            editMode, isFinishing, isShareIntent;
    /**
     * Period of the autosave in milliseconds; the 15 here is replaced in initSavedPreferences by
     * the tempSaveSec preference times 1000, so 15 seconds becomes 15000.
     */
    int TIME_INTERVAL = 15;
    /**
     * menuSize is how many menu slots fit on screen, computed in menuVisibleItem. upTopNo is the
     * action chosen in the menu, run by upTopAnimation once the menu has closed; 0 means nothing
     * to do.
     */
    int menuSize, mode, upTopNo;
    boolean menuOpen;
    /**
     * The diary being shown or edited; null for a new entry and again after savedCopy, which makes
     * the next save create a new row instead of updating.
     */
    public Diary mDiary;
    /**
     * Category and emotion loaded by editDiaryData; isEqualsData compares the currently selected
     * Utils ids against their ids to detect a change.
     */
    Category mCategory;
    Emotion mEmotion;
    /**
     * Main-thread handler that DiaryTimerTask posts to, because the timer thread must not touch
     * views.
     */
    Handler mHandler = new Handler();
    /**
     * Diaries shown in view mode; in mode 1 it is the same list object as Utils.aDiaryArray, and
     * getCount returns its size.
     */
    ArrayList<Diary> mDiaryArray = new ArrayList<>();
    long diaryId = 0;
    String searchInput = "";
    String mimeType = "";

    /**
     * URIs picked for photos or videos, consumed by SetPhotoView and SetVideoView; cleared before
     * a new pick so results from an earlier pick are not inserted twice.
     */
    public ArrayList<Uri> mSelection = new ArrayList<>();

    /* timestamp */
    boolean isCurrentTimestamp = false, isAlwaysTimestamp = false, isActionTimestamp = false;
    /**
     * isTimestamp records that the user has used the timestamp feature and keeps its toolbar
     * button visible in later edit sessions. isActionTimestamp is true while the entry bar is
     * open, which makes the back key close that bar first.
     */
    boolean isTimestamp;
    /**
     * false while the overflow menu items are hidden behind the arrow slot; tapping that slot then
     * scrolls instead of acting.
     */
    boolean isExMenu = false;
    EditText time_hour, time_min;
    TextView time_am, time_pm;

    /**
     * Turns the first location fix into a weather request, then unregisters itself so later fixes
     * do not start more requests.
     */
    public final LocationListener wLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Coordinates are rounded to two decimals through a Locale.US format so the decimal
            // separator is a dot in any locale; for example 37.5665 becomes "37.57" and then
            // 37.57.
            double lat = Double.parseDouble(String.format(Locale.US, "%.2f", location.getLatitude()));
            double lng = Double.parseDouble(String.format(Locale.US, "%.2f", location.getLongitude()));
            lm.removeUpdates(this);
            // The request query passed to WeatherHttpClient, e.g. "lat=37.57&lon=126.98".
            String query = "lat=" + lat + "&lon=" + lng;
            JSONWeatherTask task = new JSONWeatherTask();
            task.execute(query);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Fetches and parses weather off the main thread and routes the result either to the header
     * or, when the header dialog is open, to pagerDialog.
     */
    public class JSONWeatherTask extends AsyncTaskExecutorService<String, Void, Weather> {
        @Override
        protected Weather doInBackground(String params) {
            // Stays null when the request returns no data or the JSON cannot be parsed;
            // onPostExecute treats null as a failure.
            Weather w = null;
            String data = (new WeatherHttpClient()).getWeatherData(params);
            if (data != null) {
                try {
                    w = JSONWeatherParser.getWeather(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return w;
        }

        @Override
        protected void onPostExecute(Weather weather) {
            // Results go to the header fields only when the pager dialog is closed; otherwise the
            // dialog receives them so the user sees them where they are choosing.
            if (weather != null) {
                /* weather status */
                String w_icon = getWeatherStr(weather.currentCondition.getIcon());
                // Unknown condition codes map to an empty string in getWeatherStr, so the current
                // icon is left unchanged.
                if (!TextUtils.isEmpty(w_icon)) {
                    if (!isOpenPager()) {
                        int resourceId = getResources().getIdentifier(w_icon, "drawable", getPackageName());
                        d_weather.setImageResource(resourceId);
                        sWeather = w_icon;
                    } else {
                        pagerDialog.receivedWeatherIcon(w_icon);
                    }
                }
                /* weather condition */
                String weather_condition = weather.currentCondition.getDescr();
                /* weather temperature */
                String s_temperature = Math.round(weather.temperature.getTemp() - 273.15) + "℃";
                /* weather humidity */
                String humidity = (int) weather.currentCondition.getHumidity() + "%";

                // Temperature is converted from Kelvin and rounded, e.g. 293.65 gives 20.5 and
                // Math.round gives 21, so "21℃"; humidity is cast to int, so 64.9 becomes "64%".
                // The three parts are joined with "―".
                if (!isOpenPager()) {
                    currentWeather = weather_condition + "―" + s_temperature + "―" + humidity;
                } else {
                    pagerDialog.updateWeather(weather_condition + "―" + s_temperature + "―" + humidity);
                }
            } else {
                // A failed lookup is only reported when the dialog is open; the header keeps its
                // time-of-day default icon.
                if (isOpenPager()) {
                    pagerDialog.errorWeather();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before any findViewById, the saved preferences
        // must exist before initUI reads the draft mode, the time views from initToolbar must
        // exist before initData attaches listeners to them, and initUI builds the pager last so
        // its pages can use all of these.
        super.onCreate(savedInstanceState);
        initView();
        initSavedPreferences();
        findViews();
        bindAreToolbar();
        initToolbar();
        initData();
        initUI(savedInstanceState);
        initListener();
        backPressedCallback();
    }

    /**
     * Sets the content view through ThemeUtils so the theme is applied before inflation.
     */
    public void initView() {
        ThemeUtils.initView(this, R.layout.diary_activity);
    }

    /**
     * The d_ header fields and editor/d_title below belong to one pager page, not to the activity
     * layout; FindViewRDiary and FindTagViewRDiary rebind them whenever another page becomes
     * current.
     */
    TextView action_title;
    ImageView action_nav, action_01, action_02, action_03;
    FrameLayout action_03s;
    public ImageView d_weather, d_weather_s, d_emoji, d_emoji_s, d_category_img,
            d_category_bg, d_star;
    public TextView d_text, d_year, d_month, d_day, d_week;
    ImageView d_header_line;
    RichTextEditor editor;
    AREditText d_title;
    ImageView menuItem_01, menuItem_02, menuItem_03, menuItem_04, menuItem_05, menuItem_06, menuItem_07, menuItem_08, menuItem_09, menuItem_10,
            menuItem_11, menuItem_12, menuItem_13, menuItem_14, menuItem_15, editor_line;
    View front_view, header_block, menuView;
    HorizontalScrollView menu_scroll;
    ProgressBar save_progress;

    ARE_Toolbar editorBar;
    ColorPickerView fontColorBar;
    IndicatorSeekBar fontSizeSeekBar;
    View fontSizeBar;

    /**
     * Binds views that live in the activity layout and exist once, unlike the per-page views.
     */
    private void findViews() {
        rPager = (SwipeViewPager) findViewById(R.id.swipe_pager);
        editorBar = (ARE_Toolbar) findViewById(R.id.editor_bar);
        fontColorBar = (ColorPickerView) findViewById(R.id.fontColor_bar);
        fontSizeBar = findViewById(R.id.fontSize_bar);
        fontSizeSeekBar = (IndicatorSeekBar) findViewById(R.id.fontSize_seekbar);
        editor_line = (ImageView) findViewById(R.id.editor_line);
        action_toolbar = (RelativeLayout) findViewById(R.id.diary_toolbar);
        time_toolbar = (RelativeLayout) findViewById(R.id.time_toolbar);
        container = (RelativeLayout) findViewById(R.id.main_layout);
        header_block = findViewById(R.id.header_block);
        front_view = findViewById(R.id.front_view);
        menuView = findViewById(R.id.menu_view);
        save_progress = (ProgressBar) findViewById(R.id.save_progress);
        loading = (CircularLoadingView) findViewById(R.id.deco_loading);
        menuItem_01 = (ImageView) findViewById(R.id.menu_item_01);
        menuItem_02 = (ImageView) findViewById(R.id.menu_item_02);
        menuItem_03 = (ImageView) findViewById(R.id.menu_item_03);
        menuItem_04 = (ImageView) findViewById(R.id.menu_item_04);
        menuItem_05 = (ImageView) findViewById(R.id.menu_item_05);
        menuItem_06 = (ImageView) findViewById(R.id.menu_item_06);
        menuItem_07 = (ImageView) findViewById(R.id.menu_item_07);
        menuItem_08 = (ImageView) findViewById(R.id.menu_item_08);
        menuItem_09 = (ImageView) findViewById(R.id.menu_item_09);
        menuItem_10 = (ImageView) findViewById(R.id.menu_item_10);
        menuItem_11 = (ImageView) findViewById(R.id.menu_item_11);
        menuItem_12 = (ImageView) findViewById(R.id.menu_item_12);
        menuItem_13 = (ImageView) findViewById(R.id.menu_item_13);
        menuItem_14 = (ImageView) findViewById(R.id.menu_item_14);
        menuItem_15 = (ImageView) findViewById(R.id.menu_item_15);
        menu_scroll = (HorizontalScrollView) findViewById(R.id.menu_scroll);
    }

    /**
     * Hands the color palette, size bar and seek bar to the rich-text toolbar so it can show and
     * hide them itself.
     */
    private void bindAreToolbar() {
        editorBar.bindAreToolbar(fontColorBar, fontSizeBar, fontSizeSeekBar);
    }

    /**
     * Binds the action bar items and the manual timestamp entry fields used by initTimestamp.
     */
    public void initToolbar() {
        action_title = (TextView) findViewById(R.id.action_title);
        action_nav = (ImageView) findViewById(R.id.action_nav);
        action_01 = (ImageView) findViewById(R.id.action_item_01);
        action_02 = (ImageView) findViewById(R.id.action_item_02);
        action_03 = (ImageView) findViewById(R.id.action_item_03);
        action_03s = (FrameLayout) findViewById(R.id.action_item_03s);
        /* timestamp */
        time_hour = (EditText) findViewById(R.id.time_hour);
        time_min = (EditText) findViewById(R.id.time_min);
        time_am = (TextView) findViewById(R.id.time_am);
        time_pm = (TextView) findViewById(R.id.time_pm);
    }

    /**
     * Each toolbar button has two meanings: in edit mode it saves, adds photos or confirms back;
     * in view mode it closes, starts editing or opens the media viewer. Utils.clickInterval drops
     * rapid repeated taps.
     */
    public void actionItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.action_nav:
                if (editMode) onCheckedBackAction();
                else nfinish();
                break;
            case R.id.action_item_01:
                if (editMode) onCheckedDiaryAction();
                else EditDiary();
                break;
            case R.id.action_item_02:
                if (editMode) AddPhoto();
                else menuViewPhoto();
                break;
            case R.id.action_item_03:
                // With the current-time timestamp setting on, the button inserts the time at once;
                // otherwise it opens the manual hour and minute bar.
                if (isCurrentTimestamp) SetCurrentTimeData();
                else actionTimestamp();
                break;
            case R.id.action_menu:
                downTopAnimation();
                break;
        }
    }

    /**
     * A saved instance state wins over the intent, so a recreated activity returns to the same
     * page instead of restarting from the launch extras.
     */
    private void initUI(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            initUI();
        }
    }

    /**
     * Picks the starting mode and builds the pager. Besides launch, menuCopy calls this after
     * writing mode 20 to the draft store, so the pager is rebuilt around a copy of the current
     * diary.
     */
    private void initUI() {
        // A stored mode of 20 comes from menuCopy and takes priority over the intent.
        if (saved.contains("mode") && saved.getInt("mode", 10) == 20) {
            mode = 20;
            rMemoPager(0);
            editMemoAction();
        } else {
            Intent intent = getIntent();
            // The launch mode defaults to 0, a new entry; modes 10 and 11 arrive here from
            // onConfigurationChanged to restore the draft.
            mode = intent.getIntExtra("memo_mode", 0);
            if (mode == 1) {
                int diaryPosition = intent.getIntExtra("position", 0);
                searchInput = intent.getStringExtra("search_input");
                mimeType = intent.getStringExtra("mimeType");
                // Mode 1 shares the static list filled by the calling screen, and position selects
                // which diary is shown first.
                mDiaryArray = Utils.aDiaryArray;
                rMemoPager(diaryPosition);
                viewMemoAction();
            } else {
                rMemoPager(0);
                editMemoAction();
            }
        }
    }

    /**
     * Creates a fresh adapter and jumps to the position without animation. Keeping two offscreen
     * pages on each side lets onDownloadUpdate find the neighbouring editors by tag.
     */
    public void rMemoPager(int position) {
        // Moving to item 0 of a new adapter is not a page change, so is0pos lets instantiateItem
        // load mDiary for that first page itself.
        is0pos = position == 0;
        rAdapter = new rMemoAdapter(this);
        rPager.setAdapter(rAdapter);
        rPager.addOnPageChangeListener(rAdapter);
        rPager.setCurrentItem(position, false);
        rPager.setOffscreenPageLimit(2);
    }

    /**
     * Fills a blank page. defaultData runs first because defaultStar reads the Utils.bgColor that
     * defaultBgColor sets, and the weather lookup starts last so its result lands on a finished
     * header.
     */
    public void NewDiary() {
        defaultData();
        editor.setActivity(this);
        setUpAreToolbar();
        editor.setFirstEditFocus();
        prefsEditorBar();
        setWeather();
    }

    /**
     * Renders a stored diary read-only. Empty style fields fall back to the default background,
     * "timestamp_01", the black text color and left alignment.
     */
    public void ViewDiary(Diary mDiary) {
        /* Header */
        String mBgColor = TextUtils.isEmpty(mDiary.getBgColor()) ? Utils.COLOR_00C : mDiary.getBgColor();
        // Empty timestamp color falls back to "timestamp_01", the same default editDiaryData and
        // initTimestamp use.
        String d_timestampColor = TextUtils.isEmpty(mDiary.getTimestampColor()) ? "timestamp_01" : mDiary.getTimestampColor();
        Typeface mTypeface = Utils.getStringTypeface(mDiary.getFont());
        int mTextColor = R.color.black_01;
        try {
            String Color = TextUtils.isEmpty(mDiary.getTextColor()) ? "black" : mDiary.getTextColor();
            // The text color name is turned into a color resource name by adding "_01", so "black"
            // looks up "black_01".
            String colorStr = Color + "_01";
            mTextColor = getResources().getIdentifier(colorStr, "color", getPackageName());
        } catch (Resources.NotFoundException e) {
        }

        /* Alignment */
        String alignment = TextUtils.isEmpty(mDiary.getTextAlign()) ? "left" : mDiary.getTextAlign();

        int mGravity;
        // "center" maps to CENTER_HORIZONTAL, "right" to END, and "left" or any unknown value to
        // START.
        switch (alignment) {
            case "center":
                mGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                mGravity = Gravity.END;
                break;
            case "left":
            default:
                mGravity = Gravity.START;
                break;
        }

        // The header is filled before the editor so the title and date already use the diary's
        // typeface and color.
        viewHeaderData(mDiary, mTypeface, mTextColor);

        /* Set RichEditor Data */
        editor.setAreData(mTypeface, mTextColor, mGravity, mBgColor, d_timestampColor);
        // The editor needs the activity to call back into it for media clicks, downloads and
        // similar events.
        editor.setActivity(this);
        // The stored parts of the diary are rebuilt into one HTML string by HtmlUtils and restored
        // with the false flag, while savedFields restores a draft with true.
        editor.restoreDecoData(HtmlUtils.getDiaryHtml(mDiary), false);
        editor.viewMode();

        // Search hits in the body are highlighted when the screen was opened from a search; a
        // failure there is only logged so the diary still shows.
        if (!TextUtils.isEmpty(searchInput)) {
            try {
                editor.findAllMatches(searchInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the stored date, weekday, weather, background, star, emotion, category and title into
     * the current page's header views.
     */
    public void viewHeaderData(Diary mDiary, Typeface mTypeface, int mTextColor) {
        int week;
        String year, month, day;
        year = mDiary.getYear();
        month = mDiary.getMonth();
        day = mDiary.getDay();
        // Joined without separators, e.g. year "2020", month "3", day "7" give "202037";
        // isUpdateDate compares the header text against this.
        mDate = year + month + day;
        d_year.setText(year);
        d_month.setText(month);
        d_day.setText(day);

        // Sundays and Saturdays get their color first, and a holiday then overrides it in red.
        week = getWeek(year, month, day);
        setWeek(d_week, week);
        setDateColor(d_month, d_day, week);
        setHolidayDate(year, month, day, d_month, d_day);
        setDateTypeface();

        d_year.setTypeface(mTypeface);
        d_week.setTypeface(mTypeface);
        d_text.setTypeface(mTypeface);
        // The weather is stored as a drawable name and resolved back to a resource id here.
        int resourceId = getResources().getIdentifier(mDiary.getWeather(), "drawable", getPackageName());
        d_weather.setImageResource(resourceId);

        // Recomputed from the diary so setBgColor and setStarColor use the same default as the
        // editor.
        String mBgColor = TextUtils.isEmpty(mDiary.getBgColor()) ? Utils.COLOR_00C : mDiary.getBgColor();
        String sStar = mDiary.getStar();
        setBgColor(mBgColor);
        setStarColor(sStar, mBgColor);
        // With emotions disabled the emotion icon is removed and the weather icon moves left to
        // fill the gap.
        if (Utils.isDisableEmotion) {
            disableEmotion();
        } else {
            Emotion mEmotion = Utils.db.getDiaryEmotion(mDiary.getID());
            int EmotionId = getResources().getIdentifier(mEmotion.getEmotionIcon(), "drawable", getPackageName());
            d_emoji.setImageResource(EmotionId);
            int colorId = getResources().getIdentifier(mEmotion.getEmotionColor(), "drawable", getPackageName());
            d_emoji.setBackgroundResource(colorId);
        }
        // Category image and tint come from the category row linked to this diary, not from the
        // diary itself.
        Category mCategory = Utils.db.getDiaryCategory(mDiary.getID());
        int CategoryId = getResources().getIdentifier(mCategory.getCategoryImage(), "drawable", getPackageName());
        d_category_img.setImageResource(CategoryId);
        setCategoryColor(d_category_bg, mCategory.getCategoryColor());

        // The title uses the diary font and color and the user's font size preference.
        d_title.setTypeface(mTypeface);
        d_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getPrefsFontSize());
        d_title.setTextColor(ContextCompat.getColor(this, mTextColor));
        HtmlUtils.setHtmlText(d_title, mDiary.getTitle());

        // An empty title is stored as the diary_04 placeholder by getSaveTitle; it is cleared here
        // so the placeholder is not shown as a real title.
        if (getString(R.string.diary_04).equals(d_title.getText().toString())) {
            d_title.setText("");
        }
        /* Highlight Title KeyWords */
        if (!TextUtils.isEmpty(searchInput)) {
            // The title's search hits get a translucent yellow background, the same way the body
            // is highlighted.
            Editable textToHighlight = d_title.getEditableText();
            TextDecorator.decorate(d_title, textToHighlight)
                    .setBackgroundColorSpan(R.color.accent_yellow_t30, searchInput)
                    .build();
        }
    }

    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, which setWeek and
     * setDateColor index on.
     */
    public int getWeek(String year, String month, String day) {
        // The lenient default parser also accepts unpadded parts, so "2020-3-7" parses the same as
        // "2020-03-07".
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = null;
        try {
            date = format1.parse(year + "-" + month + "-" + day);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Tints the category background with the stored hex color; a value Color.parseColor rejects
     * falls back to "#FFA227".
     */
    public void setCategoryColor(ImageView d_category_bg, String c_color) {
        try {
            d_category_bg.setColorFilter(Color.parseColor(c_color), PorterDuff.Mode.SRC_IN);
        } catch (IllegalArgumentException e) {
            d_category_bg.setColorFilter(Color.parseColor("#FFA227"), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Draws the star for a stored value and sets the sStar field to match; the parameter shadows
     * that field, so this.sStar is the field.
     */
    public void setStarColor(String sStar, String mBgColor) {
        if (!TextUtils.isEmpty(sStar)) {
            if ("1".equals(sStar)) { // yellow
                d_star.setBackgroundResource(R.drawable.ic_star_yellow_s);
                this.sStar = 1;
            } else if ("2".equals(sStar)) { // red
                d_star.setBackgroundResource(R.drawable.ic_star_red_s);
                this.sStar = 2;
            } else { // grey
                // With the default background the unset star is grey, on any other background it
                // is white so it stays visible.
                if (Utils.COLOR_00C.equals(mBgColor))
                    d_star.setBackgroundResource(R.drawable.ic_star_grey_s);
                else
                    d_star.setBackgroundResource(R.drawable.ic_star_white_s);
                this.sStar = 0;
            }
        } else { // grey
            // A missing star value is treated as unset, the same as "0".
            if (Utils.COLOR_00C.equals(mBgColor))
                d_star.setBackgroundResource(R.drawable.ic_star_grey_s);
            else
                d_star.setBackgroundResource(R.drawable.ic_star_white_s);
            this.sStar = 0;
        }
    }

    /**
     * Switches the current page from view to edit. Nothing happens when no diary is loaded.
     */
    public void EditDiary() {
        if (mDiary != null) {
            // The view fields may still point at a neighbouring page, because instantiateItem
            // rebinds them to every page it inflates; this rebinds them to the page at the
            // adapter's current position before anything is edited.
            FindTagViewRDiary();
            editDiaryData();
            setUpAreToolbar();
            editor.editMode();
            editMemoAction();
            toolbarFlipAnimation();
            prefsEditorBar();
        }
    }

    /**
     * Copies the diary's style and selections into the fields and Utils statics that setDiary,
     * isEqualsData and the dialogs read, filling empty values with defaults.
     */
    private void editDiaryData() {
        String d_bgColor = mDiary.getBgColor();
        // The empty-background default here is "white", whereas ViewDiary and defaultBgColor use
        // Utils.COLOR_00C.
        Utils.bgColor = TextUtils.isEmpty(d_bgColor) ? "white" : d_bgColor;
        String d_txtColor = mDiary.getTextColor();
        Utils.txtColor = TextUtils.isEmpty(d_txtColor) ? "black" : d_txtColor;
        String d_txtAlign = mDiary.getTextAlign();
        Utils.txtAlign = TextUtils.isEmpty(d_txtAlign) ? "left" : d_txtAlign;
        String d_font = mDiary.getFont();
        sFontStr = TextUtils.isEmpty(d_font) ? "Default" : d_font;
        String d_timestampColor = mDiary.getTimestampColor();
        timestampColor = TextUtils.isEmpty(d_timestampColor) ? "timestamp_01" : d_timestampColor;
        String d_weatherCondition = mDiary.getWeatherCondition();
        currentWeather = TextUtils.isEmpty(d_weatherCondition) ? "" : d_weatherCondition;

        sWeather = mDiary.getWeather();
        // The stored star must be a decimal string; parseInt throws NumberFormatException on
        // anything else.
        sStar = Integer.parseInt(mDiary.getStar());
        mCategory = Utils.db.getDiaryCategory(mDiary.getID());
        Utils.sCategoryId = mCategory.getId();
        // With emotions disabled mEmotion stays unset, and isEqualsData then skips the emotion
        // comparison.
        if (!Utils.isDisableEmotion) {
            mEmotion = Utils.db.getDiaryEmotion(mDiary.getID());
            Utils.sEmotionId = mEmotion.getId();
        }
    }

    /**
     * Connects the formatting toolbar to the current editor and resets its text color to black.
     */
    private void setUpAreToolbar() {
        editor.setAREToolbar(editorBar);
        editorBar.getFontColorStyle().applyBlackColor();
    }

    /**
     * Plays the grow animation on the action bar whenever its buttons change between view and
     * edit.
     */
    private void toolbarFlipAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);
        action_toolbar.startAnimation(anim);
    }

    public void initListener() {
        // Any touch on the dim overlay closes an open menu; returning false lets the touch
        // continue to the views underneath.
        front_view.setOnTouchListener((v, event) -> {
            if (!Utils.clickInterval()) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (menuOpen) upTopAnimation();
            }
            return false;
        });
        /* toolbar */
        menu_scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Fires while the menu row is scrolled in edit mode. Once it has moved at least
            // dimen_20 pixels, the arrow slot (slot number menuSize) gets its real icon and all
            // later slots become visible.
            if (editMode && !isExMenu) {
                int scrollX = menu_scroll.getScrollX();
                if (scrollX >= getResources().getDimensionPixelSize(R.dimen.dimen_20)) {
                    // For example with menuSize 9, slot 9 changes from the arrow to the drawing
                    // icon and slots 10 to 15 appear; sizes outside 7 to 14 have no arrow, so
                    // nothing changes.
                    switch (menuSize) {
                        case 7:
                            menuItem_07.setImageResource(R.drawable.ic_menu_link);
                            menuItem_08.setVisibility(View.VISIBLE);
                            menuItem_09.setVisibility(View.VISIBLE);
                            menuItem_10.setVisibility(View.VISIBLE);
                            menuItem_11.setVisibility(View.VISIBLE);
                            menuItem_12.setVisibility(View.VISIBLE);
                            menuItem_13.setVisibility(View.VISIBLE);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            menuItem_08.setImageResource(R.drawable.ic_menu_location);
                            menuItem_09.setVisibility(View.VISIBLE);
                            menuItem_10.setVisibility(View.VISIBLE);
                            menuItem_11.setVisibility(View.VISIBLE);
                            menuItem_12.setVisibility(View.VISIBLE);
                            menuItem_13.setVisibility(View.VISIBLE);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            menuItem_09.setImageResource(R.drawable.ic_menu_drawing);
                            menuItem_10.setVisibility(View.VISIBLE);
                            menuItem_11.setVisibility(View.VISIBLE);
                            menuItem_12.setVisibility(View.VISIBLE);
                            menuItem_13.setVisibility(View.VISIBLE);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 10:
                            menuItem_10.setImageResource(R.drawable.ic_menu_file);
                            menuItem_11.setVisibility(View.VISIBLE);
                            menuItem_12.setVisibility(View.VISIBLE);
                            menuItem_13.setVisibility(View.VISIBLE);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 11:
                            menuItem_11.setImageResource(R.drawable.ic_menu_audio);
                            menuItem_12.setVisibility(View.VISIBLE);
                            menuItem_13.setVisibility(View.VISIBLE);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 12:
                            menuItem_12.setImageResource(R.drawable.ic_menu_youtube);
                            menuItem_13.setVisibility(View.VISIBLE);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 13:
                            menuItem_13.setImageResource(R.drawable.ic_menu_video);
                            menuItem_14.setVisibility(View.VISIBLE);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                        case 14:
                            menuItem_14.setImageResource(R.drawable.ic_menu_videocam);
                            menuItem_15.setVisibility(View.VISIBLE);
                            break;
                    }
                    // Set once the row is expanded so further scrolling does not repeat the work,
                    // and so tapping slot menuSize runs its action instead of scrolling.
                    isExMenu = true;
                }
            }
        });
    }

    /**
     * initTimestamp must follow initToolbar, because it attaches listeners to the time fields
     * found there.
     */
    public void initData() {
        initUtils();
        initTimestamp();
        initTime();
    }

    /**
     * Remembers the theme at start so onConfigurationChanged can tell whether the dark mode
     * actually changed.
     */
    public void initUtils() {
        /* day - night theme */
        isDarkTheme = ThemeUtils.isDarkTheme(this);
    }

    /**
     * Clears the static edited and original times left over from an earlier screen, so getSaveTime
     * does not reuse them.
     */
    public void initTime() {
        Utils.eTime = "";
        Utils.oTime = "";
    }

    /**
     * Order matters: defaultStar reads the Utils.bgColor that defaultBgColor has just set.
     */
    public void defaultData() {
        defaultDate();
        defaultWeather();
        defaultCategory();
        defaultEmotion();
        defaultTypeface();
        defaultBgColor();
        defaultStar();
    }

    /**
     * Fills the header with a date: the one passed in the intent for mode 4, today otherwise.
     */
    public void defaultDate() {
        String year, month, day;
        int week;
        if (mode == 4) {
            Intent intent = getIntent();
            year = String.valueOf(intent.getIntExtra("s_year", 0));
            // The intent month is zero-based like Calendar.MONTH, so 0 becomes "1".
            month = String.valueOf(intent.getIntExtra("s_month", 0) + 1);
            day = String.valueOf(intent.getIntExtra("s_day", 0));
            // The intent's week value is used directly as a DAY_OF_WEEK number, 1 for Sunday to 7
            // for Saturday.
            week = intent.getIntExtra("s_week", 0);
        } else {
            GregorianCalendar calendar = new GregorianCalendar();
            year = String.valueOf(calendar.get(Calendar.YEAR));
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            week = calendar.get(Calendar.DAY_OF_WEEK);
        }
        // Same unseparated form as in viewHeaderData, e.g. "202037", so isUpdateDate can compare
        // later header text.
        mDate = year + month + day;
        d_year.setText(year);
        d_month.setText(month);
        d_day.setText(day);

        setWeek(d_week, week);
        setDateTypeface();
        setDateColor(d_month, d_day, week);
        setHolidayDate(year, month, day, d_month, d_day);
    }

    /**
     * Picks the weekday label from HolidayUtils.Week, where the row is week - 1 and the column is
     * 0 for "ko", 1 for "ja" and 2 for every other language; week 1 reads row 0.
     */
    private void setWeek(TextView textView, int week) {
        switch (Utils.language) {
            case "ko":
                textView.setText(HolidayUtils.Week[week - 1][0]);
                break;
            case "ja":
                textView.setText(HolidayUtils.Week[week - 1][1]);
                break;
            default:
                textView.setText(HolidayUtils.Week[week - 1][2]);
                break;
        }
    }

    public void setDateTypeface() {
        Typeface typeface;
        // dateFont 1 selects Roboto, 2 the system serif, and any other value the app typeface.
        int i = Utils.pref.getInt("dateFont", 0);
        switch (i) {
            case 1:
                typeface = ResourcesCompat.getFont(this, R.font.roboto);
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            default:
                typeface = Utils.appTypeface;
                break;
        }
        d_month.setTypeface(typeface);
        d_day.setTypeface(typeface);
    }

    /**
     * Weekday 1 (Sunday) is drawn red, 7 (Saturday) blue, and all other days black_01;
     * setHolidayDate may then override with red.
     */
    private void setDateColor(TextView textView_1, TextView textView_2, int week) {
        int color;
        switch (week) {
            case 1:
                color = ContextCompat.getColor(this, R.color.red_c);
                textView_1.setTextColor(color);
                textView_2.setTextColor(color);
                break;
            case 7:
                color = ContextCompat.getColor(this, R.color.blue_c);
                textView_1.setTextColor(color);
                textView_2.setTextColor(color);
                break;
            default:
                color = ContextCompat.getColor(this, R.color.black_01);
                textView_1.setTextColor(color);
                textView_2.setTextColor(color);
                break;
        }
    }

    public void setHolidayDate(String year, String month, String day, TextView textView_1, TextView textView_2) {
        /* init - set holiday */
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            /* holiday text color */
            int month_i = Integer.parseInt(month);
            // Month and day are zero-padded to match "yyyy-MM-dd", e.g. "3" and "7" give
            // "2020-03-07".
            int day_i = Integer.parseInt(day);
            String mMonth = month_i < 10 ? "0" + month : month;
            String mDay = day_i < 10 ? "0" + day : day;
            String fullDate = year + "-" + mMonth + "-" + mDay;

            // With no holiday list loaded no lookup is done.
            if (!Utils.holidaysDate.isEmpty()) {
                boolean isHoliday = false;
                for (String holiday : Utils.holidaysDate) {
                    // A substring match, so a holiday entry may carry more text around its date
                    // and still match.
                    if (holiday.contains(fullDate)) {
                        isHoliday = true;
                        break;
                    }
                }
                if (isHoliday) {
                    textView_1.setTextColor(ContextCompat.getColor(this, R.color.red_c));
                    textView_2.setTextColor(ContextCompat.getColor(this, R.color.red_c));
                }
            }
        }
    }

    public void defaultWeather() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 through 17 get the sun icon and all others the night icon, so 18:00 already
        // shows night.
        if (hour >= 6 && hour < 18) {
            d_weather.setImageResource(R.drawable.ic_weather_sunny);
            sWeather = "ic_weather_sunny";
        } else {
            d_weather.setImageResource(R.drawable.ic_weather_night);
            sWeather = "ic_weather_night";
        }
    }

    /**
     * Chooses the starting category: mode 2 takes it from the intent (default 1), otherwise the
     * saved default, and with no saved default 1 is used and stored as the default.
     */
    public void defaultCategory() {
        if (mode == 2) Utils.sCategoryId = getIntent().getIntExtra("categoryId", 1);
        else if (Utils.pref.contains("default_categoryId")) {
            Utils.sCategoryId = Utils.getDefaultCategoryId();
        } else {
            Utils.sCategoryId = 1;
            Utils.savePrefs("default_categoryId", 1L);
        }
        Category mCategory = Utils.db.getCategory(Utils.sCategoryId);
        int resourceId = getResources().getIdentifier(mCategory.getCategoryImage(), "drawable", getPackageName());
        d_category_img.setImageResource(resourceId);
        try {
            d_category_bg.setColorFilter(Color.parseColor(mCategory.getCategoryColor()), PorterDuff.Mode.SRC_IN);
        } catch (IllegalArgumentException e) {
            // A category whose stored color cannot be parsed is repaired in the database with
            // "#FFA227", so the error is not hit again.
            mCategory.setCategoryColor("#FFA227");
            Utils.db.updateCategory(mCategory);
            d_category_bg.setColorFilter(Color.parseColor("#FFA227"), PorterDuff.Mode.SRC_IN);
        }
    }

    public void defaultEmotion() {
        if (Utils.isDisableEmotion) {
            disableEmotion();
        } else {
            // Mode 3 takes the emotion id from the intent; otherwise the emotion whose icon is
            // "ic_emoji_01" is the default.
            if (mode == 3)
                Utils.sEmotionId = getIntent().getIntExtra("emotionId", 0);
            else
                Utils.sEmotionId = Utils.db.getEmotion("ic_emoji_01").getId();
            // The emotion row supplies both the icon and the background drawable name.
            Emotion mEmotion = Utils.db.getEmotion(Utils.sEmotionId);
            int EmotionId = getResources().getIdentifier(mEmotion.getEmotionIcon(), "drawable", getPackageName());
            d_emoji.setImageResource(EmotionId);
            int colorId = getResources().getIdentifier(mEmotion.getEmotionColor(), "drawable", getPackageName());
            d_emoji.setBackgroundResource(colorId);
        }
    }

    /* hides the emotion views and pulls the weather icon to the left */
    public void disableEmotion() {
        d_emoji.setVisibility(View.GONE);
        d_emoji_s.setVisibility(View.GONE);
        // The weather icon is given a small left margin of 6 dp so it takes the place of the
        // hidden emotion icon.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) d_weather.getLayoutParams();
        layoutParams.setMargins(Utils.dp2px(6.0f), 0, 0, 0);
        d_weather.setLayoutParams(layoutParams);
        ((RelativeLayout.LayoutParams) d_weather_s.getLayoutParams()).setMargins(Utils.dp2px(6.0f), 0, 0, 0);
        // Reassigning the params object that was changed in place makes the view lay out again
        // with the new margin.
        d_weather_s.setLayoutParams(d_weather_s.getLayoutParams());
    }

    /**
     * Resets the star to unset and draws the grey or white icon for the current Utils.bgColor, so
     * it must run after defaultBgColor.
     */
    public void defaultStar() {
        if (Utils.bgColor.equals(Utils.COLOR_00C)) {
            d_star.setBackgroundResource(R.drawable.ic_star_grey_s);
        } else {
            d_star.setBackgroundResource(R.drawable.ic_star_white_s);
        }
        sStar = 0;
    }

    public void defaultTypeface() {
        // With keepUserFont on, the last font the user picked becomes the start font for new
        // entries.
        if (Utils.pref.getBoolean("keepUserFont", false)) {
            sFontStr = Utils.pref.getString("userFont", "Default");
        } else {
            sFontStr = "Default";
        }
        setTextTypeface(Utils.getStringTypeface(sFontStr));
    }

    /**
     * Applies the body typeface to the year, weekday and text labels; month and day keep the date
     * typeface from setDateTypeface.
     */
    public void setTextTypeface(Typeface mTypeface) {
        d_year.setTypeface(mTypeface);
        d_week.setTypeface(mTypeface);
        d_text.setTypeface(mTypeface);
    }

    /**
     * With keepUserBgColor on, new entries start with the last chosen background; otherwise with
     * the default.
     */
    private void defaultBgColor() {
        if (Utils.pref.getBoolean("keepUserBgColor", false)) {
            Utils.bgColor = Utils.pref.getString("userBgColor", Utils.COLOR_00C);
        } else {
            Utils.bgColor = Utils.COLOR_00C;
        }
        setBgColorInvalidate(Utils.bgColor);
    }

    /**
     * Colors the editor and header line from the color name: a color named "blue" uses "blue_10"
     * for the editor and "blue_30" for the line.
     */
    public void setBgColor(String mColor) {
        // Only when the theme allows background colors and a non-default color is set; any other
        // case uses the plain day colors.
        if (ThemeUtils.isBgColor(this) && !TextUtils.isEmpty(mColor) && !Utils.COLOR_00C.equals(mColor)) {
            String colorId_1 = mColor + "_10";
            String colorId_2 = mColor + "_30";
            int color_01 = getResources().getIdentifier(colorId_1, "color", getPackageName());
            int color_02 = getResources().getIdentifier(colorId_2, "color", getPackageName());
            editor.setBgColor(mColor);
            editor.setBackgroundResource(color_01);
            d_header_line.setBackgroundResource(color_02);
            d_month.setBackgroundResource(R.drawable.circle_date_w);
            d_day.setBackgroundResource(R.drawable.circle_date_w);
        } else {
            dayThemeBgColor();
        }
    }

    /**
     * Restores the default background, divider line and date circle drawables.
     */
    private void dayThemeBgColor() {
        editor.setBgColor(Utils.COLOR_00C);
        editor.setBackgroundResource(R.color.white_background);
        d_header_line.setBackgroundResource(R.color.divider);
        d_month.setBackgroundResource(R.drawable.circle_date_s);
        d_day.setBackgroundResource(R.drawable.circle_date_s);
    }

    /**
     * Uses the date and time chosen in the dialog and falls back to now for either part, e.g.
     * "2020-03-07 14:05".
     */
    private String getMemoDateTime() {
        String date = TextUtils.isEmpty(sDate) ? getCurrentDateFormat() : sDate;
        String time = TextUtils.isEmpty(sTime) ? getCurrentTimeFormat() : sTime;
        return date + " " + time;
    }

    private String getMemoDate() {
        return TextUtils.isEmpty(sDate) ? getCurrentDateFormat() : sDate;
    }

    /**
     * Current time as "yyyy-MM-dd HH:mm" in the device locale.
     */
    private String createDate() {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdfNow.format(new Date());
    }

    /**
     * Starts a weather lookup only when weather is enabled, noSync is off and fine location is
     * already granted; this check does not ask for permission. onConfigurationChanged sets noSync
     * before a theme restart, which skips the lookup then.
     */
    public void setWeather() {
        if (Utils.pref.getBoolean("USEWEATHER", true) && !Utils.pref.getBoolean("noSync", false) &&
                PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            weatherLocation();
    }

    /**
     * Registers the weather listener for GPS and network, whichever exist; the first fix from
     * either one starts the request and removes the listener from both.
     */
    public void weatherLocation() {
        // If permission is missing, this check asks for it under code 9210, and
        // onRequestPermissionsResult calls this method again once it is granted.
        if (PermissionUtils.checkLocationPermission(this, 9210)) {
            if (isOpenPager()) pagerDialog.startAnimWeather();
            lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    // Updates are requested with a 100 ms minimum interval and 1 m minimum
                    // distance so a first fix arrives quickly.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, wLocationListener);
                }
                if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, wLocationListener);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // If registering fails, any registration already made is removed so no listener is
                // left behind.
                lm.removeUpdates(wLocationListener);
            }
        }
    }

    public void setCurrentWeather(String currentWeather) {
        this.currentWeather = currentWeather;
    }

    /**
     * Maps a two-digit weather code with a d or n suffix to an app drawable name; only code 01 has
     * separate day and night icons. Empty or unknown codes give "", which callers treat as no
     * icon.
     */
    public String getWeatherStr(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return "";
        }
        switch (icon) {
            case "01d":
                return "ic_weather_sunny";
            case "01n":
                return "ic_weather_night";
            case "02d":
            case "02n":
                return "ic_weather_mostlysunny";
            case "03d":
            case "03n":
                return "ic_weather_mostlycloudy";
            case "04d":
            case "04n":
                return "ic_weather_cloudy";
            case "09d":
            case "09n":
                return "ic_weather_lightrain";
            case "10d":
            case "10n":
                return "ic_weather_shower";
            case "11d":
            case "11n":
                return "ic_weather_heavyrain";
            case "13d":
            case "13n":
                return "ic_weather_snow";
            case "50d":
            case "50n":
                return "ic_weather_fog";
            default:
                return "";
        }
    }

    /**
     * Opens the category editor; its result under code 9003 creates the category and updates the
     * open dialog.
     */
    public void PagerAddCategory() {
        Intent intent = new Intent(this, AddCategory.class);
        Utils.callActivityForResult(this, intent, 9003, R.anim.slide_up_pager);
    }

    /* timestamp - start */
    public void initTimestamp() {
        // Loads whether timestamps were used before, their color and whether the button inserts
        // the current time.
        isTimestamp = Utils.pref.getBoolean("isTimestamp", false);
        timestampColor = Utils.pref.getString("timestampColor", "timestamp_01");
        isCurrentTimestamp = Utils.pref.getBoolean("currentTimestamp", false);
        setTimeListener();
    }

    public void setTimeListener() {
        /* as num */
        time_hour.addTextChangedListener(new TimeTextChangedListener(this));
        // Both time fields use the same touch listener, which focuses the field that was touched.
        time_hour.setOnTouchListener(timestampTouchListener);
        time_min.setOnTouchListener(timestampTouchListener);
        /* as done */
        time_hour.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's Done action on either field submits the time just like the enter
            // button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                SetTimeData();
                return true;
            }
            return false;
        });
        time_min.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                SetTimeData();
                return true;
            }
            return false;
        });
    }

    // auto navigation min-text
    public class TimeTextChangedListener implements TextWatcher {
        /**
         * Stored but not read by the callbacks below.
         */
        Context context;

        public TimeTextChangedListener(Context context) {
            this.context = context;
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Once the hour has two digits, focus moves to the minute field so the user can keep
            // typing.
            int length = time_hour.length();
            if (length == 2) {
                selectedHourMin(time_min);
            }
        }
    }

    public void selectedHourMin(EditText mEditText) {
        // Only focuses the field; it does not select its text.
        mEditText.requestFocus(); // edit focus
    }

    /* hour min */
    public void SetTimeData() {
        // Builds a timestamp from the typed hour and minute and inserts it into the editor;
        // nothing happens unless both fields have text.
        String get_hour = time_hour.getText().toString();
        String get_min = time_min.getText().toString();

        if (!TextUtils.isEmpty(get_hour) && !TextUtils.isEmpty(get_min)) {
            // One-digit parts are padded, so "9" and "5" become "09" and "05".
            if (get_hour.length() == 1) get_hour = "0" + get_hour;
            if (get_min.length() == 1) get_min = "0" + get_min;

            String timestamp;
            // In 24-hour mode hours above 23 or minutes above 59 are rejected with a toast, e.g.
            // "24:00".
            if (Utils.pref.getBoolean("TIMESTAMP24", false)) {
                if (Integer.parseInt(get_hour) > 23 || Integer.parseInt(get_min) > 59) {
                    Utils.showToast(this, getString(R.string.comment_13));
                    return;
                }
                timestamp = get_hour + ":" + get_min + " ";
            } else {
                // In 12-hour mode hours above 12 are rejected; the am and pm selection then
                // decides the suffix.
                if (Integer.parseInt(get_hour) > 12 || Integer.parseInt(get_min) > 59) {
                    Utils.showToast(this, getString(R.string.comment_13));
                    return;
                }
                // "12" with am is stored as "00", e.g. "12:30 am" becomes "00:30 am".
                if (get_hour.equals("12") && time_am.isSelected()) {
                    get_hour = "00"; // 12 am is midnight
                }
                // Hour 0 with pm becomes "12", e.g. "00:15 pm" becomes "12:15 pm".
                if (Integer.parseInt(get_hour) == 0 && time_pm.isSelected()) {
                    get_hour = "12"; // 0 pm is noon
                }
                /* am - pm*/
                String ampm = time_am.isSelected() ? "am" : "pm";
                // 12-hour stamps end with the marker and a space, e.g. "09:05 pm ".
                timestamp = get_hour + ":" + get_min + " " + ampm + " ";
            }
            // After inserting, the fields are cleared for the next entry while the bar stays open.
            editor.insertTimeStamp(timestamp);
            defaultHourMin();
        }
    }

    /**
     * Opens the timestamp color sheet. On OK the same color opens manual entry (unless
     * current-time mode is on), while a new color is stored, applied to the editor and to existing
     * stamps.
     */
    public void addTimestamp() {
        BottomTimestamp timestamp = new BottomTimestamp(this, timestampColor);
        timestamp.setOnDismissListener(di -> {
            if (timestamp.isOK()) {
                // Reread because the sheet may have changed the current-time setting.
                isCurrentTimestamp = Utils.pref.getBoolean("currentTimestamp", false);
                if (!TextUtils.isEmpty(timestampColor) && timestampColor.equals(timestamp.getTimestampColor())) {
                    if (!isCurrentTimestamp) actionTimestamp();
                } else {
                    timestampColor = timestamp.getTimestampColor();
                    Utils.savePrefs("timestampColor", timestampColor);
                    editor.setTimestampColor(timestampColor);
                    applyActionTimestamp();
                }

                // The first use of timestamps turns on the toolbar button, with a fade-in unless
                // ALWAYS_TIMESTAMP already shows it.
                if (!isTimestamp) {
                    isTimestamp = true;
                    Utils.savePrefs("isTimestamp", true);
                    if (!isAlwaysTimestamp) enableTimeStamp();
                }
                timestampButtonColor();
            }
        });
        timestamp.show();
    }

    /**
     * Opens manual entry unless the current-time mode is on, then recolors the stamps already in
     * the editor.
     */
    public void applyActionTimestamp() {
        if (!isCurrentTimestamp)
            actionTimestamp();
        editor.setDecoTimeStampColor();
    }

    /**
     * Shows the time entry bar with empty fields. In 24-hour mode the am label is reused to show
     * "24" and the pm label is hidden; in 12-hour mode the previous am/pm choice is kept.
     */
    public void actionTimestamp() {
        crossFadeVisibleAnimation(time_toolbar, null);
        isActionTimestamp = true;
        defaultHourMin();
        if (Utils.pref.getBoolean("TIMESTAMP24", false)) {
            time_am.setText("24");
            selectedAmPm(time_am, time_pm);
            time_pm.setVisibility(View.GONE);
        } else {
            time_am.setText("am");
            time_pm.setVisibility(View.VISIBLE);
            if (time_pm.isSelected()) {
                selectedAmPm(time_pm, time_am);
            } else {
                selectedAmPm(time_am, time_pm);
            }
        }
    }

    /**
     * Focuses the touched field on finger up; returning false keeps the EditText's own touch
     * handling, such as placing the cursor.
     */
    public View.OnTouchListener timestampTouchListener = (view, motionEvent) -> {
        if (!Utils.clickInterval()) return false;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.time_hour:
                    selectedHourMin(time_hour);
                    break;
                case R.id.time_min:
                    selectedHourMin(time_min);
                    break;
            }
        }
        return false;
    };

    /**
     * Shows the timestamp button with a fade-in.
     */
    public void enableTimeStamp() {
        action_03s.setVisibility(View.VISIBLE);
        action_03s.startAnimation(AnimationUtils.loadAnimation(this, R.anim.n_fade_in));
    }

    /**
     * In current-time mode the visible button gets the drawable named timestampColor plus "cc",
     * e.g. "timestamp_01cc"; otherwise its background is removed.
     */
    public void timestampButtonColor() {
        if (action_03s.getVisibility() == View.VISIBLE) {
            if (isCurrentTimestamp) {
                int resourceId = getResources().getIdentifier(timestampColor + "cc", "drawable", getPackageName());
                action_03s.setBackgroundResource(resourceId);
            } else {
                action_03s.setBackgroundResource(0);
            }
        }
    }

    public void defaultHourMin() {
        time_hour.setText("");
        time_min.setText("");
    }

    /**
     * Marks one of am/pm as chosen; SetTimeData reads isSelected. The chosen one gets the drawable
     * named timestampColor plus "cb" on light themes or "ca" otherwise.
     */
    public void selectedAmPm(TextView mSelect, TextView mUnSelect) {
        mSelect.setSelected(true);
        mUnSelect.setSelected(false);
        if (ThemeUtils.isLightTheme(this)) {
            mSelect.setBackgroundResource(getResources().getIdentifier(timestampColor + "cb", "drawable", getPackageName()));
            mUnSelect.setBackgroundResource(R.drawable.ring_time_tint_t90);
        } else {
            mSelect.setBackgroundResource(getResources().getIdentifier(timestampColor + "ca", "drawable", getPackageName()));
            mUnSelect.setBackgroundResource(R.drawable.ring_time_white_t80);
        }
        // Dark themes also swap text colors so the chosen label stays readable on its filled
        // background.
        if (isDarkTheme) {
            mSelect.setTextColor(ContextCompat.getColor(this, R.color.black));
            mUnSelect.setTextColor(ContextCompat.getColor(this, R.color.tint_white));
        }
    }

    public void actionTimestampClick(View view) {
        if (!Utils.clickInterval()) return;
        switch (view.getId()) {
            case R.id.time_enter:
                SetTimeData();
                break;
            case R.id.time_close:
                closeActionTimestamp();
                break;
            case R.id.time_am:
                // In 24-hour mode the am label shows "24", and tapping it does nothing.
                if (Utils.pref.getBoolean("TIMESTAMP24", false)) return; // 24h
                if (!time_am.isSelected()) {
                    selectedAmPm(time_am, time_pm);
                }
                break;
            // Tapping the already selected label does nothing.
            case R.id.time_pm:
                /* pm or am */
                if (!time_pm.isSelected()) {
                    selectedAmPm(time_pm, time_am);
                }
                break;
        }
    }

    /**
     * Inserts the current time, e.g. "14:05 " in 24-hour mode or "02:05 pm " otherwise; Locale.US
     * gives AM/PM markers, which are then lowercased.
     */
    public void SetCurrentTimeData() {
        Date date = new Date();
        String timestamp;
        if (Utils.pref.getBoolean("TIMESTAMP24", false)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm ", Locale.US);
            timestamp = sdf.format(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa ", Locale.US);
            timestamp = sdf.format(date).toLowerCase();
        }
        editor.insertTimeStamp(timestamp);
    }

    /**
     * Hides the entry bar so the back key no longer stops at it.
     */
    public void closeActionTimestamp() {
        crossFadeVisibleAnimation(null, time_toolbar);
        isActionTimestamp = false;
    }
    /* timestamp - end */

    /* tag */
    public void addTags() {
        // Opens the tag sheet with the editor's current tags.
        BottomTag tag = new BottomTag(this, editor.getTags());
        tag.show();
    }

    public void isUpdateTag() {
        isUpdateTag = true;
    }

    /**
     * Replaces the editor's tags with the list from the tag dialog.
     */
    public void SetDialogTagData(ArrayList<String> tags) {
        editor.insertTags(tags);
    }

    /**
     * Serialises tags with "―" before each and one at the end, e.g. ["a", "b"] gives "―a―b―"; no
     * tags give "". isEqualsData compares this against the stored value.
     */
    private String getSaveTagString() {
        ArrayList<String> tags = editor.getTags();
        if (!tags.isEmpty()) {
            StringBuilder mBuilder = new StringBuilder();
            for (String tag : tags) {
                mBuilder.append("―").append(tag);
            }
            mBuilder.append("―");
            return mBuilder.toString();
        }
        return "";
    }

    /* link */
    private void addLink() {
        // On OK the link name and URL from the sheet are inserted into the editor.
        BottomLink link = new BottomLink(this);
        link.setOnDismissListener(di -> {
            if (link.isOK()) {
                String linkName = link.getName();
                String linkUrl = link.getUrl();
                editor.insertLink(linkName, linkUrl);
            }
        });
        link.show();
    }

    /**
     * Opens the gallery for the photos still allowed, at most 20 per diary; the keyboard is hidden
     * first so it does not cover the picker.
     */
    private void AddPhoto() {
        showHideKeyboard(false);
        // If the permission is missing it is requested under 9204, and onRequestPermissionsResult
        // calls this again once granted.
        if (PermissionUtils.checkImagePermission(this, 9204)) {
            int currentPhotoCount = editor.itemPhotoCount();
            if (currentPhotoCount < 20) {
                mSelection.clear();
                // With 17 photos already present only 3 more can be picked.
                int maxSelectable = 20 - currentPhotoCount;
                Utils.openGallery(this, 0, maxSelectable);
            } else {
                Utils.showToast(this, String.format(getString(R.string.file_26), 20));
            }
        }
    }

    /**
     * Takes a photo with the camera app, after checking that a camera exists, write permission
     * (9202) and the 20-photo limit.
     */
    public void menuCamera() { /* check camera exist */
        if (!isDeviceSupportCamera()) {
            Utils.showToast(this, getString(R.string.diary_31));
            return;
        }
        if (PermissionUtils.checkWritePermission(this, 9202)) {
            int currentPhotoCount = editor.itemPhotoCount();
            if (currentPhotoCount < 20) {
                takePicture();
            } else {
                Utils.showToast(this, String.format(getString(R.string.file_28), 20));
            }
        }
    }

    public void takePicture() {
        Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles the capture intent nothing happens.
        if (intentPicture.resolveActivity(getPackageManager()) != null) {
            File photoFile = getOutputMediaFile();
            if (photoFile != null) {
                // The camera writes the picture to this URI, so the result intent carries no image
                // and insertCaptureImage reads the file by captureName.
                fileUri = Utils.getFileUri(this, photoFile);
                // the camera saves the image to this uri
                intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                Utils.callActivityForResult(this, intentPicture, 9220, 0);
            }
        }
    }

    /**
     * Name of the last capture file, set by getOutputMediaFile and read when result 9220 arrives.
     */
    String captureName = "";

    /**
     * Names the capture file from Utils.getTime() plus "_1.jpg" inside the camera directory,
     * creating that directory if needed.
     */
    public File getOutputMediaFile() {
        PathUtils.createDirectory(PathUtils.STORAGE_CAMERA);
        captureName = Utils.getTime() + "_1.jpg";
        return new File(PathUtils.STORAGE_CAMERA, captureName);
    }

    private void insertCaptureImage() {
        // The captured picture is saved again into the photo directory under the same name; the
        // editor refers to it by that name only.
        BitmapUtils.saveBitmapImage(PathUtils.STORAGE_CAMERA + captureName, PathUtils.DIRECTORY_PHOTO + captureName);
        ArrayList<String> imageArray = new ArrayList<>();
        if (!TextUtils.isEmpty(captureName)) {
            imageArray.add(captureName);
            editor.insertImage(imageArray);
        }
    }

    /**
     * True when the device reports any camera, front or back.
     */
    public boolean isDeviceSupportCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Opens the recorder sheet when recording permission (9206) is granted and fewer than 5
     * recordings exist.
     */
    private void addAudio() {
        if (PermissionUtils.checkRecordPermission(this, 9206)) {
            int mCount = editor.itemAudioCount();
            if (mCount < 5) {
                mBottomRecorder = new BottomRecorder(this);
                mBottomRecorder.show();
            } else {
                Utils.showToast(this, String.format(getString(R.string.file_28), 5));
            }
        }
    }

    /**
     * Adds a recording to the editor by its path.
     */
    public void insertAudio(String path) {
        editor.insertAudio(path);
    }

    /* video */
    private void addVideo() {
        // Opens the video picker for the videos still allowed, at most 5 per diary; permission is
        // requested under 9205 when missing.
        if (PermissionUtils.checkVideoPermission(this, 9205)) {
            int mCount = editor.itemVideoCount();
            if (mCount < 5) {
                openVideoPicker(5 - mCount);
            } else {
                showFileLimitToast();
            }
        }
    }

    /**
     * Opens the media picker for up to max videos between 1 second and 5 minutes (1000 * 60 * 5 =
     * 300000 ms), with the user's sort order and column count; the result arrives as code 9217.
     */
    public void openVideoPicker(int max) {
        mSelection.clear();
        // This local variable shadows the field, so returnVideo's duration limits are not set
        // here.
        MediaOptions mMediaOptions = new MediaOptions.Builder()
                .canSelectMultiVideo(true)
                .setMaxSize(max)
                .setMinVideoDuration(1000)
                .setMaxVideoDuration(1000 * 60 * 5)
                .setOrder(Utils.pref.getInt("mediaPickerSortBy", 1))
                .setNumColumns(Utils.pref.getInt("mediaPickerColumns", 3))
                .build();

        if (mMediaOptions != null) {
            MediaPickerActivity.open(this, 9217, mMediaOptions);
            Utils.callActivity = true;
        } else {
            Utils.showToast(this, getString(R.string.file_32));
        }
    }

    /**
     * Records a video with the camera app, checking write permission (9203) and the 5-video limit;
     * the default options give the duration limits.
     */
    public void menuVideoCam() {
        if (PermissionUtils.checkWritePermission(this, 9203)) {
            int mCount = editor.itemVideoCount();
            if (mCount < 5) {
                mMediaOptions = MediaOptions.createDefault();
            } else {
                showFileLimitToast();
                return;
            }

            if (mMediaOptions == null) {
                return;
            }
            Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intentVideo.resolveActivity(getPackageManager()) != null) {
                // The maximum duration is in milliseconds and the capture extra is in seconds, so
                // 300000 becomes 300; Integer.MAX_VALUE means no limit and no extra is added.
                int maxSize = mMediaOptions.getMaxVideoDuration();
                if (maxSize != Integer.MAX_VALUE) {
                    maxSize = maxSize / 1000;
                    intentVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSize);
                    if (mMediaOptions.isShowWarningVideoDuration()) {
                        String msg = MessageUtils.getWarningMessageVideoDuration(this, maxSize);
                        // When the options ask for it, a duration warning is shown first and
                        // recording starts from its button.
                        errorDialog = new MediaPickerErrorDialog(this, msg, v -> callActivityVideoCam(intentVideo));
                        errorDialog.show();
                    } else {
                        callActivityVideoCam(intentVideo);
                    }
                } else {
                    callActivityVideoCam(intentVideo);
                }
            }
        }
    }

    /**
     * The recorded video comes back as result 9223 and is checked by returnVideo.
     */
    private void callActivityVideoCam(Intent intent) {
        Utils.callActivityForResult(this, intent, 9223, 0);
    }

    private void returnVideo(Uri uri) {
        // -2 means no URI and is ignored, -1 too short, 0 too long, and 1 accepted.
        int result = checkValidVideo(uri);
        switch (result) {
            case -2:
                break;
            case -1:
                int minSize = mMediaOptions.getMinVideoDuration() / 1000;
                showVideoInvalid(MessageUtils.getInvalidMessageMinVideoDuration(getApplicationContext(), minSize));
                break;
            case 0:
                int maxSize = mMediaOptions.getMaxVideoDuration() / 1000;
                showVideoInvalid(MessageUtils.getInvalidMessageMaxVideoDuration(getApplicationContext(), maxSize));
                break;
            case 1:
                // An accepted recording replaces any earlier selection so only this video is
                // inserted.
                mSelection.clear();
                mSelection.add(uri);
                SetVideoView setVideo = new SetVideoView(loading);
                setVideo.execute();
                break;
        }
    }

    /**
     * Returns the codes returnVideo switches on, using the duration from the file path and, if
     * that yields 0, from the URI.
     */
    private int checkValidVideo(Uri uri) {
        if (uri == null)
            return -2;
        String filePath = MediaUtils.getRealVideoPathFromURI(getContentResolver(), uri);
        long duration = MediaUtils.getDuration(getApplicationContext(), filePath);
        if (duration == 0) {
            duration = MediaUtils.getDuration(getApplicationContext(), uri);
        }
        // One extra second is allowed over the maximum, so with a 300000 ms limit 300999 ms passes
        // and 301000 ms is too long.
        if (mMediaOptions.getMaxVideoDuration() != Integer.MAX_VALUE && duration >= mMediaOptions.getMaxVideoDuration() + 1000) {
            return 0;
        }
        // A duration of 0 could not be read and is treated as too short.
        if (duration == 0 || duration < mMediaOptions.getMinVideoDuration()) {
            return -1;
        }
        return 1;
    }

    /**
     * The dialog's button only closes it.
     */
    private void showVideoInvalid(String message) {
        errorDialog = new MediaPickerErrorDialog(this, message, v -> errorDialog.dismiss());
        errorDialog.show();
    }

    /* youtube */
    private void addYouTube() {
        // Adds a video link, up to 10 per diary, after checking the connection and that the text
        // is a valid link.
        showHideKeyboard(false);
        int mCount = editor.itemYoutubeCount();
        if (mCount < 10) {
            BottomYoutube youtube = new BottomYoutube(this);
            youtube.setOnDismissListener(di -> {
                if (youtube.isOK()) {
                    if (YoutubeUtils.isYoutubeConnectionStatus(this)) {
                        String path = youtube.getUrl();
                        if (YoutubeUtils.isYoutubeUrl(path)) {
                            editor.insertYoutube(path);
                        } else {
                            Utils.showToast(this, getString(R.string.vivi_126));
                        }
                    } else {
                        Utils.showToast(this, getString(R.string.sync_15));
                    }
                }
            });
            youtube.show();
        } else {
            Utils.showToast(this, String.format(getString(R.string.file_28), 10));
        }
    }

    /**
     * Used when one embedded video starts, so the others on the visible page pause.
     */
    public void pauseOtherYoutube() {
        FindEditor();
        if (editor != null) {
            editor.pauseOtherYoutube();
        }
    }

    /* draw */
    public void addDrawing() {
        // Opens the sketch screen for a new drawing, up to 5 per diary. Its result (9216) goes on
        // to the crop screen, and the crop result (9215) in mode 1 inserts the drawing.
        int currentDrawingCount = editor.itemDrawingCount();
        if (currentDrawingCount < 5) {
            Intent intent = new Intent(this, SketchActivity.class);
            intent.putExtra("mode", 1);
            Utils.callActivityForResult(this, intent, 9216, R.anim.n_fade_in);
        } else {
            showFileLimitToast();
        }
    }

    /**
     * Opens an existing drawing for editing; the index and mode travel through the sketch and crop
     * results, and mode 2 replaces the image at that index.
     */
    public void startDrawingView(String imagePath, int position, int mode) {
        Intent mIntent = new Intent(this, SketchActivity.class);
        mIntent.putExtra("imageName", imagePath);
        mIntent.putExtra("index", position);
        mIntent.putExtra("mode", mode);
        Utils.callActivityForResult(this, mIntent, 9216, R.anim.n_fade_in);
    }

    /* file */
    public void addFile() {
        // Picks files, up to 5 per diary.
        int currentFileCount = editor.itemFileCount();
        if (currentFileCount < 5) {
            selectSafFile();
        } else {
            showFileLimitToast();
        }
    }

    /**
     * Opens the system document picker for any type with multiple selection; the result arrives as
     * code 9211.
     */
    public void selectSafFile() {
        Intent intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("*/*");
        intentSAF.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Utils.callActivityForResult(this, intentSAF, 9211, R.anim.n_fade_in);
    }

    /**
     * Returns the display name from the content resolver for content URIs; otherwise, or when no
     * row is found, the last segment of the URI path.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The cursor is closed in the finally block even when reading the name throws.
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Opens an attached file by its MIME type: images and videos in the full-screen viewer, audio
     * in an inline player, everything else in an external app.
     */
    public void fileItemClick(FrameLayout mLayout, FrameLayout timeLayout, ImageView timeDelete, String fileName, String manualFileName) {
        String path = PathUtils.DIRECTORY_FILE + fileName;
        String mimeType = PathUtils.getMimeType(path);
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            ArrayList<String> fileArray = new ArrayList<>();
            // The viewer receives a one-item list marked with "〔f&i〕" for an image or "〔f&v〕" for
            // a video in front of the file name.
            String fileStr = mimeType.startsWith("image/") ? "〔f&i〕" + fileName : "〔f&v〕" + fileName;
            fileArray.add(fileStr);
            Intent intent = new Intent(this, PhotoFullScreenActivity.class);
            intent.putExtra("position", 0);
            intent.putStringArrayListExtra("photoArray", fileArray);
            Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
        } else if (mimeType.startsWith("audio/")) {
            // The player is added inside the file item and starts at once; the time row is hidden
            // so the player takes its place.
            AudioPlayback audioPlayback = new AudioPlayback(this);
            audioPlayback.initAudioPlayback(this, fileName, manualFileName, 2);
            audioPlayback.autoPlaying();
            timeLayout.setVisibility(View.GONE);
            mLayout.addView(audioPlayback);
            // The delete button is brought to the front so the new player does not cover it.
            timeDelete.bringToFront();
        } else {
            // Other types are opened with ACTION_VIEW through a file URI with read and write
            // grants; a toast appears when no app can open them.
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            mIntent.setDataAndType(Utils.getFileUri(this, file), mimeType);
            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Utils.isAvailable(this, mIntent, null)) {
                startActivity(mIntent);
            } else {
                Utils.showToast(this, getString(R.string.ss_013));
            }
        }
    }

    /* map */
    public void addLocation() {
        // Opens the location sheet, with permission requested under 9209 when missing, up to 5
        // locations per diary.
        if (PermissionUtils.checkLocationPermission(this, 9209)) {
            // The limit is checked after permission so a retry after granting applies it too.
            int mCount = editor.itemMapCount();
            if (mCount < 5) {
                locationBottom = new BottomLocation(this);
                locationBottom.show();
            } else {
                showFileLimitToast();
            }
        }
    }

    /**
     * Opens the location sheet prefilled with an existing location so it can be changed.
     */
    public void editLocation(String mLocation) {
        locationBottom = new BottomLocation(this, mLocation);
        locationBottom.show();
    }

    /**
     * The sheet's result either updates the existing location or inserts a new one.
     */
    public void insertLocation(String path, boolean isUpdate) {
        if (isUpdate) editor.updateLocation(path);
        else editor.insertLocation(path);
    }

    public void updateAddress(String address) {
        editor.updateAddress(address);
    }

    public void removeLocation() {
        editor.removeLocation();
    }

    /**
     * Opens the map screen for one stored location string.
     */
    public void mapItemClick(String location) {
        Intent intent = new Intent(this, MapDiaryActivity.class);
        intent.putExtra("locationStr", location);
        Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
    }

    /* html */
    public String removeTag(String html) {
        // Strips everything from "<" up to the next ">", e.g. "<b>hi</b>" gives "hi".
        return html.replaceAll("<[^>]*>", "");
    }

    public void menuBgColor() {
    }

    /**
     * Opens the bottom menu: the pager slides down by dimen_48 and stays there (fillAfter), then
     * the menu fades in and all playing media pauses.
     */
    private void downTopAnimation() {
        // Reset so that closing the menu without a choice runs no action in upTopAnimation.
        upTopNo = 0;
        // In view mode this rebinds editor to the visible page so the media paused below is the
        // one on screen.
        FindEditor();
        /* set attr */
        container.setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.getThemeColor(this)));
        front_view.setVisibility(View.VISIBLE);
        // Configures the slots for edit or view mode before the menu becomes visible.
        menuVisibleItem();
        /* animation */
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, getResources().getDimension(R.dimen.dimen_48));
        anim.setDuration(400);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu fades in only after the slide has finished.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(fadeIn);
                // Lets the overlay touch and the back key close the menu from now on.
                menuOpen = true;
                showHideKeyboard(false);
                JZVideoPlayer.goOnPlayOnPause();
                FindEditor();
                if (editor != null) {
                    editor.pauseAllAudios();
                    editor.pauseAllYoutube();
                }
                // menuVisibleItem set this to true so its scroll back to the left would not expand
                // the row; from here on scrolling or tapping the arrow may expand it.
                isExMenu = false;
            }
        });
        // The slide is applied to the pager, the whole diary area.
        rPager.startAnimation(anim);
    }

    private void alphaUpTopAnimation() {
        Handler mHandler = new Handler();
        // The menu closes 400 ms after the tap, and the chosen action then runs when the close
        // animation ends.
        mHandler.postDelayed(this::upTopAnimation, 400);
    }

    /**
     * Closes the menu: it fades out at once, the pager slides back up from dimen_48, and on the
     * end of that slide the action in upTopNo runs.
     */
    private void upTopAnimation() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(200);
        menuView.setVisibility(View.GONE);
        menuView.setAnimation(fadeOut);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0, 0, getResources().getDimension(R.dimen.dimen_48), 0, 0);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the hold so the pager does not keep a transformed position after sliding
                // back.
                anim.setFillAfter(false);
                menuOpen = false;
                // Restores the normal background that downTopAnimation replaced with the theme
                // color.
                container.setBackgroundColor(ContextCompat.getColor(TagNAddActivity.this, R.color.white_background));
                front_view.setVisibility(View.GONE);
                // Codes 1 to 15 are edit-mode items, 21 to 25 view-mode items, and 0 runs nothing.
                switch (upTopNo) {
                    case 1:
                        toggleEditorBar();
                        break;
                    case 2:
                        menuFontBgColor(0);
                        break;
                    case 3:
                        menuFontBgColor(1);
                        break;
                    case 4:
                        menuFontBgColor(2);
                        break;
                    case 5:
                        addTimestamp();
                        break;
                    case 6:
                        addTags();
                        break;
                    case 7:
                        addLink();
                        break;
                    case 8:
                        addLocation();
                        break;
                    case 9:
                        addDrawing();
                        break;
                    case 10:
                        addFile();
                        break;
                    case 11:
                        addAudio();
                        break;
                    case 12:
                        addYouTube();
                        break;
                    case 13:
                        addVideo();
                        break;
                    case 14:
                        menuVideoCam();
                        break;
                    case 15:
                        menuCamera();
                        break;
                    case 21:
                        menuInfo();
                        break;
                    case 22:
                        menuDelete();
                        break;
                    case 23:
                        MenuPrint();
                        break;
                    case 24:
                        menuShare();
                        break;
                    case 25:
                        menuCopy();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        rPager.startAnimation(anim);
    }

    /**
     * Arranges the menu. Edit mode shows slots 1 to 15 with an arrow in the last slot that fits;
     * view mode shows slots 2 to 6 as info, delete, copy, print and share.
     */
    private void menuVisibleItem() {
        if (editMode) {
            menuItem_02.setImageResource(R.drawable.ic_menu_text);
            menuItem_03.setImageResource(R.drawable.ic_menu_font);
            menuItem_04.setImageResource(R.drawable.ic_menu_color_n);
            menuItem_05.setImageResource(R.drawable.ic_menu_timestamp);
            menuItem_06.setImageResource(R.drawable.ic_menu_tag);
            menuItem_01.setVisibility(View.VISIBLE);
            menuItem_07.setVisibility(View.VISIBLE);
            // Edit mode uses narrow dimen_1 side margins so more slots fit in a row.
            setMargins(menuItem_02, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_03, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_04, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_05, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_06, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_07, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);

            setMargins(menuItem_08, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_09, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_10, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_11, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_12, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_13, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_14, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);

            // Each slot is assumed to take dimen_46 pixels including margins.
            int spaceMargin = getResources().getDimensionPixelSize(R.dimen.dimen_46);
            int screenWidth = Utils.SCREEN_WIDTH;
            int space = getResources().getDimensionPixelSize(R.dimen.dimen_7);
            int viewWidth = getResources().getDimensionPixelSize(R.dimen.dimen_12);
            // The left over width is split between the first and last slot to center the row; if
            // dimen_12, dimen_46 and dimen_7 are 36, 138 and 21 px on a 1080 px screen, (1080 -
            // 36) % 138 is 78, so both outer margins are 21 + 39 = 60.
            int remainingWidth = (screenWidth - viewWidth) % spaceMargin;
            int mLeftMargin = space + remainingWidth / 2;
            int mRightMargin = mLeftMargin;

            setMargins(menuItem_01, mLeftMargin, 0, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0);
            setMargins(menuItem_15, getResources().getDimensionPixelSize(R.dimen.dimen_1), 0, mRightMargin, 0);

            /* init size */
            int available = screenWidth - getResources().getDimensionPixelSize(R.dimen.dimen_6);
            // With dimen_6 as 18 px and dimen_46 as 138 px, a 1080 px screen gives (1080 - 18) /
            // 138 = 7 slots, so slot 7 becomes the arrow and slots 8 to 15 are hidden.
            int size = available / spaceMargin;
            menuSize = size;

            switch (size) {
                case 7:
                    menuItem_07.setImageResource(R.drawable.ic_btn_right);
                    // INVISIBLE keeps the hidden slots' space, so the row can still be scrolled
                    // right to reveal them.
                    menuItem_08.setVisibility(View.INVISIBLE);
                    menuItem_09.setVisibility(View.INVISIBLE);
                    menuItem_10.setVisibility(View.INVISIBLE);
                    menuItem_11.setVisibility(View.INVISIBLE);
                    menuItem_12.setVisibility(View.INVISIBLE);
                    menuItem_13.setVisibility(View.INVISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    menuItem_08.setImageResource(R.drawable.ic_btn_right);
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.INVISIBLE);
                    menuItem_10.setVisibility(View.INVISIBLE);
                    menuItem_11.setVisibility(View.INVISIBLE);
                    menuItem_12.setVisibility(View.INVISIBLE);
                    menuItem_13.setVisibility(View.INVISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 9:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setImageResource(R.drawable.ic_btn_right);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setVisibility(View.INVISIBLE);
                    menuItem_11.setVisibility(View.INVISIBLE);
                    menuItem_12.setVisibility(View.INVISIBLE);
                    menuItem_13.setVisibility(View.INVISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 10:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setImageResource(R.drawable.ic_btn_right);
                    menuItem_10.setVisibility(View.VISIBLE);
                    menuItem_11.setVisibility(View.INVISIBLE);
                    menuItem_12.setVisibility(View.INVISIBLE);
                    menuItem_13.setVisibility(View.INVISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 11:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setVisibility(View.VISIBLE);
                    menuItem_11.setImageResource(R.drawable.ic_btn_right);
                    menuItem_11.setVisibility(View.VISIBLE);
                    menuItem_12.setVisibility(View.INVISIBLE);
                    menuItem_13.setVisibility(View.INVISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 12:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setVisibility(View.VISIBLE);
                    menuItem_11.setVisibility(View.VISIBLE);
                    menuItem_12.setImageResource(R.drawable.ic_btn_right);
                    menuItem_12.setVisibility(View.VISIBLE);
                    menuItem_13.setVisibility(View.INVISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 13:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setVisibility(View.VISIBLE);
                    menuItem_11.setVisibility(View.VISIBLE);
                    menuItem_12.setVisibility(View.VISIBLE);
                    menuItem_13.setImageResource(R.drawable.ic_btn_right);
                    menuItem_13.setVisibility(View.VISIBLE);
                    menuItem_14.setVisibility(View.INVISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                case 14:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setVisibility(View.VISIBLE);
                    menuItem_11.setVisibility(View.VISIBLE);
                    menuItem_12.setVisibility(View.VISIBLE);
                    menuItem_13.setVisibility(View.VISIBLE);
                    menuItem_14.setImageResource(R.drawable.ic_btn_right);
                    menuItem_14.setVisibility(View.VISIBLE);
                    menuItem_15.setVisibility(View.INVISIBLE);
                    break;
                default:
                    menuItem_08.setVisibility(View.VISIBLE);
                    menuItem_09.setVisibility(View.VISIBLE);
                    menuItem_10.setVisibility(View.VISIBLE);
                    menuItem_11.setVisibility(View.VISIBLE);
                    menuItem_12.setVisibility(View.VISIBLE);
                    menuItem_13.setVisibility(View.VISIBLE);
                    menuItem_14.setVisibility(View.VISIBLE);
                    menuItem_15.setVisibility(View.VISIBLE);
                    break;
            }
            // Set before scrolling back to the left so that scroll does not expand the row;
            // downTopAnimation clears it once the menu is open.
            isExMenu = true;
            // Posted, so the scroll runs after the new visibility has been laid out.
            ScrollToLeft();
        } else {
            // View mode relabels slots 2 to 6 and removes the rest entirely, with wider dimen_4
            // margins.
            menuItem_02.setImageResource(R.drawable.ic_menu_info);
            menuItem_03.setImageResource(R.drawable.ic_menu_delete);
            menuItem_04.setImageResource(R.drawable.ic_menu_copy);
            menuItem_05.setImageResource(R.drawable.ic_menu_print);
            menuItem_06.setImageResource(R.drawable.ic_menu_share);
            menuItem_01.setVisibility(View.GONE);
            menuItem_07.setVisibility(View.GONE);
            menuItem_08.setVisibility(View.GONE);
            menuItem_09.setVisibility(View.GONE);
            menuItem_10.setVisibility(View.GONE);
            menuItem_11.setVisibility(View.GONE);
            menuItem_12.setVisibility(View.GONE);
            menuItem_13.setVisibility(View.GONE);
            menuItem_14.setVisibility(View.GONE);
            menuItem_15.setVisibility(View.GONE);
            setMargins(menuItem_02, getResources().getDimensionPixelSize(R.dimen.dimen_4), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_4), 0);
            setMargins(menuItem_03, getResources().getDimensionPixelSize(R.dimen.dimen_4), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_4), 0);
            setMargins(menuItem_04, getResources().getDimensionPixelSize(R.dimen.dimen_4), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_4), 0);
            setMargins(menuItem_05, getResources().getDimensionPixelSize(R.dimen.dimen_4), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_4), 0);
            setMargins(menuItem_06, getResources().getDimensionPixelSize(R.dimen.dimen_4), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_4), 0);
        }
    }

    /**
     * The view must sit in a LinearLayout, or the cast throws ClassCastException.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.setMargins(l, t, r, b);
        v.setLayoutParams(p);
    }

    /**
     * Stores the action for slots 1 to 6 and 15 and closes the menu; slots without a case leave
     * upTopNo at 0, so the menu closes without acting.
     */
    public void menuItemClick(View v) {
        if (!Utils.clickInterval()) return;
        if (editMode) {
            switch (v.getId()) {
                case R.id.menu_item_01:
                    upTopNo = 1;
                    break;
                case R.id.menu_item_02:
                    upTopNo = 2;
                    break;
                case R.id.menu_item_03:
                    upTopNo = 3;
                    break;
                case R.id.menu_item_04:
                    upTopNo = 4;
                    break;
                case R.id.menu_item_05:
                    upTopNo = 5;
                    break;
                case R.id.menu_item_06:
                    upTopNo = 6;
                    break;
                case R.id.menu_item_15:
                    upTopNo = 15;
                    break;
            }
        } else {
            // In view mode slot 4 maps to copy (25) and slot 5 to print (23), so the codes do not
            // follow slot order.
            switch (v.getId()) {
                case R.id.menu_item_02:
                    upTopNo = 21;
                    break;
                case R.id.menu_item_03:
                    upTopNo = 22;
                    break;
                case R.id.menu_item_04:
                    upTopNo = 25;
                    break;
                case R.id.menu_item_05:
                    upTopNo = 23;
                    break;
                case R.id.menu_item_06:
                    upTopNo = 24;
                    break;
            }
        }
        alphaUpTopAnimation();
    }

    /**
     * Handles slots 7 to 14 in edit mode only. The slot equal to menuSize is the arrow while the
     * row is not expanded; tapping it scrolls right, which makes the scroll listener expand the
     * row.
     */
    public void menuItemClick2(View v) {
        if (!Utils.clickInterval()) return;
        if (editMode) {
            switch (v.getId()) {
                case R.id.menu_item_07:
                    if (menuSize == 7 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 7;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_08:
                    if (menuSize == 8 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 8;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_09:
                    if (menuSize == 9 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 9;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_10:
                    if (menuSize == 10 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 10;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_11:
                    if (menuSize == 11 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 11;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_12:
                    if (menuSize == 12 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 12;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_13:
                    if (menuSize == 13 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 13;
                        alphaUpTopAnimation();
                    }
                    break;
                case R.id.menu_item_14:
                    if (menuSize == 14 && !isExMenu) {
                        ScrollToRight();
                    } else {
                        upTopNo = 14;
                        alphaUpTopAnimation();
                    }
                    break;
            }
        }
    }

    /**
     * Opens the font and color sheet on page 0, 1 or 2 (menu slots 2, 3 and 4) with the current
     * font.
     */
    public void menuFontBgColor(int mode) {
        bottomPager = new BottomPager(this, mode, sFontStr);
        bottomPager.setOnDismissListener(dialog -> {
            // Only new entries save the chosen font and background as the user's defaults; editing
            // an old diary does not change them.
            if (mDiary == null) {
                bottomPager.saveUserFontBgAttr();
            }
            // Line spacing is saved whenever the sheet closes, for new and existing entries.
            bottomPager.saveLineSpacing();
        });
        bottomPager.show();
    }

    /**
     * Same mapping as ViewDiary: "center" to CENTER_HORIZONTAL, "right" to END, anything else to
     * START.
     */
    public void setDialogTextAlign(String mAlignment) {
        int gravity;
        switch (mAlignment) {
            case "center":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                gravity = Gravity.END;
                break;
            case "left":
            default:
                gravity = Gravity.START;
                break;
        }
        editor.updateTextAlign(gravity);
    }

    /**
     * Passes the chosen line spacing straight to the editor.
     */
    public void setDialogLineSpacing(float value) {
        editor.updateLineSpacing(value);
    }

    /**
     * Stores the font name for saving and applies it to the header labels and the editor.
     */
    public void setDialogTypeface(String mTypeface) {
        sFontStr = mTypeface;
        Typeface typeface = Utils.getStringTypeface(mTypeface);
        setTextTypeface(typeface);
        editor.updateTypeface(typeface);
    }

    /**
     * Colors the header and editor, then has the editor redraw its own colored parts.
     */
    public void setBgColorInvalidate(String mColor) {
        setBgColor(mColor);
        editor.setBgColorInvalidate(mColor);
    }

    /**
     * Redraws the star for the current sStar without changing it; an unset star picks grey or
     * white from the given background color.
     */
    public void setStarColor(String mColor) {
        if (sStar == 0) {
            if (mColor.equals(Utils.COLOR_00C)) {
                d_star.setBackgroundResource(R.drawable.ic_star_grey_s);
            } else {
                d_star.setBackgroundResource(R.drawable.ic_star_white_s);
            }
        }
        if (sStar == 1) {
            d_star.setBackgroundResource(R.drawable.ic_star_yellow_s);
        }
        if (sStar == 2) {
            d_star.setBackgroundResource(R.drawable.ic_star_red_s);
        }
    }

    // SAF - start
    public void selectSafFont() {
        // Opens the document picker for fonts with multiple selection; the result arrives as code
        // 9213, and SetFontView keeps only .ttf and .otf files.
        Intent intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("*/*");
        intentSAF.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Utils.callActivityForResult(this, intentSAF, 9213, R.anim.n_fade_in);
    }

    /**
     * Same lookup as getFileName: the display name for content URIs, else the last path segment.
     */
    public String getFontName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Opens the full-screen viewer at the first media item of the visible page, with the title as
     * caption; nothing opens when the page has no media.
     */
    public void menuViewPhoto() {
        FindEditor();
        ArrayList<String> mArray = editor.itemMimeTypeMediaArray();
        if (!mArray.isEmpty()) {
            Intent intent = new Intent(this, PhotoFullScreenActivity.class);
            intent.putExtra("position", 0);
            intent.putStringArrayListExtra("photoArray", mArray);
            FindTitle();
            // In view mode FindTitle first rebinds d_title to the visible page so the right
            // caption is passed.
            intent.putExtra("title", d_title.getText().toString().trim());
            Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
        }
    }

    public void menuInfo() {
        // Does nothing while no diary is loaded.
        if (mDiary == null) return;
        FindEditor();
        BottomDiaryInfo dialog = new BottomDiaryInfo(this, mDiary, editor);
        dialog.show();
    }

    public void MenuPrint() {
        if (PermissionUtils.checkWritePermission(this, 9219)) {
            // Prints the current diary through SummaryPDFAdapter under the job name
            // "print_document", after write permission (9219).
            PrintManager printManager = (PrintManager) baseContext.getSystemService(Context.PRINT_SERVICE);
            String documentName = "print_document";
            printManager.print(documentName, new SummaryPDFAdapter(this, mDiary), null);
            showToastOnUiThread(getString(R.string.intro_07));
            Utils.callActivity = true;
        }
    }

    private void menuShare() {
        FindEditor();
        // The text shared is the editor's note string built with argument 1.
        String mText = editor.itemNoteString(1);
        ArrayList<Uri> imageUris = new ArrayList<>();
        // Each photo path is turned into a content URI through Utils.getFileUri so other apps can
        // read it.
        ArrayList<String> photoArray = editor.itemPhotoArray();

        if (!photoArray.isEmpty()) {
            for (String imageStr : photoArray) {
                File file = new File(imageStr);
                Uri uri = Utils.getFileUri(this, file);
                imageUris.add(uri);
            }
        }

        Intent shareIntent = new Intent();

        if (!TextUtils.isEmpty(mText)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mText);
        }

        // No images share text only with ACTION_SEND; one image uses ACTION_SEND with a single
        // stream; two or more use ACTION_SEND_MULTIPLE with a list.
        if (imageUris.isEmpty()) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
        } else if (imageUris.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            shareIntent.setType("image/*");
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/*");
        }
        // Receivers get read access to the photo URIs through this flag.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.memo_042)));
        Utils.lockState2 = false;
    }

    /**
     * Asks for confirmation; the confirm button runs deleteClickListener.
     */
    private void menuDelete() {
        mCustomDialog = new CustomDialog(this, getString(R.string.diary_10),
                getString(R.string.diary_11),
                getString(R.string.dialog_05),
                getString(R.string.dialog_01),
                deleteClickListener, dismissClickListener);
        mCustomDialog.show();
    }

    /**
     * Makes a copy of the current diary: media stops, the draft store is replaced with mode 20 and
     * the diary id, and initUI rebuilds the pager so instantiateItem runs savedCopy.
     */
    public void menuCopy() {
        if (mDiary == null) return;
        if (editor == null) return;
        // Media of the old page is stopped because the pager and its pages are about to be
        // replaced.
        editor.destroyAllAudios();
        editor.stopAllVideos();
        // Drops any previous draft so only the copy marker remains.
        edit.clear();
        edit.putInt("mode", 20);
        edit.putInt("diaryId", mDiary.getID());
        edit.apply();
        // The layout animation for copy mode plays before the pager is rebuilt.
        Utils.playLayoutAnimation(this, container, 2); // copy mode
        initUI();
        Utils.showToast(this, getString(R.string.memo_138));
    }

    /**
     * Releases every video player and forgets saved playback positions.
     */
    public void stopAllVideos() {
        JZVideoPlayer.releaseAllVideos();
        JZVideoPlayer.clearSavedProgress(this, null);
    }

    /**
     * Returns a new view id from View.generateViewId, unique among generated ids in this process.
     */
    public int generateViewId() {
        int id = View.generateViewId();
        return id;
    }

    /**
     * Deletes the diary's files and its row, then finishes with update flags so the caller
     * refreshes its list. Also used by the empty-note dialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCustomDialog.dismiss();
            // Files are removed before the row, while the diary still describes which files it
            // owns.
            PathUtils.prefsDeleteFile(mDiary);
            Utils.db.deleteDiary(mDiary);
            Utils.showToast(TagNAddActivity.this, getString(R.string.file_05));
            // Both flags go back to the caller through nfinish's result intent.
            isUpdateFile = true;
            isUpdateView = true;
            nfinish();
        }
    };

    /**
     * Header taps open the dialog on the page for that part, 100 ms later after the keyboard
     * hides; a tap on the star cycles its state.
     */
    public void diaryOnClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.d_month:
                showHideKeyboard(false);
                OpenPagerDelay(0);
                break;
            case R.id.d_day:
                showHideKeyboard(false);
                OpenPagerDelay(1);
                break;
            case R.id.d_weather_s:
                showHideKeyboard(false);
                OpenPagerDelay(2);
                break;
            case R.id.d_emotion_s:
                showHideKeyboard(false);
                OpenPagerDelay(3);
                break;
            case R.id.d_category_s:
                showHideKeyboard(false);
                // Without emotions the emotion page is missing, so the category page moves from
                // index 4 to 3.
                OpenPagerDelay(!Utils.isDisableEmotion ? 4 : 3);
                break;
            // Cycles 0 to 1 (yellow), 1 to 2 (red), 2 to 0, where the unset icon is grey on the
            // default background and white otherwise.
            case R.id.d_star:
                if (sStar == 0) {
                    d_star.setBackgroundResource(R.drawable.ic_star_yellow_s);
                    sStar = 1;
                } else if (sStar == 1) {
                    d_star.setBackgroundResource(R.drawable.ic_star_red_s);
                    sStar = 2;
                } else if (sStar == 2) {
                    if (Utils.bgColor.equals(Utils.COLOR_00C)) {
                        d_star.setBackgroundResource(R.drawable.ic_star_grey_s);
                    } else {
                        d_star.setBackgroundResource(R.drawable.ic_star_white_s);
                    }
                    sStar = 0;
                }
                break;
        }
    }

    /**
     * Opens the full-screen viewer at the item for the given name; if no item matches it opens at
     * the first item.
     */
    public void mediaItemClick(String mimeType) {
        FindEditor();
        ArrayList<String> imageArray = editor.itemMimeTypeMediaArray();

        if (!imageArray.isEmpty()) {
            int position = 0;
            for (int i = 0; i < imageArray.size(); i++) {
                // The first five characters of each entry are its type marker (e.g. "〔img〕" has
                // five), so the rest is compared with the name.
                if (imageArray.get(i).substring(5).equals(mimeType)) {
                    position = i;
                    break;
                }
            }
            Intent intent = new Intent(this, PhotoFullScreenActivity.class);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("photoArray", imageArray);
            FindTitle();
            intent.putExtra("title", d_title.getText().toString().trim());
            Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
        }
    }

    public View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * Opens the header dialog after 100 ms, which gives the keyboard time to hide.
     */
    public void OpenPagerDelay(final int mode) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenPager(mode);
            }
        }, 100);
    }

    /**
     * Opens the header dialog on the given page with the current weather text; Utils.oTime holds
     * the diary's stored time, or empty for a new entry.
     */
    public void OpenPager(int mode) {
        if (mDiary != null) {
            Utils.oTime = mDiary.getTime();
        } else {
            Utils.oTime = "";
        }
        pagerDialog = new PagerDialog(this, mode, currentWeather);
        // On dismiss the dialog writes its choices back through SetPagerData.
        pagerDialog.setOnDismissListener(dialog -> pagerDialog.SetPagerData());
        pagerDialog.show();
    }

    /**
     * Lets the weather task and the category result decide whether to update the dialog or the
     * header.
     */
    public boolean isOpenPager() {
        return pagerDialog != null && pagerDialog.isShowing();
    }

    /**
     * Stores the date and time picked in the dialog; getMemoDateTime and getMemoDate fall back to
     * now while these are empty.
     */
    public void SetDialogDateData(String year, String time) {
        sDate = year;
        sTime = time;
        initDate(sDate);
    }

    private void initDate(String date) {

    }

    public void SetMemoBgColor(String bgColor, String fontType) {
        defaultBgColor();
    }

    /**
     * Opens the crop screen for an image; index and mode come back with the result (9215).
     */
    public void startCropView(String imagePath, int position, int mode) {
        Intent mIntent = new Intent(this, CropActivity.class);
        mIntent.putExtra("imageName", imagePath);
        mIntent.putExtra("index", position);
        mIntent.putExtra("mode", mode);
        Utils.callActivityForResult(this, mIntent, 9215, R.anim.n_fade_in);
    }

    /**
     * Passes download events to the editors. State 1000 means complete and is applied in view mode
     * to the neighbouring pages and the visible page; any other state is a progress update for the
     * visible editor.
     */
    public void onDownloadUpdate(String name, int state, int tag) {
        if (state == 1000) {
            if (!editMode) {
                /* also update the neighbouring pages */
                int pos = rAdapter.currentPosition();
                // Pages before and after the visible one are found by their tags, so a file
                // finished while they are offscreen still shows as complete when the user swipes
                // to them.
                editor = rPager.findViewWithTag((pos + 1) + "_editor");
                if (editor != null) editor.completeDownloadFile(name, tag);
                editor = rPager.findViewWithTag((pos - 1) + "_editor");
                if (editor != null) editor.completeDownloadFile(name, tag);
                // Ends with editor pointing at the visible page again, which the completion below
                // and later code rely on.
                editor = rPager.findViewWithTag(pos + "_editor");
            }
            // In edit mode editor already points at the page being edited.
            editor.completeDownloadFile(name, tag);
        } else {
            // Rebinds editor to the visible page in view mode before reporting progress.
            FindEditor();
            editor.updateDownloadFile(name, state, tag);
        }
    }

    /**
     * Current time as "HH:mm", e.g. "14:05".
     */
    public String getDiaryTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        Date date = new Date();
        return format.format(date);
    }

    /**
     * The saved time is the time edited in the dialog when there is one, else the diary's stored
     * time, else the current time.
     */
    public String getSaveTime() {
        if (!TextUtils.isEmpty(Utils.eTime)) return Utils.eTime;
        if (mDiary != null) return mDiary.getTime();
        return getDiaryTime();
    }

    /**
     * A non-blank title is saved as HTML to keep its formatting; a blank title is saved as the
     * diary_04 placeholder, which viewHeaderData turns back into an empty field.
     */
    public String getSaveTitle() {
        String title = d_title.getText().toString().trim();
        if (!title.isEmpty()) {
            return d_title.getHtml();
        } else {
            return getString(R.string.diary_04);
        }
    }

    /**
     * Inserts a new diary with the selected category and emotion, then reloads it so mDiary has
     * the database id that later updates and deletes need.
     */
    protected void CreateDiaryAction() {
        Diary mDiary = new Diary();
        setDiary(mDiary);
        diaryId = Utils.db.CreateDiary(mDiary, Utils.sCategoryId, Utils.sEmotionId);
        this.mDiary = Utils.db.getDiary(diaryId);
        Utils.showToast(this, getString(R.string.diary_07));
        // Files added and then removed while editing are deleted once the new row is stored.
        editor.deleteUnusedFiles();
    }

    /**
     * Writes the edited fields into the existing row with the selected category and emotion.
     */
    private void UpdateDiaryAction() {
        setDiary(mDiary);
        Utils.db.updateDiary(mDiary, Utils.sCategoryId, Utils.sEmotionId);
        Utils.showToast(this, getString(R.string.diary_05));
        editor.deleteUnusedFiles();
    }

    /**
     * Copies the header, the editor content and the style into a Diary. dataStr must already hold
     * the editor HTML from buildEditData, which each save path does first.
     */
    public void setDiary(Diary mDiary) {
        mDiary.setYear(d_year.getText().toString());
        mDiary.setMonth(d_month.getText().toString());
        mDiary.setDay(d_day.getText().toString());
        // Time follows getSaveTime's order: dialog time, stored time, now.
        mDiary.setTime(getSaveTime());
        mDiary.setTitle(getSaveTitle());
        // The full editor HTML is stored in note 1, and note 2 holds the editor's note string
        // built with argument 0.
        mDiary.setNote_01(dataStr);
        mDiary.setNote_02(editor.itemNoteString(0));
        mDiary.setPhotograph_01(editor.itemPhotoData());
        mDiary.setPhotograph_02(editor.itemDrawingData());
        mDiary.setPrimaryPhoto(editor.itemFileData());
        mDiary.setVideoPath(editor.itemVideoData());
        mDiary.setAudioName(editor.itemAudioData());
        mDiary.setMapPath(editor.itemMapData());
        mDiary.setLocation(editor.itemLocation());
        mDiary.setVideoTitle(editor.itemVideoTitle());
        // Tags are stored in the serialised "―a―b―" form in note 0.
        mDiary.setNote_00(getSaveTagString());
        mDiary.setWeather(sWeather);
        // The star is stored as a decimal string, which editDiaryData later parses back.
        mDiary.setStar(String.valueOf(sStar));
        mDiary.setBgColor(Utils.bgColor);
        mDiary.setTextColor(Utils.txtColor);
        mDiary.setTextAlign(Utils.txtAlign);
        mDiary.setFont(sFontStr);
        mDiary.setTimestampColor(timestampColor);
        mDiary.setWeatherCondition(currentWeather);
    }

    /**
     * With note_ask on, the back key saves at once as the save button would; otherwise the user is
     * asked.
     */
    private void onMemoBackAction() {
        if (Utils.pref.getBoolean("note_ask", false)) {
            onCheckedDiaryAction();
        } else {
            onCheckedBackAction();
        }
    }

    /**
     * Handles the save button. Existing diaries (modes 1 and 11) go back unchanged, refuse to save
     * an empty entry with a toast, or save. New entries finish without saving when empty, or save.
     */
    private void onCheckedDiaryAction() {
        // The current editor HTML is built first because both the comparison and the save read
        // dataStr.
        dataStr = editor.buildEditData();
        if (mode == 1 || mode == 11) {
            if (isEqualsData()) {
                onBackAction();
            } else {
                if (isEmptyData())
                    Utils.showToast(this, getString(R.string.diary_06));
                else
                    SaveDiaryVideo();
            }
        } else {
            // An empty new entry is dropped without a prompt.
            if (isEmptyData())
                nfinish();
            else
                SaveDiaryVideo();
        }
    }

    private void onCheckedBackAction() {
        // Handles back while editing: unchanged diaries go back quietly, an emptied existing diary
        // offers deletion, and any other change asks whether to save.
        dataStr = editor.buildEditData();
        if (mode == 1 || mode == 11) {
            if (isEqualsData()) {
                onBackAction();
            } else if (isEmptyData()) {
                showEmptyNoteDialog();
            } else {
                // For an existing diary the discard button runs doNotSaveClickListener, which
                // reloads the stored version.
                mCustomDialog = new CustomDialog(this, getString(R.string.title_15),
                        getString(R.string.diary_29),
                        getString(R.string.dialog_06),
                        getString(R.string.dialog_07),
                        doNotSaveClickListener,
                        diarySaveClickListener);
                mCustomDialog.show();
            }
        } else {
            if (isEmptyData()) {
                nfinish();
            } else {
                // For a new entry the discard button runs cancelSaveClickListener, which deletes
                // the files it added and closes.
                mCustomDialog = new CustomDialog(this, getString(R.string.diary_19),
                        getString(R.string.diary_28),
                        getString(R.string.dialog_06),
                        getString(R.string.dialog_07),
                        cancelSaveClickListener,
                        diarySaveClickListener);
                mCustomDialog.show();
            }
        }
    }

    /**
     * Confirming deletes the diary through deleteClickListener; cancelling keeps the user in the
     * editor.
     */
    private void showEmptyNoteDialog() {
        mCustomDialog = new CustomDialog(this, getString(R.string.diary_10),
                getString(R.string.memo_107),
                getString(R.string.dialog_05),
                getString(R.string.dialog_01),
                deleteClickListener, dismissClickListener);
        mCustomDialog.show();
    }

    /**
     * Discards a new entry: files it inserted are deleted and the screen closes.
     */
    public View.OnClickListener cancelSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCustomDialog.dismiss();
            editor.deleteInsertFiles();
            nfinish();
        }
    };

    /**
     * Discards changes to an existing diary: added files are deleted, then in mode 0 or 1 the page
     * is rebuilt from the stored diary in view mode; other modes close the screen.
     */
    public View.OnClickListener doNotSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            editor.deleteAddFiles();
            if (isRegularMode()) {
                editor.removeChildViews();
                ViewDiary(mDiary);
                viewMemoAction();
                toolbarFlipAnimation();
            } else {
                nfinish();
            }
        }
    };

    /**
     * Saves after the user confirms in the prompt.
     */
    public View.OnClickListener diarySaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            SaveDiaryVideo();
        }
    };

    /**
     * Empty means a blank title and an editor that reports no content.
     */
    private boolean isEmptyData() {
        return d_title.getText().toString().trim().isEmpty() && editor.isEmptyData();
    }

    /**
     * Tells whether the entry differs from the stored diary. dataStr must already be built, and
     * every part below must match.
     */
    private boolean isEqualsData() {
        // Current title and HTML are compared against the stored title and the editor's mHtml.
        String preData = getSaveTitle() + dataStr;
        String nextData = mDiary.getTitle() + editor.mHtml;

        // Tags are reduced to bare markers, so attribute changes are detected only through the
        // color declarations compared next; the tags string, category, emotion, header and style
        // must also match.
        return replaceTag(preData).equals(replaceTag(nextData)) &&
                Utils.equalLists(getCssPatternArray(preData), getCssPatternArray(nextData)) &&
                getSaveTagString().equals(mDiary.getNote_00()) &&
                (mCategory == null || Utils.sCategoryId == mCategory.getId()) &&
                (Utils.isDisableEmotion || mEmotion == null || Utils.sEmotionId == mEmotion.getId()) &&
                equalsHeaderData() && equalsBgText();
    }

    private void checkUpdateFile() {
    }

    /**
     * Splits both strings on the "〔∵〕" marker, keeps entries starting with the pattern, drops
     * their five-character prefix, and compares the lists in order. An empty pattern counts as
     * equal.
     */
    private boolean isEqualFiles(String patternStr, String source, String target) {
        if (TextUtils.isEmpty(patternStr)) return true;
        ArrayList<String> sourceList = new ArrayList<>();
        ArrayList<String> targetList = new ArrayList<>();
        if (!Utils.isEmpty(source)) {
            for (String htmlStr : source.split("〔∵〕")) {
                if (htmlStr.startsWith(patternStr)) {
                    sourceList.add(htmlStr.substring(5));
                }
            }
        }
        if (!Utils.isEmpty(target)) {
            for (String htmlStr : target.split("〔∵〕")) {
                if (htmlStr.startsWith(patternStr)) {
                    targetList.add(htmlStr.substring(5));
                }
            }
        }
        return sourceList.equals(targetList);
    }

    /**
     * An img tag counts as content. Otherwise the html is empty when nothing but tags, &nbsp; and
     * whitespace remains.
     */
    private boolean isEmptyHtmlText(String html) {
        // null and "" both count as empty.
        if (!TextUtils.isEmpty(html)) {
            Pattern pattern = Pattern.compile("<img[^>]*src=[\"']([^\"^']*)");
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                return false;
            } else {
                // For example "<p>&nbsp; </p>" reduces to "" and counts as empty, while any img
                // tag with a src counts as content.
                html = html.replaceAll("<[^>]*>", "")
                        .replaceAll("&nbsp;", "")
                        .replaceAll("\\s", "");
                return TextUtils.isEmpty(html);
            }
        }
        return true;
    }

    /* reduce opening and closing tags to bare markers so only the tag structure is compared */
    private String replaceTag(String html) {
        // For example '<span style="color:red;">a</span>' becomes "<>a</>", so text and tag
        // structure are compared without attributes.
        return html.replaceAll("<([a-zA-Z]+)(\\s[a-zA-Z]*=[^>]*)?(\\s)*" + ">", "<>")
                .replaceAll("</([a-zA-Z]+)?>", "</>");
    }

    /**
     * Collects every color declaration in the HTML in order, e.g. "color: red;". The pattern is
     * not anchored, so "background-color" declarations match as well.
     */
    private ArrayList<String> getCssPatternArray(String html) {
        ArrayList<String> cssArray = new ArrayList<>();
        if (!TextUtils.isEmpty(html)) {
            String cssPattern = "color\\s*:\\s*(\\S*);";
            Pattern pattern = Pattern.compile(cssPattern);
            Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                // group(0) keeps the whole declaration, property name included.
                cssArray.add(matcher.group(0));
            }
        }
        return cssArray;
    }

    public boolean equalsHeaderData() {
        String preData, nextData;
        // Dates are compared in the same unseparated form as mDate.
        preData = mDiary.getYear() + mDiary.getMonth() + mDiary.getDay();
        nextData = d_year.getText().toString() + d_month.getText().toString() + d_day.getText().toString();
        if (!preData.equals(nextData)) return false;
        preData = mDiary.getTime() + mDiary.getWeather() + mDiary.getStar();
        // The star is an int here and a string in the diary, so 0 and "0" compare equal after
        // concatenation.
        nextData = getSaveTime() + sWeather + sStar;
        return preData.equals(nextData);
    }

    /**
     * Compares background, text color, alignment, font and timestamp color as one joined string.
     */
    public boolean equalsBgText() {
        String preData, nextData;
        preData = mDiary.getBgColor() + mDiary.getTextColor() + mDiary.getTextAlign()
                + mDiary.getFont() + mDiary.getTimestampColor();
        nextData = Utils.bgColor + Utils.txtColor + Utils.txtAlign + sFontStr + timestampColor;
        return preData.equals(nextData);
    }

    /**
     * Videos picked from outside the app are copied into the app first; SaveDiaryTask then runs
     * SaveDiaryAction. With no pending videos the save runs at once.
     */
    private void SaveDiaryVideo() {
        if (!editor.emptySaveVideoPaths()) {
            SaveDiaryTask saveTask = new SaveDiaryTask(editor.saveRealVideoPaths, editor.saveVideoNames, save_progress);
            saveTask.execute();
        } else {
            SaveDiaryAction();
        }
    }

    /**
     * Stores the entry by mode: 1 and 11 update the row, 20 creates a copy and closes, and the
     * rest create a new row.
     */
    private void SaveDiaryAction() {
        switch (mode) {
            case 1:
                checkUpdateFile();
                UpdateDiaryAction();
                isUpdateView = true;
                // In mode 0 or 1 the pager stays open, so the adapter is refreshed to redraw from
                // the saved data.
                if (isRegularMode()) { // refresh view
                    mode = 1;
                    rAdapter.notifyDataSetChanged();
                }
                onBackAction();
                break;
            // The copy is a new diary, and the screen closes after saving.
            case 20: // copy
                CreateDiaryAction();
                isUpdateView = true;
                nfinish();
                break;
            // A restored edit of an existing diary; onBackAction closes the screen because mode 11
            // is not a regular mode.
            case 11:
                UpdateDiaryAction();
                isUpdateView = true;
                onBackAction();
                break;
            // Covers new entries in modes 0, 2, 3, 4 and 10. In mode 0 the screen moves to mode 1
            // to keep showing the entry it just created.
            default:
                CreateDiaryAction();
                isUpdateView = true;
                if (isRegularMode()) { // refresh view
                    mode = 1;
                    rAdapter.notifyDataSetChanged();
                }
                onBackAction();
                break;
        }
    }

    /**
     * Today as "yyyy-MM-dd" in Locale.US so digits are ASCII.
     */
    private String getCurrentDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Current time as "HH:mm".
     */
    private String getCurrentTimeFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Current day of month, two digits.
     */
    private String getCurrentDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Returns the third "-" separated part, so "2020-03-07" gives "07"; an empty date gives today.
     */
    private String getMemoDay(String date) {
        return !TextUtils.isEmpty(date) ? date.split("-")[2] : getCurrentDay();
    }

    /**
     * Current time in 12-hour form, e.g. "02:05 pm".
     */
    private String timeViewFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        return sdf.format(new Date()).toLowerCase();
    }

    // 24h time to 12h am/pm time
    private String timeViewFormat(String time) {
        // Converts 24-hour to 12-hour time, e.g. "13:05" gives "01:05 pm"; text that does not
        // parse gives "".
        SimpleDateFormat sdfBefore = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat sdfAfter = new SimpleDateFormat("hh:mm aa", Locale.US);
        try {
            return sdfAfter.format(sdfBefore.parse(time)).toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void ScrollToTop(final ScrollView mView) {
        // Posted so the scroll happens after the page has been laid out.
        mView.post(() -> mView.scrollTo(0, 0));
    }

    /**
     * Copies another scroll view's vertical position, posted to run after layout.
     */
    public void ScrollToY(final ScrollView mView, final ScrollView sView) {
        mView.post(() -> mView.scrollTo(0, sView.getScrollY()));
    }

    /**
     * Used by the arrow slot; scrolling right is what the scroll listener reacts to.
     */
    public void ScrollToRight() {
        menu_scroll.post(() -> menu_scroll.fullScroll(View.FOCUS_RIGHT));
    }

    public void ScrollToLeft() {
        menu_scroll.post(() -> menu_scroll.fullScroll(View.FOCUS_LEFT));
    }

    /**
     * Both calls use the root view, so they do not depend on which field has focus.
     */
    public void showHideKeyboard(boolean mShow) {
        View decor = findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (mShow) {
                imm.showSoftInput(decor, 0);
            } else {
                // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
                imm.hideSoftInputFromWindow(decor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The limit of 5 shown here is the one used for video, drawings, files and locations.
     */
    private void showFileLimitToast() {
        Utils.showToast(this, String.format(getString(R.string.file_28), 5));
    }

    /**
     * Rejects files larger than 200 * 1024 * 1024 = 209715200 bytes with a toast; a 210 MB file
     * fails, a 150 MB file passes.
     */
    private boolean checkFileLengthFromUri(Uri uri) {
        long length = PathUtils.getFileSize(this, uri);
        if (length > 200 * 1024 * 1024) {
            Utils.showToast(this, String.format(getString(R.string.ss_032), "200MB"));
            return false;
        }
        return true;
    }

    /**
     * Modes 0 and 1 keep the pager and switch between view and edit; other modes close the screen
     * when done.
     */
    private boolean isRegularMode() {
        return mode == 0 || mode == 1;
    }

    /* Set Editor Toolbar */
    private void prefsEditorBar() {
        // With RICHEDITOR on (the default) the formatting bar is opened when editing starts; the
        // toggle assumes it is closed at that point.
        if (Utils.pref.getBoolean("RICHEDITOR", true)) {
            toggleEditorBar();
        }
    }

    private void toggleEditorBar() {
        // Open palette and size picker are closed first so they are not left behind when the bar
        // hides.
        editorBar.hideColorPalette();
        editorBar.hideFontSizePicker();
        // Flips the state; menu slot 1 is drawn as selected while the bar is open.
        isShowEditorBar = !isShowEditorBar;
        showHideEditorBar(isShowEditorBar, editorBar);
        menuItem_01.setSelected(isShowEditorBar);
    }

    public void showHideEditorBar(boolean mShow, View view) {
        if (mShow) {
            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up_pager);
            view.startAnimation(anim);
            editor_line.startAnimation(anim);
        } else {
            view.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down_pager);
            view.startAnimation(anim);
            editor_line.startAnimation(anim);
        }
        // The divider line follows the bar's visibility.
        editor_line.setVisibility(editorBar.getVisibility());
    }

    /**
     * Sets up the font size bar around the preferred size, from 60% to 140% of it: size 16 gives a
     * minimum of round(9.6) = 10 and a maximum of round(22.4) = 22.
     */
    private void setFontSizeListener() {
        int fontSize = Utils.getPrefsFontSize();
        fontSizeSeekBar.setProgress(fontSize);
        fontSizeSeekBar.thumbColor(ContextCompat.getColor(this, R.color.s_cyan));
        double size = fontSize;
        fontSizeSeekBar.setMax(Math.round(1.4 * size));
        fontSizeSeekBar.setMin(Math.round(size * 0.6));
        fontSizeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                /* the thumb is cyan at the default size, orange otherwise */
                boolean isDefault = seekParams.progress == fontSize;
                // The style learns whether the size equals the preferred one, and the thumb turns
                // cyan at that size and orange elsewhere.
                editorBar.getFontSizeStyle().onFontSizeChange(seekParams.progress, isDefault);
                fontSizeSeekBar.thumbColor(ContextCompat.getColor(TagNAddActivity.this,
                        isDefault ? R.color.s_cyan : R.color.orange_01));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    /**
     * Color of the toolbar for the current day or night theme.
     */
    private int dayNightToolbarColor() {
        return ContextCompat.getColor(this, ThemeUtils.getThemeColor(this));
    }

    /**
     * Fades one view in and another out; either may be null when only one of them changes.
     */
    public void crossFadeVisibleAnimation(View shown, View hidden) {
        if (shown != null) {
            shown.setVisibility(View.VISIBLE);
            shown.startAnimation(AnimationUtils.loadAnimation(this, R.anim.n_fade_in));
        }
        if (hidden != null) {
            hidden.setVisibility(View.GONE);
            hidden.startAnimation(AnimationUtils.loadAnimation(this, R.anim.n_fade_out));
        }
    }

    /**
     * Supplies the diary pages and follows page changes, keeping the selected position used to
     * find pages by tag.
     */
    public class rMemoAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * pos is the selected page, preposition the page where the last drag started.
         */
        int pos = 0, preposition = 0;
        LayoutInflater mInflater;

        public rMemoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // View mode shows the whole list; all other modes show one page.
            return mode == 1 ? mDiaryArray.size() : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembers the page at the start of a drag so media on it can be stopped once another
            // page is selected.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                preposition = rPager.getCurrentItem();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Loads the newly selected diary before the old page's media is released.
            pageSelectedAction(position);
            /* stop media on the page that was left */
            RichTextEditor editor_preview = (RichTextEditor) rPager.findViewWithTag(preposition + "_editor");
            // The page that was left may already be gone, so a missing editor is skipped.
            if (editor_preview != null) {
                editor_preview.releaseAllVideos();
                editor_preview.releaseAllAudios();
                editor_preview.pauseAllYoutube();
            }
        }

        /**
         * Builds one page. Because the shared view fields are rebound here, after creating
         * neighbours they may point at an offscreen page, which is why other methods look views up
         * by tag first.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.tagn_add_editor, null);
            FindViewRDiary(view);
            // Tags such as "3_editor" let later code find a page's views by position.
            SetTagViewRDiary(position);

            // The mode decides what fills the page: a copy, a stored diary, a restored draft, or a
            // new entry.
            switch (mode) {
                case 20:
                    // Copy mode fills the page from the current diary with today's date.
                    savedCopy();
                    break;
                case 1:
                    Diary rDiary = mDiaryArray.get(position);
                    ViewDiary(rDiary);
                    ScrollToTop(editor);
                    // The first page at position 0 gets no selection event, so its diary is loaded
                    // here once.
                    if (is0pos) {
                        pageSelectedAction(position);
                        is0pos = false;
                    }
                    break;
                // Drafts saved by the autosave, mode 10 for a new entry and 11 for an existing
                // diary, are restored in edit mode.
                case 10:
                case 11:
                    savedFields();
                    break;
                default:
                    NewDiary();
                    break;
            }
            // Inserted at index 0 of the container; the pager orders pages by position itself.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The diary is reread from the database by id, so the page uses the latest stored version
         * rather than the list copy.
         */
        private void pageSelectedAction(int position) {
            pos = position;
            diaryId = mDiaryArray.get(position).getID();
            mDiary = Utils.db.getDiary(diaryId);
        }

        private int currentPosition() {
            return pos;
        }
    }

    /**
     * Switches the toolbar to view mode. The draft is cleared and the autosave stopped because
     * nothing is being edited.
     */
    public void viewMemoAction() {
        rPager.setPagingEnabled(true);
        action_title.setText(getString(R.string.title_02));
        action_nav.setImageResource(R.drawable.ic_action_back);
        action_01.setImageResource(R.drawable.ic_action_edit);
        action_02.setImageResource(R.drawable.ic_action_photoview);
        action_03s.setVisibility(View.GONE);
        header_block.setVisibility(View.VISIBLE);
        editMode = false;
        // Static flag read elsewhere in the app; false in view mode.
        Utils.editUrl = false;
        clearSavedTimer();
    }

    /**
     * Switches the toolbar to edit mode and starts the autosave; swiping is disabled so the edited
     * page stays current.
     */
    private void editMemoAction() {
        rPager.setPagingEnabled(false);
        // An existing diary gets the edit title and a back arrow; a new entry gets the new title
        // and a close icon.
        if (mDiary != null) {
            action_title.setText(getString(R.string.title_15));
            action_nav.setImageResource(R.drawable.ic_action_back);
        } else {
            action_title.setText(getString(R.string.title_00));
            action_nav.setImageResource(R.drawable.ic_action_close);
        }
        action_01.setImageResource(R.drawable.ic_action_save);
        action_02.setImageResource(R.drawable.ic_action_photo);

        /* timestamp */
        isAlwaysTimestamp = Utils.pref.getBoolean("ALWAYS_TIMESTAMP", false);
        // The timestamp button shows when ALWAYS_TIMESTAMP is set or the feature has been used
        // before.
        action_03s.setVisibility(isAlwaysTimestamp || isTimestamp ? View.VISIBLE : View.GONE);
        timestampButtonColor();

        header_block.setVisibility(View.GONE);
        editMode = true;
        Utils.editUrl = true;
        // The autosave starts from here, since edit mode is now set.
        scheduleTimerTask();
    }

    /**
     * Each request code repeats the action that asked for permission once it is granted; denials
     * do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9204) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AddPhoto();
            }
        } else if (requestCode == 9202) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                menuCamera();
            }
        } else if (requestCode == 9205) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addVideo();
            }
        } else if (requestCode == 9203) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                menuVideoCam();
            }
        } else if (requestCode == 9219) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MenuPrint();
            }
        } else if (requestCode == 9206) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addAudio();
            }
        } else if (requestCode > 10000 || requestCode == 9209 || requestCode == 9210) {
            // Codes above 10000 and the two location codes share this branch; among the high codes
            // only 10002 has an action.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 9209:
                        addLocation();
                        break;
                    case 9210:
                        weatherLocation();
                        break;
                    // A location permission granted from the editor inserts an empty location
                    // entry.
                    case 10002:
                        editor.insertLocation("");
                        break;
                }
            }
        }
    }

    /**
     * Toasts may be requested from other threads, so the toast is posted to the UI thread.
     */
    public void showToastOnUiThread(String message) {
        runOnUiThread(() -> Toast.makeText(TagNAddActivity.this, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * True when the header date text differs from the date captured at load, e.g. mDate "202037"
     * against the text "202038".
     */
    public boolean isUpdateDate() {
        return !(d_year.getText().toString() + d_month.getText().toString() + d_day.getText().toString()).equals(mDate);
    }

    /**
     * Joins the header year, month and day with "-" and adds the save time.
     */
    public String currentDateTime() {
        String year = d_year.getText().toString();
        String month = Utils.doubleString(d_month.getText().toString());
        String day = Utils.doubleString(d_day.getText().toString());
        String time = getSaveTime();
        return year + "-" + month + "-" + day + " " + time;
    }

    /**
     * Sets the sync flags nfinish returns. New entries flag any media type they contain; existing
     * diaries flag a type when its list differs between dataStr and editor.mHtml.
     */
    public void isSyncFromHtml() {
        if (editor != null) {
            if (mode != 1 && mode != 11) {
                isSyncPhoto = !editor.isEmptyPhoto();
                isSyncVideo = !editor.isEmptyVideo();
                isSyncAudio = !editor.isEmptyAudio();
                isSyncFile = !editor.isEmptyFile();
            } else {
                ArrayList<String> preArray, nextArray;
                preArray = videoSyncFromHtml(dataStr);
                nextArray = videoSyncFromHtml(editor.mHtml);
                isSyncVideo = !Utils.equalLists(preArray, nextArray);
                preArray = imageSyncFromHtml(dataStr);
                nextArray = imageSyncFromHtml(editor.mHtml);
                // A video change also flags photos.
                isSyncPhoto = isSyncVideo || !Utils.equalLists(preArray, nextArray);
                preArray = audioSyncFromHtml(dataStr);
                nextArray = audioSyncFromHtml(editor.mHtml);
                isSyncAudio = !Utils.equalLists(preArray, nextArray);
                preArray = fileSyncFromHtml(dataStr);
                nextArray = fileSyncFromHtml(editor.mHtml);
                isSyncFile = !Utils.equalLists(preArray, nextArray);
            }
            // A non-default font used by at most one diary is flagged for sync.
            isSyncFont = false;
            if (!sFontStr.equals("Default")) {
                int count = Utils.db.getUseFontCount(sFontStr);
                if (count <= 1) {
                    isSyncFont = true;
                }
            }
        }
    }

    /**
     * Lists image references: entries with "〔img〕" or "〔dwg〕" give the text after their
     * five-character prefix, and "〔map〕" entries give the second "―" field, e.g. "〔map〕A―B―C"
     * gives "B".
     */
    public ArrayList<String> imageSyncFromHtml(String text) {
        ArrayList<String> mArray = new ArrayList<>();
        if (!Utils.isEmpty(text)) {
            for (String htmlStr : text.split("〔∵〕")) {
                if (htmlStr.startsWith("〔img〕") || htmlStr.startsWith("〔dwg〕")) {
                    String url = htmlStr.substring(5);
                    mArray.add(url);
                } else if (htmlStr.startsWith("〔map〕")) {
                    String url = htmlStr.substring(5).split("―")[1];
                    mArray.add(url);
                }
            }
        }
        return mArray;
    }

    /**
     * Lists the text after the "〔rec〕" prefix of each entry.
     */
    public ArrayList<String> audioSyncFromHtml(String text) {
        ArrayList<String> mArray = new ArrayList<>();
        if (!Utils.isEmpty(text)) {
            for (String htmlStr : text.split("〔∵〕")) {
                if (htmlStr.startsWith("〔rec〕")) {
                    String url = htmlStr.substring(5);
                    mArray.add(url);
                }
            }
        }
        return mArray;
    }

    /**
     * Lists the text after the "〔fil〕" prefix of each entry.
     */
    public ArrayList<String> fileSyncFromHtml(String text) {
        ArrayList<String> mArray = new ArrayList<>();
        if (!Utils.isEmpty(text)) {
            for (String htmlStr : text.split("〔∵〕")) {
                if (htmlStr.startsWith("〔fil〕")) {
                    String url = htmlStr.substring(5);
                    mArray.add(url);
                }
            }
        }
        return mArray;
    }

    /**
     * Lists video references from entries starting with "〔vid〕".
     */
    public ArrayList<String> videoSyncFromHtml(String text) {
        ArrayList<String> mArray = new ArrayList<>();
        if (!Utils.isEmpty(text)) {
            for (String htmlStr : text.split("〔∵〕")) {
                if (htmlStr.startsWith("〔vid〕")) {
                    String url;
                    if (htmlStr.contains("〔%〕")) {
                        // With the "〔%〕" separator the part before it, after the prefix, is kept;
                        // "〔vid〕a〔%〕b" gives "a".
                        url = htmlStr.substring(5).split("〔%〕", -1)[0];
                    } else {
                        // Without the separator the whole entry is kept, prefix included.
                        url = htmlStr;
                    }
                    mArray.add(url);
                }
            }
        }
        return mArray;
    }

    /**
     * Writes the edit in progress to the draft store. Called by the timer, by onPause and in the
     * restart path of onConfigurationChanged through onPause.
     */
    public void savedDiaryTempData() {
        // Nothing is saved outside edit mode or after nfinish, which has already cleared the
        // draft.
        if (!editMode || isFinishing) return;
        // The clear is only staged on the shared editor and takes effect with the next apply, such
        // as the one in savedDiaryState.
        edit.clear();
        if (editor == null || isEmptyData()) return;
        // dataStr is refreshed so both the comparison and the stored HTML use the current editor
        // content.
        dataStr = editor.buildEditData();
        // New entries store mode 10 with every field.
        if (mode != 1 && mode != 11) {
            edit.putInt("mode", 10);
            savedDiaryState();
        } else if (mDiary != null && !isEqualsData()) {
            // Existing diaries store mode 11 and their id only when something changed; an
            // unchanged diary stores nothing.
            edit.putInt("mode", 11);
            edit.putInt("diaryId", mDiary.getID());
            savedDiaryState();
        }
    }

    /**
     * The autosave step run on the main thread.
     */
    public Runnable mUpdateTimerTask = () -> savedDiaryTempData();

    public void scheduleTimerTask() {
        // Cancelled first so repeated calls from onResume and editMemoAction never leave two
        // timers running.
        cancelTimerTask();
        if (editMode) {
            mTimer = new Timer();
            // The first save comes one interval after scheduling and then every interval, e.g.
            // every 15000 ms.
            mTimer.schedule(new DiaryTimerTask(), TIME_INTERVAL, TIME_INTERVAL);
        }
    }

    public void cancelTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
            // Timer.cancel does not remove a run already posted to the handler, so pending posts
            // are removed too.
            mHandler.removeCallbacks(mUpdateTimerTask);
            mTimer = null;
        }
    }

    /**
     * Runs on the timer's own thread and hands the save to the main thread, where the views can be
     * read.
     */
    public class DiaryTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(mUpdateTimerTask);
        }
    }

    /**
     * Clears the draft and stops the timer; used when leaving edit mode and when finishing.
     */
    public void clearSavedTimer() {
        clearSaved();
        cancelTimerTask();
    }

    /**
     * Applies the clear, so the draft store is empty afterwards.
     */
    private void clearSaved() {
        edit.clear();
        edit.apply();
    }

    public void initSavedPreferences() {
        // Mode 0 is MODE_PRIVATE.
        saved = getSharedPreferences("savedState", 0);
        edit = saved.edit();
        // The preference is in seconds, so the default 15 becomes 15000 ms.
        TIME_INTERVAL = Utils.pref.getInt("tempSaveSec", 15) * 1000;
    }

    /**
     * Writes every header and style value plus the title and body HTML; the keys match those read
     * back in savedFields and savedHeaderData.
     */
    public void savedDiaryState() {
        edit.putString("year", d_year.getText().toString());
        edit.putString("month", d_month.getText().toString());
        edit.putString("day", d_day.getText().toString());
        edit.putString("weather", sWeather);
        edit.putInt("star", sStar);
        edit.putString("title", d_title.getHtml());
        edit.putString("html", dataStr);
        edit.putLong("categoryId", Utils.sCategoryId);
        edit.putLong("emotionId", Utils.sEmotionId);
        edit.putString("time", Utils.eTime);
        edit.putString("txtColor", Utils.txtColor);
        edit.putString("txtAlign", Utils.txtAlign);
        edit.putString("bgColor", Utils.bgColor);
        edit.putString("fontStr", sFontStr);
        edit.putString("timestampColor", timestampColor);
        edit.putString("currentWeather", currentWeather);
        // This apply also commits the clear staged by savedDiaryTempData.
        edit.apply();
    }

    /**
     * Restores a draft into the current page in edit mode. Mode 11 also reloads the stored diary
     * so comparisons and updates target it.
     */
    public void savedFields() {
        String html = "";
        if (this.mode == 11) {
            // A diary that no longer exists turns the draft into a new entry (mode 10).
            mDiary = Utils.db.getDiary(saved.getInt("diaryId", 1));
            if (mDiary == null) {
                this.mode = 10; // diary null
            } else {
                html = HtmlUtils.getDiaryHtml(mDiary);
            }
        }

        /* Header */
        Utils.sCategoryId = saved.getLong("categoryId", -1);
        // Missing ids come back as -1.
        Utils.sEmotionId = saved.getLong("emotionId", -1);
        Utils.eTime = saved.getString("time", "");
        Utils.txtColor = saved.getString("txtColor", "black");
        Utils.txtAlign = saved.getString("txtAlign", "left");
        Utils.bgColor = saved.getString("bgColor", "white");
        sWeather = saved.getString("weather", "ic_weather_sunny");
        sStar = saved.getInt("star", 0);
        timestampColor = saved.getString("timestampColor", "timestamp_01");
        currentWeather = saved.getString("currentWeather", "");

        /* Saved Font */
        sFontStr = saved.getString("fontStr", "Default");
        // The draft's font; "Default" when none was stored.
        Typeface mTypeface = Utils.getStringTypeface(sFontStr);

        /* Text Color */
        int mTextColor = R.color.black_01;
        // Text color name plus "_01", as in ViewDiary, e.g. "black_01".
        try {
            String Color = Utils.txtColor;
            String colorStr = Color + "_01";
            mTextColor = getResources().getIdentifier(colorStr, "color", getPackageName());
        } catch (Resources.NotFoundException e) {
        }

        /* Saved Alignment */
        int mGravity = 0;
        // Same alignment mapping as ViewDiary: unknown values align to the start.
        String alignment = Utils.txtAlign;

        switch (alignment) {
            case "center":
                mGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                mGravity = Gravity.END;
                break;
            case "left":
            default:
                mGravity = Gravity.START;
                break;
        }

        // The header is restored before the editor so the title uses the restored font and color.
        savedHeaderData(mTypeface, mTextColor);

        /* Set RichEditor Data */
        editor.setAreData(mTypeface, mTextColor, mGravity, Utils.bgColor, timestampColor);
        // The formatting toolbar is attached because the draft opens in edit mode.
        editor.setActivity(this);
        setUpAreToolbar();
        // The draft HTML wins; the stored diary's HTML is the fallback when no draft HTML is
        // saved.
        editor.restoreDecoData(saved.getString("html", html), true);
        editor.editMode();

        /* Set Editor Toolbar */
        prefsEditorBar();
    }

    /**
     * Restores the header from the draft; date fields missing from the draft default to today.
     */
    public void savedHeaderData(Typeface mTypeface, int mTextColor) {
        int week;
        String year, month, day;
        GregorianCalendar calendar = new GregorianCalendar();
        // Month defaults are one-based, matching the stored header text.
        year = saved.getString("year", String.valueOf(calendar.get(Calendar.YEAR)));
        month = saved.getString("month", String.valueOf(calendar.get(Calendar.MONTH) + 1));
        day = saved.getString("day", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        d_year.setText(year);
        d_month.setText(month);
        d_day.setText(day);

        // The weekday is computed from the restored date, not stored.
        week = getWeek(year, month, day);
        setWeek(d_week, week);
        setDateColor(d_month, d_day, week);
        setHolidayDate(year, month, day, d_month, d_day);
        setDateTypeface();

        d_year.setTypeface(mTypeface);
        d_week.setTypeface(mTypeface);
        d_text.setTypeface(mTypeface);
        int resourceId = getResources().getIdentifier(sWeather, "drawable", getPackageName());
        d_weather.setImageResource(resourceId);

        setBgColor(Utils.bgColor);
        // The star comes back through its string form so the same drawing rules apply.
        setStarColor(String.valueOf(sStar), Utils.bgColor);

        if (Utils.isDisableEmotion) {
            disableEmotion();
        } else {
            // Emotion and category are looked up by the ids restored into Utils.
            Emotion mEmotion = Utils.db.getEmotion(Utils.sEmotionId);
            int EmotionId = getResources().getIdentifier(mEmotion.getEmotionIcon(), "drawable", getPackageName());
            d_emoji.setImageResource(EmotionId);
            int colorId = getResources().getIdentifier(mEmotion.getEmotionColor(), "drawable", getPackageName());
            d_emoji.setBackgroundResource(colorId);
        }
        Category mCategory = Utils.db.getCategory(Utils.sCategoryId);
        int CategoryId = getResources().getIdentifier(mCategory.getCategoryImage(), "drawable", getPackageName());
        d_category_img.setImageResource(CategoryId);
        setCategoryColor(d_category_bg, mCategory.getCategoryColor());

        d_title.setTypeface(mTypeface);
        d_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getPrefsFontSize());
        d_title.setTextColor(ContextCompat.getColor(this, mTextColor));
        // The title HTML is restored with its formatting.
        HtmlUtils.setHtmlText(d_title, saved.getString("title", ""));
    }

    /**
     * Fills the page with a copy of the current diary for saving as a new entry: its style,
     * category, emotion and content are kept, and the date and weather are reset to now.
     */
    public void savedCopy() {
        // Copies the source diary's style and selections into the fields and Utils statics that
        // the save will use.
        editDiaryData();

        /* Header */
        String mBgColor = TextUtils.isEmpty(mDiary.getBgColor()) ? Utils.COLOR_00C : mDiary.getBgColor();
        // Same defaults as ViewDiary for an empty background and timestamp color.
        String d_timestampColor = TextUtils.isEmpty(mDiary.getTimestampColor()) ? "timestamp_01" : mDiary.getTimestampColor();
        Typeface mTypeface = Utils.getStringTypeface(mDiary.getFont());
        int mTextColor = R.color.black_01;
        try {
            String Color = TextUtils.isEmpty(mDiary.getTextColor()) ? "black" : mDiary.getTextColor();
            String colorStr = Color + "_01";
            mTextColor = getResources().getIdentifier(colorStr, "color", getPackageName());
        } catch (Resources.NotFoundException e) {
        }

        /* Alignment */
        String alignment = TextUtils.isEmpty(mDiary.getTextAlign()) ? "left" : mDiary.getTextAlign();

        int mGravity;
        switch (alignment) {
            case "center":
                mGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                mGravity = Gravity.END;
                break;
            case "left":
            default:
                mGravity = Gravity.START;
                break;
        }
        String preDate, year, month, day;
        // The source date is kept so isUpdateDate can report that the copy has a new date.
        preDate = mDiary.getYear() + mDiary.getMonth() + mDiary.getDay();
        GregorianCalendar calendar = new GregorianCalendar();
        // The copy's date is today.
        year = String.valueOf(calendar.get(Calendar.YEAR));
        month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        // Changing mDiary here also changes the source diary object, which is dropped at the end
        // of this method.
        mDiary.setYear(year);
        mDiary.setMonth(month);
        mDiary.setDay(day);
        // The time-of-day icon replaces the source weather before being stored in the copy.
        defaultWeather();
        mDiary.setWeather(sWeather);

        // Starts a live weather lookup for the copy when allowed.
        setWeather();
        // viewHeaderData overwrites mDate with today's date.
        viewHeaderData(mDiary, mTypeface, mTextColor);
        // Set back to the source date after viewHeaderData, so the caller learns the date moved.
        mDate = preDate;

        // The editor uses the copied style values.
        editor.setAreData(mTypeface, mTextColor, mGravity, mBgColor, d_timestampColor);
        editor.setActivity(this);
        setUpAreToolbar();
        editor.restoreDecoData(HtmlUtils.getDiaryHtml(mDiary), false);
        // Editing starts at once so the copy can be adjusted before saving.
        editor.editMode();

        /* Set Editor Toolbar */
        prefsEditorBar();

        /* the copy is saved as a new diary */
        mDiary = null;
    }

    /**
     * Saves the pager state only in view mode (mode 1) with a diary loaded; in edit mode only when
     * nothing has changed, leaving changed edits to the draft autosave.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mode == 1 && mDiary != null) {
            if (editMode) {
                if (editor != null) {
                    dataStr = editor.buildEditData();
                    // Changes would be lost on restore, so the state is only kept when the diary
                    // is unchanged.
                    if (isEqualsData()) savedOutState(outState);
                }
            } else {
                savedOutState(outState);
            }
        }
    }

    /**
     * Saves the ids of all shown diaries and the current position instead of the diary objects;
     * they are reloaded from the database on restore.
     */
    private void savedOutState(Bundle outState) {
        ArrayList<Integer> mDiaryIdArray = new ArrayList<>();
        int mDiaryPosition = 0;
        if (!mDiaryArray.isEmpty()) {
            for (Diary diary : mDiaryArray) mDiaryIdArray.add(diary.getID());
            // The position comes from the adapter, which follows page selection.
            mDiaryPosition = rAdapter.currentPosition();
        }
        outState.putIntegerArrayList("mDiaryIdArray", mDiaryIdArray);
        outState.putInt("mDiaryPosition", mDiaryPosition);
        // Kept so a camera result can still be handled after recreation.
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Rebuilds the pager in view mode from saved ids; without ids it falls back to the normal
     * start.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {

        ArrayList<Integer> mDiaryIdArray = savedInstanceState.getIntegerArrayList("mDiaryIdArray");
        int mDiaryPosition = savedInstanceState.getInt("mDiaryPosition", 0);
        if (mDiaryIdArray != null) {
            for (int diaryId : mDiaryIdArray) {
                Diary diary = Utils.db.getDiary(diaryId);
                // Diaries deleted in the meantime are skipped, so the list may be shorter than
                // before.
                if (diary != null) mDiaryArray.add(diary);
            }
            // Restored screens always start in view mode.
            mode = 1; // init View Mode
            rMemoPager(mDiaryPosition);
            viewMemoAction();
        } else {
            initUI();
        }
        // Restored in both branches.
        fileUri = (Uri) savedInstanceState.getParcelable("file_uri");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on API 28 and newer, and only when the app follows the system theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Utils.pref.getBoolean("THEME_SYSTEM", true)) {
                // Nothing happens unless dark mode actually changed since the screen started.
                if (isDarkTheme != ThemeUtils.isDarkTheme(this)) {
                    // Tells setWeather not to start a new weather lookup on the recreated screen.
                    Utils.savePrefs("noSync", true);
                    Utils.isReStart = true;
                    // Edits restart the activity with a restore mode; finish triggers onPause,
                    // which saves the draft that instantiateItem later restores.
                    if (editMode) {
                        Intent intent = getIntent();
                        // Modes 1 and 11 edit an existing diary and restart as 11, restored from
                        // the temp save. Every other edit restarts as 10, a new diary.
                        int mode = this.mode == 1 || this.mode == 11 ? 11 : 10;
                        intent.putExtra("memo_mode", mode);
                        // Finishing before starting keeps a single copy of the screen.
                        finish();
                        startActivity(intent);
                    } else {
                        // In view mode a plain recreate is enough, since onSaveInstanceState keeps
                        // the page.
                        recreate();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
        // Restarts the autosave; scheduleTimerTask schedules nothing outside edit mode.
        scheduleTimerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer, then saves once immediately so nothing typed since the last tick is
        // lost.
        cancelTimerTask();
        savedDiaryTempData();
        /* video pause */
        JZVideoPlayer.goOnPlayOnPause();
        // Rebinds editor to the visible page in view mode before pausing audio.
        FindEditor();
        if (editor != null) editor.pauseAllAudios();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes the screen: media is stopped, the draft and timer are cleared, and when data changed
     * the launching intent goes back as the result with the update and sync flags.
     */
    public void nfinish() {
        FindEditor();
        if (editor != null) {
            // Audio players are destroyed and videos stopped so playback does not continue after
            // the screen closes.
            editor.destroyAllAudios();
            editor.stopAllVideos();
        }
        // Clears the static record of the playing embedded video.
        Utils.playingYoutubeVideoId = null;
        clearSavedTimer();
        // Without changes no result is set, so the caller gets its default result.
        if (isUpdateView) {
            isSyncFromHtml();
            // The launching intent is reused as the result, so its original extras travel back as
            // well.
            Intent data = getIntent();
            data.putExtra("isUpdateView", isUpdateView);
            data.putExtra("isUpdateDate", isUpdateDate());
            data.putExtra("isUpdateFile", isUpdateFile);
            data.putExtra("isSyncPhoto", isSyncPhoto);
            data.putExtra("isSyncAudio", isSyncAudio);
            data.putExtra("isSyncVideo", isSyncVideo);
            data.putExtra("isSyncFile", isSyncFile);
            data.putExtra("isSyncFont", isSyncFont);
            setResult(RESULT_OK, data);
        }
        // Set before finish, so the onPause autosave that follows skips saving.
        isFinishing = true;
        finish();
    }

    /**
     * Modes 0 and 1 return to view mode; other modes close.
     */
    private void onBackAction() {
        if (isRegularMode()) {
            backAction();
        } else {
            nfinish();
        }
    }

    /**
     * Leaves edit mode on the same page: the editor becomes read-only, the toolbar flips back and
     * the formatting bar closes if it is open.
     */
    private void backAction() {
        if (editMode) {
            editor.viewMode();
            viewMemoAction();
            toolbarFlipAnimation();
            /* Set Editor Toolbar */
            if (isShowEditorBar) {
                toggleEditorBar();
            }
            // The keyboard is hidden after 100 ms, once the view change has happened.
            Handler handler = new Handler();
            handler.postDelayed(() -> showHideKeyboard(false), 100);
        } else {
            nfinish();
        }
    }

    /**
     * Back closes the top-most layer first: full-screen media, a snackbar, the menu, the
     * formatting bar, the timestamp bar; only then does it leave edit mode or the screen.
     */
    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FindEditor();
                // The editor reports whether it closed a full-screen view; if so, nothing else
                // happens.
                if (editor != null && editor.clearFullScreen()) return;
                if (mSnackBar != null && mSnackBar.isShown()) {
                    mSnackBar.dismiss();
                } else if (menuOpen) {
                    upTopAnimation();
                } else if (isShowEditorBar) {
                    toggleEditorBar();
                } else if (isActionTimestamp) {
                    closeActionTimestamp();
                } else {
                    // In edit mode the user may be asked to save; in view mode the screen closes.
                    if (editMode) {
                        onMemoBackAction();
                    } else {
                        nfinish();
                    }
                }
            }
        });
    }

    /**
     * Binds the shared fields to one page's views. When the month does not come first, the month
     * and day views are swapped, so d_month holds the month while showing it in the other slot.
     */
    private void FindViewRDiary(View view) {
        editor = (RichTextEditor) view.findViewById(R.id.richEditor);
        d_title = (AREditText) view.findViewById(R.id.d_title);
        d_text = (TextView) view.findViewById(R.id.d_text);
        d_year = (TextView) view.findViewById(R.id.d_year);
        if (Utils.isMonthFirst()) {
            d_month = (TextView) view.findViewById(R.id.d_month);
            d_day = (TextView) view.findViewById(R.id.d_day);
        } else {
            d_month = (TextView) view.findViewById(R.id.d_day);
            d_day = (TextView) view.findViewById(R.id.d_month);
        }
        d_week = (TextView) view.findViewById(R.id.d_week);
        d_weather_s = (ImageView) view.findViewById(R.id.d_weather_s);
        d_weather = (ImageView) view.findViewById(R.id.d_weather);
        d_emoji_s = (ImageView) view.findViewById(R.id.d_emotion_s);
        d_emoji = (ImageView) view.findViewById(R.id.d_emotion);
        d_category_img = (ImageView) view.findViewById(R.id.d_category_img);
        d_category_bg = (ImageView) view.findViewById(R.id.d_category_bg);
        d_star = (ImageView) view.findViewById(R.id.d_star);
        d_header_line = (ImageView) view.findViewById(R.id.d_header_line);
    }

    /**
     * Tags each view with the page position and a suffix, e.g. position 3 gives "3_editor" and
     * "3_title".
     */
    private void SetTagViewRDiary(int position) {
        editor.setTag(position + "_editor");
        d_title.setTag(position + "_title");
        d_text.setTag(position + "_text");
        d_year.setTag(position + "_year");
        d_month.setTag(position + "_month");
        d_day.setTag(position + "_day");
        d_week.setTag(position + "_week");
        d_weather.setTag(position + "_weather");
        d_emoji.setTag(position + "_emoji");
        d_category_img.setTag(position + "_category_img");
        d_category_bg.setTag(position + "_category_bg");
        d_star.setTag(position + "_star");
        d_header_line.setTag(position + "_header_line");
    }

    /**
     * Rebinds the header fields and editor to the current page by tag. d_weather_s and d_emoji_s
     * have no tags and are not rebound.
     */
    private void FindTagViewRDiary() {
        int currentposition = rAdapter.currentPosition();
        editor = (RichTextEditor) rPager.findViewWithTag(currentposition + "_editor");
        d_title = (AREditText) rPager.findViewWithTag(currentposition + "_title");
        d_text = (TextView) rPager.findViewWithTag(currentposition + "_text");
        d_year = (TextView) rPager.findViewWithTag(currentposition + "_year");
        d_month = (TextView) rPager.findViewWithTag(currentposition + "_month");
        d_day = (TextView) rPager.findViewWithTag(currentposition + "_day");
        d_week = (TextView) rPager.findViewWithTag(currentposition + "_week");
        d_weather = (ImageView) rPager.findViewWithTag(currentposition + "_weather");
        d_emoji = (ImageView) rPager.findViewWithTag(currentposition + "_emoji");
        d_category_img = (ImageView) rPager.findViewWithTag(currentposition + "_category_img");
        d_category_bg = (ImageView) rPager.findViewWithTag(currentposition + "_category_bg");
        d_star = (ImageView) rPager.findViewWithTag(currentposition + "_star");
        d_header_line = (ImageView) rPager.findViewWithTag(currentposition + "_header_line");
    }

    /**
     * In edit mode paging is off and editor already points at the edited page, so no lookup is
     * done.
     */
    public void FindEditor() {
        if (!editMode) {
            editor = (RichTextEditor) rPager.findViewWithTag(rAdapter.currentPosition() + "_editor");
        }
    }

    /**
     * Same rule as FindEditor, for the title.
     */
    public void FindTitle() {
        if (!editMode) {
            d_title = (AREditText) rPager.findViewWithTag(rAdapter.currentPosition() + "_title");
        }
    }

    /**
     * Routes each result by request code. Every path that reaches the end resets Utils.lockState2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera photo: on success it is inserted and the camera directory copy is deleted
            // unless SAVECAPTURE is on; a result other than OK or cancel shows an error snackbar.
            case 9220:
                if (resultCode == RESULT_OK) {
                    insertCaptureImage();
                    if (!Utils.pref.getBoolean("SAVECAPTURE", false)) {
                        PathUtils.DeleteFile(PathUtils.STORAGE_CAMERA + captureName);
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    Utils.ShowSnackBar(this, getString(R.string.diary_32));
                }
                break;
            // A single picked image; URIs from photo providers that PathUtils recognizes are first
            // turned into a local file.
            case 9226:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
                        Uri mUri = data.getData();
                        if (PathUtils.isGooglePhotosUri(mUri) || PathUtils.isNewGooglePhotosUri(mUri) || PathUtils.isPicasaPhotosUri(mUri)) {
                            mUri = PathUtils.GoogleImageFile(this, mUri);
                        }
                        // Added to the existing selection, so SetPhotoView inserts whatever
                        // mSelection holds.
                        mSelection.add(mUri);
                        SetPhotoView setPhoto = new SetPhotoView(loading);
                        setPhoto.execute();
                    }
                }
                break;
            // Recorded video, checked against the duration limits by returnVideo.
            case 9223:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        returnVideo(data.getData());
                    }
                }
                break;
            // Videos from the media picker replace the selection and are resolved to paths in the
            // background.
            case 9217:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        PathUtils.createDirectory(PathUtils.DIRECTORY_VIDEO);
                        mSelection = data.getParcelableArrayListExtra("extra.SELECTION");
                        SetVideoView setVideo = new SetVideoView(loading);
                        setVideo.execute();
                    }
                }
                break;
            // Files from the document picker: one URI or a list, each checked against the 200 MB
            // limit.
            case 9211:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Uri> mFileArray = new ArrayList<>();
                        ClipData clipData = data.getClipData(); // ClipData 다중 선택
                        if (clipData == null) {
                            Uri uri = data.getData();
                            if (checkFileLengthFromUri(uri))
                                mFileArray.add(uri);
                        } else {
                            // Only the free slots are taken: with 3 files present, 2 slots remain,
                            // so picking 4 shows the limit toast and keeps the first 2.
                            int count = 5 - editor.itemFileCount();
                            int mLength = clipData.getItemCount();
                            if (mLength > count) showFileLimitToast();
                            int lastIndex = Math.min(count, mLength);
                            for (int i = 0; i < lastIndex; i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                if (checkFileLengthFromUri(uri))
                                    mFileArray.add(uri);
                            }
                        }
                        // Runs even when every file was rejected; SetFileView then inserts
                        // nothing.
                        SetFileView setFile = new SetFileView(mFileArray, loading);
                        setFile.execute();
                    }
                }
                break;
            // Fonts from the document picker; any number may be picked, and SetFontView filters by
            // extension.
            case 9213:
                if (resultCode == RESULT_OK) {
                    if (data == null) break;
                    ArrayList<Uri> mFontArray = new ArrayList<>();
                    ClipData clipData = data.getClipData(); // ClipData 다중 선택
                    if (clipData == null) {
                        Uri uri = data.getData();
                        mFontArray.add(uri);
                    } else {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            mFontArray.add(uri);
                        }
                    }
                    // Copies the fonts in the background and passes them to the font sheet if it
                    // is still open.
                    SetFontView setFont = new SetFontView(mFontArray);
                    setFont.execute();
                }
                break;
            // Multiple photos, trimmed to the free slots out of 20, e.g. 18 present and 5 picked
            // keeps 2.
            case 9214:
                if (resultCode == RESULT_OK) {
                    if (data == null) break;
                    ClipData clipData = data.getClipData();
                    if (clipData == null) {
                        Uri uri = data.getData();
                        mSelection.add(uri);
                    } else {
                        int lastIndex = Math.min(20 - editor.itemPhotoCount(), clipData.getItemCount());
                        for (int i = 0; i < lastIndex; i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            mSelection.add(uri);
                        }
                    }
                    SetPhotoView setPhoto = new SetPhotoView(loading);
                    setPhoto.execute();
                }
                break;
            // A drawing from the sketch screen goes on to the crop screen with the same index and
            // mode.
            case 9216:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String imageName = data.getStringExtra("saveName");
                        int mode = data.getIntExtra("mode", 1);
                        startCropView(imageName, data.getIntExtra("index", -1), mode);
                    }
                }
                break;
            // A cropped image: mode 1 inserts it, mode 2 replaces the image at index; a missing
            // name or index ends the handling early.
            case 9215:
                if (resultCode == RESULT_OK) {
                    if (data == null) break;
                    String imageName = data.getStringExtra("saveName");
                    if (TextUtils.isEmpty(imageName)) return;
                    int mode = data.getIntExtra("mode", 1);
                    switch (mode) {
                        case 1:
                            ArrayList<String> drawArray = new ArrayList<>();
                            drawArray.add(imageName);
                            editor.insertImage(drawArray);
                            break;
                        case 2:
                            int index = data.getIntExtra("index", -1);
                            if (index == -1) return;
                            editor.replaceImage(index, imageName);
                            break;
                    }
                }
                break;
            // A place from the map picker; coordinates are rounded to 6 decimals, and the defaults
            // -100 and -200 lie outside valid latitude and longitude.
            case 9218:
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("addressStr");
                    // Formatting with Locale.US keeps a dot as decimal separator so parseDouble
                    // accepts it.
                    double latitude = Double.parseDouble(String.format(Locale.US, "%.6f", data.getDoubleExtra("latitude", -100)));
                    double longitude = Double.parseDouble(String.format(Locale.US, "%.6f", data.getDoubleExtra("longitude", -200)));
                    if (locationBottom != null && locationBottom.isShowing()) locationBottom.setLocationStr(path, latitude, longitude);
                }
                break;
            // Photos from the media picker replace the selection.
            case 9225:
                if (resultCode == RESULT_OK) {
                    if (data == null) break;
                    PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
                    mSelection = data.getParcelableArrayListExtra("extra.SELECTION");
                    SetPhotoView setPhoto = new SetPhotoView(loading);
                    setPhoto.execute();
                }
                break;
            // A new category is stored at the end of the dialog's category list and added to the
            // open dialog.
            case 9003:
                /*AddCategory*/
                if (resultCode == RESULT_OK) {
                    if (data == null) break;
                    String name = data.getStringExtra("category_name");
                    String account = data.getStringExtra("category_account");
                    String image = data.getStringExtra("category_image");
                    String color = data.getStringExtra("category_color");
                    Category mCategory = new Category();
                    mCategory.setCategoryName(name);
                    mCategory.setCategoryAccount(account);
                    mCategory.setCategoryImage(image);
                    mCategory.setCategoryColor(color);
                    // Its position is the current count of the dialog's categories, so it sorts
                    // last.
                    mCategory.setCategoryPosition(String.valueOf(PagerDialog.pagerCategoryArray.size()));
                    Utils.db.createCategory(mCategory);
                    // Recorded but not read in this class.
                    isUpdateCategory = true;
                    if (isOpenPager()) pagerDialog.AddPagerCategory();
                }
                break;
        }
        // Reset after every result that reaches here.
        Utils.lockState2 = false;
    }

    /**
     * Copies picked videos into the app's video directory with progress, then saves the diary
     * whether or not the copy succeeded.
     */
    public class SaveDiaryTask extends AsyncTaskExecutorService<Void, Integer, Boolean> {
        ProgressBar progressBar;
        ArrayList<String> realVideoPaths;
        ArrayList<String> videoNames;

        public SaveDiaryTask(ArrayList<String> paths, ArrayList<String> names, ProgressBar progressBar) {
            realVideoPaths = paths;
            videoNames = names;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void param) {
            /* copy the original video files into the app's video directory */
            PathUtils.createDirectory(PathUtils.DIRECTORY_VIDEO);
            // realVideoPaths and videoNames are parallel lists; entry i is copied under name i.
            for (int i = 0; i < realVideoPaths.size(); i++) {
                File originFile = new File(realVideoPaths.get(i));
                try {
                    File copyFile = new File(PathUtils.DIRECTORY_VIDEO, videoNames.get(i));
                    // Existing files are skipped, so a video already copied is not copied again.
                    if (!copyFile.exists()) {
                        if (copyFile.createNewFile()) {
                            try (InputStream in = new FileInputStream(originFile);
                                 OutputStream out = new FileOutputStream(copyFile)) {
                                // Progress is per file and restarts at 0 for each one: a 512 KB
                                // file reaches 50 after 262144 bytes.
                                long size = originFile.length();
                                byte[] buffer = new byte[1024];
                                int read;
                                long totalRead = 0L;
                                while ((read = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, read);
                                    totalRead += read;
                                    int progress = (int) (totalRead * 100L / size);
                                    publishProgress(progress);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure stops the remaining copies and reports false.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer progress) {
            // Values above 100 are ignored.
            if (progress <= 100) progressBar.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            // The diary is saved even when copying failed, followed by a failure toast.
            SaveDiaryAction();
            if (!result) {
                Utils.showToast(TagNAddActivity.this, getString(R.string.diary_36));
            }
        }
    }

    /**
     * Resolves the picked video URIs to file paths in the background and inserts them into the
     * editor.
     */
    public class SetVideoView extends AsyncTaskExecutorService<String, Void, ArrayList<String>> {
        CircularLoadingView loading;
        ArrayList<String> videoArray = new ArrayList<>();

        protected SetVideoView(CircularLoadingView loading) {
            this.loading = loading;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected ArrayList<String> doInBackground(String param) {
            // Null URIs and URIs without a resolvable path are skipped.
            for (Uri mUri : mSelection) {
                if (mUri == null) continue;
                String path = MediaUtils.getRealVideoPathFromURI(getContentResolver(), mUri);
                if (!TextUtils.isEmpty(path)) videoArray.add(path);
            }
            return videoArray;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            // Nothing is inserted when no path was resolved.
            if (!result.isEmpty()) {
                editor.insertVideo(result);
            }
        }
    }

    /**
     * Copies picked photos into the app's photo directory under new names and inserts those names
     * into the editor.
     */
    public class SetPhotoView extends AsyncTaskExecutorService<String, Void, ArrayList<String>> {
        CircularLoadingView loading;
        ArrayList<String> imageArray = new ArrayList<>();

        protected SetPhotoView(CircularLoadingView loading) {
            this.loading = loading;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected ArrayList<String> doInBackground(String param) {
            for (int i = 0; i < mSelection.size(); i++) {
                // Skipped entries still use up an index, so suffixes follow the position in the
                // selection.
                if (mSelection.get(i) == null) continue;
                String path = PathUtils.getPathFromUri(TagNAddActivity.this, mSelection.get(i));
                if (!TextUtils.isEmpty(path)) {
                    String mImageName;
                    // The suffix is the one-based position, e.g. the second item gets "_2", which
                    // keeps names in one batch apart.
                    String mNumber = "_" + (i + 1);
                    try {
                        // GIFs are copied as GIFs so they keep their animation; everything else is
                        // saved again as JPEG.
                        if (PathUtils.getExtension(path).equalsIgnoreCase(".gif")) {
                            mImageName = Utils.getTime() + mNumber + ".gif";
                            BitmapUtils.saveGifImage(path, PathUtils.DIRECTORY_PHOTO + mImageName);
                        } else {
                            mImageName = Utils.getTime() + mNumber + ".jpg";
                            BitmapUtils.saveBitmapImage(path, PathUtils.DIRECTORY_PHOTO + mImageName);
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                        // If the extension cannot be read the file is saved as JPEG.
                        mImageName = Utils.getTime() + mNumber + ".jpg";
                        BitmapUtils.saveBitmapImage(path, PathUtils.DIRECTORY_PHOTO + mImageName);
                    }
                    imageArray.add(mImageName);
                }
            }
            return imageArray;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            // The editor may be missing when the page was recreated, and an empty result inserts
            // nothing.
            if (editor != null && !result.isEmpty()) editor.insertImage(result);
        }
    }

    /**
     * Copies picked font files into the font directory and passes their names to the open font
     * sheet.
     */
    public class SetFontView extends AsyncTaskExecutorService<String, Void, Boolean> {
        ArrayList<String> fileArray = new ArrayList<>();
        ArrayList<Uri> uriList;

        protected SetFontView(ArrayList<Uri> mList) {
            uriList = mList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(final String parms) {
            for (Uri uri : uriList) {
                try {
                    /* keep only the last path segment so the name cannot leave the font directory */
                    String fontName = new File(getFontName(uri)).getName();
                    // Files whose name does not end in .ttf or .otf, in any case, are skipped.
                    final String extension = PathUtils.getExtension(fontName);
                    if (!extension.equalsIgnoreCase(".ttf") && !extension.equalsIgnoreCase(".otf")) continue;
                    /* content resolver input stream */
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                    // Reads through the content resolver's file descriptor, so documents that are
                    // not local files can be copied too.
                    FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    File mFile = new File(PathUtils.DIRECTORY_FONT, fontName);
                    FileChannel inChannel = fileInputStream.getChannel();
                    FileChannel outChannel = null;
                    try {
                        // An existing font with the same name is overwritten, since the output
                        // stream truncates it.
                        mFile.createNewFile();
                        outChannel = new FileOutputStream(mFile).getChannel();
                        // transferTo copies the whole input size in one call.
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } catch (IOException e) {
                        // A copy failure stops the loop and reports false, so fonts copied before
                        // it are not passed on.
                        return false;
                    } finally {
                        try {
                            if (inChannel != null) inChannel.close();
                            if (outChannel != null) outChannel.close();
                            fileInputStream.close();
                            parcelFileDescriptor.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Only fonts that were copied are listed.
                    fileArray.add(fontName);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Fonts are only added when the font sheet is still showing.
            if (result && !fileArray.isEmpty() && bottomPager.isShowing()) {
                bottomPager.safAddFont(fileArray);
            }
        }
    }

    /**
     * Copies picked documents into the file directory under their display names and inserts those
     * names into the editor.
     */
    public class SetFileView extends AsyncTaskExecutorService<String, Void, Boolean> {
        CircularLoadingView loading;
        ArrayList<String> fileArray = new ArrayList<>();
        ArrayList<Uri> uriList;

        protected SetFileView(ArrayList<Uri> mList, CircularLoadingView loading) {
            uriList = mList;
            this.loading = loading;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected Boolean doInBackground(final String parms) {
            // Names are reduced to their last path segment before building the target path.
            for (Uri uri : uriList) {
                try {
                    /* keep only the last path segment so the name cannot leave the file directory */
                    String fileName = new File(getFileName(uri)).getName();
                    /* content resolver input stream */
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                    // Reads through the resolver's file descriptor as SetFontView does.
                    FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    File mFile = new File(PathUtils.DIRECTORY_FILE, fileName);
                    FileChannel inChannel = fileInputStream.getChannel();
                    FileChannel outChannel = null;
                    try {
                        // A file with the same name in the directory is overwritten, since
                        // FileOutputStream truncates it.
                        mFile.createNewFile();
                        outChannel = new FileOutputStream(mFile).getChannel();
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } catch (IOException e) {
                        // The first failing copy stops the loop, so no file from this pick is
                        // inserted.
                        return false;
                    } finally {
                        try {
                            if (inChannel != null) inChannel.close();
                            if (outChannel != null) outChannel.close();
                            fileInputStream.close();
                            parcelFileDescriptor.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Names are collected in pick order.
                    fileArray.add(fileName);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();
            // Files are inserted only when every copy succeeded.
            if (result && !fileArray.isEmpty()) editor.insertFile(fileArray);
        }
    }
}
