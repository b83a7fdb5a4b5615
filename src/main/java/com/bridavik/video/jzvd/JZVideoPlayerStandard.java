package com.bridavik.video.jzvd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The library's standard player with what the diary adds: the video's file name, the path it
 * was set up with, and a download status shown over the thumbnail. While a download is under
 * way the video is not started.
 */
public class JZVideoPlayerStandard extends cn.jzvd.JZVideoPlayerStandard {
    private Activity activity;
    private String videoPath;
    private String videoName;
    private TextView downloadText;
    private boolean downloading;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        videoPath = url;
        super.setUp(url, screen, objects);
    }

    public String getVideoPath() {
        return videoPath;
    }

    // The name given by setVideoName, else the file name of the path the player was set up with
    public String getVideoName() {
        if (videoName != null) return videoName;
        return videoPath == null ? null : new File(videoPath).getName();
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    // Download progress in percent: shown over the thumbnail, and the video waits for its file
    public void setDownloadText(int progress) {
        showDownloadText(progress + "%", true);
    }

    // A final download status: shown over the thumbnail, and the video may be played
    public void setDownloadText(String text) {
        showDownloadText(text, false);
    }

    public void enablePlayer() {
        downloading = false;
    }

    @Override
    public void startVideo() {
        if (downloading) return;
        if (downloadText != null) downloadText.setVisibility(GONE);
        super.startVideo();
    }

    // Download callbacks come from the download thread: the view is changed on the UI thread
    private void showDownloadText(String text, boolean inProgress) {
        Runnable show = () -> {
            downloading = inProgress;
            if (downloadText == null) {
                downloadText = new TextView(getContext());
                downloadText.setTextColor(Color.WHITE);
                downloadText.setBackgroundColor(0x99000000);
                int pad = (int) (8 * getResources().getDisplayMetrics().density);
                downloadText.setPadding(pad, pad / 2, pad, pad / 2);
                addView(downloadText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            downloadText.setText(text);
            downloadText.setVisibility(VISIBLE);
        };
        if (activity != null) activity.runOnUiThread(show);
        else post(show);
    }
}
