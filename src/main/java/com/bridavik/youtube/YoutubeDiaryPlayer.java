/*
 * Connects an embedded YouTube player to a diary card: setup registers the view with the activity
 * lifecycle and installs a state listener and a fullscreen listener, whose callbacks then drive
 * the menu, overlay and fullscreen layout. The card's videoId is shared state: cueVideo writes it
 * and onReady reads it, so a video requested before the player is ready is cued once it is ready.
 * Fullscreen moves the library's fullscreen view into the activity content layout, and exiting
 * restores portrait mode.
 */
package com.bridavik.youtube;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.richeditor.DataCardView;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YoutubeDiaryPlayer {
    public YouTubePlayerView youTubePlayerView;
    private DataCardView cardView;
    private View menuView, overlayView;
    /**
     * Last state reported by the player, read by the delayed pause check to see whether playback
     * resumed.
     */
    private PlayerConstants.PlayerState youtubePlayerState = PlayerConstants.PlayerState.UNSTARTED;
    public AppCompatActivity activity;
    /**
     * Fullscreen view now attached to the activity content layout, kept so it can be removed on
     * exit or replaced on re-entry.
     */
    public View oldF;
    public boolean editMode;

    public YoutubeDiaryPlayer(Activity pActivity, DataCardView pCardView, View pMenuView, View pOverlayView, YouTubePlayerView pYouTubePlayerView, boolean pEditMode) {
        activity = (AppCompatActivity) pActivity;
        cardView = pCardView;
        menuView = pMenuView;
        overlayView = pOverlayView;
        youTubePlayerView = pYouTubePlayerView;
        editMode = pEditMode;
    }

    public void setup() {
        IFramePlayerOptions options = new IFramePlayerOptions.Builder()
                .controls(1)
                .rel(0).fullscreen(1)
                .build();

        activity.getLifecycle().addObserver(youTubePlayerView);
        AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer player) {

                // The player handle is stored on the card so cueVideo can reach it from this point
                // on.
                cardView.setYouTubePlayer(player);
                if(editMode)
                    menuView.setVisibility(View.VISIBLE);
                // Cueing loads the card's current video at 0 seconds without starting playback.
                player.cueVideo(cardView.videoId, 0);
            }


            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                youtubePlayerState = state;
                if(state == PlayerConstants.PlayerState.PLAYING){
                    // When the connection check passes, this card's video becomes the globally
                    // recorded playing id and the activity is asked to pause other players;
                    // otherwise the player is released and a toast is shown.
                    if(YoutubeUtils.isYoutubeConnectionStatus(activity)) {
                        youTubePlayerView.setVisibility(View.VISIBLE);
                        Utils.playingYoutubeVideoId = cardView.videoId;
                        ((TagNAddActivity) activity).pauseOtherYoutube();
                    }
                    else
                    {
                        youTubePlayerView.release();
                        Utils.showToast(activity, activity.getString(R.string.sync_15));
                    }
                }
                else if(state == PlayerConstants.PlayerState.PAUSED){
                    // The line below hides the overlay on pause, so this delayed check shows it
                    // again only if playback has not resumed: pause at 0 s, play at 3 s, and at 5
                    // s the state is PLAYING, so it stays hidden.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if(youtubePlayerState != PlayerConstants.PlayerState.PLAYING)
                            overlayView.setVisibility(View.VISIBLE);
                    }, 5*1000); //5초 뒤 오버레이 보이기
                }
                // Runs for every state, so the overlay shows only when cued or ended and is hidden
                // for playing, paused, buffering and the rest.
                overlayView.setVisibility(state == PlayerConstants.PlayerState.VIDEO_CUED || state == PlayerConstants.PlayerState.ENDED ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
            }
        };

        youTubePlayerView.initialize(listener, options);

        // Entering fullscreen flags the card and moves the supplied view into the activity;
        // exiting undoes both.
        youTubePlayerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(@NonNull View fullscreenView, @NonNull Function0<Unit> oldF) {
                cardView.setFullscreen(true);
                startFullscreen(fullscreenView);
            }

            @Override
            public void onExitFullscreen() {
                cardView.setFullscreen(false);
                clearFullscreenLayout();
            }
        });
    }

    /**
     * Records the id on the card first so onReady cues it if the player is not ready yet; if it is
     * ready, the video is cued at once.
     */
    public void cueVideo(String videoId) {


        cardView.videoId = videoId;
        if (cardView.youtubePlayer != null) {
            cardView.youtubePlayer.cueVideo(videoId, 0);
        }
    }

    public void startFullscreen(View fullscreenView) {
        hideSupportActionBar();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Immersive sticky flags hide the status and navigation bars and let them reappear only
        // briefly after a swipe.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        ViewGroup contentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
        // Any earlier fullscreen view is removed first, so the content layout holds at most one.
        if (oldF != null) {
            contentLayout.removeView(oldF);
        }

        oldF = fullscreenView;
        contentLayout.addView(fullscreenView);

    }

    /**
     * Always returns to portrait orientation, not to the orientation used before fullscreen.
     */
    public void clearFullscreenLayout() {
        showSupportActionBar();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        ViewGroup contentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
        if (oldF != null) {
            contentLayout.removeView(oldF);
        }
    }

    public void hideSupportActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.hide();
        }
        // Window FLAG_FULLSCREEN hides the status bar at window level as well as the action bar;
        // showSupportActionBar clears it.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showSupportActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
