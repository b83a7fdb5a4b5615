/*
 * Lists diary entries that contain drawings, either all of them or only those of one chosen month,
 * in a pinned-header list backed by DrawingListAdapter. onCreate fixes the current year and month,
 * binds the toolbar views, restores the jump and monthly toggles from preferences, then loads
 * diaries from Utils.db and hands them to the adapter. Toolbar clicks arrive in actionItemClick,
 * which flips the sort, jump or monthly mode, or moves the month and reloads through
 * UpdateDrawingList. The adapter calls back into jumpDiary or fullscreenDrawingView on a tap, and
 * editor results set flags that backAction returns to the caller.
 */
package com.bridavik.sketch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.photo.PhotoFullScreenActivity;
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

public class DrawingListActivity extends BaseActivity {
    //----- toolbar -----//
    private TextView t_title, c_year, c_month;
    private View t_ym;
    private ImageView t_month, t_sortBy, t_jump;

    //----- list view -----//
    private PinnedHeaderGroupView drawingList;
    private DrawingListAdapter drawingListAdapter;
    private ErrorView drawing_empty;

    //----- others -----//
    ArrayList<Diary> memoArray = new ArrayList<>();
    /**
     * mMonth is kept 1-based (1 to 12), unlike Calendar.MONTH, so every conversion from a 0-based
     * source adds one.
     */
    private int mYear, mMonth;
    /**
     * Set only from editor results in onActivityResult and never cleared; setIntent reports them
     * to the caller when the screen closes.
     */
    boolean isUpdateView, isUpdateCategory;
    /**
     * The starting sort order comes from Utils.isReverseOrder; the sort button toggles it, but it
     * is not saved to preferences here.
     */
    private boolean isReverse = Utils.isReverseOrder;
    private boolean isJump; // 바로가기
    private MonthPicker mMonthPicker;
    private boolean isMonthly; // true - 월별보기, false - 전체보기

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initUI writes into the views that findViews binds, and memoListArray,
        // run inside initDrawingView, reads isMonthly and the sort button state that initUI sets.
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.drawing_list);
        initDate();
        findViews();
        initUI();
        initDrawingView();
        backPressedCallback();
    }

    /**
     * Seeds the month used in monthly mode with today's date; Calendar.MONTH is 0-based, so the
     * first month of the year becomes 1.
     */
    private void initDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
    }

    private void findViews() {
        t_title = findViewById(R.id.action_title);
        t_ym = findViewById(R.id.monthly_toolbar);
        t_month = findViewById(R.id.action_month);
        t_sortBy = findViewById(R.id.action_sortBy);
        t_jump = findViewById(R.id.action_jump);

        c_year = findViewById(R.id.calendar_year);
        c_month = findViewById(R.id.calendar_month);

        drawingList = findViewById(R.id.drawingList);
        drawing_empty = findViewById(R.id.drawing_empty);
    }

    private void initUI() {
        // toolbar
        t_title.setText(getString(R.string.ss_015));

        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

        // Jump mode survives restarts: it is read here and written back on every toggle in
        // actionItemClick.
        isJump = Utils.pref.getBoolean("drawingListJump", false);
        t_jump.setSelected(isJump);

        isMonthly = Utils.pref.getBoolean("drawingListMonthly", false);
        titleYmVisibility();

        t_sortBy.setSelected(isReverse);

        ThemeUtils.buttonColorFilter(this, t_sortBy, t_jump);
    }

    /**
     * In monthly mode the year/month strip replaces the plain title, and the month button's
     * selected state mirrors the mode.
     */
    private void titleYmVisibility() {
        t_title.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
        t_ym.setVisibility(isMonthly ? View.VISIBLE : View.GONE);
        t_month.setSelected(isMonthly);
    }

    private void initDrawingView() {
        drawingList.setHasFixedSize(true);
        drawingList.setLayoutManager(new LinearLayoutManager(this));
        // memoArray must be filled before the adapter is built, because the adapter builds its
        // rows and sections in its constructor.
        memoListArray();
        drawingListAdapter = new DrawingListAdapter(this, Glide.with(this), memoArray, isMonthly);
        drawingList.setAdapter(drawingListAdapter);

        emptyDrawingList();
    }

    private void memoListArray() {
        // The monthly query takes the 1-based mMonth; both queries pass the same marker string
        // that jumpDiary sends as mimeType.
        memoArray = isMonthly ? Utils.db.getMonthlyDiaryAttachedFiles("〔dwg〕", mYear, mMonth) :
                Utils.db.getAllDiaryAttachedFiles("〔dwg〕");
        // Reversal follows the sort button's selected state rather than isReverse; actionItemClick
        // keeps the two equal, so a reload keeps the order the user chose.
        if (t_sortBy.isSelected()) Collections.reverse(memoArray);
    }

    private void emptyDrawingList() {
        // Counts adapter rows rather than memoArray, because the adapter drops diaries with no
        // drawing images.
        boolean isEmpty = drawingListAdapter.getItemCount() == 0;
        drawing_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        drawingList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private final View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mMonthPicker.dismiss();
        }
    };

    private final View.OnClickListener setDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker's month is shifted by one to match the 1-based mMonth it was opened with.
            final int selectedYear = mMonthPicker.selectedYear;
            final int selectedMonth = (mMonthPicker.selectedMonth) + 1;

            // Reloads only when the year or month actually changed; the picker is dismissed either
            // way.
            if (mYear != selectedYear || mMonth != selectedMonth) {
                mYear = selectedYear;
                mMonth = selectedMonth;
                UpdateListByDate();
            }
            mMonthPicker.dismiss();
        }
    };

    private void UpdateListByDate() {
        c_year.setText(String.valueOf(mYear));
        c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
        UpdateDrawingList();
    }

    public void UpdateDrawingList() {
        // Does nothing until initDrawingView has created the adapter; otherwise it queries again
        // and swapData rebuilds the rows and sections for the current mode.
        if (drawingListAdapter != null) {
            memoListArray();
            drawingListAdapter.swapData(memoArray, isMonthly);
            Utils.playLayoutAnimation(this, drawingList, 1);
            emptyDrawingList();
        }
    }

    public boolean isJump() {
        // Reads the button's selected state, which actionItemClick keeps in step with isJump.
        return t_jump.isSelected();
    }

    public void jumpDiary(Diary diary) {
        // The diary travels through the static Utils.aDiaryArray as a one-element list, so the
        // position extra 0 points at it; request code 9001 is the one onActivityResult acts on.
        Utils.aDiaryArray = new ArrayList<>();
        Utils.aDiaryArray.add(diary);

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "〔dwg〕");

        Utils.callActivityForResult(this, intent, 9001, R.anim.n_fade_in);
    }

    public void drawingListItemClick(int position, String title, ArrayList<String> photoArray) {
        fullscreenDrawingView(position, title, photoArray);
    }

    public void fullscreenDrawingView(int position, String title, ArrayList<String> photoArray) {
        Intent intent = new Intent(this, PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("photoArray", photoArray);

        // Request code 9000 causes no reload; onActivityResult only clears the lock flag for it.
        Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
    }

    public void actionItemClick(View view) {
        switch (view.getId()) {
            case R.id.action_nav:
                backAction();
                break;
            case R.id.action_sortBy:
                isReverse = !isReverse;
                t_sortBy.setSelected(isReverse);

                // Reverses the adapter's rows in place instead of querying again; later reloads
                // read the button state, so the order stays the same.
                drawingListAdapter.reverseData();
                Utils.playLayoutAnimation(this, drawingList, 1);
                break;
            case R.id.action_jump:
                // Changes only what tapping a picture does; the list itself is untouched.
                isJump = !isJump;
                Utils.savePrefs("drawingListJump", isJump);
                t_jump.setSelected(isJump);
                break;
            case R.id.action_month:
                isMonthly = !isMonthly;
                Utils.savePrefs("drawingListMonthly", isMonthly);
                titleYmVisibility();
                // Reloads because the query and the section headers differ between monthly and
                // full view.
                UpdateDrawingList();
                break;
            case R.id.calendar_ym:
                mMonthPicker = new MonthPicker(this, mYear, mMonth,
                        cancelDateClickListener, setDateClickListener, 3);
                mMonthPicker.show();
                break;
            // Going back from month 1 wraps to month 12 of the previous year.
            case R.id.ym_prev:
                if (mMonth <= 1) {
                    mMonth = 12;
                    mYear -= 1;
                } else
                    mMonth -= 1;
                UpdateListByDate();
                break;
            case R.id.ym_next:
                // Going forward from month 12 wraps to month 1 of the next year.
                if (mMonth > 11) {
                    mMonth = 1;
                    mYear += 1;
                } else
                    mMonth += 1;
                UpdateListByDate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            if (data != null) {
                // Both extras default to true, so an OK editor result without extras reloads the
                // list; the category flag is read only when no view update was asked for.
                if (data.getBooleanExtra("isUpdateView", true)) {
                    isUpdateView = true;
                    UpdateDrawingList();
                } else if (data.getBooleanExtra("isUpdateCategory", true))
                    isUpdateCategory = true;
            }
        }

        // Runs after every result, whatever the request code or result.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // System back goes through backAction as well, so the update flags reach the caller on
        // either way out.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        setIntent();
        finish();
    }

    private void setIntent() {
        // If neither flag was set, no result is set here; otherwise the launching intent is reused
        // as result data.
        if (isUpdateView || isUpdateCategory) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(RESULT_OK, intent);
        }
    }
}
