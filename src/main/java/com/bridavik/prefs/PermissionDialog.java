/*
 * Shows a permission explanation whose icons, title and body text depend on the mode given to the
 * constructor, and records whether the user pressed the done button. onCreate picks the content
 * once from mode. The caller shows the dialog and, after dismissal, reads isDone to tell an
 * acknowledgement from any other way the dialog was closed.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class PermissionDialog extends Dialog {

    /**
     * Chooses the content in onCreate; values other than 0 to 7 and 10 leave the layout's default
     * icons and texts.
     */
    private int mode;
    /**
     * Set only by the done button; it stays false if the dialog is dismissed any other way.
     */
    private boolean isDone;

    public PermissionDialog(Context context, int mode) {
        super(context, R.style.Dialog);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the lookups below, which would otherwise find no views.
        this.setContentView(R.layout.permission_dialog);

        ImageView iv_file = findViewById(R.id.permission_storage);
        ImageView iv_call = findViewById(R.id.permission_contacts);
        TextView permission_title = findViewById(R.id.permission_title);
        TextView permission_content = findViewById(R.id.permission_content);
        TextView permission_done = findViewById(R.id.permission_done);
        permission_done.setOnClickListener(doneClickListener);

        // Modes 0, 1, 3 and 6 share the permission_storage icon and the permission_03 title and
        // differ only in body text. Modes 2 and 5 show both icons under permission_01, and mode 4
        // shows only permission_contacts.
        switch (mode) {
            case 0:
                iv_file.setVisibility(View.VISIBLE);
                iv_call.setVisibility(View.GONE);

                permission_title.setText(R.string.permission_03);
                permission_content.setText(R.string.permission_13);
                break;

            case 1:
                iv_file.setVisibility(View.VISIBLE);
                iv_call.setVisibility(View.GONE);

                permission_title.setText(R.string.permission_03);
                permission_content.setText(R.string.permission_12);
                break;

            case 2:
                iv_file.setVisibility(View.VISIBLE);
                iv_call.setVisibility(View.VISIBLE);

                permission_title.setText(R.string.permission_01);
                permission_content.setText(R.string.permission_14);
                break;

            case 3:
                iv_file.setVisibility(View.VISIBLE);
                iv_call.setVisibility(View.GONE);

                permission_title.setText(R.string.permission_03);
                permission_content.setText(R.string.permission_15);
                break;

            case 4:
                iv_file.setVisibility(View.GONE);
                iv_call.setVisibility(View.VISIBLE);

                permission_title.setText(R.string.permission_05);
                permission_content.setText(R.string.permission_16);
                break;

            case 5:
                iv_file.setVisibility(View.VISIBLE);
                iv_call.setVisibility(View.VISIBLE);

                permission_title.setText(R.string.permission_01);
                permission_content.setText(R.string.permission_11);
                break;

            case 6:
                iv_file.setVisibility(View.VISIBLE);
                iv_call.setVisibility(View.GONE);

                permission_title.setText(R.string.permission_03);
                permission_content.setText(R.string.permission_19);
                break;

            case 7:
                iv_file.setVisibility(View.VISIBLE);
                // Modes 7 and 10 reuse the permission_storage view but swap its background
                // drawable, so the same slot shows a different icon.
                iv_file.setBackgroundResource(R.drawable.iv_permission_location);
                iv_call.setVisibility(View.GONE);

                permission_title.setText(R.string.file_13);
                permission_content.setText(R.string.permission_23);
                break;

            case 10:
                iv_file.setVisibility(View.VISIBLE);
                iv_file.setBackgroundResource(R.drawable.ic_iv_earth);
                iv_call.setVisibility(View.GONE);

                permission_title.setText(R.string.intro_32);
                permission_content.setText(R.string.intro_33);
                break;
        }
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before dismiss, so a dismiss listener already sees it as true.
            isDone = true;
            PermissionDialog.this.dismiss();
        }
    };

    public boolean isDone() {
        return isDone;
    }

}
