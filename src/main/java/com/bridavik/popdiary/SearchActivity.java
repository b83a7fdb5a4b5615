/*
 * Lets the user search diary entries by text and by filter choices, view the matches, and delete
 * or recategorise several of them at once. Each text edit or filter change re-queries the database
 * into sDiaryArry, then hands that list and the current input to the adapter, and toggles the
 * empty view. A long press switches the adapter into a selection mode with its own toolbar, and
 * the delete and move actions work on the adapter's selected positions. A tap opens DiaryActivity
 * on a copy of the results, and the refresh flags it returns are passed back to this screen's
 * caller on back.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.dialog.SearchFilterDialog;
import com.bridavik.diary.DiaryActivity;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends BaseActivity {

    private PinnedHeaderSearchView searchList;
    private ErrorView search_empty;
    private SearchAdapter searchAdapter;

    private EditText search_input;
    private ImageView search_filter;

    private RelativeLayout checked_toolbar;
    private TextView checked_title;
    private ImageView checked_category, checked_all;

    /**
     * Current result list; searchListArray replaces the reference rather than mutating it, so each
     * refresh must pass the new list to the adapter through swapData.
     */
    private ArrayList<Diary> sDiaryArry = new ArrayList<>();

    /**
     * Recorded from DiaryActivity results and returned to this screen's caller in onBackPressed.
     */
    private boolean isUpdateCategory, isUpdateView;
    private CustomDialog mCustomDialog;
    private SDialog sDialog;

    //// Filter variable
    private boolean isFilter;
    /**
     * Filter state shared with SearchFilterDialog: it is passed into each new dialog and written
     * back only by setSearchFilterResult, so choices persist between dialog openings.
     */
    private ArrayList<String> weatherArrays = new ArrayList<>();
    private ArrayList<String> bgColorArrays = new ArrayList<>();
    private ArrayList<String> fileArrays = new ArrayList<>();
    /**
     * f_sort starts at 1 when Utils.isReverseOrder is set, otherwise 0; isFilter stays false until
     * setSearchFilterResult runs, even when f_sort starts at 1.
     */
    private int f_star = 0, f_note = 0, f_sort = Utils.isReverseOrder ? 1 : 0, f_today = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, since a theme change only affects views inflated after it.
        ThemeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.search_activity);
        ThemeUtils.transparentStatusBar(this);

        // Must precede initUI, which reads Utils.db for the first query.
        Utils.initDbInstance(this);

        // findViews must run first because initDayNightMode and initUI both dereference the view
        // fields.
        findViews();
        initDayNightMode();
        initUI();
    }

    private void findViews() {
        searchList = findViewById(R.id.search_list);
        search_empty = findViewById(R.id.search_empty);
        search_input = findViewById(R.id.search_input);
        search_filter = findViewById(R.id.search_filter);

        checked_toolbar = findViewById(R.id.checked_toolbar);
        checked_title = findViewById(R.id.checked_title);
        checked_category = findViewById(R.id.checked_category);
        checked_all = findViewById(R.id.checked_all);
    }

    private void initUI() {
        search_input.addTextChangedListener(new AutoTextChangedListener(this));
        search_input.requestFocus();

        searchList.setHasFixedSize(true);
        searchList.setLayoutManager(new LinearLayoutManager(this));

        // First load is unfiltered; f_sort == 1 selects the reverse ordering flag.
        sDiaryArry = Utils.db.getAllDiaryLimit((f_sort == 1));

        searchAdapter = new SearchAdapter(this, Glide.with(this), sDiaryArry);
        // The same adapter object also supplies the pinned headers for the list.
        searchList.setPinnedHeaderInterface(searchAdapter);
        SetSearchList();
    }

    public void SetSearchList() {
        searchList.setAdapter(searchAdapter);
        emptySearchList();
    }

    /**
     * Called after every data change so exactly one of the empty view and the list is visible.
     */
    private void emptySearchList() {
        boolean isEmpty = sDiaryArry.isEmpty();
        search_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        searchList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public class AutoTextChangedListener implements TextWatcher {

        Context context;

        public AutoTextChangedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String input = s.toString().trim();
                searchListArray(input);

                // Update SearchAdapter
                searchAdapter.setInput(input);
                searchAdapter.swapData(sDiaryArry);
                emptySearchList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void ListItemClick(int position) {
        // ArrayList.clone is a shallow copy, so later searches that replace sDiaryArry do not
        // change the list DiaryActivity pages through by position.
        Utils.aDiaryArray = (ArrayList<Diary>) sDiaryArry.clone();

        Intent mIntent = new Intent(this, DiaryActivity.class);
        mIntent.putExtra("diary_mode", 1);
        mIntent.putExtra("r_type", 0);
        mIntent.putExtra("position", position);
        mIntent.putExtra("search_input", search_input.getText().toString().trim());
        // Request code 9001 is the one onActivityResult checks.
        Utils.callActivityForResult(this, mIntent, 9001, R.anim.p_fade_in);
    }

    public void SearchItemClick(int position) {
        // Outside selection mode the keyboard is hidden and the diary opens 100 ms later; inside
        // it a tap only toggles that item.
        if (!searchAdapter.isCheckList) {
            showHideKeyboard(false);
            new Handler().postDelayed(() -> ListItemClick(position), 100);
        } else {
            setCheckedSearchItemToggle(position);
        }
    }

    public void SearchItemLongClick(int position) {
        // The first long press shows the selection toolbar, clears the select-all icon, enters
        // selection mode and selects the pressed item; later long presses just toggle.
        if (!searchAdapter.isCheckList) {
            windowVisibleAnimation(checked_toolbar, null);
            checked_all.setSelected(false);
            searchAdapter.setCheckList(true);
            setCheckedSearchItemToggle(position);
        } else {
            setCheckedSearchItemToggle(position);
        }
    }

    /**
     * The title shows the new selected count, and select-all is lit only when every item is
     * selected, e.g. 5 of 5 but not 4 of 5.
     */
    private void setCheckedSearchItemToggle(int position) {
        searchAdapter.toggleSelection(position);

        int count = searchAdapter.getSelectedCount();
        int itemCount = searchAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.title_13), count));
        checked_all.setSelected(itemCount == count);
    }

    public void actionItemClick(View v) {
        // Returns early when Utils.clickInterval() is false, so the click is ignored.
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                break;

            case R.id.search_cancel:
                // Clearing the text triggers the TextWatcher, which re-runs the search.
                if (!TextUtils.isEmpty(search_input.getText().toString())) {
                    search_input.setText("");
                }
                break;

            case R.id.search_filter:
                // The dialog starts from the current filter state; setSearchFilterResult is the
                // public entry that applies chosen filters here.
                SearchFilterDialog dialog = new SearchFilterDialog(this, weatherArrays, bgColorArrays, fileArrays, f_star, f_note, f_sort, f_today);
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    // Back is consumed and routed to SetFilterData instead of a plain dismiss.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.SetFilterData();
                        return true;
                    }
                    return false;
                });
                dialog.show();
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //// 다이어리 선택 메뉴
    public void checkedOnClick(View v) {
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.checked_close:
                OnCheckedListBackAction();
                break;

            case R.id.checked_all:
                // Selects everything unless all are already selected, in which case it clears;
                // e.g. 3 of 5 selected calls allSelection(true) and the title shows 5.
                int count = searchAdapter.getSelectedCount();
                int itemCount = searchAdapter.getItemCount();
                searchAdapter.allSelection(itemCount != count);
                checked_title.setText(String.format(getString(R.string.title_13), searchAdapter.getSelectedCount()));
                checked_all.setSelected(!checked_all.isSelected());
                break;

            case R.id.checked_category:
                // Moving needs at least one selection; otherwise only a toast is shown.
                if (searchAdapter.getSelectedCount() > 0) {
                    sDialog = new SDialog(this, getString(R.string.diary_15), getString(R.string.dialog_01), getString(R.string.dialog_03), dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else {
                    Utils.ShowToast(this, getString(R.string.diary_16));
                }
                break;

            case R.id.checked_delete:
                int delCount = searchAdapter.getSelectedCount();
                if (delCount > 0) {
                    // The confirmation text includes the selected count, formatted with Locale.US.
                    mCustomDialog = new CustomDialog(this, getString(R.string.diary_12), String.format(Locale.US, getString(R.string.diary_13), delCount), getString(R.string.dialog_05), getString(R.string.dialog_01), CheckedDeleteClickListener, dismissClickListener);
                    mCustomDialog.show();
                } else {
                    Utils.ShowToast(this, getString(R.string.diary_17));
                }
                break;
        }
    }

    private View.OnClickListener CheckedDeleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<Diary> list = new ArrayList<>();

            // Count captured before removal, because removing items changes what the adapter
            // reports.
            int mDeleteCount = searchAdapter.getSelectedCount();
            SparseBooleanArray sCount = searchAdapter.getSelectedIds();

            // SparseBooleanArray keeps keys in ascending order, so walking backwards removes the
            // highest positions first and lower keys still point at the right items; e.g. with 1
            // and 3 selected, 3 goes first and position 1 is unchanged.
            for (int i = (sCount.size() - 1); i >= 0; i--) {
                // Only keys whose value is true are selected; false entries can remain after
                // toggling.
                if (sCount.valueAt(i)) {
                    Diary mDiary = searchAdapter.getItem(sCount.keyAt(i));
                    list.add(mDiary);
                    searchAdapter.remove(mDiary);
                }
            }

            // Read before OnCheckedListBackAction changes it.
            boolean isList = searchAdapter.isCheckList;
            // For each removed diary, its photo files, its map image and its video and audio files
            // (those two only when enabled) are deleted before its database row.
            for (Diary d : list) {
                DeletePhotoThumb(d.getPhotograph_01());
                DeletePhotoThumb(d.getPhotograph_02());
                DeletePhotoThumb(d.getPhotograph_03());
                DeletePhotoThumb(d.getPhotograph_04());
                DeletePhotoThumb(d.getPhotograph_05());
                DeletePhotoThumb(d.getPhotograph_06());
                DeletePhotoThumb(d.getPhotograph_07());
                DeletePhotoThumb(d.getPhotograph_08());
                DeletePhotoThumb(d.getPhotograph_09());
                DeletePhotoThumb(d.getPhotograph_10());
                DeletePhotoThumb(d.getPhotograph_11());
                DeleteVideoPrefs(d.getVideoPath());
                DeleteAudioPrefs(d.getAudioName());
                DeleteMap(d.getMapPath());
                Utils.db.deleteDiary(d);
            }

            // Leaving selection mode clears the selection and hides the toolbar.
            if (isList) OnCheckedListBackAction();
            checkedClickUpdateView(true);
            mCustomDialog.dismiss();

            Utils.ShowToast(SearchActivity.this, String.format(Locale.US, getString(R.string.diary_23), mDeleteCount));
        }
    };

    private View.OnClickListener CheckedCategoryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<Diary> list = new ArrayList<>();
            int mMoveCount = searchAdapter.getSelectedCount();
            SparseBooleanArray sCount = searchAdapter.getSelectedIds();

            // Forward order is fine here because no items are removed from the adapter.
            for (int i = 0; i < sCount.size(); i++) {
                if (sCount.valueAt(i)) {
                    Diary mDiary = searchAdapter.getItem(sCount.keyAt(i));
                    list.add(mDiary);
                }
            }

            boolean isList = searchAdapter.isCheckList;

            // A category position of -1 means none was chosen; the dialog then stays open and a
            // toast asks again.
            if (sDialog.getSCategoryPosition() != -1) {

                for (Diary d : list) {
                    // Only the database rows are updated; the shown list is not re-queried here.
                    Utils.db.updateDiaryCategory(d.getID(), sDialog.getSCategoryId());
                }

                if (isList) OnCheckedListBackAction();
                checkedClickUpdateView(false);
                sDialog.dismiss();

                Utils.ShowToast(SearchActivity.this, String.format(getString(R.string.category_17), mMoveCount));
            } else {
                Utils.ShowToast(SearchActivity.this, getString(R.string.category_18));
            }
        }
    };

    /**
     * Each photo name has a full image and a thumbnail in two directories; both are deleted, and
     * null or empty names are skipped.
     */
    private void DeletePhotoThumb(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            DeleteFile(PathUtils.DIRECTORY_PHOTO + fileName);
            DeleteFile(PathUtils.DIRECTORY_THUMB_2 + fileName);
        }
    }

    public void DeleteFile(String path) {
        File file = new File(path);
        // A missing file is ignored, and delete's result is not checked.
        if (file.exists()) file.delete();
    }

    private void DeleteVideoPrefs(String fileName) {
        // The video file is removed only when the VIDEO_DELETE preference is true; by default it
        // is kept.
        if (!TextUtils.isEmpty(fileName) && Utils.pref.getBoolean("VIDEO_DELETE", false)) {
            DeleteFile(PathUtils.DIRECTORY_VIDEO + fileName);
        }
    }

    private void DeleteAudioPrefs(String fileName) {
        // Same rule as video, using the AUDIO_DELETE preference.
        if (!TextUtils.isEmpty(fileName) && Utils.pref.getBoolean("AUDIO_DELETE", false)) {
            DeleteFile(PathUtils.DIRECTORY_AUDIO + fileName);
        }
    }

    private void DeleteMap(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // The map path holds parts separated by U+2015, escaped for the regex; only the first
            // part names the image in the photo directory, e.g. "a.png―x" deletes "a.png".
            String[] _mapPath = filePath.split("\\" + "\u2015");
            DeleteFile(PathUtils.DIRECTORY_PHOTO + _mapPath[0]);
        }
    }

    private void checkedClickUpdateView(boolean isUpdate) {
    }

    /**
     * Fades v1 in and v2 out, either may be null, then adjusts the window colour for the selection
     * toolbar.
     */
    private void windowVisibleAnimation(View v1, View v2) {
        crossfadeVisebleAnimation(v1, v2);
        windowVisibleAnimation2(v1, v2);
    }

    private void crossfadeVisebleAnimation(View v1, View v2) {
        Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
        Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);
        if (v1 != null) {
            v1.setVisibility(View.VISIBLE);
            v1.startAnimation(animFadeIn);
            // Showing the selection toolbar resets its delete and category icons.
            if (v1 == checked_toolbar) {
                ((ImageView) findViewById(R.id.checked_delete)).setImageResource(R.drawable.ic_action_deleter);
                checked_category.setImageResource(R.drawable.ic_action_category);
                checked_category.setSelected(false);
            }
        }
        if (v2 != null) {
            v2.setVisibility(View.GONE);
            v2.startAnimation(animFadeOut);
        }
    }

    private void windowVisibleAnimation2(View v1, View v2) {
        // The window uses a dark colour while the selection toolbar is shown and reverts to the
        // theme colour when it is hidden.
        if (v1 == checked_toolbar) {
            ThemeUtils.setWindowCustomColor(this, R.color.window_background_dark);
        }
        if (v2 == checked_toolbar) {
            ThemeUtils.setWindowBgColor(this);
        }
    }

    public boolean showHideKeyboard(boolean visible) {
        boolean bool = false;
        // The root view supplies the window token needed for hiding; the call's result is
        // returned.
        View view = findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (visible)
            bool = imm.showSoftInput(view, 0);
        else
            bool = imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return bool;
    }

    private void initDayNightMode() {
        // The hint colour follows the theme, and in a dark theme the back icon is tinted white.
        search_input.setHintTextColor(ContextCompat.getColor(this, ThemeUtils.isLightTheme(this) ? R.color.tintColor_t60 : R.color.white_t60));
        if (!ThemeUtils.isLightTheme(this)) {
            ((ImageView) findViewById(R.id.search_back)).setColorFilter(ContextCompat.getColor(this, R.color.tint_white), PorterDuff.Mode.SRC_IN);
        }
        ThemeUtils.setWindowBgColor(this);
    }

    /**
     * Re-runs the current query with the current text and filters; does nothing if the adapter
     * does not exist yet.
     */
    public void UpdateSearch() {
        if (searchAdapter != null) {
            String input = search_input.getText().toString().trim();
            searchListArray(input);

            searchAdapter.setInput(input);
            searchAdapter.swapData(sDiaryArry);
            emptySearchList();
        }
    }

    // Dismiss Event
    private View.OnClickListener dismissSClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            sDialog.dismiss();
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    /**
     * Has the same effect as back in selection mode; outside that mode it does nothing.
     */
    public void OnCheckedListBackAction() {
        if (searchAdapter.isCheckList) {
            searchAdapter.setCheckList(false);
            searchAdapter.initSelection();
            windowVisibleAnimation(null, checked_toolbar);
        }
    }

    public String getSearchInput() {
        return search_input.getText().toString().trim();
    }

    public void setSearchFilterResult(ArrayList<String> weatherArray, ArrayList<String> bgColorArray, ArrayList<String> fileArray, int star, int note, int sort, int today) {
        this.weatherArrays = weatherArray;
        this.bgColorArrays = bgColorArray;
        this.fileArrays = fileArray;
        this.f_star = star;
        this.f_note = note;
        this.f_sort = sort;
        this.f_today = today;

        // Any value other than its default counts as a filter, so f_sort 1 alone sends queries
        // through fetchDiaryByFilter.
        isFilter = !weatherArrays.isEmpty() || !bgColorArrays.isEmpty() || !fileArrays.isEmpty() || f_star != 0 || f_note != 0 || f_sort != 0 || f_today != 0;

        searchListArray(getSearchInput());

        // Update SearchAdapter
        searchAdapter.setFNote(f_note);
        searchAdapter.setInput(getSearchInput());
        searchAdapter.swapData(sDiaryArry);
        emptySearchList();

        // The filter icon is lit under the same condition that sets isFilter.
        if (f_note == 0 && f_sort == 0 && f_star == 0 && f_today == 0 && weatherArray.isEmpty() && bgColorArray.isEmpty() && fileArray.isEmpty()) {
            search_filter.setSelected(false);
        } else {
            search_filter.setSelected(true);
        }
    }

    private void searchListArray(String input) {
        // Empty input with no filter loads the full list, e.g. ""; any text such as "cat", or any
        // active filter, uses fetchDiaryByFilter.
        if (!isFilter && TextUtils.isEmpty(input)) {
            sDiaryArry = Utils.db.getAllDiaryLimit((f_sort == 1));
        } else {
            sDiaryArry = Utils.db.fetchDiaryByFilter(input, weatherArrays, bgColorArrays, fileArrays, f_star, f_note, f_sort, f_today);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001 && resultCode == RESULT_OK && data != null) {
            // Both extras default to true, so a missing isUpdateView extra still refreshes; the
            // category flag is checked only when isUpdateView is false, and it is only recorded.
            if (data.getBooleanExtra("isUpdateView", true)) {
                isUpdateView = true;
                UpdateSearch();
            } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                isUpdateCategory = true;
            }
        }
        // Reset after every returning result, whatever the request code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; otherwise the launching intent is reused to return
        // both update flags, and the screen closes with a fade-out.
        if (searchAdapter.isCheckList) {
            searchAdapter.setCheckList(false);
            searchAdapter.initSelection();
            windowVisibleAnimation(null, checked_toolbar);
        } else {
            Intent i = getIntent();
            i.putExtra("isUpdateView", isUpdateView);
            i.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(RESULT_OK, i);
            finish();
            overridePendingTransition(0, R.anim.fade_zoom_out);
        }
    }
}
