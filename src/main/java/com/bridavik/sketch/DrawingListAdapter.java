/*
 * Turns diaries into rows, each with a day label, a title and a nested two-column grid of drawing
 * thumbnails. setInfosData keeps only diaries whose HTML yields at least one drawing entry;
 * outside monthly mode, setupSections then groups consecutive rows by year and month into sections
 * labelled as a date and a count, used for inline headers and the pinned header. Each bound row
 * gets a fresh inner DrawingAdapter that loads a local file through Glide, or downloads it first
 * and loads it only if the view still shows that path. Taps are forwarded to the owning
 * DrawingListActivity.
 */
package com.bridavik.sketch;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrawingListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {
    /**
     * Must be a DrawingListActivity, since ImageViewHolder casts it to one to forward taps.
     */
    private Context context;
    private RequestManager glide;
    /**
     * In monthly mode no sections are built and no headers are shown.
     */
    private boolean isMonthly;
    private ArrayList<DrawingInfo> infos = new ArrayList<>();
    /**
     * Width of one grid cell: half the screen width minus 20dp; for example a 1080px screen at
     * density 3 gives 540 - 60 = 480px.
     */
    private int size;

    //----- header part -----//
    private String[] sections = null;
    /**
     * Row index at which each section starts, in order; sectionForPositions maps each row index to
     * its section index.
     */
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    private RelativeLayout header;
    private TextView header_count, header_date;

    public class DrawingInfo {
        private String year;
        private String month;
        private String day;
        private String title;
        public ArrayList<String> images;
        private Diary diary;
    }

    public DrawingListAdapter(Context context, RequestManager glide, ArrayList<Diary> memoArray,
                              boolean isMonthly) {
        this.context = context;
        this.glide = glide;
        this.isMonthly = isMonthly;
        // Row ids are diary IDs; setInfosData adds at most one row per diary.
        setHasStableIds(true);

        setInfosData(memoArray);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Worked out before any holder exists, because ImageViewHolder sizes its card and frame
        // from it.
        size = (screenWidth / 2) - Utils.dp2px(20);

        setupSections();
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public long getItemId(int position) {
        return infos.get(position).diary.getID();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawing_list_item, null);
        return new DrawingListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrawingListHolder drawingHolder = (DrawingListHolder) holder;
        DrawingInfo info = infos.get(position);

        // A new layout manager and inner adapter on every bind, so a recycled row never keeps the
        // previous row's images.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        drawingHolder.recycler.setLayoutManager(manager);
        DrawingAdapter adapter = new DrawingAdapter(info);
        drawingHolder.recycler.setAdapter(adapter);

        setDay(drawingHolder.day, info.diary);

        HtmlUtils.setHtmlTrim(drawingHolder.title, info.title);

        // Only the first row of each section shows its header; the label is split on '-' into the
        // date text (element 0) and the count (element 1).
        if (!isMonthly && isSectionHeaderView(position)) {
            String sectionTitle = getSections()[getSectionForPosition(position)].toString();
            drawingHolder.header_date.setText(sectionTitle.split("-")[0]);
            drawingHolder.header_count.setText(sectionTitle.split("-")[1]);
            drawingHolder.header.setVisibility(View.VISIBLE);
        } else {
            drawingHolder.header.setVisibility(View.GONE);
        }
    }

    class DrawingListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView header_date, header_count;
        LinearLayout dayLayout;
        TextView day, title;
        RecyclerView recycler;

        DrawingListHolder(@NonNull View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.list_header);
            header_date = itemView.findViewById(R.id.list_header_date);
            header_count = itemView.findViewById(R.id.list_header_count);
            dayLayout = itemView.findViewById(R.id.list_day_layout);
            day = itemView.findViewById(R.id.list_day);
            title = itemView.findViewById(R.id.list_title);
            recycler = itemView.findViewById(R.id.list_drawing);
        }
    }

    /**
     * Appends to infos, so callers start from an empty list; diaries with no drawing entries are
     * skipped, so row positions need not match memoArray positions.
     */
    private void setInfosData(ArrayList<Diary> memoArray) {
        for (Diary d : memoArray) {
            String html = HtmlUtils.getDiaryHtml(d);
            ArrayList<String> images = HtmlUtils.getDrawingMimeTypeFromHtml(html);
            if (!images.isEmpty()) {
                DrawingInfo info = new DrawingInfo();
                info.year = d.getYear();
                info.month = d.getMonth();
                info.day = d.getDay();
                info.title = d.getTitle();
                info.images = images;
                info.diary = d;
                infos.add(info);
            }
        }
    }

    public void swapData(ArrayList<Diary> memoArray, boolean isMonthly) {
        this.isMonthly = isMonthly;
        // Replaces the rows and rebuilds the sections before notifying, so the next bind sees
        // matching arrays.
        infos = new ArrayList<>();
        setInfosData(memoArray);
        notifyDataSectionChanged();
    }

    public void reverseData() {
        // Reversing moves section starts, so the sections are rebuilt as well.
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    //==== list up ====//
    private class DrawingAdapter extends RecyclerView.Adapter<DrawingAdapter.ImageViewHolder> {
        private ArrayList<String> images;
        private String day;
        private Diary diary;

        DrawingAdapter(DrawingInfo info) {
            // Holds the row's own image list; a tap passes this same list to the full-screen
            // viewer.
            images = info.images;
            day = info.day;
            diary = info.diary;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawing_list_image, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // Drops the first five characters of the stored entry; the rest is both the file name
            // under DIRECTORY_PHOTO and the name asked of the Drive download.
            String urlName = images.get(position).substring(5);
            final String imagePath = PathUtils.DIRECTORY_PHOTO + urlName;

            // Shows a grey placeholder first and tags the view with the path it should end up
            // showing.
            Utils.emptyGreyView(holder.image);
            holder.image.setTag(R.id.drawing_image, imagePath);
            if (PathUtils.fileExists(imagePath)) {
                setDrawingGlide(holder.image, imagePath);
            } else {
                // download
                new GoogleDriveUtils.GDriveDownload(context, urlName) {
                    @Override
                    protected void onPostExecute(Boolean isDownloaded) {
                        if (isDownloaded && Utils.isValidActivity(con)
                                && imagePath.equals(holder.image.getTag(R.id.drawing_image))) {
                            setDrawingGlide(holder.image, imagePath);
                        }
                    }
                }.execute();
            }
        }

        private void setDrawingGlide(ImageView img, String imagePath) {
            // Memory and disk caching are both off, so every bind decodes the file from disk
            // again; a failed load shows the grey rectangle.
            glide.load(imagePath)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.rectangle_grey))
                    .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView image, frame;

            private ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.drawing_cardView);
                image = itemView.findViewById(R.id.drawing_image);
                frame = itemView.findViewById(R.id.drawing_frame);

                // 16:9 카드, 각 변 1.5dp 여백
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size - Utils.dp2px(3),
                        ((size * 9) / 16) - Utils.dp2px(3));
                params.setMargins(Utils.dp2px(1.5f), Utils.dp2px(1.5f), Utils.dp2px(1.5f), Utils.dp2px(1.5f));
                cardView.setLayoutParams(params);

                // The frame overlay takes the full cell, for example 480 by 480 * 9 / 16 = 270px,
                // while the card above is 3dp smaller and sits inside its 1.5dp margins.
                FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(size, (size * 9) / 16);
                frame.setLayoutParams(frameParam);

                // In jump mode the tap opens the diary; otherwise the viewer opens at the tapped
                // image's position within this row's list, titled from the diary title run through
                // getHtmlNote.
                itemView.setOnClickListener(v -> {
                    if (((DrawingListActivity) context).isJump())
                        ((DrawingListActivity) context).jumpDiary(diary);
                    else
                        ((DrawingListActivity) context).drawingListItemClick(getAbsoluteAdapterPosition(),
                                HtmlUtils.getHtmlNote(context, diary.getTitle()), images);
                });
            }
        }
    }

    //==== others ====//
    private void notifyDataSectionChanged() {
        // Sections are rebuilt before notifying, so rows bound by the refresh read current section
        // data.
        setupSections();
        notifyDataSetChanged();
    }

    /**
     * The day number is coloured by weekday and, if enabled, by holiday.
     */
    private void setDay(TextView day, Diary diary) {
        day.setText(Utils.doubleString(diary.getDay()));
        day.setTextColor(getDayColor(diary));
    }

    private int getDayColor(Diary diary) {
        // The diary date is parsed as yyyy-MM-dd; a string that fails to parse falls back to the
        // plain black colour.
        String newDate = Utils.getDiaryDate(diary);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date;
        try {
            date = dateFormat.parse(newDate);
        } catch (ParseException e) {
            return ContextCompat.getColor(context, R.color.black_01);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // 빨간색(일요일)
        int color;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                color = R.color.red_c;
                break;
            // 7 is Calendar.SATURDAY, which is shown in blue.
            case 7:
                color = R.color.blue_c;
                break;
            default:
                color = R.color.black_01;
                break;
        }

        // 공휴일은 빨간색으로...
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            if (color != R.color.red_c) {
                if (!Utils.holidaysDate.isEmpty()) {
                    for (String holiday : Utils.holidaysDate) {
                        if (holiday.contains(newDate)) {
                            color = R.color.red_c;
                            break;
                        }
                    }
                }
            }
        }
        return ContextCompat.getColor(context, color);
    }

    //==== Pinned Header View ====//
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 when the following row starts a new section, 0 otherwise.
        if (isSectionHeaderView(position + 1))
            return 2;
        else return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // No pinned header in monthly mode.
        if (isMonthly) return null;

        // The header is inflated once from the row layout and reused for every position.
        if (header == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.drawing_list_item, null);
            header = view.findViewById(R.id.list_header);
            header_date = view.findViewById(R.id.list_header_date);
            header_count = view.findViewById(R.id.list_header_count);
        }

        // With no rows the header keeps whatever text it last had.
        if (!infos.isEmpty()) {
            String sectionTitle = getSections()[getSectionForPosition(position)].toString();
            header_date.setText(sectionTitle.split("-")[0]);
            header_count.setText(sectionTitle.split("-")[1]);
        }

        return header;
    }

    //==== header part ====//
    private void setupSections() {
        // Returns early in monthly mode, leaving the section arrays as they were.
        if (isMonthly) return;
        List<String> sectionList = new ArrayList<>();
        List<Integer> pfsList = new ArrayList<>();
        sectionForPositions = new int[infos.size()];

        String last_date = null;
        int section = 0;
        for (DrawingInfo info : infos) {
            // Grouping compares only with the previous row, so it relies on rows of the same month
            // being adjacent; a month split apart forms two sections.
            String date = DateUtils.format(info.year, info.month);

            if (last_date == null || !last_date.equals(date)) {
                // The count comes from the database via getDiaryDrawingCount, not from the number
                // of rows in this section.
                sectionList.add(date + "-" + String.valueOf(Utils.db.getDiaryDrawingCount(info.year, info.month)));
                pfsList.add(section);
            }
            // Here section counts rows; each row gets the index of the newest section. Months A,
            // A, B give sectionForPositions [0, 0, 1] and positionForSections [0, 2].
            sectionForPositions[section++] = sectionList.size() - 1;

            last_date = date;
        }

        sections = new String[sectionList.size()];
        positionForSections = new Integer[pfsList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = pfsList.toArray(positionForSections);
    }

    /**
     * Linear search: the position is a header exactly when it equals some section's start.
     */
    private boolean isSectionHeaderView(int position) {
        int count = 0;
        for (Integer length : positionForSections) {
            if (length == position) {
                count++;
                break;
            }
        }
        return count > 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            // Positions outside the array, such as position + 1 past the last row, fall back to
            // section 0.
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }
}
