/*
 * Builds a profile dashboard screen from the stored cover record and the diary database. The
 * screen has a header with avatar, name, account, motto and memo, a set of diary counts, two ring
 * gauges for the month's leading category and emotion, a twelve-month bar chart of diary counts,
 * and a grid of diaries from fetchTodaysDiary. onCreate reads the year argument and prepares the
 * shared Utils database and preferences, onCreateView binds views and click listeners, and
 * onViewCreated fills every section. Taps on counters, chart bars and file counters pass a title,
 * value and mode code to the hosting POPdiary activity, which every cast of getActivity() assumes.
 * The activity pushes changes back through the public update methods.
 */
package com.bridavik.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bridavik.lib.chart.charts.BarChart;
import com.bridavik.lib.chart.components.XAxis;
import com.bridavik.lib.chart.components.YAxis;
import com.bridavik.lib.chart.data.BarData;
import com.bridavik.lib.chart.data.BarDataSet;
import com.bridavik.lib.chart.data.BarEntry;
import com.bridavik.lib.chart.data.Entry;
import com.bridavik.lib.chart.formatter.DefaultValueFormatter;
import com.bridavik.lib.chart.formatter.IAxisValueFormatter;
import com.bridavik.lib.chart.highlight.Highlight;
import com.bridavik.lib.chart.interfaces.datasets.IBarDataSet;
import com.bridavik.lib.chart.listener.OnChartValueSelectedListener;
import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.profile.barchart.DayAxisValueFormatter;
import com.bridavik.profile.ringProgress.Ring;
import com.bridavik.profile.ringProgress.RingProgress;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Listens to the scroll view to fade the in-page toolbar, and to the bar chart so a tapped bar
 * opens that month's diaries.
 */
public class ProfileAvatarFragment extends Fragment implements NestedScrollView.OnScrollChangeListener, OnChartValueSelectedListener {
    /**
     * Length in milliseconds of each toolbar fade.
     */
    private static final int ALPHA_ANI_DURATION = 400;
    /**
     * Last faded state of the toolbar, so onScrollChange starts an animation only when the scroll
     * position crosses the threshold, not on every scroll event.
     */
    private boolean mIsToolbarVisible = false;

    protected BarChart mChart;
    /**
     * Month-label formatter for the x axis. setData rebuilds it whenever the twelve-month window
     * moves, and onValueSelected reuses it to turn a bar index into its label.
     */
    protected IAxisValueFormatter xAxisFormatter;

    /**
     * Single-entry lists handed to the ring views; setData(RingProgress, ...) clears them before
     * each fill so a ring never shows a stale entry.
     */
    private List<Ring> categoryListRing = new ArrayList<>();
    private List<Ring> emotionListRing = new ArrayList<>();
    GridSpacingItemDecoration gridSpacingItemDecoration;
    /**
     * Most frequent category of the current month, or category 1 when the month has none; the
     * category card's click handler reads its id.
     */
    private Category category;
    /**
     * Runner-up category, set only while emotions are disabled and the month has at least two
     * distinct categories; otherwise it keeps whatever earlier value it had.
     */
    private Category category2;
    /**
     * Most frequent emotion of the current month, or the fallback emotion; used only while
     * emotions are enabled.
     */
    private Emotion emotion;
    /**
     * Adapter of the diary grid; it stays null until initProfileToday runs with the list shown.
     */
    private ProfileTodayAdapter p_adapter;
    /**
     * Scroll offset in pixels (100 dp) at which the toolbar fades in.
     */
    private float scrollyToShow;
    /**
     * Screen width in dp, passed as the requested width when loading the cover image.
     */
    private int screenDpWidth;
    /**
     * When true while mYear is the current year, the chart shows that calendar year from January
     * instead of the rolling twelve months ending this month; nListener toggles it.
     */
    private boolean syear;

    private FrameLayout p_avatar_fg;
    private CircleImageView p_avatar;
    private ImageView p_cover;
    private TextView p_name;
    private TextView p_account;
    private TextView p_memo;
    private TextView p_moto;
    private TextView p_total;
    private TextView p_monthly;
    private TextView p_daily;
    private TextView p_current_month;
    private TextView p_photo_count;
    private TextView p_audio_count;
    private TextView p_video_count;
    private TextView p_location_count;
    private TextView p_text_count;
    private TextView p_yellow_count;
    private TextView p_red_count;
    private TextView p_file_photo_count;
    private TextView p_file_audio_count;
    private TextView p_file_video_count;
    private TextView p_file_map_count;
    private TextView p_category_name;
    private TextView p_category_value;
    private com.bridavik.lib.CircleImageView p_category_icon;
    private TextView p_emotion_name;
    private TextView p_emotion_value;
    private com.bridavik.lib.CircleImageView p_emotion_icon;
    private LinearLayout p_today_name;
    private LinearLayout p_memo_name;
    private RingProgress p_category_ring;
    private RingProgress p_emotion_ring;
    private RecyclerView p_recycler;
    private TextView p_empty;

    private NestedScrollView scrollview;
    private View toolbar;

    public static final String ARG_YEAR = "year";
    /**
     * Year the bar chart is centred on; the prev and next arrows change it.
     */
    private int mYear;
    /**
     * Cached copy of the cover record with id 3, which holds the profile; it is re-read after
     * every write.
     */
    private Cover pCover = new Cover();
    private ProfileAvatarDialog avatarDialog;
    /**
     * Last bar entry the user selected.
     */
    protected Entry entry = null;
    /**
     * Year of each of the twelve bar indexes, filled by setData in bar order so onValueSelected
     * can map an index back to a real month.
     */
    private ArrayList<Integer> xYear = new ArrayList<>();
    /**
     * One-based month of each bar index, kept parallel to xYear.
     */
    private ArrayList<Integer> xMonth = new ArrayList<>();

