/*
 * A dialog where the user picks search filters and sends them back to the SearchActivity passed in
 * as its context. The constructor takes the current filter values and keeps two sets: f_ fields
 * and lists that clicks edit, and obj_ fields plus cloned lists that keep the values as they were
 * on opening. onCreate finds the views, marks the current choices as selected through
 * filterWeather, filterBgColor, filterFiles and the font and category adapters, and sends every
 * button click to filterItemListener. On done, SetFilterData reads fonts and categories from the
 * adapters, compares all values with the opening ones in isEqualsFilter, reports only a change,
 * then dismisses after a short delay.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.list.SearchActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Single-choice groups (note, sort, rule, star, today) are ints shown through the selected state
 * of their views. Multi-choice groups (weather, background colour, files, fonts, categories) are
 * lists. The context must be a SearchActivity, because SetFilterData casts it; any other Context
 * throws ClassCastException when done is pressed.
 */
public class SearchFilterDialog extends Dialog {

    /**
     * Kept for the SearchActivity cast in SetFilterData, for theme colour lookups in onCreate and
     * for the font label string in FontAdapter.
     */
    private Context context;

    /**
     * Live today choice: 0 means none selected, 1 and 2 match filter_2_1 and filter_2_2. The
     * listener changes it and SetFilterData sends it.
     */
    private int f_today;

    /**
     * Live choices edited by the listener: star runs 0 to 3, where 0 is none and 1 to 3 match
     * filter_3_1 to filter_3_3. Note runs 0 to 2 (filter_0_0 to filter_0_2). Sort and rule are 0
     * or 1.
     */
    private int f_star;
    private int f_note;
    private int f_sort;
    private int f_rule;
    /**
     * These start as the very lists passed in, not copies, so toggles add to and remove from the
     * caller's lists in place. The close and reset buttons swap in new empty lists, and later
     * toggles go into those.
     */
    private ArrayList<String> weatherArray;
    private ArrayList<String> bgColorArray;
    private ArrayList<String> fileArray;
    private ArrayList<String> fontArray;
    private ArrayList<Category> categoryArray;

    /**
     * Opening values, set once in the constructor and read only by isEqualsFilter to decide
     * whether anything changed.
     */
    private int obj_today;
    private int obj_star;
    private int obj_note;
    private int obj_sort;
    private int obj_rule;
    /**
     * Filled with ArrayList.clone, which is a shallow copy: a new list holding the same elements.
     * Toggles on the live lists therefore do not reach these snapshots.
     */
    private ArrayList<String> objWeatherArray;
    private ArrayList<String> objBgColorArray;
    private ArrayList<String> objFileArray;
    private ArrayList<String> objFontArray;
    private ArrayList<Category> objCategoryArray;

    private TextView filter_0_0, filter_0_1, filter_0_2; //Note
    private TextView filter_1_0, filter_1_1; //Sort
    private TextView filter_5_0, filter_5_1; //Rule
    private RelativeLayout filter_3_1; //Star
    private ImageView filter_3_2, filter_3_3; //Star
    /**
     * Each of these views carries a tag string that setFileFilterSelected adds to or removes from
     * fileArray. filterFiles maps the strings "1" to "5" back onto them.
     */
    private TextView filter_4_1, filter_4_2, filter_4_3, filter_4_4, filter_4_5; //Files

    private TextView filter_2_1, filter_2_2; //Today
    private TableLayout weatherTable;
    private TableLayout bgColorTable;
    private RecyclerView fontList;
    /**
     * Both adapters are created in onCreate through filterUserFont and filterCategory. The close,
     * reset and done handlers call them, so they rely on onCreate having run first.
     */
    private FontAdapter fontAdapter;
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;

