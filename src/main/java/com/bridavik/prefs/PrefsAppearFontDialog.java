/*
 * Lets the user choose one of three typefaces for the setting named by mode, with each radio
 * button drawn in its own font. The constructor stores the current font index in both sFont and
 * oldFont. onCheckedChanged keeps sFont in step with the checked button, and onClick decides isOK
 * before dismissing. sFont can change even when the dialog is cancelled, so isOK is what marks a
 * confirmed change.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class PrefsAppearFontDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context c;
    /**
     * sFont and oldFont use 0 for the app typeface, 1 for Roboto and 2 for serif. mode selects the
     * title text.
     */
    private int sFont, oldFont, mode;
    private boolean isOK;

    public PrefsAppearFontDialog(Context context, int font, int mode) {
        super(context, R.style.Dialog);

        this.c = context;
        this.sFont = font;
        this.oldFont = font;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_appear_font_dialog);

        TextView pref_title = (TextView) findViewById(R.id.pref_default_title);

        TextView okBtn = (TextView) findViewById(R.id.positive);
        TextView cancelBtn = (TextView) findViewById(R.id.negative);

        okBtn.setText(c.getString(R.string.dialog_02));
        cancelBtn.setText(c.getString(R.string.dialog_01));

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Any mode other than 1 or 2 keeps the title that the layout provides.
        switch (mode) {
            case 1:
                pref_title.setText(R.string.setting_240);
                break;
            case 2:
                pref_title.setText(R.string.setting_242);
                break;
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup_default);
        RadioButton appFont = (RadioButton) findViewById(R.id.radio001);
        RadioButton robotoFont = (RadioButton) findViewById(R.id.radio002);
        RadioButton serifFont = (RadioButton) findViewById(R.id.radio003);

        appFont.setTypeface(Utils.appTypeface);
        robotoFont.setTypeface(ResourcesCompat.getFont(c, R.font.roboto));
        serifFont.setTypeface(Typeface.SERIF);

        // Clears any checked state before checking the stored font. A value outside 0 to 2 leaves
        // every button unchecked.
        radioGroup.clearCheck();

        switch (sFont) {
            case 0:
                appFont.setChecked(true);
                break;
            case 1:
                robotoFont.setChecked(true);
                break;
            case 2:
                serifFont.setChecked(true);
                break;
        }

        // Registered after the initial check, so checking the starting button does not call
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {

            case R.id.radio001:
                sFont = 0;		// app typeface
                break;
            case R.id.radio002:
                sFont = 1;		// Roboto
                break;
            case R.id.radio003:
                sFont = 2;		// Serif
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.negative:
                isOK = false;
                break;
            case R.id.positive:
                // OK reports success only when the choice differs from the starting one; for
                // example, starting at 1 and confirming 1 gives false.
                isOK = oldFont != sFont;
                break;
        }

        dismiss();
    }

    public int getSeletedFont() {
        return sFont;
    }

    public boolean isOK() {
        return isOK;
    }
}
