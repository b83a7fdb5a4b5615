/*
 * Lists the diary entries of one category (mode 0) or one emotion (any other mode) in a
 * pinned-header list loaded from Utils.db, with sort reversal, a search toolbar and a multi-select
 * toolbar for deleting, recategorising or tagging entries. gDiaryArray holds the list shown; each
 * reload or search replaces it and passes it to GroupAdapter through swapData, followed by
 * emptyGroup and a refresh of the count label. Edits made here or in the entry editor set the
 * isUpdate flags, which setIntent returns to the caller when the screen finishes. initUI must run
 * before initGroupList, because it sets mode and loads cCategory or eEmotion, which the list code
 * then dereferences.
 */
package com.bridavik.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.dialog.STagDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GroupActivity extends BaseActivity {

    private TextView action_title, group_on_name, group_on_account, group_on_count, checked_title;
    private ImageView action_item_01, action_item_02, action_item_03, group_on_no, checked_all, checked_category, floating_bg, floating;
    private RelativeLayout a_search_toolbar, checked_toolbar;
    private FrameLayout floating_btn;
    public CustomDialog mCustomDialog;
    private SDialog sDialog;
    private STagDialog sTagDialog;
    private EditText a_search_input;
    private CircleImageView group_on_image;
    private GroupAdapter groupAdapter;
    private PinnedHeaderGroupView groupList;
    private ErrorView group_empty;
    /**
     * Entries currently shown, already in display order. ListItemClick hands this same list to the
     * editor, so a clicked position indexes into it.
     */
    private ArrayList<Diary> gDiaryArray = new ArrayList<>();
    /**
     * isActionSearch is true while the search toolbar is open. isFetch is true only once a
     * non-empty query has been applied, which tells close and cancel whether the full list must be
     * reloaded. isReverseGroup starts from the global Utils.isReverseOrder and is then toggled per
     * screen.
     */
    private boolean isActionSearch = false, isFetch = false, isReverseGroup = Utils.isReverseOrder;
    /**
     * Read from the "mode" extra: 0 selects the category branch, and every other value selects the
     * emotion branch.
     */
    private int mode = 0;
    private Category cCategory;
    private Emotion eEmotion;

    /**
     * Set when entries were changed from this screen or by the editor; setIntent reports them to
     * the calling activity.
     */
    private boolean isUpdateView, isUpdateCategory, isUpdateTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must come before initUI, which writes to those views, and initUI before
        // initGroupList, which uses the mode and the group it loads.
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.group_activity);
        findViews();
        initUI();
        initGroupList();
        backPressedCallback();
    }

    private void findViews() {
        action_title = findViewById(R.id.action_title);

        action_item_01 = findViewById(R.id.action_item_01);
        action_item_02 = findViewById(R.id.action_item_02);
        action_item_03 = findViewById(R.id.action_item_03);

        checked_toolbar = findViewById(R.id.checked_toolbar);
        a_search_toolbar = findViewById(R.id.a_search_toolbar);

        checked_title = findViewById(R.id.checked_title);
        checked_all = findViewById(R.id.checked_all);
        checked_category = findViewById(R.id.checked_category);

        a_search_input = findViewById(R.id.a_search_input);

        floating_btn = findViewById(R.id.floating_button);
        floating_bg = findViewById(R.id.floating_bg);
        floating = findViewById(R.id.floating);

        group_on_image = findViewById(R.id.group_on_image);
        group_on_no = findViewById(R.id.group_on_no);
        group_on_name = findViewById(R.id.group_on_name);
        group_on_account = findViewById(R.id.group_on_account);
        group_on_count = findViewById(R.id.group_on_count);

        groupList = findViewById(R.id.group_list);
        group_empty = findViewById(R.id.group_empty);
    }

    private void initUI() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);

        action_title.setText(getString(R.string.title_05));
        action_item_01.setImageResource(R.drawable.ic_action_checked_s);
        action_item_02.setImageResource(R.drawable.ic_action_sort_s);
        action_item_03.setImageResource(R.drawable.ic_action_search_a);
        action_item_02.setSelected(isReverseGroup);
        if (mode == 0) {
            // A missing "categoryId" extra falls back to id 0. If the stored colour string cannot
            // be parsed, parseColor throws IllegalArgumentException and a fixed orange is used
            // instead.
            cCategory = Utils.db.getCategory(intent.getIntExtra("categoryId", 0));
            int color;
            try {
                color = Color.parseColor(cCategory.getCategoryColor());
            } catch (IllegalArgumentException exception) {
                color = Color.parseColor("#FFA227");
            }
            // SRC_IN paints the colour only over the opaque pixels of the button background, so
            // its shape is kept.
            floating_bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            eEmotion = Utils.db.getEmotion(intent.getIntExtra("emotionId", 0));
            floating_bg.setColorFilter(Color.parseColor("#CC536DFE"), PorterDuff.Mode.SRC_IN);
        }

        // Only reached from onCreate, where isActionSearch still holds its initial false, so the
        // button starts visible.
        if (isActionSearch) {
            floating_btn.setVisibility(View.GONE);
        } else {
            floating_btn.setVisibility(View.VISIBLE);
        }
        // Opens the editor for a new entry: memo_mode 2 with the category id, or 3 with the
        // emotion id. Request code 9001 is the one onActivityResult checks.
        floating.setOnClickListener(v -> {
            if (mode == 0) {
                if (cCategory != null) {
                    Intent diary_add = new Intent(GroupActivity.this, TagNAddActivity.class);
                    diary_add.putExtra("memo_mode", 2);
                    diary_add.putExtra("categoryId", cCategory.getId());
                    Utils.callActivityForResult(GroupActivity.this, diary_add, 9001, R.anim.p_fade_in);
                }
            } else {
                if (eEmotion != null) {
                    Intent diary_add = new Intent(GroupActivity.this, TagNAddActivity.class);
                    diary_add.putExtra("memo_mode", 3);
                    diary_add.putExtra("emotionId", eEmotion.getId());
                    Utils.callActivityForResult(GroupActivity.this, diary_add, 9001, R.anim.p_fade_in);
                }
            }
        });
    }

    private void initGroupList() {
        groupList.setHasFixedSize(true);
        LinearLayoutManager gLinearLayoutManager = new LinearLayoutManager(this);
        groupList.setLayoutManager(gLinearLayoutManager);
        // Each branch loads the entries, reverses them when reverse order is on, and only then
        // builds the adapter, so the first layout is already in the chosen order. The adapter also
        // gets a different numeric constant per mode, plus the group id.
        if (mode == 0) {
            gDiaryArray = Utils.db.getAllDiaryByCategory(cCategory.getId());
            if (isReverseGroup) {
                Collections.reverse(gDiaryArray);
            }
            groupAdapter = new GroupAdapter(this, Glide.with(this), gDiaryArray, 7, cCategory.getId());
            groupList.setPinnedHeaderInterface(groupAdapter);
            groupList.setAdapter(groupAdapter);
            Utils.playLayoutAnimation(this, groupList, 1);
            emptyGroup();

            // getIdentifier turns the stored drawable name into a resource id, returning 0 when no
            // drawable has that name.
            int categoryIcon = getResources().getIdentifier(cCategory.getCategoryImage(), "drawable", getPackageName());
            group_on_image.setImageResource(categoryIcon);
            group_on_image.setBackgroundResource(0);
            group_on_image.setSolidColor(cCategory.getCategoryColor());
            // Draws the icon white over the category's solid colour, after the background resource
            // has been cleared.
            group_on_image.setColorFilter(ContextCompat.getColor(this, R.color.white_background), PorterDuff.Mode.SRC_IN);

            // group_on_no is shown only for the category with id 1.
            group_on_no.setVisibility(cCategory.getId() == 1 ? View.VISIBLE : View.GONE);
            group_on_name.setText(cCategory.getCategoryName());
            group_on_account.setText(cCategory.getCategoryAccount());
            group_on_count.setText(String.valueOf(gDiaryArray.size()));
        } else {
            gDiaryArray = Utils.db.getAllDiaryByEmotion(eEmotion.getId());
            if (isReverseGroup) {
                Collections.reverse(gDiaryArray);
            }
            groupAdapter = new GroupAdapter(this, Glide.with(this), gDiaryArray, 6, eEmotion.getId());
            groupList.setPinnedHeaderInterface(groupAdapter);
            groupList.setAdapter(groupAdapter);
            Utils.playLayoutAnimation(this, groupList, 1);
            emptyGroup();

            int emotionIcon = getResources().getIdentifier(eEmotion.getEmotionIcon(), "drawable", getPackageName());
            group_on_image.setImageResource(emotionIcon);
            // The emotion's colour is stored as a drawable name and used as the background, not
            // parsed as a colour.
            int emotionColor = getResources().getIdentifier(eEmotion.getEmotionColor(), "drawable", getPackageName());
            group_on_image.setBackgroundResource(emotionColor);

            group_on_no.setVisibility(View.GONE);
            group_on_name.setText(eEmotion.getEmotionName());
            group_on_account.setText("");
            group_on_count.setText(String.valueOf(gDiaryArray.size()));
        }
    }

    /**
     * Switches between the empty view and the list. It is called after every replacement or
     * removal of entries, so both views never show at once.
     */
    private void emptyGroup() {
        boolean isEmpty = gDiaryArray.isEmpty();
        group_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        groupList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the input, fades the search toolbar in and the floating button out, and resets
     * isFetch, so closing without searching triggers no reload. The IME search key runs a query
     * only when the trimmed text is non-empty, and returns true to consume the key even when the
     * text is empty.
     */
    private void initActionSearch() {
        a_search_input.setText("");
        a_search_input.setHint(getString(R.string.title_56));
        windowVisibleAnimation(a_search_toolbar, floating_btn);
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
     * Reloads the unfiltered list only if a query was applied. Hiding the keyboard is posted 100
     * ms later through a Handler.
     */
    private void closeActionSearch() {
        windowVisibleAnimation(floating_btn, a_search_toolbar);
        isActionSearch = false;
        if (isFetch) {
            initCurrentList();
        }
        new Handler().postDelayed(() -> showHideKeyboard(false), 100);
    }

    /**
     * True only while the toolbar is open and a query has been applied. UpdateGroup uses this to
     * decide whether to rerun the query rather than load all entries.
     */
    public boolean isActionSearch() {
        return isActionSearch && isFetch;
    }

    private String getInputStr() {
        return a_search_input.getText().toString().trim();
    }

    /**
     * The fetch queries receive isReverseGroup, so search results come back already ordered and
     * are not reversed afterwards. The count label then shows the number of matches rather than
     * the group total.
     */
    private void goInputSearch() {
        if (mode == 0) {
            gDiaryArray = Utils.db.fetchAllDiaryByCategory(getInputStr(), cCategory.getId(), isReverseGroup);
        } else {
            gDiaryArray = Utils.db.fetchAllDiaryByEmotion(getInputStr(), eEmotion.getId(), isReverseGroup);
        }
        groupAdapter.swapData(gDiaryArray);
        emptyGroup();
        group_on_count.setText(String.valueOf(gDiaryArray.size()));
        new Handler().postDelayed(() -> showHideKeyboard(false), 100);
    }

    /**
     * Reloads the unfiltered group and applies the current sort direction with
     * Collections.reverse.
     */
    private void initCurrentList() {
        if (mode == 0) {
            gDiaryArray = Utils.db.getAllDiaryByCategory(cCategory.getId());
        } else {
            gDiaryArray = Utils.db.getAllDiaryByEmotion(eEmotion.getId());
        }
        if (isReverseGroup) {
            Collections.reverse(gDiaryArray);
        }
        groupAdapter.swapData(gDiaryArray);
        emptyGroup();
        group_on_count.setText(String.valueOf(gDiaryArray.size()));
    }

    /**
     * Every click first passes the Utils.clickInterval debounce. Cancel empties the text and keeps
     * the toolbar open, restoring the full list only if a query had been applied. Enter behaves
     * like the IME search key.
     */
    public void actionSearchItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.a_search_cancel:
                if (!TextUtils.isEmpty(a_search_input.getText().toString())) {
                    a_search_input.setText("");
                    a_search_input.requestFocus();
                }
                if (isFetch) {
                    isFetch = false;
                    initCurrentList();
                }
                break;
            case R.id.a_search_close:
                closeActionSearch();
                break;
            case R.id.a_search_enter:
                if (!TextUtils.isEmpty(getInputStr())) {
                    isFetch = true;
                    goInputSearch();
                }
                break;
        }
    }

    /**
     * Outside selection mode a tap opens the entry; in selection mode it toggles that entry's
     * checkbox.
     */
    public void GroupItemClick(int position) {
        if (isActionSearch) {
            showHideKeyboard(false);
        }
        if (!groupAdapter.isSelection) {
            ListItemClick(position);
        } else {
            setCheckedGroupItemToggle(position);
        }
    }

    /**
     * Ignored during search. The first long press enters selection mode and selects the pressed
     * item. The toolbar checked button calls this with -1, which enters selection mode with
     * nothing selected.
     */
    public void GroupItemLongClick(int position) {
        if (isActionSearch) return;
        if (!groupAdapter.isSelection) {
            setSelection();
            setSelectedItemToggle(position);
        } else {
            setCheckedGroupItemToggle(position);
        }
    }

    /**
     * Updates the title with the selected count. checked_all is lit only when every item is
     * selected: with 5 items, 5 selected lights it and 4 selected clears it.
     */
    private void setCheckedGroupItemToggle(int position) {
        groupAdapter.toggleSelection(position);
        int count = groupAdapter.getSelectedCount();
        int item = groupAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.todo_043), count));
        checked_all.setSelected(item == count);
    }

    /**
     * -1 is the toolbar's "select nothing yet" case: only the title is set to 0. If a real toggle
     * leaves zero selected, selection mode is closed instead of showing 0.
     */
    private void setSelectedItemToggle(int position) {
        if (position == -1) {
            checked_title.setText(String.format(getString(R.string.todo_043), 0));
            return;
        }
        groupAdapter.toggleSelection(position);
        int count = groupAdapter.getSelectedCount();
        int item = groupAdapter.getItemCount();
        if (count > 0) {
            checked_title.setText(String.format(getString(R.string.todo_043), count));
        } else {
            unSelection();
        }
        checked_all.setSelected(item == count);
    }

    private void setSelection() {
        selectionToolbar();
        groupAdapter.setSelection(true);
    }

    private void selectionToolbar() {
        Utils.fadeInAnimation(checked_toolbar, 300);
        ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
        Utils.fadeOutAnimation(floating_btn, 300);
    }

    /**
     * Hides the selection toolbar, restores the theme status bar, shows the floating button again
     * and clears the adapter's selection state.
     */
    private void unSelection() {
        unSelectionToolbar();
        groupAdapter.unSelectionItemChanged();
    }

    private void unSelectionToolbar() {
        Utils.fadeOutAnimation(checked_toolbar, 300);
        ThemeUtils.themeStatusBarColor(this);
        Utils.fadeInAnimation(floating_btn, 300);
    }

    /**
     * The whole list is passed through the static Utils.aDiaryArray, and the position indexes into
     * it. memo_mode 1 opens an existing entry.
     */
    private void ListItemClick(int position) {
        Utils.aDiaryArray = gDiaryArray;
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", position);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    public void actionItemClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.action_nav:
                backAction();
                break;
            case R.id.action_item_01:
                GroupItemLongClick(-1);
                break;
            // Reverses gDiaryArray in place instead of reloading from the database, then asks the
            // adapter to rebuild its sections and replays the list animation.
            case R.id.action_item_02:
                isReverseGroup = !isReverseGroup;
                action_item_02.setSelected(isReverseGroup);
                Collections.reverse(gDiaryArray);
                groupAdapter.notifyDataSectionChanged();
                Utils.playLayoutAnimation(this, groupList, 1);
                break;
            case R.id.action_item_03:
                initActionSearch();
                break;
        }
    }

    public void checkedOnClick(View v) {
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.checked_close:
                backAction();
                break;
            // If not every item is selected, all are selected; otherwise all are cleared. With 3
            // of 5 selected, allSelection(true) runs and the title shows 5.
            case R.id.checked_all:
                int selection = groupAdapter.getSelectedCount();
                int count = groupAdapter.getItemCount();
                groupAdapter.allSelection(count != selection);
                checked_title.setText(String.format(getString(R.string.todo_043), groupAdapter.getSelectedCount()));
                checked_all.setSelected(!checked_all.isSelected());
                break;
            // Deleting asks for confirmation first, with the selected count formatted using
            // Locale.US. An empty selection only shows a toast.
            case R.id.checked_delete:
                int selectedCount = groupAdapter.getSelectedCount();
                if (selectedCount > 0) {
                    mCustomDialog = new CustomDialog(this, getString(R.string.diary_12),
                            String.format(Locale.US, getString(R.string.diary_13), selectedCount),
                            getString(R.string.dialog_05), getString(R.string.dialog_01), CheckedDeleteClickListener, dismissClickListener);
                    mCustomDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_17));
                }
                break;
            case R.id.checked_category:
                if (groupAdapter.getSelectedCount() > 0) {
                    sDialog = new SDialog(this, getString(R.string.diary_15), getString(R.string.dialog_01),
                            getString(R.string.dialog_03), dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_16));
                }
                break;
            case R.id.checked_tag:
                if (groupAdapter.getSelectedCount() > 0) {
                    sTagDialog = new STagDialog(this, dismissSTagClickListener, checkedSTagSlickListener);
                    sTagDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_16));
                }
                break;
        }
    }

    /**
     * dismissSTagClickListener and dismissSClickListener assume their dialog field was set when
     * that dialog was shown.
     */
    private final View.OnClickListener dismissSTagClickListener = v -> sTagDialog.dismiss();

    /**
     * Confirming with no tags chosen just leaves selection mode. Otherwise it collects the diaries
     * whose adapter positions are marked true in the SparseBooleanArray, updates their tags
     * through HtmlUtils, and flags isUpdateTag.
     */
    private final View.OnClickListener checkedSTagSlickListener = v -> {
        ArrayList<String> arrayList = sTagDialog.getSelectedTags();
        if (arrayList.isEmpty()) {
            unSelection();
            sTagDialog.dismiss();
            return;
        }
        ArrayList<Diary> groupDiaries = new ArrayList<>();
        SparseBooleanArray selectedItems = groupAdapter.getSelectedIds();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                groupDiaries.add(groupAdapter.getItem(selectedItems.keyAt(i)));
            }
        }
        for (Diary diary : groupDiaries) {
            HtmlUtils.updateDiaryTags(diary, arrayList);
        }
        unSelection();
        sTagDialog.dismiss();
        Utils.showToast(this, getString(R.string.diary_48));
        isUpdateTag = true;
    };

    private final View.OnClickListener dismissSClickListener = v -> sDialog.dismiss();

    /**
     * A category position of -1 means none was chosen, so selection mode ends and nothing changes.
     */
    private final View.OnClickListener CheckedCategoryClickListener = v -> {
        int categoryPosition = sDialog.getCategoryPosition();
        if (categoryPosition == -1) {
            unSelection();
            sDialog.dismiss();
            return;
        }
        ArrayList<Diary> groupDiaries = new ArrayList<>();
        // The count is read before the update, because unSelection later clears the selection.
        int groupSelected = groupAdapter.getSelectedCount();
        SparseBooleanArray selectedItems = groupAdapter.getSelectedIds();
        // Walks the SparseBooleanArray from its highest key to its lowest. Only entries whose
        // value is true are collected as selected diaries.
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (selectedItems.valueAt(i)) {
                groupDiaries.add(groupAdapter.getItem(selectedItems.keyAt(i)));
            }
        }
        for (Diary diary : groupDiaries) {
            Utils.db.updateDiaryCategory(diary.getID(), sDialog.getCategoryId());
        }
        // The adapter updates its own list for the moved entries, so the count label is read from
        // adapter.getItems() rather than from gDiaryArray.
        groupAdapter.selectedCategoryChanged();
        emptyGroup();

        unSelection();
        group_on_count.setText(String.valueOf(groupAdapter.getItems().size()));
        sDialog.dismiss();
        Utils.showToast(this, String.format(getString(R.string.category_17), groupSelected));
        isUpdateView = true;
    };

    private final View.OnClickListener dismissClickListener = v -> mCustomDialog.dismiss();

    /**
     * For each selected diary, its files are removed through PathUtils before its database row is
     * deleted. The count is captured first for the toast, since removal and unSelection change it.
     */
    private final View.OnClickListener CheckedDeleteClickListener = v -> {
        ArrayList<Diary> groupDiaries = new ArrayList<>();
        int groupSelected = groupAdapter.getSelectedCount();
        SparseBooleanArray selectedItems = groupAdapter.getSelectedIds();
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (selectedItems.valueAt(i)) {
                groupDiaries.add(groupAdapter.getItem(selectedItems.keyAt(i)));
            }
        }
        for (Diary diary : groupDiaries) {
            PathUtils.prefsDeleteFile(diary);
            Utils.db.deleteDiary(diary);
        }
        groupAdapter.selectedItemRemoved();
        emptyGroup();

        unSelection();
        group_on_count.setText(String.valueOf(groupAdapter.getItems().size()));
        mCustomDialog.dismiss();
        Utils.showToast(this, String.format(Locale.US, getString(R.string.diary_23), groupSelected));
        isUpdateView = true;
    };

    /**
     * Fades the two views, then handles search-input focus and the status bar colour.
     */
    private void windowVisibleAnimation(View inView, View outView) {
        crossFadeVisibleAnimation(inView, outView);
        windowVisibleAnimation2(inView, outView);
    }

    /**
     * Visibility changes at once; the animations are only visual. Either view may be null and is
     * then skipped.
     */
    private void crossFadeVisibleAnimation(View inView, View outView) {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);
        if (inView != null) {
            inView.setVisibility(View.VISIBLE);
            inView.startAnimation(fadeIn);
        }
        if (outView != null) {
            outView.setVisibility(View.GONE);
            outView.startAnimation(fadeOut);
        }
    }

    /**
     * Opening the search toolbar focuses the input and puts the cursor after the existing text.
     * The status bar is always darkened first and switched back to the theme colour only when a
     * toolbar is being hidden.
     */
    private void windowVisibleAnimation2(View inView, View outView) {
        if (inView == a_search_toolbar) {
            a_search_input.requestFocus();
            a_search_input.setSelection(a_search_input.length());
        }
        ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
        if ((outView == a_search_toolbar) || (outView == checked_toolbar)) {
            ThemeUtils.themeStatusBarColor(this);
        }
    }

    /**
     * Uses the root view's window token to hide the keyboard. The boolean from InputMethodManager
     * is passed back to the caller.
     */
    public boolean showHideKeyboard(boolean show) {
        View rootView = findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            return imm.showSoftInput(rootView, 0);
        } else {
            return imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void GroupCheckMode() {
        if (!groupAdapter.isSelection) {
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            checked_title.setText(String.format(getString(R.string.todo_043), 0));
            checked_all.setSelected(false);
            groupAdapter.setSelection(true);
        } else {
            unSelection();
        }
    }

    /**
     * Runs after the editor returns. While a query is applied it reruns the search, so edited
     * entries are filtered again; otherwise it reloads the full group in the current order.
     */
    private void UpdateGroup() {
        if (isActionSearch() && !TextUtils.isEmpty(getInputStr())) {
            if (mode == 0) {
                gDiaryArray = Utils.db.fetchAllDiaryByCategory(getInputStr(), cCategory.getId(), isReverseGroup);
            } else {
                gDiaryArray = Utils.db.fetchAllDiaryByEmotion(getInputStr(), eEmotion.getId(), isReverseGroup);
            }
        } else {
            if (mode == 0) {
                gDiaryArray = Utils.db.getAllDiaryByCategory(cCategory.getId());
            } else {
                gDiaryArray = Utils.db.getAllDiaryByEmotion(eEmotion.getId());
            }
            if (isReverseGroup) {
                Collections.reverse(gDiaryArray);
            }
        }
        groupAdapter.swapData(gDiaryArray);
        emptyGroup();
        group_on_count.setText(String.valueOf(gDiaryArray.size()));
    }

    /**
     * Extras default to true, so a RESULT_OK without an "isUpdateView" extra still reloads the
     * list. "isUpdateCategory" is consulted only when "isUpdateView" is explicitly false.
     * Utils.lockState2 is reset for every result, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getBooleanExtra("isUpdateView", true)) {
                        isUpdateView = true;
                        UpdateGroup();
                    } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                        isUpdateCategory = true;
                    }
                }
            }
        }
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delegates the lock-state check on resume to Utils.onResumeLockState.
        Utils.onResumeLockState(this);
    }

    /**
     * Back closes the search toolbar first, then selection mode, and only then finishes the screen
     * with the update flags.
     */
    public void backAction() {
        if (isActionSearch) {
            closeActionSearch();
        } else if (groupAdapter.isSelection) {
            unSelection();
        } else {
            setIntent();
            finish();
        }
    }

    /**
     * The callback is registered as enabled, so every system back press is routed to backAction.
     */
    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    /**
     * Returns the launching intent with all three flags as result data, and only when at least one
     * is set; otherwise no result is set and the caller receives RESULT_CANCELED.
     */
    private void setIntent() {
        if (isUpdateView || isUpdateCategory || isUpdateTag) {
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            intent.putExtra("isUpdateTag", isUpdateTag);
            setResult(Activity.RESULT_OK, intent);
        }
    }
}
