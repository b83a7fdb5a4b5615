/*
 * Lets the user step through years and confirm one. onCreate shows the year passed to the
 * constructor. The arrow and this-year buttons change selectedYear and the shown text together, so
 * the two match. After dismissal the caller reads the public selectedYear and checks isOK, which
 * only the OK button sets.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class YearPicker extends Dialog {
    private Context c;
    private TextView picker_year;
    public int selectedYear;
    public boolean isOK;

    public YearPicker(Context context, int selectedYear) {
        super(context, R.style.Dialog);
        this.c = context;
        this.selectedYear = selectedYear;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_year);

        picker_year= (TextView)findViewById(R.id.tv_picker_year);
        picker_year.setText(String.valueOf(selectedYear));

        initPicker();
        setClickListener();
    }

    private void initPicker() {
        ImageView btn_this_year= (ImageView)findViewById(R.id.btn_picker_this),
        left_year= (ImageView)findViewById(R.id.btn_picker_left), right_year= (ImageView)findViewById(R.id.btn_picker_right);

        btn_this_year.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            picker_year.setText(String.valueOf(year));
            selectedYear = year;
        });

        // A tap moves one year, for example from 2020 to 2019; a long press on the same arrow
        // moves ten.
        left_year.setOnClickListener(view -> {
            int year = --selectedYear;
            picker_year.setText(String.valueOf(year));
        });

        right_year.setOnClickListener(view -> {
            int year = ++selectedYear;
            picker_year.setText(String.valueOf(year));
        });

        // Returning true consumes the long press, so the ordinary click does not also fire and add
        // one more step.
        left_year.setOnLongClickListener(view -> {
            int year = selectedYear -= 10;
            picker_year.setText(String.valueOf(year));
            return true;
        });

        right_year.setOnLongClickListener(view -> {
            int year = selectedYear += 10;
            picker_year.setText(String.valueOf(year));
            return true;
        });
    }

    private void setClickListener() {
        TextView btn_cancel= (TextView)findViewById(R.id.negative),
        btn_OK= (TextView)findViewById(R.id.positive);

        btn_cancel.setOnClickListener(view -> dismiss());
        btn_OK.setOnClickListener(view -> {
            isOK = true;
            dismiss();
        });
    }

    /**
     * Does the same as the this-year button: it shows the current calendar year and stores it in
     * selectedYear.
     */
    private void setToday() {
        GregorianCalendar g = new GregorianCalendar();
        int year = g.get(Calendar.YEAR);
        picker_year.setText(String.valueOf(year));
        selectedYear = year;
    }
}
