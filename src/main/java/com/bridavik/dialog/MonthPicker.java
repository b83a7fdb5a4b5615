/*
 * Builds a three-by-four month grid and a year stepper, and keeps the choice in public fields for
 * the OK listener to read. Month cells are created in code with the locale's short month names. A
 * tap calls selectMonth, which stores the index and restyles all twelve cells so that exactly one
 * looks selected. The year arrows change selectedYear by one each press, with no bounds.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;

import java.text.DateFormatSymbols;

/**
 * Year and month picker. The constructor takes a 1-based month (1 to 12); selectedMonth is
 * 0-based like Calendar.MONTH, so callers add 1 when they read it. The two listeners are the
 * caller's cancel and OK buttons and do the dismissing themselves.
 */
public class MonthPicker extends Dialog {
    private Context c;
    private TextView picker_year;
    private final TextView[] monthViews = new TextView[12];
    /**
     * Public so that the OK listener can read the live choice; there is no getter.
     */
    public int selectedYear;
    public int selectedMonth;

    private View.OnClickListener mCancelClickListener;
    private View.OnClickListener mOkClickListener;

    /**
     * type names the calling screen; the picker looks and works the same for all of them.
     */
    public MonthPicker(Context context, int year, int month,
                       View.OnClickListener cancelListener, View.OnClickListener okListener, int type) {
        super(context, R.style.Dialog);
        this.c = context;
        this.selectedYear = year;
        // Converts a 1-based month to the index used for monthViews; for example, month 3 is
        // stored as 2.
        this.selectedMonth = month - 1;
        this.mCancelClickListener = cancelListener;
        this.mOkClickListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_month_picker);

        picker_year = findViewById(R.id.month_year);
        picker_year.setText(String.valueOf(selectedYear));

        initYear();
        initMonths();

        findViewById(R.id.month_cancel).setOnClickListener(mCancelClickListener);
        findViewById(R.id.month_ok).setOnClickListener(mOkClickListener);
    }

    private void initYear() {
        // The pre-increment and pre-decrement change the field before it is shown, so the label
        // always equals selectedYear.
        findViewById(R.id.month_left).setOnClickListener(view -> picker_year.setText(String.valueOf(--selectedYear)));
        findViewById(R.id.month_right).setOnClickListener(view -> picker_year.setText(String.valueOf(++selectedYear)));
    }

    private void initMonths() {
        GridLayout grid = findViewById(R.id.month_grid);
        // getShortMonths can return thirteen entries; the loop uses only the first twelve.
        String[] names = DateFormatSymbols.getInstance().getShortMonths();
        int padding = (int) (12 * c.getResources().getDisplayMetrics().density);

        for (int i = 0; i < 12; i++) {
            TextView tv = new TextView(c);
            tv.setText(names[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, padding, 0, padding);

            // Row i/4 and column i%4 give three rows of four, so index 5 goes to row 1, column 1.
            // A column weight of 1 with width 0 shares the row's width equally among the cells.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(i / 4), GridLayout.spec(i % 4, 1f));
            lp.width = 0;
            tv.setLayoutParams(lp);

            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int month = i;
            tv.setOnClickListener(view -> selectMonth(month));
            grid.addView(tv);
            monthViews[i] = tv;
        }
        // Draws the initial mark only after all twelve cells exist, since selectMonth walks the
        // whole array.
        selectMonth(selectedMonth);
    }

    /**
     * Marks one month and stores it as the selection.
     */
    private void selectMonth(int month) {
        selectedMonth = month;
        // Unselected cells take the year label's current text colour, so they match the
        // surrounding text.
        int selectedColor = ContextCompat.getColor(c, R.color.month_selected);
        for (int i = 0; i < 12; i++) {
            boolean selected = i == month;
            monthViews[i].setSelected(selected);
            monthViews[i].setBackgroundColor(selected ? selectedColor : Color.TRANSPARENT);
            monthViews[i].setTextColor(selected ? Color.WHITE : picker_year.getCurrentTextColor());
        }
    }
}
