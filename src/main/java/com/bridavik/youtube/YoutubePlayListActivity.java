/*
 * Shows a scrolling list of embedded YouTube players for diary entries, covering either all
 * entries or one chosen month. onCreate reads the current year and month, finds the views and
 * restores the jump and monthly toggles from preferences. It then loads diaries and hands them to
 * YoutubePlaylistAdapter. Every later reload runs through updateYoutubeList, which pauses players,
 * refetches, swaps the adapter data and toggles the empty view. The adapter calls back into this
 * activity to enter or leave fullscreen, open a diary, or clear the list. Back presses leave
 * fullscreen first, then finish with a result that flags any diary or category changes.
 */
package com.bridavik.youtube;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

public class YoutubePlayListActivity extends BaseActivity {

    private LinearLayout monthly_toolbar;
    private TextView t_title, c_year, c_month;
    private ImageView t_month, t_sortBy, t_jump;
    private RecyclerView youtubeRecyclerView;
    private ErrorView emptyView;

    /**
     * Diaries currently shown. The adapter builds its own item list from this list in its
     * constructor and on each swapData, so changes made here appear only after swapData.
     */
    private ArrayList<Diary> diaryArray = new ArrayList<>();
    /**
     * isReverse starts from Utils.isReverseOrder and tracks whether diaryArray is reversed.
     * isUpdateView and isUpdateCategory collect changes reported by the diary screen so setIntent
     * can pass them back.
     */
    private boolean isReverse = Utils.isReverseOrder, isUpdateView, isUpdateCategory;
    private boolean isJump, isMonthly;
    /**
     * Selected year and month, with the month 1-based (1 to 12). They drive the monthly query and
     * the toolbar labels.
     */
    private int mYear, mMonth;

    /**
     * Fullscreen player view last added to the content frame. It is kept so it can be removed
     * before another is added or when fullscreen ends.
     */
    private View previousFullscreenView;
    private YoutubePlaylistAdapter youtubePlaylistAdapter;

