/*
 * Binds a list of Diary rows for a dashboard screen, grouped into month sections that feed a
 * pinned header and a SectionIndexer. The integer mode is fixed at construction and decides which
 * optional row views exist, which media becomes the thumbnail, and how each month's count is
 * computed. Binding reads the primary photo, video, audio or YouTube link from the diary HTML and
 * loads it with Glide, falls back to a Google Drive download, and caches video durations by
 * position. Selection is a SparseBooleanArray keyed by adapter position. Row clicks are forwarded
 * to DashboardActivity, so the context passed in must be one.
 */
package com.bridavik.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.list.pinnedheader.PinnedHeaderSearchView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HolidayUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZUtils;
import com.bridavik.video.mediapicker.utils.MediaUtils;
import com.bridavik.youtube.YoutubeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardHolder> implements
        SectionIndexer, PinnedHeaderSearchView.PinnedHeaderInterface {
    /**
     * Used for inflating, resource lookups and strings, and cast to DashboardActivity in the row
     * click listeners.
     */
    private final Context c;
    /**
     * Inflated for every row, so it must hold the ids the holder looks up for this mode:
     * search_day for modes 8 to 12, search_location for mode 15, search_count for modes 5, 6, 15
     * and 16, and search_video for the rest.
     */
    private final int layoutResourceId;
    private final RequestManager glide;
    /**
     * Which optional views get looked up depends on mode and isThumb4, so day, location, video and
     * count stay null in other modes; the bind code touches each of them only under the same mode
     * checks.
     */
    public class DashboardHolder extends RecyclerView.ViewHolder {
        /**
         * Last position bound, set only in mode 6; DurationTask compares it with its own position
         * to drop results for a row that has since been rebound.
         */
        int position;
        FrameLayout container;
        RelativeLayout checkbox;
        RelativeLayout search_header;
        TextView header_date;
        TextView header_count;
        CircleImageView category;
        TextView title;
        TextView note;
        TextView date;
        CardView cardView;
        ImageView photo;
        ImageView star;
        ImageView video;
        TextView count;
        TextView day;
        TextView location;
        private DashboardHolder(View view) {
            super(view);
            container = view.findViewById(R.id.search_frame);
            checkbox = view.findViewById(R.id.search_container);
            search_header = view.findViewById(R.id.search_header);
            header_date = view.findViewById(R.id.search_header_date);
            header_count = view.findViewById(R.id.search_header_count);
            category = view.findViewById(R.id.search_category);
            title = view.findViewById(R.id.search_title);
            note = view.findViewById(R.id.search_note);
            date = view.findViewById(R.id.search_date);
            cardView = view.findViewById(R.id.search_cardView);
            photo = view.findViewById(R.id.search_photo);
            star = view.findViewById(R.id.search_star);
            // Reads the outer final fields mode and isThumb4, which the constructor sets before
            // any holder can be created.
            if (isThumb4) day = view.findViewById(R.id.search_day);
            if (mode == 15) location = view.findViewById(R.id.search_location);
            if (mode != 5 && mode != 6 && mode != 15 && mode != 16) {
                video = view.findViewById(R.id.search_video);
            } else {
                count = view.findViewById(R.id.search_count);
            }
            ThemeUtils.lightingColorFilter(photo);

            // The position is read when the click happens, not captured at bind time, so it
            // reflects later inserts and removals.
            itemView.setOnClickListener(v -> ((DashboardActivity) c).DashboardItemClick(getAbsoluteAdapterPosition()));
            // Returning true consumes the long press, so the normal click listener does not also
            // fire.
            itemView.setOnLongClickListener(v -> {
                ((DashboardActivity) c).DashboardItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });
        }
    }

    /**
     * Holds the caller's list reference directly; remove() and setItems() act on that same list.
     */
    private ArrayList<Diary> items;
    /**
     * Values handled run from 4 to 16; a value picks the row views, the thumbnail source and the
     * query behind each month count.
     */
    private final int mode;
    /**
     * Category id in mode 13 and emotion id in mode 14, passed to the month count queries.
     */
    private final int iconId;
    /**
     * Pixel sizes are converted from dp once and used as Glide override sizes for the thumbnails.
     */
    private final int size_76;
    private final int size_108;
    private final int size_72;
    private final int size_98;
    private final int size_73_5;
    /**
     * Locale.US keeps digit parsing fixed, and the pattern matches the "year_month_day" strings
     * built from diary fields.
     */
    private final SimpleDateFormat df_diffYMD;
    /**
     * While false, no row is drawn as selected, even if selectedItemIds still has entries.
     */
    boolean isCheckList = false;
    private boolean isShowBg;
    private boolean isShowStyle;
    private final boolean isThumb4;
    /**
     * The diary currently being bound; setDateStr, setBetweenday and SetDiaryDayOfWeek read this
     * field instead of taking a parameter, so they only give the right result inside
     * onBindViewHolder after it is assigned.
     */
    private Diary diary;
    /**
     * A single pinned header view, inflated lazily on first request and reused; its two text views
     * are cached in the fields below.
     */
    private RelativeLayout headerView;
    /**
     * The three arrays are rebuilt together by setupSections: section labels of the form
     * "monthLabel-count", the first adapter position of each section, and the section index of
     * each position.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    /**
     * Keys are adapter positions, not diary ids, so this must be reset through initSelection or
     * allSelection when the list changes length or order.
     */
    private SparseBooleanArray selectedItemIds;
    /**
     * Caches duration text by position in mode 6; it is cleared on every data or section change
     * because its keys are positions.
     */
    private final SparseArray<String> videoTimeArray;
    private TextView search_header_date;
    private TextView search_header_count;

    public DashboardAdapter(Context c, int resource, RequestManager glide, ArrayList<Diary> items, int mode, int iconId) {
        this.c = c;
        this.layoutResourceId = resource;
        this.glide = glide;
        this.items = items;
        this.mode = mode;
        this.iconId = iconId;
        // Stable ids come from diary ids, which lets the async callbacks compare
        // holder.getItemId() with the id captured at bind time.
        setHasStableIds(true);
        size_76 = Utils.dp2px(76);
        size_108 = Utils.dp2px(108);
        size_72 = Utils.dp2px(72);
        size_98 = Utils.dp2px(98);
        size_73_5 = Utils.dp2px(73.5f);
        df_diffYMD = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        isShowBg = Utils.isShowBg("dashboard");
        isShowStyle = Utils.isShowStyle("dashboard");
        // Modes 8 to 12 show a day label and use the larger 98 x 73.5 dp video and YouTube
        // thumbnails.
        isThumb4 = mode == 8 || mode == 9 || mode == 10 || mode == 11 || mode == 12;
        selectedItemIds = new SparseBooleanArray();
        videoTimeArray = new SparseArray<>();
        // Runs last because getDiaryCount needs mode and iconId, and the section arrays need
        // items.
        setupSections();
    }

    @Override
    public DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the root's layout params from XML, so RecyclerView
        // supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, null);
        return new DashboardHolder(view);
    }

    @Override
    public void onBindViewHolder(DashboardHolder holder, int position) {
        // Stored in the field so the date and weekday helpers called below can read it.
        diary = items.get(position);
        // Captured so the async callbacks can tell whether the holder still shows this diary when
        // they complete.
        long itemId = getItemId(position);
        // Each media name extracted from the HTML may be empty; mode 6 uses the video name without
        // checking.
        String html = HtmlUtils.getDiaryHtml(diary);
        String video = HtmlUtils.getPrimaryVideoFromHtml(html);
        String audio = HtmlUtils.getPrimaryAudioFromHtml(html);
        String youtube = HtmlUtils.getPrimaryYoutubeThumbnailFromHtml(html);

        // Audio list: a fixed icon replaces any thumbnail.
        if(mode == 16) {
            holder.photo.setAdjustViewBounds(true);
            holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.photo.setImageResource(R.drawable.iv_audio_2);
        } else if(mode == 6) {
            // A video's thumbnail is cached as a jpg in the photo directory, e.g. "clip.mp4"
            // becomes "clip.jpg". The cached jpg is tried first, then a frame from the local
            // video, then a Drive download of the jpg.
            String photo = video.replace(".mp4", ".jpg");
            String mFileName = PathUtils.DIRECTORY_PHOTO + photo;
            // Cleared to grey first so a recycled row does not briefly show the previous diary's
            // image.
            Utils.emptyImageView(holder.photo, R.drawable.rectangle_grey);
            if(PathUtils.fileExists(mFileName)) {
                Utils.setImageGlide(glide, holder.photo, mFileName, size_108, size_72, R.drawable.ic_empty_video_list);
            } else {
                String v = PathUtils.DIRECTORY_VIDEO + video;
                if(PathUtils.fileExists(v)) {
                    // Glide's frame option is in microseconds, so 15000000 asks for the frame at
                    // 15 seconds.
                    glide.asBitmap().load(v)
                            .apply(new RequestOptions().frame(15000000L).override(size_108, size_72).centerCrop().placeholder(R.drawable.rectangle_trans).error(R.drawable.ic_empty_video_list))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap thumbnail, Transition<? super Bitmap> glideAnimation) {
                                    // Only the display is guarded by the id check; the frame is
                                    // saved as the cached jpg even if the row has been rebound.
                                    if (holder.getItemId() == itemId) holder.photo.setImageBitmap(thumbnail);
                                    BitmapUtils.saveBitmap(thumbnail, mFileName);
                                }
                                @Override
                                public void onLoadCleared(Drawable placeholder) {}
                            });
                } else {
                    // On success the thumbnail is expected at mFileName and loaded from there.
                    new GoogleDriveUtils.GDriveDownload(c, photo) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            // The download finishes asynchronously, so views are touched only
                            // while the activity is still valid and the row still shows this diary.
                            if (Utils.isValidActivity(con) && holder.getItemId() == itemId) {
                                if (success) Utils.setImageGlide(glide, holder.photo, mFileName, size_108, size_72, R.drawable.ic_empty_video_list);
                                else Utils.emptyImageView(holder.photo, R.drawable.ic_empty_video_list);
                            }
                        }
                    }.execute();
                }

            }
        } else if(mode == 7) {
            // Text-only list: the thumbnail card is hidden.
            holder.cardView.setVisibility(View.GONE);
        } else {
            // Thumbnail priority here is photo, then local video, then YouTube, then audio icon;
            // modes 5 and 15 only ever show photos.
            String photo = HtmlUtils.getPrimaryPhotoFromHtml(html);
            Utils.emptyImageView(holder.photo, R.drawable.rectangle_grey);
            if(!TextUtils.isEmpty(photo)) {
                String mFileName = PathUtils.DIRECTORY_PHOTO + photo;
                if(PathUtils.fileExists(mFileName)) {
                    Utils.setImageGlide(glide, holder.photo, mFileName, R.drawable.rectangle_grey);
                } else {
                    new GoogleDriveUtils.GDriveDownload(c, photo) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            if (Utils.isValidActivity(con) && holder.getItemId() == itemId) {
                                if (success) Utils.setImageGlide(glide, holder.photo, mFileName, R.drawable.rectangle_grey);
                                else Utils.emptyImageView(holder.photo);
                            }
                        }
                    }.execute();
                }
                holder.cardView.setVisibility(View.VISIBLE);

                // A photo shows no video badge; modes 5 and 15 have no such view.
                if(mode != 5 && mode != 15) {
                    holder.video.setVisibility(View.GONE);
                }
            } else {
                // Photo-only modes hide the card when the diary has no photo.
                if(mode == 5 || mode == 15) {
                    holder.cardView.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(video)) {

                    // Only a local video file is used here; a missing file hides the card with no
                    // Drive fallback.
                    File tempFile = new File(PathUtils.DIRECTORY_VIDEO + video);
                    if (tempFile.exists()) {
                        int width = size_76;
                        int height = size_76;
                        if (isThumb4) {
                            width = size_98;
                            height = size_73_5;
                        }
                        glide.asBitmap().load(PathUtils.DIRECTORY_VIDEO + video)
                                .apply(new RequestOptions().frame(Utils.mInterval).override(width, height).centerCrop().placeholder(R.drawable.rectangle_trans).error(R.drawable.rectangle_grey))
                                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                .into(holder.photo);
                        holder.cardView.setVisibility(View.VISIBLE);
                        holder.video.setVisibility(View.VISIBLE);
                        holder.video.setImageResource(R.drawable.ic_video_icon);
                    } else {
                        holder.cardView.setVisibility(View.GONE);
                    }
                } else if (YoutubeUtils.isYoutubeConnectionStatus(c) && !TextUtils.isEmpty(youtube)) {
                    int width = size_76;
                    int height = size_76;
                    if (isThumb4) {
                        width = size_98;
                        height = size_73_5;
                    }
                    glide.asBitmap().load(youtube)
                            .apply(new RequestOptions().override(width, height).centerCrop().placeholder(R.drawable.rectangle_trans).error(R.drawable.rectangle_grey))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                            .into(holder.photo);
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.video.setVisibility(View.VISIBLE);
                    holder.video.setImageResource(R.drawable.ic_youtube_icon);
                } else if (!TextUtils.isEmpty(audio)) {
                    // Audio shows a whole icon, scaled to fit, in place of a cropped thumbnail.
                    holder.photo.setAdjustViewBounds(true);
                    holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.photo.setImageResource(isThumb4 ? R.drawable.iv_audio_4 : R.drawable.iv_audio_1);
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.video.setVisibility(View.GONE);
                } else {
                    holder.cardView.setVisibility(View.GONE);
                }
            }
        }
        // The day label is coloured by weekday and, if enabled, by holiday.
        if (isThumb4) {
            holder.day.setText(Utils.doubleString(diary.getDay()));
            SetDiaryDayOfWeek(getWeek(diary.getYear(), diary.getMonth(), diary.getDay()), holder.day);
        }

        // isShowStyle chooses styled spans over plain strings for the title and note text.
        holder.title.setText(isShowStyle ? HtmlUtils.getTitleSpan(c, diary.getTitle()) : HtmlUtils.getTitleStr(c, diary.getTitle()));
        holder.note.setText(isShowStyle ? HtmlUtils.getSpanFromHtml(c, html) : HtmlUtils.getStringFromHtml(c, html));
        holder.date.setText(setDateStr());
        int category;
        // Icons are looked up by drawable name; getIdentifier returns 0 for an unknown name, which
        // leaves the image empty. Mode 14 shows the emotion icon on its colour drawable, other
        // modes tint the category image white over the category's solid colour.
        if (mode == 14) {
            Emotion emotion = Utils.db.getDiaryEmotion(diary.getID());
            category = c.getResources().getIdentifier(emotion.getEmotionIcon(), "drawable", c.getPackageName());
            int color = c.getResources().getIdentifier(emotion.getEmotionColor(), "drawable", c.getPackageName());
            holder.category.setBackgroundResource(color);
        } else {
            Category categoryItem = Utils.db.getDiaryCategory(diary.getID());
            category = c.getResources().getIdentifier(categoryItem.getCategoryImage(), "drawable", c.getPackageName());
            holder.category.setBackgroundResource(0);
            holder.category.setSolidColor(categoryItem.getCategoryColor());
            holder.category.setColorFilter(ContextCompat.getColor(c, R.color.white_background), PorterDuff.Mode.SRC_IN);
        }
        holder.category.setImageResource(category);
        // "1" shows the yellow star and "2" the red one, matching the star counts in getDiaryCount
        // for modes 9 and 8; any other value hides the star.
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
        // The badge shows only for several photos, e.g. 3 photos shows "3", while one photo hides
        // it.
        if (mode == 5 || mode == 15) {
            int count = HtmlUtils.getPhotoCountFromHtml(html);
            if(count > 1) {
                holder.count.setText(String.valueOf(count));
                holder.count.setVisibility(View.VISIBLE);
            } else {
                holder.count.setVisibility(View.GONE);
            }
        }
        // The audio duration is read on each bind by preparing a MediaPlayer; a missing file shows
        // "00:00".
        if(mode == 16) {
            String audioPath = PathUtils.DIRECTORY_AUDIO + audio;
            if(new File(audioPath).exists()) {
                String time = JZUtils.stringForTime((int) getAudioDuration(audioPath));
                holder.count.setText(time);
            } else {
                holder.count.setText("00:00");
            }
        }
        // holder.position is set before the task starts so that a later rebind makes the pending
        // result stale; a cached duration skips the task.
        if(mode == 6) {
            holder.position = position;
            if(videoTimeArray.get(position) != null) {
                holder.count.setText(videoTimeArray.get(position));
            }  else {
                new DurationTask(holder, position, PathUtils.DIRECTORY_VIDEO + video).execute();
            }
        }
        // Only the text before the first U+2015 horizontal bar is shown, e.g. "A―B" shows "A".
        if (mode == 15) {
            String location = HtmlUtils.getLocationFromHtml(html);
            String[] temp = location.split("\u2015");
            holder.location.setText(temp[0]);
        }
        holder.checkbox.setBackgroundResource(isShowBg ? Utils.getBgColorRes(c, diary) : 0);

        // Selection is looked up by position, the same key used by selectView and allSelection.
        holder.container.setSelected(isCheckList && getSelectedIds().get(position));

        // The first row of each month section shows an inline header with the month label and that
        // month's count.
        if(isSectionHeaderView(position)) {
            String header_date = DateUtils.format(diary.getYear(), diary.getMonth());
            holder.header_date.setText(header_date);
            String header_count = getDiaryCount(diary.getYear(), diary.getMonth());
            holder.header_count.setText(header_count);
            holder.search_header.setVisibility(View.VISIBLE);
        } else {
            holder.search_header.setVisibility(View.GONE);
        }
    }

    /**
     * Payloads "selection" and "unSelection" only update the selected state, so thumbnails are not
     * reloaded; other payload objects are ignored, and an empty payload list does a full bind.
     */
    @Override
    public void onBindViewHolder(DashboardHolder holder, int position, List<Object> payloads) {
        if(payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object obj : payloads) {
                if (obj instanceof String) {
                    String action = (String) obj;
                    if(TextUtils.equals(action, "selection")) {
                        holder.container.setSelected(isCheckList && getSelectedIds().get(position));
                    } else if(TextUtils.equals(action, "unSelection")) {
                        holder.container.setSelected(false);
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
     * Diary ids must be unique within the list for stable ids and the async id checks to work.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getID();
    }

    /**
     * Builds the count shown after the month label. Mode 4 returns the whole list size whatever
     * the month, modes 11 and 12 count loaded items with the same month (year is not compared),
     * and the other listed modes query the database. Unlisted modes return a single space rather
     * than an empty string, so the text after "-" in a section label is never empty.
     */
    private String getDiaryCount(String year, String month) {
        String count;
        switch (mode) {
            case 4:
                count = String.valueOf(getItemCount());
                break;
            case 5:
                count = String.valueOf(Utils.db.getDiaryPhotoCount(year, month));
                break;
            case 6:
                count = String.valueOf(Utils.db.getDiaryVideoCount(year, month));
                break;
            case 7:
                count = String.valueOf(Utils.db.getDiaryTextCount(year, month));
                break;
            case 8:
                count = String.valueOf(Utils.db.getDiaryStarCount(year, month, "2"));
                break;
            case 9:
                count = String.valueOf(Utils.db.getDiaryStarCount(year, month, "1"));
                break;
            case 10:
                count = String.valueOf(Utils.db.getDiaryCount(year, month));
                break;
            case 11:
            case 12:
                int cnt = 0;
                for (Diary diary : items) {
                    if (diary.getMonth().equals(month)) {
                        cnt++;
                    }
                }
                count = String.valueOf(cnt);
                break;
            case 13:
                count = String.valueOf(Utils.db.getCategoryDiaryCount(iconId, year, month));
                break;
            case 14:
                count = String.valueOf(Utils.db.getEmotionDiaryCount(iconId, year, month));
                break;
            case 15:
                count = String.valueOf(Utils.db.getDiaryLocationCount(year, month));
                break;
            case 16:
                count = String.valueOf(Utils.db.getDiaryAudioCount(year, month));
                break;
            default:
                count = " ";
                break;
        }
        return count;
    }

    /**
     * HTML content starting with "<html><body>" is parsed to spans, trimmed, and given a trailing
     * space; any other text is only trimmed.
     */
    private void setHtmlTrim(TextView textView, String data) {
        if (data.startsWith("<html><body>")) {
            SpannableStringBuilder builder = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(c, data)));
            builder.append(" ");
            textView.setText(builder);
        } else {
            textView.setText(data.trim());
        }
    }

    private String getTitleStr(Diary item) {
        return !TextUtils.isEmpty(item.getNotes()) ?
                item.getNotes().split("\u3014\u2235\u3015")[0].trim() :
                item.getTitle().trim();
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the Week rows 0 to 6; the
     * column is 0 for Korean, 1 for Japanese and 2 for any other language.
     */
    private String getDiaryDayOfWeek(String year, String month, String day){
        Date currentLocalTime = null;
        try {
            currentLocalTime = df_diffYMD.parse(year + "_" + month + "_" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentLocalTime);

        int dayOfViewWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String dayOfWeek;
        switch (Utils.language) {
            case "ko":
                dayOfWeek = HolidayUtils.Week[dayOfViewWeek - 1][0];
                break;
            case "ja":
                dayOfWeek = HolidayUtils.Week[dayOfViewWeek - 1][1];
                break;
            default:
                dayOfWeek = HolidayUtils.Week[dayOfViewWeek - 1][2];
                break;
        }
        return dayOfWeek;
    }

    /**
     * Both dates pass through the yyyy_MM_dd format, so each sits at midnight. Rounding absorbs
     * daylight-saving shifts: a 23-hour gap gives 0.958, which rounds to 1. A positive value means
     * the diary date is in the past, e.g. 3 gives time_08 formatted with 3, 1 gives time_10, 0
     * gives time_11, -1 gives time_12, and -4 gives time_09 formatted with 4.
     */
    private String setBetweenday() {
        String dateStr = diary.getYear() + "_" + diary.getMonth() + "_" + diary.getDay();
        Calendar c1 = Calendar.getInstance();
        Date dateStart = null;
        Date dateEnd = null;
        try {
            dateStart = df_diffYMD.parse(dateStr);
            dateEnd = df_diffYMD.parse(df_diffYMD.format(c1.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diffDay = Math.round((dateEnd.getTime() - dateStart.getTime()) / (24.0 * 60 * 60 * 1000));

        String txt;
        if (diffDay > 1) {
            String msg = c.getString(R.string.time_08);
            txt = String.format(Locale.US, msg, (int) diffDay);
        } else if (diffDay == 1) {
            txt = c.getString(R.string.time_10);
        } else if (diffDay == 0) {
            txt = c.getString(R.string.time_11);
        } else if (diffDay == -1) {
            txt = c.getString(R.string.time_12);
        } else if (diffDay < -1) {
            String msg = c.getString(R.string.time_09);
            txt = String.format(Locale.US, msg, (int) -diffDay);
        } else {
            txt = "";
        }

        return txt;
    }
    /**
     * Joins the formatted diary date and the relative day text with " / ".
     */
    private String setDateStr() {
        String txt = DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), false, true) + " / " + setBetweenday();
        return txt;
    }

    /**
     * Calendar months are zero-based, hence month - 1; the result runs from 1 (Sunday) to 7
     * (Saturday). Non-numeric fields make parseInt throw.
     */
    private int getWeek(String year, String month, String day) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        return calendar.get(GregorianCalendar.DAY_OF_WEEK);
    }

    /**
     * Sunday is red, Saturday blue and other days black; with the HOLIDAY preference on, any
     * holiday entry containing the bound diary's date turns the label red.
     */
    private void SetDiaryDayOfWeek(int dow, TextView tv) {
        switch (dow) {
            case 1:
                tv.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                break;
            case 7:
                tv.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
                break;
            default:
                tv.setTextColor(ContextCompat.getColor(c, R.color.black_01));
                break;
        }
        if(Utils.pref.getBoolean("HOLIDAY", false)) {
            String date = Utils.getDiaryDate(diary);
            if(!Utils.holidaysDate.isEmpty()) {
                for (String temp : Utils.holidaysDate) {
                    if(temp.contains(date)) {
                        tv.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the list, then rebuilds sections, clears the duration cache and refreshes every
     * row.
     */
    public void swapData(ArrayList<Diary> items) {
        setItems(items);
        notifyDataSectionChanged();
    }

    /**
     * The cache is cleared and the sections rebuilt before the notify, so the rebinds it triggers
     * see the new headers and positions.
     */
    public void notifyDataSectionChanged() {
        videoTimeArray.clear();
        setupSections();
        notifyDataSetChanged();
    }

    public void setCheckList(boolean isCheckList) {
        this.isCheckList = isCheckList;
    }

    public List<Diary> getItems() {
        return items;
    }

    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    /**
     * Only removes the item from the list; sections, selection and views are not updated here.
     */
    public void remove(Diary item) {
        items.remove(item);
    }

    /**
     * A fresh array drops every selection, and the full refresh redraws all rows.
     */
    public void initSelection() {
        selectedItemIds = new SparseBooleanArray();
        notifyDataSectionChanged();
    }
    public void toggleSelection(int position) {
        // A missing key reads as false, so an unselected position becomes selected.
        selectView(position, !selectedItemIds.get(position));
    }
    /**
     * Deselecting deletes the key instead of storing false, which keeps getSelectedCount equal to
     * the number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position);
    }
    /**
     * True marks every current position, false leaves the new array empty; either way every row is
     * redrawn.
     */
    public void allSelection(boolean value) {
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

    public int getMode() {
        return mode;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, e.g. 3725000 gives 1 hour, 2 minutes
     * and 5 seconds.
     */
    private String formatMilliScecond(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        return Utils.doubleString(hours) + ":" + Utils.doubleString(minutes) + ":" + Utils.doubleString(seconds);
    }

    /**
     * Prepares synchronously on the calling thread; any failure returns 0, and the finally block
     * releases the player on both paths after the return value is computed.
     */
    private long getAudioDuration (String file) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(c, Uri.parse(file));
            mp.prepare();
            return mp.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            if (mp != null) {
                mp.reset();
                mp.release();
            }
        }
    }

    /**
     * Returns 2 when the row after position starts a new section, otherwise 0.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (isSectionHeaderView(position + 1))
            return 2;
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // Inflated once from the row layout that matches the mode; only its header view and the
        // two text views are kept.
        if (headerView == null) {
            View view;
            switch (mode) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    view = LayoutInflater.from(c).inflate(R.layout.dashboard_row4, null);
                    break;
                case 5:
                case 6:
                case 16:
                    view = LayoutInflater.from(c).inflate(R.layout.dashboard_row2, null);
                    break;
                case 15:
                    view = LayoutInflater.from(c).inflate(R.layout.dashboard_row3, null);
                    break;
                default:
                    view = LayoutInflater.from(c).inflate(R.layout.dashboard_row, null);
                    break;
            }
            headerView = view.findViewById(R.id.search_header);
            search_header_date = view.findViewById(R.id.search_header_date);
            search_header_count = view.findViewById(R.id.search_header_count);
        }

        // The cached section label is split at "-" into month text and count; an empty list leaves
        // the previous text.
        if (items.size() != 0) {
            String section = getSections()[getSectionForPosition(position)].toString();
            search_header_date.setText(section.split("-")[0]);
            search_header_count.setText(section.split("-")[1]);
        }
        return headerView;
    }
    /**
     * Walks items in order and starts a new section whenever the month label differs from the
     * previous row, so each month forms one section only if the list is grouped by month. For
     * example, labels Jan, Jan, Feb, Jan give sections Jan, Feb, Jan at positions 0, 2 and 3, with
     * sectionForPositions [0, 0, 1, 2]. Each new section calls getDiaryCount, which may query the
     * database.
     */
    private void setupSections() {
        List<String> sectionsList = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        int currentPosition = 0;
        sectionForPositions = new int[items.size()];
        String previous = null;
        for (Diary diary : items) {
            String current = DateUtils.format(diary.getYear(), diary.getMonth());
            if (previous == null || !previous.equals(current)) {
                sectionsList.add(current + "-" + getDiaryCount(diary.getYear(), diary.getMonth()));
                positions.add(currentPosition);
            }
            sectionForPositions[currentPosition++] = sectionsList.size() - 1;
            previous = current;
        }

        sections = new String[sectionsList.size()];
        positionForSections = new Integer[positions.size()];
        sections = sectionsList.toArray(sections);
        positionForSections = positions.toArray(positionForSections);
    }

    /**
     * Linear scan over the first position of each section.
     */
    private boolean isSectionHeaderView(int position) {
        for (Integer integer : positionForSections) {
            if (integer == position)
                return true;
        }
        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return positionForSections[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Any out-of-range position falls back to section 0.
        try {
            return sectionForPositions[position];
        } catch (Exception x) {
            return 0;
        }
    }

    /**
     * Looks up a video's duration text through doInBackground and applies it in onPostExecute; the
     * result is shown and cached only if the holder is still bound to the same position.
     */
    private class DurationTask extends AsyncTaskExecutorService<Object, Void, String> {
        DashboardHolder holder;
        int position;
        String path;

        private DurationTask(DashboardHolder holder, int position, String path) {
            this.holder = holder;
            this.position = position;
            this.path = path;
        }

        @Override
        protected String doInBackground(Object obj) {
            return JZUtils.stringForTime((int) MediaUtils.getDuration(c, path));
        }

        @Override
        protected void onPostExecute(String time) {
            // A null result or a holder rebound to another position leaves the row and cache
            // unchanged.
            if(time != null && holder.position == position) {
                holder.count.setText(time);
                videoTimeArray.put(position, time);
            }
        }
    }
}
