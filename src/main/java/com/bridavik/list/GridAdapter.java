/*
 * Binds diary entries to grid cards in a RecyclerView and exposes month sections for fast
 * scrolling and a pinned header. Each bind picks a single preview in a fixed order: local or
 * downloaded photo, then video thumbnail, YouTube thumbnail, audio icon, map image, file icon, or
 * nothing. Missing files are fetched with GoogleDriveUtils.GDriveDownload, and the result is
 * applied only if the holder still shows the same diary id. Selection is kept as a
 * SparseBooleanArray keyed by adapter position. Small changes are redrawn through string payloads,
 * not full binds. setupSections must run after every change to items, because the section arrays
 * are sized and indexed from that list.
 */
package com.bridavik.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.bridavik.youtube.YoutubeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves three roles: the list adapter, a SectionIndexer over year:month groups, and the data
 * source for PinnedHeaderGridView. All three read the same items list and section arrays.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHolder> implements SectionIndexer, PinnedHeaderGridView.PinnedHeaderInterface {

    private Context c;
    private Diary diary;
    /**
     * Width in pixels of every preview: half the screen width minus 12dp. Each preview height is
     * derived from it as 9/16 of it, 1.3 times it, or the media's own aspect ratio.
     */
    private final int pxWidth;
    private final RequestManager glide;
    /**
     * Inflated once, on the first getPinnedHeaderView call, and reused for every later call.
     */
    private RelativeLayout headerView;

    private ArrayList<Diary> items;
    /**
     * Keys are adapter positions. Only true values are stored, so size() equals the number of
     * selected rows.
     */
    private SparseBooleanArray selectedItemIds;
    /**
     * The selected highlight is drawn only while this is true, even if positions are stored in
     * selectedItemIds.
     */
    public boolean isSelection = false;
    private boolean isShowBg;
    private boolean isShowStyle;
    /**
     * When true, inline month headers stay hidden and the pinned header is not updated.
     */
    private boolean isMonthly;

    //섹션
    private String[] sections = null;
    /**
     * Start position of each section, in the same order as sections.
     */
    private Integer[] positionForSections = null;
    /**
     * Section index for each item position. It has the same length as items when setupSections
     * last ran.
     */
    private int[] sectionForPositions = null;
    /**
     * Number of items in each section, in the same order as sections.
     */
    private ArrayList<Integer> sectionItemCount = new ArrayList<Integer>();

    /**
     * Reads the monthly, background and text-style preferences once. After that, those flags
     * change only through swapData, listBgChanged and listStyleChanged.
     */
    public GridAdapter(Context c, RequestManager glide, ArrayList<Diary> items) {
        this.c = c;
        this.glide = glide;
        this.items = items;
        // Stable ids are the diary IDs from getItemId. The download callbacks compare
        // holder.getItemId() with the captured diary id to detect a recycled holder.
        setHasStableIds(true);

        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        isShowBg = Utils.isShowBg("timeline");
        isShowStyle = Utils.isShowStyle("timeline");

        selectedItemIds = new SparseBooleanArray();
        // Example: with a 1080px screen where dp2px(12.0F) gives 36, pxWidth is 540 - 36 = 504.
        pxWidth = Utils.SCREEN_WIDTH / 2 - Utils.dp2px(12.0F);

        // Builds the section arrays before the first bind, pinned-header query or SectionIndexer
        // call reads them.
        setupSections();

    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied. The view gets its layout params from the RecyclerView instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, null);
        return new GridHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridHolder holder, int position) {
        // Kept in a field because setHolidayDate reads it later in this same bind. The download
        // callbacks below read only the holder and the captured paths and id.
        diary = items.get(position);
        // Captured so each asynchronous callback can check that the holder still belongs to this
        // diary when it finishes.
        final long diaryId = diary.getID();
        // A recycled holder may still have a YouTube bitmap request running for its previous
        // diary. Clearing it stops that bitmap from landing in this card.
        if (holder.youtubeTarget != null) {
            glide.clear(holder.youtubeTarget);
            holder.youtubeTarget = null;
        }
        String html = HtmlUtils.getDiaryHtml(diary);

        //사진
        final String primaryPhoto = HtmlUtils.getPrimaryPhotoFromHtml(html);
        // The else-chain sets the media priority: photo, then video, YouTube, audio, map and file.
        // The first one present wins, and only that one is shown.
        if (!TextUtils.isEmpty(primaryPhoto)) {
            final String imgPath = PathUtils.DIRECTORY_PHOTO + primaryPhoto;
            File path = new File(imgPath);
            Utils.emptyGreyView(holder.grid_photo);

            if (path.exists()) {
                setImageGlide(holder.grid_photo, imgPath);

            } else {
                // The photo is not on disk, so it is downloaded by file name. The card shows the
                // grey placeholder until onPostExecute runs.
                new GoogleDriveUtils.GDriveDownload(c, primaryPhoto) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // By now the holder may have been recycled for another row. Drawing only
                        // when its stable id still equals diaryId keeps one diary's photo out of
                        // another's card.
                        if (Utils.isValidActivity(con) && holder.getItemId() == diaryId) {
                            if (result) {
                                setImageGlide(holder.grid_photo, imgPath);
                            } else {
                                // Type 1 tells emptyImageView to show the no-photo icon with
                                // FIT_CENTER scaling.
                                emptyImageView(holder.grid_photo, 1);
                            }
                        }
                    }
                }.execute();
            }
            holder.photo_layout.setVisibility(View.VISIBLE);
            holder.grid_video.setVisibility(View.GONE);

        } else {
            //비디오
            final String primaryVideo = HtmlUtils.getPrimaryVideoFromHtml(html);
            if (!TextUtils.isEmpty(primaryVideo)) {
                // The thumbnail shares the video's base name in the photo directory. For example,
                // clip.mp4 maps to clip.jpg. replace changes every ".mp4" in the name.
                final String videoThumb = primaryVideo.replace(".mp4", ".jpg");
                final String imagePath = PathUtils.DIRECTORY_PHOTO + videoThumb;

                Utils.emptyGreyView(holder.grid_photo);
                // Uses the saved thumbnail when it exists. Otherwise it pulls a frame from the
                // local video, and only when the video is also missing does it download just the
                // thumbnail.
                if (!PathUtils.fileExists(imagePath)) {
                    final String videoPath = PathUtils.DIRECTORY_VIDEO + primaryVideo;
                    if (!PathUtils.fileExists(videoPath)) {
                        new GoogleDriveUtils.GDriveDownload(c, videoThumb) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (Utils.isValidActivity(con) && holder.getItemId() == diaryId) {
                                    if (result) {
                                        setImageGlide(holder.grid_photo, imagePath);
                                    } else {
                                        emptyImageView(holder.grid_photo, 2);
                                    }
                                }
                            }
                        }.execute();
                    } else {
                        //비디오 썸네일추출
                        int videoHeight = getVideoHeight(videoPath, pxWidth);
                        // Caps tall videos at 1.3 times the width. With pxWidth 500, a 1080x1920
                        // portrait video gives 500*1920/1080 = 888, which is capped to 650.
                        if (videoHeight > (int) (pxWidth * 1.3)) {
                            videoHeight = (int) (pxWidth * 1.3);
                        }
                        holder.grid_photo.setLayoutParams(new RelativeLayout.LayoutParams(pxWidth, videoHeight));
                        // Glide decodes one frame at Utils.mInterval from the video file. Memory
                        // and disk caching are skipped, so every bind decodes again.
                        glide.load(videoPath)
                                .apply(new RequestOptions()
                                        .frame(Utils.mInterval)
                                        .override(pxWidth, videoHeight)
                                        .centerCrop()
                                        .placeholder(R.drawable.rectangle_trans)
                                        .error(R.drawable.rectangle_grey))
                                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.grid_photo);
                    }
                } else {
                    // A saved thumbnail is sized like a photo, using its own dimensions and the
                    // 1.3 cap.
                    setImageGlide(holder.grid_photo, imagePath);
                }
                holder.photo_layout.setVisibility(View.VISIBLE);
                // The play badge is shown on every video card, whichever way the thumbnail was
                // obtained.
                holder.grid_video.setVisibility(View.VISIBLE);
                holder.grid_video.setImageResource(R.drawable.ic_video_icon_2);

            } else {
                //유투브
                final String primaryYoutubeThumb = HtmlUtils.getPrimaryYoutubeThumbnailFromHtml(html);
                // A YouTube thumbnail is used only when YoutubeUtils.isYoutubeConnectionStatus
                // allows it and the HTML has a thumbnail. Otherwise the chain moves on to audio.
                if (YoutubeUtils.isYoutubeConnectionStatus(c) && !TextUtils.isEmpty(primaryYoutubeThumb)) {
                    // Fixed 16:9 box. For example, 504 * 9 / 16 = 283 after integer division.
                    int videoHeight = pxWidth * 9 / 16;
                    String youtubeFilePath = YoutubeUtils.getYoutubeFileUrl(PathUtils.DIRECTORY_YOUTUBE, primaryYoutubeThumb);
                    // The target is kept on the holder so the next bind of this holder can cancel
                    // it at the top of onBindViewHolder.
                    holder.youtubeTarget = glide.asBitmap().load(youtubeFilePath)
                            .apply(new RequestOptions()
                                    .override(pxWidth, videoHeight)
                                    .centerCrop()
                                    .placeholder(R.drawable.rectangle_trans)
                                    .error(R.drawable.rectangle_grey))
                            .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The YouTube badge is set only when the bitmap arrives. A
                                    // failed load leaves the error drawable and does not set the
                                    // badge.
                                    holder.grid_photo.setImageBitmap(resource);
                                    holder.grid_video.setVisibility(View.VISIBLE);
                                    holder.grid_video.setImageResource(R.drawable.ic_youtube_icon_2);
                                }
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    // Called when Glide clears the request, for example from
                                    // glide.clear in a later bind. It puts the placeholder back in
                                    // place of the old bitmap.
                                    holder.grid_photo.setImageDrawable(placeholder);
                                }
                            });
                    holder.photo_layout.setVisibility(View.VISIBLE);

                } else {
                    //오디오
                    if (HtmlUtils.isAudioFromHtml(html)) {
                        // Audio has no image of its own, so a static icon is stretched over a 16:9
                        // box.
                        RelativeLayout.LayoutParams pvsv = new RelativeLayout.LayoutParams(pxWidth, pxWidth * 9 / 16);
                        holder.grid_photo.setLayoutParams(pvsv);
                        holder.grid_photo.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Cancels any Glide load still aimed at grid_photo so it cannot replace
                        // the audio icon later.
                        glide.clear(holder.grid_photo);
                        holder.grid_photo.setImageResource(R.drawable.iv_audio_3);
                        holder.photo_layout.setVisibility(View.VISIBLE);
                        holder.grid_video.setVisibility(View.GONE);

                    } else {
                        //맵
                        final String mapName = HtmlUtils.getMapNameFromHtml(html);
                        // The map snapshot is an image file in the photo directory, handled like a
                        // photo but with a fixed 16:9 size.
                        if (!TextUtils.isEmpty(mapName)) {
                            final String mapPath = PathUtils.DIRECTORY_PHOTO + mapName;
                            // Type 3 in the failure branch below selects the no-map icon.
                            if (!PathUtils.fileExists(mapPath)) {
                                new GoogleDriveUtils.GDriveDownload(c, mapName) {
                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        if (Utils.isValidActivity(con) && holder.getItemId() == diaryId) {
                                            if (result) {
                                                setImageGlide(holder.grid_photo, mapPath);
                                            } else {
                                                emptyImageView(holder.grid_photo, 3);
                                            }
                                        }
                                    }
                                }.execute();
                            } else {
                                // Unlike the photo and video loads, this one leaves Glide's
                                // default memory and disk caching in place.
                                int mapHeight = pxWidth * 9 / 16;
                                glide.load(mapPath)
                                        .apply(new RequestOptions()
                                                .override(pxWidth, mapHeight)
                                                .centerCrop()
                                                .placeholder(R.drawable.rectangle_trans)
                                                .error(R.drawable.rectangle_grey))
                                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                                        .into(holder.grid_photo);
                            }
                            holder.photo_layout.setVisibility(View.VISIBLE);
                            holder.grid_video.setVisibility(View.GONE);

                        } else {
                            //파일
                            String primaryFile = HtmlUtils.getPrimaryFileFromHtml(html);
                            // Attachments show a generic file icon in a 16:9 box.
                            if (!TextUtils.isEmpty(primaryFile)) {
                                RelativeLayout.LayoutParams pvsv = new RelativeLayout.LayoutParams(pxWidth, pxWidth * 9 / 16);
                                holder.grid_photo.setLayoutParams(pvsv);
                                holder.grid_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.grid_photo.setImageResource(R.drawable.ic_no_file_list);
                                holder.photo_layout.setVisibility(View.VISIBLE);
                                holder.grid_video.setVisibility(View.GONE);

                            } else {
                                // When there is no media of any kind, the whole preview area is
                                // removed from the layout.
                                holder.photo_layout.setVisibility(View.GONE);
                                holder.grid_video.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        //날짜
        holder.grid_day.setText(Utils.doubleString(diary.getDay()));
        // Must run after the diary field is set: it colours grid_day by weekday, then calls
        // setHolidayDate, which reads the field.
        String dayOfWeek = SetDiaryDayOfWeek(diary.getYear(), diary.getMonth(), diary.getDay(), holder.grid_day);
        String time = DateUtils.timeFormat(diary.getTime());
        // The day name and the formatted time are joined with two spaces.
        holder.grid_date.setText(dayOfWeek + "  " + time);

        //타이틀
        holder.grid_title.setText(isShowStyle ? HtmlUtils.getTitleSpan(c, diary.getTitle()) : HtmlUtils.getTitleStr(c, diary.getTitle()));
        //노트
        holder.grid_note.setText(isShowStyle ? HtmlUtils.getSpanFromHtml(c, html) : HtmlUtils.getStringFromHtml(c, html));

        //카테고리
        int img;
        // One database query per bind. The icon is looked up by resource name through
        // getIdentifier.
        Category category = Utils.db.getDiaryCategory(diary.getID());
        img = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
        holder.grid_category.setImageResource(img);
        holder.grid_category.setSolidColor(category.getCategoryColor());
        holder.grid_cname.setText(category.getCategoryName());

        //북마크
        switch (diary.getStar()) {
            // Star value "1" gives the yellow star and "2" the red one. Any other value clears the
            // background with resource 0.
            case "1":
                holder.grid_star.setBackgroundResource(R.drawable.ic_star_yellow_m);
                break;
            case "2":
                holder.grid_star.setBackgroundResource(R.drawable.ic_star_red_m);
                break;
            default:
                holder.grid_star.setBackgroundResource(0);
                break;
        }

        //배경색 주기
        if (isShowBg) {
            // An empty colour falls back to Utils.COLOR_00C. Two resource names are built from the
            // colour: a drawable "grid_bg_" + colour and a colour resource colour + "_30".
            String bgColor = TextUtils.isEmpty(diary.getBgColor()) ? Utils.COLOR_00C : diary.getBgColor();
            int getBgRes = c.getResources().getIdentifier("grid_bg_" + bgColor, "drawable", c.getPackageName());
            int getLineRes = c.getResources().getIdentifier(bgColor + "_30", "color", c.getPackageName());
            holder.grid_cardView.setBackgroundResource(getBgRes);
            holder.grid_line.setBackgroundResource(getLineRes);

        } else {
            holder.grid_cardView.setBackgroundResource(R.drawable.grid_bg_white);
            holder.grid_line.setBackgroundResource(R.color.white_30);
        }

        //그리드 클릭 효과를 foreground
        holder.grid_cardView.setForeground(ContextCompat.getDrawable(c, isSelection && getSelectedIds().get(position) ? R.drawable.grid_bg_s : R.drawable.grid_s_t));

        //섹션 헤더
        if (!isMonthly) {
            // In non-monthly mode, a month header appears above each row that starts a section.
            // Row 0 never gets one inline.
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

    /**
     * Non-static, so the click listeners can reach the adapter's context c.
     */
    public class GridHolder extends RecyclerView.ViewHolder {
        TextView grid_title, grid_note, grid_cname, grid_day, grid_date, grid_header_title;
        ImageView grid_video, grid_star, grid_photo, grid_line;
        CircleImageView grid_category;
        FrameLayout grid_cardView;
        RelativeLayout grid_header, photo_layout;
        /**
         * The running YouTube bitmap request, if any, so it can be cleared when the holder is
         * bound again.
         */
        CustomTarget<Bitmap> youtubeTarget;

        /**
         * The colour filter and click listeners are set once per holder, not on every bind.
         */
        private GridHolder(View itemView) {
            super(itemView);

            grid_day = itemView.findViewById(R.id.grid_day);
            grid_title = itemView.findViewById(R.id.grid_title);
            grid_note = itemView.findViewById(R.id.grid_note);
            grid_date = itemView.findViewById(R.id.grid_date);
            photo_layout = itemView.findViewById(R.id.grid_photo_layout);
            grid_photo = itemView.findViewById(R.id.grid_photo);
            grid_video = itemView.findViewById(R.id.grid_video);
            grid_star = itemView.findViewById(R.id.grid_star);
            grid_category = itemView.findViewById(R.id.grid_category);
            grid_cname = itemView.findViewById(R.id.grid_cname);
            grid_line = itemView.findViewById(R.id.grid_line);
            grid_cardView = itemView.findViewById(R.id.grid_cardView);
            grid_header = itemView.findViewById(R.id.grid_header);
            grid_header_title = itemView.findViewById(R.id.grid_header_title);

            // Applied once at creation. The darkPhoto payload applies it again when the theme
            // setting changes.
            ThemeUtils.lightingColorFilter(grid_photo);

            // Passes the absolute adapter position to the hosting activity. c must be a POPdiary
            // or the cast throws.
            itemView.setOnClickListener(v -> ((POPdiary) c).GridItemClick(getAbsoluteAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                ((POPdiary) c).GridItemLongClick(getAbsoluteAdapterPosition());
                return true;
            });

        }
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position, List<Object> payloads) {

        // No payload means a full rebind. A payload list runs only the partial updates named in
        // it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);

        } else {
            // RecyclerView may merge several notifications into one list, so each string is
            // applied in turn. Unknown strings and non-string objects are ignored.
            for (Object obj : payloads) {
                if (obj instanceof String) {
                    String payload = (String) obj;
                    if (TextUtils.equals(payload, "darkPhoto")) {
                        ThemeUtils.lightingColorFilter(holder.grid_photo);
                    } else if (TextUtils.equals(payload, "titleUrl")) {
                        Diary diary = items.get(position);
                        // A titleUrl update rebuilds only the title, using setHtmlTrim, and leaves
                        // the note untouched.
                        HtmlUtils.setHtmlTrim(holder.grid_title, diary.getTitle());
                    } else if (TextUtils.equals(payload, "bgColor")) {
                        Diary diary = items.get(position);
                        if (isShowBg) {
                            String bgColor = TextUtils.isEmpty(diary.getBgColor()) ? Utils.COLOR_00C : diary.getBgColor();
                            int getBgRes = c.getResources().getIdentifier("grid_bg_" + bgColor, "drawable", c.getPackageName());
                            int getLineRes = c.getResources().getIdentifier(bgColor + "_30", "color", c.getPackageName());
                            holder.grid_cardView.setBackgroundResource(getBgRes);
                            holder.grid_line.setBackgroundResource(getLineRes);

                        } else {
                            holder.grid_cardView.setBackgroundResource(R.drawable.grid_bg_white);
                            holder.grid_line.setBackgroundResource(R.color.white_30);
                        }

                    } else if (TextUtils.equals(payload, "textStyle")) {
                        Diary diary = items.get(position);
                        String html = HtmlUtils.getDiaryHtml(diary);
                        //타이틀
                        holder.grid_title.setText(isShowStyle ? HtmlUtils.getTitleSpan(c, diary.getTitle()) : HtmlUtils.getTitleStr(c, diary.getTitle()));
                        //노트
                        holder.grid_note.setText(isShowStyle ? HtmlUtils.getSpanFromHtml(c, html) : HtmlUtils.getStringFromHtml(c, html));

                    } else if (TextUtils.equals(payload, "category")) {
                        Diary diary = items.get(position);
                        // Only the icon and colour are refreshed here. The category name is set
                        // only on a full bind.
                        Category category = Utils.db.getDiaryCategory(diary.getID());
                        int img = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
                        holder.grid_category.setImageResource(img);
                        holder.grid_category.setSolidColor(category.getCategoryColor());

                    } else if (TextUtils.equals(payload, "section")) {
                        //섹션 업데이트
                        if (position != 0 && isSectionHeaderView(position)) {
                            holder.grid_header.setVisibility(View.VISIBLE);
                            holder.grid_header_title.setText(Utils.doubleString(items.get(position).getMonth()));
                        } else {
                            holder.grid_header.setVisibility(View.GONE);
                        }

                    } else if (TextUtils.equals(payload, "selection")) {
                        //선택 취소 or 전체 선택
                        holder.grid_cardView.setForeground(ContextCompat.getDrawable(c, isSelection && getSelectedIds().get(position) ? R.drawable.grid_bg_s : R.drawable.grid_s_t));

                    } else if (TextUtils.equals(payload, "unSelection")) {
                        //전체 선택 취소
                        holder.grid_cardView.setForeground(ContextCompat.getDrawable(c, R.drawable.grid_s_t));

                    }
                }
            }
        }
    }

    // 아이템의 사이즈를 가져온다.
    @Override
    public int getItemCount() {
        // Reads the live list, so it reflects removals made by selectedItemRemoved at once.
        return items.size();
    }

    // 지정된 위치에 있는 아이템을 가져온다.
    public Diary getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the diary's database ID. It is what the download callbacks compare
        // against.
        return getItem(position).getID();
    }

    public List<Diary> getItems() {
        // Returns the adapter's own list, not a copy. Changes made through it skip setupSections
        // and change notification.
        return items;
    }

    public void swapData(ArrayList<Diary> diaies) {
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        // The list must be replaced before notifyDataSectionChanged, because setupSections
        // rebuilds every section array from the current items.
        setItems(diaies);
        notifyDataSectionChanged();

    }

    public void notifyDataSectionChanged() {
        // Sections are rebuilt before the full refresh so that rebinding rows and pinned-header
        // queries see arrays that match the new list.
        setupSections();
        notifyDataSetChanged();
    }

    public void darkPhotoChanged() {
        notifyItemRangeChanged(0, getItemCount(), "darkPhoto");
    }

    public void urlChanged() {
        notifyItemRangeChanged(0, getItemCount(), "titleUrl");
    }

    public void listBgChanged() {

        // Visibility comes from whether the "listBackground" preference string contains
        // "timeline". Rows are redrawn only when that flag actually changes.
        boolean bg = Utils.pref.getString("listBackground", "").contains("timeline");
        if (isShowBg != bg) {
            isShowBg = bg;
            notifyItemRangeChanged(0, getItemCount(), "bgColor");
        }
    }

    public void listStyleChanged() {

        boolean style = Utils.pref.getString("listTextStyle", "").contains("timeline");
        // Same pattern as listBgChanged, but for the "listTextStyle" preference and the textStyle
        // payload.
        if (isShowStyle != style) {
            isShowStyle = style;
            notifyItemRangeChanged(0, getItemCount(), "textStyle");
        }
    }

    public void setItems(ArrayList<Diary> items) {
        // Only swaps the reference. Sections and views stay stale until notifyDataSectionChanged
        // or swapData runs.
        this.items = items;
    }


    //리스트 선택
    public void initSelection() {
        // A new array is created instead of clearing the old one. An array obtained earlier from
        // getSelectedIds keeps its old contents.
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
        // A position that was never stored reads as false, so the first toggle selects it.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            // False is removed rather than stored, which keeps size() and keyAt() limited to
            // selected rows.
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position, "selection");
    }

    public void allSelection(boolean value) {
        // Starts from an empty array. true marks every position from 0 to size-1, and false leaves
        // nothing selected.
        selectedItemIds = new SparseBooleanArray();
        if (value) {
            for (int i = 0; i < items.size(); i++) {
                selectedItemIds.put(i, value);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    public void setSelection(boolean flag) {
        // Does not redraw anything. Foregrounds change only on the next bind or selection payload.
        this.isSelection = flag;
    }

    public void selectedCategoryChanged() {
        //selectedItem 카테고리 변경시
        for (int i = 0; i < getSelectedIds().size(); i++) {
            // keyAt returns the selected positions, so only those rows get the category payload.
            notifyItemChanged(getSelectedIds().keyAt(i), "category");
        }
    }

    public void selectedItemRemoved() {
        //선택된 아이템을 제거
        for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
            int p = getSelectedIds().keyAt(i);
            items.remove(p);
            notifyItemRemoved(p);
        }

        // Inline headers are shown only in non-monthly mode, so only that mode rebuilds sections
        // and redraws the header rows.
        if (!isMonthly) {
            setupSections();
            notifyItemRangeChanged(0, getItemCount(), "section");
        }
    }

    public void unSelectionItemChanged() {
        //선택 아이템 모두 취소
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        // The unSelection payload sets the plain foreground without reading selection state, so
        // resetting the state right after queuing it does not change what is drawn.
        initSelection();
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    public void setImageGlide(ImageView photo, String imgPath) {
        int width, height;
        // Reads the rotation from EXIF so that width and height can be swapped for images stored
        // sideways.
        int orientation = BitmapUtils.GetExifOrientation(imgPath);

        //폰의 해상도와 관계없이 이미지 사이즈 계산
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header to fill outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        int imgWidth, imgHeight;
        // At 90 or 270 degrees the image is displayed rotated, so its displayed width is the
        // stored height.
        if (orientation == 90 || orientation == 270) {
            imgWidth = options.outHeight;
            imgHeight = options.outWidth;
        } else {
            imgWidth = options.outWidth;
            imgHeight = options.outHeight;
        }

        // With pxWidth 500, a 4000x3000 image gives 3000 < 5200, so the height is 500*3000/4000 =
        // 375. A 3000x4000 image fails the test and is capped at 650. The product is computed
        // before the division to keep integer precision.
        if (imgHeight < (int) (imgWidth * 1.3)) {
            width = pxWidth;
            height = (imgHeight * pxWidth) / imgWidth;
        } else {
            //4:3 이하는 세로 길이를 임의적으로 줘야 함.
            width = pxWidth;
            height = (int) (pxWidth * 1.3);
        }
        RelativeLayout.LayoutParams pvsv = new RelativeLayout.LayoutParams(width, height);
        photo.setLayoutParams(pvsv);

        // The exact computed box is passed to override, so Glide decodes at card size. Caching is
        // off, so each bind reads the file again.
        glide.load(imgPath)
                .apply(new RequestOptions()
                        .override(width, height)
                        .centerCrop()
                        .placeholder(R.drawable.rectangle_trans)
                        .error(R.drawable.rectangle_grey))
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(photo);
    }

    public void emptyImageView(ImageView imageView, int type) {
        // Every failure icon is centred in a 16:9 box the width of the card.
        RelativeLayout.LayoutParams pvsv = new RelativeLayout.LayoutParams(pxWidth, pxWidth * 9 / 16);
        pvsv.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setLayoutParams(pvsv);
        imageView.setAdjustViewBounds(true);
        // Type 1 (photo) uses FIT_CENTER with the no-photo icon. Type 2 uses the empty-video icon,
        // and any other type the no-map icon, both with CENTER_CROP.
        imageView.setScaleType(type == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(type == 1 ? R.drawable.ic_no_photo_list : type == 2 ? R.drawable.ic_empty_video_list : R.drawable.ic_no_map_list);
        imageView.setBackgroundResource(R.drawable.photo_empty_grid);
    }

    private String SetDiaryDayOfWeek(String year, String month, String day, TextView grid_day) {

        Locale locale;
        // Korean and Japanese get their own locales. Every other language formats with Locale.US.
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                break;
            case "ja":
                locale = Locale.JAPAN;
                break;
            default:
                locale = Locale.US;
                break;
        }

        Calendar cal = new GregorianCalendar();
        // Calendar months are zero-based, so the stored month is reduced by one. Non-numeric
        // fields make parseInt throw.
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        //끝단 요일 색지정
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                grid_day.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                break;
            case Calendar.SATURDAY:
                grid_day.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
                break;
            default:
                grid_day.setTextColor(ContextCompat.getColor(c, R.color.black_01));
                break;
        }

        // Runs after the weekday colouring so a holiday's red replaces the Saturday blue or the
        // default black.
        setHolidayDate(grid_day);

        // The returned text comes from DateUtils with the "%DDD%" pattern and the chosen locale.
        return DateUtils.format(cal, "%DDD%", locale);
    }

    private void setHolidayDate(TextView grid_day) {
        // Does nothing unless the HOLIDAY preference is on. It reads the diary field, so it is
        // valid only inside the current bind.
        if (Utils.pref.getBoolean("HOLIDAY", false)) {
            String diaryDate = Utils.getDiaryDate(diary);
            if (!Utils.holidaysDate.isEmpty()) {
                for (String holiday : Utils.holidaysDate) {
                    // This is a substring test: a holiday entry matches when it contains the
                    // diary's date string. The first match ends the search.
                    if (holiday.contains(diaryDate)) {
                        grid_day.setTextColor(ContextCompat.getColor(c, R.color.red_c));
                        return;
                    }
                }
            }
        }
    }

    public int getVideoHeight(String VideoPath, int width) {
        MediaPlayer mediaPlayer = null;
        int height;
        try {
            mediaPlayer = new MediaPlayer();
            // Prepares the player synchronously on the calling thread just to read the video's
            // dimensions.
            mediaPlayer.setDataSource(c, Uri.parse(VideoPath));
            mediaPlayer.prepare();
            // Scales to the given width. For example, width 500 with a 1920x1080 video gives
            // 500*1080/1920 = 281.
            height = width * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();

        } catch (Exception e) {
            // Any failure, including a zero video width, falls back to a 16:9 height.
            height = width * 9 / 16;

        } finally {
            if (mediaPlayer != null) {
                // Runs on success and on failure so the player is always released.
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }
        return height;
    }

    // 다음 아이템이 섹션 헤더면 2, 아니면 0
    @Override
    public int getPinnedHeaderState(int position) {
        // Tests the row after the given one. The returned values are the states
        // PinnedHeaderGridView expects.
        position += 1;
        if (isSectionHeaderView(position)) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getPinnedHeaderView(int _position) {
        // Taken from a throwaway grid_item inflation so the pinned header looks like the inline
        // headers.
        if (headerView == null) {
            LayoutInflater inflater = LayoutInflater.from(c);
            headerView = (RelativeLayout) inflater.inflate(R.layout.grid_item, null).findViewById(R.id.grid_header);
        }

        // The activity's timeline header is updated only when there are items and the inline month
        // headers are in use.
        if (!items.isEmpty() && !isMonthly) {
            String sections = getSections()[getSectionForPosition(_position)].toString();
            // The section key is year + ":" + month from setupSections, so splitting on ":"
            // recovers both parts.
            String year = sections.split(":")[0];
            String month = sections.split(":")[1];
            // This value is the number of diary rows in the section, taken from sectionItemCount.
            int photoCount = sectionItemCount.get(getSectionForPosition(_position));
            ((POPdiary) c).UpdateListTimeLineHeader(year, month, photoCount);
        }

        return headerView;
    }

    //섹션을 만들어 주는 함수
    public void setupSections() {
        // Scans items in list order and starts a new section whenever year:month differs from the
        // previous item's. Equal months that are not adjacent become separate sections. For months
        // A, A, B, A this gives sections [A, B, A], starts [0, 2, 3], sectionForPositions [0, 0,
        // 1, 2] and counts [2, 1, 1].
        List<String> sections = new ArrayList<>();
        List<Integer> positionForSectionList = new ArrayList<>();

        sectionForPositions = new int[items.size()];
        int position = 0;
        String sectionName = null;

        for (Diary item : items) {
            String content = item.getYear() + ":" + item.getMonth();
            // Also covers the first item, where sectionName is still null.
            if (sectionName == null || !sectionName.equals(content)) {
                sections.add(content);
                positionForSectionList.add(position);
            }
            // The current item belongs to the newest section, which is always the last one added.
            sectionForPositions[position] = sections.size() - 1;
            position++;
            sectionName = content;
        }

        //section-header text
        this.sections = new String[sections.size()];
        //각 header의 위치
        this.positionForSections = new Integer[positionForSectionList.size()];
        this.sections = sections.toArray(this.sections);
        this.positionForSections = positionForSectionList.toArray(this.positionForSections);

        // Each count is the gap to the next section's start. The last section counts up to
        // position, which equals items.size(). An empty list gives empty arrays and an empty count
        // list.
        sectionItemCount = new ArrayList<>();
        for (int i = 0; i < positionForSectionList.size(); i++) {
            if (i < (positionForSectionList.size()) - 1) {
                sectionItemCount.add(positionForSectionList.get(i + 1) - positionForSectionList.get(i));
            } else {
                // For the last section, position has advanced past every item, so position minus
                // that section's start is its item count.
                sectionItemCount.add(position - positionForSectionList.get(i));
            }
        }
    }

    private boolean isSectionHeaderView(final int pos) {
        // A linear scan over the section starts, run once per row on each bind or header query.
        for (int i : positionForSections) {
            if (i == pos) {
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
    public int getPositionForSection(int i) {
        // No bounds check: an index outside the section array throws
        // ArrayIndexOutOfBoundsException.
        return positionForSections[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        // A position outside the array maps to section 0 instead of throwing.
        try {
            return sectionForPositions[i];
        } catch (Exception e) {
            return 0;
        }
    }

}