    /**
     * Stores the year in the fragment arguments so it survives recreation; onCreate reads it back.
     */
    public static ProfileAvatarFragment newInstance(int param1) {
        ProfileAvatarFragment fragment = new ProfileAvatarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mYear = getArguments().getInt(ARG_YEAR);
        } else {
            // Without arguments the chart starts on the current year.
            mYear = Calendar.getInstance().get(Calendar.YEAR);
        }
        // Runs before any view exists because onViewCreated, the listeners and the chart all read
        // Utils.db, Utils.pref, screenDpWidth and scrollyToShow.
        initUtils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.profile_avatar, container, false);
        p_avatar_fg = view.findViewById(R.id.profile_avatar_fg);
        p_avatar = view.findViewById(R.id.profile_avatar);
        p_cover = view.findViewById(R.id.profile_cover);
        p_name = view.findViewById(R.id.profile_name);
        p_account = view.findViewById(R.id.profile_account);
        p_memo = view.findViewById(R.id.profile_memo);
        p_moto = view.findViewById(R.id.profile_moto);
        p_total = view.findViewById(R.id.profile_stat_total);
        p_monthly = view.findViewById(R.id.profile_stat_monthly);
        p_daily = view.findViewById(R.id.profile_stat_daily);

        p_current_month = view.findViewById(R.id.p_current_month);
        p_photo_count = view.findViewById(R.id.p_photo_count);
        p_audio_count = view.findViewById(R.id.p_audio_count);
        p_video_count = view.findViewById(R.id.p_video_count);
        p_location_count = view.findViewById(R.id.p_location_count);
        p_text_count = view.findViewById(R.id.p_text_count);
        p_yellow_count = view.findViewById(R.id.p_yellow_count);
        p_red_count = view.findViewById(R.id.p_red_count);
        p_file_photo_count = view.findViewById(R.id.p_file_photo_count);
        p_file_audio_count = view.findViewById(R.id.p_file_audio_count);
        p_file_video_count = view.findViewById(R.id.p_file_video_count);
        p_file_map_count = view.findViewById(R.id.p_file_map_count);
        p_category_name = view.findViewById(R.id.p_category_name);
        p_category_value = view.findViewById(R.id.p_category_value);
        p_category_icon = view.findViewById(R.id.p_category_icon);
        p_emotion_name = view.findViewById(R.id.p_emotion_name);
        p_emotion_value = view.findViewById(R.id.p_emotion_value);
        p_emotion_icon = view.findViewById(R.id.p_emotion_icon);
        p_today_name = view.findViewById(R.id.profile_today_name);
        p_memo_name = view.findViewById(R.id.profile_memo_name);
        p_category_ring = view.findViewById(R.id.p_category_ringProgress);
        p_emotion_ring = view.findViewById(R.id.p_emotion_ringProgress);
        p_recycler = view.findViewById(R.id.profile_today_recycler);
        p_empty = view.findViewById(R.id.profile_today_empty);

        scrollview = view.findViewById(R.id.profile_scroll);
        toolbar = view.findViewById(R.id.profile_toolbar);
        mChart = view.findViewById(R.id.profile_chart);

        // mListener and nListener are field initialisers, so they already exist when this
        // registers them.
        dashboardOnClick(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initProfile must run before SetItemVisibility, which reads pCover for the account text.
        // initDashboardData builds the grid adapter, so SetItemVisibility then finds p_adapter set
        // and, unless pChangeMonth is on, only refreshes the empty state.
        initProfile();
        initDashboardData();
        SetItemVisibility();
        scrollview.setOnScrollChangeListener(this);
        // The page opens at its cover, with the toolbar taken as hidden (mIsToolbarVisible), so it starts faded out.
        AlphaAnimation hidden = new AlphaAnimation(0f, 0f);
        hidden.setFillAfter(true);
        toolbar.startAnimation(hidden);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Compares the raw pixel offset with the threshold. At density 3 the threshold is 300 px,
        // so an offset of 250 keeps the toolbar hidden and 300 or more shows it.
        if (scrollY >= scrollyToShow) {
            if (!mIsToolbarVisible) {
                startAlphaAnimation(toolbar, ALPHA_ANI_DURATION, View.VISIBLE);
                mIsToolbarVisible = true;
            }
        } else {
            if (mIsToolbarVisible) {
                startAlphaAnimation(toolbar, ALPHA_ANI_DURATION, View.INVISIBLE);
                mIsToolbarVisible = false;
            }
        }
    }

    /**
     * Fades between full and zero alpha. The visibility argument only picks the direction; the
     * view's visibility property is never changed, so a hidden toolbar is still laid out.
     * setFillAfter keeps the end alpha, because a view animation otherwise snaps back when it
     * finishes.
     */
    private void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);

        // Only in the light theme does the activity's first tab icon get re-tinted and its own
        // toolbar toggled along with the fade; other themes leave the activity as it is.
        if (ThemeUtils.isLightTheme(getContext())) {
            if (visibility == View.VISIBLE) {
                ((POPdiary)getActivity()).setTabLayoutIconTint(0, R.color.tintColor);
                ((POPdiary)getActivity()).setToolbarVisibility(true);
            } else {
                ((POPdiary)getActivity()).setTabLayoutIconTint(0, R.color.tint_white);
                ((POPdiary)getActivity()).setToolbarVisibility(false);
            }
        }
    }

    /*
     * Dashboard Data
     * */
    public void initDashboardData() {
        // The order matters: initDashBoard writes a placeholder into p_current_month, and
        // initBarChart's setData then overwrites it with the chart's year label.
        setStatData();
        initDashBoard();
        initBarChart();

        initProfileToday();
    }

    /**
     * Loads the profile header from cover record 3. If the record does not exist yet, it is
     * created with default name, account and motto.
     */
    public void initProfile() {
        pCover = Utils.db.getCover(3);
        if (pCover == null) {
            Cover cover = new Cover();
            String p_name = getString(R.string.profile_01);
            String p_account = Utils.pref.getString("ACCOUNT_NAME", "");
            String p_moto = getString(R.string.profile_36);
            cover.setId(3);
            cover.setCoverName(p_name);
            cover.setCoverAccount(p_account);
            cover.setCoverAvatar("");
            cover.setCoverBackground("");
            cover.setCoverMemo("");
            cover.setCoverMemo_02(p_moto);
            Utils.db.CreateCover(cover);
            // Re-read after creating so pCover reflects the row as the database stored it.
            pCover = Utils.db.getCover(3);
        }

        if (pCover != null) {

            // The avatar tap listener is attached only when an avatar path is stored, so the
            // default icon opens nothing.
            if (!TextUtils.isEmpty(pCover.getCoverAvatar())) {
                setImageAvatar(pCover.getCoverAvatar());
                avatarClickListener();
            } else {
                p_avatar.setImageResource(R.drawable.ic_avatar);
            }

            String backPhoto = pCover.getCoverBackground();
            if (!TextUtils.isEmpty(backPhoto)) {
                setImageCover(backPhoto);
            } else {
                p_cover.setImageResource(R.drawable.cover_background);
            }
            // The colour overlay is applied whether the cover came from a file or from the bundled
            // default.
            setColorFilter();

            p_name.setText(pCover.getCoverName());
            p_account.setText(pCover.getCoverAccount());
            String p_moto = pCover.getCoverMemo_02();
            // An empty motto leaves the text already in p_moto, such as the layout's own text,
            // unchanged.
            if (!TextUtils.isEmpty(p_moto)) {
                this.p_moto.setText(doubleQuoteSpannableImage(p_moto));
            }
            p_memo.setText(pCover.getCoverMemo());
        }
    }

    /**
     * Uses the local copy under DIRECTORY_PHOTO when it exists. Otherwise it downloads the file
     * and loads it only if the download reports success and the activity is still valid, so a
     * failed download leaves the current avatar in place.
     */
    private void setImageAvatar(String path) {
        if (new File(PathUtils.DIRECTORY_PHOTO + path).exists()) {
            setAvatarGlide(p_avatar, path);
        } else {
            new GoogleDriveUtils.GDriveDownload(getActivity(), path) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        if (Utils.isValidActivity(con)) {
                            setAvatarGlide(p_avatar, path);
                        }
                    }
                }
            }.execute();
        }
    }

    private void setAvatarGlide(ImageView view, String path) {
        // Glide.with(this) ties the request to the fragment's lifecycle; ic_avatar is the fallback
        // drawable.
        Utils.setImageGlide(Glide.with(this), view, PathUtils.DIRECTORY_PHOTO + path, R.drawable.ic_avatar);
    }

    private void avatarClickListener() {
        // Opens the full-screen photo viewer with one-element lists: the avatar path, the shown
        // name as its title and the shown account as its date. The mode 20 and request code 9000
        // are passed as given.
        p_avatar_fg.setOnClickListener(v -> {
            ArrayList<String> pathList = new ArrayList<>();
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> dateList = new ArrayList<>();
            pathList.add(pCover.getCoverAvatar());
            titleList.add(p_name.getText().toString());
            dateList.add(p_account.getText().toString());
            Intent intent = new Intent(getActivity(), PhotoFullScreenActivity.class);
            intent.putExtra("mode", 20);
            intent.putStringArrayListExtra("photoArray", pathList);
            intent.putStringArrayListExtra("titleArray", titleList);
            intent.putStringArrayListExtra("dateArray", dateList);
            Utils.callActivityForResult(getActivity(), intent, 9000, R.anim.n_fade_in);
        });
    }

    /**
     * Same local-or-download pattern as setImageAvatar, for the cover background.
     */
    private void setImageCover(String path) {
        if (new File(PathUtils.DIRECTORY_PHOTO + path).exists()) {
            setCoverGlide(p_cover, path);
        } else {
            new GoogleDriveUtils.GDriveDownload(getActivity(), path) {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        if (Utils.isValidActivity(con)) {
                            setCoverGlide(p_cover, path);
                        }
                    }
                }
            }.execute();
        }
    }

    private void setCoverGlide(ImageView v, String path) {
        // Requests the cover at the screen's dp width, with cover_background as the fallback
        // drawable.
        Utils.setImageGlide(Glide.with(this), v, PathUtils.DIRECTORY_PHOTO + path, screenDpWidth, 200, R.drawable.cover_background);
    }

    /**
     * Draws the stored profileFilter colour over the cover with SRC_OVER, so the colour's alpha
     * decides how much of the image shows through. When the fragment is detached, it shows a toast
     * instead.
     */
    public void setColorFilter() {
        if (isAttach()) {
            int color = Utils.pref.getInt("profileFilter", 0x4D1976D2);
            p_cover.setColorFilter(color, PorterDuff.Mode.SRC_OVER);
        } else noAddedMessage();
    }

    /**
     * Re-colours the existing chart by wrapping its first data set in a new BarData with the same
     * text size, formatter and bar width that setData uses, so only the colours change. It does
     * nothing when the chart has no data yet.
     */
    public void setChartColor() {
        if (isAttach()) {
            if (mChart.getData() != null &&
                    ((BarData) mChart.getData()).getDataSetCount() > 0) {

                BarDataSet dataSet = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
                dataSet.setHighLightColor(getHighLightColor());
                dataSet.setColors(new int[]{getChartColor()});
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);

                BarData data = new BarData(dataSets);
                data.setValueTextSize(11f);
                data.setValueTextColor(getChartColor());
                data.setValueFormatter(new DefaultValueFormatter(0));
                data.setBarWidth(0.5f);
                mChart.setData(data);
                mChart.animateY(300);
            }
        } else noAddedMessage();
    }

    /**
     * Wraps the motto in quote images. For "hi" the text becomes "A hi B", six characters long.
     * The message starts at index 2, the opening image replaces character 0 and the closing image
     * replaces character 5.
     */
    private SpannableString doubleQuoteSpannableImage(String message) {
        String p_quote_m = "A " + message + " B";
        SpannableString span = new SpannableString(p_quote_m);
        int indexS = p_quote_m.indexOf(message);

        Drawable first = ContextCompat.getDrawable(getContext(), R.drawable.ic_quote_1);
        first.setBounds(0, 0, first.getIntrinsicWidth(), first.getIntrinsicHeight());
        ImageSpan s = new ImageSpan(first, DynamicDrawableSpan.ALIGN_BASELINE);

        Drawable last = ContextCompat.getDrawable(getContext(), R.drawable.ic_quote_2);
        last.setBounds(0, 0, last.getIntrinsicWidth(), last.getIntrinsicHeight());
        ImageSpan e = new ImageSpan(last, DynamicDrawableSpan.ALIGN_BASELINE);

        // A 1.0 relative size leaves the message at normal size; it covers indexes 2 up to length
        // minus 2, which is exactly the message.
        span.setSpan(new RelativeSizeSpan(1.0f), indexS, span.length() - 2, 0);
        span.setSpan(s, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(e, span.length() - 1, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * Fills the monthly, seven-day and total counters. The monthly window starts one month back
     * plus one day: on the 15th it starts on the 16th of the previous month. The seven-day window
     * starts six days back, so on the 10th it covers the 4th through the 10th.
     */
    public void setStatData() {
        int monthly;
        int daily;

        Calendar calendar = Calendar.getInstance();
        // Cloned before the monthly adjustments so the seven-day window is still measured from
        // today.
        Calendar daily_calendar = (Calendar) calendar.clone();
        ArrayList<Diary> diaryArray = Utils.db.getAllDiary2Month(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.DATE, 1);

        // Month and day are not zero-padded, which matches the "yyyy-M-d" pattern that
        // getRecentlyDiaryCount parses with.
        String m_date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        monthly = getRecentlyDiaryCount(diaryArray, m_date);
        p_monthly.setText(String.valueOf(monthly));
        daily_calendar.add(Calendar.DATE, -6);
        String d_date = daily_calendar.get(Calendar.YEAR) + "-" + (daily_calendar.get(Calendar.MONTH) + 1) + "-" + daily_calendar.get(Calendar.DATE);
        daily = getRecentlyDiaryCount(diaryArray, d_date);
        p_daily.setText(String.valueOf(daily));
        // The total counts every diary, not just those in the fetched months.
        p_total.setText(String.valueOf(Utils.db.getAllDiaryCount()));
    }

    /**
     * Counts diaries dated on or after start_date. It stops at the first earlier diary, so it
     * relies on diaryArray being ordered newest first. A diary whose date fails to parse is logged
     * and skipped without ending the loop.
     */
    private int getRecentlyDiaryCount(ArrayList<Diary> diaryArray, String start_date) {
        int count = 0;
        for (Diary diary : diaryArray) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d", Locale.US);
                Date startDate = df.parse(Utils.getDateStr(diary));
                Date endDate = df.parse(start_date);
                // "Not after" means the diary's date is on or after the start, so a diary dated on
                // the start day itself is counted.
                if (!endDate.after(startDate)) {
                    count++;
                } else {
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns the diaries behind the counters: type 0 uses the monthly window and type 1 the
     * seven-day window. Any other type leaves the start at today.
     */
    private ArrayList<Diary> getStatDiaryList(int type) {
        ArrayList<Diary> diaryArray;

        Calendar monthly_calendar = Calendar.getInstance();
        diaryArray = Utils.db.getAllDiary2Month(monthly_calendar.get(Calendar.YEAR), monthly_calendar.get(Calendar.MONTH) + 1);

        switch (type) {
            case 0:
                monthly_calendar.add(Calendar.MONTH, -1);
                monthly_calendar.add(Calendar.DATE, 1);
                break;
            case 1:
                monthly_calendar.add(Calendar.DATE, -6);
                break;
        }

        String start_date = monthly_calendar.get(Calendar.YEAR) + "-" + (monthly_calendar.get(Calendar.MONTH) + 1) + "-" + monthly_calendar.get(Calendar.DATE);
        return getRecentlyDiaryList(diaryArray, start_date);
    }

    /**
     * Same ordering rule and stop condition as getRecentlyDiaryCount, but it collects the matching
     * diaries instead of counting them.
     */
    private ArrayList<Diary> getRecentlyDiaryList(ArrayList<Diary> diaryArray, String start_date) {
        ArrayList<Diary> displayArray = new ArrayList<>();
        for (Diary diary : diaryArray) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d", Locale.US);
                Date startDate = df.parse(Utils.getDateStr(diary));
                Date endDate = df.parse(start_date);
                if (!endDate.after(startDate)) {
                    displayArray.add(diary);
                } else {
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return displayArray;
    }

    /**
     * current_month = current-year
     */
    private void initDashBoard() {
        Calendar calendar = Calendar.getInstance();
        // Placeholder label; setData replaces it with the chart's own year text.
        p_current_month.setText("~ " + calendar.get(Calendar.YEAR));

        p_photo_count.setText(String.valueOf(Utils.db.getAllDiaryPhotoCount()));
        p_audio_count.setText(String.valueOf(Utils.db.getAllDiaryAudioCount()));
        p_video_count.setText(String.valueOf(Utils.db.getAllDiaryVideoCount()));
        p_location_count.setText(String.valueOf(Utils.db.getAllDiaryLocationCount()));
        p_text_count.setText(String.valueOf(Utils.db.getAllDiaryTextCount()));
        // The star filters are passed as the strings "2" for the red counter and "1" for the
        // yellow one.
        p_red_count.setText(String.valueOf(Utils.db.getStarDiaryCount("2")));
        p_yellow_count.setText(String.valueOf(Utils.db.getStarDiaryCount("1")));
        p_file_photo_count.setText(String.valueOf(Utils.db.getAllPhotoCount()));
        // The audio and video file counters copy the diary-type counts instead of running their
        // own query.
        p_file_audio_count.setText(p_audio_count.getText().toString());
        p_file_video_count.setText(p_video_count.getText().toString());
        p_file_map_count.setText(String.valueOf(Utils.db.getAllDiaryMapCount()));

        String value;
        int cate_progress = 0;
        int emotion_progress = 0;

        String category_list;
        ArrayList<Category> categoryArrayList = Utils.db.getAllCategoryByMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        HashMap<Integer, Integer> countMap = new HashMap<>();

        // Counts each category id once, at its first occurrence. The inner loop can start at i
        // because no earlier entry has that id; later occurrences are skipped by containsKey. For
        // ids [4, 2, 4] the map becomes {4=2, 2=1}.
        if (!categoryArrayList.isEmpty()) {
            for (int i = 0; i < categoryArrayList.size(); i++) {
                int id = categoryArrayList.get(i).getId();
                if (!countMap.containsKey(id)) {
                    int count = 0;
                    for (int j = i; j < categoryArrayList.size(); j++) {
                        if (id == categoryArrayList.get(j).getId()) count++;
                    }
                    countMap.put(id, count);
                }
            }
            // The first key of the sorted list is the most frequent category.
            List<Integer> keySetList = sortByValue(countMap);
            category_list = String.valueOf(keySetList.get(0));
            category = Utils.db.getCategory(Integer.parseInt(category_list));

            // Share of this category among all category rows of the month. Six of ten rows give
            // "60.0%" and a ring value of 60. Two of three give 66.67, shown as "66.7%", while the
            // ring gets the truncated 66.
            double pValue = ((double) countMap.get(Integer.parseInt(category_list)) / categoryArrayList.size()) * 100;
            value = String.format(Locale.US, "%.1f", pValue) + "%";
            cate_progress = (int) pValue;
        } else {
            // An empty month falls back to category 1 at 0.0% with an empty ring.
            category = Utils.db.getCategory(1);
            value = "0.0%";
        }

        // The icon drawable is looked up by the name stored in the category.
        int resID = getResources().getIdentifier(category.getCategoryImage(), "drawable", getContext().getPackageName());
        p_category_icon.setImageResource(resID);
        p_category_icon.setSolidColor(category.getCategoryColor());
        p_category_name.setText(category.getCategoryName());
        p_category_value.setText(value);

        // With emotions disabled, the second card shows the runner-up category at index 1 of the
        // sorted keys. With fewer than two distinct categories, the second card and its value stay
        // as they were.
        if (Utils.isDisableEmotion) {
            if (countMap.size() > 1) {
                List<Integer> keySetList = sortByValue(countMap);
                category_list = String.valueOf(keySetList.get(1));
                category2 = Utils.db.getCategory(Integer.parseInt(category_list));

                double pValue = ((double) countMap.get(Integer.parseInt(category_list)) / categoryArrayList.size()) * 100;
                value = String.format(Locale.US, "%.1f", pValue) + "%";
                emotion_progress = (int) pValue;

                resID = getResources().getIdentifier(category2.getCategoryImage(), "drawable", getContext().getPackageName());
                p_emotion_icon.setImageResource(resID);
                // Tints the category icon white with SRC_IN, so only its shape shows over the
                // solid category colour.
                p_emotion_icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white_background), PorterDuff.Mode.SRC_IN);
                p_emotion_icon.setSolidColor(category2.getCategoryColor());
                p_emotion_name.setText(category2.getCategoryName());
                p_emotion_value.setText(value);
            }
        } else {
            category_list = "";
            ArrayList<Emotion> emotionArrayList = Utils.db.getAllEmotionByMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            if (!emotionArrayList.isEmpty()) {
                HashMap<Integer, Integer> emotionMap = new HashMap<>();

                // Same first-occurrence counting as the category loop, applied to emotion ids.
                for (int j = 0; j < emotionArrayList.size(); j++) {
                    int id = emotionArrayList.get(j).getId();
                    if (!emotionMap.containsKey(id)) {
                        int count = 0;
                        for (int k = j; k < emotionArrayList.size(); k++) {
                            if (id == emotionArrayList.get(k).getId()) count++;
                        }
                        emotionMap.put(id, count);
                    }
                }
                List<Integer> keySetList = sortByValue(emotionMap);
                category_list = String.valueOf(keySetList.get(0));
                emotion = Utils.db.getEmotion(Integer.parseInt(category_list));

                double pValue = ((double) emotionMap.get(Integer.parseInt(category_list)) / emotionArrayList.size()) * 100;
                value = String.format(Locale.US, "%.1f", pValue) + "%";
                emotion_progress = (int) pValue;
            } else {
                // The fallback emotion is looked up by its icon name, not by id.
                emotion = Utils.db.getEmotion("ic_emoji_01");
                value = "0.0%";
            }

            resID = getResources().getIdentifier(emotion.getEmotionIcon(),
                    "drawable", getContext().getPackageName());
            p_emotion_icon.setImageResource(resID);
            // The emotion's colour field holds a drawable name, used as the icon background.
            resID = getResources().getIdentifier(emotion.getEmotionColor(),
                    "drawable", getContext().getPackageName());
            p_emotion_icon.setBackgroundResource(resID);
            // Removes any white tint a category pass may have left on the shared icon view.
            p_emotion_icon.clearColorFilter();

            p_emotion_name.setText(emotion.getEmotionName());
            p_emotion_value.setText(value);
        }

        // Each ring is a square of half the screen width minus 30 dp. At 1080 px and density 3
        // that is 540 - 90 = 450 px.
        int ring_size = getResources().getDisplayMetrics().widthPixels / 2 - Utils.dp2px(30);
        // The same layout-params object is given to both rings, so they always share one size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ring_size, ring_size);
        p_category_ring.setLayoutParams(params);
        p_emotion_ring.setLayoutParams(params);

        int baseGradient = ContextCompat.getColor(getContext(), R.color.l_blue);

        int baseGradient1;
        if (Utils.isDisableEmotion) {
            baseGradient1 = ContextCompat.getColor(getContext(), R.color.l_blue);
        } else {
            baseGradient1 = ContextCompat.getColor(getContext(), R.color.l_red);
        }

        // The category ring is drawn in blue. The second ring is blue too when it shows a
        // category, and red when it shows an emotion.
        setData(p_category_ring, categoryListRing, cate_progress, "", "", baseGradient, baseGradient);
        setData(p_emotion_ring, emotionListRing, emotion_progress, "", "", baseGradient1, baseGradient1);
    }

    /**
     * Replaces the ring's single entry with the progress value and draws it.
     */
    private void setData(RingProgress ringProgress, List<Ring> listRing, int value, String str, String subStr, int baseGradient, int endColor) {
        listRing.clear();
        listRing.add(new Ring(value, str, subStr, baseGradient, endColor));
        ringProgress.setData(listRing, 0);
    }

    // Keys sorted by their counts, largest first
    private List sortByValue(final HashMap map) {
        // Ties keep the HashMap's key iteration order, since the sort is stable. The map's values
        // must be mutually Comparable, because the comparator casts them.
        List<Integer> list = new ArrayList();
        list.addAll(map.keySet());

        Collections.sort(list, (o1, o2) -> {
            Object v1 = map.get(o1);
            Object v2 = map.get(o2);
            return ((Comparable) v2).compareTo(v1);
        });

        return list;
    }

    /**
     * Bar Chart
     */
    private void initBarChart() {
        // Bar taps arrive in onValueSelected.
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        // A high limit so value labels stay drawn on all twelve bars.
        mChart.setMaxVisibleValueCount(1000);
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setDrawGridBackground(false);

        // Nothing is shown before the first data arrives.
        mChart.setNoDataText("");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        // Twelve labels, one per bar.
        xAxis.setLabelCount(12);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_01));

        YAxis leftAxis = mChart.getAxisLeft();
        // The hidden left axis still fixes the baseline at zero, so bar heights match the counts.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.getLegend().setEnabled(false);

        setData();
    }

    /**
     * Builds the twelve monthly bars and the year label for the current window.
     */
    private void setData() {
        ArrayList<BarEntry> values = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        StringBuilder yearString = new StringBuilder();
        // For the current year, outside December and without syear, the window ends at this month.
        // In May it starts in June of last year, and the label reads "~ " plus the year.
        if (mYear == calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) != 11 && !syear) {
            calendar.add(Calendar.MONTH, -11);
            yearString.append("~ ");
        } else {
            // Otherwise the window starts in January of mYear. The 15th exists in every month, so
            // the monthly steps below never shift the day. In December the current year gives this
            // same January-to-December range.
            calendar.set(mYear, 0, 15);
        }

        p_current_month.setText(yearString.append(mYear).toString());

        // Rotates the labels so bar 0 gets the window's first month.
        xAxisFormatter = new DayAxisValueFormatter(getAxisValueFormatter(calendar.get(Calendar.MONTH)));
        XAxis xAxis = mChart.getXAxis();
        xAxis.setValueFormatter(xAxisFormatter);

        xYear.clear();
        xMonth.clear();
        int yCount;
        // Bar 0 uses the start month; each later bar steps one month, and the year rolls over from
        // December to January.
        for (int i = 0; i < 12; i++) {
            if (i != 0) {
                calendar.add(Calendar.MONTH, 1);
            }

            // The database takes a one-based month, while Calendar is zero-based.
            yCount = Utils.db.getDiaryCount(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            values.add(new BarEntry(i, (float) yCount));
            xYear.add(calendar.get(Calendar.YEAR));
            xMonth.add(calendar.get(Calendar.MONTH) + 1);
        }

        // Once the chart has data, only the values are swapped and the chart is told to
        // recalculate, keeping the colours and the formatter.
        if (mChart.getData() != null &&
                ((BarData) mChart.getData()).getDataSetCount() > 0) {
            BarDataSet dataSet = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
            dataSet.setValues(values);
            ((BarData) mChart.getData()).notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            mChart.animateY(300);
        } else {
            // The label holds the year of the window's last month; the legend is disabled, so it
            // is never shown.
            BarDataSet set1 = new BarDataSet(values, String.valueOf(calendar.get(Calendar.YEAR)));

            set1.setDrawIcons(false);
            set1.setHighLightColor(getHighLightColor());
            set1.setColors(new int[]{getChartColor()});
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(11f);
            data.setValueTextColor(getChartColor());
            data.setValueFormatter(new DefaultValueFormatter(0));
            data.setBarWidth(0.5f);
            mChart.setData(data);
            mChart.animateY(300);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // A null entry is ignored.
        if (e == null)
            return;

        entry = e;

        // The x value is the bar index, 0 to 11, which also indexes xYear and xMonth.
        int index = (int) entry.getX();

        // The month label becomes the list's title and the bar's count its value; mode 4 is passed
        // with that bar's year and month.
        String key = xAxisFormatter.getFormattedValue(entry.getX(), null);
        String size = String.valueOf((int) entry.getY());

        ((POPdiary) getActivity()).setDashboardList(key, size, 4, xYear.get(index), xMonth.get(index));
    }

    @Override
    public void onNothingSelected() {
        // Not Implement
    }

    /**
     * Returns the twelve month labels rotated to begin at the zero-based getMonth. For 5 that
     * gives Jun through Dec followed by Jan through May.
     */
    private String[] getAxisValueFormatter(int getMonth) {
        String[] months;

        // Korean and Japanese get localised month names. Other languages get two-digit numbers for
        // the three numeric date formats and English abbreviations for everything else.
        if (!TextUtils.isEmpty(Utils.language)) {
            switch (Utils.language) {
                case "ko":
                    months = new String[]{"1월", "2월", "3월", "4월", "5월", "6월", "7월", "8월", "9월", "10월", "11월", "12월"};
                    break;
                case "ja":
                    months = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
                    break;
                default:
                    switch (Utils.dateFormat) {
                        case "ddMMyy":
                        case "MMddyy":
                        case "yyMMdd":
                            months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                            break;
                        default:
                            months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                            break;
                    }
            }
        } else {
            months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        }

        ArrayList<String> axisValues = new ArrayList<>();
        // The tail from getMonth comes first and the head up to getMonth follows; for 0 the order
        // is unchanged.
        axisValues.addAll(Arrays.asList(months).subList(getMonth, months.length));
        axisValues.addAll(Arrays.asList(months).subList(0, getMonth));

        return axisValues.toArray(new String[axisValues.size()]);
    }

    /**
     * Turns the ChartColor preference, a colour resource name, into a colour. The name must match
     * an existing colour resource.
     */
    private int getChartColor() {
        String color = Utils.pref.getString("ChartColor", "chart_color_cyan");
        int colorResId = getResources().getIdentifier(color, "color", getActivity().getPackageName());
        return ContextCompat.getColor(getContext(), colorResId);
    }

    /**
     * Maps the same preference name to a highlight colour; unknown names and the cyan default
     * share the last colour.
     */
    private int getHighLightColor() {
        String color = Utils.pref.getString("ChartColor", "chart_color_cyan");
        switch (color) {
            case "chart_color_pink":
                return Color.rgb(239, 149, 186);
            case "chart_color_teal":
                return Color.rgb(90, 204, 155);
            case "chart_color_brown":
                return Color.rgb(193, 173, 147);
            case "chart_color_grey":
                return Color.rgb(146, 174, 214);
            default:
                return Color.rgb(57, 194, 201);
        }
    }

    /**
     * event
     */
    public void UpdateDashboardData() {
        // Unlike initDashboardData, this calls setData directly, keeping the chart's configuration
        // and listener, and swaps the grid's data instead of rebuilding the adapter.
        setStatData();
        initDashBoard();
        setData();

        updateProfileToday();
    }

    public void ProfileTodayDarkPhotoChange() {
        if (p_adapter != null)
            p_adapter.darkPhotoChanged();
    }

    /*
    profile_avatar_today_recyclerview
     */
    public void updateProfileToday() {
        // Does nothing while the grid is hidden by pCheckToday.
        boolean mCheckToday = Utils.pref.getBoolean("pCheckToday", false);
        if (mCheckToday) return;

        boolean monthCheck = Utils.pref.getBoolean("pCheckMonth", true);
        // pCheckMonth selects argument 1, and its absence argument 2.
        ArrayList<Diary> activities = Utils.db.fetchTodaysDiary(monthCheck ? 1 : 2);
        // Relies on p_adapter from initProfileToday. The column count, decoration and photo sizes
        // set there are not recomputed here.
        p_adapter.swapData(activities);

        emptyProfileToday();
    }

    /**
     * Builds the diary grid from scratch: it fetches the diaries, picks a column count and
     * installs a fresh decoration and adapter. It returns early when pCheckToday hides the grid.
     */
    private void initProfileToday() {
        boolean mCheckToday = Utils.pref.getBoolean("pCheckToday", false);
        if (mCheckToday) return;

        boolean isMonth = Utils.pref.getBoolean("pCheckMonth", true);
        ArrayList<Diary> activities = Utils.db.fetchTodaysDiary(isMonth ? 1 : 2);
        // Lets the grid scroll with the outer NestedScrollView instead of on its own.
        p_recycler.setNestedScrollingEnabled(false);

        // Two columns in month mode unless exactly one diary matches, which then fills the width
        // alone; an empty result also gets two columns.
        int columnNumber = (activities.size() != 1 && isMonth) ? 2 : 1;
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), columnNumber);
        p_recycler.setLayoutManager(mLayoutManager);

        int spInPixels = (int) getResources().getDimension(R.dimen.dimen_10);
        // Removes the previous decoration first, so repeated calls don't stack the spacing.
        if (gridSpacingItemDecoration != null) {
            p_recycler.removeItemDecoration(gridSpacingItemDecoration);
            gridSpacingItemDecoration = null;
        }
        gridSpacingItemDecoration = new GridSpacingItemDecoration(columnNumber, spInPixels, false);
        p_recycler.addItemDecoration(gridSpacingItemDecoration);

        // Glide is bound to the activity here, unlike the header images, which are bound to the
        // fragment.
        p_adapter = new ProfileTodayAdapter(getActivity(), Glide.with(getActivity()), activities);
        p_recycler.setAdapter(p_adapter);

        emptyProfileToday();
    }

    private void emptyProfileToday() {
        // Shows the empty message instead of the grid when the adapter has no items.
        boolean isEmpty = p_adapter.getItemCount() == 0;
        p_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        p_recycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Grid adapter over the fetched diaries. Each card shows either the diary's media thumbnail or
     * a coloured text note, plus the title, date and a ribbon for the current month.
     */
    private class ProfileTodayAdapter extends RecyclerView.Adapter<ProfileTodayAdapter.ProfileTodayHolder> {
        private final int randomId;
        private final int photoHeight;
        private final int photoWidth;
        private final RequestManager glide;

        private ArrayList<Diary> diaryArray;
        private Context context;
        private final Calendar calendar;
        /**
         * Position of the most recently tapped card.
         */
        private int pos;

        private ProfileTodayAdapter(Context context, RequestManager glide, ArrayList<Diary> diaryArray) {
            this.context = context;
            this.glide = glide;
            this.diaryArray = diaryArray;

            // Ids come from getItemId, which returns the diary's ID, so those IDs must be unique
            // within the list.
            setHasStableIds(true);

            // Mirrors the column rule in initProfileToday. With a 1080 px screen, dimen_48 at 144
            // px and dimen_10 at 30 px, two columns give (1080 - 174) / 2 = 453 px, and a single
            // column gives 936 px.
            if (diaryArray.size() != 1 && Utils.pref.getBoolean("pCheckMonth", true)) {
                photoWidth = (Utils.SCREEN_WIDTH - (getResources().getDimensionPixelSize(R.dimen.dimen_48) + getResources().getDimensionPixelSize(R.dimen.dimen_10))) / 2;
            } else {
                photoWidth = Utils.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.dimen_48);
            }
            // Cards are always half as tall as they are wide, so 453 px gives 226.
            photoHeight = photoWidth / 2;

            int[] colorId = {
                    R.color.blue_grey_200,
                    R.color.s_brown_200,
                    R.color.indigo_200,
                    R.color.teal_200
            };

            // One background colour is picked per adapter, so all note cards share it until the
            // adapter is rebuilt; the dark theme always uses dialog_background.
            randomId = ThemeUtils.isDarkTheme(context) ? R.color.dialog_background : colorId[randomRange()];

            calendar = Calendar.getInstance();
        }

        @Override
        public ProfileTodayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the item root's XML layout params; RecyclerView
            // then applies the layout manager's defaults.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_avatar_today_item, null);
            return new ProfileTodayHolder(view);
        }

        @Override
        public void onBindViewHolder(ProfileTodayHolder holder, int position) {
            Diary diary = diaryArray.get(position);

            // html 에서 미디어가 있다면 사진 아니면 하는 구조가 아니라 썸네일만 보여준다.
            String content = HtmlUtils.getDiaryHtml(diary);
            // When the HTML contains media, a thumbnail is drawn and the text note is hidden;
            // otherwise the plain text is shown on the shared colour and both media views are
            // hidden.
            if (HtmlUtils.isMediaFromHtml(content)) { // media view
                HtmlUtils.setListImageView(content, glide, holder.cardView, holder.photo, holder.video, null, 3, photoWidth, photoHeight);
                holder.note.setVisibility(View.GONE);
            } else { // note view
                holder.note.setText(HtmlUtils.getStringFromHtml(context, content));
                holder.note.setBackgroundResource(randomId);

                holder.photo.setVisibility(View.GONE);
                holder.video.setVisibility(View.GONE);
                holder.note.setVisibility(View.VISIBLE);
            }

            holder.title.setText(HtmlUtils.getTitleStr(context, diary.getTitle()));
            holder.date.setText(DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), true, false));

            // Current month
            boolean cMonth = calendar.get(Calendar.MONTH) == Integer.parseInt(diary.getMonth()) - 1;
            // Diary months are one-based strings and Calendar months zero-based, so month "3"
            // matches Calendar value 2. The calendar is read at construction, and only the month
            // is compared, not the year.
            if (cMonth) {
                holder.ribbon.setVisibility(View.VISIBLE);
            } else {
                holder.ribbon.setVisibility(View.GONE);
            }

        }

        @Override
        public void onBindViewHolder(ProfileTodayHolder holder, int position, List<Object> payloads) {
            // With no payload this does a full bind; a "darkPhoto" payload only reapplies the
            // lighting filter to the photo.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    if (payload instanceof String) {
                        if (TextUtils.equals((String) payload, "darkPhoto")) {
                            ThemeUtils.lightingColorFilter(holder.photo);
                        }
                    }
                }
            }
        }

        public void darkPhotoChanged() {
            // Sends the payload to every item; the two-argument bind handles it.
            notifyItemRangeChanged(0, getItemCount(), "darkPhoto");
        }

        @Override
        public int getItemCount() {
            return diaryArray.size();
        }

        public Diary getItem(int position) {
            return diaryArray.get(position);
        }

        @Override
        public long getItemId(int pos) {
            // Supplies the stable id from the diary's ID.
            return getItem(pos).getID();
        }

        public int getPosition() {
            return pos;
        }

        /**
         * Holds a card's views and sizes the note and photo to the adapter's fixed width and
         * height.
         */
        public class ProfileTodayHolder extends RecyclerView.ViewHolder {
            private CardView cardView;
            private TextView note;
            private ImageView photo;
            private ImageView video;
            private ImageView ribbon;
            private TextView title;
            private TextView date;

            private ProfileTodayHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.memory_cardView);
                note = itemView.findViewById(R.id.memory_note);
                photo = itemView.findViewById(R.id.memory_photo);
                video = itemView.findViewById(R.id.memory_video);
                ribbon = itemView.findViewById(R.id.memory_ribbon);
                title = itemView.findViewById(R.id.memory_title);
                date = itemView.findViewById(R.id.memory_date);

                FrameLayout.LayoutParams imageViewParams;
                // A single params object is shared by note and photo, so both always get the same
                // size.
                imageViewParams = new FrameLayout.LayoutParams(photoWidth, photoHeight);
                note.setLayoutParams(imageViewParams);
                photo.setLayoutParams(imageViewParams);
                // Applied when the holder is created; later theme changes reach it through the
                // "darkPhoto" payload.
                ThemeUtils.lightingColorFilter(photo);

                itemView.setOnClickListener(v -> {
                    // Records the tapped position and hands the activity the whole list with that
                    // index.
                    pos = (getAbsoluteAdapterPosition());
                    ((POPdiary)getActivity()).SetTodayItemClick(diaryArray, pos);
                });
            }
        }

        /**
         * Replaces the list and refreshes every item; the sizes and colour fixed at construction
         * stay as they are.
         */
        private void swapData(ArrayList<Diary> activities) {
            diaryArray = activities;
            notifyDataSetChanged();
        }

        private int randomRange() {
            // Returns 0 to 3, one index into the four note colours.
            Random r = new Random();
            return r.nextInt(4);
        }
    }

    /**
     * Applies the profile's show and hide preferences to the header and the grid. When detached,
     * it shows a toast instead.
     */
    public void SetItemVisibility() {
        if (isAttach()) {
            boolean mAvatar = Utils.pref.getBoolean("pCheckAvatar", false);
            p_avatar_fg.setVisibility(mAvatar ? View.INVISIBLE : View.VISIBLE);

            boolean mAccount = Utils.pref.getBoolean("pCheckAccount", false);
            // pCheckAccount shows the account name from preferences; otherwise the stored cover's
            // account is shown.
            if (mAccount) p_account.setText(Utils.pref.getString("ACCOUNT_NAME", ""));
            else if (p_cover != null) p_account.setText(pCover.getCoverAccount());

            boolean mCheckToday = Utils.pref.getBoolean("pCheckToday", false);
            p_today_name.setVisibility(mCheckToday ? View.GONE : View.VISIBLE);

            // A hidden grid also hides its empty message.
            if (mCheckToday) {
                p_recycler.setVisibility(View.GONE);
                p_empty.setVisibility(View.GONE);
            } else {
                if (p_adapter == null) {
                    initProfileToday();
                } else {
                    // pChangeMonth rebuilds the grid so a new column layout and new photo sizes
                    // apply; otherwise only the empty state is refreshed.
                    boolean isMonth = Utils.pref.getBoolean("pChangeMonth", false);
                    if (isMonth) initProfileToday();
                    else emptyProfileToday();
                }
            }

            boolean mMoto = Utils.pref.getBoolean("pCheckMoto", false);
            p_moto.setVisibility(mMoto ? View.GONE : View.VISIBLE);

            boolean mMemo = Utils.pref.getBoolean("pCheckMemo", false);
            p_memo.setVisibility(mMemo ? View.GONE : View.VISIBLE);
            p_memo_name.setVisibility(mMemo ? View.GONE : View.VISIBLE);
        } else noAddedMessage();
    }

    /**
     * Saves the edited profile into cover record 3 and re-reads it. The header is updated only
     * while attached, and the avatar and cover images reload only for non-empty paths. The
     * activity's backup step runs in both cases.
     */
    public void SetProfileData(String avatar, String cover, String name, String account, String memo, String moto) {
        pCover = Utils.db.getCover(3);
        pCover.setCoverAvatar(avatar);
        pCover.setCoverBackground(cover);
        pCover.setCoverName(name);
        pCover.setCoverAccount(account);
        pCover.setCoverMemo(memo);
        pCover.setCoverMemo_02(moto);
        Utils.db.updateCover(pCover);
        pCover = Utils.db.getCover(3);

        if (isAttach()) {
            if (!TextUtils.isEmpty(avatar)) setImageAvatar(avatar);
            if (!TextUtils.isEmpty(cover)) setImageCover(cover);
            p_name.setText(name);
            p_account.setText(account);
            if (!TextUtils.isEmpty(moto))
                p_moto.setText(doubleQuoteSpannableImage(moto));
            p_memo.setText(memo);
        } else noAddedMessage();

        ((POPdiary) POPdiary.POPActivity).saveTime_launchBackupPhoto();
    }

    /**
     * Forwards a picked photo to the open avatar dialog: mode 15 and mode 16 go to their own
     * setters. Other modes, or a dialog that is not showing, are ignored.
     */
    public void SetImage_profile(int pic_mode, String photoPath) {
        if (avatarDialog != null && avatarDialog.isShowing()) {
            switch (pic_mode) {
                case 15:
                    avatarDialog.SetImage_15(photoPath);
                    break;
                case 16:
                    avatarDialog.SetImage_16(photoPath);
                    break;
            }
        }
    }

    /**
     * Attaches mListener to the counters and cards that open a filtered diary list, and nListener
     * to the chart arrows and file counters.
     */
    public void dashboardOnClick(View view) {
        LinearLayout dashboard_stat_total = view.findViewById(R.id.dashboard_stat_total);
        LinearLayout dashboard_stat_monthly = view.findViewById(R.id.dashboard_stat_monthly);
        LinearLayout dashboard_stat_daily = view.findViewById(R.id.dashboard_stat_daily);
        LinearLayout p_type_photo = view.findViewById(R.id.p_type_photo);
        LinearLayout p_type_audio = view.findViewById(R.id.p_type_audio);
        LinearLayout p_type_video = view.findViewById(R.id.p_type_video);
        LinearLayout p_type_location = view.findViewById(R.id.p_type_location);
        LinearLayout p_type_text = view.findViewById(R.id.p_type_text);
        RelativeLayout p_star_yellow = view.findViewById(R.id.p_star_yellow);
        RelativeLayout p_star_red = view.findViewById(R.id.p_star_red);
        LinearLayout p_month_category = view.findViewById(R.id.p_month_category);
        LinearLayout p_month_emotion = view.findViewById(R.id.p_month_emotion);

        // for image view
        ImageView prev_month = view.findViewById(R.id.p_prev_month);
        ImageView next_month = view.findViewById(R.id.p_next_month);
        LinearLayout p_file_photo = view.findViewById(R.id.p_file_photo);
        LinearLayout p_file_audio = view.findViewById(R.id.p_file_audio);
        LinearLayout p_file_video = view.findViewById(R.id.p_file_video);
        LinearLayout p_file_map = view.findViewById(R.id.p_file_map);

        dashboard_stat_total.setOnClickListener(mListener);
        dashboard_stat_monthly.setOnClickListener(mListener);
        dashboard_stat_daily.setOnClickListener(mListener);
        p_type_photo.setOnClickListener(mListener);
        p_type_audio.setOnClickListener(mListener);
        p_type_video.setOnClickListener(mListener);
        p_type_location.setOnClickListener(mListener);
        p_type_text.setOnClickListener(mListener);
        p_star_yellow.setOnClickListener(mListener);
        p_star_red.setOnClickListener(mListener);
        p_month_category.setOnClickListener(mListener);
        p_month_emotion.setOnClickListener(mListener);

        prev_month.setOnClickListener(nListener);
        next_month.setOnClickListener(nListener);
        p_file_photo.setOnClickListener(nListener);
        p_file_audio.setOnClickListener(nListener);
        p_file_video.setOnClickListener(nListener);
        p_file_map.setOnClickListener(nListener);
    }

    /**
     * Turns the tapped counter into a title, the shown value and a mode code for the activity.
     * cate_number stays -1 except for the category and emotion cards, which pass the id of the
     * shown category or emotion.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = "";
            String value = "";
            int mode = 0, cate_number = -1;
            switch (view.getId()) {
                case R.id.dashboard_stat_total:
                    title = getString(R.string.profile_03);
                    value = p_total.getText().toString();
                    mode = 10;
                    break;
                case R.id.dashboard_stat_monthly:
                    title = getString(R.string.menu_36);
                    value = p_monthly.getText().toString();
                    mode = 11;
                    break;
                case R.id.dashboard_stat_daily:
                    title = getString(R.string.menu_35);
                    value = p_daily.getText().toString();
                    mode = 12;
                    break;
                case R.id.p_type_photo:
                    title = getString(R.string.profile_47);
                    value = p_photo_count.getText().toString();
                    mode = 5;
                    break;
                case R.id.p_type_audio:
                    title = getString(R.string.memo_088);
                    value = p_audio_count.getText().toString();
                    mode = 16;
                    break;
                case R.id.p_type_video:
                    title = getString(R.string.profile_48);
                    value = p_video_count.getText().toString();
                    mode = 6;
                    break;
                case R.id.p_type_location:
                    title = getString(R.string.profile_63);
                    value = p_location_count.getText().toString();
                    mode = 15;
                    break;
                case R.id.p_type_text:
                    title = getString(R.string.profile_49);
                    value = p_text_count.getText().toString();
                    mode = 7;
                    break;
                case R.id.p_star_yellow:
                    title = getString(R.string.profile_51);
                    value = p_yellow_count.getText().toString();
                    mode = 9;
                    break;
                case R.id.p_star_red:
                    title = getString(R.string.profile_50);
                    value = p_red_count.getText().toString();
                    mode = 8;
                    break;
                case R.id.p_month_category:
                    title = p_category_name.getText().toString();
                    value = p_category_value.getText().toString();
                    mode = 13;
                    cate_number = category.getId();
                    break;
                case R.id.p_month_emotion:
                    // With emotions disabled and no runner-up category, the empty title, empty
                    // value and mode 0 are still sent to the activity.
                    if (Utils.isDisableEmotion) {
                        if (category2 != null) {
                            title = p_emotion_name.getText().toString();
                            value = p_emotion_value.getText().toString();
                            mode = 13;
                            cate_number = category2.getId();
                        }
                    } else {
                        title = p_emotion_name.getText().toString();
                        value = p_emotion_value.getText().toString();
                        mode = 14;
                        cate_number = emotion.getId();
                    }
                    break;
            }

            ((POPdiary)getActivity()).setDashboardList(title, value, mode, cate_number);
        }
    };

    /**
     * Handles the chart's year arrows and the file counters.
     */
    private View.OnClickListener nListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.p_prev_month:
                    // Going backward from the next year gives the current calendar year (syear
                    // on), then the rolling twelve months (syear off, same year), then earlier
                    // calendar years. From December on, every step simply moves one year.
                    if (syear) {
                        syear = false;
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        if (mYear == calendar.get(Calendar.YEAR) + 1 && calendar.get(Calendar.MONTH) != 11) {
                            mYear--;
                            syear = true;
                        } else {
                            mYear--;
                            syear = false;
                        }
                    }
                    setData();
                    break;

                case R.id.p_next_month:
                    Calendar calendar = Calendar.getInstance();
                    // Going forward from the rolling window first switches to the current calendar
                    // year without changing mYear; each later tap moves one year ahead.
                    if (mYear == calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) != 11 && !syear) {
                        syear = true;
                    } else {
                        mYear++;
                        syear = false;
                    }
                    setData();
                    break;

                case R.id.p_file_photo:
                    String photoCnt = p_file_photo_count.getText().toString();
                    // A counter reading "0" shows a toast instead of opening an empty list.
                    if (!photoCnt.equals("0")) {
                        ((POPdiary) getActivity()).dashboardPhotoList(photoCnt);
                    } else {
                        Utils.showToast(getContext(), getString(R.string.profile_56));
                    }
                    break;
                case R.id.p_file_audio:
                    photoCnt = p_file_audio_count.getText().toString();
                    if (!photoCnt.equals("0")) {
                        ((POPdiary) getActivity()).dashboardAudioList(photoCnt);
                    } else {
                        Utils.showToast(getContext(), getString(R.string.profile_56));
                    }
                    break;
                case R.id.p_file_video:
                    photoCnt = p_file_video_count.getText().toString();
                    if (!photoCnt.equals("0")) {
                        ((POPdiary) getActivity()).dashboardVideoList(photoCnt);
                    } else {
                        Utils.showToast(getContext(), getString(R.string.profile_56));
                    }
                    break;
                case R.id.p_file_map:
                    photoCnt = p_file_map_count.getText().toString();
                    if (!photoCnt.equals("0")) {
                        ((POPdiary) getActivity()).dashboardMapList(photoCnt);
                    } else {
                        Utils.showToast(getContext(), getString(R.string.profile_56));
                    }
                    break;
            }
        }
    };

    /**
     * Prepares the shared database, preferences and language, then derives screen sizes.
     */
    private void initUtils() {
        Utils.initDbInstance(getActivity());
        Utils.initPreferences(getActivity());
        Utils.getLanguage(getActivity());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The width in dp is pixels divided by density, so 1080 px at density 3 gives 360.
        screenDpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        scrollyToShow = Utils.dp2px(100);
    }

    /**
     * Opens the avatar editing dialog for cover record 3, first creating the record with the same
     * defaults as initProfile if it is missing.
     */
    public void editProfileAvatar(Context context) {
        pCover = Utils.db.getCover(3);
        if (pCover == null) {
            Cover cover = new Cover();
            String p_name = getString(R.string.profile_01);
            String p_account = Utils.pref.getString("ACCOUNT_NAME", "");
            String p_moto = getString(R.string.profile_36);
            cover.setId(3);
            cover.setCoverName(p_name);
            cover.setCoverAccount(p_account);
            cover.setCoverAvatar("");
            cover.setCoverBackground("");
            cover.setCoverMemo("");
            cover.setCoverMemo_02(p_moto);
            Utils.db.CreateCover(cover);
            pCover = Utils.db.getCover(3);
        }

        avatarDialog = new ProfileAvatarDialog(context, pCover);
        // When the dialog is dismissed, it is asked to save its own profile data.
        avatarDialog.setOnDismissListener(dialog -> avatarDialog.SetProfileData());
        avatarDialog.show();
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Joins versionName with the version code minus 999 in parentheses. It returns null
            // when the package is not found.
            String version = packageInfo.versionName + " (" + (packageInfo.versionCode - 999) + ")";
            return version;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    private boolean isAttach() {
        // True only while the fragment is added and has an activity; the setters that touch views
        // check it first.
        return isAdded() && getActivity() != null;
    }

    private void noAddedMessage() {
        // Uses the static POPActivity for the toast because this fragment may have no context when
        // it is called.
        Utils.showToast(POPdiary.POPActivity, POPdiary.POPActivity.getString(R.string.profile_59));
    }
}
