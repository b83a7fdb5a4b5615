/*
 * Shows a dialog where the user picks the first day of the week from three radio buttons and keeps
 * the pick in firstWeek, a Calendar day constant. onCreate checks the button matching the value
 * passed to the constructor and only then attaches the change listener, so later checks overwrite
 * firstWeek. The positive button sets isOK and dismisses, and the negative button only dismisses.
 * Callers read getFirstWeek and isOK once the dialog is gone; firstWeek already follows the radio
 * choice, so isOK is what says whether to use it.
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

import java.util.Calendar;

public class CalendarStartWeekDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    Context context;
    private int firstWeek;
    private boolean isOK;
    
    public CalendarStartWeekDialog(Context context, int firstWeek) {
        super(context, R.style.Dialog);
        this.context = context;
        this.firstWeek = firstWeek;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_calendar_startweek_dialog);

        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);
        
        positive.setText(context.getString(R.string.dialog_02));
        
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        
        RadioGroup radiogroup = findViewById(R.id.radiogroup_startweek);
        RadioButton radio101 = findViewById(R.id.radio101);
        RadioButton radio102 = findViewById(R.id.radio102);
        RadioButton radio103 = findViewById(R.id.radio103);
        
        // Starting cleared means no button stays checked when firstWeek is none of 1
        // (Calendar.SUNDAY), Calendar.SATURDAY or Calendar.MONDAY.
        radiogroup.clearCheck();
        
        switch (firstWeek) {
            case 1:
                radio101.setChecked(true);
                break;
            case Calendar.SATURDAY:
                radio102.setChecked(true);
                break;
            case Calendar.MONDAY:
                radio103.setChecked(true);
                break;
        }
        // Registered after the initial setChecked call, so showing the stored value does not run
        // onCheckedChanged.
        radiogroup.setOnCheckedChangeListener(this);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio101:
                firstWeek = 1;
                break;
            case R.id.radio102:
                firstWeek = Calendar.SATURDAY;
                break;
            case R.id.radio103:
                firstWeek = Calendar.MONDAY;
                break;
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive:
                isOK = true;
                this.dismiss();
                break;
            case R.id.negative:
                this.dismiss();
                break;
        }
    }
    
    public int getFirstWeek() {
        return firstWeek;
    }
    
    public boolean isOK() {
        return isOK;
    }
}
