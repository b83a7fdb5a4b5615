/*
 * Builds a colour from four sliders and mirrors every change live onto three views owned by the
 * caller. onCreate seeds the bars from the starting colour. Each bar change rebuilds sColor from
 * all four bars, and showColor paints the dialog's own swatch and hex text, then the caller's
 * views. dismiss decides the outcome: only the OK button sets isOK, and every other exit reverts
 * the caller's views.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridavik.popdiary.R;

import java.util.Locale;

/**
 * ARGB colour picker for a translucent filter. While it is open every change is previewed on the
 * caller's hex label, swatch panel (SRC_IN) and cover (SRC_OVER). OK keeps the colour; cancel or
 * back restores the opening colour on those views. getSColor() gives the kept colour.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * The colour at construction, kept so that the live preview can be undone.
     */
    private final int oldColor;
    /**
     * After a dismiss without OK this equals oldColor again, so getSColor then returns the opening
     * colour.
     */
    private int sColor;
    private boolean isOK;

    private TextView p_hex;
    private ImageView p_panel, p_cover;

    private SeekBar alphaBar, redBar, greenBar, blueBar;
    private ImageView preview;
    private TextView hex;

    public ColorPickerDialog(Context context, int color, TextView p_hex, ImageView p_panel, ImageView p_cover) {
        super(context, R.style.Dialog);
        this.oldColor = color;
        this.sColor = color;
        this.p_hex = p_hex;
        this.p_panel = p_panel;
        this.p_cover = p_cover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);

        preview = findViewById(R.id.colorpicker_preview);
        hex = findViewById(R.id.colorpicker_hex);
        alphaBar = findViewById(R.id.colorpicker_alpha);
        redBar = findViewById(R.id.colorpicker_red);
        greenBar = findViewById(R.id.colorpicker_green);
        blueBar = findViewById(R.id.colorpicker_blue);

        // Progress is set before the listeners are attached, so these four calls do not each
        // rebuild sColor from partly set bars; showColor then draws once.
        alphaBar.setProgress(Color.alpha(sColor));
        redBar.setProgress(Color.red(sColor));
        greenBar.setProgress(Color.green(sColor));
        blueBar.setProgress(Color.blue(sColor));
        showColor();

        alphaBar.setOnSeekBarChangeListener(this);
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.colorpicker_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.colorpicker_ok).setOnClickListener(v -> {
            isOK = true;
            dismiss();
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads all four bars rather than only the one that moved. For example, alpha 128, red
        // 255, green 0 and blue 0 give 0x80FF0000.
        sColor = Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void dismiss() {
        // Anything but OK drops the change, so the caller's views show the opening colour again.
        if (!isOK && sColor != oldColor) {
            // sColor is reset as well, so a caller reading getSColor after a cancel gets the
            // opening colour.
            sColor = oldColor;
            previewOnCaller();
        }
        super.dismiss();
    }

    private void showColor() {
        // SRC_IN keeps the swatch's shape and fills it with the colour, alpha included.
        preview.setColorFilter(sColor, PorterDuff.Mode.SRC_IN);
        hex.setText(getHex(sColor));
        previewOnCaller();
    }

    private void previewOnCaller() {
        p_hex.setText(getHex(sColor));
        p_panel.setColorFilter(sColor, PorterDuff.Mode.SRC_IN);
        // SRC_OVER lays the translucent colour over the cover's own image, so the image still
        // shows through.
        p_cover.setColorFilter(sColor, PorterDuff.Mode.SRC_OVER);
    }

    private String getHex(int color) {
        // %08X prints the whole int as eight uppercase hex digits with alpha first, so 0x80FF0000
        // becomes #80FF0000.
        return "#" + String.format(Locale.US, "%08X", color);
    }

    public int getSColor() {
        return sColor;
    }
}
