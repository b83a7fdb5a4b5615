// Stand-in for the vendored month calendar's layout: its first child is the calendar, shown alone (expand) or above the other children (shrink).
package com.bridavik.lib.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The calendar fills the layout; the views below it are hidden. */
    public void expand() {
        show(true);
    }

    /** The calendar takes its own height and the views below it show again. */
    public void shrink() {
        show(false);
    }

    private void show(boolean calendarOnly) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.height = calendarOnly ? 0 : LayoutParams.WRAP_CONTENT;
                params.weight = calendarOnly ? 1f : 0f;
                child.setLayoutParams(params);
            } else {
                child.setVisibility(calendarOnly ? GONE : VISIBLE);
            }
        }
    }
}
