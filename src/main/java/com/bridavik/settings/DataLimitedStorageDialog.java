/*
 * Edits the size limit, in bytes, stored under one of three preference keys chosen by mode: 1 for
 * LIMITED_VIDEO, 2 for LIMITED_AUDIO and any other value for LIMITED_FILE. onCreate reads the
 * stored size (default 200 MB) into the text field and unit label, and tapping the label flips it
 * between MB and GB. The positive button parses the text, multiplies it by the chosen unit, saves
 * the result through saveDecimalData and sets isOK. Input that fails isDecimalValid shows a toast
 * and keeps the dialog open.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataLimitedStorageDialog extends Dialog implements View.OnClickListener {
    /**
     * GB is 1,073,741,824, still within int range; products with user input are taken in double
     * before rounding to long.
     */
    public static final int MB = 1024 * 1024, GB = 1024 * 1024 * 1024;
    private Context context;
    private int mode;
    private EditText input;
    private TextView unit;
    private boolean isOK;
    
    public DataLimitedStorageDialog(Context context, int mode) {
        super(context, R.style.Dialog);
        this.context = context;
        this.mode = mode;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_storage_limit);
        
        findViewById(R.id.positive).setOnClickListener(this);
        findViewById(R.id.negative).setOnClickListener(this);
        
        TextView dialog_title = findViewById(R.id.dialog_title);
        dialog_title.setText(mode == 1 ? context.getString(R.string.title_20) : mode == 2 ? context.getString(R.string.memo_088) : context.getString(R.string.ss_016));
        
        input = findViewById(R.id.dialog_input);
        unit = findViewById(R.id.dialog_unit);
        unit.setOnClickListener(this);
        
        long size;
        if (mode == 1) {
            size = Utils.pref.getLong("LIMITED_VIDEO", 200 * 1024 * 1024);
        } else if (mode == 2) {
            size = Utils.pref.getLong("LIMITED_AUDIO", 200 * 1024 * 1024);
        } else {
            size = Utils.pref.getLong("LIMITED_FILE", 200 * 1024 * 1024);
        }

        // A stored size of zero or less leaves the field empty and the unit label as the layout
        // sets it.
        if (size > 0) {
            if (size < GB) {
                input.setText(String.valueOf(Math.round((float) size / MB)));
                unit.setText("MB");
            } else {
                // Rounds to two decimals: 1610612736 bytes gives 1.5 * 100 = 150, which rounds to
                // 150 and divides back to 1.5.
                input.setText(String.valueOf(Math.round((float) size / GB * 100f) / 100f));
                unit.setText("GB");
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_unit:
                String unitText = unit.getText().toString();
                // Only the label changes, not the number, so 200 switched to GB is saved as 200
                // GB.
                unit.setText(unitText.equals("MB") ? "GB" : "MB");
                
                break;
            case R.id.positive:
                // A comma decimal separator becomes a dot, so "1,5" parses as 1.5.
                String edit = input.getText().toString().replace(',', '.').trim();
                
                // The pattern allows only digits with an optional fraction, with no sign or
                // exponent, so parseDouble cannot throw here.
                if (edit.length() > 0 && isDecimalValid(edit)) {
                    double size = Double.parseDouble(edit);
                    String selectedUnit = unit.getText().toString();
                    
                    saveDecimalData(selectedUnit.equals("MB") ? Math.round(size * MB) : Math.round(size * GB));
                    
                    isOK = true;
                    dismiss();
                } else {
                    Utils.showToast(context, context.getString(R.string.ss_027));
                }
                break;
            case R.id.negative:
                dismiss();
                break;
        }
    }
    
    private boolean isDecimalValid(String string) {
        Pattern pattern = Pattern.compile("\\d{1,20}(\\.\\d{1,20})?");
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }
    
    private void saveDecimalData(long size) {
        if (mode == 1) {
            Utils.savePrefs("LIMITED_VIDEO", size);
        } else if (mode == 2) {
            Utils.savePrefs("LIMITED_AUDIO", size);
        } else {
            Utils.savePrefs("LIMITED_FILE", size);
        }
    }
    
    public boolean isOK() {
        return isOK;
    }
}
