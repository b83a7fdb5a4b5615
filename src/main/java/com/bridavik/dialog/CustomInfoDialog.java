/*
 * Builds an info dialog from a title and spannable content that are captured at construction and
 * applied in onCreate. The one-argument form passes a null title, which hides the title row. The
 * content is set as given, so any spans on it render.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridavik.popdiary.R;

/**
 * Information dialog that shows styled text (images and spans kept) under an optional title, with
 * one button that closes it.
 */
public class CustomInfoDialog extends Dialog {

    private String mTitle;
    private SpannableString mContent;

    public CustomInfoDialog(Context context, SpannableString content) {
        this(context, null, content);
    }

    public CustomInfoDialog(Context context, String title, SpannableString content) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_info);

        TextView title = findViewById(R.id.custominfo_title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }
        ((TextView) findViewById(R.id.custominfo_content)).setText(mContent);
        findViewById(R.id.custominfo_ok).setOnClickListener(v -> dismiss());
    }
}
