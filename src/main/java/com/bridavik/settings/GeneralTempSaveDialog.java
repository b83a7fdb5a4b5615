/*
 * Lets the user pick a number of seconds on a seek bar and hands it back after the dialog closes.
 * The caller passes the starting value, shows the dialog, and after dismissal reads isOK() and
 * then getTempSec(). The seek listener overwrites sec on every move, so getTempSec() returns the
 * last dragged value even when the dialog was cancelled.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.R;

public class GeneralTempSaveDialog extends Dialog implements
        View.OnClickListener {

    private Context context;
    /**
     * Starts as the caller's value and is replaced live while the user drags.
     */
    private int sec;
    private boolean isOK = false;

    public GeneralTempSaveDialog(Context context, int sec) {
        super(context, R.style.Dialog);
        this.context = context;
        this.sec = sec;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_general_temp_save_dialog);

        IndicatorSeekBar seekBar = findViewById(R.id.tempSec_seekBar);
        seekBar.setProgress(sec);
        // The thumb is cyan only at exactly 15 and orange otherwise, so 15 gives cyan while 14 or
        // 20 give orange. The listener repeats this check so the color follows the drag.
        seekBar.thumbColor(ContextCompat.getColor(context, sec == 15 ? R.color.s_cyan : R.color.orange_01));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                sec = seekParams.progress;
                seekBar.thumbColor(ContextCompat.getColor(context, sec == 15 ? R.color.s_cyan : R.color.orange_01));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        TextView negative = findViewById(R.id.negative);
        negative.setOnClickListener(this);

        TextView positive = findViewById(R.id.positive);
        positive.setText(R.string.dialog_03);
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.positive) {
            // Only the positive button sets this flag. Any other view, including the negative
            // button, leaves it false, and both paths dismiss the dialog.
            isOK = true;
        }
        dismiss();
    }

    public boolean isOK() {
        return isOK;
    }

    public int getTempSec() {
        return sec;
    }

}
