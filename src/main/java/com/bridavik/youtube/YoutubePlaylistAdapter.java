/*
 * Turns a list of diaries into one RecyclerView row per YouTube link found in their HTML, each row
 * holding an embedded player. Each holder sets up its player once, in its constructor. Binding
 * only records a video id and sizes the player; the video is cued immediately if the player is
 * ready, or later in onReady. Players are coordinated through payload-only rebinds: starting
 * playback sends "pauseResume" so every other row pauses, the activity's pause request sends
 * "unSelection", and leaving fullscreen sends "itemMove". Fullscreen enter and exit are forwarded
 * to the host, which the code casts to YoutubePlayListActivity.
 */
package com.bridavik.youtube;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YoutubePlaylistAdapter extends RecyclerView.Adapter<YoutubePlaylistAdapter.YoutubeHolder> {

    /**
     * Holds one entry per video link, not per diary. swapData replaces it with a new list.
     */
    private ArrayList<YoutubeInfo> infos = new ArrayList<>();
    private AppCompatActivity hostActivity;
    /**
     * Video id of the player that most recently started playing. onStateChange sets it and the
     * "pauseResume" payload compares against it.
     */
    private String playingVideoId;

    private final int videoWidth, videoHeight;
    /**
     * True while a row's player is fullscreen. The fullscreen listener sets it; clearFullscreen or
     * onExitFullscreen clears it.
     */
    private boolean isFullscreen;

    public YoutubePlaylistAdapter(Activity activity, ArrayList<Diary> diaryArray) {

        this.hostActivity = (AppCompatActivity) activity;
        // Stable ids come from getItemId, which combines the diary id and the link index.
        setHasStableIds(true);

        setInfosData(diaryArray);

        // The player width is the screen width minus dimen_16, and the height is 9/16 of it with
        // integer division; a width of 1040 gives 585.
        int freeSpace = Utils.SCREEN_WIDTH - activity.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        this.videoWidth = freeSpace;
        this.videoHeight = (freeSpace * 9) / 16;
    }

    @NonNull
    @Override
    public YoutubePlaylistAdapter.YoutubeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        return new YoutubePlaylistAdapter.YoutubeHolder(inflater.inflate(R.layout.youtube_playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull YoutubePlaylistAdapter.YoutubeHolder holder, int position) {

        YoutubeInfo info = infos.get(position);
        // Records the id in the holder even if the player is not ready yet; onReady cues it later.
        String videoId = YoutubeUtils.getYoutubeVideoId(info.url);
        holder.cueVideo(videoId);

        int videoHeight;
        int videoWidth;
        // Links containing "shorts/" get a portrait box whose height equals the screen width: for
        // a screen width of 1080, the height is 1080 and the width is 9 * 1080 / 16.0 = 607. Other
        // links use the screen width minus dimen_16 and a 16:9 height.
        if (info.url.contains("shorts/")) {
            videoHeight = Utils.SCREEN_WIDTH;
            videoWidth = (int) (9 * videoHeight / 16.0);
        }
        else {
            videoWidth = Utils.SCREEN_WIDTH - hostActivity.getResources().getDimensionPixelSize(R.dimen.dimen_16);
            videoHeight = (int) (9 * videoWidth / 16.0);
        }
        // Centers the card horizontally, so the narrower shorts players sit in the middle of the
        // row.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.youtubeCardView.setLayoutParams(rp);

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        holder.youTubePlayerView.setLayoutParams(fp);
    }

    @Override
    public void onBindViewHolder(@NonNull YoutubeHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this is a full rebind. Otherwise each known payload string runs a player
        // command without cueing the video again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
        else {
            for (Object payload: payloads) {
                if (payload instanceof String) {
                    String object = (String) payload;

                    if (TextUtils.equals(object, "pauseResume")) {
                        // Skips until some player has started, then pauses every row except the
                        // one showing the playing video.
                        if (playingVideoId == null) continue;

                        if (holder.youtubePlayer != null) {
                            if (!playingVideoId.equals(holder.currentVideoId)) {
                                holder.youtubePlayer.pause();
                            }
                        }
                    }
                    else if (TextUtils.equals(object, "unSelection")) {
                        if (holder.youtubePlayer != null) {
                            holder.youtubePlayer.pause();
                        }
                    }
                    else if (TextUtils.equals(object, "itemMove")) {
                        // Only the row whose own player entered fullscreen toggles, which takes it
                        // out of fullscreen.
                        if (holder.youtubePlayer != null && holder.playerFullscreen) {
                            holder.youtubePlayer.toggleFullscreen();
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the diary id times 10000 plus the running index across all links. For diary 3
        // whose link is the sixth overall (index 5), that gives 30005.
        return infos.get(position).itemID;
    }

    public void swapData(ArrayList<Diary> diaryArray) {
        // A fresh list is needed because setInfosData appends. The full notify is used because
        // every row may change.
        this.infos = new ArrayList<>();
        setInfosData(diaryArray);
        notifyDataSetChanged();
    }

    public void pauseAllYoutubePlayer() {
        // Sends the payload to every position, and bound rows receive it through the payload
        // overload of onBindViewHolder.
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
    }

    // youtubePlayerListener - onStateChange()
    public void pauseOtherYoutubePlayer() {
        // A player that has just started playing calls this so the other rows pause.
        notifyItemRangeChanged(0, getItemCount(), "pauseResume");
    }

    // 영상 전체 화면 해제
    public boolean clearFullscreen() {
        // Returns true when it handled fullscreen, so the activity's back press stops there.
        if (isFullscreen) {
            notifyItemRangeChanged(0, getItemCount(), "itemMove");
            isFullscreen = false;
            return true;
        }
        return false;
    }

    class YoutubeHolder extends RecyclerView.ViewHolder {

        CardView youtubeCardView;
        YouTubePlayerView youTubePlayerView;
        YouTubePlayer youtubePlayer;
        ImageView jump;
        String currentVideoId;
        View overlayView;
        /**
         * Whether this row's own player is fullscreen, so "itemMove" toggles only that row.
         */
        boolean playerFullscreen;

        public YoutubeHolder(View v) {
            super(v);

            youtubeCardView = v.findViewById(R.id.youtube_cardView);
            youTubePlayerView = v.findViewById(R.id.youtube_player_view);
            jump = v.findViewById(R.id.youtube_jump);
            overlayView = v.findViewById(R.id.overlay_view);

            // In jump mode the tap opens the row's diary in the app; otherwise watchYoutubeVideo
            // opens the video in the YouTube app or the browser.
            jump.setOnClickListener(v1 -> {
                if (((YoutubePlayListActivity)hostActivity).isJump()) {
                    YoutubeInfo info = infos.get(getAbsoluteAdapterPosition());
                    ((YoutubePlayListActivity)hostActivity).jumpDiary(info.diary);
                }
                else {
                    YoutubeUtils.watchYoutubeVideo(hostActivity, currentVideoId);
                }
            });

            // The overlay is visible only while a video is cued, so a tap on it starts playback.
            overlayView.setOnClickListener(view -> {
                if (youtubePlayer != null) {
                    youtubePlayer.play();
                }
            });

            IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder()
                    .controls(1)
                    .fullscreen(1)
                    .build();

            // Each player view is registered as an observer of the host activity's lifecycle.
            hostActivity.getLifecycle().addObserver(youTubePlayerView);
            AbstractYouTubePlayerListener youtubePlayerListener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    // Keeps the player once it is ready, shows the jump button, and cues any id
                    // that was bound before readiness.
                    youtubePlayer = youTubePlayer;
                    jump.setVisibility(View.VISIBLE);
                    if (currentVideoId != null) {
                        youTubePlayer.cueVideo(currentVideoId, 0);
                    }
                }

                @Override
                public void onStateChange(@NonNull final YouTubePlayer youTubePlayer, @NonNull final PlayerConstants.PlayerState state) {
                    // When playback starts and the allowed network is present, this video is
                    // marked as playing and the other rows pause. Without the allowed network, the
                    // activity clears the whole list.
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        if (YoutubeUtils.isYoutubeConnectionStatus(hostActivity)) {
                            playingVideoId = currentVideoId;

                            // 다른 Youtube Player를 pause
                            pauseOtherYoutubePlayer();
                        }
                        else {
                            // 데이터 네트워크 사용 안함
                            ((YoutubePlayListActivity)hostActivity).removeAllYoutubePlayer();
                        }
                    }
                    overlayView.setVisibility(state == PlayerConstants.PlayerState.VIDEO_CUED ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                }
            };

            youTubePlayerView.initialize(youtubePlayerListener, iFramePlayerOptions);

            youTubePlayerView.addFullscreenListener(new FullscreenListener() {
                @Override
                public void onEnterFullscreen(View fullscreenView, Function0<Unit> exitFullscreen) {
                    // Both flags are set before the activity shows the view, so a back press can
                    // route through clearFullscreen.
                    isFullscreen = true;
                    playerFullscreen = true;
                    ((YoutubePlayListActivity)hostActivity).startFullscreen(fullscreenView);
                }
                @Override
                public void onExitFullscreen() {
                    isFullscreen = false;
                    playerFullscreen = false;
                    ((YoutubePlayListActivity)hostActivity).clearFullscreenLayout();
                }
            });
        }

        /**
         * Works in either order relative to onReady: it always stores the id, and cues it now only
         * if the player already exists.
         */
        public void cueVideo(String videoId) {
            this.currentVideoId = videoId;
            if (youtubePlayer != null) {
                youtubePlayer.cueVideo(videoId, 0);
            }
        }
    }

    private void setInfosData(ArrayList<Diary> diaryArray) {
        // index is not reset for each diary, so it numbers links across the whole list.
        int index = 0;
        for (Diary d : diaryArray) {
            // Each diary's HTML is scanned for YouTube links. A diary with none adds no row, and
            // one with several adds one row per link.
            String html = HtmlUtils.getDiaryHtml(d);
            List<String> urls = HtmlUtils.getYoutubeUrlFromHtml(html);
            for (String url : urls) {
                YoutubeInfo info = new YoutubeInfo();
                info.diary = d;
                info.url = url;
                info.itemID = (d.getID() * 10000L) + index;

                infos.add(info);
                index++;
            }
        }
    }

    private class YoutubeInfo {
        private Diary diary;
        private String url;
        private long itemID;
    }
}
