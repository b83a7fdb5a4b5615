package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.bridavik.popdiary.R;

/**
 * Font colour palette. A tap marks a swatch; OK closes with isOK() true and getRecentColor()
 * giving the marked colour as "#RRGGBB". OK with nothing marked closes like cancel.
 */
public class FontColorDialog extends Dialog {

    private Context c;
    private String recentColor;
    private boolean isOK;

    /**
     * type names the calling screen; the palette is the same for all of them.
     */
    public FontColorDialog(Context context, int type) {
        super(context, R.style.Dialog);
        this.c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_color);

        initPalette();

        findViewById(R.id.fontcolor_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.fontcolor_ok).setOnClickListener(v -> {
            isOK = recentColor != null;
            dismiss();
        });
    }

    private void initPalette() {
        GridLayout grid = findViewById(R.id.fontcolor_grid);
        String[] palette = c.getResources().getStringArray(R.array.fontcolor_palette);
        int size = (int) (40 * c.getResources().getDisplayMetrics().density);
        int margin = size / 8;

        for (String color : palette) {
            View swatch = new View(c);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(lp);
            swatch.setBackgroundColor(Color.parseColor(color));
            swatch.setTag(color);
            swatch.setOnClickListener(v -> {
                // Single selection: the marked swatch is drawn smaller than the others.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View other = grid.getChildAt(i);
                    other.setSelected(other == v);
                    other.setScaleX(other == v ? 0.7f : 1f);
                    other.setScaleY(other == v ? 0.7f : 1f);
                }
                recentColor = v.getTag().toString();
            });
            grid.addView(swatch);
        }
    }

    public boolean isOK() {
        return isOK;
    }

    public String getRecentColor() {
        return recentColor;
    }
}
