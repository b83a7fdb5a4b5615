/*
 * Shows a list of diary entries as rows, each with date, location, coloured title plus smaller
 * note text, category icon, star badge and, when the entry has photos, a nested four-column photo
 * grid. Each bind builds the entry's HTML once through HtmlUtils and reads photo names, location
 * and note text from it. Row ids are the diary IDs, so RecyclerView treats them as stable. A row
 * tap stores its adapter position in pos and passes the whole list and that position to the
 * hosting MapActivity. The Utils database and preferences are set up in the constructor, before
 * any row reads the category table.
 */
package com.bridavik.map;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class MapRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    private RequestManager glide;
    private ArrayList<Diary> diaryArray;
    /**
     * Adapter position of the last tapped row. The holder's click listener sets it and getPosition
     * returns it; it stays 0 until the first tap.
     */
    private int pos;

    private int photoWidth;
    private int photoHeight;
    /**
     * One decoration reference is shared by every row rather than kept per holder. Each photo bind
     * drops it and all other decorations from the row being bound before adding a fresh one.
     */
    GridSpacingItemDecoration gridSpacingItemDecoration;

    public MapRecyclerAdapter(Context context, RequestManager glide, ArrayList<Diary> diaryArray) {
        this.context = context;
        this.glide = glide;
        this.diaryArray = diaryArray;

        // Stable ids come from getItemId, so each Diary ID in the list must be unique or rows will
        // be confused during updates.
        setHasStableIds(true);
        // Must run before any bind, because onBindViewHolder reads the category through Utils.db.
        initUtils();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_recycler_item, null);

        return new MapRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MapRecyclerHolder verticalHolder = (MapRecyclerHolder) holder;

        Diary diary = diaryArray.get(position);
        // The HTML is built once and reused for the photo names, the location line and the note
        // text below.
        String str = HtmlUtils.getDiaryHtml(diary);

        ArrayList<String> fileNames = HtmlUtils.getPhotoMimeTypeFromHtml(str);

        if (!fileNames.isEmpty()) {
            // Keeps the inner grid out of nested scrolling, so scroll gestures go to the outer
            // list.
            verticalHolder.recyclerView.setNestedScrollingEnabled(false);
            // Four columns; spanCount below must match this value or the spacing decoration will
            // not line up with the grid.
            verticalHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            int spanCount = 4;
            int spacing = (int) context.getResources().getDimension(R.dimen.dimen_10);
            boolean includeEdge = false;

            // Every decoration already on this row's grid is removed before a new one is added,
            // so rebinding a row does not stack spacing.
            if (gridSpacingItemDecoration != null) {
                verticalHolder.recyclerView.removeItemDecoration(gridSpacingItemDecoration);
                gridSpacingItemDecoration = null;
            }
            while (verticalHolder.recyclerView.getItemDecorationCount() > 0) {
                verticalHolder.recyclerView.removeItemDecorationAt(0);
            }

            gridSpacingItemDecoration = new GridSpacingItemDecoration(spanCount, spacing, includeEdge);
            verticalHolder.recyclerView.addItemDecoration(gridSpacingItemDecoration);

            // A new photo adapter is created on every bind, holding this diary's file names and
            // title.
            MapPhotoAdapter photoAdapter = new MapPhotoAdapter(context, Glide.with(context), fileNames, diary.getTitle());
            verticalHolder.recyclerView.setAdapter(photoAdapter);
        } else {
            // Clearing the adapter keeps a recycled row from still showing the photos of the diary
            // it held before.
            verticalHolder.recyclerView.setAdapter(null);
        }

        verticalHolder.date.setText(setDateStr(diary));

        // Only the text before the first '―' separator is shown. A string without the separator,
        // including an empty one, splits into a single element, so index 0 always exists.
        String[] location = HtmlUtils.getLocationFromHtml(str).split("―");
        verticalHolder.address.setText(location[0]);

        String title = HtmlUtils.getTitleStr(context, diary.getTitle());
        String note = HtmlUtils.getStringFromHtml(context, str);
        int color = Utils.getDiaryTextColor(context, diary.getTextColor());
        verticalHolder.note.setText(dateNoteSpannableText(title, note, color));

        Category category = Utils.db.getDiaryCategory(diary.getID());
        // The category stores a drawable name, which is resolved here to a resource id;
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        int categoryID = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
        verticalHolder.category.setImageResource(categoryID);
        verticalHolder.category.setSolidColor(category.getCategoryColor());

        // Star value "1" shows a yellow badge and "2" a red one. Any other value hides the badge
        // with GONE, so a recycled row never keeps an earlier diary's star.
        switch (diary.getStar()) {
            case "1":
                verticalHolder.star.setVisibility(View.VISIBLE);
                verticalHolder.star.setBackgroundResource(R.drawable.ic_star_yellow_m);
                break;
            case "2":
                verticalHolder.star.setVisibility(View.VISIBLE);
                verticalHolder.star.setBackgroundResource(R.drawable.ic_star_red_m);
                break;
            default:
                verticalHolder.star.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {

        return diaryArray.size();
    }

    public Diary getItem(int position) {
        return diaryArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The diary's database ID serves as the stable id enabled in the constructor.
        return getItem(position).getID();
    }

    /**
     * Finds the row's views once per holder. The location icon's tint and the click listener are
     * set here, not in onBindViewHolder.
     */
    private class MapRecyclerHolder extends RecyclerView.ViewHolder {
        private CircleImageView category;
        private RecyclerView recyclerView;
        private ImageView icon, star;
        private TextView date, note, address;

        private MapRecyclerHolder(View view) {
            super(view);

            recyclerView = view.findViewById(R.id.map_recyclerView);
            category = view.findViewById(R.id.map_category);
            star = view.findViewById(R.id.map_star);
            date = view.findViewById(R.id.map_date);
            note = view.findViewById(R.id.map_note);
            address = view.findViewById(R.id.map_address);
            icon = view.findViewById(R.id.map_location_icon);

            // Tints the location icon with the theme's primary colour; SRC_IN keeps only the
            // icon's shape and fills it with that colour.
            icon.setColorFilter(ContextCompat.getColor(context, ThemeUtils.getPrimaryColor(context)), PorterDuff.Mode.SRC_IN);

            view.setOnClickListener(v -> {
                // The position is read when the tap happens, not captured at bind time, so it
                // follows later inserts or removals in the list.
                pos = getAbsoluteAdapterPosition();
                ((MapActivity) context).MapRecyclerItemClick(diaryArray, pos);
            });
        }
    }

    /**
     * Colours the title and shrinks the note to 80%. Example: title "Walk", note "park" gives
     * "Walk park"; the colour span covers 0 to 5, taking in the separating space, and the size
     * span covers 5 to 9. With an empty or null note, only the title is shown and coloured in
     * full.
     */
    private SpannableString dateNoteSpannableText(String title, String note, int color) {
        SpannableString spannableString;

        if (!TextUtils.isEmpty(note)) {
            String all = title + " " + note;
            spannableString = new SpannableString(all);

            // The combined string starts with title, so this is always 0, even when title is
            // empty.
            int startIndexTitle = all.indexOf(title);
            int startIndexNote = title.length() + 1;

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(colorSpan, startIndexTitle, startIndexNote, 0);

            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            int end = spannableString.length();
            spannableString.setSpan(sizeSpan, startIndexNote, end, 0);
        } else {
            spannableString = new SpannableString(title);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            int end = spannableString.length();
            spannableString.setSpan(colorSpan, 0, end, 0);
        }
        return spannableString;
    }

    private String getAllNote(String note) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(note)) {
            String pattern = "\n+";
            builder.append(Pattern.compile(pattern).matcher(note).replaceAll("\n").trim());
        }

        return builder.toString();
    }

    public int getPosition() {

        return pos;
    }

    private String setDateStr(Diary d) {
        // Formats the diary's date, then appends two spaces and its time as formatted by
        // DateUtils.timeFormat.
        String date = DateUtils.format(d.getYear(), d.getMonth(), d.getDay(), false, true);

        return date + "  " + DateUtils.timeFormat(d.getTime());
    }

    private String ltrim(String source) {
        int len = source.length();
        int st = 0;

        while ((st < len) && (source.charAt(st) <= ' ')) {
            st++;
        }

        return source.substring(st, len);
    }

    private void initUtils() {
        Utils.initDbInstance(context);
        Utils.initPreferences(context);
        Utils.getLanguage(context);
    }
}
