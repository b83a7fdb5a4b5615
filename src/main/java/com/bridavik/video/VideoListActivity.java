/*
 * Shows the diary entries that carry video, either as a one-column playlist with inline players or
 * as a two-column grid, and lets the user switch layouts, reverse the order, filter by month,
 * search by text and choose whether tapping an item opens its diary. onCreate must run its steps
 * in order: the date, the view lookups, the UI state from the intent extras and preferences, the
 * list load that builds the adapter, and then the back handler. Every reload replaces diaryArray
 * and hands it to the adapter picked by isGridVideo, while isNeedUpdateVideoList records that the
 * other adapter is stale. A layout change goes through a slide-down menu, and that menu's closing
 * animation applies the chosen layout through videoListMenuAction. On finish, the update flags
 * reported by an opened diary are passed back to the caller.
 */
package com.bridavik.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

public class VideoListActivity extends BaseActivity {

    private View videoView, frontView, menuView;
    private RelativeLayout media_toolbar, a_search_toolbar, dashboard_toolbar;
    private LinearLayout monthly_toolbar;
    private TextView t_title, c_year, c_month, dashboard_title, dashboard_count;
    private EditText a_search_input;
    private ImageView t_month, t_search, t_sortBy, t_jump, t_menu;
    private TextView tabLeftTxt, tabRightTxt;
    private ImageView tabLeftInd, tabRightInd;

    /**
     * These are loaded only in the mode 0 branch of initUI, so every fade that uses them (layout
     * switching, the search toolbar) is reached only in that mode.
     */
    Animation animNFadeIn, animNFadeOut;

    private MonthPicker mMonthPicker;
    /**
     * The month is kept 1-based (1 to 12) for both the monthly query and the header text.
     */
    private int mYear, mMonth;
    private RecyclerView videoRecycler, videoGridView;
    private VideoPlaylistAdapter videoAdapter;
    private VideoGridAdapter videoGridAdapter;
    private ErrorView video_empty;

    /**
     * Each reload replaces the list rather than filling it. Sorting reverses it in place, and
     * adapters receive it through swapData or their constructor.
     */
    private ArrayList<Diary> diaryArray = new ArrayList<>();

    private boolean menuOpen = false;
    /**
     * Set to 0 when the menu opens, and to 29 or 30 when a tab changes the layout. The close
     * animation reads it to decide whether to switch to the playlist (29), the grid (30) or
     * nothing (0).
     */
    private int upTopNo = 0;
    /**
     * Kept in step with the selected state of t_jump and the "videoListJump" preference. The
     * public isJump() reads the button instead of this field.
     */
    private boolean isJump;
    private boolean isMonthly, isGridVideo = false;
    /**
     * True after the active adapter got new data, so the inactive adapter must be swapped when the
     * layout is next switched. videoListMenuAction clears it.
     */
    private boolean isNeedUpdateVideoList = false;
    /**
     * Starts from the shared Utils value. Toggling it here is not saved to preferences.
     */
    private boolean isReverse = Utils.isReverseOrder;
    /**
     * isActionSearch is true while the search toolbar is open. isFetch is true once a query has
     * replaced the list, so closing or cancelling must reload the full list.
     */
    private boolean isActionSearch = false, isFetch = false;
    public int currentView;

    //0: base list, otherwise dashboard list
    private int mode = 0;
    /**
     * Set from the result of a diary opened with jumpDiary, and returned to the caller by
     * setIntent when the user leaves.
     */
    private boolean isUpdateCategory, isUpdateView;

