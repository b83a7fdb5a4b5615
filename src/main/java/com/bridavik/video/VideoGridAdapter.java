/*
 * Shows each video embedded in a list of diaries as a grid card, one card per video, with a
 * thumbnail and either the diary date (mode 1) or the clip length plus a date-and-title caption.
 * setInfosData flattens the diaries into VideoInfo entries at construction and on swapData, and
 * every bind, id and click reads from that list. A thumbnail comes from a saved .jpg in the photo
 * directory, else from a frame of the local video, else from a Google Drive download of the .jpg.
 * Durations are computed off the main thread by DurationTask and cached per position in
 * videoTimeArray until the next swapData.
 */
package com.bridavik.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZUtils;
import com.bridavik.video.mediapicker.utils.MediaUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoGridHolder> {
    private Context c;
    private RequestManager glide;
    private int mode;
    private final int videoWidth, videoHeight;
    /**
     * Caches formatted clip lengths by adapter position; DurationTask fills it and
     * onBindViewHolder reads it, so each length is computed once per data set.
     */
    private SparseArray videoTimeArray;
    private final String language;
    private final SimpleDateFormat df_calMMM, df_calM;
    /**
     * Parallel lists rebuilt by videoItemArray on each non-jump click and handed to the activity;
     * index i in both lists belongs to infos entry i.
     */
    ArrayList<String> titleArray = new ArrayList<>(), mediaArray = new ArrayList<>();
    private ArrayList<VideoInfo> infos = new ArrayList<>();

    public VideoGridAdapter(Context context, RequestManager glide, @NonNull ArrayList<Diary> diaries, int mode) {
        c = context;
        this.glide = glide;
        this.mode = mode;
        // Must be set before the adapter is attached to a RecyclerView; getItemId supplies the
        // ids.
        setHasStableIds(true);
        setInfosData(diaries);

        // Half the screen width less one dimen_12, for two columns; e.g. 1080 px wide with a 36 px
        // dimen gives 540 - 36 = 504 px, and the 2:3 ratio below gives 336 px high.
        videoWidth = (context.getResources().getDisplayMetrics().widthPixels / 2) -
                context.getResources().getDimensionPixelSize(R.dimen.dimen_12);
        videoHeight = videoWidth * 2 / 3;

        videoTimeArray = new SparseArray<>();
        language = context.getResources().getConfiguration().locale.getLanguage();
        df_calMMM = new SimpleDateFormat("MMM", Locale.US);
        df_calM = new SimpleDateFormat("M", Locale.US);
    }

    @NonNull
    @Override
    public VideoGridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(c);
        View view = mInflater.inflate(R.layout.video_gridview_item, parent, false);
        return new VideoGridHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull VideoGridHolder holder, final int position) {
        VideoInfo info = infos.get(position);
        // The thumbnail shares the video's file name with .jpg in place of .mp4; a name without
        // .mp4 is used unchanged.
        String name = info.name.replace(".mp4", ".jpg");
        String imagePath = PathUtils.DIRECTORY_PHOTO + name;

        Utils.emptyGreyView(holder.photo);
        if (PathUtils.fileExists(imagePath)) {
            Utils.setImageGlide(glide, holder.photo, imagePath, videoWidth, videoHeight, R.drawable.ic_empty_video_list);
        } else {
            String videoPath = PathUtils.DIRECTORY_VIDEO + info.name;
            if (new File(videoPath).exists()) {
                // No saved thumbnail but the video is local: Glide decodes a frame at
                // Utils.mInterval, sized to the card, and shows a grey rectangle on error.
                glide.asBitmap()
                        .load(videoPath)
                        .apply(new RequestOptions()
                                .frame(Utils.mInterval)
                                .override(videoWidth, videoHeight)
                                .centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.photo);
            } else {
                // Neither file is local, so the .jpg is fetched from Google Drive by name; on
                // success it is loaded from imagePath, otherwise the empty-video drawable is
                // shown.
                new GoogleDriveUtils.GDriveDownload(c, name) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // The holder may have been recycled to another item during the download,
                        // so the result is applied only while it still shows this position.
                        if (Utils.isValidActivity(con) && holder.getAbsoluteAdapterPosition() == position) {
                            if (aBoolean) {
                                Utils.setImageGlide(glide, holder.photo, imagePath, videoWidth, videoHeight, R.drawable.ic_empty_video_list);
                            } else {
                                Utils.emptyImageView(holder.photo, R.drawable.ic_empty_video_list);
                            }
                        }
                    }
                }.execute();
            }
        }

        // Mode 1 shows only the date in the count label and hides the title; other modes show the
        // clip length there and a date-plus-title caption.
        if (mode == 1) {
            holder.count.setText(DateUtils.format(info.year, info.month, info.day, false, false));
            holder.title.setVisibility(View.GONE);
        } else {
            if (videoTimeArray.get(position) != null) {
                holder.count.setText((String) videoTimeArray.get(position));
            } else {
                // No cached length yet; the task fills the label and the cache when it finishes.
                new DurationTask(holder, position, PathUtils.DIRECTORY_VIDEO + info.name).execute();
            }
            holder.title.setText(titleSpannableText(DateUtils.format(info.year, info.month, info.day, false, false), info.title));
            holder.title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the diary plus the video's index within it, to match setHasStableIds(true).
        VideoInfo info = infos.get(position);
        // Diary id in the high 32 bits, index in the low; e.g. diary 7, index 2 gives 7 × 2^32 + 2
        // = 30064771074.
        return ((long) info.diary.getID() << 32) | info.index;
    }

    class VideoGridHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView photo;
        TextView count, title;

        public VideoGridHolder(View v) {
            super(v);

            cardView = v.findViewById(R.id.video_cardView);
            photo = v.findViewById(R.id.video_photo);
            count = v.findViewById(R.id.video_count);
            title = v.findViewById(R.id.video_title);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
            photo.setLayoutParams(params);
            ThemeUtils.lightingColorFilter(photo);

            v.setOnClickListener(view -> {
                // The position is read when the click happens, not at bind time, so it matches the
                // current data.
                Diary diary = infos.get(getAbsoluteAdapterPosition()).diary;
                // The context is cast to VideoListActivity, so the adapter must be created with
                // that activity.
                if (((VideoListActivity) c).isJump()) {
                    ((VideoListActivity) c).jumpDiary(diary);
                } else {
                    // The full lists are rebuilt so the activity receives every video in adapter
                    // order together with the tapped position.
                    videoItemArray();
                    ((VideoListActivity) c).VideoGridItemClick(getAbsoluteAdapterPosition(), mediaArray, titleArray);
                }
            });

            // Long clicks are consumed and do nothing.
            v.setOnLongClickListener(view -> true);
        }
    }

    private void videoItemArray() {
        mediaArray.clear();
        titleArray.clear();
        for (VideoInfo info : infos) {
            // Each media entry carries the bracketed vid marker before the file name.
            mediaArray.add("\u3014vid\u3015" + info.name);
            titleArray.add(info.title);
        }
    }

    private void emptyVideo(ImageView photo) {
        photo.setAdjustViewBounds(true);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photo.setImageResource(R.drawable.ic_no_photo_list);
        photo.setBackgroundResource(R.drawable.photo_empty_list);
    }

    /**
     * Joins date and title with two spaces and shrinks only the title to 85%; e.g. a 10-character
     * date and title "Trip" give a 16-character string with the span over characters 12 to 16. An
     * empty title gets no span.
     */
    private SpannableString titleSpannableText(String date, String title) {
        String fullText = date + "  " + title;
        SpannableString str_title = new SpannableString(fullText);

        if (!TextUtils.isEmpty(title)) {
            int start = date.length() + 2;
            str_title.setSpan(new RelativeSizeSpan(0.85f), start, str_title.length(), 0);
        }

        return str_title;
    }

    /**
     * Reads a video's length in the background and writes the formatted text into the holder's
     * count label.
     */
    private class DurationTask extends AsyncTaskExecutorService<Object, Void, String> {
        VideoGridHolder holder;
        int position;
        String path;

        private DurationTask(VideoGridHolder holder, int position, String path) {
            this.holder = holder;
            this.position = position;
            this.path = path;
        }

        @Override
        protected String doInBackground(Object objects) {
            // MediaUtils.getDuration's result is narrowed to int before JZUtils formats it.
            int duration = (int) MediaUtils.getDuration(c, path);
            return JZUtils.stringForTime(duration);
        }

        @Override
        protected void onPostExecute(String string) {
            // Skipped when the holder now shows another position; the value is then not cached, so
            // the next bind of that position starts a new task.
            if (string != null && holder.getAbsoluteAdapterPosition() == position) {
                holder.count.setText(string);
                videoTimeArray.put(position, string);
            }
        }
    }

    private String setDateStr(Diary diary) {
        StringBuilder stringBuilder = new StringBuilder();

        if (language.equals("ko") || language.equals("ja")) {
            stringBuilder.append(diary.getYear());
            stringBuilder.append(".");
            stringBuilder.append(diary.getMonth());
            stringBuilder.append(".");
            stringBuilder.append(diary.getDay());

        } else {
            try {
                Date format_cal = df_calM.parse(diary.getMonth());
                stringBuilder.append(df_calMMM.format(format_cal));
                stringBuilder.append(" ");
                stringBuilder.append(diary.getDay());
                stringBuilder.append(", ");
                stringBuilder.append(diary.getYear());
            } catch (ParseException e) {
                stringBuilder.append(diary.getYear());
                stringBuilder.append(".");
                stringBuilder.append(diary.getMonth());
                stringBuilder.append(".");
                stringBuilder.append(diary.getDay());
            }
        }

        return stringBuilder.toString();
    }

    public void swapData(ArrayList<Diary> diaries) {
        // A new list replaces the old one and is then refilled.
        infos = new ArrayList<>();
        // cached durations are keyed by position and no longer match the new items
        videoTimeArray.clear();
        setInfosData(diaries);
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Each diary's HTML is scanned for video entries; each entry becomes one VideoInfo, numbered
     * from 0 within its diary so ids stay unique per diary.
     */
    private void setInfosData(@NonNull ArrayList<Diary> diaries) {
        for (Diary diary : diaries) {
            String diaryHtml = HtmlUtils.getDiaryHtml(diary);
            ArrayList<String> videoData = HtmlUtils.getVideoDataFromHtml(diaryHtml);

            int index = 0;
            for (String s : videoData) {
                VideoInfo info = new VideoInfo();
                info.index = index++;
                info.year = diary.getYear();
                info.month = diary.getMonth();
                info.day = diary.getDay();

                // An entry containing the 〔%〕 separator holds a name and a title; the first five
                // characters are dropped, then the split limit of -1 keeps an empty title as an
                // element instead of discarding it.
                if (s.contains("〔%〕")) {
                    String tempStr = s.substring(5);
                    String[] encode = tempStr.split("〔%〕", -1);
                    info.name = encode[0];
                    info.title = encode[1];
                } else {
                    // Plain entries are just the file name, with an empty title.
                    info.name = s;
                    info.title = "";
                }

                info.diary = diary;
                infos.add(info);
            }
        }
    }

    /**
     * One grid cell: the owning diary, its date parts, the video's file name and title, and its
     * index within the diary.
     */
    private class VideoInfo {
        private String year;
        private String month;
        private String day;
        private String name, title;
        private int index;
        private Diary diary;
    }
}
