/*
 * Fills a fixed info layout in onCreate according to type and closes from its OK button. For type
 * 1 the update text is a format string, and its placeholder receives the installed versionName
 * read from the package manager. Any other type leaves the title and content as the layout sets
 * them.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bridavik.popdiary.R;

/**
 * Update note. Type 1 is the note shown once after the app is upgraded; it names the installed
 * version.
 */
public class InfoDialog extends Dialog {

    private Context c;
    private int type;

    public InfoDialog(Context context, int type) {
        super(context, R.style.Dialog);
        this.c = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);

        TextView title = findViewById(R.id.info_dialog_title);
        TextView content = findViewById(R.id.info_dialog_content);

        // Type 1 is the only note there is.
        if (type == 1) {
            title.setText(c.getString(R.string.info_dialog_update_title));
            content.setText(String.format(c.getString(R.string.info_dialog_update_text), getVersionName()));
        }

        findViewById(R.id.info_dialog_ok).setOnClickListener(v -> dismiss());
    }

    private String getVersionName() {
        try {
            // versionName can be null when none is declared. Both that case and a failed lookup
            // fall back to an empty string, so the formatted note never prints null.
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception has to be caught; in that case the note shows no version.
            return "";
        }
    }
}
