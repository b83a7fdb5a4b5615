/*
 * Binds a list of diary entries to RecyclerView rows and groups them into month sections, in
 * either emotion mode or category mode. The constructor and notifyDataSectionChanged run
 * setupSections, which walks the items once and fills three parallel lookups: section labels, the
 * first position of each section, and the section of each position. onBindViewHolder stores the
 * current entry in the shared diary field before calling the helpers that read it, so those
 * helpers are only valid during a bind. The same section data drives the inline month header on
 * each row, the single pinned header and the SectionIndexer queries, so it must be rebuilt
 * whenever the item list changes. Selection is a set of adapter positions that the owning
 * GroupActivity changes through the selection methods.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.lib.CircleImageView;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GroupAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {
    /**
     * The two grouping modes; switches with a default treat any other type value like BYEMOTION,
     * but setupSections only queries counts for these two values.
     */
    public static final int BYEMOTION = 6;
    public static final int BYCATEGORY = 7;
    /**
     * isCheckList makes the row background show selection state and takes precedence over isRowbg,
     * which paints each row with its diary's own background color.
     */
    public boolean isCheckList = false, isRowbg = false;
    private Context context;
    private RequestManager glide;
    private ArrayList<Diary> items;
    /**
     * Pixel size from dp, used only as the decode size for video frames.
     */
    private int photoWidth, photoHeight;
    private int type;
    /**
     * Emotion or category id that the per-month count queries are filtered by.
     */
    private int iconId;
    /**
     * Keys are adapter positions with only true values stored, so size() equals the number of
     * selected rows; positions are not remapped when items move or are removed.
     */
    private SparseBooleanArray selectedItemIds;

    /**
     * Pinned header views, inflated once in getPinnedHeaderView and reused for every position.
     */
    private RelativeLayout headerView;
    private TextView group_header_date, group_header_count;

    /**
     * Entry currently being bound; setNoteStr, getPhotoCount, setBetweenday and SetDiaryDayOfWeek
     * read it instead of taking a parameter.
     */
    private Diary diary;
    /**
     * Fixed US locale keeps the year_month_day pattern parse independent of the device language.
     */
    private SimpleDateFormat df_diffYMD;
    /**
     * When true, header counts are left blank instead of being queried.
     */
    private boolean isActionSearch = false;
    /**
     * sections holds "month-count" labels, positionForSections the first item position of each
     * section, and sectionForPositions the section index of every item.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    public GroupAdapter(Context context, RequestManager glide, ArrayList<Diary> items, int type, int iconId) {
        this.context = context;
        this.glide = glide;
        this.items = items;
        this.type = type;
        this.iconId = iconId;
        photoWidth = Utils.dp2px(98);
        photoHeight = Utils.dp2px(73.5f);
        df_diffYMD = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        isRowbg = Utils.pref.getBoolean("isRowbg", false);
        selectedItemIds = new SparseBooleanArray();
        // Runs with isActionSearch still false, so the first build always queries per-month
        // counts.
        setupSections();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, null);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GroupHolder viewHolder = (GroupHolder) holder;
        // Must be assigned before any helper below runs, since they all read this field.
        diary = items.get(position);

        // Media preview priority is primary photo, then video frame, then audio icon; with none of
        // these the card is hidden.
        String addPhoto = PathUtils.getPrimaryPath(diary);
        if (!TextUtils.isEmpty(addPhoto)) {
            // A missing file falls through to the placeholder instead of letting Glide show its
            // error drawable.
            if (new File(PathUtils.DIRECTORY_PHOTO + addPhoto).exists()) {
                glide.load(PathUtils.DIRECTORY_PHOTO + addPhoto)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(viewHolder.group_photo);
            } else {
                // photo file is missing: show a placeholder
                glide.clear(viewHolder.group_photo);
                viewHolder.group_photo.setAdjustViewBounds(true);
                viewHolder.group_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                viewHolder.group_photo.setImageResource(R.drawable.ic_no_photo_list);
                viewHolder.group_photo.setBackgroundResource(R.drawable.photo_empty_list);
            }
            viewHolder.group_cardView.setVisibility(View.VISIBLE);
            viewHolder.group_video.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(diary.getVideoPath())) {
            // Decodes one frame at Utils.mInterval as a bitmap sized to photoWidth by photoHeight;
            // a missing video file hides the card entirely rather than showing a placeholder.
            if (new File(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath()).exists()) {
                glide.asBitmap()
                        .load(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath())
                        .apply(new RequestOptions()
                                .frame(Utils.mInterval)
                                .override(photoWidth, photoHeight)
                                .centerCrop())
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(viewHolder.group_photo);
                viewHolder.group_cardView.setVisibility(View.VISIBLE);
                viewHolder.group_video.setVisibility(View.VISIBLE);
            } else
                viewHolder.group_cardView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(diary.getAudioName())) {
            // Clearing cancels any pending Glide load on this recycled view so it cannot overwrite
            // the audio icon.
            glide.clear(viewHolder.group_photo);
            viewHolder.group_photo.setAdjustViewBounds(true);
            viewHolder.group_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.group_photo.setImageResource(R.drawable.iv_audio_4);
            viewHolder.group_cardView.setVisibility(View.VISIBLE);
            viewHolder.group_video.setVisibility(View.GONE);
        } else
            viewHolder.group_cardView.setVisibility(View.GONE);
        ThemeUtils.applyDarkPhoto(viewHolder.group_cardView);

        viewHolder.group_day.setText(Utils.doubleString(diary.getDay()));
        // The weekday color is applied to the day number, and the holiday check may then turn it
        // red.
        SetDiaryDayOfWeek(getWeek(diary.getYear(), diary.getMonth(), diary.getDay()), viewHolder.group_day);

        // Shows the relative day label, two spaces, then the formatted date, with only the label
        // colored.
        viewHolder.group_date.setText(setSpannableText(setBetweenday(), DateTimeUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), false, true)));

        // Color resources are looked up by name: an empty text color becomes "black" and resolves
        // "black_01", and "red" would resolve "red_01".
        String textColor = TextUtils.isEmpty(diary.getTextColor()) ? "black" : diary.getTextColor();
        int color_id = context.getResources().getIdentifier(textColor + "_01", "color", context.getPackageName());
        viewHolder.group_title.setTextColor(ContextCompat.getColor(context, color_id));

        HtmlUtils.setHtmlTrim(viewHolder.group_title, diary.getTitle());

        // Either the first non-blank note or a media description; never an empty string.
        viewHolder.group_note.setText(setNoteStr());

        // grouped by category: show the emotion icon; otherwise show the category icon
        if (type == BYCATEGORY) {
            // With emotions disabled the icon is hidden, and GroupHolder also shifts the weather
            // icon's margins.
            if (Utils.isDisableEmotion) {
                viewHolder.group_category.setVisibility(View.GONE);
            } else {
                // Each bind runs a database lookup, and the emotion row supplies both icon and
                // background drawable names.
                Emotion diaryEmotion = Utils.db.getDiaryEmotion(diary.getID());
                int emotionImage = context.getResources().getIdentifier(diaryEmotion.getEmotionIcon(), "drawable", context.getPackageName());
                int emotionColor = context.getResources().getIdentifier(diaryEmotion.getEmotionColor(), "drawable", context.getPackageName());
                viewHolder.group_category.setImageResource(emotionImage);
                viewHolder.group_category.setBackgroundResource(emotionColor);
            }
            viewHolder.group_day_icon.setBackgroundResource(R.drawable.ic_list_day3);
        } else {
            // Category mode shows the category image tinted with the white_black color over a
            // solid circle in the category color.
            Category diaryCategory = Utils.db.getDiaryCategory(diary.getID());
            int categoryImage = context.getResources().getIdentifier(diaryCategory.getCategoryImage(), "drawable", context.getPackageName());
            viewHolder.group_category.setImageResource(categoryImage);
            viewHolder.group_category.setSolidColor(diaryCategory.getCategoryColor());
            viewHolder.group_category.setColorFilter(ContextCompat.getColor(context, R.color.white_black), PorterDuff.Mode.SRC_IN);
            viewHolder.group_day_icon.setBackgroundResource(R.drawable.ic_list_day2);
        }

        // The weather value is a drawable name resolved at bind time.
        int weather = context.getResources().getIdentifier(diary.getWeather(), "drawable", context.getPackageName());
        viewHolder.group_weather.setImageResource(weather);

        String star = diary.getStar();
        // Only "1" and "2" show a star, each with its own drawable; "0" and any other value hide
        // it.
        switch (star) {
            case "0":
            default:
                viewHolder.group_star.setVisibility(View.GONE);
                break;
            case "1":
                viewHolder.group_star.setVisibility(View.VISIBLE);
                viewHolder.group_star.setBackgroundResource(R.drawable.ic_list_star_y);
                break;
            case "2":
                viewHolder.group_star.setVisibility(View.VISIBLE);
                viewHolder.group_star.setBackgroundResource(R.drawable.ic_list_star_r);
                break;
        }

        // the first photo is shown, the rest are counted
        int photoSize = getPhotoCount();
        if (photoSize > 1) {
            // Counts filled photo slots beyond the one shown, so three filled slots display "+2".
            viewHolder.group_photo_count.setText("+" + (photoSize - 1));
            viewHolder.group_photo_count.setVisibility(View.VISIBLE);
        } else
            viewHolder.group_photo_count.setVisibility(View.GONE);

        if (isCheckList) {
            // Selection is looked up by adapter position, not by diary id.
            if (getSelectedIds().get(position)) {
                ThemeUtils.SelectedViewBackgroundColor(context, viewHolder.group_checkbox);
            } else {
                viewHolder.group_checkbox.setBackgroundResource(R.drawable.list_s);
            }
        } else if (isRowbg) {
            String diaryBgColor = diary.getBgColor();
            // An empty background color becomes "white" and resolves "white_10"; any other name
            // gets the "_10" suffix the same way.
            diaryBgColor = TextUtils.isEmpty(diaryBgColor) ? "white" : diaryBgColor;
            int bg_color = context.getResources().getIdentifier(diaryBgColor + "_10", "color", context.getPackageName());
            viewHolder.group_checkbox.setBackgroundResource(bg_color);
        } else
            viewHolder.group_checkbox.setBackgroundResource(R.drawable.list_s);

        // month header for the first item of each section
        if (isSectionHeaderView(position)) {
            // Only the first row of each month shows its inline header, found through
            // positionForSections.
            viewHolder.group_header_date.setText(DateTimeUtils.format(diary.getYear(), diary.getMonth()));
            String count = " ";
            int colorResId;
            switch (type) {
                case BYCATEGORY:
                    // During a search the count is a single space, so the header shows the month
                    // only.
                    if (!isActionSearch)
                        count = String.valueOf(Utils.db.getCategoryDiaryCount(iconId, diary.getYear(), diary.getMonth()));
                    colorResId = R.color.date_orange;
                    break;
                case BYEMOTION:
                default:
                    if (!isActionSearch)
                        count = String.valueOf(Utils.db.getEmotionDiaryCount(iconId, diary.getYear(), diary.getMonth()));
                    colorResId = R.color.date_indigo;
                    break;
            }
            viewHolder.group_header_count.setText(count);
            viewHolder.group_header_date.setTextColor(ContextCompat.getColor(context, colorResId));
            viewHolder.group_header_count.setTextColor(ContextCompat.getColor(context, colorResId));
            viewHolder.group_header.setVisibility(View.VISIBLE);
        } else {
            viewHolder.group_header.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Diary getItem(int position) {
        return items.get(position);
    }

    // true if the string contains anything other than whitespace
    private boolean checkString(String input) {
        return input != null && input.trim().length() != 0;
    }

    // first non-blank note, or a description of attached video/audio
    private String setNoteStr() {
        String note = "";
        // Without combined notes the twelve separate note fields are searched; otherwise the
        // combined string is split on a marker, the second part is taken, and that part is split
        // on a separator.
        String[] notes = TextUtils.isEmpty(diary.getNotes()) ?
                new String[]{diary.getNote_00(),
                        diary.getNote_01(),
                        diary.getNote_02(),
                        diary.getNote_03(),
                        diary.getNote_04(),
                        diary.getNote_05(),
                        diary.getNote_06(),
                        diary.getNote_07(),
                        diary.getNote_08(),
                        diary.getNote_09(),
                        diary.getNote_10(),
                        diary.getNote_11()} :
                diary.getNotes().split("\u3014\u2235\u3015")[1].split("\u2015");
        // Takes the first entry with a non-whitespace character and strips only its leading
        // whitespace, so line breaks inside the note are kept.
        for (String noteTemp : notes) {
            if (checkString(noteTemp)) {
                note = ltrim(noteTemp);
                break;
            }
        }

        // With no text, the video string comes first and the audio string is appended after ", "
        // when both exist; with neither, the note becomes a space, newline and space, giving two
        // blank lines.
        if (TextUtils.isEmpty(note)) {
            if (!TextUtils.isEmpty(diary.getVideoPath()))
                note = context.getString(R.string.profile_48);
            if (!TextUtils.isEmpty(diary.getAudioName())) {
                note = TextUtils.isEmpty(note) ? note : note + ", ";
                note = note + context.getString(R.string.memo_088);
            }

            if (TextUtils.isEmpty(note))
                note = " \n ";
        }

        return note;
    }

    /**
     * Counts non-empty entries across the eleven photo fields, regardless of whether their files
     * exist.
     */
    private int getPhotoCount() {
        String[] photo = new String[]{
                diary.getPhotograph_01(),
                diary.getPhotograph_02(),
                diary.getPhotograph_03(),
                diary.getPhotograph_04(),
                diary.getPhotograph_05(),
                diary.getPhotograph_06(),
                diary.getPhotograph_07(),
                diary.getPhotograph_08(),
                diary.getPhotograph_09(),
                diary.getPhotograph_10(),
                diary.getPhotograph_11()};

        int photoSize = 0;
        for (String aPhoto : photo) {
            if (!TextUtils.isEmpty(aPhoto))
                photoSize++;
        }
        return photoSize;
    }

    // relative day label (days ago, yesterday, today, tomorrow, days later)
    private String setBetweenday() {
        // Month and day are not padded here, which the lenient "yyyy_MM_dd" parse accepts.
        String cal_date_s = diary.getYear() + "_" + diary.getMonth() + "_" + diary.getDay();
        Date toDay = null, writeDay = null;
        final Calendar calendar = Calendar.getInstance();
        try {
            writeDay = df_diffYMD.parse(cal_date_s);
            // Today is formatted and parsed back so both dates fall at midnight; rounding the
            // difference then absorbs an hour of daylight-saving shift.
            toDay = df_diffYMD.parse(df_diffYMD.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Rounded division by 86,400,000 ms. Example: written 3 days ago gives diff 3 and time_08
        // with 3; 2 days ahead gives diff -2 and time_09 with 2.
        int diff = (int) Math.round((toDay.getTime() - writeDay.getTime()) / (1000.0 * 60 * 60 * 24));
        // Zero means today, 1 means yesterday and -1 means tomorrow; the two counted forms insert
        // the absolute number of days.
        return (diff > 1) ? String.format(Locale.US, context.getString(R.string.time_08), diff) :
                (diff == 1) ? context.getString(R.string.time_10) :
                        (diff == 0) ? context.getString(R.string.time_11) :
                                (diff == -1) ? context.getString(R.string.time_12) :
                                        (diff < -1) ? String.format(Locale.US, context.getString(R.string.time_09), -diff) : "";
    }

    private int getWeek(String Year, String Month, String Day) {
        Calendar cal = new GregorianCalendar();
        // Stored months are 1-based while Calendar months are 0-based, so March, stored as "3", is
        // set as 2.
        cal.set(Integer.parseInt(Year), Integer.parseInt(Month) - 1, Integer.parseInt(Day));
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    // Sunday and holidays red, Saturday blue
    private void SetDiaryDayOfWeek(int day_week, TextView tv) {
        // DAY_OF_WEEK is 1 for Sunday and 7 for Saturday.
        switch (day_week) {
            case 1:
                tv.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                break;
            case 7:
                tv.setTextColor(ContextCompat.getColor(context, R.color.blue_c));
                break;
            default:
                tv.setTextColor(ContextCompat.getColor(context, R.color.black_01));
                break;
        }
        // With the HOLIDAY preference on, a date found in either holiday list turns red,
        // overriding the weekday color.
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            // Year, then doubleString of month and day, joined by hyphens and compared for exact
            // equality with each list entry.
            String date_s = diary.getYear() + "-" + Utils.doubleString(diary.getMonth()) + "-" + Utils.doubleString(diary.getDay());
            if (!Utils.koholidaysDate.isEmpty()) {
                for (int i = 0; i < Utils.koholidaysDate.size(); i++) {
                    if (date_s.equals(Utils.koholidaysDate.get(i))) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                        break;
                    }
                }
            }
            if (!Utils.jaholidaysDate.isEmpty()) {
                for (int i = 0; i < Utils.jaholidaysDate.size(); i++) {
                    if (date_s.equals(Utils.jaholidaysDate.get(i))) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                        break;
                    }
                }
            }
        }
    }

    // colors the relative day label in front of the date
    private SpannableString setSpannableText(String day, String date) {
        SpannableString ss;
        // Spans are measured on this combined string, with the two spaces between label and date.
        ss = new SpannableString(day + "  " + date);
        int sIndex = ss.toString().indexOf(day);
        int eIndex = ss.toString().indexOf(date);
        int colorResId;
        switch (type) {
            case BYCATEGORY:
                colorResId = R.color.date_cyan;
                break;
            case BYEMOTION:
            default:
                colorResId = R.color.date_pink;
                break;
        }
        // The colored range runs from the start of the label to the start of the date, so it also
        // covers the two spaces.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorResId)), sIndex, eIndex, 0);

        return ss;
    }

    /**
     * Search state is read before the sections are rebuilt, so counts are blanked or queried to
     * match the new data.
     */
    public void swapData(ArrayList<Diary> swapData) {
        setItems(swapData);
        setActionSearch();
        notifyDataSectionChanged();
    }

    /**
     * Section arrays are rebuilt before notifying, so rebinding rows see headers for the current
     * list.
     */
    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    /**
     * Does not refresh rows; callers must notify for the change to appear.
     */
    public void setCheckList(boolean isCheckList) {
        this.isCheckList = isCheckList;
    }

    public void setRowbg(boolean isRowbg) {
        this.isRowbg = isRowbg;
        notifyDataSetChanged();
    }

    public List<Diary> getItems() {
        return items;
    }

    /**
     * Leaves the section arrays unchanged; notifyDataSectionChanged must follow before rows are
     * bound again.
     */
    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    public void setActionSearch() {
        // The context must be a GroupActivity, or this cast throws.
        this.isActionSearch = ((GroupActivity) context).isActionSearch();
    }

    public void remove(Diary object) {
        // Neither rebuilds sections nor notifies; selection keys that pointed past this entry now
        // refer to shifted positions.
        items.remove(object);
    }

    public void initSelection() {
        // Replaces the selection set and rebuilds sections, which suits a list that may have
        // changed.
        selectedItemIds = new SparseBooleanArray();
        notifyDataSectionChanged();
    }

    public void toggleSelection(int position) {
        // Absent keys read as false, so the first toggle selects the row.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Deleting instead of storing false keeps getSelectedCount equal to the number of selected
        // rows.
        if (value)
            selectedItemIds.put(position, value);
        else
            selectedItemIds.delete(position);
        notifyItemChanged(position);
    }

    public void allSelection(boolean bool) {
        // Selecting all stores every index from 0 to size-1; deselecting all just leaves the set
        // empty.
        selectedItemIds = new SparseBooleanArray();
        if (bool) {
            for (int i = 0; i < items.size(); i++)
                selectedItemIds.put(i, bool);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (isSectionHeaderView(position + 1)) { // next item starts a new section: push the pinned header up
            return 2;
        }
        // A result of 2 signals a push-up near a section boundary and 0 leaves the header in
        // place; with sections starting at 0 and 5, position 4 returns 2 and every other position
        // returns 0.
        return 0;

    }

    @Override
    public View getPinnedHeaderView(int position) {
        // The colors are fixed when the view is first created, so a later theme change does not
        // recolor it.
        if (headerView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.group_item, null);
            headerView = view.findViewById(R.id.group_header);
            group_header_date = view.findViewById(R.id.group_header_date);
            group_header_count = view.findViewById(R.id.group_header_count);
            int colorResId;
            switch (type) {
                case BYCATEGORY:
                    colorResId = R.color.date_orange;
                    break;
                case BYEMOTION:
                default:
                    // In emotion mode the header color depends on whether the day theme is active
                    // at first creation.
                    colorResId = ThemeUtils.isDayTheme(context) ? R.color.date_indigo : R.color.neon_cyan;
                    break;
            }
            group_header_date.setTextColor(ContextCompat.getColor(context, colorResId));
            group_header_count.setTextColor(ContextCompat.getColor(context, colorResId));
        }
        // With an empty list the header keeps its previous text.
        if (!items.isEmpty()) {
            String poslabel = getSections()[getSectionForPosition(position)].toString();
            // The label is split on "-": the first part is the month text and the second part is
            // the count, or a single space during a search.
            group_header_date.setText(poslabel.split("-")[0]);
            group_header_count.setText(poslabel.split("-")[1]);
        }
        return headerView;
    }

    // one section per month, labelled "month-count"
    private void setupSections() {
        List<String> sectionList = new ArrayList<>();
        List<Integer> positionForSectionList = new ArrayList<>();
        // Sized to the current list, so positions beyond it fall back to section 0 in
        // getSectionForPosition.
        sectionForPositions = new int[items.size()];

        String preStr = null;
        int position = 0;
        String count = "";
        for (Diary diary : items) {
            String curStr = DateTimeUtils.format(diary.getYear(), diary.getMonth());
            // A new section starts whenever the month label differs from the previous item, so
            // items must be sorted by month or a month will appear as several sections.
            if (preStr == null || !preStr.equals(curStr)) {
                // Counts are fetched once per section, and during a search a single space is used
                // instead of a query.
                if (isActionSearch)
                    count = " ";
                else {
                    switch (type) {
                        case BYEMOTION:
                            count = String.valueOf(Utils.db.getEmotionDiaryCount(iconId, diary.getYear(), diary.getMonth()));
                            break;
                        case BYCATEGORY:
                            count = String.valueOf(Utils.db.getCategoryDiaryCount(iconId, diary.getYear(), diary.getMonth()));
                            break;
                    }
                }
                // The label takes the form "<month>-<count>" and is decoded again in
                // getPinnedHeaderView.
                sectionList.add(curStr + "-" + count);
                positionForSectionList.add(position);
            }
            // For items in months A, A, B this fills 0, 0, 1, while positionForSections becomes 0,
            // 2.
            sectionForPositions[position] = sectionList.size() - 1;
            position++;
            preStr = curStr;
        }
        sections = new String[sectionList.size()];
        positionForSections = new Integer[positionForSectionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = positionForSectionList.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan over section starts, so the cost grows with the number of months.
        for (int header : positionForSections)
            if (header == position)
                return true;

        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Assumes a valid section index, with no bounds check.
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            // Any position outside the array, including -1, maps to section 0.
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

    // trims leading whitespace only
    private String ltrim(String s) {
        int len = s.length(), idx = 0;
        // Skips every char up to and including the space, so tabs, newlines and other control
        // characters are also stripped.
        while (idx < len && s.charAt(idx) <= ' ')
            idx++;
        return s.substring(idx, len);
    }

    /**
     * Caches the row's views once per inflated item so binding does not repeat findViewById.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {
        RelativeLayout group_checkbox, group_header;
        TextView group_header_date, group_header_count, group_day, group_title, group_note, group_date, group_photo_count;
        ImageView group_photo, group_video, group_star, group_weather, group_day_icon;
        CardView group_cardView;
        CircleImageView group_category;

        public GroupHolder(View view) {
            super(view);
            group_checkbox = view.findViewById(R.id.group_checkbox);
            group_header = view.findViewById(R.id.group_header);
            group_header_date = view.findViewById(R.id.group_header_date);
            group_header_count = view.findViewById(R.id.group_header_count);
            group_day = view.findViewById(R.id.group_day);
            group_title = view.findViewById(R.id.group_title);
            group_note = view.findViewById(R.id.group_note);
            group_date = view.findViewById(R.id.group_date);
            group_weather = view.findViewById(R.id.group_weather);
            group_category = view.findViewById(R.id.group_icon);
            group_cardView = view.findViewById(R.id.group_cardView);
            group_photo = view.findViewById(R.id.group_photo);
            group_photo_count = view.findViewById(R.id.group_photo_count);
            group_video = view.findViewById(R.id.group_video);
            group_star = view.findViewById(R.id.group_star);
            group_day_icon = view.findViewById(R.id.group_day_icon);

            // With emotions hidden, the weather icon gets 4dp left and 8dp right margins to fill
            // the gap.
            if (Utils.isDisableEmotion) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) group_weather.getLayoutParams();
                p.setMargins(Utils.dp2px(4), 0, Utils.dp2px(8), 0);
                group_weather.setLayoutParams(p);
            }

            // Both listeners forward the absolute adapter position to the owning GroupActivity,
            // and the long click returns true to consume the event.
            view.setOnClickListener(v -> ((GroupActivity) context).GroupItemClick(getAbsoluteAdapterPosition()));
            view.setOnLongClickListener(v -> {
                ((GroupActivity) context).GroupItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }
}
