/*
 * Shows diary search results as list rows and groups them into year-month sections, which feed
 * both the SectionIndexer methods and a pinned header. setupSections walks the items once and
 * builds three parallel arrays: a label per section, the first position of each section, and the
 * section index of every position. Whenever the items change, setupSections must run again, which
 * swapData, notifyDataSectionChanged and initSelection do. onBindViewHolder stores the row being
 * bound in the shared diary field, which the date helpers read, so those helpers give that row's
 * values only during a bind. Selection is kept by adapter position, and the search text in input
 * is highlighted in titles and notes according to f_note.
 */
package com.bridavik.popdiary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderSearchView.PinnedHeaderInterface {
    /**
     * When true, bound rows whose position is set in selectedItemIds get the selected background;
     * it is read only at bind time, so a change shows after the next refresh.
     */
    boolean isCheckList = false;
    /**
     * Row currently being bound; set at the start of onBindViewHolder and read by setDateStr,
     * setBetweenday, getPhotoCount and SetDiaryDayOfWeek.
     */
    private Diary diary;
    private Context context;
    private ArrayList<Diary> items;
    private SparseBooleanArray selectedItemIds;
    private RequestManager glide;
    /**
     * photoSize is 76dp in pixels, the square size that video frames are decoded at; f_note
     * selects the highlight mode used in onBindViewHolder.
     */
    private int photoSize, f_note = 0;
    /**
     * Uses the US locale so that the numeric year_month_day strings parse and format the same way
     * on any device locale.
     */
    private SimpleDateFormat df_diffYMD;
    /**
     * Search text that gets the background highlight; it starts from SearchActivity and can be
     * replaced with setInput.
     */
    private String input;
    /**
     * Pinned header parts are inflated once in getPinnedHeaderView and reused for every position.
     */
    private RelativeLayout headerView;
    private TextView search_header_date;
    private TextView search_header_count;
    /**
     * Filled by setupSections; for example, items from Jan, Jan and Feb give two labels,
     * positionForSections [0, 2] and sectionForPositions [0, 0, 1].
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    /**
     * The context must be a SearchActivity, because the constructor and the holder's click
     * listeners cast it; the items list is kept by reference, not copied.
     */
    public SearchAdapter(Context context, RequestManager glide, ArrayList<Diary> items) {
        this.context = context;
        this.glide = glide;
        this.items = items;
        photoSize = Utils.dp2px(76.0F);
        df_diffYMD = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        input = ((SearchActivity) context).getSearchInput();
        selectedItemIds = new SparseBooleanArray();

        setupSections();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item, null);
        return new SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SearchHolder holder = (SearchHolder) viewHolder;
        // Must be assigned before the helpers below, because setDateStr and setBetweenday read
        // this field rather than taking a parameter.
        diary = items.get(position);

        // Cancels any pending load on a recycled holder, so an image requested for an earlier row
        // cannot land in this one.
        glide.clear(holder.photo);
        // Media preview priority is primary photo, then video frame, then audio icon; with none of
        // them the card is hidden.
        String photoName = PathUtils.getPrimaryPath(diary);
        if (!TextUtils.isEmpty(photoName)) {
            if (new File(PathUtils.DIRECTORY_PHOTO + photoName).exists()) {
                glide.load(PathUtils.DIRECTORY_PHOTO + photoName)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.photo);
            } else {
                // The photo name exists but the file is gone, so the card still shows, with a
                // placeholder icon instead of a blank space.
                holder.photo.setAdjustViewBounds(true);
                holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.photo.setImageResource(R.drawable.ic_no_photo_list);
                holder.photo.setBackgroundResource(R.drawable.photo_empty_list);
            }
            holder.cardView.setVisibility(View.VISIBLE);
            holder.video.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(diary.getVideoPath())) {
                if (new File(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath()).exists()) {
                    // Decodes a single frame at offset Utils.mInterval (Glide's frame time is in
                    // microseconds), sized to photoSize square.
                    glide.asBitmap()
                            .load(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath())
                            .apply(new RequestOptions()
                                    .frame(Utils.mInterval)
                                    .override(photoSize, photoSize)
                                    .centerCrop()
                                    .error(R.drawable.rectangle_grey))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                            .into(holder.photo);

                    holder.cardView.setVisibility(View.VISIBLE);
                    // The video overlay icon is shown only for a video preview; every other branch
                    // that shows the card hides it.
                    holder.video.setVisibility(View.VISIBLE);
                } else {
                    // Unlike a missing photo, a missing video file hides the whole card.
                    holder.cardView.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(diary.getAudioName())) {
                holder.photo.setAdjustViewBounds(true);
                holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.photo.setImageResource(R.drawable.iv_audio);
                holder.cardView.setVisibility(View.VISIBLE);
                holder.video.setVisibility(View.GONE);
            } else {
                holder.cardView.setVisibility(View.GONE);
            }
        }

        ThemeUtils.applyDarkPhoto(holder.cardView);

        // The color is looked up by resource name: an empty value becomes "black", so the lookup
        // is "black_01"; any stored color name needs a matching "<name>_01" color resource.
        String textColor = TextUtils.isEmpty(diary.getTextColor()) ? "black" : diary.getTextColor();
        holder.title.setTextColor(ContextCompat.getColor(context, context.getResources().getIdentifier(textColor + "_01", "color", context.getPackageName())));

        // Mode 0 and unknown values highlight both title and note, 1 highlights only the title,
        // and 2 highlights only the note and renders the title through setHtmlTrim.
        switch (f_note) {
            case 0:
            default:
                setDecoSpannableString(holder.title, diary.getTitle());
                setDecoText(holder.note, getNoteStr(diary));
                break;
            case 1:
                setDecoSpannableString(holder.title, diary.getTitle());
                holder.note.setText(getNoteStr(diary));
                break;
            case 2:
                setHtmlTrim(holder.title, diary.getTitle());
                setDecoText(holder.note, getNoteStr(diary));
                break;
        }

        holder.date.setText(setDateStr());

        // The category is fetched per bind; its image is stored as a drawable name and resolved to
        // a resource id here.
        Category category = Utils.db.getDiaryCategory(diary.getID());
        int category_img = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
        // Clears any background set earlier on this recycled view before the solid color is
        // applied.
        holder.category.setBackgroundResource(0);
        holder.category.setSolidColor(category.getCategoryColor());
        holder.category.setImageResource(category_img);

        // Star is stored as a string: "1" and "2" pick the two star icons, and any other value
        // hides the star.
        switch (diary.getStar()) {
            case "1":
                holder.star.setVisibility(View.VISIBLE);
                holder.star.setBackgroundResource(R.drawable.ic_list_star_y);
                break;
            case "2":
                holder.star.setVisibility(View.VISIBLE);
                holder.star.setBackgroundResource(R.drawable.ic_list_star_r);
                break;
            default:
                holder.star.setVisibility(View.GONE);
                break;
        }

        // Selection is keyed by adapter position, so it only matches the right diary while the
        // list order stays unchanged.
        if (isCheckList && getSelectedIds().get(position)) {
            ThemeUtils.SelectedViewBackgroundColor(context, holder.checkbox);
        } else
            holder.checkbox.setBackgroundResource(R.drawable.list_s);

        // The first row of each section shows an inline month header with the count from
        // getDiaryCount.
        if (isSectionHeaderView(position)) {
            String date = DateTimeUtils.format(diary.getYear(), diary.getMonth());
            holder.header_date.setText(date);

            String count = getDiaryCount(diary.getYear(), diary.getMonth());
            holder.header_count.setText(count);
            holder.search_header.setVisibility(View.VISIBLE);
        } else
            holder.search_header.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Diary getItem(int position) {
        return items.get(position);
    }

    /**
     * The count depends only on year and month, not on the current search results, so it comes
     * from the database rather than from items.
     */
    private String getDiaryCount(String year, String month) {
        return String.valueOf(Utils.db.getDiaryPhotoCount(year, month));
    }

    /**
     * A title starting with "<html><body>" is parsed to styled text, trimmed and given a trailing
     * space; any other title is only trimmed.
     */
    private void setHtmlTrim(TextView textView, String title) {
        if (title.startsWith("<html><body>")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(context, title)));
            ssb.append(" ");
            textView.setText(ssb);
        } else
            textView.setText(title.trim());
    }

    /**
     * With notes present, the title is the trimmed part of notes before the first separator;
     * otherwise it is the title field, trimmed.
     */
    private String getTitleStr(Diary diary) {
        String title;
        if (!TextUtils.isEmpty(diary.getNotes())) {
            String html = diary.getNotes().split("\u3014\u2235\u3015")[0].trim();
            title = html;
        } else
            title = diary.getTitle().trim();
        return title;
    }

    private String getNoteStr(Diary diary) {
        String[] dNotes;
        String dNote;

        if (!TextUtils.isEmpty(diary.getNotes())) {
            dNote = diary.getNotes().split("\u3014\u2235\u3015")[1];
            String[] html = dNote.split("\u2015");
            dNotes = html;
        } else {
            dNotes = new String[]{
                    diary.getNote_00(), diary.getNote_01(), diary.getNote_02(),
                    diary.getNote_03(), diary.getNote_04(), diary.getNote_05(),
                    diary.getNote_06(), diary.getNote_07(), diary.getNote_08(),
                    diary.getNote_09(), diary.getNote_10(), diary.getNote_11()
            };
        }
        String allNote = getAllNote(dNotes);
        return allNote;
    }

    /**
     * Skips null or empty entries, collapses runs of newlines into one, trims each entry and ends
     * it with "\n"; for example ["a\n\n\nb", "", " c "] gives "a\nb\nc\n", and all-empty input
     * gives "".
     */
    private String getAllNote(String[] sampleArr) {
        StringBuilder dNote = new StringBuilder();
        for (String s : sampleArr) {
            if (!TextUtils.isEmpty(s)) {
                Matcher regexMatcher = Pattern.compile("\n+").matcher(s);
                s = regexMatcher.replaceAll("\n").trim();
                dNote.append(s).append("\n");
            }
        }
        return dNote.toString();
    }

    /**
     * The parameter named input shadows the field; this.input is the search text that gets the
     * accent_yellow_t30 background.
     */
    private void setDecoText(TextView textView, String input) {
        TextDecorator
                .decorate(textView, input)
                .setBackgroundColorSpan(R.color.accent_yellow_t30, this.input)
                .build();
    }

    /**
     * Overload for already styled text, passed to the TextDecorator method for SpannableString.
     */
    private void setDecoText(TextView textView, SpannableString input) {
        TextDecorator
                .decorate(textView, input)
                .setBackgroundColorSpanS(R.color.accent_yellow_t30, this.input)
                .build();
    }

    /**
     * Same HTML test and trailing space as setHtmlTrim, but the result also goes through the
     * search highlight.
     */
    private void setDecoSpannableString(TextView textView, String str) {
        if (str.startsWith("<html><body>")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(context, str)));
            ssb.append(" ");
            setDecoText(textView, SpannableString.valueOf(ssb));
        } else {
            setDecoText(textView, str.trim());
        }
    }

    /**
     * Counts the non-empty names among the eleven photo fields of the current diary field.
     */
    private int getPhotoCount() {
        String[] photoNames = new String[]{
                diary.getPhotograph_01(), diary.getPhotograph_02(), diary.getPhotograph_03(),
                diary.getPhotograph_04(), diary.getPhotograph_05(), diary.getPhotograph_06(),
                diary.getPhotograph_07(), diary.getPhotograph_08(), diary.getPhotograph_09(),
                diary.getPhotograph_10(), diary.getPhotograph_11()
        };

        int photoCount = 0;
        for (String photopath : photoNames)
            if (!TextUtils.isEmpty(photopath)) photoCount += 1;
        return photoCount;
    }

    /**
     * Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so dayNum - 1 is the row in
     * PathUtils.Week; the column is 0 for "ko", 1 for "ja" and 2 otherwise; for example, a Sunday
     * in "ja" reads Week[0][1].
     */
    private String getDiaryDayOfWeek(String y, String m, String d) {
        Date date = null;
        try {
            date = df_diffYMD.parse(y + "_" + m + "_" + d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayNum = cal.get(Calendar.DAY_OF_WEEK);

        String diaryWeek = "";
        switch (Utils.language) {
            case "ko":
                diaryWeek = PathUtils.Week[dayNum - 1][0];
                break;
            case "ja":
                diaryWeek = PathUtils.Week[dayNum - 1][1];
                break;
            default:
                diaryWeek = PathUtils.Week[dayNum - 1][2];
                break;
        }
        return diaryWeek;
    }

    /**
     * Both dates come from year_month_day strings, so each is at midnight and the difference is a
     * whole number of days apart from daylight-saving shifts.
     */
    private String setBetweenday() {
        String year = diary.getYear();
        String month = diary.getMonth();
        String day = diary.getDay();

        String MM_date = year + "_" + month + "_" + day;
        Calendar today = Calendar.getInstance();
        Date past_date = null;
        Date now_date = null;
        // Today
        try {
            past_date = df_diffYMD.parse(MM_date);
            now_date = df_diffYMD.parse(df_diffYMD.format(today.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = now_date.getTime() - past_date.getTime();
        // Rounding absorbs an hour of daylight-saving shift: 47 hours gives 1.96, which rounds to
        // 2. A positive result is a past date, so a diary from 3 days ago gives 3 and uses
        // time_08, and one 3 days ahead gives -3 and uses time_09 with 3.
        int betweenDate = (int) Math.round(time / (60 * 60 * 24 * 1000.0));

        if (betweenDate > 1)
            return String.format(Locale.US, context.getString(R.string.time_08), betweenDate);
        else if (betweenDate == 1)
            return context.getString(R.string.time_10);
        else if (betweenDate == 0)
            return context.getString(R.string.time_11);
        else if (betweenDate == -1)
            return context.getString(R.string.time_12);
        else if (betweenDate < -1)
            return String.format(Locale.US, context.getString(R.string.time_09), -(betweenDate));
        else
            return "";
    }

    private String setDateStr() {
        String year = diary.getYear();
        String month = diary.getMonth();
        String day = diary.getDay();

        // Builds the row's date text from the formatted date, " / ", and the relative-day text,
        // for example "<date> / <time_08 with 3>".
        return DateTimeUtils.format(year, month, day, false, true) + " / " + setBetweenday();
    }

    private int getWeek(String year, String month, String day) {
        Calendar calendar = new GregorianCalendar();
        // Calendar months are zero-based, hence month - 1; the result is 1 (Sunday) to 7
        // (Saturday).
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Sunday is red, Saturday blue, other days black; with the HOLIDAY preference on, a match in
     * either holiday list turns the text red, overriding the weekday color.
     */
    private void SetDiaryDayOfWeek(int week, TextView tv) {
        if (week == 1)
            tv.setTextColor(ContextCompat.getColor(context, R.color.red_c));
        else if (week == 7)
            tv.setTextColor(ContextCompat.getColor(context, R.color.blue_c));
        else
            tv.setTextColor(ContextCompat.getColor(context, R.color.black_01));

        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            // Builds year-month-day joined by hyphens, with month and day passed through
            // Utils.doubleString, to compare against the holiday list entries.
            String holiday_date = diary.getYear() + "-" + Utils.doubleString(diary.getMonth()) + "-" + Utils.doubleString(diary.getDay());

            if (!Utils.koholidaysDate.isEmpty())
                for (int i = 0; i < Utils.koholidaysDate.size(); i++)
                    if (holiday_date.equals(Utils.koholidaysDate.get(i))) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                        break;
                    }
            if (!Utils.jaholidaysDate.isEmpty())
                for (int i = 0; i < Utils.jaholidaysDate.size(); i++)
                    if (holiday_date.equals(Utils.jaholidaysDate.get(i))) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                        break;
                    }
        }
    }

    /**
     * Keeps the given list by reference, then rebuilds sections and redraws everything, because
     * positions, headers and section arrays all change together.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void swapData(ArrayList<Diary> items) {
        setItems(items);
        notifyDataSectionChanged();
    }

    /**
     * Sections must be rebuilt before the refresh, since binding and the pinned header read the
     * section arrays.
     */
    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the new highlight shows only after the rows are bound again.
     */
    public void setInput(String input) {
        this.input = input;
    }

    public void setFNote(int f_note) {
        this.f_note = f_note;
    }

    public void setCheckList(boolean isCheckList) {
        this.isCheckList = isCheckList;
    }

    public List<Diary> getItems() {
        return items;
    }

    /**
     * Replaces the list without rebuilding sections; follow with notifyDataSectionChanged, as
     * swapData does, so the section arrays match the new size.
     */
    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    /**
     * Shifts later positions, so the section arrays and the position-keyed selection need
     * rebuilding, with notifyDataSectionChanged, before the next bind.
     */
    public void remove(Diary object) {
        items.remove(object);
    }

    /**
     * Uses a fresh array rather than clearing it, so any SparseBooleanArray returned earlier by
     * getSelectedIds keeps its old contents.
     */
    public void initSelection() {
        selectedItemIds = new SparseBooleanArray();
        notifyDataSectionChanged();
    }

    public void toggleSelection(int position) {
        selectView(position, !selectedItemIds.get(position));
    }

    /**
     * Only true values are stored, and false deletes the key, so getSelectedCount equals the
     * number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            selectedItemIds.put(position, value);
        else
            selectedItemIds.delete(position);
        notifyItemChanged(position);
    }

    /**
     * With true, every position from 0 to items.size() - 1 is marked; with false, the selection
     * ends up empty.
     */
    public void allSelection(boolean value) {
        selectedItemIds = new SparseBooleanArray();
        if (value)
            for (int i = 0; i < items.size(); i++)
                selectedItemIds.put(i, value);

        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    /**
     * For example, with positionForSections [0, 2], position 1 gives 2 because position 2 starts a
     * section, and position 0 gives 0.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // 2: pushed up by the next section header, 0: visible
        if (isSectionHeaderView(position + 1))
            return 2;
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // Inflates a separate search_item row once and keeps only its header parts for the pinned
        // header.
        if (headerView == null) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(context).inflate(R.layout.search_item, null);
            headerView = view.findViewById(R.id.search_header);
            search_header_date = view.findViewById(R.id.search_header_date);
            search_header_count = view.findViewById(R.id.search_header_count);
        }
        if (!items.isEmpty()) {
            // Splits the setupSections label "<formatted month>-<count>" at "-" into date and
            // count; with no items the header keeps its previous text.
            String title = getSections()[getSectionForPosition(position)].toString();
            search_header_date.setText(title.split("-")[0]);
            search_header_count.setText(title.split("-")[1]);
        }
        return headerView;
    }

    /**
     * A new section starts whenever an item's year-month differs from the previous item's, so the
     * items need to be ordered by month for each month to form one section.
     */
    private void setupSections() {
        String section = null;
        List<String> lsections = new ArrayList<>();
        List<Integer> lpositionForSections = new ArrayList<>();
        sectionForPositions = new int[items.size()];

        int position = 0;
        for (Iterator<Diary> iterator = items.iterator(); iterator.hasNext(); ) {
            Diary dda = iterator.next();
            String year = dda.getYear();
            String month = dda.getMonth();
            String currentSection = DateTimeUtils.format(year, month);
            if (section == null || !section.equals(currentSection)) {
                String diaryCount = getDiaryCount(dda.getYear(), dda.getMonth());

                lsections.add(currentSection + "-" + diaryCount);
                lpositionForSections.add(position);
            }
            // The index of the section just added or continued, recorded for this position.
            sectionForPositions[position] = lsections.size() - 1;
            position++;

            section = currentSection;
        }

        sections = new String[lsections.size()];
        positionForSections = new Integer[lpositionForSections.size()];
        sections = lsections.toArray(sections);
        positionForSections = lpositionForSections.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan over the section start positions; the position is a header row only if it
        // starts a section.
        for (int cur : positionForSections) {
            if (cur == position)
                return true;
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // The section must be between 0 and sections.length - 1; there is no bounds check here.
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            // Any position outside the array falls back to section 0.
            return sectionForPositions[position];
        } catch (Exception ex) {
            return 0;
        }
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        RelativeLayout checkbox, search_header;
        TextView header_date, header_count, title, note, date, count;
        ImageView photo, video, star;
        CardView cardView;
        CircleImageView category;

        private SearchHolder(View view) {
            super(view);

            checkbox = view.findViewById(R.id.search_checkbox);
            search_header = view.findViewById(R.id.search_header);
            header_date = view.findViewById(R.id.search_header_date);
            header_count = view.findViewById(R.id.search_header_count);
            category = view.findViewById(R.id.search_category);
            title = view.findViewById(R.id.search_title);
            note = view.findViewById(R.id.search_note);
            date = view.findViewById(R.id.search_date);
            count = view.findViewById(R.id.search_count);
            cardView = view.findViewById(R.id.search_cardView);
            photo = view.findViewById(R.id.search_photo);
            video = view.findViewById(R.id.search_video);
            star = view.findViewById(R.id.search_star);

            // getAbsoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is
            // no longer bound to a row.
            itemView.setOnClickListener(v -> ((SearchActivity) context).SearchItemClick(getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                ((SearchActivity) context).SearchItemLongClick(getAbsoluteAdapterPosition());
                // Returning true consumes the long press, so no click fires after it.
                return true;
            });
        }
    }
}
