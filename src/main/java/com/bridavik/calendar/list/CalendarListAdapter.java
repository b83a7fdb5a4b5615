/*
 * Shows one day's diary entries in a RecyclerView, with an optional header row at position 0 that
 * lists that day's special days (Sday) whenever the sday list is non-empty. Every
 * position-to-index mapping (item count, view type, getItem, item id, binding and click handling)
 * subtracts one when that header exists, through isSday and isPositionHeader. Binding an entry
 * builds its HTML, shows a 72dp thumbnail via Glide, sets styled or plain title and note text, and
 * resolves weather and category icons from stored resource names, plus star level and background
 * tint. Clicks pass the corrected index and the whole list to the hosting POPdiary, so the context
 * must be that activity.
 */
package com.bridavik.calendar.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class CalendarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final RequestManager glide;
    /**
     * Replaceable later through setItems, while sdays stays fixed for the adapter's lifetime; the
     * header's presence depends only on sdays.
     */
    private ArrayList<Diary> items;
    private ArrayList<Sday> sdays;

    /**
     * Thumbnail size in pixels, computed once from 72dp and passed to HtmlUtils.setListImageView
     * on every item bind.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * View types returned by getItemViewType; TYPE_HEADER is used only for position 0 and only
     * when sdays is non-empty.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;

    public CalendarListAdapter(Context context, RequestManager glide, ArrayList<Diary> diaries, ArrayList<Sday> sdays) {
        this.context = context;
        this.glide = glide;
        this.items = diaries;
        this.sdays = sdays;

        imageWidth = Utils.dp2px(72);
        imageHeight = Utils.dp2px(72);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_sday, null);
            return new HeaderViewHolder(v);
        }
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item, null);
            return new ItemViewHolder(v);
        }
        // Reached only for a view type other than the two returned by getItemViewType.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
        // The header's sday rows are rebuilt from scratch on every bind rather than kept in the
        // holder.
        if (holder instanceof HeaderViewHolder)
            setCalendarSday(((HeaderViewHolder) holder).header);
        else if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;

            // Shift past the header row: with 2 sdays and 3 diaries the count is 4, position 1
            // maps to items[0] and position 3 to items[2]; with no sdays the position is used as
            // is.
            Diary diary = items.get(p - (isSday()?1:0));
            String html = HtmlUtils.getDiaryHtml(diary);

            // The diary HTML is built first because both the thumbnail lookup and the note text
            // below are derived from it.
            HtmlUtils.setListImageView(html, glide, vh.cardView, vh.photo, vh.video, null, 1, imageWidth, imageHeight);
            ThemeUtils.lightingColorFilter(vh.photo);

            vh.time.setText(DateUtils.timeFormat(diary.getTime()));

            // The "calendar" key picks this screen's setting: spans keep the formatting, while the
            // other branch shows plain strings.
            boolean isShowStyle = Utils.isShowStyle("calendar");
            String title = diary.getTitle();
            vh.title.setText(isShowStyle ? HtmlUtils.getTitleSpan(context, title) : HtmlUtils.getTitleStr(context, title));
            vh.note.setText(isShowStyle ? HtmlUtils.getSpanFromHtml(context, html) : HtmlUtils.getStringFromHtml(context, html));

            // The weather is stored as a drawable resource name and resolved by name at bind time,
            // so it must match a drawable in this package.
            int weatherId = context.getResources().getIdentifier(diary.getWeather(), "drawable", context.getPackageName());
            vh.weather.setImageResource(weatherId);

            // One database lookup per bound row; the category supplies both the icon name and the
            // fill color of the round view.
            Category category = Utils.db.getDiaryCategory(diary.getID());
            int categoryId = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
            vh.category.setImageResource(categoryId);
            vh.category.setSolidColor(category.getCategoryColor());

            // The star level is stored as a string: "1" shows the yellow star, "2" the red one,
            // and any other value hides the view.
            switch (diary.getStar()) {
                case "1":
                    vh.star.setVisibility(View.VISIBLE);
                    vh.star.setBackgroundResource(R.drawable.ic_star_yellow_m);
                    break;
                case "2":
                    vh.star.setVisibility(View.VISIBLE);
                    vh.star.setBackgroundResource(R.drawable.ic_star_red_m);
                    break;
                default:
                    vh.star.setVisibility(View.GONE);
                    break;
            }

            // The background color is stored as a name; two color resources are found by appending
            // suffixes, so a name X needs both X_10 (row background) and X_30 (ring tint) to
            // exist.
            if(Utils.isShowBg("calendar")){
                int id = context.getResources().getIdentifier(diary.getBgColor() + "_10", "color", context.getPackageName());
                int colorId = context.getResources().getIdentifier(diary.getBgColor() + "_30", "color", context.getPackageName());
                vh.container.setBackgroundResource(id);
                vh.ring.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
            }else {
                // Both values are reset explicitly because holders are recycled; without this a
                // row could keep the tint of a diary bound earlier.
                vh.container.setBackgroundResource(0);
                vh.ring.setColorFilter(ContextCompat.getColor(context, R.color.divider), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when there are special days.
        return items.size() + (isSday() ? 1 : 0);
    }

    /**
     * Returns null for the header position; other positions are shifted by one when a header is
     * present.
     */
    public Diary getItem(int position) {
        if (!isPositionHeader(position)) {
            return items.get(position - (isSday() ? 1 : 0));
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (!isPositionHeader(position)) {
            return getItem(position).getID();
        }
        // The header row has no diary, so it reports RecyclerView.NO_ID.
        return RecyclerView.NO_ID;
    }

    private boolean isPositionHeader(int position) {
        // Both conditions are needed: position 0 is an ordinary diary when there are no special
        // days.
        return position == 0 && !sdays.isEmpty();
    }

    private boolean isSday() {
        return !sdays.isEmpty();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout header;

        private HeaderViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.calendar_list_sday);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container, headerView;
        TextView title, note, time;
        CardView cardView;
        ImageView photo, video, weather, ring, star;
        CircleImageView category;

        private ItemViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.calendar_list_container);
            title = itemView.findViewById(R.id.calendar_list_title);
            time = itemView.findViewById(R.id.calendar_list_time);
            note = itemView.findViewById(R.id.calendar_list_note);
            cardView = itemView.findViewById(R.id.calendar_list_cardView);
            photo = itemView.findViewById(R.id.calendar_list_photo);
            video = itemView.findViewById(R.id.calendar_list_video);
            category = itemView.findViewById(R.id.calendar_list_category);
            weather = itemView.findViewById(R.id.calendar_list_weather);
            ring = itemView.findViewById(R.id.calendar_list_ring);
            star = itemView.findViewById(R.id.calendar_list_star);

            // The position is read at click time, not at creation, because the holder is rebound
            // to other rows; the header offset is removed so the index matches the items list
            // passed along with it.
            itemView.setOnClickListener(view -> {
                int p = getAbsoluteAdapterPosition() - (isSday() ? 1 : 0);
                ((POPdiary)context).calendarCardListItemClick(p, items);
            });
            // Returning true consumes long presses so they do nothing further.
            itemView.setOnLongClickListener(view -> true);
        }
    }

    /**
     * Only swaps the list reference; the caller has to notify the adapter for the change to
     * appear.
     */
    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    private void setCalendarSday(LinearLayout header) {
        // Clearing first keeps a rebound header from accumulating duplicate rows.
        if (header.getChildCount() > 0)
            header.removeAllViews();

        if (!sdays.isEmpty()) {
            int DIVIDER_H = context.getResources().getDimensionPixelSize(R.dimen.dimen_0_5);
            int PADDING_TB = context.getResources().getDimensionPixelSize(R.dimen.dimen_16);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_20));
            header.setPadding(0, PADDING_TB, 0, 0);
            // One row per sday in list order, then a full-width divider at the bottom, all on the
            // grey_20 background.
            for (Sday sday : sdays) {
                header.addView(setSdayItem(sday));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DIVIDER_H);
            View hDivider = new View(context);
            hDivider.setLayoutParams(lp);
            hDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider));

            header.addView(hDivider);
        }
    }

    /**
     * Builds one sday row: a square icon (side PADDING_L) resolved from the sday's drawable name,
     * followed by its name at 13sp, laid out horizontally and wrapped in a full-width vertical
     * layout with side and bottom padding.
     */
    private LinearLayout setSdayItem(Sday sday) {
        int DIVIDER_H = context.getResources().getDimensionPixelSize(R.dimen.dimen_0_5);
        int PADDING_S = context.getResources().getDimensionPixelSize(R.dimen.dimen_10);
        int PADDING_L = context.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        int SCREEN_W = Utils.SCREEN_WIDTH;
        int ITEM_H = context.getResources().getDimensionPixelSize(R.dimen.dimen_120);

        LinearLayout lv = new LinearLayout(context);
        lv.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lh = new LinearLayout(context);
        lh.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(PADDING_L, PADDING_L);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(ivParams);
        int resId = context.getResources().getIdentifier(sday.getSdayIcon(), "drawable", context.getPackageName());
        icon.setImageResource(resId);
        lh.addView(icon);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        tv.setLayoutParams(tvParams);
        tv.setText(sday.getSdayName());
        tv.setTypeface(Utils.appTypeface);
        tv.setTextColor(ContextCompat.getColor(context, R.color.black_01));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setPadding(PADDING_S, 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        lh.addView(tv);

        lv.addView(lh);

        lv.setGravity(Gravity.CENTER_VERTICAL);
        lv.setPadding(PADDING_L, 0, PADDING_L, PADDING_L);
        lv.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_20));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setLayoutParams(llp);

        return lv;
    }

    private SpannableString generateSpannableText(String str, String keyword, int color) {
        String string = str + "   " + keyword;
        SpannableString ss = new SpannableString(string);

        //prepare color
        int start1 = string.indexOf(str);
        int end1 = string.indexOf(keyword);
        ss.setSpan(new ForegroundColorSpan(color), start1, end1, 0);

        //Resize
        int start2 = end1;
        int end2 = string.length();
        float ratio = 0.8f; //Ratio size for small text
        ss.setSpan(new RelativeSizeSpan(ratio), start2, end2, 0);

        return ss;
    }
}
