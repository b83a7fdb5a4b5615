// Stand-in for the rich editor library's toolbar: a row of style buttons bound to the focused editor, with its color palette and size bar.
package com.bridavik.lib.are.styles.toolbar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.are.colorpicker.ColorPickerView;
import com.bridavik.lib.are.styles.ARE_ABS_Style;
import com.bridavik.lib.are.styles.ARE_FontColor;
import com.bridavik.lib.are.styles.ARE_FontSize;
import com.bridavik.lib.are.styles.ARE_Style_Character;
import com.bridavik.lib.are.styles.IARE_Style;
import com.bridavik.popdiary.R;

import java.util.ArrayList;
import java.util.List;

public class ARE_Toolbar extends LinearLayout {

    private final ARE_Style_Character mBold;
    private final ARE_Style_Character mItalic;
    private final ARE_Style_Character mUnderline;
    private final ARE_Style_Character mStrikethrough;
    private final ARE_FontColor mFontColor;
    private final ARE_FontSize mFontSize;
    private final List<IARE_Style> mStyles = new ArrayList<>();

    private View mColorPalette;
    private View mFontSizeBar;

    public ARE_Toolbar(Context context) {
        this(context, null);
    }

    public ARE_Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TextView bold = addButton("B");
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        TextView italic = addButton("I");
        italic.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        TextView underline = addButton("U");
        underline.setPaintFlags(underline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView strike = addButton("S");
        strike.setPaintFlags(strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView color = addButton("A");
        TextView size = addButton("T");

        mBold = new ARE_Style_Character(bold, ARE_Style_Character.BOLD);
        mItalic = new ARE_Style_Character(italic, ARE_Style_Character.ITALIC);
        mUnderline = new ARE_Style_Character(underline, ARE_Style_Character.UNDERLINE);
        mStrikethrough = new ARE_Style_Character(strike, ARE_Style_Character.STRIKETHROUGH);
        mFontColor = new ARE_FontColor(color);
        mFontSize = new ARE_FontSize(size);
        mStyles.add(mBold);
        mStyles.add(mItalic);
        mStyles.add(mUnderline);
        mStyles.add(mStrikethrough);
        mStyles.add(mFontColor);
        mStyles.add(mFontSize);

        // The color and size buttons open their picker and close the other one.
        color.setOnClickListener(v -> {
            hideFontSizePicker();
            toggle(mColorPalette);
        });
        size.setOnClickListener(v -> {
            hideColorPalette();
            toggle(mFontSizeBar);
        });
    }

    private TextView addButton(String label) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextSize(18);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.black_01));
        button.setGravity(Gravity.CENTER);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        addView(button, new LayoutParams(size, size));
        return button;
    }

    private static void toggle(View view) {
        if (view != null) view.setVisibility(view.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** fontSizeBar holds the size seek bar, whose changes reach getFontSizeStyle() through its own listener. */
    public void bindAreToolbar(ColorPickerView colorPalette, View fontSizeBar, View fontSizeSeekBar) {
        mColorPalette = colorPalette;
        mFontSizeBar = fontSizeBar;
        if (colorPalette != null) mFontColor.setPalette(colorPalette);
    }

    /** The styles act on this editor until another one is set. */
    public void setEditText(EditText editText) {
        for (IARE_Style style : mStyles) {
            ((ARE_ABS_Style) style).setEditText(editText);
        }
    }

    public void hideColorPalette() {
        if (mColorPalette != null) mColorPalette.setVisibility(GONE);
    }

    public void hideFontSizePicker() {
        if (mFontSizeBar != null) mFontSizeBar.setVisibility(GONE);
    }

    public List<IARE_Style> getStylesList() {
        return mStyles;
    }

    public ARE_Style_Character getBoldStyle() {
        return mBold;
    }

    public ARE_Style_Character getItalicStyle() {
        return mItalic;
    }

    public ARE_Style_Character getUnderlineStyle() {
        return mUnderline;
    }

    public ARE_Style_Character getStrikethroughStyle() {
        return mStrikethrough;
    }

    public ARE_FontColor getFontColorStyle() {
        return mFontColor;
    }

    public ARE_FontSize getFontSizeStyle() {
        return mFontSize;
    }
}