    private MonthPicker mMonthPicker;
    private View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mMonthPicker.dismiss();
        }
    };

    /**
     * Adds 1 to the picker's selectedMonth to match mMonth's 1-based scale. The list reloads only
     * when the year or month actually changed, and the dialog closes either way.
     */
    private View.OnClickListener setDateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int sy = mMonthPicker.selectedYear;
            int sm = mMonthPicker.selectedMonth + 1;

            if (mYear != sy || mMonth != sm) {
                mYear = sy;
                mMonth = sm;
                updateListByDate();
            }
            mMonthPicker.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.initView(this, R.layout.youtube_playlist_activity);

        // Order matters: initDate fills mYear and mMonth before initUI prints them, and initUI
        // reads the monthly flag before initYoutubePlayList queries with it.
        initDate();
        findViews();
        initUI();
        initYoutubePlayList();

        backPressedCallback();
    }

    private void initDate() {
        GregorianCalendar cal = new GregorianCalendar();
        mYear = cal.get(GregorianCalendar.YEAR);
        // Calendar months run 0 to 11, so 1 is added; March gives 2 + 1 = 3.
        mMonth = cal.get(GregorianCalendar.MONTH) + 1;
    }

    private void findViews() {
        monthly_toolbar = findViewById(R.id.monthly_toolbar);
        t_title = findViewById(R.id.action_title);
        t_month = findViewById(R.id.action_month);
        t_sortBy = findViewById(R.id.action_sortBy);
        t_jump = findViewById(R.id.action_jump);
        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);
        youtubeRecyclerView = findViewById(R.id.youtube_playlist);
        emptyView = findViewById(R.id.youtube_empty);
    }

    private void initUI() {

        t_title.setText(getString(R.string.diary_55));
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        // Restores the two toggles from preferences. Each button's selected state mirrors its
        // flag, and isJump() reads the jump button back.
        this.isJump = Utils.pref.getBoolean("youtubeListJump", false);
        t_jump.setSelected(isJump);

        this.isMonthly = Utils.pref.getBoolean("youtubeListMonthly", false);
        titleYmVisibility();

        t_sortBy.setSelected(isReverse);

        ThemeUtils.buttonColorFilter(this, t_sortBy, t_jump);
    }

    private void titleYmVisibility() {
        // Monthly mode swaps the plain title for the year-month bar and marks the month button as
        // selected.
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        monthly_toolbar.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void initYoutubePlayList() {

        // Data must be loaded before the adapter is built, because the adapter's constructor
        // converts diaryArray into items right away.
        youtubeDiaryArray();

        youtubeRecyclerView.setHasFixedSize(true);
        youtubeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        youtubePlaylistAdapter = new YoutubePlaylistAdapter(this, diaryArray);
        youtubeRecyclerView.setAdapter(youtubePlaylistAdapter);

        emptyVisibleYoutubeList();
    }

    private void emptyVisibleYoutubeList() {

        // The adapter counts videos, not diaries, so a diary without a parsable YouTube link adds
        // nothing. The list becomes INVISIBLE rather than GONE while the empty view shows.
        boolean empty = (youtubePlaylistAdapter.getItemCount() == 0);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        youtubeRecyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    private void youtubeDiaryArray() {

        // Refetches only when YoutubeUtils.isYoutubeConnectionStatus allows it. Otherwise
        // diaryArray keeps its previous contents, which on first load is the initial empty list.
        if (YoutubeUtils.isYoutubeConnectionStatus(this)) {
            diaryArray = isMonthly ? Utils.db.getAllDiaryYoutubeUrls(mYear, mMonth) : Utils.db.getAllDiaryYoutubeUrls();

            // Applies the chosen order by reversing the fetched list in place.
            if (isReverse) Collections.reverse(diaryArray);
        }
    }

    public void pauseAllYoutubePlayer() {

        // Guards against calls made before initYoutubePlayList has created the adapter.
        if (youtubePlaylistAdapter != null)
            youtubePlaylistAdapter.pauseAllYoutubePlayer();
    }

    public void removeAllYoutubePlayer() {

        // Called by the adapter when playback starts without an allowed network. It empties the
        // list and switches to the empty view.
        this.diaryArray.clear();
        youtubePlaylistAdapter.swapData(diaryArray);

        emptyVisibleYoutubeList();
    }

    public boolean isJump() {
        // Reads the button state, which actionItemClick keeps equal to the isJump field.
        return t_jump.isSelected();
    }

    public void jumpDiary(Diary d) {
        // Passes the diary through the shared Utils.aDiaryArray as a one-element list, so position
        // 0 in the extras selects it. Request code 9001 is the one onActivityResult checks.
        Utils.aDiaryArray = new ArrayList<>();
        Utils.aDiaryArray.add(d);

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    public void actionItemClick(View v) {
        // Ignores the click when Utils.clickInterval() returns false.
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.action_nav:
                backAction();
                break;
            case R.id.action_jump:
                // The assignment flips isJump, and the new value is saved and shown in the same
                // step.
                Utils.savePrefs("youtubeListJump", isJump = !isJump);
                t_jump.setSelected(isJump);
                break;
            case R.id.action_sortBy:
                // Flips the order flag and reverses the loaded list in place instead of querying
                // again.
                t_sortBy.setSelected(isReverse = !isReverse);
                Collections.reverse(diaryArray);
                youtubePlaylistAdapter.swapData(diaryArray);
                Utils.playLayoutAnimation(this, youtubeRecyclerView, 1);
                break;
            case R.id.action_month:
                // Toggling monthly mode changes the query, so the list is reloaded after the
                // toolbars are updated.
                Utils.savePrefs("youtubeListMonthly", isMonthly = !isMonthly);
                titleYmVisibility();
                updateYoutubeList();
                break;
            case R.id.calendar_ym:
                // Opens the month dialog at the current selection; the two listeners above handle
                // cancel and confirm.
                mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelDateClickListener, setDateClickListener, 3);
                mMonthPicker.show();
                break;
            case R.id.ym_next:
                // Steps forward one month with year rollover: December (12) becomes January (1) of
                // the next year.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear += 1;
                } else {
                    mMonth += 1;
                }
                updateListByDate();
                break;
            case R.id.ym_prev:
                // Steps back one month: January (1) becomes December (12) of the previous year.
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear -= 1;
                } else {
                    mMonth -= 1;
                }
                updateListByDate();
                break;
        }
    }

    private void updateListByDate() {

        // Refreshes the year and month labels before reloading so they match the new query.
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        updateYoutubeList();
    }

    private void updateYoutubeList() {

        // Pauses the players before swapping data, then refetches, rebinds, animates and updates
        // the empty view, in that order.
        pauseAllYoutubePlayer();
        youtubeDiaryArray();
        youtubePlaylistAdapter.swapData(diaryArray);
        Utils.playLayoutAnimation(this, youtubeRecyclerView, 1);
        emptyVisibleYoutubeList();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);

        if (req == 9001 && res == RESULT_OK && data != null) {
            // getBooleanExtra defaults to true here, so a result without these extras still
            // reloads the list. The category flag is recorded only when no view update is
            // reported.
            if (data.getBooleanExtra("isUpdateView", true)) {
                this.isUpdateView = true;
                updateYoutubeList();
            } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                // 카테고리 업데이트.
                this.isUpdateCategory = true;
            }
        }
        // Runs for every returned result, not only request 9001.
        Utils.lockState2 = false;
    }

    // 영상 전체 화면
    public void startFullscreen(View fullscreenView) {
        // Hides the action bar and system bars and lets the sensor rotate the screen. It then
        // places the player's fullscreen view over the content frame, removing any earlier one
        // first so only one is attached.
        hideSupportActionBar();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        ViewGroup viewGroup = findViewById(android.R.id.content);
        if (previousFullscreenView != null)
            viewGroup.removeView(previousFullscreenView);

        previousFullscreenView = fullscreenView;
        viewGroup.addView(fullscreenView);
    }

    // 영상 전체 화면 닫기
    public void clearFullscreenLayout() {
        // Reverses startFullscreen: restores the action bar, locks portrait, resets the system UI
        // flags and detaches the fullscreen view.
        showSupportActionBar();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        ViewGroup viewGroup = findViewById(android.R.id.content);
        if (previousFullscreenView != null)
            viewGroup.removeView(previousFullscreenView);
    }

    public void hideSupportActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // With animation disabled, the bar disappears at once, together with the window's
            // fullscreen flag.
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showSupportActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.show();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // Routes the system back gesture through backAction, the same path the toolbar nav button
        // uses.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);
    }

    private void backAction() {

        // A back press while a player is fullscreen only leaves fullscreen; the next back press
        // finishes the activity.
        boolean isFullscreen = youtubePlaylistAdapter.clearFullscreen();
        if (isFullscreen) return;

        setIntent();
        finish();
    }

    private void setIntent() {

        // A result is set only when the diary screen reported a change; otherwise the caller gets
        // the default result. The launching intent is reused as the result data, carrying both
        // flags.
        if (isUpdateView || isUpdateCategory) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(RESULT_OK, intent);
        }
    }
}
