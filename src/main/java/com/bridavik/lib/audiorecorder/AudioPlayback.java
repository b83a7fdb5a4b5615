/*
 * A LinearLayout that plays one stored audio file, with a play/pause button, a seek bar, elapsed
 * and total time labels, and an optional tinted background. initAudioPlayback must run before the
 * view is used, because it sets the activity, mode and source directory and then inflates the
 * views and wires their listeners. A MediaPlayer is created lazily on the first play, or on a seek
 * before any play, and is freed by stopPlaying, onDestroy, releaseAudio and removeAudio. Seek bar
 * progress is in milliseconds and is moved by a ValueAnimator timed to the remaining length rather
 * than by polling the player. The isPlaying flag holds the toggle state, and the keep-screen-on
 * window flag is added while playing and cleared on pause or stop.
 */
package com.bridavik.lib.audiorecorder;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.sync.DownloadGDrive;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioPlayback extends LinearLayout {

    /**
     * mode is read as 0 to 3 here: it picks the layout, the source directory and how the name
     * label is built.
     */
    private String bgColor, audioName, audioDirectory;
    private int mode;

    private View audioView;
    private LayoutInflater inflater;
    private MediaPlayer mPlayer = null;
    private TextView mDownload, mName, mCurrent, mLength;
    private SeekBar mSeekBar;
    private ImageView mPlayB, audio_bg;
    private ValueAnimator mAnimator;
    private Activity activity;

    /**
     * Toggle state as seen by the play button; it is flipped after each click and by stopPlaying.
     */
    private boolean isPlaying = false;

    public AudioPlayback(Context context) {
        this(context, null);
    }

    public AudioPlayback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initAudioPlayback(Activity activity, String audioName, String bgColor, int mode) {
        this.activity = activity;
        this.audioName = audioName;
        this.bgColor = bgColor;
        this.mode = mode;
        // Modes 0 and 1 read from the audio directory; every other mode reads from the file
        // directory.
        this.audioDirectory = mode == 0 || mode == 1 ? PathUtils.DIRECTORY_AUDIO : PathUtils.DIRECTORY_FILE;
        initAudioView();
    }

    public void initAudioView() {
        // Views are inflated only once, but every call still re-attaches the listeners and
        // refreshes the labels and background.
        if (audioView == null) {
            inflater = LayoutInflater.from(activity);

            // Modes 0 and 2 use the add-screen layout; every other mode keeps the list layout.
            int layout = R.layout.audio_list_playback;
            switch (mode) {
                case 0:
                case 2:
                    layout = R.layout.tagn_add_playback;
                    break;
            }
            audioView = inflater.inflate(layout, this, true);
            mPlayB = findViewById(R.id.audio_play);
            mName = findViewById(R.id.audio_name);
            mCurrent = findViewById(R.id.audio_current);
            mLength = findViewById(R.id.audio_length);
            mSeekBar = findViewById(R.id.audio_seekbar);
            audio_bg = findViewById(R.id.audio_bg);
            mDownload = findViewById(R.id.audio_download);
        }
        // Shows the download label when a download for this name is already running.
        if (Utils.isRunningDownload(audioName)) {
            mDownload.setVisibility(VISIBLE);
        }

        File file = new File(audioDirectory, audioName);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag with a live player seeks it directly; a drag before any player
                // exists prepares one at the dragged point without starting it.
                if (mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress);
                } else if (mPlayer == null && fromUser) {
                    prepareMediaPlayerFromPoint(progress);
                }
                // With no player the label falls back to position 0, so it reads 00:00.
                AudioPlayback.this.updateCurrentTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the player and the animator while the thumb is held so neither moves it;
                // isPlaying stays true so onStopTrackingTouch can resume.
                if (mPlayer != null && isPlaying) {
                    mPlayer.pause();
                    pauseSeekBar();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.seekTo(seekBar.getProgress());

                    // Resumes only if playback was running; startSeekBar builds a new animator
                    // from the released position.
                    if (isPlaying) {
                        mPlayer.start();
                        startSeekBar();
                    }
                    AudioPlayback.this.updateCurrentTime();
                }
            }
        });
        mPlayB.setOnClickListener(view -> {
            // A file still downloading cannot be played; the click only shows a message.
            if (Utils.isRunningDownload(audioName)) {
                Utils.showToast(getContext(), getResources().getString(R.string.ss_020));
                return;
            }
            // A missing or empty file triggers a Google Drive download when sync is on, otherwise
            // a message, and playback is not attempted.
            if (!file.exists() || file.length() == 0) {
                if (Utils.isSyncGoogleDrive()) {
                    new DownloadGDrive(activity, this, audioName, 9992).launchSyncDiaryGDrive();
                } else {
                    Utils.showToast(getContext(), getContext().getString(R.string.memo_103));
                }
                return;
            }
            mDownload.setVisibility(GONE);
            // onPlay receives the state before the click; the flag then flips only if a player
            // exists, so a failed start leaves isPlaying false and the next click retries.
            onPlay(isPlaying);
            isPlaying = mPlayer != null && !isPlaying;
        });

        // Modes 2 and 3 show the raw name; modes 0 and 1 build a label from a date taken from the
        // name plus characters 12–13 and 14–15, so those names must be at least 16 characters
        // long.
        mName.setText(
                mode == 2 || mode == 3 ? audioName : String.format(activity.getString(R.string.memo_090),
                        DateUtils.format7(audioName, "/"), audioName.substring(12, 14), audioName.substring(14, 16)));
        // A repeat limit of -1 makes the marquee scroll indefinitely once setMarquee selects the
        // view.
        mName.setMarqueeRepeatLimit(-1);
        mName.setHorizontalFadingEdgeEnabled(true);
        mName.setTypeface(Typeface.SERIF);

        // The length stays blank for a file not yet present; onUpdateDownload fills it in after
        // the download finishes.
        if (file.exists() && file.length() > 0) {
            mLength.setText(getDuration(file));
        }
        mSeekBar.setProgress(0);
        mPlayB.setImageResource(R.drawable.ic_audio_play);
        setAudioBackground(bgColor);
    }

    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;

            // The keep-screen-on flag is cleared only when a player existed to release.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void onPlay(boolean isPlay) {
        if (!isPlay) {
            if (mPlayer == null) {
                startPlaying();
            } else {
                resumePlaying();
            }
        } else {
            pausePlaying();
        }
    }

    /**
     * Does not call start itself: it prepares synchronously and registers resumePlaying as the
     * prepared listener. The seek bar max becomes the duration in milliseconds, so animator values
     * and seekTo share one unit. On IOException the player is released and nulled, so a later
     * click starts over.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(audioDirectory + audioName);
            mPlayer.prepare();
            mSeekBar.setMax(mPlayer.getDuration());
            mPlayer.setOnPreparedListener(mp -> resumePlaying());
            mPlayer.setOnCompletionListener(mp -> stopPlaying());
            setMarquee(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The start point comes from getSeekToProgress, which reads the seek bar against its old max
     * before setMax replaces it. For example, progress 25 of max 100 on an 80,000 ms file gives
     * 20,000 ms, after which max becomes 80,000 and progress 20,000. Playback is not started and
     * isPlaying stays false, so the next click resumes from that point.
     */
    private void prepareMediaPlayerFromPoint(final int progress) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(audioDirectory + audioName);
            mPlayer.prepare();
            int position = getSeekToProgress();
            mSeekBar.setMax(mPlayer.getDuration());
            mSeekBar.setProgress(position);

            mPlayer.seekTo(position);

            mPlayer.setOnCompletionListener(mp -> stopPlaying());
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (final IOException e) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void pausePlaying() {
        mPlayB.setImageResource(R.drawable.ic_audio_play);
        if (mPlayer != null) {
            mPlayer.pause();
        }
        pauseSeekBar();
        setMarquee(false);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void resumePlaying() {
        mPlayB.setImageResource(R.drawable.ic_audio_pause);
        if (mPlayer != null) {
            mPlayer.start();
        }
        startSeekBar();
        setMarquee(true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Also serves as the completion listener. isPlaying is inverted rather than cleared, so a
     * natural end while playing turns true into false.
     */
    public void stopPlaying() {
        mPlayB.setImageResource(R.drawable.ic_audio_play);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        resetSeekBar();
        setMarquee(false);
        isPlaying = !isPlaying;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Goes through the click handler, so the download and missing-file checks still apply.
     */
    public void autoPlaying() {
        mPlayB.performClick();
    }

    /**
     * The animation length equals the milliseconds left, so the bar moves at real-time speed:
     * progress 20,000 of max 80,000 gives a 60,000 ms linear run from 20,000 to 80,000.
     */
    private void startSeekBar() {
        mAnimator = ValueAnimator.ofInt(mSeekBar.getProgress(), mSeekBar.getMax());
        mAnimator.setDuration(mSeekBar.getMax() - mSeekBar.getProgress());
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            int animateValue = (int) animation.getAnimatedValue();
            mSeekBar.setProgress(animateValue);
        });
        mAnimator.start();
    }

    /**
     * A paused animator is never resumed; startSeekBar replaces it with a new one.
     */
    private void pauseSeekBar() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

    private void stopSeekBar() {
        if (mAnimator != null && mAnimator.isRunning()) {
            // end() jumps the animator to its final value, so the bar is at max when resetSeekBar
            // starts its 200 ms slide back to 0.
            mAnimator.end();
        }
    }

    private void resetSeekBar() {
        stopSeekBar();

        ValueAnimator mResetAnimator = ValueAnimator.ofInt(mSeekBar.getProgress(), 0);
        mResetAnimator.setDuration(200);
        mResetAnimator.setInterpolator(new LinearInterpolator());
        mResetAnimator.addUpdateListener(animation -> {
            int animateValue = (int) animation.getAnimatedValue();
            mSeekBar.setProgress(animateValue);
        });
        mResetAnimator.start();
    }

    private void setMarquee(boolean isPlaying) {
        // The marquee only scrolls while the TextView is selected, so both settings switch
        // together; middle ellipsizing is used when idle.
        mName.setEllipsize(isPlaying ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.MIDDLE);
        mName.setSelected(isPlaying);
    }

    private String getDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());

            // The duration metadata is a millisecond string; the retriever is released in finally,
            // and any error from release is ignored.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return formatMilliScecond(duration);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) { }
        }
    }

    private String formatMilliScecond(long milliseconds) {
        String finalTimerString = "";
        String secondsString;
        String minutesString;

        // For 3,725,000 ms this gives 1 hour, then 125,000 ms leaves 2 minutes and 5 seconds; the
        // hour part is added only when it is above zero.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        minutesString = Utils.doubleString(minutes);
        secondsString = Utils.doubleString(seconds);

        return finalTimerString + minutesString + ":" + secondsString;
    }

    private void updateCurrentTime() {
        // No hour field: minutes keep counting past 59, so 3,725,000 ms shows as 62:05. Locale.US
        // keeps the digits ASCII.
        long totalDuration = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(totalDuration) - TimeUnit.MINUTES.toSeconds(minutes);
        String durationString = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        mCurrent.setText(durationString);
    }

    /**
     * Scales progress as a fraction of the current max to the player's duration; mPlayer must
     * already be prepared.
     */
    private int getSeekToProgress() {
        double progress = 1.0 / mSeekBar.getMax();
        return (int) ((mSeekBar.getProgress() * progress) * mPlayer.getDuration());
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioBackground(String bgColor) {
        if (audioView == null) {
            return;
        }
        // Skips tinting when the theme has background colors turned off; "white" clears the
        // background instead.
        if (!ThemeUtils.isBgColor(activity)) {
            return;
        }
        if (bgColor.equals("white")) {
            audio_bg.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        // Looks up a color resource named from bgColor with a "_10" suffix and tints the pattern
        // with SRC_IN. mutate keeps the tint off other users of the same drawable.
        int colorId = activity.getResources().getIdentifier(bgColor + "_10", "color", activity.getPackageName());
        @SuppressLint("UseCompatLoadingForDrawables") Drawable wrappedDrawable = ContextCompat.getDrawable(activity, R.drawable.pattern_07c);
        if (wrappedDrawable == null)
            return;
        wrappedDrawable = wrappedDrawable.mutate();
        wrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, colorId), PorterDuff.Mode.SRC_IN));
        audio_bg.setBackground(wrappedDrawable);
    }

    /**
     * Clearing the flag means the next click resumes the same player instead of pausing it.
     */
    public void pauseAudio() {
        if (isPlaying) {
            pausePlaying();
            isPlaying = false;
        }
    }

    public void releaseAudio() {
        // Acts only once the player has moved past position 0; a player prepared at 0 or never
        // started is kept. The bar snaps to 0 without the reset animation.
        if (mPlayer != null && mPlayer.getCurrentPosition() > 0) {
            mPlayB.setImageResource(R.drawable.ic_audio_play);
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            stopSeekBar();
            mSeekBar.setProgress(0);
            isPlaying = false;

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void removeAudio() {
        // Unlike releaseAudio it releases regardless of position, pauses the animator instead of
        // ending it, and leaves the bar where it is.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        pauseSeekBar();
        isPlaying = false;

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public TextView getDownloadText() {
        return mDownload;
    }

    public void onUpdateDownload(int value) {
        // 1000 is the value that triggers the finished branch, which resets the bar and labels and
        // reads the new file's length; any other value is formatted into the progress text.
        if (value == 1000) {
            File file = new File(audioDirectory, audioName);
            if (file.exists()) {
                mSeekBar.setProgress(0);
                mCurrent.setText("00:00");
                mLength.setText(getDuration(file));
                mDownload.setText(activity.getString(R.string.ss_030));
            }
        } else {
            mDownload.setText(String.format(getContext().getString(R.string.ss_028), value));
        }
    }
}
