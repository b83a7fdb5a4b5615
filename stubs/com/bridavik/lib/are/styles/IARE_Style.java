// Stand-in for the rich editor library's style interface: one toolbar style, applied to the text typed while it is on.
package com.bridavik.lib.are.styles;

import android.text.Editable;

public interface IARE_Style {

    /** Gives the range start..end, just typed, this style's span when the style is on, and takes it away when off. */
    void applyStyle(Editable editable, int start, int end);

    void setChecked(boolean checked);
}
