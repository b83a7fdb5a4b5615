// Stand-in for the rich editor library's helper: sets the toolbar's style states from the spans at the cursor.
package com.bridavik.lib.are.styles;

public class ARE_Helper {

    public static void updateCheckStatus(IARE_Style style, boolean checked) {
        style.setChecked(checked);
    }

    /** A color of 0 means the text there has no color span. */
    public static void updateCheckStatus(IARE_Style style, int color) {
        if (style instanceof ARE_FontColor) {
            ((ARE_FontColor) style).setColor(color);
        } else {
            style.setChecked(color != 0);
        }
    }
}
