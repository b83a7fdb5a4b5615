/*
 * Lists the diaries' videos as full-width inline players, one row per video file that exists in
 * the video directory. setInfosData turns each diary's HTML video entries into VideoInfo records
 * at construction and on swapData, skipping entries whose file is missing, and binds read from
 * that list. Each bind sets up the player with the path, title and formatted date, then loads a
 * frame of the video into the player's thumbnail.
 */
package com.bridavik.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.bridavik.video.jzvd.JZVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;

public class VideoPlaylistAdapter extends RecyclerView.Adapter<VideoPlaylistAdapter.VideoHolder> {
    private Activity activity;
    private RequestManager glide;
    private ArrayList<VideoInfo> infos = new ArrayList<>();
    private final int videoWidth, videoHeight;

    public VideoPlaylistAdapter(Activity activity, RequestManager glide, @NonNull ArrayList<Diary> diaries) {
        this.activity = activity;
        this.glide = glide;

        setHasStableIds(true);
        setInfosData(diaries);

        // Screen width less one dimen_16 at 16:9; e.g. 1080 - 48 = 1032 px wide and 1032 × 9 / 16
        // = 580 px high after integer division.
        videoWidth = activity.getResources().getDisplayMetrics().widthPixels -
                activity.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        videoHeight = videoWidth * 9 / 16;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View view = mInflater.inflate(R.layout.video_playlist_item, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoInfo info = infos.get(position);
        String filePath = PathUtils.DIRECTORY_VIDEO + info.name;
        String title = info.title;

        // The player size is set on every bind, so recycled holders always get the computed size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        holder.videoPlayer.setLayoutParams(params);
        holder.videoPlayer.setUp(filePath, 1, title, DateUtils.format(info.year, info.month, info.day, true, false));
        holder.videoPlayer.setActivity(activity);

        // Glide decodes a frame at Utils.mInterval, cropped to the player size, as the thumbnail;
        // no error drawable is set here.
        glide.asBitmap()
                .load(filePath)
                .apply(new RequestOptions()
                        .frame(Utils.mInterval)
                        .override(videoWidth, videoHeight)
                        .centerCrop())
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .into(holder.videoPlayer.thumbImageView);

        ThemeUtils.lightingColorFilter(holder.videoPlayer.thumbImageView);
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public long getItemId(int i) {
        // The id combines the owning diary's id with the entry's index within that diary.
        VideoInfo info = infos.get(i);
        // Masking the index keeps its bits in the low half; e.g. diary 3, index 1 gives 3 × 2^32 +
        // 1 = 12884901889.
        return ((long) info.id << 32) | (info.index & 0xFFFFFFFFL);
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        JZVideoPlayerStandard videoPlayer;

        public VideoHolder(View v) {
            super(v);
            videoPlayer = v.findViewById(R.id.video_list_player);
            cardView = v.findViewById(R.id.video_cardView);
        }
    }

    /**
     * Rebuilds the rows from the given diaries and redraws the whole list.
     */
    public void swapData(ArrayList<Diary> diaries) {
        infos = new ArrayList<>();
        setInfosData(diaries);
        notifyDataSetChanged();
    }

    private void setInfosData(@NonNull ArrayList<Diary> diaries) {
        for (Diary diary : diaries) {
            String diaryHtml = HtmlUtils.getDiaryHtml(diary);
            ArrayList<String> videoData = HtmlUtils.getVideoDataFromHtml(diaryHtml);

            int index = 0;
            for (String data : videoData) {
                VideoInfo mediaInfo = new VideoInfo();
                mediaInfo.year = diary.getYear();
                mediaInfo.month = diary.getMonth();
                mediaInfo.day = diary.getDay();
                mediaInfo.id = diary.getID();
                // The index counts every entry of the diary, including those skipped below for a
                // missing file, so a row's id does not shift when another file disappears.
                mediaInfo.index = index++;

                // Same name and title encoding as the grid: five leading characters dropped, then
                // a split on 〔%〕 that keeps an empty title.
                if (data.contains("〔%〕")) {
                    String tempStr = data.substring(5);
                    String[] encode = tempStr.split("〔%〕", -1);
                    mediaInfo.name = encode[0];
                    mediaInfo.title = encode[1];
                } else {
                    mediaInfo.name = data;
                    mediaInfo.title = "";
                }

                File file = new File(PathUtils.DIRECTORY_VIDEO + mediaInfo.name);
                // Only entries whose file is on disk become rows, so this list can be shorter than
                // the grid's for the same diaries.
                if (file.exists()) {
                    infos.add(mediaInfo);
                }
            }
        }
    }

    /**
     * One playable row: date parts, file name, title, owning diary id and index within that diary.
     */
    private class VideoInfo {
        private String year;
        private String month;
        private String day;
        private String name, title;
        private int id;
        private int index;
    }
}
