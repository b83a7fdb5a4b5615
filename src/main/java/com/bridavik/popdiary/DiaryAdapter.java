/*
 * Binds a list of diary entries to RecyclerView rows, grouping consecutive entries that share a
 * date into sections. Those sections drive the per-day row header, the pinned header and the
 * SectionIndexer lookups. onBindViewHolder stores the entry being bound in the diary field before
 * calling setNoteStr and getPhotoCount, which read that field, so those helpers give correct
 * results only during a bind. setupSections must run again whenever items change, as swapData and
 * notifyDataSectionChanged do, so the three section arrays stay in step with the list. In
 * check-list mode, selection is a position-keyed set that can be toggled, filled or cleared, and
 * row taps and long presses are passed to the hosting POPdiary activity.
 */
package com.bridavik.popdiary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NonConstantResourceId")
public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.DiaryHolder> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {

    /**
     * When true, rows whose position is in mSelectedItemIds get the selected background;
     * setCheckList only changes the flag, so rows already bound repaint on their next bind.
     */
    boolean isCheckList = false;
    /**
     * Static map from adapter position to the header view bound at that position; filled in
     * onBindViewHolder and replaced with an empty map in notifyDataSectionChanged.
     */
    public static SparseArray<View> views = new SparseArray<>();
    private Context c;
    private RequestManager glide;
    private ArrayList<Diary> items;
    /**
     * Entry currently being bound, shared with setNoteStr and getPhotoCount.
     */
    private Diary diary;

    private int photoSize;
    private SimpleDateFormat sdfYMD;

    private LinearLayout headerView;
    private TextView list_day, list_week;
    /**
     * Read from the MONTHLY_TIMELINE preference here and again in swapData; when false,
     * getPinnedHeaderView reports the visible year and month to the activity.
     */
    private boolean isMonthly;
    /**
     * Three parallel views of the sections: sections holds each section's date,
     * positionForSections holds the first item position of each section, and sectionForPositions
     * holds the section index of each item.
     */
    private String sections[] = null;
    private Integer positionForSections[] = null;
    private int sectionForPositions[] = null;

    private SparseBooleanArray mSelectedItemIds;

    public DiaryAdapter(Context c, RequestManager g, ArrayList<Diary> items) {
        this.c = c;
        this.glide = g;
        this.items = items;

        photoSize = Utils.dp2px(76.0F);
        sdfYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", false);

        mSelectedItemIds = new SparseBooleanArray();
        setupSections();
    }

    @NonNull
    @Override
    public DiaryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the layout parameters on the root of list_item are
        // not applied.
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item,null);
        DiaryHolder itemHolder = new DiaryHolder(item);
        return itemHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final DiaryHolder holder, int position) {
        // Media preference order: the primary photo, then the video, then audio; with none of them
        // the thumbnail card is hidden.
        String p = PathUtils.getPrimaryPath(diary = items.get(position));
        if(!TextUtils.isEmpty(p)) {
            /** Grid or List Image **/
            if (new File(PathUtils.DIRECTORY_PHOTO + p).exists()) {
                glide.load(PathUtils.DIRECTORY_PHOTO + p)
                        .apply(new RequestOptions().centerCrop().error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in)).into(holder.list_photo);
            } else {
                // The photo path is set but the file is gone, so a placeholder is shown; clearing
                // Glide first stops a pending load from a recycled holder replacing it.
                holder.list_photo.setAdjustViewBounds(true);
                holder.list_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                glide.clear(holder.list_photo);
                holder.list_photo.setImageResource(R.drawable.ic_no_photo_list);
                holder.list_photo.setBackgroundResource(R.drawable.photo_empty_list);
            }
            holder.list_cardView.setVisibility(View.VISIBLE);
            holder.list_video.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(diary.getVideoPath())) {

                if (new File(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath()).exists()) {
                    // Decodes a single frame of the video at the Utils.mInterval offset as a
                    // bitmap sized to the 76dp thumbnail.
                    glide.asBitmap().load(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath())
                            .apply(new RequestOptions().frame(Utils.mInterval).override(photoSize, photoSize).centerCrop()
                                    .error(R.drawable.rectangle_grey))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in)).into(holder.list_photo);
                    holder.list_cardView.setVisibility(View.VISIBLE);
                    holder.list_video.setVisibility(View.VISIBLE);
                } else {
                    // A video path whose file is missing hides the card altogether, unlike a
                    // missing photo, which gets a placeholder.
                    holder.list_cardView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(diary.getAudioName())) {
                    holder.list_photo.setAdjustViewBounds(true);
                    holder.list_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    glide.clear(holder.list_photo);
                    holder.list_photo.setImageResource(R.drawable.iv_audio);
                    holder.list_cardView.setVisibility(View.VISIBLE);
                    holder.list_video.setVisibility(View.GONE);
                } else {
                    holder.list_cardView.setVisibility(View.GONE);
                }
            }
        }
        ThemeUtils.applyDarkPhoto(holder.list_cardView);

        String diaryDay = Utils.getDiaryDate(diary);
        String colorName = TextUtils.isEmpty(diary.getTextColor()) ? "black" : diary.getTextColor();
        // The colour resource is looked up by name: a text colour of "black", which is also the
        // default, resolves to black_01.
        int colorId = c.getResources().getIdentifier(colorName + "_01","color", c.getPackageName());
        holder.list_title.setTextColor(ContextCompat.getColor(c,colorId));
        HtmlUtils.setHtmlTrim(holder.list_title, diary.getTitle());
        holder.list_note.setText(setNoteStr());

        holder.list_time.setText(diary.getTime());
        holder.list_betweenDay.setText(setBetweenDay(diaryDay));

        int weatherId = c.getResources().getIdentifier(diary.getWeather(), "drawable", c.getPackageName());
        holder.list_weather.setImageResource(weatherId);

        // Queries the database once for each bind to get the entry's category icon and colour.
        Category category = Utils.db.getDiaryCategory(diary.getID());
        int categoryId = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
        holder.list_category.setImageResource(categoryId);
        holder.list_category.setSolidColor(category.getCategoryColor());

        // Star value "1" shows the yellow star, "2" the red star, and any other value hides it.
        switch (diary.getStar()) {
            case "1":
                holder.list_star.setVisibility(View.VISIBLE);
                holder.list_star.setBackgroundResource(R.drawable.ic_star_yellow_m);
                break;
            case "2":
                holder.list_star.setVisibility(View.VISIBLE);
                holder.list_star.setBackgroundResource(R.drawable.ic_star_red_m);
                break;
            default:
                holder.list_star.setVisibility(View.GONE);
                break;
        }

        //사진이 둘 이상일때 목록뷰에서 photo_icon 설정
        int count = getPhotoCount();
        // Counts the filled photo slots and shows the extra ones: with 3 photos the label reads
        // "+2", and with 0 or 1 it is empty.
        if(count > 1) {
            holder.list_photo_count.setText("+" + (count -1));
        } else {
            holder.list_photo_count.setText("");
        }

        //리스트 항목 배경
        if(isCheckList && getSelectedIds().get(position)) {
            ThemeUtils.SelectedViewBackgroundColor(c, holder.list_checkbox);
        } else {
            holder.list_checkbox.setBackgroundResource(R.drawable.list_s);
        }

        // Only the first row of each date section shows the day number and weekday; the day is the
        // third dash-separated part of the yyyy-MM-dd date.
        if(isSectionHeaderView(position)) {
            holder.list_day.setText(diaryDay.split("-")[2]);
            String week = SetDiaryDayOfWeek(diaryDay, holder.list_day);
            holder.list_week.setText(week);

            views.put(position, holder.list_header);
            holder.list_header.setVisibility(View.VISIBLE);
            // The top divider separates sections and is left out for the very first row.
            if(position != 0) {
                holder.list_divider1.setVisibility(View.VISIBLE);
            } else {
                holder.list_divider1.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so rows in the same section
            // stay aligned with the header row.
            holder.list_header.setVisibility(View.INVISIBLE);
            holder.list_divider1.setVisibility(View.GONE);
        }
        // Only the last item shows the bottom divider.
        if(position == items.size() - 1) {
            holder.list_divider2.setVisibility(View.VISIBLE);
        } else {
            holder.list_divider2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DiaryHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this does a full bind; "darkPhoto" only reapplies the dark-mode photo
        // style and "titleUrl" only redraws the title, and any other payload is ignored.
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for(Object object : payloads) {
                if (object instanceof String) {
                    if (TextUtils.equals((String) object, "darkPhoto")) {
                        /*! DarkMode Photo View */
                        ThemeUtils.applyDarkPhoto(holder.list_cardView);
                    } else if(TextUtils.equals((String) object, "titleUrl")) {
                        Diary diary = items.get(position);
                        HtmlUtils.setHtmlTrim(holder.list_title, diary.getTitle());
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Diary getItem(int i) {
        return items.get(i);
    }

    private String setNoteStr() {
        String s[];
        if(!TextUtils.isEmpty(diary.getNotes())) {
            // Combined notes are split on a fixed marker, the part after the first marker is kept,
            // and that part is split into separate notes on a second separator character.
            s = diary.getNotes().split("\u3014\u2235\u3015")[1].split("\u2015");
        } else {
            // Without combined notes, the twelve separate note fields are used in order.
            s = new String[]{
                    diary.getNote_00(),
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
                    diary.getNote_11()
            };
        }

        String noteStr = getAllNote(s);
        // With no text notes, the row shows placeholder labels instead: the video label, the audio
        // label, or both joined by ", " when both media exist.
        if(TextUtils.isEmpty(noteStr)) {
            if(!TextUtils.isEmpty(diary.getVideoPath())) {
                noteStr = c.getString(R.string.profile_48);
            }
            if(!TextUtils.isEmpty(diary.getAudioName())) {
                if(!TextUtils.isEmpty(noteStr)) noteStr += ", ";
                noteStr += c.getString(R.string.memo_088);
            }
        }
        return noteStr;
    }

    /*! 메모들 중 빈 값이 아닌 것들을 이어 붙임 */
    private String getAllNote(String[] notes) {
        // Collapses each run of newlines to a single newline, trims the note and ends it with a
        // newline; for example, notes "a\n\n\nb", "" and "c " give "a\nb\nc\n".
        StringBuilder sBuilder = new StringBuilder();

        Pattern term = Pattern.compile("\n+");
        for(String note : notes) {
            if(!TextUtils.isEmpty(note)) {
                Matcher matcher = term.matcher(note);
                note = matcher.replaceAll("\n").trim();
                sBuilder.append(note).append("\n");
            }
        }
        return sBuilder.toString();
    }

    private int getPhotoCount() {
        int value = 0;
        // Counts only the eleven photograph fields; an empty or null slot is not counted.
        String[] p = {
                diary.getPhotograph_01(), diary.getPhotograph_02(), diary.getPhotograph_03(),
                diary.getPhotograph_04(), diary.getPhotograph_05(), diary.getPhotograph_06(),
                diary.getPhotograph_07(), diary.getPhotograph_08(), diary.getPhotograph_09(),
                diary.getPhotograph_10(), diary.getPhotograph_11()
        };

        for (String s : p) {
            if(!TextUtils.isEmpty(s)) value++;
        }
        return value;
    }

    /**
     * Parses the yyyy-MM-dd date, colours the day label and returns the weekday name; a date that
     * fails to parse gives "***" and leaves the colour unchanged.
     */
    private String SetDiaryDayOfWeek(String diaryDay, TextView list_day) {
        //diary 요일 알고, 색으로 표시
        Date mDate;
        try {
            mDate = sdfYMD.parse(diaryDay);
        } catch (ParseException e) {
            return "***";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);

        int colorId;
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday is red,
        // Saturday blue and weekdays black.
        int week = cal.get(Calendar.DAY_OF_WEEK);
        switch (week) {
            case 1:
                colorId = R.color.red_c; break;
            case 7:
                colorId = R.color.blue_c; break;
            default:
                colorId = R.color.black_01; break;
        }
        // With the HOLIDAY preference on, a date found in any of the three holiday lists also
        // turns red; each list is checked only while the colour is not yet red, so the first match
        // ends the search.
        if(Utils.pref.getBoolean("HOLIDAY", false)) {
            if(colorId != R.color.red_c) {
                if(!Utils.koholidaysDate.isEmpty()) {
                    for (int j = 0; j < Utils.koholidaysDate.size(); j++) {
                        if (diaryDay.equals(Utils.koholidaysDate.get(j))) {
                            colorId = R.color.red_c;
                            break;
                        }
                    }
                }
            }
            if(colorId != R.color.red_c) {
                if(!Utils.jaholidaysDate.isEmpty()) {
                    for (int j = 0; j < Utils.jaholidaysDate.size(); j++) {
                        if (diaryDay.equals(Utils.jaholidaysDate.get(j))) {
                            colorId = R.color.red_c;
                            break;
                        }
                    }
                }
            }
            if(colorId != R.color.red_c) {
                if(!Utils.holidaysDate.isEmpty()) {
                    for (int j = 0; j < Utils.holidaysDate.size(); j++) {
                        if (diaryDay.equals(Utils.holidaysDate.get(j))) {
                            colorId = R.color.red_c;
                            break;
                        }
                    }
                }
            }
        }

        list_day.setTextColor(ContextCompat.getColor(c, colorId));

        String diaryWeek; //요일
        // PathUtils.Week is indexed by weekday from 0 for Sunday, with column 0 for "ko", 1 for
        // "ja" and 2 for every other language.
        switch (Utils.language) {
            case "ko":
                diaryWeek = PathUtils.Week[week-1][0];
                break;
            case "ja":
                diaryWeek = PathUtils.Week[week-1][1];
                break;
            default:
                diaryWeek = PathUtils.Week[week-1][2];
                break;
        }
        return diaryWeek;
    }

    private String setBetweenDay(String diaryDay) {
        Calendar readDay = Calendar.getInstance();
        long ONE_DAY = 24 * 60 * 60 * 1000;

        Date d1 = null;
        Date d2 = null;

        try {
            d2 = sdfYMD.parse(diaryDay);
            // Formatting today and parsing it back drops the time of day, so both dates fall at
            // midnight.
            d1 = sdfYMD.parse(sdfYMD.format(readDay.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /**** 날짜 차이 계산 ****/
        long mCalDate = d1.getTime() - d2.getTime();
        // Rounding absorbs days that are not exactly 24 hours long; for an entry two days in the
        // past the difference is about 2 × 86,400,000 ms, which gives 2.
        int mByDay = (int) Math.round((double) mCalDate / ONE_DAY);

        String betweenDay;
        // Past dates give positive values and future dates negative ones: above 1 uses the "days
        // ago" format with the count, 1, 0 and -1 have their own strings, and below -1 uses the
        // other format with the count made positive, for example 3 for -3.
        if(mByDay > 1) {
            betweenDay = String.format(Locale.US, c.getString(R.string.time_08), mByDay);
        } else if(mByDay == 1) {
            betweenDay = c.getString(R.string.time_10);
        } else if(mByDay == 0) {
            betweenDay = c.getString(R.string.time_11);
        } else if(mByDay == -1) {
            betweenDay = c.getString(R.string.time_12);
        } else {
            betweenDay = String.format(Locale.US, c.getString(R.string.time_09), (-1 * mByDay));
        }
        return betweenDay;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void swapData(ArrayList<Diary>diaries) {
        // Rereads the monthly preference so a changed setting takes effect along with the new
        // data.
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", false);
        setItems(diaries);
        notifyDataSectionChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataSectionChanged() {
        // Header positions recorded in views go stale once sections change, so the map is replaced
        // before the rebind.
        views = new SparseArray<>();
        setupSections();
        notifyDataSetChanged();
    }
    public void darkPhotoChanged() {
        // Sends a payload so only the photo styling is refreshed, not a full rebind of every row.
        notifyItemRangeChanged(0, getItemCount(), "darkPhoto");
    }
    public void urlChanged() {
        notifyItemRangeChanged(0, getItemCount(), "titleUrl");
    }
    public void setCheckList(boolean isCheckList) {
        this.isCheckList = isCheckList;
    }
    public ArrayList<Diary> getItems() {
        return items;
    }
    public void setItems(ArrayList<Diary> dates) { items = dates;    }

    public void remove(Diary diary) {
        // Only drops the entry from the list; the section arrays and selected positions are
        // updated only when a caller runs notifyDataSectionChanged or initSelection.
        items.remove(diary);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void initSelection() {
        // Clears every selection and also rebuilds the sections before a full refresh.
        mSelectedItemIds = new SparseBooleanArray();
        notifyDataSectionChanged();
    }

    public void toggleSelection(int position) {
        // A position with no stored value reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemIds.put(position, value);
        } else {
            // Unselected positions are deleted rather than stored as false, so getSelectedCount
            // equals the number of selected rows.
            mSelectedItemIds.delete(position);
        }
        notifyItemChanged(position);
    }

    /** Selected all list **/
    @SuppressLint("NotifyDataSetChanged")
    public void allSelection(boolean isChecked){
        // Either marks every position from 0 to items.size() - 1 as selected or leaves the set
        // empty.
        mSelectedItemIds = new SparseBooleanArray();
        if(isChecked) {
            for (int i = 0; i < items.size(); i++) {
                mSelectedItemIds.put(i, isChecked);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemIds;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the next row starts a new date section, which is when the pinned header
        // meets the next section header, and 0 otherwise.
        if(isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // The pinned header is inflated once from a detached list_item layout and then reused,
        // with only its text and colour updated on each call.
        if(headerView == null) {
            View view = LayoutInflater.from(c).inflate(R.layout.list_item, null);
            headerView = view.findViewById(R.id.list_header);
            list_day = view.findViewById(R.id.list_day);
            list_week = view.findViewById(R.id.list_week);
        }
        if(!items.isEmpty()) {
            // Uses the date of the section that contains the position; getSectionForPosition falls
            // back to section 0 for an out-of-range position.
            String diaryDay = getSections()[getSectionForPosition(position)].toString();
            String inp_week = SetDiaryDayOfWeek(diaryDay, list_day);

            list_day.setText(diaryDay.split("-")[2]);
            list_week.setText(inp_week);
            if(!isMonthly) {
                String gridDate_year = diaryDay.split("-")[0];
                String gridDate_month = diaryDay.split("-")[1];
                ((POPdiary)c).UpdateListTimeLineHeader(gridDate_year, gridDate_month);
            }
        }
        return headerView;
    }

    /**
     * Walks the items in order and opens a new section each time the date differs from the
     * previous item; for dates A, A, B this gives sections [A, B], positionForSections [0, 2] and
     * sectionForPositions [0, 0, 1]. A date that appears again later in the list starts a second
     * section.
     */
    public void setupSections() {
        List<String> sectionList = new ArrayList<>();
        List<Integer> sectionForPositionList = new ArrayList<>();
        sectionForPositions = new int[items.size()];

        String day;
        String tempDay = null;
        int i = 0;
        for(Diary diary : items) {
            day = Utils.getDiaryDate(diary);
            if(tempDay == null || !tempDay.equals(day)) {
                sectionList.add(day);
                sectionForPositionList.add(i);
            }
            sectionForPositions[i] = sectionList.size() - 1;
            tempDay = day;
            i++;
        }
        sections = new String[sectionList.size()];
        positionForSections = new Integer[sectionForPositionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = sectionForPositionList.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan of the section start positions; a position past the end, as checked by
        // getPinnedHeaderState, is simply not found.
        for (Integer j : positionForSections) {
            if (j == position) return true;
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int i) {
        return positionForSections[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        try {
            // Any index outside the array, such as after the list shrinks and before setupSections
            // runs, returns section 0.
            return sectionForPositions[i];
        } catch (Exception e) {
            return 0;
        }
    }

    public class DiaryHolder extends RecyclerView.ViewHolder{
        LinearLayout list_checkbox, list_header;
        TextView list_day, list_week, list_time, list_title, list_note,
                list_betweenDay, list_photo_count;
        ImageView list_photo, list_weather, list_video, list_star, list_divider1, list_divider2;
        CircleImageView list_category;
        CardView list_cardView;

        private DiaryHolder(@NonNull View view) {
            super(view);
            list_checkbox = view.findViewById(R.id.list_check);
            list_header = view.findViewById(R.id.list_header);
            list_day = view.findViewById(R.id.list_day);
            list_week = view.findViewById(R.id.list_week);
            list_time = view.findViewById(R.id.list_time);
            list_title = view.findViewById(R.id.list_title);
            list_note = view.findViewById(R.id.list_note);
            list_betweenDay = view.findViewById(R.id.list_betweenDay);
            list_weather = view.findViewById(R.id.list_weather);
            list_category = view.findViewById(R.id.list_category);
            list_cardView = view.findViewById(R.id.list_cardView);
            list_photo = view.findViewById(R.id.list_photo);
            list_photo_count = view.findViewById(R.id.list_photo_count);
            list_video = view.findViewById(R.id.list_video);
            list_star = view.findViewById(R.id.list_star);
            list_divider1 = view.findViewById(R.id.list_divider1);
            list_divider2 = view.findViewById(R.id.list_divider2);

            // Clicks and long clicks pass the holder's current adapter position to the activity,
            // and the long click is consumed by returning true.
            itemView.setOnClickListener(v -> ((POPdiary)c).DiaryItemClick(getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(view1 -> {
                ((POPdiary)c).DiaryItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }
}
