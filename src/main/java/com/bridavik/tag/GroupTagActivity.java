/*
 * Shows diaries filtered by user-chosen tags: a row of tag chips loaded from the database above a
 * pinned-header list of matching diaries, plus a contextual toolbar for bulk actions. Tapping a
 * chip adds or removes its name in `tags`, and each change goes through UpdateGroup, which reloads
 * groupArray from Utils.db, reapplies the current sort direction and swaps the result into
 * GroupTagAdapter. A long press enters selection mode, where dialogs move, retag or delete the
 * checked diaries. Flags set by those edits and by child activity results are handed back to the
 * caller as result extras when the screen closes.
 */
package com.bridavik.tag;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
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
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.lib.tagview.TagView;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GroupTagActivity extends BaseActivity {
    private RelativeLayout s_toolbar;
    private TextView s_title, t_andOr;
    private ImageView s_all, t_sortBy, floating;

    private TagContainerLayout tagContainer;
    private PinnedHeaderGroupView groupList;

    private ErrorView emptyView;
    private GroupTagAdapter groupAdapter;

    private CustomDialog mCustomDialog;

    /**
     * The list the adapter displays; setGroupArray replaces it with a new list from the database,
     * while the sort button reverses the current one in place.
     */
    private ArrayList<Diary> groupArray = new ArrayList<>();
    /**
     * Names of the currently selected chips; an empty list means no filter, so every tagged diary
     * is shown.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Color strings added and removed in step with `tags`; the local `colors` inside setTagList is
     * a different list that shadows this field.
     */
    private ArrayList<String> colors = new ArrayList<>();
    /**
     * Change flags that setIntent reports to the caller; nothing in this class sets them back to
     * false once they are true.
     */
    private boolean isUpdateView, isUpdateCategory, isUpdateTag;
    private STagDialog sTagDialog;
    private SDialog sDialog;
    private TagView tagView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initToolbar and initUI run, and initUI must follow
        // initToolbar because setGroupArray reads t_sortBy and t_andOr, which initToolbar assigns.
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.group_tag_list);
        findViews();
        initToolbar();
        initUI();
        backPressedCallback();
    }

    private void findViews() {
        tagContainer = findViewById(R.id.tag_container);
        groupList = findViewById(R.id.groupList);
        emptyView = findViewById(R.id.group_empty);
        floating = findViewById(R.id.group_floating);
    }

    private void initToolbar() {
        t_sortBy = findViewById(R.id.group_sortBy);
        t_andOr = findViewById(R.id.tag_andOr);
        findViewById(R.id.group_icon).setOnClickListener((v) -> backAction());
        findViewById(R.id.group_add).setOnClickListener((v) -> addTagIntent());
        t_sortBy.setOnClickListener((v) -> {
            // The selected state of t_sortBy records the direction, so setGroupArray can reapply
            // the reversal after every reload and the order survives filter changes.
            t_sortBy.setSelected(!t_sortBy.isSelected());
            Collections.reverse(groupArray);
            groupAdapter.notifyDataSectionChanged();
            Utils.playLayoutAnimation(this, groupList, 1);
        });

        if (ThemeUtils.isDarkTheme(this))
            t_andOr.setTextColor(ContextCompat.getColor(this, R.color.theme_dark));
        // The AND/OR choice persists in the "tagOperator" preference, and a selected t_andOr means
        // OR; it defaults to AND when the preference is absent.
        t_andOr.setSelected(Utils.pref.getBoolean("tagOperator", false));
        t_andOr.setText(t_andOr.isSelected() ? "OR" : "AND");
        findViewById(R.id.tag_andOr_frame).setOnClickListener((v) -> {
            t_andOr.setSelected(!t_andOr.isSelected());
            t_andOr.setText(t_andOr.isSelected() ? "OR" : "AND");
            Utils.savePrefs("tagOperator", t_andOr.isSelected());
            // UpdateGroup uses groupAdapter, which exists only once initUI has run, so this
            // listener depends on onCreate having finished.
            UpdateGroup();
        });
        // In a light theme this replaces the text color; in a dark theme the color set above
        // stays.
        if (ThemeUtils.isLightTheme(this)) {
            t_andOr.setBackgroundResource(R.drawable.ic_button_tint_s);
            t_andOr.setTextColor(ContextCompat.getColor(this, R.color.tint_white));
        }

        s_toolbar = findViewById(R.id.checked_toolbar);
        s_title = findViewById(R.id.checked_title);
        s_all = findViewById(R.id.checked_all);
    }

    private void initUI() {
        initTagList();

        groupList.setHasFixedSize(true);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        // The initial list is loaded before the adapter is built so the adapter starts with the
        // same list object that groupArray refers to.
        setGroupArray();
        groupAdapter = new GroupTagAdapter(this, Glide.with(this), groupArray);
        groupList.setPinnedHeaderInterface(groupAdapter);
        groupList.setAdapter(groupAdapter);
        Utils.playLayoutAnimation(this, groupList, 1);
        emptyGroup();

        floating.setOnClickListener((v) -> NewDiaryIntent());
    }

    private void initTagList() {
        setTagList();
        // Each tap toggles the chip: if its name is already in `tags` it is deselected and its
        // database colors are restored, otherwise it gets the fixed selected style; the filter is
        // then rerun either way.
        tagContainer.setOnTagClickListener((position, text, color) -> {
            tagView = tagContainer.getTagView(position);
            Utils.playAnimateButton(tagView);
            if (tags.contains(text)) {
                // These three colors are built from the stored hex string with the same prefixes
                // as in setTagList, so a deselected chip looks exactly as it did when first
                // loaded.
                tagView.setTagColorInvalidate(Color.parseColor("#26" + color),
                        Color.parseColor("#D9" + color),
                        Color.parseColor("#" + color));
                tags.remove(text);
                colors.remove(color);
            } else {
                // The selected style does not depend on the tag's own color, only on whether the
                // theme is dark.
                tagView.setTagColorInvalidate(Color.parseColor("#" + (ThemeUtils.isDarkTheme(this) ? "E6F2F4" : "53477F")),
                        Color.parseColor("#53477F"),
                        Color.parseColor("#" + (ThemeUtils.isDarkTheme(this) ? "000000" : "FFFFFF")));
                tags.add(text);
                colors.add(color);
            }
            UpdateGroup();
        });
    }

    private ArrayList<String> addTagString(String ids) {
        ArrayList<String> loadIDs = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            // the part before the first separator is skipped
            final String[] split = ids.split("\u2015");
            loadIDs.addAll(Arrays.asList(split).subList(1, split.length));
        }
        return loadIDs;
    }

    private void setTagList() {
        // Rebuilds every chip from the database; when the table returns nothing, the existing
        // chips are cleared instead of being left stale.
        final ArrayList<Tag> tagPos = Utils.db.getAllTagPos();
        if (!tagPos.isEmpty()) {
            List<String> texts = new ArrayList<>();
            List<int[]> colors = new ArrayList<>();
            for (Tag tag : tagPos)
                texts.add(tag.getName());
            for (Tag tag : tagPos) {
                String color = tag.getColor();
                // Each tag yields three colors for TagContainerLayout, all from its stored hex
                // string: two with different leading two-digit prefixes and one with the string as
                // is.
                colors.add(new int[]{Color.parseColor("#26" + color),
                        Color.parseColor("#D9" + color),
                        Color.parseColor("#" + color)});
            }
            tagContainer.setTags(texts, colors);
        } else {
            emptyTags();
        }
    }

    private void initSelectedTagView() {
        // setTagList rebuilds chips in their unselected style, so this reapplies the selected
        // style to every chip whose text is still in `tags`.
        List<View> textViews = tagContainer.getChildViews();
        for (View view : textViews) {
            TagView tagItem = (TagView) view;
            if (tags.contains(tagItem.getText()))
                tagItem.setTagColorInvalidate(Color.parseColor("#" + (ThemeUtils.isDarkTheme(this) ? "E6F2F4" : "53477F")),
                        Color.parseColor("#53477F"),
                        Color.parseColor("#" + (ThemeUtils.isDarkTheme(this) ? "000000" : "FFFFFF")));
        }
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    private String getTagOperator() {
        // The spaces around the keyword are kept because the string is passed to
        // fetchAllDiaryByTags to join the tag conditions.
        return (t_andOr.isSelected() ? " OR " : " AND ");
    }

    private void UpdateTagList() {
        // Called after a tag is added elsewhere: chips are reloaded first, selection styling is
        // restored, and only then is the diary list refreshed with the current `tags`.
        setTagList();
        initSelectedTagView();
        UpdateGroup();
    }

    private void emptyTags() {
        if (tagContainer.getChildCount() > 0)
            tagContainer.removeAllTags();
    }

    private void setGroupArray() {
        // With no chip selected every tagged diary is listed; otherwise the query matches the
        // selected names joined by the current operator.
        if (tags.isEmpty())
            groupArray = Utils.db.getAllDiaryTag();
        else
            groupArray = Utils.db.fetchAllDiaryByTags(tags, getTagOperator());

        // A fresh query comes back in the database's order, so the reversal is reapplied whenever
        // the sort button is selected.
        if (t_sortBy.isSelected())
            Collections.reverse(groupArray);
    }

    public void UpdateGroup() {
        // Order matters: swapData must receive the new list before emptyGroup checks its size to
        // choose between the list and the empty view.
        setGroupArray();
        groupAdapter.swapData(groupArray);
        emptyGroup();
    }

    private void emptyGroup() {
        // Exactly one of the empty view and the list is visible, based on the current groupArray.
        boolean isEmpty = groupArray.isEmpty();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        groupList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void addTagIntent() {
        final Intent intent = new Intent(this, TagAddActivity.class);
        // Request code 9006 is the one onActivityResult answers by reloading the chips.
        Utils.callActivityForResult(this, intent, 9006, R.anim.n_fade_in);
    }

    public void GroupTagItemClick(int position) {
        if (!groupAdapter.isSelection()) {
            // The editor receives the list through the shared Utils.aDiaryArray and the row index
            // as "position", so the index refers to groupArray as it is at this moment.
            Utils.aDiaryArray = groupArray;

            final Intent intent = new Intent(this, TagNAddActivity.class);
            // Mode 1 with a position opens an existing diary; NewDiaryIntent sends mode 0 without
            // a position.
            intent.putExtra("memo_mode", 1);
            intent.putExtra("position", position);
            Utils.callActivityForResult(this, intent, 9001, R.anim.n_fade_in);
        } else
            setSelectedItemToggle(position);
    }

    public void GroupTagItemLongClick(int position) {
        // An empty list cannot enter selection mode.
        if (groupAdapter.getItemCount() == 0) return;

        // The first long press turns on selection mode and checks the pressed row; later long
        // presses only toggle rows like a normal tap.
        if (!groupAdapter.isSelection()) {
            setSelection();
            setSelectedItemToggle(position);
        } else
            setSelectedItemToggle(position);
    }

    private void setSelectedItemToggle(int position) {
        // A position of -1 only resets the title count to 0 and changes no selection.
        if (position == -1)
            s_title.setText(String.format(getString(R.string.todo_043), 0));
        else {
            groupAdapter.toggleSelection(position);
            int checkedCount = groupAdapter.getSelectedCount();
            int totalCount = groupAdapter.getItemCount();

            // Unchecking the last row leaves selection mode instead of showing a count of 0.
            if (checkedCount > 0)
                s_title.setText(String.format(getString(R.string.todo_043), checkedCount));
            else
                unSelection();
            // The select-all button mirrors whether every row is checked; for example 3 checked of
            // 3 rows selects it, 2 of 3 clears it.
            s_all.setSelected(totalCount == checkedCount);
        }
    }

    private void setSelection() {
        selectionToolbar();
        groupAdapter.setSelection(true);
    }

    private void selectionToolbar() {
        Utils.fadeInAnimation(s_toolbar, 300);
        ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
        Utils.fadeOutAnimation(floating, 300);
    }

    private void unSelection() {
        unSelectionToolbar();
        groupAdapter.unSelectionItemChanged();
    }

    private void unSelectionToolbar() {
        Utils.fadeOutAnimation(s_toolbar, 300);
        ThemeUtils.themeStatusBarColor(this);
        Utils.fadeInAnimation(floating, 300);
    }

    public void checkedOnClick(View v) {
        // Returns early when Utils.clickInterval() reports false, so a tap can be ignored.
        if (!Utils.clickInterval()) return;
        switch (v.getId()) {
            case R.id.checked_all:
                int checkedCnt = groupAdapter.getSelectedCount();
                // When every row is already checked the button acts as a clear and leaves
                // selection mode; otherwise it checks all rows and shows the new count.
                if (groupAdapter.getItemCount() == checkedCnt) {
                    v.setSelected(false);
                    unSelection();
                } else {
                    v.setSelected(true);
                    groupAdapter.allSelection(true);
                    s_title.setText(String.format(getString(R.string.todo_043), groupAdapter.getSelectedCount()));
                }
                break;

            case R.id.checked_category:
                // The category and tag dialogs open only when at least one row is checked;
                // otherwise a toast is shown.
                if (groupAdapter.getSelectedCount() > 0) {
                    sDialog = new SDialog(this, getString(R.string.diary_15),
                            getString(R.string.dialog_01), getString(R.string.dialog_03),
                            dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else
                    Utils.showToast(this, getString(R.string.diary_16));
                break;

            case R.id.checked_tag:
                if (groupAdapter.getSelectedCount() > 0) {
                    sTagDialog = new STagDialog(this, dismissSTagClickListener, checkedSTagSlickListener);
                    sTagDialog.show();
                } else
                    Utils.showToast(this, getString(R.string.diary_16));
                break;

            case R.id.checked_delete:
                if (groupAdapter.getSelectedCount() > 0) {
                    mCustomDialog = new CustomDialog(this, getString(R.string.diary_10),
                            getString(R.string.memo_029), getString(R.string.dialog_05),
                            getString(R.string.dialog_01), SelectedDeleteClickListener,
                            dismissClickListener);
                    // Any dismissal of the delete dialog, by cancel or after deleting, ends
                    // selection mode.
                    mCustomDialog.setOnDismissListener((v1) -> unSelection());
                    mCustomDialog.show();
                }
                break;

            case R.id.checked_close:
                unSelection();
                break;
        }
    }

    private final View.OnClickListener dismissSTagClickListener = (v) -> sTagDialog.dismiss();

    private final View.OnClickListener checkedSTagSlickListener = (v) -> {
        // Choosing no tags in the dialog is treated as a cancel: selection mode ends and nothing
        // is written.
        ArrayList<String> selectedTags = sTagDialog.getSelectedTags();
        if (selectedTags.isEmpty()) {
            unSelection();
            sTagDialog.dismiss();
            return;
        }

        ArrayList<Diary> actualList = new ArrayList<>();
        final SparseBooleanArray selectedItems = groupAdapter.getSelectedIds();
        // The sparse array can hold false entries, so only keys whose value is true are taken as
        // checked adapter positions.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i))
                actualList.add(groupAdapter.getItem(selectedItems.keyAt(i)));
        }
        // All diaries are collected before any write, so adapter positions are read while the
        // adapter still matches them.
        for (Diary diary : actualList)
            HtmlUtils.updateDiaryTags(diary, selectedTags);

        groupAdapter.selectedTagChanged();
        unSelection();
        sTagDialog.dismiss();
        Utils.showToast(this, getString(R.string.diary_48));
        isUpdateTag = true;
    };

    private final View.OnClickListener dismissSClickListener = (v) -> sDialog.dismiss();

    private final View.OnClickListener CheckedCategoryClickListener = (v) -> {
        // A category position of -1 means nothing was chosen in the dialog; it is handled like a
        // cancel.
        if (sDialog.getCategoryPosition() == -1) {
            unSelection();
            sDialog.dismiss();
            return;
        }

        ArrayList<Diary> actualList = new ArrayList<>();
        // The count is read before the adapter calls below, so the toast reports how many diaries
        // were checked when the move was confirmed.
        int checkedCount = groupAdapter.getSelectedCount();

        final SparseBooleanArray selectedItems = groupAdapter.getSelectedIds();
        for (int i = (selectedItems.size() - 1); i >= 0; --i) {
            if (selectedItems.valueAt(i))
                actualList.add(groupAdapter.getItem(selectedItems.keyAt(i)));
        }
        for (Diary diary : actualList)
            Utils.db.updateDiaryCategory(diary.getID(), sDialog.getCategoryId());

        groupAdapter.selectedCategoryChanged();
        unSelection();
        sDialog.dismiss();
        Utils.showToast(this, String.format(getString(R.string.category_17), checkedCount));
        isUpdateView = true;
    };

    private final View.OnClickListener dismissClickListener = (v) -> mCustomDialog.dismiss();

    private final View.OnClickListener SelectedDeleteClickListener = (v) -> {
        ArrayList<Diary> actualList = new ArrayList<>();
        // Captured before selectedItemRemoved, so the toast reports the number of rows that were
        // deleted.
        int delete = groupAdapter.getSelectedCount();
        final SparseBooleanArray selectedItems = groupAdapter.getSelectedIds();
        for (int i = (selectedItems.size() - 1); i >= 0; --i) {
            if (selectedItems.valueAt(i))
                actualList.add(groupAdapter.getItem(selectedItems.keyAt(i)));
        }
        for (Diary diary : actualList) {
            // Each diary's files go through PathUtils.prefsDeleteFile before its database row is
            // deleted.
            PathUtils.prefsDeleteFile(diary);
            Utils.db.deleteDiary(diary);
        }
        groupAdapter.selectedItemRemoved();
        // Removing rows can empty the list, so the empty view is rechecked right after the adapter
        // drops them.
        emptyGroup();
        unSelection();

        mCustomDialog.dismiss();
        // Locale.US fixes how the count is formatted regardless of the device language.
        Utils.showToast(this, String.format(Locale.US, getString(R.string.todo_046), delete));
        isUpdateView = true;
    };

    private void NewDiaryIntent() {
        final Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 0);
        Utils.callActivityForResult(this, intent, 9001, R.anim.n_fade_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 9001:
                // A missing "isUpdateView" extra counts as true, so a plain RESULT_OK from the
                // editor reloads the list.
                if (resultCode == RESULT_OK && null != data) {
                    if (data.getBooleanExtra("isUpdateView", true)) {
                        isUpdateView = true;
                        UpdateGroup();
                    } else {
                        // The category flag is only consulted when the view was not updated; if it
                        // is also missing, it defaults to true as well.
                        if (data.getBooleanExtra("isUpdateCategory", true))
                            isUpdateCategory = true;
                    }
                }
                break;

            case 9006:
                // A new tag was saved, so the chips and the filtered list are rebuilt and the
                // caller is told about it.
                if (resultCode == RESULT_OK) {
                    UpdateTagList();
                    isUpdateTag = true;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every return to the screen, including after the editor or the tag screen
        // closes.
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // The back key and the toolbar's back icon share backAction, so both leave selection mode
        // before they close the screen.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        if (groupAdapter.isSelection()) {
            unSelection();
        } else {
            setIntent();
            finish();
        }
    }

    private void setIntent() {
        // When nothing changed no result is set, so the caller gets whatever result was set
        // before, by default RESULT_CANCELED.
        if (isUpdateView || isUpdateCategory || isUpdateTag) {
            // The three flags are written as extras onto the intent that started this activity and
            // returned with RESULT_OK.
            final Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            intent.putExtra("isUpdateTag", isUpdateTag);
            setResult(RESULT_OK, intent);
        }
    }
}
