/*
 * Binds a list of Diary entries into RecyclerView rows grouped by year and month, with type
 * choosing a category-grouped view (BYCATEGORY) or an emotion-style view that differ in side icon,
 * colors and settings key. setupSections walks items once to build the section labels, each
 * section's first position, each position's section and each section's size. Binding, the
 * SectionIndexer methods and the pinned header all read those arrays, so every change to items
 * must be followed by setupSections before rows rebind. Selection is a SparseBooleanArray keyed by
 * adapter position, and partial rebinds use string payloads so only the affected views change.
 * Clicks, long clicks and the search flag go through the Context cast to GroupActivity.
 */
package com.bridavik.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bridavik.lib.CircleImageView;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {

    /**
     * Values for type; only BYCATEGORY is ever tested, so any other value takes the emotion-style
     * branches.
     */
    public static final int BYEMOTION = 6;
    public static final int BYCATEGORY = 7;

    /**
     * Must be a GroupActivity, because the click handlers and setActionSearch cast it.
     */
    private final Context c;
    private final RequestManager glide;
    private final int type;
    /**
     * Day-only pattern with a fixed locale, so parsing and formatting here do not depend on the
     * device locale.
     */
    private final SimpleDateFormat df_diffYMD;
    private final boolean isShowBg;

    /**
     * The list passed in is held, not copied; selectedCategoryChanged and selectedItemRemoved
     * remove from it in place.
     */
    private ArrayList<Diary> items;
    /**
     * Selected state is drawn only while this is true and the position is set in selectedItemIds.
     */
    public boolean isSelection = false;
    private boolean isActionSearch = false;
    /**
     * Filled by setupSections: sections[i] is the label of section i, positionForSections[i] its
     * first position, sectionForPositions[p] the section of position p, and sectionItemCount[i]
     * its row count.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    private ArrayList<Integer> sectionItemCount = new ArrayList<>();

    /**
     * Thumbnail size in pixels; the holder parameter named h shadows this inside onBindViewHolder,
     * hence this.h there.
     */
    private final int w;
    private final int h;
    /**
     * Set at the start of each full bind and read by setBetweenDay and SetDiaryDayOfWeek, so those
     * helpers only see the right diary during onBindViewHolder.
     */
    private Diary diary;
    private final int iconId;
    private boolean isShowStyle = false;
    /**
     * Keys are adapter positions, not diary IDs, and only true entries are kept, so size() is the
     * selected count.
     */
    private SparseBooleanArray selectedItemIds;
    /**
     * One header view is inflated lazily by getPinnedHeaderView and reused for every position.
     */
    private RelativeLayout headerView;
    private TextView group_header_date, group_header_count;

    public GroupAdapter(Context c, RequestManager glide, ArrayList<Diary> items, int type, int iconId) {
        this.c = c;
        this.glide = glide;
        this.items = items;
        this.type = type;
        this.iconId = iconId;
        // getItemId returns the diary ID, so IDs are expected to be unique within items.
        setHasStableIds(true);
        df_diffYMD = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        // Both display settings are read once, under "category" or "emotion", and stay fixed for
        // this adapter.
        isShowBg = Utils.isShowBg(type == BYCATEGORY ? "category" : "emotion");
        isShowStyle = Utils.isShowStyle(type == BYCATEGORY ? "category" : "emotion");
        w = Utils.dp2px(98f);
        h = Utils.dp2px(73.5f);
        selectedItemIds = new SparseBooleanArray();
        // Sections must exist before the first bind, since onBindViewHolder reads them.
        setupSections();
    }

    @NonNull
    @Override public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, null);
        return new GroupHolder(v);
    }

    @Override public void onBindViewHolder(GroupHolder h, int position) {
        // Stored in the field so the date helpers below can read it.
        diary = items.get(position);
        String html = HtmlUtils.getDiaryHtml(diary);
        HtmlUtils.setListImageView(html, glide, h.group_cardView, h.group_photo, h.group_video, h.group_photo_count, 4, w, this.h);
        h.group_day.setText(Utils.doubleString(diary.getDay()));
        // Returns a Calendar constant from SUNDAY to SATURDAY, which picks the day number's color.
        int diffDay = getWeek(diary.getYear(), diary.getMonth(), diary.getDay());
        SetDiaryDayOfWeek(diffDay, h.group_day);
        // Relative-day text, two spaces, then the formatted date, with only the relative part
        // tinted.
        h.group_date.setText(setSpannableText(setBetweenDay(), DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), false, true)));
        // isShowStyle chooses styled spans over plain strings for both title and note.
        h.group_title.setText((isShowStyle ? HtmlUtils.getTitleSpan(c, diary.getTitle()) : HtmlUtils.getTitleStr(c, diary.getTitle())));
        h.group_note.setText((isShowStyle ? HtmlUtils.getSpanFromHtml(c, html) : HtmlUtils.getStringFromHtml(c, html)));
        // The category view shows the diary's emotion in the side circle unless emotions are
        // disabled; the other view shows its category.
        if (type == BYCATEGORY) {
            if (Utils.isDisableEmotion) {
                h.group_category.setVisibility(View.GONE);
            } else {
                Emotion emotion = Utils.db.getDiaryEmotion(diary.getID());
                // Icon and color are both looked up as drawable resources by the names the emotion
                // stores.
                int iconId = c.getResources().getIdentifier(emotion.getEmotionIcon(), "drawable", c.getPackageName());
                int colorId = c.getResources().getIdentifier(emotion.getEmotionColor(), "drawable", c.getPackageName());
                h.group_category.setImageResource(iconId);
                h.group_category.setBackgroundResource(colorId);
            }
            h.group_day_icon.setBackgroundResource(R.drawable.ic_list_day3);
        } else {
            Category category = Utils.db.getDiaryCategory(diary.getID());
            int iconId = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
            h.group_category.setImageResource(iconId);
            h.group_category.setSolidColor(category.getCategoryColor());
            h.group_category.setColorFilter(ContextCompat.getColor(c, R.color.white_black), PorterDuff.Mode.SRC_IN);
            h.group_day_icon.setBackgroundResource(R.drawable.ic_list_day2);
        }
        int weatherId = c.getResources().getIdentifier(diary.getWeather(), "drawable", c.getPackageName());
        h.group_weather.setImageResource(weatherId);
        // Star is stored as a string: "1" shows yellow, "2" shows red, anything else hides it.
        switch (diary.getStar()) {
            case "1":
                h.group_star.setVisibility(View.VISIBLE);
                h.group_star.setBackgroundResource(R.drawable.ic_list_star_y);
                break;
            case "2":
                h.group_star.setVisibility(View.VISIBLE);
                h.group_star.setBackgroundResource(R.drawable.ic_list_star_r);
                break;
            default:
                h.group_star.setVisibility(View.GONE);
                break;
        }
        // Resource 0 clears the background when backgrounds are turned off.
        h.group_container.setBackgroundResource(isShowBg ? Utils.getBgColorRes(c, diary) : 0);
        // Positions missing from the array read as false.
        h.group_frame.setSelected(isSelection && getSelectedIds().get(position));
        // Only the first row of each section shows the header with its label and count; at
        // position 0 the header keeps its space but is not drawn.
        if (isSectionHeaderView(position)) {
            String section = (String) getSections()[getSectionForPosition(position)];
            // During search both header texts become a single space.
            h.group_header_date.setText((isActionSearch ?  " " : section));
            h.group_header_count.setText((isActionSearch ? " " : String.valueOf(sectionItemCount.get(getSectionForPosition(position)))));
            int colorId = type == BYCATEGORY ? R.color.date_orange : ThemeUtils.isDayTheme(c) ? R.color.date_indigo : R.color.neon_cyan;
            h.group_header_date.setTextColor(ContextCompat.getColor(c, colorId));
            h.group_header_count.setTextColor(ContextCompat.getColor(c, colorId));
            h.group_header.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            h.group_header.setVisibility(View.GONE);
        }
    }

    /**
     * Each string payload refreshes only its own views and unknown payloads are ignored; an empty
     * list falls back to the full bind.
     */
    @Override public void onBindViewHolder(GroupHolder h, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(h, position);
        } else {
            payloads.forEach(p -> {
                if (p instanceof String) {
                    String action = (String) p;
                    if (TextUtils.equals(action, "category")) {
                        // Local diary; the shared diary field is not updated on this path.
                        Diary diary = items.get(position);
                        Category category = Utils.db.getDiaryCategory(diary.getID());
                        int iconId = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
                        h.group_category.setImageResource(iconId);
                        h.group_category.setSolidColor(category.getCategoryColor());
                    } else if (TextUtils.equals(action, "section")) {
                        if (isSectionHeaderView(position)) {
                            String section = (String) getSections()[getSectionForPosition(position)];
                            h.group_header_date.setText((isActionSearch ?  " " : section));
                            h.group_header_count.setText((isActionSearch ? " " : String.valueOf(sectionItemCount.get(getSectionForPosition(position)))));
                            h.group_header.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
                        } else {
                            h.group_header.setVisibility(View.GONE);
                        }
                    } else if (TextUtils.equals(action, "selection")) {
                        h.group_frame.setSelected(isSelection && getSelectedIds().get(position));
                    } else if (TextUtils.equals(action, "unSelection")) {
                        h.group_frame.setSelected(false);
                    }
                }
            });
        }
    }

    @Override public int getItemCount() { return items.size(); }

    public Diary getItem(int pos) {
        return items.get(pos);
    }

    @Override public long getItemId(int pos) { return getItem(pos).getID(); }

    /**
     * Maps the day difference to text: above 1 uses time_08, 1 uses time_10, 0 time_11, -1
     * time_12, and below -1 time_09 with the positive count.
     */
    private String setBetweenDay() {
        // Month and day are joined as stored, possibly without zero padding; numeric parsing of MM
        // and dd still accepts one-digit fields.
        String _d = diary.getYear() + "_" + diary.getMonth() + "_" + diary.getDay();
        Calendar calendar = Calendar.getInstance();
        Date diaryDate = null, currDate = null;
        try {
            diaryDate = df_diffYMD.parse(_d);
            // Formatting today and parsing it back drops the time of day so both dates are
            // midnight.
            currDate = df_diffYMD.parse(df_diffYMD.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both dates are parsed from a day-only pattern, so they sit at midnight and the
        // difference rounds to whole days. A diary from 3 days ago gives 3 and the "time_08"
        // text with 3, and tomorrow gives -1.
        int diff = (int) Math.round((currDate.getTime() - diaryDate.getTime()) / (1000.0 * 60 * 60 * 24));
        return  diff > 1 ? String.format(Locale.US, c.getString(R.string.time_08), diff) :
                diff == 1 ? c.getString(R.string.time_10) :
                diff == 0 ? c.getString(R.string.time_11) :
                diff == -1 ? c.getString(R.string.time_12) :
                diff < -1 ? String.format(Locale.US, c.getString(R.string.time_09), -diff) : "";
    }

    /**
     * Diary months are 1-based and Calendar months 0-based, hence the -1; the current time left in
     * the calendar does not change DAY_OF_WEEK.
     */
    private int getWeek(String y, String m, String d) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Integer.parseInt(y), Integer.parseInt(m) -1, Integer.parseInt(d));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Sunday is red, Saturday blue, other days black_01; when the HOLIDAY preference is on, a
     * holiday match turns the day red as well.
     */
    private void SetDiaryDayOfWeek(int diffDay, TextView group_day) {
        switch (diffDay) {
            case Calendar.SUNDAY:   // 일요일이면
                group_day.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                break;
            case Calendar.SATURDAY: // 토요일
                group_day.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
                break;
            default: // 평일
                group_day.setTextColor(ContextCompat.getColor(c, R.color.black_01));
                break;
        }
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            String diaryDate = Utils.getDiaryDate(diary);
            if (!Utils.holidaysDate.isEmpty()) {
                for (String date : Utils.holidaysDate) {
                    // Substring match, so a holiday entry only needs to contain the diary's date
                    // string.
                    if (date.contains(diaryDate)) {
                        group_day.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The span runs from the start of betweenDay to where date begins, so it covers the two
     * spaces; a five-character betweenDay gives indices 0 to 7.
     */
    private SpannableString setSpannableText(String betweenDay, String date) {
        String fullTxt = betweenDay + "  " + date;
        SpannableString spannableString = new SpannableString(fullTxt);
        int startIndex = fullTxt.indexOf(betweenDay);
        int endIndex = fullTxt.indexOf(date);
        int colorId = type == BYCATEGORY ? R.color.date_cyan : R.color.date_pink;
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(c, colorId)), startIndex, endIndex, 0);
        return spannableString;
    }

    /**
     * Replaces the list, refreshes the search flag from the activity, then rebuilds sections and
     * redraws every row.
     */
    public void swapData(ArrayList<Diary> items) {
        setItems(items);
        setActionSearch();
        notifyDataSectionChanged();
    }

    /**
     * Sections are rebuilt before the notify so rebinding rows read the new arrays.
     */
    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    public void setSelection(boolean check) { isSelection = check; }

    public List<Diary> getItems() { return items; }
    public void setItems(ArrayList<Diary> items) { this.items = items; }
    /**
     * Precondition: c is a GroupActivity, otherwise the cast throws ClassCastException.
     */
    public void setActionSearch() { isActionSearch = ((GroupActivity)c).isActionSearch(); }

    /**
     * Leaves selection mode and drops every selected position without redrawing anything.
     */
    public void initSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }
    public void toggleSelection(int pos) { selectView(pos, !selectedItemIds.get(pos)); }
    public void selectView(int pos, boolean value) {
        // False entries are deleted rather than stored, keeping getSelectedCount equal to the
        // number of selected rows.
        if (value) selectedItemIds.put(pos, value);
        else selectedItemIds.delete(pos);
        notifyItemChanged(pos, "selection");
    }
    /**
     * Selects every position from 0 to size-1, or none, then rebinds all rows with the selection
     * payload.
     */
    public void allSelection(boolean value) {
        selectedItemIds = new SparseBooleanArray();
        if (value) for (int i = 0; i < items.size(); i++) selectedItemIds.put(i, value);
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }
    public int getSelectedCount() { return selectedItemIds.size(); }
    /**
     * SparseBooleanArray keys are sorted ascending, so walking from the last index handles the
     * largest positions first and a removal does not shift positions still to be handled. In the
     * category view the rows are removed; otherwise only their icon is refreshed.
     */
    public void selectedCategoryChanged() {
        for (int i = getSelectedIds().size() -1; i >= 0 ; i--) {
            int pos = getSelectedIds().keyAt(i);
            if (type == BYCATEGORY) {
                items.remove(pos);
                // Rebuilt after each removal so sectionForPositions matches the shorter list.
                setupSections();
                notifyItemRemoved(pos);
            } else notifyItemChanged(pos, "category");
        }
        // Section starts and counts may have moved, so every row rebinds its header.
        if (type == BYCATEGORY) notifyItemRangeChanged(0, getItemCount(), "section");
    }
    /**
     * Removes selected rows from the largest position down, then rebuilds sections once and
     * rebinds every header.
     */
    public void selectedItemRemoved() {
        for (int i = getSelectedIds().size() -1; i >= 0 ; i--) {
            int pos = getSelectedIds().keyAt(i);
            items.remove(pos);
            notifyItemRemoved(pos);
        }
        setupSections();
        notifyItemRangeChanged(0, getItemCount(), "section");
    }
    /**
     * The unSelection payload does not read selectedItemIds, so clearing the state right after
     * queuing the redraw is fine.
     */
    public void unSelectionItemChanged() {
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }
    public SparseBooleanArray getSelectedIds() { return selectedItemIds; }

    // 2: header pushed up by the next section, 0: no pinned header change
    @Override public int getPinnedHeaderState(int position) { return isSectionHeaderView(position + 1) ? 2 : 0; }

    /**
     * Inflates a full row once, keeps only its header views and colors them like row headers;
     * later calls only update text for the section of position. With an empty list the previous
     * text stays, and unlike row headers it is not blanked during search.
     */
    @Override public View getPinnedHeaderView(int position) {
        if (headerView == null) {
            View v = LayoutInflater.from(c).inflate(R.layout.group_item, null);
            headerView = v.findViewById(R.id.group_header);
            group_header_date = v.findViewById(R.id.group_header_date);
            group_header_count = v.findViewById(R.id.group_header_count);
            int colorId = type == BYCATEGORY ? R.color.date_orange : ThemeUtils.isDayTheme(c) ? R.color.date_indigo : R.color.neon_cyan;
            group_header_date.setTextColor(ContextCompat.getColor(c, colorId));
            group_header_count.setTextColor(ContextCompat.getColor(c, colorId));
        }
        if (!items.isEmpty()) {
            String section = (String) getSections()[getSectionForPosition(position)];
            group_header_date.setText(section);
            group_header_count.setText(String.valueOf(sectionItemCount.get(getSectionForPosition(position))));
        }
        return headerView;
    }

    /**
     * Groups only adjacent items: a new section starts whenever the label differs from the
     * previous item's. Months A, A, B, A give sections [A, B, A], starts [0, 2, 3] and counts [2,
     * 1, 1].
     */
    private void setupSections() {
        List<String> sectionList = new ArrayList<>();
        List<Integer> sectionForPositionList = new ArrayList<>();
        int pos = 0;
        sectionForPositions = new int[items.size()];
        String lastDate = null;
        for (Diary item : items) {
            String date = DateUtils.format(item.getYear(), item.getMonth());
            if (lastDate == null || !lastDate.equals(date)) {
                sectionList.add(date);
                sectionForPositionList.add(pos);
            }
            // Index of the section just opened or continued.
            sectionForPositions[pos] = sectionList.size() - 1;
            pos++;
            lastDate = date;
        }
        sections = new String[sectionList.size()];
        positionForSections = new Integer[sectionForPositionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = sectionForPositionList.toArray(positionForSections);

        // Each count is the gap to the next section's start, and the last runs to the list end,
        // since pos equals items.size() here; an empty list gives empty arrays.
        sectionItemCount = new ArrayList<>();
        for (int i = 0; i < sectionForPositionList.size(); i++) {
            sectionItemCount.add(i < sectionForPositionList.size() - 1 ?
                    sectionForPositionList.get(i + 1) - sectionForPositionList.get(i) :
                    pos - sectionForPositionList.get(i));
        }
    }

    /**
     * Linear scan of the section starts; true only when pos begins a section.
     */
    private boolean isSectionHeaderView(int pos) {
        for (int i : positionForSections) if (i == pos) return true;
        return false;
    }

    @Override public Object[] getSections() { return sections; }
    @Override public int getPositionForSection(int section) { return positionForSections[section]; }
    /**
     * Positions outside the array, such as -1 or past the end, return section 0 instead of
     * throwing.
     */
    @Override public int getSectionForPosition(int pos) {
        try {
            return sectionForPositions[pos];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Skips leading characters at or below a space, so "  ab " becomes "ab " and trailing
     * whitespace stays.
     */
    private String ltrim(String source) {
        int len = source.length();
        int st = 0;
        while ((st < len) && (source.charAt(st) <= ' ')) {
            st++;
        }
        return source.substring(st, len);
    }

    /**
     * Inner class so its click handlers can reach the adapter's Context.
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        FrameLayout group_frame;
        RelativeLayout group_container;
        RelativeLayout group_header;
        TextView group_header_date, group_header_count;
        TextView group_day, group_title, group_note, group_date;
        ImageView group_weather;
        ImageView group_photo, group_video;
        TextView group_photo_count;
        CardView group_cardView;
        CircleImageView group_category;
        ImageView group_star;
        ImageView group_day_icon;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            group_frame = itemView.findViewById(R.id.group_frame);
            group_container = itemView.findViewById(R.id.group_container);
            group_header = itemView.findViewById(R.id.group_header);
            group_header_date = itemView.findViewById(R.id.group_header_date);
            group_header_count = itemView.findViewById(R.id.group_header_count);
            group_day = itemView.findViewById(R.id.group_day);
            group_title = itemView.findViewById(R.id.group_title);
            group_note = itemView.findViewById(R.id.group_note);
            group_date = itemView.findViewById(R.id.group_date);
            group_weather = itemView.findViewById(R.id.group_weather);
            // The side circle has id group_icon and shows an emotion or a category depending on
            // type.
            group_category = itemView.findViewById(R.id.group_icon);
            group_cardView = itemView.findViewById(R.id.group_cardView);
            group_photo = itemView.findViewById(R.id.group_photo);
            group_photo_count = itemView.findViewById(R.id.group_photo_count);
            group_video = itemView.findViewById(R.id.group_video);
            group_star = itemView.findViewById(R.id.group_star);
            group_day_icon = itemView.findViewById(R.id.group_day_icon);
            ThemeUtils.lightingColorFilter(group_photo);
            // The cast assumes the weather icon sits in a LinearLayout; its margins become 4dp
            // left and 8dp right when emotions are disabled.
            if (Utils.isDisableEmotion) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) group_weather.getLayoutParams();
                layoutParams.setMargins(Utils.dp2px(4), 0, Utils.dp2px(8), 0);
                group_weather.setLayoutParams(layoutParams);
            }
            // The position is read at click time rather than bind time, so it reflects removals
            // made since the row was bound.
            itemView.setOnClickListener(v -> ((GroupActivity) c).GroupItemClick(getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                ((GroupActivity) c).GroupItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }
}
