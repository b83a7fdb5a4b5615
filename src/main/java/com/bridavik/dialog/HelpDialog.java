package com.bridavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.bridavik.popdiary.R;

/**
 * Help page whose topic depends on type: 201 is the app lock (password, fingerprint, recovery
 * question), 202 is Drive backup and restore. Any other type shows the page empty, with a working
 * close button.
 */
public class HelpDialog extends Dialog {

    private Activity activity;
    private int type;

    public HelpDialog(Activity activity, int type) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);

        TextView title = findViewById(R.id.help_dialog_title);
        TextView content = findViewById(R.id.help_dialog_content);

        if (type == 201) {
            title.setText(activity.getString(R.string.setting_01));
            content.setText(activity.getString(R.string.help_dialog_201));
        } else if (type == 202) {
            title.setText(activity.getString(R.string.help_dialog_title_202));
            content.setText(activity.getString(R.string.help_dialog_202));
        }

        findViewById(R.id.help_dialog_close).setOnClickListener(view -> dismiss());
    }
}
