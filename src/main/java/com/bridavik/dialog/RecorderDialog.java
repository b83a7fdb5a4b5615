/*
 * Records microphone audio into a WAV file from a dialog with one toggle button, plus cancel and
 * save buttons. The first tap starts recording, and later taps pause and resume it. A pulsing view
 * and a chronometer track state, and the chronometer is rebased so paused time is not counted. All
 * outcomes are settled in onDismiss. Save stops the recorder and hands the file name to the
 * hosting DiaryActivity if time was recorded. Any other dismissal stops the recorder and deletes
 * the file.
 */
package com.bridavik.dialog;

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

import com.bridavik.diary.DiaryActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;

import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * The hosting activity must be a DiaryActivity for a saved recording to be inserted.
 */
public class RecorderDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private Activity activity;
    private Chronometer mChronometer;
    private PulsatorLayout mPulsator;
    private Recorder recorder;

    private boolean isStarted;
    private boolean isPaused;
    /**
     * Set only by the save button. Back presses or other dismissals leave it false, which discards
     * the recording.
     */
    private boolean clickPos;

    /**
     * Milliseconds of recorded time at the last pause, used to rebase the chronometer on resume.
     * It is also recomputed on save to decide whether anything was recorded.
     */
    private long timeWhenPaused = 0;

    private String audioName;

    public RecorderDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_recorder);

        mPulsator = findViewById(R.id.pulsator);
        mPulsator.setColor(ContextCompat.getColor(activity, ThemeUtils.getPrimaryColor(activity)));
        mChronometer = findViewById(androidx.media.R.id.chronometer);
        mChronometer.setTextColor(ContextCompat.getColor(activity, R.color.black_01));

        ImageView mButton = findViewById(R.id.btnRecord);
        ThemeUtils.SelectedCircleColor(activity, mButton);
        mButton.setOnClickListener(view -> {
            // onStartRecord must run before setupRecorder, because it generates audioName, which
            // file() uses to build the output path.
            if (!isStarted) {
                onStartRecord();
                setupRecorder();
                recorder.startRecording();
                isStarted = true;
            } else {
                // After the first tap each tap flips isPaused. The recorder call is made after the
                // UI update in both directions.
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

        this.setOnDismissListener(this);

        TextView btCancel = findViewById(R.id.negative);
        TextView btSave = findViewById(R.id.positive);
        btCancel.setText(activity.getString(R.string.dialog_01));
        btSave.setText(activity.getString(R.string.dialog_02));

        btCancel.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    private void setupRecorder() {
        // Pulls PCM samples from the microphone source and writes them as WAV into the file named
        // by audioName.
        recorder = OmRecorder.wav(new PullTransport.Default(mic()), file());
    }

    private PullableSource mic() {
        // 44100 Hz, 16-bit, mono PCM from the device microphone.
        return new PullableSource.Default(new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC,
                AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100));
    }

    private File file() {
        return new File(PathUtils.DIRECTORY_AUDIO, audioName);
    }

    private void onStartRecord() {
        File direct = new File(PathUtils.DIRECTORY_AUDIO);
        // Creates the audio directory if needed, so the recorder can open its output file.
        if (!direct.exists()) {
            direct.mkdirs();
        }

        mPulsator.start();

        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();

        // The name is built from Utils.getTime(), so each start gets a new file. The screen is
        // kept on until onStopRecord clears the flag.
        audioName = "rec_" + Utils.getTime() + ".wav";
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onStopRecord() {
        mPulsator.stop();
        mChronometer.stop();

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onPauseRecord() {
        mPulsator.stop();

        // The elapsed time is frozen here. For example, if the base was 10000 and the pause comes
        // at 15000, timeWhenPaused becomes 5000.
        timeWhenPaused = SystemClock.elapsedRealtime() - mChronometer.getBase();
        mChronometer.stop();
    }

    private void onResumeRecord() {
        mPulsator.start();

        // The base is moved back by the frozen time, so the display continues from it. Resuming at
        // 40000 with 5000 stored sets the base to 35000, and the display shows 5 s.
        mChronometer.setBase(SystemClock.elapsedRealtime() - timeWhenPaused);
        mChronometer.start();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing was recorded if the button was never tapped, so there is nothing to stop or
        // clean up.
        if (isStarted) {
            onStopRecord();
            if (clickPos) {
                try {
                    // If stopping fails on save, a toast is shown and the method returns early, so
                    // the file is neither inserted nor deleted.
                    recorder.stopRecording();
                } catch (Exception e) {
                    Utils.ShowToast(activity, activity.getString(R.string.backup_53));
                    return;
                }
                // If still recording, onPauseRecord captures the final elapsed time. If already
                // paused, the value from that pause is kept.
                if (!isPaused) {
                    onPauseRecord();
                }
                // Only a recording with more than zero elapsed milliseconds is passed to the
                // activity.
                if (timeWhenPaused > 0) {
                    ((DiaryActivity) activity).InsertAudio(audioName);
                }
            } else {
                try {
                    // On cancel, a failure to stop is ignored, because the file is deleted right
                    // after either way.
                    recorder.stopRecording();
                } catch (Exception e) {
                }
                PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO + audioName);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog. Only the save button sets clickPos first, which
        // onDismiss reads to choose between keeping and deleting the file.
        if (view.getId() == R.id.positive) {
            clickPos = true;
        }
        dismiss();
    }

}
