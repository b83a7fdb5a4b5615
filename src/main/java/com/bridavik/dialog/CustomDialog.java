package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridavik.popdiary.R;

/**
 * Message dialog with a title, a message and one or two buttons. A button given no listener
 * dismisses the dialog; a listener given by the caller does the dismissing itself.
 */
public class CustomDialog extends Dialog {

    private String mTitle;
    private String mContent;
    private String mLeftButtonText;
    private String mRightButtonText;

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private TextView mLeftButton;

    /**
     * One button and no title.
     */
    public CustomDialog(Context context, String content, String button) {
        this(context, null, content, button);
    }

    /**
     * One button that dismisses.
     */
    public CustomDialog(Context context, String title, String content, String button) {
        this(context, title, content, button, (View.OnClickListener) null);
    }

    /**
     * One button with the caller's listener.
     */
    public CustomDialog(Context context, String title, String content, String button,
                        View.OnClickListener listener) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
        mRightButtonText = button;
        mRightClickListener = listener;
    }

    /**
     * Two buttons that dismiss; setLeftClickListener() gives the left one its action.
     */
    public CustomDialog(Context context, String title, String content,
                        String leftButton, String rightButton) {
        this(context, title, content, leftButton, rightButton, null, null);
    }

    public CustomDialog(Context context, String title, String content,
                        String leftButton, String rightButton,
                        View.OnClickListener lListener, View.OnClickListener rListener) {
        super(context, R.style.Dialog);
        mTitle = title;
        mContent = content;
        mLeftButtonText = leftButton;
        mRightButtonText = rightButton;
        mLeftClickListener = lListener;
        mRightClickListener = rListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        TextView title = findViewById(R.id.custom_title);
        TextView content = findViewById(R.id.custom_content);
        mLeftButton = findViewById(R.id.custom_left);
        TextView rightButton = findViewById(R.id.custom_right);

        // A null or empty title hides the title row.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
        }
        content.setText(mContent);

        // The one-button forms show only the right button.
        if (mLeftButtonText == null) {
            mLeftButton.setVisibility(View.GONE);
        } else {
            mLeftButton.setText(mLeftButtonText);
            setLeftClickListener(mLeftClickListener);
        }
        rightButton.setText(mRightButtonText);
        rightButton.setOnClickListener(mRightClickListener != null ? mRightClickListener : v -> dismiss());
    }

    /**
     * Replaces the left button's action. Works before or after show().
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftClickListener = listener;
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener(listener != null ? listener : v -> dismiss());
        }
    }
}
