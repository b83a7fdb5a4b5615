/*
 * Binds diary entries to the cards of a two-column timeline grid, and groups consecutive entries
 * by year and month for section indexing and a pinned header. Each bind picks one media preview in
 * priority order (photo, then video, then audio, then none), sizes it to the column width and
 * loads it with Glide. It then fills the date, title, note, category, colours and star. The shared
 * `diary` field is set at the start of every full bind, and the private helpers read it, so they
 * are valid only inside that bind. Selection state is kept by adapter position in a
 * `SparseBooleanArray`. The section arrays are rebuilt by `setupSections()` whenever the list is
 * replaced.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHolder> implements
        SectionIndexer, PinnedHeaderGridView.PinnedHeaderInterface {

    /**
     * Cast to `POPdiary` in the click handlers and in `getPinnedHeaderView`, so this adapter needs
     * that activity as its context.
     */
    private Context c;
    private RequestManager glide;
    private ArrayList<Diary> items;
    /**
     * Keys are adapter positions, not diary IDs, so they describe the list as it stood when
     * selected.
     */
    private SparseBooleanArray selectedItemIds;
    /**
     * Target width in pixels of one grid column: half the screen width minus a 12dp margin. Every
     * preview is sized from it.
     */
    private int pxWidth;
    /**
     * Inflated lazily once in `getPinnedHeaderView` and reused for every pinned-header request.
     */
    private RelativeLayout headerView;
    /**
     * Holds the entry currently being bound; `setNoteStr` and `setHolidayDate` read it instead of
     * taking a parameter.
     */
    private Diary diary;
    boolean isCheckList = false;
    /**
     * When true, in-list month headers are hidden and the pinned header is not pushed to the
     * activity.
     */
    private boolean isMonthly;
    public GridAdapter(Context context, RequestManager glide, ArrayList<Diary> items) {
        this.c = context;
        this.glide = glide;
        this.items = items;
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", false);
        selectedItemIds = new SparseBooleanArray();
        pxWidth = Utils.SCREEN_WIDTH / 2 - Utils.dp2px(12.0F);
        // Sections are built here so the section arrays exist before the first bind or header
        // query.
        setupSections();
    }

    public class GridHolder extends RecyclerView.ViewHolder {

        TextView  grid_day, grid_title, grid_note,
                  grid_date,
                  grid_cname,
                  grid_header_title;
        RelativeLayout photo_layout;
        ImageView grid_photo, grid_video,
                  grid_star, grid_line;
        CircleImageView grid_category;
        FrameLayout grid_checkbox;
        RelativeLayout grid_header;
        View grid_mask;

        private GridHolder(View view) {
            super(view);
            grid_day          = view.findViewById(R.id.grid_day);
            grid_title        = view.findViewById(R.id.grid_title);
            grid_note         = view.findViewById(R.id.grid_note);
            grid_date         = view.findViewById(R.id.grid_date);
            photo_layout      = view.findViewById(R.id.grid_photo_layout);
            grid_photo        = view.findViewById(R.id.grid_photo);
            grid_mask         = view.findViewById(R.id.grid_mask);
            grid_video        = view.findViewById(R.id.grid_video);
            grid_star         = view.findViewById(R.id.grid_star);
            grid_category     = view.findViewById(R.id.grid_category);
            grid_cname        = view.findViewById(R.id.grid_cname);
            grid_line         = view.findViewById(R.id.grid_line);
            grid_checkbox     = view.findViewById(R.id.grid_checkbox);
            grid_header       = view.findViewById(R.id.grid_header);
            grid_header_title = view.findViewById(R.id.grid_header_title);

            // The position is read at click time, so it reflects the holder's current place even
            // after items have moved.
            itemView.setOnClickListener(view1 -> {
                int itemPosition = getAbsoluteAdapterPosition();
                ((POPdiary)c).GridItemClick(itemPosition);
            });
            itemView.setOnLongClickListener(view2 -> {
                int itemPosition = getAbsoluteAdapterPosition();
                ((POPdiary)c).GridItemLongClick(itemPosition);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
        }
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, null);
        return new GridHolder(view);
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        // Sets the shared field before any helper below reads it.
        diary = items.get(position);
        String imageName = PathUtils.getPrimaryPath(diary);
        if (!TextUtils.isEmpty(imageName)) {
            String path = PathUtils.DIRECTORY_PHOTO + imageName;
            // A photo name whose file is missing falls through to a placeholder image, but the
            // photo area still stays visible.
            if (new File(path).exists()) {

                int orientation = BitmapUtils.GetExifOrientation(path);
                int imgViewW,imgViewH;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, which gives the pixel size without loading the
                // bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path,options);
                // For EXIF rotations of 90 or 270, width and height are swapped so the ratio
                // matches the image as displayed.
                if(orientation == 90 || orientation == 270) {
                    imgViewH = options.outWidth;   //default width
                    imgViewW = options.outHeight;  //default height
                } else  {
                    imgViewH = options.outHeight;
                    imgViewW = options.outWidth;
                }

                int newWidth = pxWidth;
                int newHeight;
                // The height is capped at 1.3 times the width. For example, with pxWidth 500, a
                // 4000x3000 image gives 3000 < 5200, so the height is 3000*500/4000 = 375; a
                // 3000x4000 image fails the test, so the height is capped at 650.
                if (imgViewH < (int)(imgViewW*1.3)) {
                    newHeight = imgViewH * newWidth / imgViewW;
                } else {
                    newHeight = (int)(newWidth*1.3);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth,newHeight);
                holder.grid_photo.setLayoutParams(layoutParams);
                // The mask gets the same params so it covers exactly the photo.
                holder.grid_mask.setLayoutParams(layoutParams);

                glide.load(path)
                        .apply(new RequestOptions().override(newWidth, newHeight).centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.grid_photo);
            } else {
                // The placeholder box is two-thirds as tall as the column width, centred in its
                // parent.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pxWidth,pxWidth*2/3);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.grid_photo.setLayoutParams(layoutParams);
                holder.grid_photo.setAdjustViewBounds(true);
                holder.grid_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.grid_photo.setImageResource(R.drawable.ic_no_photo_list);
                holder.grid_photo.setBackgroundResource(R.drawable.photo_empty_grid);
            }
            holder.photo_layout.setVisibility(View.VISIBLE);
            holder.grid_video.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(diary.getVideoPath())) {
            String videoPath = PathUtils.DIRECTORY_VIDEO + diary.getVideoPath();
            if (new File(videoPath).exists()) {
                // The height comes from the video's own dimensions, then gets the same
                // 1.3-times-width cap as photos.
                int newHeight = getVideoHeight(videoPath, pxWidth);
                if (newHeight > (int)(pxWidth*1.3)) {
                    newHeight = (int)(pxWidth*1.3);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pxWidth,newHeight);
                holder.grid_photo.setLayoutParams(layoutParams);
                holder.grid_mask.setLayoutParams(layoutParams);
                holder.grid_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                glide.load(videoPath)
                        .apply(new RequestOptions().override(pxWidth, newHeight).centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.grid_photo);
                holder.photo_layout.setVisibility(View.VISIBLE);
                holder.grid_video.setVisibility(View.VISIBLE);
            } else {
                holder.photo_layout.setVisibility(View.GONE);
            }

        } else if (!TextUtils.isEmpty(diary.getAudioName())) {
            // Clears any pending Glide load on this recycled view, so an earlier photo or video
            // request cannot overwrite the audio icon.
            glide.clear(holder.grid_photo);
            holder.grid_photo.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.grid_photo.setImageResource(R.drawable.iv_audio_3);
            holder.photo_layout.setVisibility(View.VISIBLE);
            holder.grid_video.setVisibility(View.GONE);
        } else {
            holder.photo_layout.setVisibility(View.GONE);
        }

        // Applied after every media branch, so a recycled holder always gets the current mask
        // state.
        ThemeUtils.photoMaskVisibility(holder.grid_mask);

        holder.grid_day.setText(Utils.doubleString(diary.getDay()));
        // Returns the weekday text and, as a side effect, colours the day number.
        String dayOfWeek = SetDiaryDayOfWeek(diary.getYear(),diary.getMonth(),diary.getDay(),holder.grid_day);
        String timeStr = DateTimeUtils.timeFormat(diary.getTime());
        holder.grid_date.setText(dayOfWeek+"  "+timeStr);

        // The text colour name picks a colour resource named `<name>_01`; an empty value falls
        // back to "black".
        String color = TextUtils.isEmpty(diary.getTextColor()) ? "black" : diary.getTextColor();
        int titleColor = c.getResources().getIdentifier(color + "_01", "color", c.getPackageName());
        // If `getIdentifier` finds no resource it returns 0, which `getColor` cannot resolve.
        holder.grid_title.setTextColor(ContextCompat.getColor(c, titleColor));
        HtmlUtils.setHtmlTrim(holder.grid_title, diary.getTitle());

        holder.grid_note.setText(setNoteStr());

        Category category = Utils.db.getDiaryCategory(diary.getID());
        // The category image is stored as a drawable resource name and resolved at bind time.
        int resId = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
        holder.grid_category.setImageResource(resId);
        holder.grid_category.setSolidColor(category.getCategoryColor());
        holder.grid_cname.setText(category.getCategoryName());

        // The background name picks two resources. For example, "blue" selects the drawable
        // `grid_bg_blue` and the colour `blue_30`; an empty value uses "white".
        String clr = TextUtils.isEmpty(diary.getBgColor()) ? "white" : diary.getBgColor();
        int gridBg = c.getResources().getIdentifier("grid_bg_" + clr, "drawable", c.getPackageName());
        int bottomLine = c.getResources().getIdentifier(clr + "_30", "color", c.getPackageName());
        holder.grid_checkbox.setBackgroundResource(gridBg);
        holder.grid_line.setBackgroundResource(bottomLine);

        switch (diary.getStar()) {
            case "1": holder.grid_star.setBackgroundResource(R.drawable.ic_star_yellow_m); break;
            case "2": holder.grid_star.setBackgroundResource(R.drawable.ic_star_red_m); break;
            // Any star value other than "1" or "2" clears the background, so a recycled holder
            // does not keep an old star.
            default: holder.grid_star.setBackgroundResource(0);
        }

        // Outside check-list mode the selected look is never shown, even if positions are still
        // stored in the selection.
        if (isCheckList && getSelectedIds().get(position)) {
            holder.grid_checkbox.setForeground(ContextCompat.getDrawable(c, R.drawable.grid_bg_s));
        } else {
            holder.grid_checkbox.setForeground(ContextCompat.getDrawable(c, R.drawable.grid_s_t));
        }

        if (!isMonthly) {
            // A month header shows inside a card only where a new section starts, except at
            // position 0.
            if (position != 0 && isSectionHeaderView(position)) {
                holder.grid_header.setVisibility(View.VISIBLE);
                holder.grid_header_title.setText(Utils.doubleString(diary.getMonth()));
            } else {
                holder.grid_header.setVisibility(View.GONE);
            }
        } else {
            holder.grid_header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    String change = (String) payload;
                    if (TextUtils.equals(change, "darkPhoto")) {
                        ThemeUtils.photoMaskVisibility(holder.grid_mask);
                    } else if (TextUtils.equals(change, "titleUrl")) {
                        // Uses a local `diary`, so a partial bind leaves the shared field
                        // untouched.
                        Diary diary = items.get(position);
                        HtmlUtils.setHtmlTrim(holder.grid_title, diary.getTitle());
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

    /**
     * Re-reads the monthly setting first, because both `onBindViewHolder` and
     * `getPinnedHeaderView` read it during the redraw.
     */
    public void swapData(ArrayList<Diary> itemList) {
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", false);
        setItems(itemList);
        notifyDataSectionChanged();
    }

    public void notifyDataSectionChanged() {
        // Sections must be rebuilt before `notifyDataSetChanged`; otherwise the rebinding would
        // use header positions from the old list.
        setupSections();
        notifyDataSetChanged();
    }

    public void darkPhotoChanged() {
        // Sends a payload so only the mask is refreshed and no images are reloaded.
        notifyItemRangeChanged(0, getItemCount(), "darkPhoto");
    }

    public void urlChanged() {
        notifyItemRangeChanged(0, getItemCount(), "titleUrl");
    }

    public void setItems(ArrayList<Diary> items) {
        // Does not rebuild sections or notify; callers must follow it with
        // `notifyDataSectionChanged`, as `swapData` does.
        this.items = items;
    }

    private boolean checkString(String string) {
        // Treats null, empty and whitespace-only strings as absent.
        return string != null && string.trim().length() != 0;
    }

    private String setNoteStr() {
        String noteStr = "";
        String list[];

        // When the combined notes field is set, it is split on a fixed delimiter. The part after
        // the first delimiter is then split again into individual notes.
        if (!TextUtils.isEmpty(diary.getNotes())) {
            String noteWhole = diary.getNotes().split("\u3014\u2235\u3015")[1];
            list = noteWhole.split("\u2015");
        } else {
            // Without combined notes, the twelve separate note fields are checked in order.
            list = new String[]{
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
                    diary.getNote_11(),
            };
        }

        // The card shows only the first note that has visible text; if none has any, the result is
        // an empty string.
        for (String s : list) {
            if (checkString(s)) {
                noteStr = s;
                break;
            }
        }

        return noteStr.trim();
    }

    private String SetDiaryDayOfWeek(String y, String m, String d, TextView dayTV) {

        Locale locale;
        // The weekday is formatted in a locale chosen from the app language code; any code other
        // than "ja" or "ko" uses US English.
        switch (Utils.language) {
            case "ja": locale = Locale.JAPAN;
                break;
            case "ko": locale = Locale.KOREA;
                break;
            default: locale = Locale.US;
        }

        Calendar cal = new GregorianCalendar();
        // `Calendar` months are zero-based, so the stored month is reduced by 1.
        cal.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));

        // Sunday is coloured red and Saturday blue; all other days are black.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayTV.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                break;
            case Calendar.SATURDAY:
                dayTV.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
                break;
            default:
                dayTV.setTextColor(ContextCompat.getColor(c, R.color.black_01));
        }

        // Runs after the weekday colour, so a holiday overrides it with red.
        setHolidayDate(dayTV);
        return DateTimeUtils.format(cal, "%DDD%", locale);
    }

    private void setHolidayDate(TextView dayTV) {
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            // Builds a "year-MM-DD" key with a zero-padded month and day, to compare with the
            // holiday date lists.
            String ymd = diary.getYear() + "-" + Utils.doubleString(diary.getMonth()) + "-" + Utils.doubleString(diary.getDay());
            // Both the Korean and the Japanese holiday lists are checked; a match in either turns
            // the day red.
            if (!Utils.koholidaysDate.isEmpty()) {
                for (int i = 0; i < Utils.koholidaysDate.size(); i++) {
                    if (ymd.equals(Utils.koholidaysDate.get(i))) {
                        dayTV.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                        break;
                    }
                }
            }
            if (!Utils.jaholidaysDate.isEmpty()) {
                for (int i = 0; i < Utils.jaholidaysDate.size(); i++) {
                    if (ymd.equals(Utils.jaholidaysDate.get(i))) {
                        dayTV.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                        break;
                    }
                }
            }
        }
    }

    public void setCheckList(boolean isCheckList) {
        this.isCheckList = isCheckList;
    }

    public List<Diary> getItems() {
        return items;
    }

    public void remove(Diary item) {
        // Removes the item only; callers must notify the adapter and rebuild sections themselves.
        items.remove(item);
    }

    public void initSelection() {
        // Replaces the whole selection and redraws every card so none keeps the selected look.
        selectedItemIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips one position and redraws only that card.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            // Only true values are stored; deselecting deletes the key, so `size()` equals the
            // number of selected items.
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position);
    }

    public void allSelection(boolean value) {
        // Starts from empty, so false clears everything. True marks every current position.
        selectedItemIds = new SparseBooleanArray();
        if (value) {
            for (int i = 0; i < items.size(); i++) {
                selectedItemIds.put(i, value);
            }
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
        // Returns 2 when the next position starts a new section, and 0 otherwise.
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        if (headerView == null) {
            // Only the header subtree of a freshly inflated card is kept.
            headerView = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.grid_item, null).findViewById(R.id.grid_header);
        }

        if (!items.isEmpty() && !isMonthly) {
            // The section key has the form "year:month", so splitting on ":" gives the year and
            // month passed to the activity.
            String thisDate = getSections()[getSectionForPosition(position)].toString();
            String year = thisDate.split(":")[0];
            String month = thisDate.split(":")[1];
            ((POPdiary)c).UpdateGridTimeLineHeader(year, month);
        }
        return headerView;
    }

    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    /**
     * Walks the list once and starts a new section wherever the year:month key differs from the
     * previous entry's. For example, keys A, A, B give the sections [A, B], the start positions
     * [0, 2] and the per-position sections [0, 0, 1]. Runs are found only between neighbours, so a
     * key that comes back later starts a new section.
     */
    public void setupSections() {
        List<String> list = new ArrayList<>();
        List<Integer> sectionPositions = new ArrayList<>();
        sectionForPositions = new int[items.size()];
        int position = 0;
        String lastDate = null;
        for (Diary item : items) {
            String key = item.getYear() + ":" + item.getMonth();
            if (lastDate == null || !lastDate.equals(key)) {
                list.add(key);
                sectionPositions.add(position);
            }
            // Each position maps to the index of the section most recently opened.
            sectionForPositions[position] = list.size() - 1;
            lastDate = key;
            ++position;
        }

        sections = new String[list.size()];
        positionForSections = new Integer[sectionPositions.size()];

        sections = list.toArray(sections);
        positionForSections = sectionPositions.toArray(positionForSections);
    }

    private boolean isSectionHeaderView(int position) {
        // Linear scan of section start positions; `integer == position` unboxes and compares by
        // value.
        for (Integer integer : positionForSections)
            if (integer == position)
                return true;
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside the section count throws, since there is no bounds check.
        return positionForSections[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int insertedPosition) {
        int returnVal = 0;
        try {
            // Any position outside the array, including on an empty list, returns section 0.
            returnVal = sectionForPositions[insertedPosition];
        } catch (Exception e) {
            // out of range: fall back to the first section
        }
        return returnVal;
    }

    /**
     * Opens the video with `MediaPlayer` to read its frame size, then scales the height to the
     * given width. For example, 1920x1080 at width 500 gives 1080*500/1920 = 281.
     */
    public int getVideoHeight(String path, int pxWidth) {
        MediaPlayer mp = null;
        int height;
        try {
            mp = new MediaPlayer();
            // The path is parsed as a URI, and `prepare()` runs synchronously on the calling
            // thread.
            mp.setDataSource(c, Uri.parse(path));
            mp.prepare();
            height = mp.getVideoHeight() * pxWidth / mp.getVideoWidth();
        } catch (Exception e) {
            height = pxWidth * 9 / 16;
        } finally {
            // The player is released in every case, including after a failed prepare.
            if (mp != null) {
                mp.reset();
                mp.release();
            }
        }
        return height;
    }
}
