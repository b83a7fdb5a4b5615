/*
 * A bottom dialog with three pages in a ViewPager lets the user edit the text layout, the font and
 * the background colour, and sends each change straight to the host TagNAddActivity. The Context
 * must be that activity, because it is cast without a check. Page 0 holds a keep-alignment switch,
 * a line-spacing slider and an alignment grid. Page 1 lists the .ttf and .otf files in
 * DIRECTORY_FONT under a leading "Default" entry, and page 2 is a colour grid. Choices live in
 * this dialog's fields and in the shared statics Utils.txtAlign and Utils.bgColor, and reach
 * preferences only through saveUserFontBgAttr and saveLineSpacing.
 */
package com.bridavik.diary;

import static com.bridavik.utils.PathUtils.DIRECTORY_FONT;
import static com.bridavik.utils.PathUtils.getExtension;
import static com.bridavik.utils.ThemeUtils.SelectedCheckDrawable;
import static com.bridavik.utils.Utils.bgColor;
import static com.bridavik.utils.Utils.pref;
import static com.bridavik.utils.Utils.savePrefs;
import static com.bridavik.utils.Utils.txtAlign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.dialog.CustomInfoDialog;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.lib.textspan.CenteredImageSpan;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BottomPager extends Dialog {

    /**
     * Index of the page shown first: 0 is text, 1 is font and 2 is background colour. A value of 0
     * also sets is0pos.
     */
    private final int position;
    private final Context c;
    /**
     * Set when the dialog opens on page 0 and cleared by the first instantiateItem call, so it
     * forces currentPosition to 0 only once.
     */
    private boolean is0pos = false;
    /**
     * The selected font name. It is matched case-insensitively against list entries to place the
     * check mark, and it is saved as userFont when keepUserFont is on.
     */
    private String sFontStr;
    /**
     * sLineSpacing follows the slider, while oldLineSpacing keeps the value read from preferences,
     * so saveLineSpacing can tell whether anything changed.
     */
    private float sLineSpacing, oldLineSpacing;

    /**
     * Besides paging, this view carries the font page view as its tag, which safAddFont reads back
     * to reach the list.
     */
    private ViewPager bottomPager;

    /**
     * Font file names backing FontAdapter. Once filled, "Default" is kept at index 0, and
     * onBindViewHolder treats row 0 as the default entry by position.
     */
    private ArrayList<String> fontArray = new ArrayList<>();
    private FontAdapter fontAdapter;

    /**
     * pos is the page to open and fontStr is the font that starts checked. No views are built
     * until onCreate.
     */
    public BottomPager(Context context, int pos, String fontStr) {
        super(context, R.style.BottomDialog);
        c = context;
        position = pos;
        sFontStr = fontStr;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_pager);

        // Preferences must be ready before the pages read pref while they are built.
        initUtils();

        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

        if (position == 0) {
            is0pos = true;
        }

        bottomPager = findViewById(R.id.bottom_pager);
        BottomPagerAdapter adapter = new BottomPagerAdapter(c);
        bottomPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page within reach of any position, so pages
        // are not destroyed and rebuilt while swiping.
        bottomPager.setOffscreenPageLimit(2);
        bottomPager.setCurrentItem(position, false);
        // The listener is registered after setCurrentItem, so the initial jump is not reported to
        // onPageSelected.
        bottomPager.addOnPageChangeListener(adapter);
        RelativeLayout rl_pager_container = this.findViewById(R.id.bottom_pager_container);
        // A tap that reaches the container view dismisses the dialog.
        rl_pager_container.setOnClickListener(v -> dismiss());
    }

    private void initUtils() {
        Utils.initPreferences(c);
    }

    /**
     * Builds page 0. It wires the info dialog and the next-page button, the keepUserAlign switch,
     * the line-spacing slider and the alignment grid, each of which reports changes to the
     * activity at once.
     */
    private void BottomPagerText(final View view) {
        ImageView info = view.findViewById(R.id.text_info);
        Switch keepAlign_switch = view.findViewById(R.id.keepAlign_switch);

        ThemeUtils.setThemeColorFilter(c, info);

        // text_title, text info
        view.findViewById(R.id.text_title).setOnClickListener(v -> new CustomInfoDialog(c, getTextSpannable()).show());
        view.findViewById(R.id.btn_right).setOnClickListener(v -> bottomPager.setCurrentItem(1));

        // the keepUserAlign switch is only shown while mDiary is null
        if (((TagNAddActivity) c).mDiary == null) {
            // The switch is read from and written straight to the keepUserAlign preference, which
            // saveUserFontBgAttr checks later.
            keepAlign_switch.setChecked(pref.getBoolean("keepUserAlign", false));
            keepAlign_switch.setOnCheckedChangeListener((v, isChecked) -> {
                keepAlign_switch.setChecked(isChecked);
                savePrefs("keepUserAlign", isChecked);
            });
        } else {
            view.findViewById(R.id.keepAlign_switch_layout).setVisibility(View.GONE);
        }

        // line spacing
        sLineSpacing = oldLineSpacing = pref.getFloat("lineSpacing", 1.0f);
        final IndicatorSeekBar lineSpacing_seekBar = view.findViewById(R.id.lineSpacing_seekBar);
        // Both fields start from the stored value, or 1.0 when none is stored. For example, a
        // stored 1.2 and a slider moved to 1.5 leave oldLineSpacing at 1.2 and sLineSpacing at
        // 1.5.
        lineSpacing_seekBar.setProgress(sLineSpacing);
        lineSpacing_seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Each slider step updates the activity's preview immediately; writing to
                // preferences waits for saveLineSpacing.
                sLineSpacing = seekParams.progressFloat;
                ((TagNAddActivity) c).setDialogLineSpacing(sLineSpacing);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // text alignment
        TableLayout tl = view.findViewById(R.id.table_text_aline);
        int row_count = tl.getChildCount();
        View row;

        // Marks the ImageView whose tag equals the shared txtAlign. The labelled break leaves both
        // loops at the first match, so at most one icon starts selected. Every ImageView checked
        // here must carry a tag, because getTag() is dereferenced.
        outerloop: for (int i = 0; i < row_count; i++) {
            row = tl.getChildAt(i);
            if (row instanceof TableRow) {
                int col_count = ((TableRow) row).getChildCount();
                for (int j = 0; j < col_count; j++) {
                    View field = ((TableRow) row).getChildAt(j);
                    if (field instanceof ImageView) {
                        ImageView textAlignSelected = (ImageView) field;
                        if (textAlignSelected.getTag().toString().equals(txtAlign)) {
                            textAlignSelected.setSelected(true);
                            break outerloop;
                        }
                    }
                }
            }
        }

        // The second pass gives every ImageView in the table a click handler, which turns the grid
        // into a single-choice selector.
        row_count = tl.getChildCount();
        for (int i = 0; i < row_count; i++) {
            row = tl.getChildAt(i);
            if (row instanceof TableRow) {
                int col_count = ((TableRow) row).getChildCount();
                for (int j = 0; j < col_count; j++) {
                    View field = ((TableRow) row).getChildAt(j);
                    if (field instanceof ImageView) {
                        ImageView textAlignSelected = (ImageView) field;
                        textAlignSelected.setOnClickListener(v -> {
                            // Clears the selection on every ImageView in the table before marking
                            // the tapped one, so exactly one stays selected after a tap.
                            int row_count1 = tl.getChildCount();
                            View row1;
                            for (int k = 0; k < row_count1; k++) {
                                row1 = tl.getChildAt(k);
                                if (row1 instanceof TableRow) {
                                    int col_count1 = ((TableRow) row1).getChildCount();
                                    for (int l = 0; l < col_count1; l++) {
                                        View field1 = ((TableRow) row1).getChildAt(l);
                                        if (field1 instanceof ImageView) {
                                            ImageView textAlignSelected1 = (ImageView) field1;
                                            if (textAlignSelected1.isSelected()) {
                                                textAlignSelected1.setSelected(false);
                                            }
                                        }
                                    }
                                }
                            }
                            textAlignSelected.setSelected(true);
                            // The tapped icon's tag becomes the shared Utils.txtAlign, which
                            // saveUserFontBgAttr later stores as userAlign.
                            txtAlign = textAlignSelected.getTag().toString();
                            ((TagNAddActivity) c).setDialogTextAlign(txtAlign);
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds page 1: the navigation buttons, the keepUserFont switch and the font list read from
     * DIRECTORY_FONT. The page view is stored as the pager's tag so safAddFont can find the list
     * later.
     */
    private void BottomPagerFont(final View view) {
        // set view global tag
        bottomPager.setTag(view);

        ImageView dialog_add = view.findViewById(R.id.font_add);
        ImageView dialog_info = view.findViewById(R.id.font_info);
        RecyclerView dialog_list = view.findViewById(R.id.font_list);
        Switch keepFont = view.findViewById(R.id.keepFont_switch);

        ThemeUtils.setThemeColorFilter(c, dialog_info);
        ThemeUtils.setThemeColorFilter(c, dialog_add);

        // font_title text, font card info
        dialog_info.setOnClickListener(v -> new CustomInfoDialog(c, c.getString(R.string.diary_40), getFontSpannable()).show());
        // Tapping the title starts the activity's selectSafFont flow instead of showing info.
        view.findViewById(R.id.font_title).setOnClickListener(v -> ((TagNAddActivity) c).selectSafFont());
        view.findViewById(R.id.btn_left).setOnClickListener(v -> bottomPager.setCurrentItem(0));
        view.findViewById(R.id.btn_right).setOnClickListener(v -> bottomPager.setCurrentItem(2));

        // the keepUserFont switch is only shown while mDiary is null
        if (((TagNAddActivity) c).mDiary == null) {
            keepFont.setChecked(pref.getBoolean("keepUserFont", false));
            keepFont.setOnCheckedChangeListener((v, isChecked) -> {
                keepFont.setChecked(isChecked);
                savePrefs("keepUserFont", isChecked);
            });
        } else {
            view.findViewById(R.id.keepFont_switch_layout).setVisibility(View.GONE);
        }

        // create font folder if not exists
        File dir = new File(DIRECTORY_FONT);
        // The font folder is created on first use so that listFiles has a directory to read.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        populateFileList(dir);

        // Example: the files b.ttf, A.OTF and notes.txt give [A.OTF, b.ttf] after filtering and
        // the case-insensitive sort, and then [Default, A.OTF, b.ttf].
        if (!fontArray.isEmpty()) {
            sortFontArray(fontArray);
            fontArray.add(0, "Default");
            fontAdapter = new FontAdapter(fontArray);
            dialog_list.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(c);
            dialog_list.setLayoutManager(layoutManager);
            dialog_list.setAdapter(fontAdapter);
        } else {
            // With no font files, the list and the keep-font switch are hidden and the empty
            // message is shown. The else branch of safAddFont reverses this.
            dialog_list.setVisibility(View.GONE);
            view.findViewById(R.id.keepFont_switch_layout).setVisibility(View.GONE);
            view.findViewById(R.id.font_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the info text for the font page, coloured indigo over its whole length.
     */
    private SpannableString getFontSpannable() {
        String tap = c.getString(R.string.diary_41);
        SpannableString spannable = new SpannableString(tap);
        ForegroundColorSpan blueFCS = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_indigo));
        spannable.setSpan(blueFCS, 0, tap.length(), 0);
        return spannable;
    }

    /**
     * Joins the two warning strings with a blank line, colours the second string indigo and puts
     * the caution icon on its first character. For example, a 20-character first line puts the
     * second line at index 22, so the colour spans 22 to the end and the icon spans 22 to 23.
     */
    private SpannableString getTextSpannable() {
        String warningLine1 = c.getString(R.string.diary_43);
        String warningLine2 = c.getString(R.string.diary_44);
        String warning = warningLine1 + "\n\n" + warningLine2;

        SpannableString spannable = new SpannableString(warning);

        int icon = warning.indexOf(warningLine2);
        ForegroundColorSpan blueFCS = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_indigo));
        spannable.setSpan(blueFCS, icon, spannable.length(), 0);
        spannable.setSpan(new CenteredImageSpan(c, R.drawable.ic_caution), icon, icon + 1, 0);

        return spannable;
    }

    /**
     * Adds to fontArray the names of plain files in dir that end in .ttf or .otf. Subfolders are
     * skipped, and a null or empty listing adds nothing.
     */
    private void populateFileList(File dir) {
        //noinspection ConstantConditions
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                fileList2Array(file);
            }
        }
    }

    /**
     * The extension check ignores case. A name for which getExtension throws
     * StringIndexOutOfBoundsException is left out.
     */
    private void fileList2Array(File file) {
        if (file == null) {
            return;
        }
        String fontName = file.getName();
        try {
            if (getExtension(fontName).equalsIgnoreCase(".ttf")
                    || getExtension(fontName).equalsIgnoreCase(".otf")) {
                fontArray.add(fontName);
            }
        } catch (StringIndexOutOfBoundsException ignore) {
        }
    }

    /**
     * Sorts without regard to case, so "apple.ttf" comes before "Zen.ttf".
     */
    private void sortFontArray(ArrayList<String> fontArray) {
        Collections.sort(fontArray, String::compareToIgnoreCase);
    }

    /**
     * Merges newly picked font names into the list. With a non-empty list, it appends only names
     * not already present (an exact, case-sensitive match), sorts, and moves "Default" back to
     * index 0. For example, [Default, a.ttf] plus c.ttf sorts to [a.ttf, c.ttf, Default] and ends
     * as [Default, a.ttf, c.ttf]. With an empty list, it uses the font page stored in the pager
     * tag and appends the names unsorted after "Default". If no page view is stored, nothing is
     * added.
     */
    public void safAddFont(ArrayList<String> fontArray1){
        if(!fontArray.isEmpty()) { // list content exists so just notify adapter
            for (String font : fontArray1) {
                if (!fontArray.contains(font)) {
                    fontArray.add(font);
                }
            }
            sortFontArray(fontArray);
            int index = fontArray.indexOf("Default");
            if (index != -1) {
                fontArray.remove(index);
                fontArray.add(0, "Default");
            }
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        } else { // show new font list
            View view = (View) bottomPager.getTag();
            if(view != null){
                RecyclerView dialog_list = view.findViewById(R.id.font_list);
                fontArray.add(0, "Default");
                fontArray.addAll(fontArray1);
                fontAdapter = new FontAdapter(fontArray);
                dialog_list.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(c);
                dialog_list.setLayoutManager(layoutManager);
                dialog_list.setAdapter(fontAdapter);

                dialog_list.setVisibility(View.VISIBLE);
                // The keep-font switch reappears only under the same mDiary == null rule used when
                // the page was built.
                if (((TagNAddActivity) c).mDiary == null) {
                    view.findViewById(R.id.keepFont_switch_layout).setVisibility(View.VISIBLE);
                }
                view.findViewById(R.id.font_empty).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds page 2: the back button, the keepUserBgColor switch and the colour grid, which
     * follows the same single-selection pattern as the alignment grid.
     */
    private void BottomPagerBgColor(View view) {
        Switch keepBgColor = view.findViewById(R.id.keepBgColor_switch);

        // button listener, Font tab
        view.findViewById(R.id.button_left).setOnClickListener(v -> bottomPager.setCurrentItem(1));

        // the keepBgColor switch is only shown while mDiary is null
        if (((TagNAddActivity) c).mDiary == null) {
            // The switch is read from and written straight to keepUserBgColor, which
            // saveUserFontBgAttr checks later.
            keepBgColor.setChecked(pref.getBoolean("keepUserBgColor", false));
            keepBgColor.setOnCheckedChangeListener((v, isChecked) -> {
                keepBgColor.setChecked(isChecked);
                savePrefs("keepUserBgColor", isChecked);
            });
        } else {
            view.findViewById(R.id.keepBg_switch_layout).setVisibility(View.GONE);
        }

        // row color selected
        TableLayout tl = view.findViewById(R.id.table_bg_color);
        int row_count = tl.getChildCount();
        View row;

        // Preselects the swatch whose tag equals the shared bgColor and stops at the first match.
        // Each swatch checked needs a tag.
        outerloop: for (int i = 0; i < row_count; i++) {
            row = tl.getChildAt(i);
            if (row instanceof TableRow) {
                int col_count = ((TableRow) row).getChildCount();
                for (int j = 0; j < col_count; j++) {
                    View field = ((TableRow) row).getChildAt(j);
                    if (field instanceof ImageView) {
                        ImageView bgColorSelected = (ImageView) field;
                        if (bgColorSelected.getTag().toString().equals(bgColor)) {
                            bgColorSelected.setSelected(true);
                            break outerloop;
                        }
                    }
                }
            }
        }

        row_count = tl.getChildCount();
        for (int i = 0; i < row_count; i++) {
            row = tl.getChildAt(i);
            if (row instanceof TableRow) {
                int col_count = ((TableRow) row).getChildCount();
                for (int j = 0; j < col_count; j++) {
                    View field = ((TableRow) row).getChildAt(j);
                    if (field instanceof ImageView) {
                        ImageView bgColorSelected = (ImageView) field;
                        // A tap deselects every swatch, selects this one and stores its tag in the
                        // shared Utils.bgColor. It then asks the activity both to repaint with the
                        // new colour and to update its star colour.
                        bgColorSelected.setOnClickListener(v -> {
                            int row_count1 = tl.getChildCount();
                            View row1;
                            for (int k = 0; k < row_count1; k++) {
                                row1 = tl.getChildAt(k);
                                if (row1 instanceof TableRow) {
                                    int col_count1 = ((TableRow) row1).getChildCount();
                                    for (int l = 0; l < col_count1; l++) {
                                        View field1 = ((TableRow) row1).getChildAt(l);
                                        if (field1 instanceof ImageView) {
                                            ImageView bgColorSelected1 = (ImageView) field1;
                                            if (bgColorSelected1.isSelected()) {
                                                bgColorSelected1.setSelected(false);
                                            }
                                        }
                                    }
                                }
                            }
                            bgColorSelected.setSelected(true);
                            bgColor = bgColorSelected.getTag().toString();
                            ((TagNAddActivity) c).setBgColorInvalidate(bgColor);
                            ((TagNAddActivity) c).setStarColor(bgColor);
                        });
                    }
                }
            }
        }
    }

    /**
     * Writes the current font, background colour and alignment to preferences, each only when its
     * keep preference is true. For example, if only keepUserFont is true and sFontStr is "A.ttf",
     * only userFont = "A.ttf" is written.
     */
    public void saveUserFontBgAttr() {
        if (pref.getBoolean("keepUserFont", false)) {
            savePrefs("userFont", sFontStr);
        }
        if (pref.getBoolean("keepUserBgColor", false)) {
            savePrefs("userBgColor", bgColor);
        }
        if (pref.getBoolean("keepUserAlign", false)) {
            savePrefs("userAlign", txtAlign);
        }
    }

    /**
     * The float comparison is exact, so moving the slider from 1.0 to 1.5 and back to 1.0 writes
     * nothing.
     */
    public void saveLineSpacing(){
        if(oldLineSpacing != sLineSpacing){ // only save if there is a change
            savePrefs("lineSpacing", sLineSpacing);
        }
    }

    /**
     * Supplies the three page views and tracks page changes. Each page is inflated and set up by
     * its matching page method when it is instantiated.
     */
    private class BottomPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private final LayoutInflater mInflater;
        /**
         * previousPosition holds the page where a drag started and then the leftmost visible page
         * while scrolling. currentPosition is the last selected page, returned by
         * currentPosition().
         */
        private int previousPosition;
        private int currentPosition;

        public BottomPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view;
            switch (position) {
                case 0:
                    // Each page is inflated without a parent. The view is attached with addView
                    // below and is also returned as the page's key object.
                    view = mInflater.inflate(R.layout.bottom_pager_text, null);
                    BottomPagerText(view);
                    break;
                case 1:
                    view = mInflater.inflate(R.layout.bottom_pager_font, null);
                    BottomPagerFont(view);
                    break;
                case 2:
                    view = mInflater.inflate(R.layout.bottom_pager_bgcolor, null);
                    BottomPagerBgColor(view);
                    break;
                default:
                    view = null;
            }

            // Applies is0pos once, on the first page built.
            if (is0pos) {
                currentPosition = 0;
                is0pos = false;
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is its own view, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // Records the page the user starts dragging from.
                previousPosition = bottomPager.getCurrentItem();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Here position is the leftmost page on screen, so previousPosition follows the scroll
            // as it crosses page boundaries.
            if (previousPosition != position) {
                previousPosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        public int currentPosition() {
            return currentPosition;
        }

    }

    /**
     * Shows each font name in its own typeface and marks the one equal to sFontStr. items is the
     * same list object as fontArray, so changes made by safAddFont appear after
     * notifyDataSetChanged.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemViewHolder> {

        private final ArrayList<String> items;

        public FontAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_pager_font_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            String sFontTypeStr = items.get(position);
            Typeface typeface;

            // Row 0 is treated as the default entry by position: it shows the localized label in
            // the app typeface instead of the stored name.
            if (position == 0) {
                holder.fontName.setText(c.getString(R.string.diary_42));
                holder.fontName.setTypeface(Utils.appTypeface);
            } else {
                holder.fontName.setText(sFontTypeStr);
                try {
                    // The file name is appended directly to DIRECTORY_FONT. Any load failure falls
                    // back to the app typeface, so an unreadable file still shows its name.
                    typeface = Typeface.createFromFile(DIRECTORY_FONT + sFontTypeStr);
                } catch (Exception e) {
                    typeface = Utils.appTypeface;
                }
                holder.fontName.setTypeface(typeface);
            }

            // The match ignores case. For row 0, the stored "Default" string is compared, not the
            // label shown.
            if (sFontTypeStr.equalsIgnoreCase(sFontStr)) {
                holder.fontName.setTextColor(ContextCompat.getColor(c,  ThemeUtils.getPrimaryColor(c)));
                holder.fontCheck.setVisibility(View.VISIBLE);
            } else {
                holder.fontName.setTextColor(ContextCompat.getColor(c, R.color.black_01));
                holder.fontCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView fontName;
            ImageView fontCheck;

            private ItemViewHolder(View itemView) {
                super(itemView);
                fontName = itemView.findViewById(R.id.font_name);
                fontCheck = itemView.findViewById(R.id.font_check);
                SelectedCheckDrawable(c, fontCheck);
                // Choosing an unchecked font updates sFontStr, tells the activity to apply it and
                // rebinds every row so the check moves. Tapping the already checked font does
                // nothing.
                itemView.setOnClickListener(v -> {
                    String sFontTypeStr = items.get(getAbsoluteAdapterPosition());
                    if (!sFontTypeStr.equalsIgnoreCase(sFontStr)) {
                        sFontStr = sFontTypeStr;
                        ((TagNAddActivity) c).setDialogTypeface(sFontStr);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
