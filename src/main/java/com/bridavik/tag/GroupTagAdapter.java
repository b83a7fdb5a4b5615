/*
 * Shows diary entries in a RecyclerView grouped into year-month sections, with a header row at the
 * start of each section and a pinned header for the section at the top. setupSections builds three
 * parallel lookups from the current list: section labels, the first position of each section, and
 * the section of each position. It also counts the items in each section. Binding, the pinned
 * header and the SectionIndexer methods all read these lookups, so they must be rebuilt whenever
 * the list changes. Multi-selection is tracked by adapter position, and partial refreshes use the
 * string payloads "tag", "category", "section", "selection" and "unSelection".
 */
package com.bridavik.tag;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Clicks and long clicks on a row are sent to the hosting GroupTagActivity.
 */
public class GroupTagAdapter extends RecyclerView.Adapter<GroupTagAdapter.GroupHolder> implements SectionIndexer,
        PinnedHeaderGroupView.PinnedHeaderInterface  {

    private Context context;
    private RequestManager glide;
    private ArrayList<Diary> items;

    /**
     * Both display flags are read once in the constructor; a preference change only takes effect
     * in a new adapter.
     */
    private boolean isSelection, isShowBg, isShowStyle;
    /**
     * Keys are adapter positions, not diary IDs, and only selected positions are stored, so size()
     * is the selected count.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

    /**
     * Detached header views for the pinned header, created lazily in getPinnedHeaderView; they are
     * separate from the GroupHolder views of the same names.
     */
    private RelativeLayout headerView;
    private TextView group_header_date, group_header_count;

    /**
     * Parallel section tables from setupSections: sections[s] is the label of section s,
     * positionForSections[s] is its first position, and sectionForPositions[p] is the section of
     * position p.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    /**
     * Item count per section, indexed like sections.
     */
    private ArrayList<Integer> sectionItemCount = new ArrayList<>();

    /**
     * Thumbnail size in pixels (98dp by 73.5dp), passed to the image loader on every bind.
     */
    private int itemWidth, itemHeight;

    public GroupTagAdapter(Context context, RequestManager glide, ArrayList<Diary> items) {
        this.context = context;
        this.glide = glide;
        this.items = items;
        // Stable IDs come from getItemId, so each diary ID should appear only once in the list.
        this.setHasStableIds(true);

        isShowBg = Utils.isShowBg("tag");
        isShowStyle = Utils.isShowStyle("tag");

        itemWidth = Utils.dp2px(98f);
        itemHeight = Utils.dp2px(73.5f);

        // Runs last because it reads items, which is assigned above.
        setupSections();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_tag_item, null);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupHolder holder, final int position) {

        // A full bind sets every part of the row; the payload overload below refreshes single
        // parts with the same code.
        final Diary diary = items.get(position);

        String html = HtmlUtils.getDiaryHtml(diary);

        // Fills the card's photo, video marker and photo count from the images found in the diary
        // HTML.
        HtmlUtils.setListImageView(html, glide,
                holder.group_cardView, holder.group_photo, holder.group_video, holder.group_photo_count,
                4, itemWidth, itemHeight);

        holder.group_day.setText(Utils.doubleString(diary.getDay()));
        int week = getWeek(diary);
        // Colors the day number by weekday, with holidays overriding it when that preference is
        // on.
        SetDiaryDayOfWeek(diary, week, holder.group_day);

        // isShowStyle picks styled spans over plain text for both title and note.
        holder.group_title.setText(isShowStyle ? HtmlUtils.getTitleSpan(context, diary.getTitle()) : HtmlUtils.getTitleStr(context, diary.getTitle()));
        holder.group_note.setText(isShowStyle ? HtmlUtils.getSpanFromHtml(context, html) : HtmlUtils.getStringFromHtml(context, html));

        // The category is read from the database on every bind, and its drawable is resolved by
        // name at runtime.
        Category c = Utils.db.getDiaryCategory(diary.getID());
        int resID = context.getResources().getIdentifier(c.getCategoryImage(), "drawable", context.getPackageName());
        holder.group_category.setImageResource(resID);
        holder.group_category.setSolidColor(c.getCategoryColor());
        holder.group_category.setColorFilter(ContextCompat.getColor(context, R.color.white_black), PorterDuff.Mode.SRC_IN);

        // The tag string is split on the separator, and the first piece is dropped; for example
        // "―a―b" splits into "", "a", "b" and is shown as "a, b".
        String tagString = HtmlUtils.getTagString(diary);
        StringBuilder tag = new StringBuilder();
        if (!TextUtils.isEmpty(tagString)) {
            ArrayList<String> t = new ArrayList<>();
            String[] arr = tagString.split("―");
            t.addAll(Arrays.asList(arr).subList(1, arr.length));
            for (int i=0; i<t.size(); i++) {
                tag.append(tagDealText(t.get(i)));
                if (i < (t.size() - 1)) tag.append(", ");
            }
        }
        holder.group_tag.setText(tag.toString());

        // A resource of 0 removes the background when backgrounds are turned off.
        holder.group_checkbox.setBackgroundResource(isShowBg ? Utils.getBgColorRes(context, diary) : 0);

        // A row looks selected only while selection mode is on and its position is in the selected
        // set.
        holder.group_container.setSelected(isSelection && getSelectedIds().get(position));

        // Only the first row of each section shows the header, with the month label and the
        // section's item count. At position 0 the header keeps its space but is invisible; other
        // rows collapse it with GONE.
        if (isSectionHeaderView(position)) {
            String header_date = getSections()[getSectionForPosition(position)].toString();
            holder.group_header_date.setText(header_date);
            holder.group_header_count.setText(String.valueOf(sectionItemCount.get(getSectionForPosition(position))));
            holder.group_header.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.group_header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView may merge several payloads into one list; with none it asks for a full
        // bind. Each known string refreshes only its part, and unknown payloads are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object object : payloads) {
                if (object instanceof String) {
                    String payload = (String) object;

                    if (TextUtils.equals(payload, "tag")) {
                        String tagString = HtmlUtils.getTagString(items.get(position));
                        StringBuilder tag = new StringBuilder();
                        if (!TextUtils.isEmpty(tagString)) {
                            ArrayList<String> t = new ArrayList<>();
                            String[] arr = tagString.split("―");
                            t.addAll(Arrays.asList(arr).subList(1, arr.length));
                            for (int i=0; i<t.size(); i++) {
                                tag.append(tagDealText(t.get(i)));
                                if (i < (t.size() - 1)) tag.append(", ");
                            }
                        }
                        holder.group_tag.setText(tag.toString());
                    } else if (TextUtils.equals(payload, "category")) {
                        Diary diary = items.get(position);
                        Category c = Utils.db.getDiaryCategory(diary.getID());
                        int resID = context.getResources().getIdentifier(c.getCategoryImage(), "drawable", context.getPackageName());
                        holder.group_category.setImageResource(resID);
                        holder.group_category.setSolidColor(c.getCategoryColor());
                    } else if (TextUtils.equals(payload, "section")) {
                        if (isSectionHeaderView(position)) {
                            String header_date = getSections()[getSectionForPosition(position)].toString();
                            holder.group_header_date.setText(header_date);
                            holder.group_header_count.setText(String.valueOf(sectionItemCount.get(getSectionForPosition(position))));
                            holder.group_header.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            holder.group_header.setVisibility(View.GONE);
                        }
                    } else if (TextUtils.equals(payload, "selection")) {
                        holder.group_container.setSelected(isSelection && getSelectedIds().get(position));
                    } else if (TextUtils.equals(payload, "unSelection")) {
                        // Clears the look unconditionally, so it still works after initSelection
                        // has turned selection mode off.
                        holder.group_container.setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Diary getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The diary's ID serves as the stable ID enabled in the constructor.
        return getItem(position).getID();
    }

    /**
     * Replaces the list and rebuilds the section tables before the full refresh, so the rebind
     * reads tables that match the new list.
     */
    public void swapData(ArrayList<Diary> data) {
        this.setItems(data);
        notifyDataSectionChanged();
    }

    /**
     * Use after changing the list in place; without setupSections, binding would read section
     * tables from the old list.
     */
    public void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    public void groupTagItemChanged() {
        // Rebinds only the tag text of every row.
        notifyItemRangeChanged(0, getItemCount(), "tag");
    }

    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    public List<Diary> getItems() {
        return items;
    }

    public void setSelection(boolean selection) {
        isSelection = selection;
    }

    public boolean isSelection() {
        return isSelection;
    }

    /**
     * Starts with a new empty set rather than clearing the old one.
     */
    private void initSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a missing key, so an unselected position
        // becomes selected.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            // Unselected positions are deleted rather than stored as false, which keeps
            // getSelectedCount equal to the number of selected rows.
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position, "selection");
    }

    /**
     * True selects every position from 0 to size-1, and false leaves the set empty; either way
     * every row rebinds its selected state.
     */
    public void allSelection(boolean value) {
        selectedItemIds = new SparseBooleanArray();
        if (value) {
            for (int i = 0; i < items.size(); i++) {
                selectedItemIds.put(i, value);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    public void selectedItemRemoved() {
        // Keys are stored in ascending order, so walking from the last index removes the highest
        // positions first and keeps lower ones valid. With 1 and 3 selected, 3 is removed and then
        // 1; in ascending order, removing 1 first would shift the old row 4 into position 3.
        for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
            int key = getSelectedIds().keyAt(i);
            items.remove(key);
            notifyItemRemoved(key);
        }
        // After removal a row may start or stop a section, so the tables are rebuilt and every
        // remaining row rebinds its header.
        setupSections();
        notifyItemRangeChanged(0, getItemCount(), "section");
    }

    public void selectedTagChanged() {
        // Refreshes the tag text of each selected position.
        for (int i=0; i<getSelectedIds().size(); i++) notifyItemChanged( getSelectedIds().keyAt(i), "tag" );
    }

    public void selectedCategoryChanged() {
        for (int i=0; i<getSelectedIds().size(); i++) notifyItemChanged( getSelectedIds().keyAt(i), "category" );
    }

    public void unSelectionItemChanged() {
        // The refresh is queued before the reset, and the "unSelection" branch clears the look
        // without reading isSelection or the selected set.
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }

    private int getWeek(Diary item) {
        Calendar calendar = new GregorianCalendar();
        // Calendar months are zero-based, hence the minus one; a non-numeric year, month or day
        // throws NumberFormatException.
        calendar.set(Integer.parseInt(item.getYear()), Integer.parseInt(item.getMonth())-1, Integer.parseInt(item.getDay()));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private void SetDiaryDayOfWeek(Diary item, int week, TextView textView) {
        // Sunday is red, Saturday is blue and other days use the default text color.
        switch (week) {
            case Calendar.SUNDAY:
                textView.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                break;
            case Calendar.SATURDAY:
                textView.setTextColor(ContextCompat.getColor(context, R.color.blue_c));
                break;
            default:
                textView.setTextColor(ContextCompat.getColor(context, R.color.black_01));
        }
        // When the holiday preference is on, a date listed in Utils.holidaysDate turns red
        // whatever its weekday; a holiday entry matches if it contains the diary's date string.
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            String diaryDate = Utils.getDiaryDate(item);
            if (!Utils.holidaysDate.isEmpty()) {
                for (String date : Utils.holidaysDate) {
                    if (date.contains(diaryDate)) {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.red_c));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Tags over 23 characters are cut to their first 20 plus "...", so a 25-character tag shows as
     * 23 characters; a tag of exactly 23 is kept whole. A null or empty tag becomes "".
     */
    private String tagDealText(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.length() > 23) tag = tag.substring(0, 20) + "...";
        } else {
            tag = "";
        }
        return tag;
    }

    private String getTagOperator() {
        // Picks the word that joins tag conditions from the "tagOperator" preference: OR when
        // true, AND otherwise.
        return Utils.pref.getBoolean("tagOperator", false) ? " OR " : " AND ";
    }

    /*
     * View Holder Item View 정의
     */
    public class GroupHolder extends RecyclerView.ViewHolder {
        /**
         * group_container holds the view with id group_frame, and group_checkbox the view with id
         * group_container.
         */
        RelativeLayout group_header, group_checkbox;
        FrameLayout group_container;
        CardView group_cardView;
        ImageView group_photo, group_video;
        TextView group_photo_count, group_header_date, group_header_count,
                group_day, group_title, group_note, group_tag;
        CircleImageView group_category;

        public GroupHolder(View v) {
            super(v);
            group_header = v.findViewById(R.id.group_header);
            group_header_date = v.findViewById(R.id.group_header_date);
            group_header_count = v.findViewById(R.id.group_header_count);
            group_container = v.findViewById(R.id.group_frame);
            group_checkbox = v.findViewById(R.id.group_container);
            group_cardView = v.findViewById(R.id.group_cardView);
            group_photo = v.findViewById(R.id.group_photo);
            group_photo_count = v.findViewById(R.id.group_photo_count);
            group_video = v.findViewById(R.id.group_video);
            group_day = v.findViewById(R.id.group_day);
            group_category = v.findViewById(R.id.group_category);
            group_title = v.findViewById(R.id.group_title);
            group_note = v.findViewById(R.id.group_note);
            group_tag = v.findViewById(R.id.group_tag);

            ThemeUtils.lightingColorFilter(group_photo);

            // The cast requires the adapter's context to be a GroupTagActivity, or a click throws
            // ClassCastException. The position is read when the click happens, so it follows moves
            // and removals.
            v.setOnClickListener(v1 -> ((GroupTagActivity) context).GroupTagItemClick(getAbsoluteAdapterPosition()));
            v.setOnLongClickListener(v12 -> {
                ((GroupTagActivity) context).GroupTagItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }

    /**
     * PinnedHeaderInterface
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // 2: header pushed up by the next section, 0: header visible
        return isSectionHeaderView(position + 1) ? 2 : 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // The header layout is inflated once and reused; each call only updates its texts.
        if (headerView == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.group_tag_item, null);
            headerView = v.findViewById(R.id.group_header);
            group_header_date = v.findViewById(R.id.group_header_date);
            group_header_count = v.findViewById(R.id.group_header_count);
        }
        // With an empty list the section tables are empty, so the header is returned without new
        // text rather than indexing an empty array.
        if (!items.isEmpty()) {
            String header_date = getSections()[getSectionForPosition(position)].toString();
            group_header_date.setText(header_date);
            group_header_count.setText(String.valueOf(sectionItemCount.get(getSectionForPosition(position))));
        }
        return headerView;
    }

    /**
     * SectionIndexer
     */
    private void setupSections() {
        // Groups consecutive items by the year-month string from DateUtils.format, so the list
        // must already be ordered for each month to form one section. For months Jan, Jan, Feb:
        // sections [Jan, Feb], positionForSections [0, 2], sectionForPositions [0, 0, 1], counts
        // [2, 1].
        List<String> mSectionsArr = new ArrayList<>();
        List<Integer> mPositionList = new ArrayList<>();
        int mPosition = 0;

        sectionForPositions = new int[items.size()];
        String lastString = null;
        for (Diary item : items) {
            String currentString = DateUtils.format(item.getYear(), item.getMonth()); // 중복방지 작업
            // A new section starts at the first item and wherever the month differs from the item
            // just before it; a month that comes back later gets a second section.
            if (lastString == null || !lastString.equals(currentString)) {
                mSectionsArr.add(currentString);
                mPositionList.add(mPosition);
            }
            // The newest section index, so every item maps to the section that contains it.
            sectionForPositions[mPosition] = mSectionsArr.size() - 1;
            mPosition++;
            lastString = currentString;
        }

        sections = new String[mSectionsArr.size()];
        positionForSections = new Integer[mPositionList.size()];

        sections = mSectionsArr.toArray(sections);
        positionForSections = mPositionList.toArray(positionForSections);

        // count each
        sectionItemCount = new ArrayList<>();
        // Each count is the gap to the next section's start, and the last section counts up to
        // mPosition, which by then equals the list size.
        for (int i=0; i<mPositionList.size(); i++) {
            if (i < mPositionList.size() - 1) {
                sectionItemCount.add(mPositionList.get(i + 1) - mPositionList.get(i));
            } else {
                sectionItemCount.add(mPosition - mPositionList.get(i));
            }
        }
    }

    /**
     * A linear scan of section starts, run on every bind and pinned-header query.
     */
    private boolean isSectionHeaderView(int position) {
        for (Integer pos : positionForSections) {
            if (pos == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside the sections throws ArrayIndexOutOfBoundsException.
        return positionForSections[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Any position outside the table, such as -1 or any position on an empty list, maps to
        // section 0 through the catch.
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }
}
