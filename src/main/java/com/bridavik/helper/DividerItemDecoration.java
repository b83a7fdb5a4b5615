/*
 * Space and line follow the same rule: getItemOffsets adds a gap under a row as tall as the
 * drawable's intrinsic height, and onDraw paints the drawable into that gap for each row on
 * screen, from the list's left padding to its right padding. Both checks exclude the same rows, so
 * every line drawn lies in space set aside for it.
 */
package com.bridavik.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a line under every row of a vertical list but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int resId) {
        // A null drawable switches the decoration off, since both methods test for it.
        mDivider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With no adapter the count is 0, so count - 1 is -1 and no position qualifies.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // With 5 items, positions 0 to 3 get a gap and 4 does not; a view with no adapter position
        // (-1) gets none.
        if (mDivider != null && position >= 0 && position < count - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same test as in getItemOffsets, so no line is drawn where no gap was reserved.
            if (position < 0 || position >= count - 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The gap begins below the child's bottom margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
