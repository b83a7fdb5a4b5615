/*
 * Callbacks for moving an item between positions or dismissing one.
 */
package com.bridavik.emotion.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
