/*
 * Lets the user pick a calendar font size with a seek bar and shows a live preview. The
 * constructor stores the starting size and reads the preference font scale once. Each seek event
 * updates fontSize, scales the preview text and recolours the thumb. Pressing positive sets isOK
 * before dismissal, and any other click just dismisses. The caller reads getFontSize() and isOK()
 * afterwards.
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
import com.bridavik.utils.Utils;

public class CalendarFontSizeDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Size at which the thumb shows the cyan colour rather than orange.
     */
    private static final int DEFAULT_FONT_SIZE = 11;
    private int fontSize;
    private boolean isOK = false;
    private Context c;

    private float fontScale;

    public CalendarFontSizeDialog(Context context, int mCurrentSize) {
        super(context, R.style.Dialog);
        this.c = context;
        this.fontSize = mCurrentSize;
        // Read once here, so a scale change while the dialog is open does not affect the preview.
        fontScale = Utils.getPrefsFontScale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_calendar_fontsize_dialog);

        final TextView content = findViewById(R.id.dialog_content);
        // The preview multiplies the chosen size by the scale; for example, 11 with a scale of 1.2
        // gives 13.2.
        content.setTextSize(fontSize * fontScale);

        final IndicatorSeekBar seekBar = findViewById(R.id.fontSize_seekBar);
        // The bar starts at the caller's size, and its progress value is used directly as the font
        // size.
        seekBar.setProgress(fontSize);
        // Default size gets its own thumb color
        int color = fontSize == DEFAULT_FONT_SIZE ? R.color.s_cyan : R.color.orange_01;
        seekBar.thumbColor(ContextCompat.getColor(c, color));

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The size tracks the bar on every move, not only on release, so it holds the last
                // position even if the dialog is cancelled.
                fontSize = seekParams.progress;
                content.setTextSize(fontSize * fontScale);
                int color = fontSize == DEFAULT_FONT_SIZE ? R.color.s_cyan : R.color.orange_01;
                seekBar.thumbColor(ContextCompat.getColor(c, color));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Do Nothing
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Do Nothing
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
        // Only the positive button confirms, and both buttons close the dialog.
        if (v.getId() == R.id.positive) {
            isOK = true;
        }
        dismiss();
    }

    public boolean isOK() {
        return isOK;
    }

    public int getFontSize() {
        return fontSize;
    }

}
