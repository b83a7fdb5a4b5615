/*
 * Lists diary entries that contain audio recordings, either all of them or those of one chosen
 * month, and hands them to AudioListAdapter for display and playback. onCreate sets the current
 * year and month, binds the views, reads the launch mode and saved toggles, and only then builds
 * the adapter, because the adapter reads the monthly flag. Later reloads go through
 * diaryListArray, which replaces diaryArray from Utils.db, and then through swapData or a full
 * rebuild. When an opened diary reports changes, flags are stored and returned to the caller as
 * the result on back.
 */
package com.bridavik.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

@SuppressLint("NonConstantResourceId")
public class AudioListActivity extends BaseActivity {
    private RelativeLayout media_toolbar, dashboard_toolbar;
    private TextView t_title, c_year, c_month, dashboard_title, dashboard_count;
    private LinearLayout monthly_toolbar;
    private ImageView t_month, t_sortBy, t_jump;
    private MonthPicker mMonthPicker;

    private int mYear, mMonth, mode = 0;
    /**
     * Starts from the shared Utils.isReverseOrder value; the sort button flips only this
     * activity's copy.
     */
    private boolean isReverse = Utils.isReverseOrder;
    private boolean isUpdateView, isUpdateCategory, isJump, isMonthly;

    private ErrorView audio_empty;
    private PinnedHeaderGroupView audioList;
    private AudioListAdapter audioAdapter;
    private ArrayList<Diary> diaryArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.audio_list_activity);

        initDate();
        findViews();
        initUI();
        initAudioView();
        backPressedCallback();
    }

    private void initDate() {
        Calendar calendar = new GregorianCalendar();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12, the range the month arrows
        // and the picker code use.
        mMonth = calendar.get(Calendar.MONTH) + 1;
    }

    private void findViews() {
        media_toolbar = findViewById(R.id.media_toolbar);
        monthly_toolbar = findViewById(R.id.monthly_toolbar);
        dashboard_toolbar = findViewById(R.id.dashboard_toolbar);

        t_title = findViewById(R.id.action_title);
        t_month = findViewById(R.id.action_month);
        t_sortBy = findViewById(R.id.action_sortBy);
        t_jump = findViewById(R.id.action_jump);
        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);

        dashboard_title = findViewById(R.id.dashboard_title);
        dashboard_count = findViewById(R.id.dashboard_count);
        audioList = findViewById(R.id.audioList);
        audio_empty = findViewById(R.id.audio_empty);
    }

    private void initUI() {
        Intent intent = getIntent();
        // Mode 0, also the default, is the full media screen; any other value shows the dashboard
        // header with a count passed in by the caller.
        mode = intent.getIntExtra("mode", 0);
        if (mode == 0) {
            dashboard_toolbar.setVisibility(View.GONE);
            t_title.setText(getString(R.string.memo_088));
            c_year.setText(String.valueOf(mYear));
            c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
            // The jump and monthly toggles persist in preferences, so they are restored here only
            // in mode 0; in other modes isMonthly stays false.
            isJump = Utils.pref.getBoolean("audioListJump", false);
            t_jump.setSelected(isJump);
            isMonthly = Utils.pref.getBoolean("audioListMonthly", false);
            titleYmVisibility();
        } else {
            media_toolbar.setVisibility(View.GONE);
            dashboard_toolbar.setVisibility(View.VISIBLE);
            // The month toggle is hidden here, so the dashboard list can never switch to monthly
            // loading.
            t_month.setVisibility(View.GONE);
            dashboard_title.setText(getString(R.string.profile_72));
            dashboard_count.setText(intent.getStringExtra("count"));
        }
    }

    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        monthly_toolbar.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void initAudioView() {
        audioList.setHasFixedSize(true);
        audioList.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the adapter is built because it assigns a new list to diaryArray rather
        // than filling the old one.
        diaryListArray();
        audioAdapter = new AudioListAdapter(this, diaryArray, mode, isMonthly);
        audioList.setPinnedHeaderInterface(audioAdapter);
        audioList.setAdapter(audioAdapter);

        emptyVisibleAudioList();
    }

    private void emptyVisibleAudioList() {
        // The adapter drops diaries without audio paths, so the empty view can show even when
        // diaryArray holds entries.
        boolean isEmpty = audioAdapter.getItemCount() == 0;
        audio_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        audioList.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    private void diaryListArray() {
        if (isMonthly) {
            diaryArray = Utils.db.getAllDiaryAudioFiles(mYear, mMonth);
        } else {
            diaryArray = Utils.db.getAllDiaryAudioFiles();
        }
        // Applied to every fresh load, so the chosen order survives month changes and reloads.
        if (isReverse) Collections.reverse(diaryArray);
    }

    public boolean isJump() {
        return t_jump.isSelected();
    }

    /**
     * The diary travels through the static Utils.aDiaryArray as a one-element list, with position
     * 0 selecting it; request code 9001 is the one onActivityResult checks.
     */
    public void jumpDiary(Diary diary) {
        Utils.aDiaryArray = new ArrayList<>();
        Utils.aDiaryArray.add(diary);

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    public void actionItemClick(View v) {
        // Clicks are ignored while Utils.clickInterval() returns false.
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.action_nav:
                backAction();
                break;
            case R.id.action_jump:
                isJump = !isJump;
                Utils.savePrefs("audioListJump", isJump);
                t_jump.setSelected(isJump);
                break;
            case R.id.action_month:
                isMonthly = !isMonthly;
                Utils.savePrefs("audioListMonthly", isMonthly);
                titleYmVisibility();
                UpdateAudioList();
                break;
            case R.id.action_sortBy:
                isReverse = !isReverse;
                t_sortBy.setSelected(isReverse);
                // Reverses the loaded list in place instead of querying again; the new isReverse
                // value takes effect on the next load.
                Collections.reverse(diaryArray);
                if (audioAdapter != null) audioAdapter.swapData(diaryArray, isMonthly);
                Utils.playLayoutAnimation(this, audioList, 1);
                break;
            case R.id.ym_prev:
                // Wraps backwards across the year: year Y, month 1 becomes year Y minus 1, month
                // 12.
                if (mMonth <= 1) {
                    mYear -= 1;
                    mMonth = 12;
                } else mMonth -= 1;
                UpdateListByDate();
                break;
            case R.id.ym_next:
                // Wraps forwards: year Y, month 12 becomes year Y plus 1, month 1.
                if (mMonth > 11) {
                    mYear += 1;
                    mMonth = 1;
                } else mMonth += 1;
                UpdateListByDate();
                break;
            case R.id.calendar_ym:
                mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelDateClickListener, setDateClickListener, 3);
                mMonthPicker.show();
                break;
        }
    }

    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        UpdateAudioList();
    }

    private void UpdateAudioList() {
        diaryListArray();
        // An adapter in mode 0 is refilled in place; otherwise the whole adapter is rebuilt by
        // initAudioView, which loads the list again and creates a new adapter.
        if (audioAdapter != null && audioAdapter.getMode() == 0) {
            audioAdapter.swapData(diaryArray, isMonthly);
        } else {
            initAudioView();
        }
        Utils.playLayoutAnimation(this, audioList, 1);

        // Rechecked after every reload because the new month or filter may hold no audio.
        emptyVisibleAudioList();
    }

    private final View.OnClickListener cancelDateClickListener = view -> mMonthPicker.dismiss();

    private final View.OnClickListener setDateClickListener = view -> {
        int nextYear = mMonthPicker.selectedYear;
        // The picker's month counts from 0, so one is added to match mMonth.
        int nextMonth = mMonthPicker.selectedMonth + 1;
        // Reloads only when the picked month differs, so confirming the same month just closes the
        // dialog.
        if (mYear != nextYear || mMonth != nextMonth) {
            mYear = nextYear;
            mMonth = nextMonth;
            UpdateListByDate();
        }
        mMonthPicker.dismiss();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the diary screen opened by jumpDiary are handled; a view update
        // reloads the list right away, while a category change is only recorded for the caller.
        if (requestCode == 9001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("isUpdateView", true)) {
                isUpdateView = true;
                UpdateAudioList();
            } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                isUpdateCategory = true;
            }
        }
        // Cleared after every result, whatever its request code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all players that are still bound, so nothing keeps playing once the screen
        // leaves the foreground.
        if (audioAdapter != null) audioAdapter.releaseAllAudio();
    }

    public void backAction() {
        if (audioAdapter != null) audioAdapter.releaseAllAudio();
        // The result must be set before finish so that the calling screen receives it.
        setIntent();
        finish();
    }

    private void backPressedCallback() {
        // Enabled from the start, so every back press goes through backAction and releases audio
        // first.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void setIntent() {
        // A result is set only when something changed; otherwise the caller gets the default
        // cancelled result.
        if (isUpdateView || isUpdateCategory) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(Activity.RESULT_OK, intent);
        }
    }

}
