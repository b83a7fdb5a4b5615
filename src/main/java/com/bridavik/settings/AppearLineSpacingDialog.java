/*
 * Shows a dialog for choosing a line-spacing multiplier, previewed live on sample text at the
 * stored preference font size. The seek bar writes its float value into spacing and reapplies it
 * to the preview. Either button dismiss the dialog, and only the positive one sets isOk. The
 * caller then checks isOk() before using getLineSpacing().
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class AppearLineSpacingDialog extends Dialog implements View.OnClickListener {
    private Context c;
    /**
     * Line-height multiplier, not extra pixels: 1.0 is the font's normal height and 1.5 gives
     * lines half again as tall.
     */
    private float spacing;
    private boolean isOk;

    public AppearLineSpacingDialog(Context context, float spacing) {
        super(context, R.style.Dialog);
        this.c = context;
        this.spacing = spacing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_appear_linespacing_dialog);

        final TextView content = findViewById(R.id.dialog_content);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getPrefsFontSize());
        // Passes 0 for the added spacing so the multiplier alone sets the line height.
        content.setLineSpacing(0f, spacing);

        final IndicatorSeekBar seekBar = findViewById(R.id.lineSpacing_seekBar);
        seekBar.setProgress(spacing);
        // Cyan marks the default multiplier of 1.0; any other value shows orange. onSeeking
        // repeats this rule.
        seekBar.thumbColor(ContextCompat.getColor(c, spacing == 1F ? R.color.s_cyan : R.color.orange_01));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Reads progressFloat rather than the integer progress, so fractional multipliers
                // such as 1.2 are kept.
                spacing = seekParams.progressFloat;
                content.setLineSpacing(0f, spacing);
                seekBar.thumbColor(ContextCompat.getColor(c, spacing == 1F ? R.color.s_cyan : R.color.orange_01));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        findViewById(R.id.negative).setOnClickListener(this);

        final TextView positive = findViewById(R.id.positive);
        positive.setText(R.string.dialog_02);
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, such as the negative button, closes the dialog with isOk still
        // false.
        if (v.getId() == R.id.positive) isOk = true;
        dismiss();
    }

    /**
     * Holds the last slider value even if the dialog was cancelled.
     */
    public float getLineSpacing() {
        return spacing;
    }

    public boolean isOk() {
        return isOk;
    }

}
