/*
 * Presents a choice among three calendar background types, numbered 2, 3 and 4, as radio buttons
 * in a dialog. The constructor takes the current type, onCreate checks the matching button and
 * only then attaches the change listener, and each later selection overwrites bgType. The caller
 * reads getBgType() and isOK() after the dialog closes. bgType changes even when the user cancels,
 * so the caller must check isOK() before using it.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class CalendarBgColorDialog extends Dialog implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private int bgType;
    private boolean isOK;

    Context c;

    public CalendarBgColorDialog(Context context, int mBgType) {
        super(context, R.style.Dialog);
        this.c = context;
        this.bgType = mBgType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_calendar_bgcolor_dialog);

        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);

        positive.setText(c.getString(R.string.dialog_02));

        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        RadioGroup rg = findViewById(R.id.radiogroup_bgcolor);
        RadioButton bg02 = findViewById(R.id.radio202);
        RadioButton bg03 = findViewById(R.id.radio203);
        RadioButton bg04 = findViewById(R.id.radio204);

        // Clearing first means any bgType other than 2, 3 or 4 leaves every button unchecked.
        rg.clearCheck();

        switch (bgType) {
            case 2:
                bg02.setChecked(true);
                break;
            case 3:
                bg03.setChecked(true);
                break;
            case 4:
                bg04.setChecked(true);
                break;
        }

        // The listener is attached after the initial check, so setting up the starting selection
        // never goes through onCheckedChanged.
        rg.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negative:
                dismiss();
                break;
            case R.id.positive:
                // Only the positive button sets the flag; the negative button dismisses with it
                // still false.
                isOK = true;
                dismiss();
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio202:
                bgType = 2;
                break;
            case R.id.radio203:
                bgType = 3;
                break;
            case R.id.radio204:
                bgType = 4;
                break;
        }
    }

    /**
     * Holds the last radio selection even after cancel, so it only counts as a confirmed choice
     * when isOK() is true.
     */
    public int getBgType() {
        return bgType;
    }

    public boolean isOK() {
        return isOK;
    }

}
