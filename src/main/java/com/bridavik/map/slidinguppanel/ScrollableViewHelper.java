/*
 * Estimates in pixels how far a scrollable view is scrolled: from its top when isSlidingUp is
 * true, or the distance still left to its bottom otherwise. ScrollView gives exact offsets.
 * ListView and RecyclerView have no total offset, so the value is extrapolated from the height of
 * one visible row, which is exact only when all rows are equally tall. A null, empty, adapterless
 * or unsupported view yields 0.
 */
package com.bridavik.map.slidinguppanel;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {

        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView s = (ScrollView) scrollableView;
                View c = s.getChildAt(0);
                if (c == null) {
                    return 0;
                }
                // Child bottom minus the viewport's bottom edge, e.g. bottom 2000, height 800,
                // scrollY 900 gives 300.
                return (c.getBottom() - (s.getHeight() + s.getScrollY()));
            }
        } else if (scrollableView instanceof ListView) {
            ListView lv = (ListView) scrollableView;
            if (lv.getChildCount() > 0) {
                if (lv.getAdapter() == null) {
                    return 0;
                }
                if (isSlidingUp) {
                    View firstChild = lv.getChildAt(0);
                    // Rows above are assumed as tall as the first visible one: position 3, height
                    // 100, top -20 gives 320.
                    return (lv.getFirstVisiblePosition() * firstChild.getHeight()) - firstChild.getTop();

                } else {
                    View lastChild = lv.getChildAt(lv.getChildCount() - 1);
                    int lastChildBottom = lastChild.getBottom();
                    // Rows after the last visible one are assumed as tall as it, plus the part of
                    // that row hanging below the list.
                    return ((lv.getAdapter().getCount() - lv.getLastVisiblePosition() - 1) * lastChild.getHeight())
                            + lastChildBottom - lv.getHeight();
                }
            } else {
                return 0;
            }
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollableView;
            if (rv.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (rv.getAdapter() == null) {
                    return 0;
                }
                if (isSlidingUp) {
                    View firstChild = rv.getChildAt(0);
                    // Same estimate as for ListView, but with decorated sizes so item decorations
                    // count in the row height.
                    return (rv.getChildLayoutPosition(firstChild) *
                            layoutManager.getDecoratedMeasuredHeight(firstChild)) -
                            layoutManager.getDecoratedTop(firstChild);

                } else {
                    View lastChild = rv.getChildAt(rv.getChildCount() - 1);
                    return ((rv.getAdapter().getItemCount() - rv.getChildLayoutPosition(lastChild) - 1) *
                            layoutManager.getDecoratedMeasuredHeight(lastChild))
                            + layoutManager.getDecoratedBottom(lastChild) - rv.getHeight();
                }
            } else {
                return 0;
            }
        }

        return 0;
    }
}
