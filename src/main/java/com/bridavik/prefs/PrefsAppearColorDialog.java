/*
 * Shows a palette of colour swatches, laid out as ImageViews inside TableRows, and lets the user
 * pick one. The starting value picks the layout: a value starting with "color" loads one palette
 * layout, and anything else loads the night palette. initColorTable first marks the swatch whose
 * tag equals the starting value. It then gives every swatch a click listener that clears all
 * selections, selects the clicked swatch and stores that swatch's tag in selectedColor. OK and
 * Cancel both dismiss the dialog, and only OK sets isDone.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class PrefsAppearColorDialog extends Dialog implements View.OnClickListener {

    private Context c;

    /**
     * Holds a swatch tag string. It starts as the constructor value, and each swatch click
     * replaces it, even if the dialog is cancelled afterwards.
     */
    private String selectedColor = "";
    /**
     * True only after the positive button closed the dialog.
     */
    private boolean isDone;

    private TableLayout root;

    public PrefsAppearColorDialog(Context context, String color) {
        super(context, R.style.Dialog);

        this.c = context;
        this.selectedColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (selectedColor.startsWith("color"))
            setContentView(R.layout.prefs_appear_color_dialog);
        else
            setContentView(R.layout.prefs_appear_night_color_dialog);

        initDialogButton();
        initColorTable();
    }

    private void initDialogButton() {

        TextView okBtn = (TextView) findViewById(R.id.positive);
        TextView cancelBtn = (TextView) findViewById(R.id.negative);

        okBtn.setText(c.getString(R.string.dialog_02));
        cancelBtn.setText(c.getString(R.string.dialog_01));

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void initColorTable() {

        // 1. selected color
        // ---------------------------------------------

        root = (TableLayout) findViewById(R.id.dia_color_content);

        // row
        int rows = root.getChildCount();

        // The label lets the first match leave both the row loop and the column loop, so at most
        // one swatch starts out selected.
        l1:
        for (int r = 0; r < rows; r ++) {
            View v1 = root.getChildAt(r);

            // Only TableRow children are scanned, and within them only ImageView cells count as
            // swatches; any other child is skipped.
            if (v1 instanceof TableRow) {

                // column
                TableRow row = (TableRow) v1;
                int cols = row.getChildCount();

                // This loop variable hides the field c, so the Context field cannot be reached
                // through that name inside the loop.
                for (int c = 0; c < cols; c ++) {
                    View v2 = row.getChildAt(c);

                    if (v2 instanceof ImageView) {
                        ImageView colorPalette = (ImageView) v2;

                        // Matching uses exact string equality on the view tag. If no tag matches,
                        // no swatch starts out selected.
                        if (colorPalette.getTag().toString().equals(selectedColor)) {

                            colorPalette.setSelected(true);
                            break l1;
                        }
                    }
                }
            }
        }

        // 2. set click listener
        // ---------------------------------------------

        // row
        int rows2 = root.getChildCount();

        for (int r = 0; r < rows2; r ++) {
            View v1 = root.getChildAt(r);

            if (v1 instanceof TableRow) {

                // column
                TableRow row = (TableRow) v1;
                int cols = row.getChildCount();

                for (int c = 0; c < cols; c ++) {
                    View v2 = row.getChildAt(c);

                    if (v2 instanceof ImageView) {
                        ImageView colorPalette = (ImageView) v2;

                        // When clicked, each listener rescans the whole table instead of tracking
                        // the last selected swatch.
                        colorPalette.setOnClickListener(v -> {

                            // 모든 이미지의 선택상태 해제
                            int rs = root.getChildCount();

                            for (int r2 = 0; r2 < rs; r2++) {
                                View v3 = root.getChildAt(r2);

                                if (v3 instanceof TableRow) {

                                    // column
                                    TableRow row1 = (TableRow) v3;
                                    int cs = row1.getChildCount();

                                    for (int c2 = 0; c2 < cs; c2 ++) {
                                        View v4 = row1.getChildAt(c2);

                                        if (v4 instanceof ImageView) {
                                            ImageView imageView = (ImageView) v4;

                                            if (imageView.isSelected())
                                                imageView.setSelected(false);
                                        }
                                    }
                                }
                            }

                            // 선택된 이미지만 true
                            ImageView clickImage = (ImageView) v;
                            clickImage.setSelected(true);
                            // The tag text becomes the value that getSelectedColor returns.
                            selectedColor = clickImage.getTag().toString();
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.negative:
                dismiss();
                break;
            case R.id.positive:
                // Set before dismiss, so any dismiss listener already sees the confirmed state.
                isDone = true;
                dismiss();
                break;
        }
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public boolean isDone() {
        return isDone;
    }
}
