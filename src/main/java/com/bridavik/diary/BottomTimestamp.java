/*
 * Bottom-sheet dialog that shows the current time and lets the user pick a timestamp colour from a
 * table of image swatches. It also toggles a saved preference for using the current timestamp. The
 * chosen colour lives in timestampColor: it is preselected from the constructor argument and
 * replaced on each swatch tap, while the switch writes to preferences at once. After dismissal the
 * caller reads isOK and getTimestampColor, and only the positive button sets isOK.
 */
package com.bridavik.diary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BottomTimestamp extends Dialog {
    private Context context;
    private boolean isOK;
    /**
     * Tag string of the selected swatch; it defaults to timestamp_01 when the caller passes null
     * or empty.
     */
    private String timestampColor;
    private TableLayout color_table;

    /**
     * Shared by the close, negative and positive views; all of them dismiss, and only positive
     * marks the result as accepted.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.positive){
                isOK = true;
            }
            dismiss();
        }
    };

    public BottomTimestamp(Context context, String color) {
        super(context, R.style.BottomDialog);
        this.context = context;
        timestampColor = (TextUtils.isEmpty(color) ? "timestamp_01" : color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(BottomTimestamp.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_timestamp);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;
        initUtils();
        findViews();
        initTimestampColor();
    }

    /**
     * Runs before findViews, which reads Utils.pref for the switch state.
     */
    private void initUtils(){
        Utils.initDbInstance(context);
        Utils.initPreferences(context);
        Utils.getLanguage(context);
    }

    private void findViews() {
        color_table = findViewById(R.id.timestamp_color_table);

        LinearLayout timestamp   = findViewById(R.id.timestamp_layout);
        ImageView timestamp_close= findViewById(R.id.timestamp_close);
        TextView negative        = findViewById(R.id.negative);
        TextView positive        = findViewById(R.id.positive);
        TextView timestamp_text  = findViewById(R.id.timestamp_text);
        Switch timestamp_switch  = findViewById(R.id.timestamp_switch);

        timestamp_text.setText(getTime());
        negative.setText(context.getString(R.string.dialog_01));
        positive.setText(context.getString(R.string.dialog_03));

        timestamp_close.setOnClickListener(mClickListener);
        negative.setOnClickListener(mClickListener);
        positive.setOnClickListener(mClickListener);
        // Returning true consumes every touch on this layout, so nothing further along the touch
        // chain handles it.
        timestamp.setOnTouchListener((v, event) -> true);

        boolean isCurrentTimestamp = Utils.pref.getBoolean("currentTimestamp", false);
        timestamp_switch.setChecked(isCurrentTimestamp);
        // The preference is saved on each change, whether or not the dialog is later confirmed.
        timestamp_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            timestamp_switch.setChecked(isChecked);
            Utils.savePrefs("currentTimestamp", isChecked);
        });
    }

    /**
     * The first pass selects the swatch whose tag matches timestampColor, and the labelled break
     * leaves both loops at the first match. Every ImageView visited needs a tag, since
     * getTag().toString() is called on it.
     */
    private void initTimestampColor() {
        int tableChildCount = color_table.getChildCount();
        rows:
        for (int i = 0; i < tableChildCount; i++) {
            View view = color_table.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow row = (TableRow) view;
                int rowChildCount = row.getChildCount();
                for (int j = 0; j < rowChildCount; j++) {
                    view = row.getChildAt(j);
                    if (view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        if (imageView.getTag().toString().equals(timestampColor)) {
                            imageView.setSelected(true);
                            break rows;
                        }
                    }
                }
            }
        }

        // The second pass gives each swatch a listener that clears the selection across the whole
        // table and then selects the tapped swatch, so only one is selected after a tap.
        int childCount = color_table.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = color_table.getChildAt(i);
            if (v instanceof TableRow) {
                TableRow tableRow = (TableRow) v;
                int rowChildCount = tableRow.getChildCount();
                for (int j = 0; j < rowChildCount; j++) {
                    v = tableRow.getChildAt(j);
                    if (v instanceof ImageView) {
                        ImageView imageView = (ImageView) v;
                        imageView.setOnClickListener(view -> {
                            int count = color_table.getChildCount();
                            for (int i1 = 0; i1 < count; i1++) {
                                View childView = color_table.getChildAt(i1);
                                if (childView instanceof TableRow) {
                                    TableRow row = (TableRow) childView;
                                    int rowCount = row.getChildCount();
                                    for (int j1 = 0; j1 < rowCount; j1++) {
                                        childView = row.getChildAt(j1);
                                        if (childView instanceof ImageView) {
                                            ImageView img = (ImageView) childView;
                                            if (img.isSelected()) {
                                                img.setSelected(false);
                                            }
                                        }
                                    }
                                }
                            }
                            ImageView img = (ImageView) view;
                            img.setSelected(true);

                            // Updated on each tap however the dialog later closes; isOK tells
                            // whether the choice was confirmed.
                            timestampColor = img.getTag().toString();
                        });
                    }
                }
            }
        }
    }

    public boolean isOK() {
        return isOK;
    }

    public String getTimestampColor() {
        return timestampColor;
    }

    private String getTime() {
        // Twelve-hour clock with English AM/PM, lowercased: 21:05 shows as 09:05 pm.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        return sdf.format(new Date()).toLowerCase();
    }
}
