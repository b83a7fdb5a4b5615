package com.bridavik.musicplayer;

import android.content.Context;
import android.view.View;

import com.bridavik.popdiary.POPdiary;

/**
 * The playlist's control bar: Android's media controller, whose pause button also keeps
 * POPdiary's play and pause icons in step. Its MediaPlayerControl is Android's.
 */
public class MediaController extends android.widget.MediaController {

    private MediaPlayerControl player;

    public MediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        this.player = player;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The bar's own pause button goes the same way as the navigation's
        View pause = findViewById(getResources().getIdentifier("pause", "id", "android"));
        if (pause != null) pause.setOnClickListener(v -> pauseButtonPerformClick());
    }

    /**
     * Pauses a playing song or resumes a paused one, as the bar's pause button does.
     */
    public void pauseButtonPerformClick() {
        if (player == null) return;
        // POPdiary reads the state before the change to switch its icons
        if (player instanceof POPdiary) ((POPdiary) player).updatePausePlay();
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        show();
    }
}
