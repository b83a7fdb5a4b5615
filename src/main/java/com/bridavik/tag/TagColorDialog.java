/*
 * Shows a color picker dialog for one tag, with preview1 fixed on the starting color and preview2
 * following the current choice, plus a row of preset swatches. The working color sTagColor changes
 * through picker moves (onColorChanged) and swatch taps, which also move the picker, and is kept
 * as six hex digits without '#'. Both buttons dismiss the dialog. The positive button sets isOk
 * only when the choice differs from the starting mTagColor, so selectedTagColor, read by the
 * caller after dismissal, returns the new color or an empty string.
 */
package com.bridavik.tag;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.lib.RoundTextView;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TagColorDialog extends Dialog implements ColorPickerView.OnColorChangedListener, View.OnClickListener {

    private Context c;
    /**
     * mTagColor keeps the starting color for the change test in onClick; sTagColor holds the
     * current choice.
     */
    private String sTagColor, mTagColor;
    private boolean isOk = false;

    private RoundTextView preview1, preview2;
    private ColorPickerView colorPicker;
    private TableRow colorTable;

    public TagColorDialog(Context context, String currentColor) {
        super(context, R.style.Dialog);
        this.c = context;
        this.mTagColor = currentColor;
        this.sTagColor = currentColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.dialog_tag_color);
        findViews();
        initUI();
    }

    private void findViews() {
        preview1 = (RoundTextView) findViewById(R.id.preview1);
        preview2 = (RoundTextView) findViewById(R.id.preview2);
        colorPicker = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorTable = (TableRow) findViewById(R.id.tagColor_table);
        TextView positive = (TextView) findViewById(R.id.positive);
        TextView negative = (TextView) findViewById(R.id.negative);
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
    }

    private void initUI() {
        setColorPickerLayout();
        initPicker(mTagColor);
        initRecommendedColor();
    }

    private void setColorPickerLayout() {
        // 320dp minus 32dp gives 288dp of width, and the height is 46dp less, 242dp.
        int width = Utils.dp2px(320) - Utils.dp2px(32);
        int height = width - Utils.dp2px(46);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        colorPicker.setLayoutParams(params);
    }

    private void initPicker(String color) {
        preview1.setTagView(color);
        setPicker(color);
        colorPicker.setOnTouchListener((v, event) -> {
            // Keeps parent views from intercepting the drag so the picker gets the whole gesture.
            // Returning false still lets the picker handle the event itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
        colorPicker.setOnColorChangedListener(this);
    }

    private void setPicker(String color) {
        preview2.setTagView(color);
        colorPicker.setColor(Color.parseColor("#" + color), true);
    }

    private void initRecommendedColor() {
        List<String> colors = new ArrayList<>();
        colors.add("F54D40");
        colors.add("EC3B77");
        colors.add("A841BA");
        colors.add("5262BC");
        colors.add("2196F3");
        colors.add("03A9F4");
        colors.add("00BCD4");
        colors.add("19A094");
        colors.add("8BC34A");
        colors.add("C0CA33");
        colors.add("FFC107");
        colors.add("FF9800");
        colors.add("86665A");
        colors.add("9E9E9E");
        // Child i takes colors.get(i) by child index, so non-ImageView children use up a slot and
        // the row must have at most 14 children.
        int childNum = colorTable.getChildCount();
        for (int i = 0; i < childNum; i++) {
            View view = colorTable.getChildAt(i);
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                iv.setColorFilter(Color.parseColor("#" + colors.get(i)), PorterDuff.Mode.SRC_IN);
                iv.setTag(colors.get(i));
                iv.setOnClickListener(v -> {
                    Utils.playAnimateButton(v);
                    // The swatch's view tag holds its hex string, set above.
                    sTagColor = ((ImageView) v).getTag().toString();
                    if (!TextUtils.isEmpty(sTagColor)) {
                        setPicker(sTagColor);
                    }
                });
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        sTagColor = getHexString(color);
        preview2.setTagView(sTagColor);
    }

    private String getHexString(int color) {
        // Masks off the alpha byte and pads to six uppercase digits, e.g. 0xFFF54D40 becomes
        // "F54D40".
        return String.format("%06X", 0xFFFFFF & color);
    }

    public String selectedTagColor() {
        return isOk ? sTagColor : "";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive:
                // The negative button skips this and just dismisses with isOk false. The
                // comparison is a case-sensitive string match against the starting color.
                if (!mTagColor.equals(sTagColor)) isOk = true;
                break;
        }
        dismiss();
    }

}
