// Stand-in for the ErrorView library's view: an empty-state panel with a title (android:text in the layout), a subtitle and a retry button.
package com.bridavik.lib.errorview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorView extends LinearLayout {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public interface RetryListener {
        void onRetry();
    }

    private final TextView subtitle;
    private final Button retry;
    private RetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        // The theme's secondary text colour: grey on a light page, light grey on a dark theme's page.
        android.content.res.TypedArray colors = context.obtainStyledAttributes(new int[] {android.R.attr.textColorSecondary});
        title.setTextColor(colors.getColorStateList(0));
        colors.recycle();
        if (attrs != null) {
            int res = attrs.getAttributeResourceValue(ANDROID, "text", 0);
            title.setText(res != 0 ? context.getText(res) : attrs.getAttributeValue(ANDROID, "text"));
        }
        addView(title);
        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setVisibility(GONE);
        addView(subtitle);
        retry = new Button(context);
        retry.setText("Retry");
        retry.setVisibility(GONE);
        retry.setOnClickListener(v -> {
            if (retryListener != null) retryListener.onRetry();
        });
        addView(retry);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
        setRetryVisible(listener != null);
    }

    public void setRetryVisible(boolean visible) {
        retry.setVisibility(visible ? VISIBLE : GONE);
    }
}
