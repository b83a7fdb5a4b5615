// Stand-in for the IndicatorSeekBar library's SizeUtils.
package com.bridavik.lib.indicatorseekbar;

import android.content.Context;
import android.util.TypedValue;

public class SizeUtils {
    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
