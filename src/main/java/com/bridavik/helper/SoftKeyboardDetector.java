package com.bridavik.helper;

import android.content.Context;
import android.view.View;

/**
 * An empty view laid over a dialog's content at full size. With the window resized for the soft
 * keyboard, the view shrinks when the keyboard opens and grows back when it closes.
 */
public class SoftKeyboardDetector extends View {

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    private OnShownKeyboardListener onShownKeyboard;
    private OnHiddenKeyboardListener onHiddenKeyboard;
    private final int threshold;

    public SoftKeyboardDetector(Context context) {
        super(context);
        // A change smaller than 100dp (a status or navigation bar) is not a keyboard.
        threshold = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        onShownKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        onHiddenKeyboard = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) return;
        if (oldh - h > threshold) {
            if (onShownKeyboard != null) onShownKeyboard.onShowSoftKeyboard();
        } else if (h - oldh > threshold) {
            if (onHiddenKeyboard != null) onHiddenKeyboard.onHiddenSoftKeyboard();
        }
    }
}
