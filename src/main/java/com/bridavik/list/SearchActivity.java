/*
 * Lets the user search diary entries by text and filter settings, shows the results in a list, and
 * applies bulk category, tag and delete actions to selected entries. Queries run in SearchTask off
 * the UI thread. Each new search shuts down the previous task, and only the task still held in
 * searchTask may swap its results into SearchAdapter. Tapping an entry publishes the current
 * results in Utils.aDiaryArray and opens TagNAddActivity with request code 9001, while long
 * presses and taps in selection mode toggle items and drive the checked toolbar. Changes made here
 * or reported back are collected in three flags and returned to the caller as a RESULT_OK intent
 * when backAction closes the screen.
 */
package com.bridavik.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.dialog.STagDialog;
import com.bridavik.dialog.SearchFilterDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends BaseActivity {

    /**
     * Current result list. After initUI and after each successful search it is the same list
     * reference handed to SearchAdapter, and its emptiness decides whether the list or the empty
     * view is shown.
     */
    private ArrayList<Diary> sDiaryArray = new ArrayList<>();
    /**
     * Filter state that SearchFilterDialog receives and setSearchFilterResult stores; an empty
     * list or a zero flag means that filter is off.
     */
    private ArrayList<String> weatherArray = new ArrayList<>();
    private ArrayList<String> bgColorArray = new ArrayList<>();
    private ArrayList<String> fileArray = new ArrayList<>();
    private ArrayList<String> fontArray = new ArrayList<>();
    private ArrayList<Category> categoryArray = new ArrayList<>();
    private int f_star = 0;
    private int f_note = 0;
    /**
     * The sort flag starts from the global reverse-order setting. A value of 1 is passed as true
     * to getAllDiaryLimit, and the flag is also forwarded to fetchDiaryByFilter.
     */
    private int f_sort = Utils.isReverseOrder ? 1 : 0;
    private int f_rule = 0;
    private int f_today = 0;

    private RecyclerView searchList;
    private SearchAdapter searchAdapter;
    private ErrorView search_empty;
    private TextView loading;
    private EditText search_input;
    private ImageView search_filter;

    private RelativeLayout checked_toolbar;
    private CustomDialog mCustomDialog;
    private TextView checked_title;
    private ImageView checked_all;
    private SDialog sDialog;
    private ImageView checked_category;
    private STagDialog sTagDialog;
    /**
     * Latest search task. onPostExecute compares itself to this field, so a result from an older,
     * replaced task is dropped.
     */
    private SearchTask searchTask;

    /**
     * Change flags that this screen only ever sets to true; setIntent returns them to the caller
     * when the screen closes.
     */
    private boolean isUpdateView;
    private boolean isUpdateCategory;
    private boolean isUpdateTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.search_activity);
        // The database instance is set up before initUI, which queries Utils.db, and the views are
        // looked up before initDayNightMode and initUI use them.
        Utils.initDbInstance(this);
        findViews();
        initDayNightMode();
        initUI();
        backPressedCallback();
    }

    private void findViews() {
        searchList = findViewById(R.id.search_list);
        search_empty = findViewById(R.id.search_empty);
        loading = findViewById(R.id.search_loading);
        search_input = findViewById(R.id.search_input);
        search_filter = findViewById(R.id.search_filter);
        checked_toolbar = findViewById(R.id.checked_toolbar);
        checked_title = findViewById(R.id.checked_title);
        checked_category = findViewById(R.id.checked_category);
        checked_all = findViewById(R.id.checked_all);

    }

    private void initUI() {
        search_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key runs the same search as the enter button; other editor actions
        // fall through to the default handling.
        search_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                actionSearch();
                return true;
            }
            return false;
        });

        search_input.requestFocus();
        searchList.setHasFixedSize(true);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        // Before any search runs, the list shows the unfiltered listing from getAllDiaryLimit,
        // ordered by the current sort flag.
        sDiaryArray = Utils.db.getAllDiaryLimit(f_sort == 1);
        searchAdapter = new SearchAdapter(this, Glide.with(this), sDiaryArray);
        searchList.setAdapter(searchAdapter);
        Utils.playLayoutAnimation(this, searchList, 1);
        emptySearch();
    }

    private void emptySearch() {
        boolean isEmpty = sDiaryArray.isEmpty();
        search_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        searchList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void ListItemClick(int position) {
        // A shallow copy of the current results goes into a static field so the opened screen can
        // index it with the position passed below. Replacing sDiaryArray later does not change
        // that copy.
        Utils.aDiaryArray = (ArrayList<Diary>) sDiaryArray.clone();
        Intent mIntent = new Intent(this, TagNAddActivity.class);
        mIntent.putExtra("memo_mode", 1);
        mIntent.putExtra("position", position);
        mIntent.putExtra("search_input", search_input.getText().toString().trim());
        // Request code 9001 is the one onActivityResult handles.
        Utils.callActivityForResult(this, mIntent, 9001, R.anim.p_fade_in);
    }

    public void SearchItemClick(int position) {
        if (!searchAdapter.isSelection) {
            showHideKeyboard(false);
            // The keyboard hide is requested first, and the detail screen is opened 100 ms later
            // on the main thread.
            new Handler().postDelayed(() -> ListItemClick(position), 100);

        } else {
            setCheckedSearchItemToggle(position);
        }
    }

    public void SearchItemLongClick(int position) {
        if (!searchAdapter.isSelection) {
            // A long press outside selection mode opens the checked toolbar and selects the
            // pressed item, so the count starts at 1.
            setSelection();
            setSelectedItemToggle(position);
        } else {
            setCheckedSearchItemToggle(position);
        }
    }

    /**
     * Toggles one item while selection mode is already on. Unlike setSelectedItemToggle, reaching
     * zero selected items here keeps selection mode open. The select-all icon is lit only when
     * every item is checked, e.g. 4 of 4.
     */
    private void setCheckedSearchItemToggle(int position) {
        searchAdapter.toggleSelection(position);
        int checkedCount = searchAdapter.getSelectedCount();
        int totalCount = searchAdapter.getItemCount();

        checked_title.setText(String.format(getString(R.string.todo_043), checkedCount));
        checked_all.setSelected(totalCount == checkedCount);
    }

    private void setSelectedItemToggle(int position) {
        // A position of -1 toggles nothing and only resets the count in the title to 0.
        if (position == -1) {
            checked_title.setText(String.format(getString(R.string.todo_043), 0));
            return;
        }

        searchAdapter.toggleSelection(position);
        int checkedCount = searchAdapter.getSelectedCount();
        int totalCount = searchAdapter.getItemCount();
        // Deselecting the last item leaves selection mode instead of showing a zero count.
        if (checkedCount > 0)
            checked_title.setText(String.format(getString(R.string.todo_043), checkedCount));
        else
            unSelection();
        checked_all.setSelected(totalCount == checkedCount);
    }

    private void setSelection() {
        selectionToolbar();
        searchAdapter.setSelection(true);
    }

    private void selectionToolbar() {
        Utils.fadeInAnimation(checked_toolbar, 300);
        ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
    }

    private void unSelection() {
        unSelectionToolbar();
        searchAdapter.unSelectionItemChanged();
    }

    private void unSelectionToolbar() {
        Utils.fadeOutAnimation(checked_toolbar, 300);
        ThemeUtils.themeStatusBarColor(this);
    }

    public void actionItemClick(View v) {
        // Clicks are ignored whenever Utils.clickInterval() returns false.
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.search_cancel:
                // Cancel first clears non-empty text, and only when the field is already empty
                // does it close the screen or leave selection mode; clearing the text does not
                // re-run the search.
                if (!TextUtils.isEmpty(search_input.getText().toString())) {
                    search_input.setText("");
                    break;
                }
                backAction();
                break;
            case R.id.search_enter:
                actionSearch();
                break;
            case R.id.search_filter:
                // The dialog receives the current filter state, so it opens with the previous
                // choices.
                SearchFilterDialog dialog = new SearchFilterDialog(this, weatherArray, bgColorArray, fileArray,
                        fontArray, categoryArray, f_star, f_note, f_sort, f_rule, f_today);
                dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                    // Back is consumed and routed to SetFilterData instead of the dialog's default
                    // back handling.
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

    public void checkedOnClick(View v) {
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.checked_all:
                int checkedCount = searchAdapter.getSelectedCount();
                int totalCount = searchAdapter.getItemCount();
                // If not every item is checked, everything is selected; otherwise everything is
                // cleared. For example, 3 of 5 checked passes true and 5 of 5 passes false. The
                // icon's selected state is then flipped to match.
                searchAdapter.allSelection(totalCount != checkedCount);
                checked_title.setText(String.format(getString(R.string.todo_043), searchAdapter.getSelectedCount()));
                checked_all.setSelected(!checked_all.isSelected());
                break;
            case R.id.checked_close:
                backAction();
                break;
            case R.id.checked_category:
                // The category, tag and delete actions each need at least one selected item;
                // otherwise a toast is shown and no dialog opens.
                if (searchAdapter.getSelectedCount() > 0) {
                    sDialog = new SDialog(this, getString(R.string.diary_15),
                            getString(R.string.dialog_01), getString(R.string.dialog_03),
                            dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else Utils.showToast(this, getString(R.string.diary_16));
                break;
            case R.id.checked_tag:
                if (searchAdapter.getSelectedCount() > 0) {
                    sTagDialog = new STagDialog(this, dismissSTagClickListener, checkedSTagSlickListener);
                    sTagDialog.show();
                } else Utils.showToast(this, getString(R.string.diary_16));
                break;
            case R.id.checked_delete:
                int count = searchAdapter.getSelectedCount();
                if (count > 0) {
                    mCustomDialog = new CustomDialog(this, getString(R.string.diary_12),
                            String.format(Locale.US, getString(R.string.diary_13), count),
                            getString(R.string.dialog_05), getString(R.string.dialog_01),
                            CheckedDeleteClickListener, dismissClickListener);
                    mCustomDialog.show();
                } else Utils.showToast(this, getString(R.string.diary_17));
                break;
        }
    }

    private View.OnClickListener dismissSTagClickListener = v -> sTagDialog.dismiss();


    private View.OnClickListener checkedSTagSlickListener = v -> {
        ArrayList<String> tags = sTagDialog.getSelectedTags();
        // Confirming with no tags chosen only leaves selection mode.
        if (tags.isEmpty()) {
            unSelection();
            sTagDialog.dismiss();
            return;
        }

        ArrayList<Diary> dateArray = new ArrayList<>();
        // Selected ids are keyed by adapter position, and keys stored as false are skipped, so
        // only checked entries are collected.
        SparseBooleanArray checkedItems = searchAdapter.getSelectedIds();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                dateArray.add(searchAdapter.getItem(checkedItems.keyAt(i)));
            }
        }

        // Tags are written per diary. The visible list is not refreshed here; only isUpdateTag is
        // raised for the caller.
        for (Diary item : dateArray) {
            HtmlUtils.updateDiaryTags(item, tags);
        }

        unSelection();
        sTagDialog.dismiss();

        Utils.showToast(this, getString(R.string.diary_48));
        isUpdateTag = true;
    };

    private View.OnClickListener dismissSClickListener = v -> sDialog.dismiss();

    private View.OnClickListener CheckedCategoryClickListener = v -> {
        // A category position of -1 is treated as nothing chosen, and the handler just closes
        // selection mode.
        if (sDialog.getCategoryPosition() == -1) {
            unSelection();
            sDialog.dismiss();
            return;
        }
        ArrayList<Diary> dateArray = new ArrayList<>();
        // The count is read before the selection and dialog calls that follow, so the toast
        // reports how many entries were moved.
        int count = searchAdapter.getSelectedCount();
        SparseBooleanArray checkedItems = searchAdapter.getSelectedIds();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                dateArray.add(searchAdapter.getItem(checkedItems.keyAt(i)));
            }
        }
        for (Diary item : dateArray) {
            Utils.db.updateDiaryCategory(item.getID(), sDialog.getCategoryId());
        }
        // The adapter is told about the category change directly instead of re-running the search.
        searchAdapter.selectedCategoryChanged();

        unSelection();
        sDialog.dismiss();

        Utils.showToast(this, String.format(getString(R.string.category_17), count));
        isUpdateView = true;
    };

    private View.OnClickListener dismissClickListener = v -> mCustomDialog.dismiss();

    private View.OnClickListener CheckedDeleteClickListener = v -> {
        ArrayList<Diary> dateArray = new ArrayList<>();
        int count = searchAdapter.getSelectedCount();
        SparseBooleanArray checkedItems = searchAdapter.getSelectedIds();
        // Keys are walked from last to first, so entries are collected in descending position
        // order, and all of them are gathered before any deletion starts.
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            if (checkedItems.valueAt(i)) {
                dateArray.add(searchAdapter.getItem(checkedItems.keyAt(i)));
            }
        }
        for (Diary item : dateArray) {
            // Each entry's files are removed through PathUtils before its database row is deleted.
            PathUtils.prefsDeleteFile(item);
            Utils.db.deleteDiary(item);
        }
        // After the adapter drops the selected rows, emptySearch switches to the empty view if no
        // results remain.
        searchAdapter.selectedItemRemoved();
        emptySearch();
        unSelection();

        mCustomDialog.dismiss();

        Utils.showToast(SearchActivity.this, String.format(Locale.US, getString(R.string.diary_23), count));
        isUpdateView = true;
    };

    /**
     * 다이어리 뷰 창 노출 애니메이션
     *
     * @param in  show layout view
     * @param out hide layout view
     */
    private void windowVisibleAnimation(View in, View out) {
        crossFadeVisibleAnimation(in, out);
        windowVisibleAnimation2(in, out);
    }

    /**
     * Shows "in" with a fade-in and hides "out" with a fade-out, and either may be null. Showing
     * the checked toolbar also resets its delete and category icons and clears the category icon's
     * selected state.
     */
    private void crossFadeVisibleAnimation(View in, View out) {
        Animation mLoadAnimation1 = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
        Animation mLoadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);

        if (in != null) {
            in.setVisibility(View.VISIBLE);
            in.startAnimation(mLoadAnimation1);
            if (in == checked_toolbar) {
                ((ImageView) findViewById(R.id.checked_delete)).setImageResource(R.drawable.ic_action_deleter);
                checked_category.setImageResource(R.drawable.ic_action_category);
                checked_category.setSelected(false);
            }

        }
        if (out != null) {
            out.setVisibility(View.GONE);
            out.startAnimation(mLoadAnimation2);
        }
    }


    /**
     * The status bar colour follows the checked toolbar: dark while the toolbar appears, and the
     * theme colour again when it leaves.
     */
    private void windowVisibleAnimation2(View in, View out) {
        if (in == checked_toolbar) {
            ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
        }
        if (out == checked_toolbar) {
            ThemeUtils.themeStatusBarColor(this);
        }
    }

    public boolean showHideKeyboard(boolean isShow) {
        // The root view's window token is used, and the method returns whatever the
        // InputMethodManager call reports.
        View v = findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return isShow ? imm.showSoftInput(v, 0) : imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initDayNightMode() {
        // The hint colour depends on whether the current theme is light or dark.
        search_input.setHintTextColor(ContextCompat.getColor(this,
                ThemeUtils.isLightTheme(this) ? R.color.tintColor_t60 : R.color.white_t60));
    }

    /**
     * Re-runs the current query even when the input is empty; with no filter active that yields
     * the unfiltered listing. Called here from setSearchFilterResult and onActivityResult.
     */
    public void UpdateSearch() {
        if (searchAdapter != null) {
            String input = search_input.getText().toString().trim();
            // Any running task is shut down and replaced, so only the newest query can update the
            // list.
            if (searchTask != null) searchTask.shutDown();
            searchTask = new SearchTask(input);
            searchTask.execute();
        }
    }

    private void actionSearch() {
        String input = search_input.getText().toString().trim();
        // Empty input is ignored here, unlike in UpdateSearch.
        if (input.length() == 0) return;
        try {
            if (searchTask != null) searchTask.shutDown();
            searchTask = new SearchTask(input);
            searchTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchFilterResult(ArrayList<String> weather, ArrayList<String> bgColor,
                                      ArrayList<String> file, ArrayList<String> font,
                                      ArrayList<Category> cate, int star, int note, int sort, int rule, int today) {
        this.weatherArray = weather;
        this.bgColorArray = bgColor;
        this.fileArray = file;
        this.fontArray = font;
        this.categoryArray = cate;
        this.f_star = star;
        this.f_note = note;
        this.f_sort = sort;
        this.f_rule = rule;
        this.f_today = today;
        // The filter counts as active when any list is non-empty or any flag is non-zero. f_sort
        // counts too, so sort 1 with nothing else set lights the icon and sends searches through
        // fetchDiaryByFilter.
        boolean isSelected = !weatherArray.isEmpty()
                || !bgColorArray.isEmpty()
                || !fileArray.isEmpty()
                || !fontArray.isEmpty()
                || !categoryArray.isEmpty()
                || f_note != 0
                || f_sort != 0
                || f_star != 0
                || f_rule != 0
                || f_today != 0;
        search_filter.setSelected(isSelected);
        UpdateSearch();
    }

    public class SearchTask extends AsyncTaskExecutorService<String, Void, Boolean> {
        String input;
        ArrayList<Diary> resultArray;

        public SearchTask(String key) {
            this.input = key;
        }

        /**
         * The blinking loading label is shown before the query starts, and onPostExecute hides it
         * whatever the result.
         */
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnimation(AnimationUtils.loadAnimation(SearchActivity.this, R.anim.blink));
        }

        @Override
        protected Boolean doInBackground(String s) {
            try {
                // Any exception from the query is printed and reported as false, so the current
                // list stays on screen.
                resultArray = searchListArray(input);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is swapped only on success of the latest search, but the loading indicator
            // is hidden in both cases.
            if (result && this == searchTask) {
                sDiaryArray = resultArray;
                searchAdapter.setFNote(f_note);
                searchAdapter.setInput(input);
                searchAdapter.swapData(sDiaryArray);
                emptySearch();
                Utils.playLayoutAnimation(SearchActivity.this, searchList, 1);
                showHideKeyboard(false);
            }
            loading.setVisibility(View.GONE);
            loading.clearAnimation();
        }
    }

    private ArrayList<Diary> searchListArray(String searchInput) {
        // The filter icon's selected state, set by setSearchFilterResult, is the flag for any
        // filter being active. With it off and no text, the plain listing is used; otherwise the
        // text and every filter field go to fetchDiaryByFilter.
        if ((!search_filter.isSelected() && TextUtils.isEmpty(searchInput))) {
            return Utils.db.getAllDiaryLimit(f_sort == 1);
        } else {
            return Utils.db.fetchDiaryByFilter(searchInput,
                    weatherArray, bgColorArray, fileArray, fontArray, categoryArray,
                    f_star, f_note, f_sort, f_rule, f_today);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both extras default to true when absent, so a result without an isUpdateView extra
            // refreshes the search. isUpdateCategory is checked only when isUpdateView is
            // explicitly false.
            case 9001:
                if (resultCode == RESULT_OK && data != null) {
                    // 다이어리 아이템 업데이트
                    if (data.getBooleanExtra("isUpdateView", true)) {
                        isUpdateView = true;
                        UpdateSearch();
                        // 카테고리 업데이트
                    } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                        isUpdateCategory = true;
                    }

                }
                break;
        }
        // Reset for every request code and result, including cancelled ones.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // A back press goes through backAction, so it behaves like the close buttons.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        // In selection mode, back only leaves selection; otherwise the result is set before finish
        // so the caller receives it.
        if (searchAdapter.isSelection) unSelection();
        else {
            setIntent();
            finish();
        }
    }

    private void setIntent() {
        // A result is set only when something changed; otherwise the caller gets the default
        // cancelled result. The launching intent itself is reused to carry the three flags.
        if (isUpdateView || isUpdateCategory || isUpdateTag) {
            Intent mIntent = getIntent();
            mIntent.putExtra("isUpdateView", isUpdateView);
            mIntent.putExtra("isUpdateCategory", isUpdateCategory);
            mIntent.putExtra("isUpdateTag", isUpdateTag);
            setResult(RESULT_OK, mIntent);
        }
    }
}
