/*
 * Shows a full-screen help page whose title, picture and numbered rows depend on the type code
 * passed in. Type 301 fills rows one to four. Type 303 fills all six rows, makes rows five and six
 * visible and shows a tappable text that copies a fixed string to the clipboard. Any other type
 * leaves the layout as inflated, with only the close button wired. The setHelpIcon and setHelpText
 * helpers treat -1 as "leave this optional row alone".
 */
package com.bridavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class HelpDataDialog extends Dialog {

    private Activity activity;
    /**
     * The type selects the content: only 301 and 303 are handled.
     */
    private int type;

    public HelpDataDialog(Activity activity, int type) {
        super(activity, R.style.MaterialTranslucent);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The navigation bar colour is set before super.onCreate runs.
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_data_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationPhotoFadeIn);

        findViewById(R.id.help_close).setOnClickListener(view -> dismiss());

        TextView title = findViewById(R.id.help_title);
        ImageView image = findViewById(R.id.help_image);

        if (type == 301) {

            title.setText(R.string.setting_237);
            image.setImageResource(R.drawable.help_data_diary_03);

            // For 301, rows 5 and 6 get -1, so their icon and text are not set. Their visibility
            // is not changed here either.
            setHelpIcon(
                    R.drawable.ic_dot_purple,
                    R.drawable.ic_dot_purple,
                    R.drawable.ic_number_1,
                    R.drawable.ic_number_2,
                    -1,
                    -1
            );

            setHelpText(
                    R.string.help_35,
                    R.string.help_36,
                    R.string.help_37,
                    R.string.help_38,
                    -1,
                    -1
            );

        } else if (type == 303) {

            title.setText(R.string.setting_239);
            image.setImageResource(R.drawable.help_data_diary_02);

            setHelpIcon(
                    R.drawable.ic_dot_purple,
                    R.drawable.ic_number_1,
                    R.drawable.ic_number_2,
                    R.drawable.ic_number_3,
                    R.drawable.ic_number_4,
                    R.drawable.ic_dot_purple
            );

            setHelpText(
                    R.string.help_44,
                    R.string.help_45,
                    R.string.help_46,
                    R.string.help_47,
                    R.string.help_51,
                    R.string.help_52
            );

            // Rows 5 and 6 are made visible only in the 303 branch, where both are also filled.
            findViewById(R.id.help_layout_05).setVisibility(View.VISIBLE);
            findViewById(R.id.help_layout_06).setVisibility(View.VISIBLE);

            TextView link = findViewById(R.id.copyText);
            link.setVisibility(View.VISIBLE);
            // The copy text is resolved from the activity when the view is tapped, not when the
            // dialog is built.
            link.setOnClickListener(view -> clickCopy(activity.getString(R.string.help_53)));

        }

    }

    /**
     * Rows 1–4 are always set, so every caller must pass real drawable ids for them. For rows 5
     * and 6, -1 skips the lookup and leaves whatever the layout holds.
     */
    private void setHelpIcon(int icon1, int icon2, int icon3, int icon4, int icon5, int icon6) {
        ImageView icon_01 = findViewById(R.id.help_icon_01);
        ImageView icon_02 = findViewById(R.id.help_icon_02);
        ImageView icon_03 = findViewById(R.id.help_icon_03);
        ImageView icon_04 = findViewById(R.id.help_icon_04);

        icon_01.setImageResource(icon1);
        icon_02.setImageResource(icon2);
        icon_03.setImageResource(icon3);
        icon_04.setImageResource(icon4);

        if (icon5 != -1) {
            ImageView icon_05 = findViewById(R.id.help_icon_05);
            icon_05.setImageResource(icon5);
        }
        if (icon6 != -1) {
            ImageView icon_06 = findViewById(R.id.help_icon_06);
            icon_06.setImageResource(icon6);
        }
    }

    /**
     * Works like setHelpIcon. Text ids are resolved through the activity, and -1 in slots 5 or 6
     * leaves that row's text untouched.
     */
    private void setHelpText(int text1, int text2, int text3, int text4, int text5, int text6) {
        TextView text_01 = findViewById(R.id.help_text_01);
        TextView text_02 = findViewById(R.id.help_text_02);
        TextView text_03 = findViewById(R.id.help_text_03);
        TextView text_04 = findViewById(R.id.help_text_04);

        text_01.setText(activity.getString(text1));
        text_02.setText(activity.getString(text2));
        text_03.setText(activity.getString(text3));
        text_04.setText(activity.getString(text4));

        if (text5 != -1) {
            TextView text_05 = findViewById(R.id.help_text_05);
            text_05.setText(activity.getString(text5));
        }
        if (text6 != -1) {
            TextView text_06 = findViewById(R.id.help_text_06);
            text_06.setText(activity.getString(text6));
        }
    }

    /**
     * Puts the string on the system clipboard as plain text with the label "text", then confirms
     * with a toast.
     */
    private void clickCopy(String str) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", str);
        cm.setPrimaryClip(clip);
        Utils.showToast(activity, activity.getString(R.string.comment_18));
    }
}
