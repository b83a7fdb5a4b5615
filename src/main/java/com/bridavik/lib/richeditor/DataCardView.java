/*
 * The card keeps the link and its video id in step: setting the link also sets the id through
 * YoutubeUtils. The player and the fullscreen flag are only stored here, for others to set and
 * read.
 */
package com.bridavik.lib.richeditor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.bridavik.youtube.YoutubeUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * The card around a YouTube video in the editor: its link, the id taken from it, and the player
 * once it is ready.
 */
public class DataCardView extends CardView {
    private String videoUrl;
    public String videoId;
    /**
     * Null until setYouTubePlayer is called.
     */
    public YouTubePlayer youtubePlayer;
    private boolean fullscreen;

    public DataCardView(Context context) {
        super(context);
    }

    public DataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // Replaced on every new link.
        this.videoId = YoutubeUtils.getYoutubeVideoId(videoUrl);
    }

    public String getVideoId() {
        return videoId;
    }

    public YouTubePlayer getYoutubePlayer() {
        return youtubePlayer;
    }

    public void setYouTubePlayer(YouTubePlayer youtubePlayer) {
        this.youtubePlayer = youtubePlayer;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
