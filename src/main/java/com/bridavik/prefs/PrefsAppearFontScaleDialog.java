/*
 * Previews a font scale on two sample texts while the user drags a seek bar, and returns the scale
 * once confirmed. The seek bar works in hundredths, so progress 120 means a scale of 1.2. Each
 * change resizes the samples and recolours the thumb. scale keeps the last dragged value even on
 * cancel, and isOK tells whether the OK button closed the dialog.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class PrefsAppearFontScaleDialog extends Dialog implements View.OnClickListener {

    private Context c;
    private boolean isOK = false;
    private float scale;

    public PrefsAppearFontScaleDialog(Context context, float sc) {
        super(context, R.style.Dialog);

        this.c = context;
        this.scale = sc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_fontscale_dialog);

        TextView content1 = (TextView) findViewById(R.id.dialog_content1);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The samples have base sizes of 15 and 13 times
        // the scale, so a scale of 1.2 shows them at 18 and 15.6 dip.
        content1.setTextSize(1, 15 * scale);

        TextView content2 = (TextView) findViewById(R.id.dialog_content2);
        content2.setTextSize(1, 13 * scale);

        IndicatorSeekBar seekBar = (IndicatorSeekBar) findViewById(R.id.fontScale_seekBar);
        // Converts the scale to the seek bar's hundredths. The int cast drops any fraction smaller
        // than one hundredth.
        seekBar.setProgress((int) (scale * 100));
        // The thumb is cyan only at exactly 1.0 and orange for any other scale.
        seekBar.thumbColor(ContextCompat.getColor(c, scale == 1 ? R.color.s_cyan : R.color.orange_01));

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dividing by 100F keeps the fraction; for example, progress 85 gives 0.85.
                scale = seekParams.progress / 100F;
                content1.setTextSize(1, 15 * scale);
                content2.setTextSize(1, 13 * scale);
                seekBar.thumbColor(ContextCompat.getColor(c, scale == 1 ? R.color.s_cyan : R.color.orange_01));
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        TextView cancelBtn = (TextView) findViewById(R.id.dialog_negative);
        TextView okBtn = (TextView) findViewById(R.id.dialog_positive);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_negative:

                break;
            case R.id.dialog_positive:

                // Cancel leaves isOK false but does not restore scale.
                isOK = true;
                break;
        }

        dismiss();
    }

    public boolean isOK() {
        return isOK;
    }

    public float getFontScale() {
        return scale;
    }
}