    /**
     * Every list argument must be non-null, because clone is called on each one. The ints are
     * stored twice, once as live values and once as the snapshot.
     */
    public SearchFilterDialog (Context context,
                               ArrayList<String> weatherArray,
                               ArrayList<String> bgColorArray,
                               ArrayList<String> fileArray,
                               ArrayList<String> fontArray,
                               ArrayList<Category> categoryArray,
                               int star, int note, int sort, int rule, int today) {
        super(context, R.style.MaterialTranslucent);
        this.context = context;

        this.weatherArray = weatherArray;
        this.bgColorArray = bgColorArray;
        this.fileArray = fileArray;
        this.fontArray = fontArray;
        this.categoryArray = categoryArray;

        this.f_star = star;
        this.f_note = note;
        this.f_sort = sort;
        this.f_rule = rule;
        this.f_today = today;

        // The casts are unchecked but hold, because clone on an ArrayList returns an ArrayList
        // with the same element type.
        objWeatherArray = (ArrayList<String>) weatherArray.clone();
        objBgColorArray = (ArrayList<String>) bgColorArray.clone();
        objFileArray = (ArrayList<String>) fileArray.clone();
        objFontArray = (ArrayList<String>) fontArray.clone();
        objCategoryArray = (ArrayList<Category>) categoryArray.clone();

        obj_star = star;
        obj_note = note;
        obj_sort = sort;
        obj_rule = rule;
        obj_today = today;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);

        super.onCreate(savedInstanceState);

        // This goes through the static POPdiary.POPActivity, not through this dialog's window.
        ThemeUtils.transparentStatusBar(POPdiary.POPActivity);

        setContentView(R.layout.search_filter_dialog);

        // The slide-up animation is set on the window attributes after the content view exists.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlideUp;

        // Only in the light theme is the reset button text restyled with a tinted background and
        // the app's theme colour.
        if (ThemeUtils.isLightTheme(context)) {
            TextView defaultText = (TextView) findViewById(R.id.filter_default_text);
            defaultText.setBackgroundResource(R.drawable.rounded_tint_t90);
            defaultText.setTextColor(ContextCompat.getColor(this.context, ThemeUtils.getThemeColor(this.context)));
        }

        filter_0_0 = (TextView) findViewById(R.id.filter_0_0);
        filter_0_1 = (TextView) findViewById(R.id.filter_0_1);
        filter_0_2 = (TextView) findViewById(R.id.filter_0_2);
        filter_1_0 = (TextView) findViewById(R.id.filter_1_0);
        filter_1_1 = (TextView) findViewById(R.id.filter_1_1);
        filter_2_1 = (TextView) findViewById(R.id.filter_2_1);
        filter_2_2 = (TextView) findViewById(R.id.filter_2_2);
        filter_3_1 = (RelativeLayout) findViewById(R.id.filter_3_1);
        filter_3_2 = (ImageView) findViewById(R.id.filter_3_2);
        filter_3_3 = (ImageView) findViewById(R.id.filter_3_3);
        filter_4_1 = (TextView) findViewById(R.id.filter_4_1);
        filter_4_2 = (TextView) findViewById(R.id.filter_4_2);
        filter_4_3 = (TextView) findViewById(R.id.filter_4_3);
        filter_4_4 = (TextView) findViewById(R.id.filter_4_4);
        filter_4_5 = (TextView) findViewById(R.id.filter_4_5);
        filter_5_0 = (TextView) findViewById(R.id.filter_5_0);
        filter_5_1 = (TextView) findViewById(R.id.filter_5_1);
        weatherTable = (TableLayout) findViewById(R.id.filter_weather_table);
        bgColorTable = (TableLayout) findViewById(R.id.filter_bgColor_table);
        fontList = (RecyclerView) findViewById(R.id.filter_font_list);
        categoryList = (RecyclerView) findViewById(R.id.filter_category_list);