    /**
     * The order matters: findViews must fill the fields before initUI uses them, and initUI sets
     * mode, isGridVideo and isMonthly before initVideoList loads data and picks an adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.video_list_activity);
        initDate();
        findViews();
        initUI();
        initVideoList();
        backPressedCallback();
    }

    /**
     * Calendar.MONTH is 0 for January, so adding 1 gives the 1-based mMonth.
     */
    private void initDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
    }

    private void findViews() {
        videoView = findViewById(R.id.video_view);
        frontView = findViewById(R.id.video_front);
        menuView = findViewById(R.id.video_menu);

        media_toolbar = findViewById(R.id.media_toolbar);
        monthly_toolbar = findViewById(R.id.monthly_toolbar);
        a_search_toolbar = findViewById(R.id.a_search_toolbar);
        dashboard_toolbar = findViewById(R.id.dashboard_toolbar);

        t_title = findViewById(R.id.action_title);
        t_month = findViewById(R.id.action_month);
        t_search = findViewById(R.id.action_search);
        t_sortBy = findViewById(R.id.action_sortBy);
        t_jump = findViewById(R.id.action_jump);
        t_menu = findViewById(R.id.action_menu);

        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);

        a_search_input = findViewById(R.id.a_search_input);

        dashboard_title = findViewById(R.id.dashboard_title);
        dashboard_count = findViewById(R.id.dashboard_count);

        tabLeftTxt = findViewById(R.id.tab_left_text);
        tabRightTxt = findViewById(R.id.tab_right_text);
        tabLeftInd = findViewById(R.id.tab_left_ind);
        tabRightInd = findViewById(R.id.tab_right_ind);

        videoRecycler = findViewById(R.id.video_playlist);
        videoGridView = findViewById(R.id.video_gridview);
        video_empty = findViewById(R.id.video_empty);
    }

    /**
     * mode defaults to 0 (the base list) when the extra is missing. Any other value shows the
     * dashboard toolbar with a count taken as a string extra.
     */
    private void initUI() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        isGridVideo = intent.getBooleanExtra("isGridVideo", false);

        if (mode == 0) {
            dashboard_toolbar.setVisibility(View.GONE);
            findViewById(R.id.tab_center).setVisibility(View.GONE);

            t_title.setText(getString(R.string.title_20));
            c_year.setText(String.valueOf(mYear));
            c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

            // Only base mode restores the jump and monthly toggles from preferences; the dashboard
            // keeps their defaults.
            isJump = Utils.pref.getBoolean("videoListJump", false);
            t_jump.setSelected(isJump);
            isMonthly = Utils.pref.getBoolean("videoListMonthly", false);
            titleYmVisibility();

            //adjust alignment
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.LEFT_OF, t_menu.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            t_sortBy.setLayoutParams(params);

            animNFadeIn = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
            animNFadeOut = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);

            // The front view covers the list while the menu is open, so a touch outside the menu
            // closes it.
            frontView.setOnTouchListener(outsideListener);
            // The empty view shows its retry button only in the playlist layout (see
            // emptyVisibleVideoList). Retry switches straight to the grid without going through
            // the menu.
            video_empty.setRetryListener(() -> {
                isGridVideo = true;
                videoListMenuAction(30);
            });
        } else {
            // The dashboard hides the media toolbar, so the month filter, search and menu are
            // never reachable in this mode.
            media_toolbar.setVisibility(View.GONE);
            dashboard_toolbar.setVisibility(View.VISIBLE);

            dashboard_title.setText(getString(R.string.profile_54));
            dashboard_count.setText(intent.getStringExtra("count"));
        }

        // This runs after titleYmVisibility and so overrides it for search and sort. For example,
        // with the playlist layout and monthly on, titleYmVisibility hides sort, but this call
        // shows it again because isGridVideo is false.
        baseToolbarVisibility();

        t_sortBy.setSelected(isReverse);
        //button tint
        ThemeUtils.buttonColorFilter(this, t_sortBy, t_jump);
    }

    /**
     * In base mode, jump appears only in the grid, search only when monthly is off, and sort is
     * hidden only when the grid and monthly are both on. The dashboard shows only jump.
     */
    private void baseToolbarVisibility() {
        if (mode == 0) {
            t_month.setVisibility(View.VISIBLE);
            t_jump.setVisibility(isGridVideo ? View.VISIBLE : View.GONE);
            t_search.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
            t_sortBy.setVisibility(!isGridVideo || !isMonthly ? View.VISIBLE : View.GONE);
            t_menu.setVisibility(View.VISIBLE);
        } else {
            t_month.setVisibility(View.GONE);
            t_search.setVisibility(View.GONE);
            t_jump.setVisibility(View.VISIBLE);
            t_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Monthly on swaps the title for the year and month header, and hides search and sort.
     */
    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        monthly_toolbar.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_search.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_sortBy.setVisibility(!isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    /**
     * The data is loaded before any adapter is built, because the adapters take diaryArray at
     * construction. Both recycler views get their layout managers now, since the other layout's
     * adapter is only created when the user first switches to it.
     */
    private void initVideoList() {
        diaryListArray();

        videoRecycler.setHasFixedSize(true);
        videoRecycler.setLayoutManager(new LinearLayoutManager(this));

        videoGridView.setHasFixedSize(true);
        videoGridView.setLayoutManager(new GridLayoutManager(this, 2));
        RecyclerView.ItemDecoration decoration = new GridSpacingItemDecoration(2, getResources().
                getDimensionPixelSize(R.dimen.dimen_8), false);
        videoGridView.addItemDecoration(decoration);

        if (mode == 0) {
            if (isGridVideo) {
                setVideoGridView();
            } else {
                setVideoPlayList();
            }
        } else {
            // Only the grid adapter is created in dashboard mode, with a type argument of 1 where
            // base mode uses 0. videoAdapter stays null here.
            videoGridAdapter = new VideoGridAdapter(this, Glide.with(this), diaryArray, 1);
            videoGridView.setAdapter(videoGridAdapter);
            isGridVideo = true;
        }

        emptyVisibleVideoList();
    }

    /**
     * Runs only while videoAdapter is null, so the detach listener is registered once. When a row
     * scrolls off and its player holds the source now playing, every video is released so playback
     * does not go on off-screen.
     */
    private void setVideoPlayList() {
        videoAdapter = new VideoPlaylistAdapter(this, Glide.with(this), diaryArray);
        videoRecycler.setAdapter(videoAdapter);
        videoRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                JZVideoPlayer jzvd = view.findViewById(R.id.video_list_player);
                if (jzvd != null && jzvd.getCurrentUrl().equals(JZMediaManager.getCurrentDataSource())) {
                    JZVideoPlayer.releaseAllVideos();
                }
            }
        });
        // The method sets the layout flag itself, so callers such as needUpdateVideoPlayList don't
        // have to.
        isGridVideo = false;
    }

    private void setVideoGridView() {
        videoGridAdapter = new VideoGridAdapter(this, Glide.with(this), diaryArray, 0);
        videoGridView.setAdapter(videoGridAdapter);
        isGridVideo = true;
    }

    /**
     * Uses the adapter of the active layout, so that adapter must already exist. An empty active
     * list becomes INVISIBLE and the other list GONE. The empty view's subtitle depends on the
     * layout, and retry shows only for the playlist.
     */
    private void emptyVisibleVideoList() {
        boolean isEmpty;
        if (isGridVideo) {
            isEmpty = videoGridAdapter.getItemCount() == 0;
            videoGridView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
        } else {
            isEmpty = videoAdapter.getItemCount() == 0;
            videoRecycler.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            videoGridView.setVisibility(View.GONE);
        }
        video_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (video_empty.getVisibility() == View.VISIBLE) {
            video_empty.setSubtitle(getString(isGridVideo ? R.string.comment_08 : R.string.comment_20));
            video_empty.setRetryVisible(!isGridVideo);
        }
    }

    /**
     * Monthly mode queries by mYear and mMonth, otherwise the query takes every video entry. The
     * reversed order is applied in memory after loading.
     */
    private void diaryListArray() {
        diaryArray = isMonthly ? Utils.db.getAllDiaryVideoFiles(mYear, mMonth) :
                Utils.db.getAllDiaryVideoFiles();
        if (isReverse) {
            Collections.reverse(diaryArray);
        }
    }

    public boolean isJump() {
        return t_jump.isSelected();
    }

    /**
     * The diary is handed over through the static Utils.aDiaryArray as a one-item list, so
     * position 0 points at it. onActivityResult handles the result under request code 9001.
     */
    public void jumpDiary(Diary diary) {
        Utils.aDiaryArray = new ArrayList<>();
        Utils.aDiaryArray.add(diary);
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    /**
     * The full-screen viewer gets the start index and two lists that are read in parallel by
     * index. Its request code 9000 has no handling of its own in onActivityResult.
     */
    public void VideoGridItemClick(int position, ArrayList<String> photoArray, ArrayList<String> titleArray) {
        Intent intent = new Intent(this, PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photoArray", photoArray);
        intent.putStringArrayListExtra("titleArray", titleArray);
        Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
    }

    @SuppressLint("NonConstantResourceId")
    public void actionItemClick(View v) {
        // Utils.clickInterval acts as a debounce: a tap that comes too soon after the last one is
        // dropped.
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.action_nav:
                backAction();
                break;
            case R.id.action_month:
                // The toggle is saved before the header and list are refreshed, so it survives a
                // restart.
                isMonthly = !isMonthly;
                Utils.savePrefs("videoListMonthly", isMonthly);

                titleYmVisibility();
                UpdateVideoList();
                break;
            case R.id.action_search:
                initActionSearch();
                break;
            case R.id.action_jump:
                isJump = !isJump;
                Utils.savePrefs("videoListJump", isJump);
                t_jump.setSelected(isJump);
                break;
            // Reverses the list now on screen instead of reloading it, so search results flip as
            // well. Only the active adapter is swapped, and the flag marks the other one stale.
            case R.id.action_sortBy:
                isReverse = !isReverse;
                t_sortBy.setSelected(isReverse);

                Collections.reverse(diaryArray);
                if (isGridVideo) {
                    videoGridAdapter.swapData(diaryArray);
                    Utils.playLayoutAnimation(this, videoGridView, 1);
                } else {
                    videoAdapter.swapData(diaryArray);
                    Utils.playLayoutAnimation(this, videoRecycler, 1);
                }
                isNeedUpdateVideoList = true;
                break;
            case R.id.action_menu:
                if (!menuOpen) {
                    downTopAnimation();
                } else {
                    upTopAnimation();
                }
                break;

            // Crossing a year boundary: month 1 of year Y becomes month 12 of year Y-1.
            case R.id.ym_prev:
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear -= 1;
                } else
                    mMonth -= 1;
                UpdateListByDate();
                break;
            // Month 12 wraps to month 1 of the next year; any other month just increases by one.
            case R.id.ym_next:
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear += 1;
                } else mMonth += 1;
                UpdateListByDate();
                break;
            case R.id.calendar_ym:
                mMonthPicker = new MonthPicker(this, mYear, mMonth,
                        cancelDateClickListener, setDateClickListener, 3);
                mMonthPicker.show();
                break;
        }
    }

    public void actionSearchItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.a_search_close:
                closeActionSearch();
                break;
            case R.id.a_search_cancel:
                // Clearing the text alone does not bring the list back; only a search that has
                // been applied (isFetch) reloads the full list.
                if (!TextUtils.isEmpty(a_search_input.getText().toString())) {
                    a_search_input.setText("");
                    a_search_input.requestFocus();
                }
                if (isFetch) {
                    isFetch = false;
                    initCurrentList();
                }
                break;
            case R.id.a_search_enter:
                // Blank or whitespace-only input is ignored, because getInputStr trims it.
                if (!TextUtils.isEmpty(getInputStr())) {
                    isFetch = true;
                    goInputSearch();
                }
                break;
        }
    }

    /**
     * upTopNo is set only when the tapped tab changes the layout; otherwise it stays 0, which
     * downTopAnimation set. isGridVideo flips now, but the adapters switch only once the delayed
     * close animation ends.
     */
    public void menuItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.tab_left:
                if (isGridVideo) {
                    isGridVideo = false;
                    upTopNo = 29;
                }
                break;
            case R.id.tab_right:
                if (!isGridVideo) {
                    isGridVideo = true;
                    upTopNo = 30;
                }
                break;
        }
        alphaUpTopAnimation();
    }

    /**
     * Code 29 shows the playlist and 30 the grid. Each creates the adapter on first use or swaps
     * in stale data, and cross-fades the two views only when there is something to show. The
     * toolbar is refreshed afterwards because jump and sort depend on the layout.
     */
    public void videoListMenuAction(int type) {
        switch (type) {
            case 29:
                needUpdateVideoPlayList();
                if (!diaryArray.isEmpty()) {
                    videoRecycler.startAnimation(animNFadeIn);
                    videoGridView.startAnimation(animNFadeOut);
                }
                break;
            case 30:
                needUpdateVideoGridView();
                if (!diaryArray.isEmpty()) {
                    videoGridView.startAnimation(animNFadeIn);
                    videoRecycler.startAnimation(animNFadeOut);
                }
                break;
        }
        isNeedUpdateVideoList = false;
        emptyVisibleVideoList();
        baseToolbarVisibility();
    }

    /**
     * A new adapter already holds the current diaryArray; an existing one gets the list only when
     * it was marked stale. needUpdateVideoGridView below follows the same rule for the grid.
     */
    private void needUpdateVideoPlayList() {
        if (videoAdapter == null)
            setVideoPlayList();
        else if (isNeedUpdateVideoList && videoAdapter != null)
            videoAdapter.swapData(diaryArray);
    }

    private void needUpdateVideoGridView() {
        if (videoGridAdapter == null)
            setVideoGridView();
        else if (isNeedUpdateVideoList && videoGridAdapter != null)
            videoGridAdapter.swapData(diaryArray);
    }

    /**
     * Each opening resets the text and isFetch and installs a new editor listener. The keyboard's
     * search action behaves like the enter button and is consumed even when the input is blank.
     */
    private void initActionSearch() {
        a_search_input.setText("");
        a_search_input.setHint(getString(R.string.title_55));

        windowVisibleAnimation(a_search_toolbar, null);
        isActionSearch = true;
        isFetch = false;
        a_search_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(getInputStr())) {
                    isFetch = true;
                    goInputSearch();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * The keyboard is hidden 100 ms later through a handler on the main thread, after the toolbar
     * has started to fade.
     */
    private void closeActionSearch() {
        windowVisibleAnimation(null, a_search_toolbar);
        isActionSearch = false;
        if (isFetch) {
            initCurrentList();
        }
        new Handler().postDelayed(() -> showHideKeyboard(false), 100);
    }

    /**
     * Reports true only while search results are on screen, not merely while the toolbar is open.
     */
    public boolean isActionSearch() {
        return isActionSearch && isFetch;
    }

    private String getInputStr() {
        return a_search_input.getText().toString().trim();
    }

    /**
     * The order is passed to the query instead of being reversed here. No month is applied, since
     * search is hidden while monthly is on.
     */
    private void goInputSearch() {
        diaryArray = Utils.db.fetchAllDiaryVideoList(getInputStr(), isReverse);
        if (isGridVideo) {
            videoGridAdapter.swapData(diaryArray);
        } else {
            videoAdapter.swapData(diaryArray);
        }
        emptyVisibleVideoList();
        new Handler().postDelayed(() -> showHideKeyboard(false), 100);
    }

    /**
     * Reloads every video entry with no month filter, which matches the search-only states it is
     * called from.
     */
    private void initCurrentList() {
        diaryArray = Utils.db.getAllDiaryVideoList();
        if (isReverse) {
            Collections.reverse(diaryArray);
        }
        if (isGridVideo) {
            videoGridAdapter.swapData(diaryArray);
        } else {
            videoAdapter.swapData(diaryArray);
        }
        emptyVisibleVideoList();
    }

    /**
     * Slides videoView down by dimen_48 over 400 ms and keeps it there (fill after). The tabs are
     * labelled and the current layout highlighted only when the slide ends. Switching to the menu
     * from the playlist releases every video. menuOpen turns true only after the 300 ms menu fade
     * starts.
     */
    private void downTopAnimation() {
        upTopNo = 0;
        frontView.setVisibility(View.VISIBLE);

        float mTopHeight = getResources().getDimension(R.dimen.dimen_48);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, mTopHeight);
        anim.setDuration(400);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabLeftTxt.setText(getString(R.string.menu_54));
                tabRightTxt.setText(getString(R.string.menu_06));

                if (isGridVideo) {
                    setViewTextColor(tabRightTxt, tabLeftTxt);
                    setViewVisibility(tabRightInd, tabLeftInd);
                } else {
                    setViewTextColor(tabLeftTxt, tabRightTxt);
                    setViewVisibility(tabLeftInd, tabRightInd);
                    JZVideoPlayer.releaseAllVideos();
                }

                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(300);
                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(alpha);
                menuOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        videoView.startAnimation(anim);
    }

    /**
     * The close is put off by 400 ms through a main-thread handler.
     */
    private void alphaUpTopAnimation() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(this::upTopAnimation, 400);
    }

    /**
     * Hides the menu at once with a 200 ms fade, then slides videoView from dimen_48 back to 0
     * over 400 ms. Only at the end of the slide is menuOpen cleared, the front view hidden and any
     * layout chosen in upTopNo applied.
     */
    private void upTopAnimation() {
        float mTopHeight = getResources().getDimension(R.dimen.dimen_48);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(200);
        menuView.setVisibility(View.GONE);
        menuView.setAnimation(alpha);

        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, mTopHeight, Animation.ABSOLUTE, 0.0f);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim.setFillAfter(false);
                menuOpen = false;
                frontView.setVisibility(View.GONE);
                switch (upTopNo) {
                    case 0:
                        break;
                    case 29:
                        videoListMenuAction(29);
                        break;
                    case 30:
                        videoListMenuAction(30);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        videoView.startAnimation(anim);
    }

    /**
     * The first view gets the full tint or white, and the second the t60 variant of the same
     * colour, depending on the theme.
     */
    private void setViewTextColor(TextView left, TextView right) {
        if (ThemeUtils.isLightTheme(this)) {
            left.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
            right.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
        } else {
            left.setTextColor(ContextCompat.getColor(this, R.color.white));
            right.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
        }
    }

    private void setViewVisibility(final View in, final View out) {
        in.setVisibility(View.VISIBLE);
        out.setVisibility(View.GONE);
    }

    /**
     * Either argument may be null. The cross-fade runs first, then the search toolbar's own focus
     * and status bar handling.
     */
    private void windowVisibleAnimation(final View in, final View out) {
        crossfadeVisibleAnimation(in, out);
        windowVisibleAnimation2(in, out);
    }

    private void crossfadeVisibleAnimation(final View in, final View out) {
        if (in != null) {
            in.setVisibility(View.VISIBLE);
            in.startAnimation(animNFadeIn);
        }
        if (out != null) {
            out.setVisibility(View.GONE);
            out.startAnimation(animNFadeOut);
        }
    }

    /**
     * Compares against the search toolbar field by identity. Showing it focuses the input with the
     * cursor at the end and darkens the status bar; hiding it restores the theme's colour.
     */
    private void windowVisibleAnimation2(final View in, final View out) {
        if (in == a_search_toolbar) {
            a_search_input.requestFocus();
            a_search_input.setSelection(a_search_input.length());
            ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
        }
        if (out == a_search_toolbar) {
            ThemeUtils.themeStatusBarColor(this);
        }
    }

    /**
     * Works on the root view of the content. The hide flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS. Returns the manager's own result.
     */
    public boolean showHideKeyboard(boolean isShow) {
        View v = findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            return imm.showSoftInput(v, 0);
        } else {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
        }
    }

    private final View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mMonthPicker.dismiss();
        }
    };

    /**
     * The picker's month is 0-based, so 1 is added to match mMonth. The list reloads only when the
     * year or month actually changed, and the picker is dismissed either way.
     */
    private final View.OnClickListener setDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int year = mMonthPicker.selectedYear;
            int month = mMonthPicker.selectedMonth + 1;
            if (mYear != year || mMonth != month) {
                mYear = year;
                mMonth = month;
                UpdateListByDate();
            }
            mMonthPicker.dismiss();
        }
    };

    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
        UpdateVideoList();
    }

    /**
     * Loads from the database by the monthly flag, swaps the result into the active adapter with a
     * layout animation, and marks the other adapter stale.
     */
    private void UpdateVideoList() {
        diaryListArray();
        if (isGridVideo) {
            videoGridAdapter.swapData(diaryArray);
            Utils.playLayoutAnimation(this, videoGridView, 1);
        } else {
            videoAdapter.swapData(diaryArray);
            Utils.playLayoutAnimation(this, videoRecycler, 1);
        }
        isNeedUpdateVideoList = true;
        emptyVisibleVideoList();
    }

    /**
     * Reloads the list, limited to the selected month when monthly is on, but updates only the
     * grid adapter. This runs after a diary opened through jumpDiary reports a view change.
     */
    private void UpdateVideoGridView() {
        diaryArray = isMonthly ? Utils.db.getAllDiaryVideoFiles(mYear, mMonth) :
                Utils.db.getAllDiaryVideoList();
        if (isReverse) {
            Collections.reverse(diaryArray);
        }
        // In the playlist layout the grid adapter may never have been created, hence the null
        // check. The empty state still follows the active layout.
        if (videoGridAdapter != null) {
            videoGridAdapter.swapData(diaryArray);
        }
        emptyVisibleVideoList();
    }

    /**
     * Both extras default to true, so a result without "isUpdateView" counts as a view update, and
     * the category flag is set only when "isUpdateView" is explicitly false. Utils.lockState2 is
     * reset for every result, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.getBooleanExtra("isUpdateView", true)) {
                    isUpdateView = true;
                    UpdateVideoGridView();
                } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                    isUpdateCategory = true;
                }
            }
        }
        Utils.lockState2 = false;
    }

    /**
     * Releases every player and clears saved progress through the player library with a null url,
     * before the activity finishes.
     */
    private void stopAllVideos() {
        JZVideoPlayer.releaseAllVideos();
        JZVideoPlayer.clearSavedProgress(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /**
     * Hands the current inline player to the library's pause handling when the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * An always-enabled callback sends the system back action through the same path as the
     * toolbar's back button.
     */
    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        backAction();
                    }
                });
    }

    /**
     * Back first closes an open menu, then an open search, and only after that stops the videos,
     * sets the result and finishes.
     */
    public void backAction() {
        if (menuOpen) {
            upTopAnimation();
        } else if (isActionSearch) {
            closeActionSearch();
        } else {
            stopAllVideos();
            setIntent();
            finish();
        }
    }

    /**
     * Returns false in every case so the touch still reaches the views below. Only a debounced
     * ACTION_DOWN while the menu is open closes it.
     */
    private final View.OnTouchListener outsideListener = (v, event) -> {
        if (!Utils.clickInterval())
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuOpen) {
                upTopAnimation();
            }
        }
        return false;
    };

    /**
     * A no-argument overload, separate from Activity.setIntent(Intent). It reuses the launch
     * intent as the result data and sets RESULT_OK only when a child reported a change; otherwise
     * no result is set here.
     */
    private void setIntent() {
        if (isUpdateView || isUpdateCategory) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(Activity.RESULT_OK, intent);
        }
    }
}
