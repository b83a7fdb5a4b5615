/*
 * Callbacks telling a view holder it was selected and later cleared.
 */
package com.bridavik.emotion.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
