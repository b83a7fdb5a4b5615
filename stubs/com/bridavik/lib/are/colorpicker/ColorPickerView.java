// Stand-in for the rich editor library's color palette: a scrolling row of color dots that reports the one tapped.
package com.bridavik.lib.are.colorpicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ColorPickerView extends HorizontalScrollView {

    /** The last entry, black, stands for the editor's own text color (reported as 0). */
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000};
    private static final int DEFAULT_INDEX = COLORS.length - 1;

    private final LinearLayout mRow;
    private ColorPickerListener mListener;
    private int mSelected = DEFAULT_INDEX;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(28 * density);
        int margin = Math.round(6 * density);
        for (int i = 0; i < COLORS.length; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            final int index = i;
            dot.setOnClickListener(v -> {
                select(index);
                if (mListener != null) mListener.onPickColor(index == DEFAULT_INDEX ? 0 : COLORS[index]);
            });
            mRow.addView(dot, lp);
        }
        select(DEFAULT_INDEX);
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        mListener = listener;
    }

    /** Marks the entry of the given color; 0 or a color not in the palette marks black. */
    public void setSelectedColor(int color) {
        int index = DEFAULT_INDEX;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) index = i;
        }
        select(index);
    }

    private void select(int index) {
        mSelected = index;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(COLORS[i]);
            // The chosen dot gets a grey ring.
            if (i == mSelected) dot.setStroke(Math.round(3 * density), 0xFFBDBDBD);
            mRow.getChildAt(i).setBackground(dot);
        }
    }
}
