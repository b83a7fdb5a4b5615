/*
 * Previews a line spacing multiplier on sample text at the user's preferred font size, and returns
 * the value set with a seek bar. The seek bar works directly in the multiplier's units through
 * progressFloat. Each change reapplies the spacing and recolours the thumb. spacing keeps the last
 * dragged value even on cancel, so isOk is what marks a confirmed choice.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class PrefsAppearLineSpacingDialog extends Dialog implements View.OnClickListener {

    private Context c;
    private boolean isOk;

    private float spacing;

    public PrefsAppearLineSpacingDialog(Context context, float space) {
        super(context, R.style.Dialog);

        this.c = context;
        this.spacing = space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_linespacing_dialog);

        final TextView content = (TextView) findViewById(R.id.dialog_content);
        // Unit 2 is sp, so the sample follows the user's saved font size.
        content.setTextSize(2, Utils.getPrefsFontSize());
        // Zero extra spacing plus a multiplier, so a value of 1.5 spaces lines at one and a half
        // times their normal height.
        content.setLineSpacing(0, spacing);

        IndicatorSeekBar seekBar = (IndicatorSeekBar) findViewById(R.id.lineSpacing_seekBar);
        seekBar.setProgress(spacing);
        // Cyan marks exactly 1.0, which is normal spacing; any other value is orange.
        seekBar.thumbColor(ContextCompat.getColor(c, spacing == 1 ? R.color.s_cyan : R.color.orange_01));

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                // progressFloat keeps the fractional value, which the integer progress field would
                // drop.
                spacing = seekParams.progressFloat;
                content.setLineSpacing(0, spacing);
                seekBar.thumbColor(ContextCompat.getColor(c, spacing == 1 ? R.color.s_cyan : R.color.orange_01));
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

                isOk = true;
                break;
        }

        dismiss();
    }

    public float getLineSpacing() {
        return spacing;
    }

    public boolean isOk() {
        return isOk;
    }
}
