/*
 * Shows a font-size picker dialog whose preview text resizes as the seek bar moves. The
 * constructor fixes a scale factor and a unit once: the stored "fontScale" with dip units when
 * "enableFontScale" is on, otherwise "system_fontScale" (falling back to the configuration's
 * fontScale) with sp units. onSeeking writes the slider value into fontSize, and both buttons
 * dismiss the dialog. After dismissal the caller reads isOK() to learn whether the positive button
 * was pressed, then getFontSize().
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.are.AREditText;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.R;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;

public class AppearFontSizeDialog extends Dialog implements View.OnClickListener {
    private Context c;
    private int fontSize;

    /**
     * Set only by the positive button, so closing any other way leaves it false.
     */
    private boolean isOK = false;

    /**
     * Multiplier applied to every preview size, for example fontSize 16 with fontScale 1.2 gives
     * 19.2 units.
     */
    private float fontScale;
    /**
     * Chooses dip units over sp for the preview; dip sizes ignore the system font setting, so
     * fontScale alone scales the text.
     */
    private boolean isFontScale;
    public AppearFontSizeDialog(Context context, int fontSize) {
        super(context, R.style.Dialog);
        this.c = context;
        this.fontSize = fontSize;

        if (Utils.pref.getBoolean("enableFontScale", false)) {
            fontScale = Utils.pref.getFloat("fontScale", 1.0f);
            isFontScale = true;
        }
        else {
            fontScale = Utils.pref.getFloat("system_fontScale", c.getResources().getConfiguration().fontScale);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_fontsize_dialog);

        final AREditText content = findViewById(R.id.dialog_content);
        // Clearing the key listener leaves the preview text unchanged by typing.
        content.setKeyListener(null);
        HtmlUtils.setHtmlText(content, c.getString(R.string.memo_settings_023));
        content.setTextSize(isFontScale ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, fontSize * fontScale);

        final IndicatorSeekBar seekBar = findViewById(R.id.fontSize_seekBar);
        seekBar.setProgress(fontSize);
        // Picks the thumb colour here with the same rule as onSeeking, so it is right before the
        // first drag: cyan at exactly 16, orange otherwise.
        seekBar.thumbColor(ContextCompat.getColor(c, fontSize == 16 ? R.color.s_cyan : R.color.orange_01));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Updates the field the caller later reads, so the last position dragged to is
                // what getFontSize returns.
                fontSize = seekParams.progress;
                content.setTextSize(isFontScale ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, fontSize * fontScale);
                seekBar.thumbColor(ContextCompat.getColor(c, fontSize == 16 ? R.color.s_cyan : R.color.orange_01));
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
        positive.setText(R.string.dialog_03);
        positive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The negative button also ends here but leaves isOK false.
        if (v.getId() == R.id.positive) isOK = true;
        dismiss();
    }

    public boolean isOK() {
        return isOK;
    }

    /**
     * Returns the last slider value even when the dialog was cancelled, so check isOK() first.
     */
    public int getFontSize() {
        return fontSize;
    }
}