        // Every clickable control shares one listener, which tells them apart by view id.
        filter_0_0.setOnClickListener(filterItemListener);
        filter_0_1.setOnClickListener(filterItemListener);
        filter_0_2.setOnClickListener(filterItemListener);
        filter_1_0.setOnClickListener(filterItemListener);
        filter_1_1.setOnClickListener(filterItemListener);
        filter_2_1.setOnClickListener(filterItemListener);
        filter_2_2.setOnClickListener(filterItemListener);
        filter_3_1.setOnClickListener(filterItemListener);
        filter_3_2.setOnClickListener(filterItemListener);
        filter_3_3.setOnClickListener(filterItemListener);
        filter_4_1.setOnClickListener(filterItemListener);
        filter_4_2.setOnClickListener(filterItemListener);
        filter_4_3.setOnClickListener(filterItemListener);
        filter_4_4.setOnClickListener(filterItemListener);
        filter_4_5.setOnClickListener(filterItemListener);
        filter_5_0.setOnClickListener(filterItemListener);
        filter_5_1.setOnClickListener(filterItemListener);
        findViewById(R.id.filter_today_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_star_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_weather_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_bgColor_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_file_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_font_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_category_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_close).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_done).setOnClickListener(filterItemListener);
        findViewById(R.id.filter_default).setOnClickListener(filterItemListener);

        // These calls must come after the findViewById calls, since they read the tables and
        // RecyclerViews. filterUserFont and filterCategory also create the adapters that the
        // listener later uses.
        filterWeather();
        filterBgColor();
        filterFiles();
        filterUserFont();
        filterCategory();

        // These switches paint the opening state from the constructor values. A value outside the
        // listed cases, such as f_note = 3, matches no case and leaves that group's views as
        // inflated.
        switch (f_note) {
            case 0: setFilterSelected(filter_0_0, filter_0_1, filter_0_2); break;
            case 1: setFilterSelected(filter_0_1, filter_0_0, filter_0_2); break;
            case 2: setFilterSelected(filter_0_2, filter_0_0, filter_0_1); break;
        }
        switch (f_sort) {
            case 0: setFilterSelected(filter_1_0, filter_1_1, null); break;
            case 1: setFilterSelected(filter_1_1, filter_1_0, null); break;
        }
        switch (f_rule) {
            case 0: setFilterSelected(filter_5_0, filter_5_1, null); break;
            case 1: setFilterSelected(filter_5_1, filter_5_0, null); break;
        }
        // For star and today, 0 clears every option. In the note, sort and rule groups, 0 selects
        // the first option instead.
        switch (f_star) {
            case 0: setDefaultSelected(filter_3_1, filter_3_2, filter_3_3); break;
            case 1: setFilterSelected(filter_3_1, filter_3_2, filter_3_3); break;
            case 2: setFilterSelected(filter_3_2, filter_3_1, filter_3_3); break;
            case 3: setFilterSelected(filter_3_3, filter_3_1, filter_3_2); break;
        }
        switch (f_today) {
            case 0: setDefaultSelected(filter_2_1, filter_2_2, null); break;
            case 1: setFilterSelected(filter_2_1, filter_2_2, null); break;
            case 2: setFilterSelected(filter_2_2, filter_2_1, null); break;
        }
    }

    /**
     * Clears the selected state of up to three views. filter3 may be null for groups with only two
     * options.
     */
    private void setDefaultSelected(View filter1, View filter2, View filter3) {
        filter1.setSelected(false);
        filter2.setSelected(false);
        if (filter3 != null) filter3.setSelected(false);
    }

    /**
     * Gives radio-button behaviour: the first view is selected and the other one or two are
     * cleared. It does not change any int; callers set the matching f_ field themselves.
     */
    private void setFilterSelected(View filter1, View filter2, View filter3) {
        filter1.setSelected(true);
        filter2.setSelected(false);
        if (filter3 != null) filter3.setSelected(false);
    }

    /**
     * Flips the view's selected state, then mirrors it in fileArray using the view's tag. Example:
     * tapping the view tagged "3" twice adds "3" and then removes it. remove(Object) takes out
     * only the first equal entry, and add does not check for duplicates.
     */
    private void setFileFilterSelected(View view) {
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            fileArray.add(view.getTag().toString());
        } else {
            fileArray.remove(view.getTag().toString());
        }
    }

    /**
     * Each single-choice case updates its views and its f_ field together, so the ints always
     * match what is shown. Multi-choice close buttons replace their list with a new empty one and
     * clear the matching views.
     */
    private View.OnClickListener filterItemListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_0_0: setFilterSelected(filter_0_0, filter_0_1, filter_0_2); f_note = 0; break;
                case R.id.filter_0_1: setFilterSelected(filter_0_1, filter_0_0, filter_0_2); f_note = 1; break;
                case R.id.filter_0_2: setFilterSelected(filter_0_2, filter_0_0, filter_0_1); f_note = 2; break;
                case R.id.filter_1_0: setFilterSelected(filter_1_0, filter_1_1, null); f_sort = 0; break;
                case R.id.filter_1_1: setFilterSelected(filter_1_1, filter_1_0, null); f_sort = 1; break;
                case R.id.filter_5_0: setFilterSelected(filter_5_0, filter_5_1, null); f_rule = 0; break;
                case R.id.filter_5_1: setFilterSelected(filter_5_1, filter_5_0, null); f_rule = 1; break;
                // Only ImageViews directly inside TableRows are cleared, which are the same views
                // filterWeather marks and wires up. The toggle lambdas read the weatherArray field
                // when clicked, so later taps fill the new list.
                case R.id.filter_weather_close:
                    weatherArray = new ArrayList<>();
                    int childCount1 = weatherTable.getChildCount();
                    for (int i = 0; i < childCount1; i++) {
                        View v1 = weatherTable.getChildAt(i);
                        if (v1 instanceof TableRow) {
                            TableRow row = (TableRow)v1;
                            for (int j = 0, count = row.getChildCount(); j < count; j++) {
                                View v2 = row.getChildAt(j);
                                if (v2 instanceof  ImageView) {
                                    ImageView iv = (ImageView) v2;
                                    if (iv.isSelected()) iv.setSelected(false);
                                }
                            }
                        }
                    } break;
                // Today and star closes go back to 0, the "nothing selected" value, and clear
                // every option in the group.
                case R.id.filter_today_close: setDefaultSelected(filter_2_1, filter_2_2, null); f_today = 0; break;
                case R.id.filter_2_1: setFilterSelected(filter_2_1, filter_2_2, null); f_today = 1; break;
                case R.id.filter_2_2: setFilterSelected(filter_2_2, filter_2_1, null); f_today = 2; break;
                case R.id.filter_3_1: setFilterSelected(filter_3_1, filter_3_2, filter_3_3); f_star = 1; break;
                case R.id.filter_3_2: setFilterSelected(filter_3_2, filter_3_1, filter_3_3); f_star = 2; break;
                case R.id.filter_3_3: setFilterSelected(filter_3_3, filter_3_1, filter_3_2); f_star = 3; break;
                case R.id.filter_star_close: setDefaultSelected(filter_3_1, filter_3_2, filter_3_3); f_star = 0; break;
                // Same walk as the weather close, over the background colour table.
                case R.id.filter_bgColor_close:
                    bgColorArray = new ArrayList<>();
                    int childCount2 = bgColorTable.getChildCount();
                    for (int i = 0; i < childCount2; i++) {
                        View v1 = bgColorTable.getChildAt(i);
                        if (v1 instanceof TableRow) {
                            TableRow row = (TableRow)v1;
                            for (int j = 0, count = row.getChildCount(); j < count; j++) {
                                View v2 = row.getChildAt(j);
                                if (v2 instanceof  ImageView) {
                                    ImageView iv = (ImageView) v2;
                                    if (iv.isSelected()) iv.setSelected(false);
                                }
                            }
                        }
                    } break;
                // File options are multi-choice: each tap toggles one view and its tag in
                // fileArray, independently of the others.
                case R.id.filter_4_1: setFileFilterSelected(filter_4_1); break;
                case R.id.filter_4_2: setFileFilterSelected(filter_4_2); break;
                case R.id.filter_4_3: setFileFilterSelected(filter_4_3); break;
                case R.id.filter_4_4: setFileFilterSelected(filter_4_4); break;
                case R.id.filter_4_5: setFileFilterSelected(filter_4_5); break;
                // The first three file views are cleared through setDefaultSelected, and the other
                // two directly.
                case R.id.filter_file_close:
                    setDefaultSelected(filter_4_1, filter_4_2, filter_4_3);
                    filter_4_4.setSelected(false);
                    filter_4_5.setSelected(false);
                    fileArray = new ArrayList<>();
                    break;
                // Resetting fontArray here is cosmetic for the result, because SetFilterData
                // rebuilds the font list from the adapter's selection. initSelection is what
                // actually clears the fonts. The same holds for categories.
                case R.id.filter_font_close: fontArray = new ArrayList<>(); fontAdapter.initSelection(); break;
                case R.id.filter_category_close: categoryArray = new ArrayList<>(); categoryAdapter.initSelection(); break;
                // Closing dismisses without calling SetFilterData, so nothing is reported back.
                case R.id.filter_close: dismiss(); break;
                case R.id.filter_done: SetFilterData(); break;
                // The reset mirrors the opening rules: note, sort and rule go back to their first
                // option, while star, today, files, weather, colours, categories and fonts end up
                // with nothing selected.
                case R.id.filter_default: {
                    f_note = 0;
                    f_sort = 0;
                    f_rule = 0;
                    f_star = 0;
                    f_today = 0;
                    weatherArray = new ArrayList<>();
                    bgColorArray = new ArrayList<>();
                    fileArray = new ArrayList<>();
                    categoryArray = new ArrayList<>();
                    // initSelection replaces the selection map and rebinds every row with the
                    // "selection" payload, which clears the highlights.
                    categoryAdapter.initSelection();
                    fontArray = new ArrayList<>();
                    fontAdapter.initSelection();
                    // Note, sort and rule show their first option selected, matching the ints just
                    // set to 0. Star, today and files are cleared.
                    setFilterSelected(filter_0_0, filter_0_1, filter_0_2);
                    setFilterSelected(filter_1_0, filter_1_1, null);
                    setFilterSelected(filter_5_0, filter_5_1, null);
                    setDefaultSelected(filter_2_1, filter_2_2, null);
                    setDefaultSelected(filter_3_1, filter_3_2, filter_3_3);
                    setDefaultSelected(filter_4_1, filter_4_2, filter_4_3);
                    filter_4_4.setSelected(false);
                    filter_4_5.setSelected(false);
                    // Both tables are walked the same way as in the weather and colour close
                    // cases.
                    int childCount = weatherTable.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View v1 = weatherTable.getChildAt(i);
                        if (v1 instanceof TableRow) {
                            TableRow row = (TableRow)v1;
                            for (int j = 0, count = row.getChildCount(); j < count; j++) {
                                View v2 = row.getChildAt(j);
                                if (v2 instanceof  ImageView) {
                                    ImageView iv = (ImageView) v2;
                                    if (iv.isSelected()) iv.setSelected(false);
                                }
                            }
                        }
                    }
                    int childCount3 = bgColorTable.getChildCount();
                    for (int i = 0; i < childCount3; i++) {
                        View v1 = bgColorTable.getChildAt(i);
                        if (v1 instanceof TableRow) {
                            TableRow row = (TableRow)v1;
                            for (int j = 0, count = row.getChildCount(); j < count; j++) {
                                View v2 = row.getChildAt(j);
                                if (v2 instanceof  ImageView) {
                                    ImageView iv = (ImageView) v2;
                                    if (iv.isSelected()) iv.setSelected(false);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs in two passes. The first marks as selected each ImageView whose tag equals an entry in
     * weatherArray. The second attaches a toggle listener to every ImageView. Each ImageView in a
     * TableRow must carry a tag, since getTag().toString() is called on it.
     */
    private void filterWeather() {
        if (!weatherArray.isEmpty()) {
            int childCount = weatherTable.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = weatherTable.getChildAt(i);
                if (view instanceof TableRow) {
                    TableRow row = (TableRow)view;
                    for (int j = 0, count = row.getChildCount(); j < count; j++) {
                        View v = row.getChildAt(j);
                        if (v instanceof  ImageView) {
                            ImageView iv = (ImageView) v;
                            // Matching is exact string equality. Duplicate entries in the list
                            // just select the same view again.
                            for (String weather : weatherArray)
                                if (iv.getTag().toString().equals(weather)) iv.setSelected(true);
                        }
                    }
                }
            }
        }

        // This pass runs even when the list is empty, so every weather icon can still be toggled.
        int childCount = weatherTable.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = weatherTable.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow)view;
                for (int j = 0, count = row.getChildCount(); j < count; j++) {
                    View v = row.getChildAt(j);
                    if (v instanceof  ImageView) {
                        ImageView iv = (ImageView) v;
                        // The lambda keeps iv but reads the weatherArray field only when clicked,
                        // so it follows whatever list the close or reset buttons last put there.
                        iv.setOnClickListener(onClickListener -> {
                            iv.setSelected(!iv.isSelected());
                            if (iv.isSelected()) {
                                weatherArray.add(iv.getTag().toString());
                            } else {
                                weatherArray.remove(iv.getTag().toString());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Same two-pass shape as filterWeather: preselect from bgColorArray by tag, then wire toggles
     * that add or remove the tag string.
     */
    private void filterBgColor() {
        if (!bgColorArray.isEmpty()) {
            int childCount = bgColorTable.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = bgColorTable.getChildAt(i);
                if (view instanceof TableRow) {
                    TableRow row = (TableRow)view;
                    for (int j = 0, count = row.getChildCount(); j < count; j++) {
                        View v = row.getChildAt(j);
                        if (v instanceof  ImageView) {
                            ImageView iv = (ImageView) v;
                            for (String color : bgColorArray)
                                if (iv.getTag().toString().equals(color)) iv.setSelected(true);
                        }
                    }
                }
            }
        }

        int childCount = bgColorTable.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = bgColorTable.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow)view;
                for (int j = 0, count = row.getChildCount(); j < count; j++) {
                    View v = row.getChildAt(j);
                    if (v instanceof  ImageView) {
                        ImageView iv = (ImageView) v;
                        iv.setOnClickListener(onClickListener -> {
                            iv.setSelected(!iv.isSelected());
                            if (iv.isSelected()) {
                                bgColorArray.add(iv.getTag().toString());
                            } else {
                                bgColorArray.remove(iv.getTag().toString());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Only the strings "1" to "5" are recognised; any other entry is ignored. The method only sets
     * views as selected and never clears them, which fits a single call from onCreate.
     */
    private void filterFiles() {
        if (!fileArray.isEmpty()) {
            for (String bm : fileArray) {
                switch (bm) {
                    case "1": filter_4_1.setSelected(true); break;
                    case "2": filter_4_2.setSelected(true); break;
                    case "3": filter_4_3.setSelected(true); break;
                    case "4": filter_4_4.setSelected(true); break;
                    case "5": filter_4_5.setSelected(true); break;
                }
            }
        }
    }

    /**
     * Sets up a two-column grid with 12 dp spacing and no outer edge spacing. It makes sure the
     * font directory exists and loads font file names from the database. It then drops names whose
     * file is missing (the loop runs from the end, so removals do not shift unvisited indices),
     * sorts the rest and puts "Default" at position 0.
     */
    private void filterUserFont() {
        fontList.setNestedScrollingEnabled(false);
        fontList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, Utils.dp2px(12), false);
        fontList.addItemDecoration(itemDecoration);

        PathUtils.createDirectory(PathUtils.DIRECTORY_FONT);
        ArrayList<String> fonts = Utils.db.getAllFontList();
        // drop fonts whose files no longer exist
        if (!fonts.isEmpty()) for (int i = fonts.size()-1; i >= 0; i--) { if (!new File(PathUtils.DIRECTORY_FONT + fonts.get(i)).exists()) fonts.remove(i); }
        // Sorting comes before "Default" is inserted, so that entry always stays at position 0,
        // which FontAdapter.onBindViewHolder treats as the default font.
        if (!fonts.isEmpty()) sortFontArray(fonts);
        fonts.add(0, "Default");
        fontAdapter = new FontAdapter(fonts);
        // The stored selection is built before setAdapter, so the first bind already shows the
        // highlights.
        fontAdapter.addSelection();
        fontList.setAdapter(fontAdapter);
    }

    /**
     * Holds font names by adapter position. Selection is kept in a SparseBooleanArray keyed by
     * position, and updates are sent with the "selection" payload so only the highlight is
     * rebound, not the typeface.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder>{

        private ArrayList<String> items;
        private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

        public FontAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View v = li.inflate(R.layout.search_filter_font_item, null);

            FontHolder viewHolder = new FontHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            String font = items.get(position);
            // Position 0 always shows the localised label with the system typeface. Its stored
            // item is still "Default", which is what getFontArray returns when it is selected.
            if (position == 0) {
                holder.fontName.setText(context.getString(R.string.diary_42));
                holder.fontName.setTypeface(Typeface.DEFAULT);
            } else {
                holder.fontName.setText(font);
                Typeface tf = Typeface.DEFAULT;
                // The typeface is loaded from the file on every full bind. A missing file or any
                // exception from createFromFile leaves Typeface.DEFAULT in place.
                if (new File(PathUtils.DIRECTORY_FONT + font).exists()) try { tf = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + font); } catch (Exception e) {}
                holder.fontName.setTypeface(tf);
            }
            // SparseBooleanArray.get returns false for a key that is absent, so an unselected
            // position needs no entry.
            holder.itemView.setSelected(getSelectedIds().get(position));
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    if (payload instanceof String && TextUtils.equals((String) payload, "selection")) {
                        holder.itemView.setSelected(getSelectedIds().get(position));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public String getItem(int position) { return items.get(position); }

        private class FontHolder extends RecyclerView.ViewHolder {

            TextView fontName;

            private FontHolder(View itemView) {
                super(itemView);

                fontName = (TextView)itemView.findViewById(R.id.s_font_name);

                // The clicked row's current adapter position is used as the selection key.
                itemView.setOnClickListener(view -> toggleSelection(getAbsoluteAdapterPosition()));
            }
        }

        /**
         * A new empty map drops every selection. The range refresh then clears all visible
         * highlights.
         */
        public void initSelection() {
            selectedItemIds = new SparseBooleanArray();

            notifyItemRangeChanged(0, getItemCount(), "selection");
        }

        /**
         * Matches by exact name against fontArray. Example: with items ["Default", "a.ttf",
         * "b.ttf"] and fontArray ["b.ttf"], only key 2 is set. An empty fontArray returns early
         * without a refresh.
         */
        public void addSelection() {
            if (fontArray.isEmpty()) return;

            for (int i = 0; i < items.size(); i++) {
                for (String font : fontArray) {
                    if (items.get(i).equals(font)) selectedItemIds.put(i, true);
                }
            }

            notifyItemRangeChanged(0, getItemCount(), "selection");
        }

        public void toggleSelection(int position) {
            selectView(position, !selectedItemIds.get(position));
        }

        /**
         * Deselecting deletes the key instead of storing false, so the map holds only selected
         * positions and size() equals the selected count.
         */
        public void selectView(int position, boolean value) {
            if (value)
                selectedItemIds.put(position, value);
            else
                selectedItemIds.delete(position);

            notifyItemChanged(position, "selection");
        }

        public int getSelectedCount() {
            return selectedItemIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            return selectedItemIds;
        }
    }

    /**
     * Case-insensitive order, so "apple.ttf" comes before "Banana.ttf", although a plain compareTo
     * would put "Banana.ttf" first.
     */
    private void sortFontArray(ArrayList<String> fonts) {
        Collections.sort(fonts, (o1, o2) -> o1.compareToIgnoreCase(o2));
    }

    /**
     * Sets up a five-column grid with 8 dp spacing. The categories keep the order
     * getAllCategoryPos returns, and saved choices are marked before the adapter is attached.
     */
    private void filterCategory() {
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(5, Utils.dp2px(8), false);
        categoryList.addItemDecoration(itemDecoration);
        categoryAdapter = new CategoryAdapter(context, Utils.db.getAllCategoryPos());
        categoryAdapter.addSelection();
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * Same position-keyed selection scheme and "selection" payload as FontAdapter, but for
     * Category objects.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

        private Context context;
        private ArrayList<Category> items;
        private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

        public CategoryAdapter(Context context, ArrayList<Category> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View v = li.inflate(R.layout.search_filter_category_item, null);

            CategoryHolder viewHolder = new CategoryHolder(v);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public Category getItem(int position) {
            return items.get(position);
        }

        public ArrayList<Category> getItems() { return items; }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            Category category = items.get(position);
            holder.category_name.setText(category.getCategoryName());
            // The drawable is looked up by the name stored in the category. getIdentifier returns
            // 0 when no drawable has that name.
            int pos = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
            holder.category_image.setImageResource(pos);
            holder.category_image.setSolidColor(category.getCategoryColor());
            // Selection is shown on the overlay view category_image_s, not on the row itself as in
            // FontAdapter.
            holder.category_image_s.setSelected(getSelectedIds().get(position));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    if (payload instanceof String && TextUtils.equals((String) payload, "selection")) {
                        holder.category_image_s.setSelected(getSelectedIds().get(position));
                    }
                }
            }
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {

            CircleImageView category_image;
            ImageView category_image_s;
            TextView category_name;
            ImageView category_no;

            private CategoryHolder(View itemView) {
                super(itemView);

                category_image = (CircleImageView)itemView.findViewById(R.id.pager_category_image);
                category_no = (ImageView) itemView.findViewById(R.id.pager_category_no);
                category_image_s = (ImageView) itemView.findViewById(R.id.pager_category_image_s);
                category_name = (TextView) itemView.findViewById(R.id.pager_category_name);

                // Does the same as toggleSelection: a click flips the stored selection for the
                // row's current position.
                itemView.setOnClickListener(view -> {
                    int topos = getAbsoluteAdapterPosition();
                    selectView(topos, !selectedItemIds.get(topos));
                });
            }
        }

        public void initSelection() {
            selectedItemIds = new SparseBooleanArray();

            notifyItemRangeChanged(0, getItemCount(), "selection");
        }

        /**
         * Saved categories are matched by id, not by object, so Category instances from the caller
         * match rows loaded from the database.
         */
        public void addSelection() {
            if (categoryArray.isEmpty()) return;

            for (int i = 0; i < items.size(); i++) {
                for (Category category : categoryArray) {
                    if (items.get(i).getId() == category.getId()) selectedItemIds.put(i, true);
                }
            }

            notifyItemRangeChanged(0, getItemCount(), "selection");
        }

        public void toggleSelection(int position) {
            selectView(position, !selectedItemIds.get(position));
        }

        /**
         * As in FontAdapter, false deletes the key, so only selected positions stay in the map.
         */
        public void selectView(int position, boolean value) {
            if (value)
                selectedItemIds.put(position, value);
            else
                selectedItemIds.delete(position);

            notifyItemChanged(position, "selection");
        }

        public int getSelectedCount() {
            return selectedItemIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            return selectedItemIds;
        }
    }

    /**
     * Fonts and categories are read from the adapters here, replacing the lists the buttons kept.
     * The other values come straight from the fields.
     */
    public void SetFilterData() {

        fontArray = getFontArray();
        categoryArray = getCategoryArray();

        // The activity is called only when some value differs from the opening snapshot. Pressing
        // done with no change just dismisses.
        if (!isEqualsFilter()) ((SearchActivity)context).setSearchFilterResult(weatherArray, bgColorArray, fileArray, fontArray, categoryArray, f_star, f_note, f_sort, f_rule, f_today);

        // The dismiss is posted 100 ms later on the Looper of the calling thread, not run straight
        // away.
        new Handler().postDelayed(() -> { dismiss(); }, 100);
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the result follows adapter
     * positions. Example: selections at keys 2 and 0 give ["Default", items[2]].
     */
    public ArrayList<String> getFontArray() {
        ArrayList<String> items = new ArrayList<>();
        SparseBooleanArray ids = fontAdapter.getSelectedIds();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i)) items.add(fontAdapter.getItem(ids.keyAt(i)));
        }
        return items;
    }

    /**
     * Returns the selected categories in adapter position order, the same as getFontArray.
     */
    public ArrayList<Category> getCategoryArray() {
        ArrayList<Category> items = new ArrayList<>();
        SparseBooleanArray ids = categoryAdapter.getSelectedIds();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i)) {
                Category category = categoryAdapter.getItem(ids.keyAt(i));
                items.add(category);
            }
        }
        return items;
    }

    /**
     * Both empty gives true and different sizes give false. Otherwise both lists are sorted in
     * place and then compared. Example: ["b", "a"] and ["a", "b"] both become ["a", "b"], giving
     * true. ["a", "a"] and ["a", "b"] give false. Sorting reorders the lists passed in, including
     * the snapshots and the live lists later sent to the activity.
     */
    private boolean equalLists(ArrayList<String> one, ArrayList<String> two){
        if (one.size() == 0 && two.size() == 0) {
            return true;
        } else if (one.size() != two.size()) {
            return false;
        }

        Collections.sort(one);
        Collections.sort(two);
        return one.equals(two);
    }

    private boolean isEqualsFilter() {
        // oCategory holds the ids of the current choice and nCategory the ids of the opening
        // snapshot. They are boxed into Integer arrays so Arrays.equals compares them element by
        // element.
        Integer[] oCategory = new Integer[categoryArray.size()];
        int i = 0;
        for (Category category : categoryArray) {
            oCategory[i] = category.getId();
            i++;
        }
        Integer[] nCategory = new Integer[objCategoryArray.size()];
        int j = 0;
        for (Category category : objCategoryArray) {
            nCategory[j] = category.getId();
            j++;
        }

        // The first difference found ends the chain. Unlike the string lists, category ids are
        // compared position by position without sorting, so the same ids in another order count as
        // a change.
        boolean isEquals = true;
        if (f_note != obj_note) {
            isEquals = false;
        } else if (f_sort != obj_sort) {
            isEquals = false;
        } else if (f_rule != obj_rule) {
            isEquals = false;
        } else if (f_today != obj_today) {
            isEquals = false;
        } else if (f_star != obj_star) {
            isEquals = false;
        } else if (!equalLists(weatherArray, objWeatherArray)) {
            isEquals = false;
        } else if (!equalLists(bgColorArray, objBgColorArray)) {
            isEquals = false;
        } else if (!equalLists(fileArray, objFileArray)) {
            isEquals = false;
        } else if (!equalLists(fontArray, objFontArray)) {
            isEquals = false;
        } else if (!Arrays.equals(oCategory, nCategory)) {
            isEquals = false;
        }

        return isEquals;
    }
}
