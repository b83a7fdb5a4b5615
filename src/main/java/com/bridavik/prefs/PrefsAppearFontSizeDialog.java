/*
 * Previews a base font size on a read-only rich text sample and returns the size chosen with a
 * seek bar. The constructor reads preferences to decide how the preview is scaled. With
 * "enableFontScale" on, the custom "fontScale" is applied in dip units. Otherwise
 * "system_fontScale" is applied in sp units, defaulting to the current configuration's fontScale.
 * Each seek change updates fontSize, the preview size and the thumb colour, and isOK records
 * whether OK closed the dialog.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.are.AREditText;
import com.bridavik.popdiary.R;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class PrefsAppearFontSizeDialog extends Dialog implements View.OnClickListener {

    private Context c;
    private boolean isOK = false;
    private float fontScale;
    /**
     * True when the custom scale is in use, which makes the preview use dip rather than sp.
     */
    private boolean isFontScale;

    /**
     * Seek bar progress is used directly as this size. A size of 16 is the reference value for the
     * thumb colour.
     */
    private int fontSize;

    public PrefsAppearFontSizeDialog(Context context, int fs) {
        super(context, R.style.Dialog);

        this.c = context;
        this.fontSize = fs;

        // 사용자 지정 글꼴 배율 사용여부
        if (Utils.pref.getBoolean("enableFontScale", false)) {
            this.fontScale = Utils.pref.getFloat("fontScale", 1);
            this.isFontScale = true;
        } else {
            this.fontScale = Utils.pref.getFloat("system_fontScale",
                    this.c.getResources().getConfiguration().fontScale);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_fontsize_dialog);

        final AREditText content = (AREditText) findViewById(R.id.dialog_content);
        // A null key listener stops typing in the editor, so it serves only as a preview.
        content.setKeyListener(null);
        HtmlUtils.setHtmlText(content, c.getString(R.string.memo_settings_023));
        // Unit 1 is dip and unit 2 is sp. For size 16 with a custom scale of 1.25, this sets 20
        // dip.
        content.setTextSize( isFontScale ? 1 : 2,  fontSize * fontScale);

        IndicatorSeekBar seekBar = (IndicatorSeekBar) findViewById(R.id.fontSize_seekBar);
        seekBar.setProgress(fontSize);
        seekBar.thumbColor(ContextCompat.getColor(c, fontSize == 16 ? R.color.s_cyan : R.color.orange_01));

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                fontSize = seekParams.progress;
                content.setTextSize(isFontScale ? 1 : 2, fontSize * fontScale);
                seekBar.thumbColor(ContextCompat.getColor(c, fontSize == 16 ? R.color.s_cyan : R.color.orange_01));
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

                // Cancel leaves fontSize at the last dragged value; only isOK marks a confirmed
                // choice.
                break;
            case R.id.dialog_positive:

                isOK = true;
                break;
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
