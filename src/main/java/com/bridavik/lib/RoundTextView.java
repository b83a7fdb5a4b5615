/*
 * A rounded label built from an inflated layout: one image tinted as the fill, one tinted as the
 * outline, and a text view on top. XML attributes set the colours, text size and text at creation,
 * and the setters change them later. Every tint uses SRC_IN, so only the opaque pixels of each
 * image take the colour.
 */
package com.bridavik.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class RoundTextView extends FrameLayout {
    private final static int DEFAULT_CORNER = 5;
    private final static int DEFAULT_ALL_CORNER = -1 << 31;

    ImageView fill, stroke;
    TextView text;


    public RoundTextView(Context context) {
        super(context);
        initView();
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // The single-argument constructor skips this step, so its views keep whatever the inflated
        // layout gives them.
        extractAttribute(context, attrs);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        extractAttribute(context, attrs);
    }

    private void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added, so its three children can be
        // found through this view's own findViewById.
        final View view = inflater.inflate(R.layout.rounded_textview, this, false);
        addView(view);

        fill = (ImageView) findViewById(R.id.roundedFill);
        stroke = (ImageView) findViewById(R.id.roundedStroke);
        text = (TextView) findViewById(R.id.roundedText);
    }

    // Attribute indices within R.styleable.RoundedTextView
    private void extractAttribute(Context context, AttributeSet attrs) {
        // Attributes are read by index: 0 fill colour, 1 stroke colour, 2 text, 3 text colour, 4
        // text size. A missing colour gives 0, which is fully transparent. The array is recycled
        // in finally even if a read throws.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedTextView, 0, 0);
        try {
            int fillColor = array.getColor(0, 0);
            fill.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);

            int strokeColor = array.getColor(1, 0);
            stroke.setColorFilter(strokeColor, PorterDuff.Mode.SRC_IN);

            int tColor = array.getColor(3, 0);
            text.setTextColor(tColor);

            float tSize = array.getDimension(4, context.getResources().getDimension(R.dimen.dimen_14));
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize);

            String label = array.getString(2);
            text.setText(label);


        } finally {
            array.recycle();
        }
    }
    public void setBgColor(int color){
        fill.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    public void setStrokeColor(int color){
        stroke.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    public void setTitle(String label){
        text.setText(label);
    }
    public void setTitleColor(int color){
        text.setTextColor(color);
    }
    public void setTitleMargin(int left,int top,int right,int bottom){
        // Replaces the text's layout params with a new full-size set, so any params it had before
        // are discarded.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(left, top, right, bottom);
        text.setLayoutParams(layoutParams);
    }
    public void setTitleTypeface(Typeface typeface){
        text.setTypeface(typeface);
    }
    public void setTagView(String color){
        // Expects six hex digits without a '#'. Prefixing an alpha byte builds eight-digit ARGB
        // strings for a faint fill, a mostly opaque outline and fully opaque text; given FF8800,
        // the fill becomes #26FF8800. The title is then set to the fill's colour string.
        setBgColor(Color.parseColor("#26"+color));
        setStrokeColor(Color.parseColor("#D9"+color));
        setTitleColor(Color.parseColor("#"+color));
        setTitle("#26"+color);
    }

}
