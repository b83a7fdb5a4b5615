/*
 * A tag-picker dialog that shows every stored tag from Utils.db.getAllTagPos in a
 * TagContainerLayout and lets the user toggle tags, collecting the selected tag texts in a list.
 * Each tag is drawn with three ARGB colors built by putting two different alpha bytes, or none, in
 * front of its stored hex color. Selecting a tag swaps it to a fixed color set that depends on the
 * theme, and deselecting rebuilds its own colors. Both buttons just run the caller's listeners,
 * which can read the selection through getSelectedTags.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.lib.tagview.TagView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class STagDialog extends Dialog {

    private Context c;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private TagContainerLayout tagContainer;
    private TagView tagView;
    /**
     * The selection is kept by tag text, in click order, and starts empty for each new dialog.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public STagDialog(Context context,
                      View.OnClickListener left,
                      View.OnClickListener right) {
        super(context, R.style.Dialog);

        this.c = context;

        this.mLeftClickListener = left;
        this.mRightClickListener = right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s_tag_dialog);

        tagContainer = findViewById(R.id.tagContainerLayout);

        setClickListener();

        initTagContainer();
    }

    private void setClickListener() {
        findViewById(R.id.negative).setOnClickListener(mLeftClickListener);

        findViewById(R.id.positive).setOnClickListener(mRightClickListener);
    }

    private void initTagContainer() {
        setTagList();

        // Toggle the clicked tag between selected and unselected colors
        tagContainer.setOnTagClickListener((position, text, color) -> {
            tagView = tagContainer.getTagView(position);

            Utils.playAnimateButton(tagView);

            // An already selected text is deselected, and its colors are rebuilt from the clicked
            // color value the same way setTagList builds them.
            if (tags.contains(text)) {
                tagView.setTagColorInvalidate(Color.parseColor("#26" + color), Color.parseColor("#D9" + color), Color.parseColor("#" + color));
                tags.remove(text);
            } else {
                // The background and text colors switch with ThemeUtils.isDarkTheme, while the
                // border color is the same in both themes.
                tagView.setTagColorInvalidate(Color.parseColor("#" + (ThemeUtils.isDarkTheme(c) ? "E6F2F4" : "53477F")), Color.parseColor("#53477F"), Color.parseColor("#" + (ThemeUtils.isDarkTheme(c) ? "000000" : "FFFFFF")));
                tags.add(text);
            }
        });
    }

    private void setTagList() {
        ArrayList<Tag> tPos = Utils.db.getAllTagPos();
        // When there are no stored tags, setTags is never called and the container keeps whatever
        // the layout defines.
        if (!tPos.isEmpty()) {
            List<String> tagName = new ArrayList<>();
            for (Tag tag : tPos)
                tagName.add(tag.getName());

            List<int[]> tagColor = new ArrayList<>();
            for (Tag tag : tPos) {
                String color = tag.getColor();

                // The stored color needs six hex digits so that, for example, "FF0000" becomes
                // "#26FF0000" as valid ARGB; otherwise Color.parseColor throws
                // IllegalArgumentException.
                tagColor.add(new int[] {
                        Color.parseColor("#26" + color),
                        Color.parseColor("#D9" + color),
                        Color.parseColor("#" + color)
                });
            }

            // Names and color triples are parallel lists in the same database order.
            tagContainer.setTags(tagName, tagColor);
        }
    }

    /**
     * Returns the same list the click handler edits, not a copy.
     */
    public ArrayList<String> getSelectedTags() {
        return tags;
    }
}
