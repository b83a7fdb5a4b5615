/*
 * Bottom-sheet dialog for choosing which tags apply and for adding new tags. The constructor
 * copies the caller's list into a working list. Tapping a chip toggles its name in that list and
 * recolours it, while the caller's list stays as the baseline. Tags are loaded from Utils.db in
 * onCreate. Saving a new name writes it to the database, reloads the chips and reapplies the
 * selection. The positive button hands the working list back to the hosting TagNAddActivity when
 * Utils.equalLists reports a difference from the baseline.
 */
package com.bridavik.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.lib.tagview.TagView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.tag.TagColorDialog;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BottomTag extends Dialog implements View.OnClickListener {
    private Context context;
    private boolean isOK;
    /**
     * Baseline selection from the caller, compared against tags when the positive button is
     * pressed.
     */
    private ArrayList<String> mTags = new ArrayList<>();
    /**
     * Working selection edited by chip taps; it starts as a copy, so toggling leaves mTags
     * unchanged.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private TagContainerLayout tagContainer;
    private TagView tagView;
    private ImageView tag_icon, tag_close,tag_save;
    private EditText tag_name;
    /**
     * Six-digit hex colour, without '#', for the next tag to be created; addTagMode sets the
     * default and the colour picker changes it.
     */
    private String sColor;

    public BottomTag(Context context, ArrayList<String> mTags) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.mTags = mTags;
        tags.addAll(mTags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(BottomTag.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_tag);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;
        findViews();
        initUI();
    }

    private void findViews() {
        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
    }

    private void initUI() {
        tagContainer = findViewById(R.id.tagContainerLayout);
        tag_icon = findViewById(R.id.dialog_tag_icon);
        tag_name = findViewById(R.id.dialog_tag_name);
        tag_save = findViewById(R.id.dialog_tag_save);
        tag_close = findViewById(R.id.dialog_tag_close);
        tag_name.addTextChangedListener(new TagNameChangedListener(context));
        tag_save.setOnClickListener(v -> saveAddTag());
        tag_close.setOnClickListener(this);
        initTagContainer();
    }

    private void initTagContainer() {
        setTagList();
        selectedTagView();
        addTagMode();
        // A tapped chip that is already selected returns to its stored colour and leaves tags; an
        // unselected one gets the theme-dependent selection palette and joins tags.
        tagContainer.setOnTagClickListener((position, text, tagColor) -> {
            tagView = tagContainer.getTagView(position);
            Utils.playAnimateButton(tagView);
            if (tags.contains(text)) {
                // Color.parseColor reads #AARRGGBB, so prefixing the stored colour with 26, D9 or
                // nothing yields three alpha variants of one hue, matching setTagList.
                tagView.setTagColorInvalidate(Color.parseColor("#26" + tagColor), Color.parseColor("#D9" + tagColor), Color.parseColor("#" + tagColor));
                tags.remove(text);
            } else {
                tagView.setTagColorInvalidate(Color.parseColor("#" + (ThemeUtils.isDarkTheme(context) ? "E6F2F4" : "53477F")), Color.parseColor("#53477F"), Color.parseColor("#" + (ThemeUtils.isDarkTheme(context) ? "000000" : "FFFFFF")));
                tags.add(text);
            }
        });
    }

    private void setTagList() {
        // Builds parallel name and colour lists in the order getAllTagPos returns them; with no
        // stored tags the container is left as it was.
        ArrayList<Tag> allTagPos = Utils.db.getAllTagPos();
        if (!allTagPos.isEmpty()) {
            List<String> tagNames = new ArrayList<>();
            for (Tag tag : allTagPos) {
                tagNames.add(tag.getName());
            }

            List<int[]> tagColors = new ArrayList<>();
            for (Tag tag : allTagPos) {
                String tag_color = tag.getColor();
                // Each stored colour must be six hex digits without '#', or parseColor throws
                // IllegalArgumentException.
                tagColors.add(new int[]{
                        Color.parseColor("#26" + tag_color),
                        Color.parseColor("#D9" + tag_color),
                        Color.parseColor("#" + tag_color)
                });
            }

            tagContainer.setTags(tagNames, tagColors);
        }
    }

    /**
     * Gives chips whose text is in tags the selection palette, so the container shows the current
     * selection after a load or reload.
     */
    private void selectedTagView() {
        if (tags.isEmpty()) {
            return;
        }

        for (int i = 0; i < tagContainer.getChildViews().size(); i++) {
            TagView tagView = tagContainer.getTagView(i);
            String text = tagView.getText();
            if (tags.contains(text)) {
                tagView.setTagColorInvalidate(Color.parseColor("#" + (ThemeUtils.isDarkTheme(context) ? "E6F2F4" : "53477F")), Color.parseColor("#53477F"), Color.parseColor("#" + (ThemeUtils.isDarkTheme(context) ? "000000" : "FFFFFF")));
            }
        }
    }

    private void addTagMode() {
        sColor = "F54D40";
        enableImeOptions();
        tag_name.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveAddTag();
                return true;
            }
            return false;
        });

        tag_icon.setColorFilter(Color.parseColor("#" + sColor), PorterDuff.Mode.SRC_IN);
        tag_icon.setOnClickListener(v -> {
            TagColorDialog colorDialog = new TagColorDialog(context, sColor);
            // The picked colour is read when the picker closes; setDialogTagColor ignores an empty
            // result and keeps the previous colour.
            colorDialog.setOnDismissListener(dialog -> setDialogTagColor(colorDialog.selectedTagColor()));
            colorDialog.show();
        });
    }

    private void setDialogTagColor(String color_code) {
        if (!TextUtils.isEmpty(color_code)) {
            tag_icon.setColorFilter(Color.parseColor("#" + color_code), PorterDuff.Mode.SRC_IN);
            sColor = color_code;
        }
    }

    /**
     * The duplicate check strips all whitespace from both sides, so "my tag" and "mytag" count as
     * the same; a blank entry or a match shows a toast and creates nothing.
     */
    private void saveAddTag() {
        String tagName = tag_name.getText().toString().trim();
        tagName = tagName.replaceAll("\\p{Space}", "");
        if (tagName.length() > 0) {
            for (Tag tag : Utils.db.getAllTagPos()) {
                String temp_tag = tag.getName();
                temp_tag = temp_tag.replaceAll("\\p{Space}", "");
                if (temp_tag.equals(tagName)) {
                    Utils.showToast(context, context.getString(R.string.memo_050));
                    return;
                }
            }

            // CreateTagAction rereads the field, so it must run before the field is cleared below;
            // it stores the trimmed text with inner spaces kept.
            CreateTagAction();
            // Reloading from the database picks up the new tag, and selectedTagView then recolours
            // the selected chips.
            setTagList();
            selectedTagView();
            findViewById(R.id.bottomTag_layout).invalidate();
            tag_name.setText("");
            ((TagNAddActivity) context).isUpdateTag();
            hideKeyboard(tag_name);
        } else {
            Utils.showToast(context, context.getString(R.string.memo_053));
        }
    }

    private void CreateTagAction() {
        String tagName = tag_name.getText().toString().trim();
        int size = tagContainer.getChildViews().size();
        Tag t = new Tag();
        t.setName(tagName);
        t.setColor(sColor);
        // The position is the chip count before the reload, so with five existing tags the new one
        // gets position 5.
        t.setPosition(size);
        Utils.db.CreateTag(t);
    }

    private void enableImeOptions() {
        tag_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tag_name.setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void hideKeyboard(EditText edit_text) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        Utils.playAnimateButton(v);
        if (v.getId() == R.id.positive) {
            if (!Utils.equalLists(tags, mTags))
                ((TagNAddActivity) context).SetDialogTagData(tags);
        }
        dismiss();
    }

    public class TagNameChangedListener implements TextWatcher {
        Context context;

        public TagNameChangedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The first typed characters swap the close icon for the save icon; the visibility
            // check stops the animation from replaying on each keystroke.
            if (count > 0 && tag_save.getVisibility() != View.VISIBLE) {
                tag_close.setVisibility(View.INVISIBLE);
                tag_save.setVisibility(View.VISIBLE);
                Utils.playAnimateButton(tag_save);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
