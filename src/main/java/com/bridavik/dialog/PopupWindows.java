/*
 * Wraps a PopupWindow anchored to a view and leaves the building of its content to subclasses.
 * showMenuQuickAction calls onCreate first and requires that it set a content view. It then sizes
 * the window to its content, makes it focusable and outside-touchable, and drops it below the
 * anchor at the given offsets. The touch interceptor closes the window on outside touches.
 */
package com.bridavik.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu that drops down from anchor. Subclasses build their content in onCreate, which runs
 * each time the menu is shown, and hand it to setContentView.
 */
public abstract class PopupWindows {

    protected View anchor;
    protected PopupWindow mWindow;
    /**
     * Used only to check that onCreate supplied content. It stays set across shows, so the check
     * catches only a subclass that never sets any content.
     */
    private View mRootView;

    public PopupWindows(View anchor) {
        this.anchor = anchor;
        mWindow = new PopupWindow(anchor.getContext());
        // Touches outside close the menu.
        mWindow.setTouchInterceptor((v, event) -> {
            if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
                mWindow.dismiss();
                return true;
            }
            return false;
        });
    }

    protected abstract void onCreate();

    public void setContentView(View root) {
        mRootView = root;
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void showMenuQuickAction(int xOffset, int yOffset) {
        onCreate();
        if (mRootView == null) throw new IllegalStateException("setContentView was not called in onCreate");
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        // The offsets are in pixels, measured from the anchor's bottom-left corner.
        mWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
