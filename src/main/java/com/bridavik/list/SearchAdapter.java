/*
 * Binds diary search results to RecyclerView rows. Each row gets a media thumbnail, a title and
 * note with the current search input highlighted, a date plus a relative-day phrase, a category
 * icon and colour, a star mark and an optional background. The search text (setInput) and the mode
 * (setFNote) are read at bind time, so set them before swapData or any notify call.
 * Multi-selection is kept as adapter positions in a SparseBooleanArray. Partial rebinds use the
 * string payloads "selection", "unSelection" and "category" to refresh only that part of a row.
 */
package com.bridavik.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HolidayUtils;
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

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {
    private Context c;
    private RequestManager glide;
    private ArrayList<Diary> items;
    /**
     * Shared per-bind state: onBindViewHolder stores the row's diary here, and setDateStr,
     * setBetweenday and SetDiaryDayOfWeek read it, so those helpers describe whichever row was
     * bound last.
     */
    private Diary diary;
    private boolean isShowStyle, isShowBg;
    boolean isSelection = false;
    /**
     * Parses dates built as year, month and day joined by underscores; Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    private SimpleDateFormat df_diffYMD;
    /**
     * Thumbnail size, 78dp converted to pixels once and passed to setListImageView on every bind.
     */
    private int w, h;
    /**
     * Keys are adapter positions, not diary ids, and only true entries are stored because
     * selectView deletes on false. Any insert or removal shifts positions, so the keys go stale.
     */
    private SparseBooleanArray selectedItemIds;
    private String input = "";
    /**
     * Search mode; any value other than 1 or 2 takes the default branch in onBindViewHolder.
     */
    private int f_note = 0;

    public class SearchHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        RelativeLayout container;
        CircleImageView category;
        TextView title, note, date;
        ImageView photo, video, star;
        CardView cardView;

        private SearchHolder(View itemView) {
            super(itemView);

            frame = (FrameLayout) itemView.findViewById(R.id.search_frame);
            container = itemView.findViewById(R.id.search_container);
            category = itemView.findViewById(R.id.search_category);
            title = itemView.findViewById(R.id.search_title);
            note = itemView.findViewById(R.id.search_note);
            date = itemView.findViewById(R.id.search_date);
            cardView = itemView.findViewById(R.id.search_cardView);
            photo = itemView.findViewById(R.id.search_photo);
            video = itemView.findViewById(R.id.search_video);
            star = itemView.findViewById(R.id.search_star);

            // 다이어리 이미지 썸네일 색상 체인지
            ThemeUtils.lightingColorFilter(photo);

            // Clicks report the absolute adapter position to the host, so c must be a
            // SearchActivity or the cast throws ClassCastException.
            itemView.setOnClickListener(v -> ((SearchActivity) c).SearchItemClick(getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                ((SearchActivity) c).SearchItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }

    public SearchAdapter(Context c, RequestManager glide, ArrayList<Diary> items) {
        this.c = c;
        this.glide = glide;
        this.items = items;
        // Stable ids come from getItemId, which returns the diary's database ID, so IDs must be
        // unique within the list.
        setHasStableIds(true);

        df_diffYMD = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        // Both display flags are read once here, so a settings change takes effect only with a new
        // adapter.
        isShowBg = Utils.isShowBg("search");
        isShowStyle = Utils.isShowStyle("search");
        w = Utils.dp2px(78.0F);
        h = Utils.dp2px(78.0F);
        selectedItemIds = new SparseBooleanArray();
    }

    @NonNull
    @Override
    public SearchAdapter.SearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's layout_ attributes are not resolved against
        // the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, null);
        return new SearchHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHolder holder, int position) {
        // Also refreshes the shared diary field used by the date helpers called later in this
        // bind.
        diary = items.get(position);
        String html = HtmlUtils.getDiaryHtml(diary);

        // Thumb
        HtmlUtils.setListImageView(html, glide, holder.cardView, holder.photo, holder.video, null, 1, w, h);

        // Contents
        switch (f_note) {
            // Mode 0 and unknown modes highlight the input in both title and note. Case 1
            // highlights only the title. Case 2 builds the title from the HTML body and highlights
            // only the note.
            default:
                // isShowStyle picks styled span text; otherwise the plain-string variants are
                // used.
                if (isShowStyle) {
                    setDecoSpannableString(holder.title, diary.getTitle());
                    setDecoText(holder.note, SpannableString.valueOf(HtmlUtils.getSpanFromHtml(c, html)));
                } else {
                    setDecoString(holder.title, diary.getTitle());
                    setDecoText(holder.note, HtmlUtils.getStringFromHtml(c, html));
                }
                break;
            case 1:
                if (isShowStyle) {
                    setDecoSpannableString(holder.title, diary.getTitle());
                    holder.note.setText(HtmlUtils.getSpanFromHtml(c, html));
                } else {
                    setDecoString(holder.title, diary.getTitle());
                    holder.note.setText(HtmlUtils.getStringFromHtml(c, html));
                }
                break;
            case 2:
                if (isShowStyle) {
                    holder.title.setText(HtmlUtils.getTitleSpan(c, html));
                    setDecoText(holder.note, SpannableString.valueOf(HtmlUtils.getSpanFromHtml(c, html)));
                } else {
                    holder.title.setText(HtmlUtils.getTitleStr(c, html));
                    setDecoText(holder.note, HtmlUtils.getStringFromHtml(c, html));
                }
                break;
        }

        // 날짜
        holder.date.setText(setDateStr());

        // 카테고리
        Category category = Utils.db.getDiaryCategory(diary.getID());
        // The drawable is looked up by the name stored on the category; getIdentifier returns 0
        // when no such drawable exists.
        int id = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
        holder.category.setSolidColor(category.getCategoryColor());
        holder.category.setImageResource(id);

        // 스타 표시
        switch (diary.getStar()) {
            // "1" shows the yellow star and "2" the red one; anything else hides it. A switch on a
            // null String throws NullPointerException.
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

        // 배경색 표시
        holder.container.setBackgroundResource(isShowBg
                ? Utils.getBgColorRes(c, diary)
                : 0);

        // 멀티 선택 표시
        holder.frame.setSelected(isSelection && getSelectedIds().get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the whole row is rebound. Otherwise only recognised String payloads are
        // applied and the rest is left untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    String data = (String) payload;
                    if (TextUtils.equals(data, "category")) {
                        // This local diary shadows the field, so a partial category rebind leaves
                        // the shared diary field unchanged.
                        Diary diary = items.get(position);
                        // 카테고리
                        Category category = Utils.db.getDiaryCategory(diary.getID());
                        int id = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
                        holder.category.setImageResource(id);
                        holder.category.setSolidColor(category.getCategoryColor());
                    } else if (TextUtils.equals(data, "selection")) {
                        holder.frame.setSelected(isSelection && getSelectedIds().get(position));
                    } else if (TextUtils.equals(data, "unSelection")) {
                        // Clears the highlight without consulting selectedItemIds, so it works
                        // even after the set has been reset.
                        holder.frame.setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public Diary getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getID();
    }

    /**
     * Returns the database photo count for a year and month as a string.
     */
    private String getDiaryCount(String diaryYear, String diaryMonth) {
        return String.valueOf(Utils.db.getDiaryPhotoCount(diaryYear, diaryMonth));
    }

    /**
     * Text starting with "<html><body>" is parsed as HTML, trimmed and given one trailing space.
     * Any other text is trimmed and set as-is.
     */
    private void setHtmlTrim(TextView textView, String html) {
        if (html.startsWith("<html><body>")) {
            SpannableStringBuilder builder = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(c, html)));
            builder.append(" ");
            textView.setText(builder);
        } else {
            textView.setText(html.trim());
        }
    }

    /**
     * Non-empty notes yield the text before the first "〔∵〕" separator, so "Trip〔∵〕Beach" gives
     * "Trip". Empty or null notes fall back to the trimmed title.
     */
    private String getTitleStr(Diary diary) {
        String title;
        if (!TextUtils.isEmpty(diary.getNotes()))
            title = diary.getNotes().split("〔∵〕")[0].trim();
        else
            title = diary.getTitle().trim();

        return title;
    }

    /**
     * Gives every occurrence of the current input a translucent yellow background; input is the
     * value from setInput at bind time.
     */
    private void setDecoText(TextView textView, String str) {
        TextDecorator.decorate(textView, str)
                .setBackgroundColorSpan(R.color.accent_yellow_t30, input)
                .build();
    }

    /**
     * The SpannableString overload goes through setBackgroundColorSpanS, so styled text from the
     * HTML helpers is decorated as spans.
     */
    private void setDecoText(TextView textView, SpannableString str) {
        TextDecorator.decorate(textView, str)
                .setBackgroundColorSpanS(R.color.accent_yellow_t30, input)
                .build();
    }

    /**
     * HTML-prefixed titles become styled spans with a trailing space before highlighting; plain
     * titles are trimmed and highlighted as strings.
     */
    private void setDecoSpannableString(TextView textView, String html) {
        if (html.startsWith("<html><body>")) {
            SpannableStringBuilder builder = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(c, html)));
            builder.append(" ");
            setDecoText(textView, SpannableString.valueOf(builder));
        } else {
            setDecoText(textView, html.trim());
        }
    }

    /**
     * Like setDecoSpannableString, but HTML is flattened to a plain trimmed string, dropping
     * styling.
     */
    private void setDecoString(TextView textView, String html) {
        if (html.startsWith("<html><body>")) {
            String trim = HtmlUtils.fromHtmls(c, html).toString().trim();
            setDecoText(textView, trim);
        } else {
            setDecoText(textView, html.trim());
        }
    }

    /**
     * DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the Week row. The column
     * follows the language: 0 for ko, 1 for ja, 2 for all others. A parse failure is only logged.
     */
    private String getDiaryDayOfWeek(String diaryYear, String diaryMonth, String diaryDay) {
        Date date = null;
        try {
            date = df_diffYMD.parse(diaryYear + "_" + diaryMonth + "_" + diaryDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int diaWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (Utils.language) {
            case "ja":
                return HolidayUtils.Week[diaWeek - 1][1];
            case "ko":
                return HolidayUtils.Week[diaWeek - 1][0];
            default:
                return HolidayUtils.Week[diaWeek - 1][2];
        }
    }

    /**
     * Today is formatted and re-parsed through the same pattern, giving midnight like the diary
     * date. The day difference is then whole days.
     */
    private String setBetweenday() {
        String diaryDate = diary.getYear() + "_" + diary.getMonth() + "_" + diary.getDay();
        Calendar today = Calendar.getInstance();
        Date diaryDay = null, toDay = null;

        try {
            diaryDay = df_diffYMD.parse(diaryDate);
            toDay = df_diffYMD.parse(df_diffYMD.format(today.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String diaryTime = "";

        long diff = toDay.getTime() - diaryDay.getTime();
        // Dividing by the milliseconds in a day and rounding absorbs 23- or 25-hour days around
        // clock changes. Two days ago gives 2, formatted with time_08. Yesterday uses time_10,
        // today time_11 and tomorrow time_12. Three days ahead gives -3, shown as 3 through
        // time_09.
        int between = (int) Math.round(diff / (24 * 60 * 60 * 1000.0));

        if (between > 1)
            diaryTime = String.format(Locale.US, c.getString(R.string.time_08), between);
        else if (between == 1)
            diaryTime = c.getString(R.string.time_10);
        else if (between == 0)
            diaryTime = c.getString(R.string.time_11);
        else if (between == -1)
            diaryTime = c.getString(R.string.time_12);
        else if (between < -1)
            diaryTime = String.format(Locale.US, c.getString(R.string.time_09), -between);

        return diaryTime;
    }

    private String setDateStr() {
        // Joins the formatted diary date and the relative-day phrase with " / ", using the shared
        // diary field.
        return DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), false, true) + " / " + setBetweenday();
    }

    private int getWeek(String diaryYear, String diaryMonth, String diaryDay) {
        Calendar calendar = new GregorianCalendar();
        // Calendar months are zero-based, hence the minus one; the result is 1 for Sunday through
        // 7 for Saturday.
        calendar.set(Integer.parseInt(diaryYear), Integer.parseInt(diaryMonth) - 1, Integer.parseInt(diaryDay));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Sunday is coloured red, Saturday blue and other days black. With the HOLIDAY preference on,
     * any holiday string containing the diary's date string forces red, overriding the weekday
     * colour.
     */
    private void SetDiaryDayOfWeek(int week, TextView textView) {
        switch (week) {
            case Calendar.SUNDAY:
                textView.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                break;
            case Calendar.SATURDAY:
                textView.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
                break;
            default:
                textView.setTextColor(ContextCompat.getColor(c, R.color.black_01));
                break;
        }

        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            String strYear = Utils.getDiaryDate(diary);
            if (!Utils.holidaysDate.isEmpty())
                for (String days : Utils.holidaysDate)
                    if (days.contains(strYear)) {
                        textView.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                        break;
                    }
        }
    }

    /**
     * Keeps the caller's list reference and redraws every row; position-based selection is not
     * reset here.
     */
    public void swapData(ArrayList<Diary> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    // 검색어
    public void setInput(String input) {
        this.input = input;
    }

    // 검색 방식 (0 타이틀 + 노트, 1 타이틀, 2: 노트)
    public void setFNote(int f_note) {
        this.f_note = f_note;
    }

    public List<Diary> getItems() {
        return items;
    }

    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    /**
     * Removes by equality and sends no notification, so the caller must notify the adapter.
     */
    public void remove(Diary diary) {
        items.remove(diary);
    }

    public void setSelection(boolean isSelection) {
        this.isSelection = isSelection;
    }

    /**
     * Creates a new array, so a SparseBooleanArray obtained earlier from getSelectedIds no longer
     * reflects the selection.
     */
    public void initSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle on a position selects it.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value)
            selectedItemIds.put(position, value);
        else
            selectedItemIds.delete(position);

        // The "selection" payload rebinds only the frame's selected state, not the whole row.
        notifyItemChanged(position, "selection");
    }

    /**
     * True marks every current index; false leaves the set empty. Either way every row's highlight
     * is refreshed.
     */
    public void allSelection(boolean value) {
        selectedItemIds = new SparseBooleanArray();
        if (value)
            for (int i = 0; i < items.size(); i++)
                selectedItemIds.put(i, value);

        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    /**
     * Reloads icon and colour only for selected positions, after their category was changed
     * elsewhere.
     */
    public void selectedCategoryChanged() {
        for (int i = 0; i < getSelectedIds().size(); i++) {
            int selectedItem = getSelectedIds().keyAt(i);
            notifyItemChanged(selectedItem, "category");
        }
    }

    public void selectedItemRemoved() {
        // Keys are ascending, so walking backwards removes higher positions first and lower ones
        // stay valid. With {1,3} selected, removing 1 first would shift the old 3 to index 2. The
        // selection set itself is not cleared here.
        for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
            int selectedItem = getSelectedIds().keyAt(i);
            items.remove(selectedItem);
            notifyItemRemoved(selectedItem);
        }
    }

    public void unSelectionItemChanged() {
        // The "unSelection" payload ignores the set, so resetting it right after the notify does
        // not change what rows show.
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }

    public int getSelectedCount() {
        // Counts only selected positions, since deselected ones are deleted rather than stored as
        // false.
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }
}
