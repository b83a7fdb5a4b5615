/*
 * A bottom dialog records microphone audio to a WAV file in DIRECTORY_AUDIO. The first tap on the
 * record button starts recording, and later taps alternate between pause and resume, while a
 * chronometer and a pulsing ring show progress. Every way of closing the dialog ends in onDismiss.
 * After the positive button, the recorder is stopped, and if any time was recorded the file name
 * is passed to the host TagNAddActivity. Any other close stops the recorder and deletes the file.
 */
package com.bridavik.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.omrecorder.AudioRecordConfig;
import com.bridavik.lib.omrecorder.OmRecorder;
import com.bridavik.lib.omrecorder.PullTransport;
import com.bridavik.lib.omrecorder.PullableSource;
import com.bridavik.lib.omrecorder.Recorder;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;

public class BottomRecorder extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private PulsatorLayout mPulsator;
    private Chronometer mChronometer;
    /**
     * Elapsed recording time in milliseconds at the last pause. It is used to resume the
     * chronometer and to decide whether anything was recorded.
     */
    private long timeWhenPaused = 0;
    private boolean isStarted = false;
    private boolean isPaused = false;
    private Activity activity;
    private Recorder recorder;
    private String audioName;
    /**
     * Set only by the positive button. It decides in onDismiss whether the recording is kept or
     * deleted.
     */
    private boolean isClickPos = false;

    public BottomRecorder(Activity activity) {
        super(activity, R.style.BottomDialog);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_recorder);

        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

        mPulsator = findViewById(R.id.pulsator);
        mPulsator.setColor(ContextCompat.getColor(activity, ThemeUtils.getPrimaryColor(activity)));

        mChronometer = findViewById(androidx.media.R.id.chronometer);
        mChronometer.setTextColor(ContextCompat.getColor(activity, R.color.black_01));

        ImageView mRecord = findViewById(R.id.btnRecord);
        ThemeUtils.SelectedCircleColor(activity, mRecord);
        mRecord.setOnClickListener(v -> {
            // onStartRecord must run before setupRecorder, because it creates the folder and sets
            // audioName, which file() needs.
            if (!isStarted) {
                onStartRecord();
                setupRecorder();
                recorder.startRecording();
                isStarted = true;
            } else {
                // After the first tap, each tap flips between pause and resume, keeping the
                // chronometer and the recorder in step.
                isPaused = !isPaused;
                if (isPaused) {
                    onPauseRecord();
                    recorder.pauseRecording();
                } else {
                    onResumeRecord();
                    recorder.resumeRecording();
                }
            }
        });

        setOnDismissListener(this);

        findViewById(R.id.recorder_close).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
        TextView positive = findViewById(R.id.positive);
        positive.setText(R.string.dialog_02);
        positive.setOnClickListener(this);
    }

    private void setupRecorder() {
        recorder = OmRecorder.wav(
                new PullTransport.Default(mic()), file());
    }

    private PullableSource mic() {
        // Records 16-bit mono PCM from the microphone at 44100 Hz.
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100));
    }

    private File file() {
        return new File(PathUtils.DIRECTORY_AUDIO, this.audioName);
    }

    private void onStartRecord() {
        File folder = new File(PathUtils.DIRECTORY_AUDIO);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        mPulsator.start();
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        audioName = "rec_" + Utils.getTime() + ".wav";
        // Keeps the activity's screen on while recording; onStopRecord clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onStopRecord() {
        mPulsator.stop();
        mChronometer.stop();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onPauseRecord() {
        mPulsator.stop();
        // Stores the elapsed time shown on the chronometer. For example, a base of 1000 ms and a
        // pause at 6000 ms give 5000. Resuming at 9000 sets the base to 4000, so the count
        // continues from 5 s.
        timeWhenPaused = SystemClock.elapsedRealtime() - mChronometer.getBase();
        mChronometer.stop();
    }

    private void onResumeRecord() {
        mPulsator.start();
        mChronometer.setBase(SystemClock.elapsedRealtime() - timeWhenPaused);
        mChronometer.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing happens if recording never started.
        if (isStarted) {
            onStopRecord();
            if(isClickPos){
                try{
                    recorder.stopRecording();
                } catch (Exception e) {
                    Utils.showToast(activity, activity.getString(R.string.backup_53));
                    // When stopping fails, the file is neither inserted nor deleted.
                    return;
                }

                if(!isPaused){
                    // If recording is still running, this computes the full elapsed time into
                    // timeWhenPaused. If it is paused, the value from that pause is used.
                    onPauseRecord();
                }

                if(timeWhenPaused > 0) {
                    ((TagNAddActivity) activity).insertAudio(audioName);
                }
            } else {
                // Any other dismissal, including the close and negative buttons, stops the
                // recorder with errors ignored and deletes the file.
                try{
                    recorder.stopRecording();
                } catch (Exception ignore) {
                }
                //noinspection ResultOfMethodCallIgnored
                file().delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons dismiss the dialog; only the positive one marks the recording to be
        // kept.
        if(v.getId() == R.id.positive){
            isClickPos = true;
        }
        dismiss();
    }

}
