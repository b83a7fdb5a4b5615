/*
 * Callback asking a listener to start dragging a given RecyclerView view holder.
 */
package com.bridavik.emotion.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
