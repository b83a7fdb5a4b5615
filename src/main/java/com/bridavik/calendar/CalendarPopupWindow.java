/*
 * Shows a full-width, transparent-themed dialog listing one day's diary entries. onCreate inflates
 * the layout and finds the date, lunar, list and empty-state views. It then hands them to the
 * hosting POPdiary activity, which fills them. The context passed in must be a POPdiary, or the
 * cast fails in onCreate.
 */
package com.bridavik.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;

public class CalendarPopupWindow extends Dialog {
    Context context;

    public CalendarPopupWindow(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_popup_view);
        // The window width is set to match the parent, and the dialog's show and hide animation
        // style is applied.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.CustomDialogAnimation;

        // These views are filled by the activity, not by this dialog.
        TextView date = findViewById(R.id.calendar_popup_date);
        TextView lunar = findViewById(R.id.calendar_popup_lunar);
        ListView listView = findViewById(R.id.calendar_popup_list);
        ErrorView errorView = findViewById(R.id.calendar_popup_empty);
        RelativeLayout calendar = findViewById(R.id.calendar_popup_container);
        ImageView close = findViewById(R.id.calendar_btn_close);

        ( (POPdiary) context).SetCalendarPopupList(date, lunar, listView, errorView);

        // Tapping the container area dismisses the dialog, just as the close button does.
        calendar.setOnClickListener(v -> dismiss());

        close.setOnClickListener(v -> dismiss());
    }
}
