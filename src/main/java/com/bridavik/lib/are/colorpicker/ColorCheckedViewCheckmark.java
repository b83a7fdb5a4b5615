/*
 * Round color swatch for the color picker, which can show a checkmark image over its fill. When
 * mNum is 19 the swatch is enlarged by dimen_4; when it is 21 it shows a fixed custom-color icon
 * instead of a solid color and ignores check changes.
 */
package com.bridavik.lib.are.colorpicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.R;

/**
 * ColorCheckedViewCheckmark
 */
public class ColorCheckedViewCheckmark extends CircleImageView {

    private Context mContext;
    private int mSize;
    private int mColor, mNum;

    public ColorCheckedViewCheckmark(Context context, int color, int size, int num) {
        super(context);
        this.mContext = context;
        this.mColor = color;
        this.mSize = size;
        this.mNum = num;
        initView();
    }

    public void initView() {
        int sizeTmp = mSize;
        if (mNum == 19) {
            // Adds dimen_4 to both sides for this one entry only.
            sizeTmp += mContext.getResources().getDimensionPixelSize(R.dimen.dimen_4);
        }

        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(sizeTmp, sizeTmp);
        params.gravity = Gravity.CENTER;
         this.setLayoutParams(params);

        // Item 21 is the custom color entry and shows an icon instead of a solid color
        if (mNum == 21) {
            this.setBackgroundResource(R.drawable.ic_font_color_custom);
        } else {
            this.setSolidColor(mColor);
        }

    }

    public void setCheckView(boolean showView) {
        // The custom-color entry never shows the check image.
        if (mNum == 21) {
            return;
        }

        if (showView) {
            this.setImageResource(R.drawable.ic_wheel);
        } else {
            // Resource id 0 clears the image, leaving only the solid fill.
            this.setImageResource(0);
        }
    }

    public void setColor(int color) {
        this.setSolidColor(color);
        this.invalidate();
    }


}
