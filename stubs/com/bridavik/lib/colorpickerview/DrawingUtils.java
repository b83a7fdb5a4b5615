// Stand-in for the colour-picker library's DrawingUtils, which the served library keeps package-private.
package com.bridavik.lib.colorpickerview;

import android.content.Context;
import android.util.TypedValue;

public final class DrawingUtils {
    private DrawingUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
