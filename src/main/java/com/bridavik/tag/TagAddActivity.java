/*
 * Lets the user create, rename, recolor, delete and alphabetically reorder tags stored through
 * Utils.db, shown as colored chips in tagContainer. Clicking a chip selects it for editing: its
 * name goes into tag_name and its color into sColor and the single chip of tagColorView. Clicking
 * the chip again, or pressing the floating button, clears the selection back to add mode. sColor
 * is shared by the color chip, the color dialog and both save paths, so the color shown on that
 * chip is the one written. Each write sets isUpdateTag, and backAction returns RESULT_OK only when
 * that flag is set or tagContainer reports a position change.
 */
package com.bridavik.tag;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.lib.tagview.TagView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagAddActivity extends BaseActivity {

    /**
     * tagContainer holds one chip per stored tag, rebuilt by initTagList; tagColorView holds a
     * single chip whose color shows sColor.
     */
    private TagContainerLayout tagContainer;
    private TagContainerLayout tagColorView;
    private EditText tag_name;
    private ImageView tag_save, tag_delete;

    /**
     * Six hex digits with no '#' or alpha, e.g. "F54D40". Every use here prefixes it with "#",
     * "#26" or "#D9" before Color.parseColor, so a string of any other length would make parsing
     * throw.
     */
    private String sColor;
    /**
     * prevTagView is the chip highlighted last and curTagView the chip being edited. Both null
     * means add mode, and after any selecting click they point to the same chip.
     */
    private TagView prevTagView;
    private TagView curTagView;
    private CustomDialog mCustomDialog;
    /**
     * Set by every successful create, update, delete or sort, and read only by backAction to
     * decide whether to report a change.
     */
    private boolean isUpdateTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initView(this, R.layout.tag_add_activity);
        // findViews must run before initUI, because initUI and the later setup steps use the view
        // fields it assigns.
        findViews();
        initUI();
        initTagList();
        backPressedCallback();
    }

    private void findViews() {
        tagContainer = (TagContainerLayout) findViewById(R.id.tagContainerLayout);
        tagColorView = (TagContainerLayout) findViewById(R.id.tagColorView);
        tag_name = (EditText) findViewById(R.id.tag_name);
        tag_save = (ImageView) findViewById(R.id.tag_action_save);
        tag_delete = (ImageView) findViewById(R.id.tag_action_delete);
    }

    private void initUI() {
        initTagContainer();
        initTagColorView();
        tag_name.requestFocus();
        // The keyboard's Done action saves just like the save button; returning true marks it
        // handled, and other actions fall through to default handling.
        tag_name.setOnEditorActionListener((view, id, key) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                saveTag();
                return true;
            }
            return false;
        });
    }

    private void initTagContainer() {
        tagContainer.setOnTagClickListener((position, text, color) -> {
            TagView tagView = tagContainer.getTagView(position);
            curTagView = tagView;

            // A second click on the highlighted chip restores its unselected look (alpha 0x26 ≈
            // 15%, alpha 0xD9 ≈ 85%, then opaque), clears the name and returns to add mode.
            if (prevTagView != null && prevTagView == tagView) {
                String selColor = prevTagView.getTagColor();
                curTagView.setTagColorInvalidate(
                        Color.parseColor("#26" + selColor),
                        Color.parseColor("#D9" + selColor),
                        Color.parseColor("#" + selColor));
                tag_name.setText("");
                defaultTagMode();
            } else {
                // Selected look: the opaque color for the first two values and black or white by
                // theme for the third. For example, "2196F3" in a light theme gives #2196F3,
                // #2196F3, #FFFFFF.
                tagView.setTagColorInvalidate(
                        Color.parseColor("#" + color),
                        Color.parseColor("#" + color),
                        Color.parseColor("#" + (ThemeUtils.isDarkTheme(this) ? "000000" : "FFFFFF")));

                // Only one chip stays highlighted, so the previous one is reverted. With no
                // previous chip, this click is the entry into edit mode and the buttons switch.
                if (prevTagView != null) {
                    String preColor = prevTagView.getTagColor();
                    prevTagView.setTagColorInvalidate(
                            Color.parseColor("#26" + preColor),
                            Color.parseColor("#D9" + preColor),
                            Color.parseColor("#" + preColor));
                } else {
                    editTagMode();
                }
                prevTagView = curTagView;

                tag_name.setText(text);
                // Places the cursor at the end of the copied name.
                tag_name.setSelection(tag_name.length());
                // The color chip mirrors the selected tag. sColor is set so that saving without
                // touching the color keeps the tag's current one.
                tagColorView.getTagView(0).setTagColorInvalidate(
                        Color.parseColor("#26" + color),
                        Color.parseColor("#D9" + color),
                        Color.parseColor("#" + color));
                sColor = color;
            }
        });
    }

    /**
     * Only resets selection state and buttons; callers revert the chip's colors themselves before
     * calling this.
     */
    private void defaultTagMode() {
        curTagView = null;
        prevTagView = null;
        tag_save.setImageResource(R.drawable.ic_action_add_a);
        tag_delete.setVisibility(View.GONE);
    }

    private void editTagMode() {
        tag_save.setImageResource(R.drawable.ic_action_save_a);
        tag_delete.setVisibility(View.VISIBLE);
    }

    private void initTagColorView() {
        setTagColorView("F54D40");
        tagColorView.setOnTagClickListener((position, text, color) -> {
            // The dialog starts from sColor. On dismiss, selectedTagColor is empty unless the user
            // confirmed a different color, and setDialogTagColor then leaves sColor as it was.
            TagColorDialog dialog = new TagColorDialog(TagAddActivity.this, sColor);
            dialog.setOnDismissListener(dialogInterface ->
                    setDialogTagColor(dialog.selectedTagColor()));
            dialog.show();
        });
    }

    private void setDialogTagColor(String selColor) {
        if (!TextUtils.isEmpty(selColor))
            setTagColorView(selColor);
    }

    public void setTagColorView(String color) {
        // Rebuilds tagColorView as a single chip labelled memo_049 in the given color, using the
        // same three-alpha scheme as the tag chips.
        List<String> tags = new ArrayList<>();
        tags.add(getString(R.string.memo_049));
        List<int[]> colorList = new ArrayList<>();
        colorList.add(new int[]{
                Color.parseColor("#26" + color),
                Color.parseColor("#D9" + color),
                Color.parseColor("#" + color)});
        tagColorView.setTags(tags, colorList);
        sColor = color;
    }

    private void initTagList() {
        // Names and color triples are added in the same tag order, so setTags can pair them by
        // index.
        ArrayList<Tag> tagList = Utils.db.getAllTagPos();
        List<String> tags = new ArrayList<>();
        for (Tag tag : tagList) {
            tags.add(tag.getName());
        }
        List<int[]> colorList = new ArrayList<>();
        for (Tag tag : tagList) {
            String color = tag.getColor();
            colorList.add(new int[]{
                    Color.parseColor("#26" + color),
                    Color.parseColor("#D9" + color),
                    Color.parseColor("#" + color)});
        }
        tagContainer.setTags(tags, colorList);
    }

    private void saveTag() {
        // Trims and then removes all whitespace, so "my tag" becomes "mytag". This form is used
        // only for the empty and duplicate checks; the stored name is the trimmed field text.
        String name = tag_name.getText().toString().trim().replaceAll("\\p{Space}", "");
        if ((name.length()) > 0) {
            // With a chip selected, the save updates that tag, then reverts the chip's look and
            // returns to add mode.
            if (curTagView != null) {
                UpdateTagAction();
                curTagView.setTagColorInvalidate(
                        Color.parseColor("#26" + curTagView.getTagColor()),
                        Color.parseColor("#D9" + curTagView.getTagColor()),
                        Color.parseColor("#" + curTagView.getTagColor()));
                tag_name.setText("");
                defaultTagMode();
            } else {
                ArrayList<Tag> tagList = Utils.db.getAllTagPos();
                // Whitespace is ignored on both sides, so an existing "my tag" blocks a new
                // "mytag".
                for (Tag tag : tagList) {
                    if (tag.getName().replaceAll("\\p{Space}", "").equals(name)) {
                        Utils.showToast(this, getString(R.string.memo_050));
                        return;
                    }
                }
                CreateTagAction();
                // Reloads the chips from the database so the new tag appears.
                initTagList();
                tag_name.setText("");
            }
        } else {
            Utils.showToast(this, getString(R.string.memo_053));
        }
    }

    public void tagAddClick(View view) {
        if (!Utils.clickInterval()) return;
        Utils.playAnimateButton(view);
        switch (view.getId()) {
            case R.id.tag_action_order:
                // Sorting needs at least two tags.
                if (tagContainer.getTags().size() < 2) return;
                // The two listeners pair with the two label strings in the same order; the delete
                // dialog below uses the reverse order, with its action first.
                mCustomDialog = new CustomDialog(
                        this,
                        getString(R.string.memo_133),
                        getString(R.string.memo_134),
                        getString(R.string.dialog_01),
                        getString(R.string.dialog_03),
                        dismissClickListener,
                        sortTagClickListener);
                mCustomDialog.show();
                break;
            case R.id.tag_action_save:
                saveTag();
                break;
            case R.id.tag_action_floating:
                // With nothing selected the floating button leaves the screen; with a chip
                // selected it deselects it as a second chip click would.
                if (curTagView == null) {
                    backAction();
                    return;
                } else if (prevTagView != null && prevTagView == curTagView) {
                    String selColor = prevTagView.getTagColor();
                    curTagView.setTagColorInvalidate(
                            Color.parseColor("#26" + selColor),
                            Color.parseColor("#D9" + selColor),
                            Color.parseColor("#" + selColor));
                    tag_name.setText("");
                    defaultTagMode();
                    return;
                }
                break;
            case R.id.tag_action_delete:
                if (curTagView != null) {
                    // memo_051 is formatted with the selected tag's name.
                    String message = String.format(getString(R.string.memo_051), curTagView.getText());
                    mCustomDialog = new CustomDialog(
                            this,
                            getString(R.string.memo_052),
                            message,
                            getString(R.string.dialog_05),
                            getString(R.string.dialog_01),
                            deleteTagClickListener,
                            dismissClickListener);
                    mCustomDialog.show();
                }
                break;
        }
    }

    /**
     * Returns without writing when both the name and the color are unchanged. A renamed tag is
     * rejected if it matches another existing name once whitespace is removed.
     */
    private void UpdateTagAction() {
        String preTag = curTagView.getText();
        String newTag = tag_name.getText().toString().trim();
        String curColor = curTagView.getTagColor();
        if (preTag.equals(newTag)) {
            if (curColor.equals(sColor)) {
                return;
            }
        } else {
            ArrayList<Tag> tagList = Utils.db.getAllTagPos();
            for (Tag tag : tagList) {
                // The tag being renamed is skipped, so changing only the spacing of its own name
                // (e.g. "mytag" to "my tag") is allowed.
                if (!tag.getName().equals(preTag) && tag.getName().replaceAll("\\p{Space}", "").equals(newTag.replaceAll("\\p{Space}", ""))) {
                    Utils.showToast(this, getString(R.string.memo_050));
                    return;
                }
            }
            // Renames references to the old name, passing both names wrapped in U+2015 bars.
            Utils.db.replaceTagName("\u2015" + preTag + "\u2015", "\u2015" + newTag + "\u2015");
        }
        // Looked up by the old name, which the row still holds. A color-only change also reaches
        // this point and writes the name and sColor together.
        Tag tag = Utils.db.getTagByName(preTag);
        tag.setName(newTag);
        tag.setColor(sColor);
        Utils.db.updateTag(tag);
        initTagList();
        Utils.showToast(this, getString(R.string.diary_05));
        isUpdateTag = true;
    }

    private void CreateTagAction() {
        Tag tag = new Tag();
        tag.setName(tag_name.getText().toString().trim());
        tag.setColor(sColor);
        // The new tag goes after the existing chips: with 3 chips its position is 3.
        tag.setPosition(tagContainer.getChildViews().size());
        Utils.db.CreateTag(tag);
        isUpdateTag = true;
    }

    private void deleteTagAction() {
        String delTag = curTagView.getText();
        // The bar-wrapped name is replaced by a single bar before the same bar is passed to
        // replaceSeparator.
        Utils.db.replaceTagName("\u2015" + delTag + "\u2015", "\u2015");
        Utils.db.replaceSeparator("\u2015");
        Tag tag = Utils.db.getTagByName(delTag);
        Utils.db.deleteTag(tag);
        // The chip's view tag holds its Integer position. The chip is removed only when that index
        // is within the child count; the database delete has already run either way.
        int pos = (int) curTagView.getTag();
        if (pos < tagContainer.getChildCount()) {
            tagContainer.removeTag(pos);
        }
        Utils.showToast(this, getString(R.string.file_05));
        // The confirm dialog is closed here, because deleteTagClickListener does not dismiss it.
        mCustomDialog.dismiss();
        isUpdateTag = true;
    }

    private void sortTagAction() {
        if (tagContainer.getChildCount() == 0) return;
        List<View> tagList = tagContainer.getChildViews();
        // Case-insensitive by text, e.g. "beta", "Alpha", "gamma" sort to "Alpha", "beta",
        // "gamma".
        Collections.sort(tagList, (o1, o2) -> {
            TagView v1 = (TagView) o1;
            TagView v2 = (TagView) o2;
            return v1.getText().compareToIgnoreCase(v2.getText());
        });
        for (View v : tagList) {
            // Each view's index after sorting becomes both its view tag and its stored position.
            // initTagList then rebuilds the chips from those positions.
            v.setTag(tagList.indexOf(v));
            TagView tagView = (TagView) v;
            Tag tag = Utils.db.getTagByName(tagView.getText());
            tag.setPosition((int) tagView.getTag());
            Utils.db.updateTag(tag);
        }
        initTagList();
        Utils.showToast(this, getString(R.string.diary_05));
        mCustomDialog.dismiss();
        isUpdateTag = true;
    }

    /**
     * Shared by the order and delete dialogs for the button that only closes them.
     */
    public View.OnClickListener dismissClickListener = v -> {
        mCustomDialog.dismiss();
    };

    /**
     * The deleted chip was the selection, so the field and edit mode are cleared as well.
     */
    private View.OnClickListener deleteTagClickListener = v -> {
        deleteTagAction();
        tag_name.setText("");
        defaultTagMode();
    };

    private View.OnClickListener sortTagClickListener = v -> {
        sortTagAction();
        tag_name.setText("");
        defaultTagMode();
    };

    private void backPressedCallback() {
        // Enabled from the start, so every back press goes through backAction.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(callback);
    }

    private void backAction() {
        // Without a change no result is set, and the caller receives Activity's default
        // RESULT_CANCELED.
        if (isUpdateTag || tagContainer.isChangePosition()) setIntent();
        finish();
    }

    private void setIntent() {
        setResult(Activity.RESULT_OK, getIntent());
    }
}
