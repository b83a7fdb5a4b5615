// Stand-in for the rich editor library's bold, italic, underline and strikethrough styles: a button that toggles one of them.
package com.bridavik.lib.are.styles;

import android.graphics.Typeface;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class ARE_Style_Character extends ARE_ABS_Style {

    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int UNDERLINE = 3;
    public static final int STRIKETHROUGH = 4;

    private final int mKind;

    public ARE_Style_Character(TextView button, int kind) {
        super(button);
        mKind = kind;
        button.setOnClickListener(v -> {
            setChecked(!getIsChecked());
            applyToSelection();
        });
    }

    @Override
    protected boolean owns(Object span) {
        switch (mKind) {
            case BOLD:
                return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
            case ITALIC:
                return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.ITALIC;
            case UNDERLINE:
                return span instanceof UnderlineSpan;
            default:
                return span instanceof StrikethroughSpan;
        }
    }

    @Override
    protected boolean sameValue(Object span) {
        return true;
    }

    @Override
    protected Object newSpan() {
        switch (mKind) {
            case BOLD:
                return new StyleSpan(Typeface.BOLD);
            case ITALIC:
                return new StyleSpan(Typeface.ITALIC);
            case UNDERLINE:
                return new UnderlineSpan();
            default:
                return new StrikethroughSpan();
        }
    }

    @Override
    protected Object copy(Object span) {
        return newSpan();
    }
}
