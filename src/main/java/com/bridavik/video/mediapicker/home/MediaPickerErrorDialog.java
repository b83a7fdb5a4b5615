/*
 * Shows an error dialog with a fixed title, the given message and a single positive button wired
 * to the caller's listener; the negative button from the shared dialog layout is hidden.
 */
package com.bridavik.video.mediapicker.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class MediaPickerErrorDialog extends Dialog {
    private Context context;
    private String mMessage;
    private View.OnClickListener mOnClickListener;

    /**
     * The button does nothing but call this listener, so a caller that wants the button to close
     * the dialog must dismiss it inside the listener, as MediaPickerActivity does.
     */
    public MediaPickerErrorDialog(Context context, String message, View.OnClickListener onClickListener) {
        super(context, R.style.Dialog);
        this.context = context;
        mMessage = message;
        mOnClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);

        TextView title = findViewById(R.id.dia_title);
        TextView content = findViewById(R.id.dia_content);
        TextView positive = findViewById(R.id.positive);
        TextView negative = findViewById(R.id.negative);

        title.setText(context.getString(R.string.file_36));
        content.setText(mMessage);

        positive.setText(context.getString(R.string.dialog_03));
        // Uses the single-button background because the negative button is hidden below.
        positive.setBackgroundResource(R.drawable.dialog_btn_single_s);
        //onClickListener for positiveButton
        positive.setOnClickListener(mOnClickListener);

        negative.setVisibility(View.GONE);
    }
}
