/*
 * Plain white square of the given pixel size, centred when placed in a LinearLayout.
 */
package com.bridavik.lib.are.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ColorCheckedView
 */
public class ColorCheckedView extends View {

    private Context mContext;
    private int mSize;

    public ColorCheckedView(Context context, int size) {
        super(context);
        this.mContext = context;
        this.mSize = size;
        initView();
    }

    public void initView() {
        // Width and height are both mSize, so the view is square.
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(mSize, mSize);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        setBackgroundColor(Color.WHITE);

    }
}
