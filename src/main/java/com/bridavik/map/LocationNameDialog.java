/*
 * Small text-input dialog that hands one trimmed line back to its caller. The mode picks the title
 * and decides whether the text is kept: mode 0 stores it for getAddressStr, while other modes
 * leave it in the field for getValidFileName. Both buttons only dismiss, so callers check isOK, as
 * BottomLocation does in its dismiss listener.
 */
package com.bridavik.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.print.FileNameUtil;

public class LocationNameDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * 0, 1 or 2 select a title; any other value keeps the layout's own title.
     */
    private int mode;
    private EditText location_name;
    private String addressStr;
    private boolean isOK;

    public LocationNameDialog(Context context, String adderssStr, int mode) {
        super(context, R.style.Dialog);
        this.context = context;
        this.addressStr = adderssStr;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_name_dialog);

        TextView title = ((TextView) findViewById(R.id.location_name_title));
        switch (mode) {
            case 0:
                title.setText(context.getString(R.string.map_11));
                break;
            case 1:
                title.setText(context.getString(R.string.setting_185));
                break;
            case 2:
                title.setText(context.getString(R.string.setting_191));
        }

        TextView eok = (TextView) findViewById(R.id.positive);
        TextView cancel = (TextView) findViewById(R.id.negative);
        eok.setText(context.getString(R.string.dialog_02));
        cancel.setText(context.getString(R.string.dialog_01));
        eok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        location_name = (EditText) findViewById(R.id.location_name_edit);
        // Pre-fills the field and puts the cursor after the text so typing appends.
        if (!TextUtils.isEmpty(addressStr))
            location_name.setText(addressStr);
        location_name.requestFocus();
        location_name.setSelection(location_name.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive:
                // Whitespace-only input dismisses with isOK still false, so the caller treats it
                // like cancelling.
                String addStr = location_name.getText().toString().trim();
                if (addStr.trim().length() > 0) {
                    isOK = true;
                    // In other modes addressStr keeps the value given to the constructor.
                    if (mode == 0) setAddressStr(addStr);
                }
                dismiss();
                break;
            case R.id.negative:
                dismiss();
                break;
        }
    }

    /**
     * Reads the untrimmed field text and, if FileNameUtil rejects it, rewrites it with "_" as
     * replacement; usable only after onCreate has created the field.
     */
    public String getValidFileName(){
        String newFileName = location_name.getText().toString();
        if (!FileNameUtil.isValidFileName(newFileName)) {
            newFileName = FileNameUtil.makeValidFileName(newFileName, "_");
        }
        return newFileName;
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }

    public String getAddressStr() {
        return addressStr;
    }

    public boolean isOK() {
        return isOK;
    }
}
