/*
 * Extends RecyclerView with a section header pinned over the top of its items, taking the header
 * and its state from a PinnedHeaderInterface. Each measure, layout and draw pass asks the
 * interface for the header of the first visible position, read from a LinearLayoutManager.
 * onMeasure caches the header's size, onLayout puts it at the top-left, and dispatchDraw draws it
 * over the items. While the header sits fully at the top, the view that DiaryAdapter.views gives
 * for that position is made INVISIBLE. Each draw makes the previously hidden view VISIBLE again
 * before deciding anew.
 */
package com.bridavik.list.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.list.DiaryAdapter;

public class PinnedHeaderListView extends RecyclerView {

    /**
     * Queried on every measure, layout and draw pass with the first visible adapter position.
     */
    public interface PinnedHeaderInterface {

        int PINNED_HEADER_VISIBLE = 0;
        int PINNED_HEADER_HIDDEN = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Return the view that you want used as the pinned header for the given section.
         *
         * @param adapterPositionForSection {@code int} position within the adapter of this view.
         * @return {@code View} to be used as the pinned header.
         */
        View getPinnedHeaderView(int adapterPositionForSection);

        /**
         * Return whether the pinned header for the given position is visible, hidden or pushed up.
         * @param adapterPositionForSection {@code int} position within the adapter of this view.
         * @return {@link #PINNED_HEADER_VISIBLE}, {@link #PINNED_HEADER_HIDDEN} or {@link #PINNED_HEADER_PUSHED_UP}.
         */
        int getPinnedHeaderState(int adapterPositionForSection);

    }

    private PinnedHeaderInterface pinnedHeaderInterface;

    /**
     * Header size cached in onMeasure for onLayout and dispatchDraw; stays 0 until a non-null
     * header is measured.
     */
    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    /**
     * Null stops all header handling, including the step that restores an item view hidden by an
     * earlier draw; no layout is requested here.
     */
    public void setPinnedHeaderInterface(PinnedHeaderInterface pinnedHeaderInterface) {
        this.pinnedHeaderInterface = pinnedHeaderInterface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(pinnedHeaderInterface != null) {
            View header = pinnedHeaderInterface.getPinnedHeaderView(getFirstVisiblePosition());
            if (header != null) {
                measureChild(header, widthMeasureSpec, heightMeasureSpec);
                mHeaderViewWidth = header.getMeasuredWidth();
                mHeaderViewHeight = header.getMeasuredHeight();
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int i1, int i2, int i3, int i4) {
        super.onLayout(changed, i1, i2, i3, i4);

        if(pinnedHeaderInterface != null) {
            View header = pinnedHeaderInterface.getPinnedHeaderView(getFirstVisiblePosition());
            if (header != null) {
                // Sets the header's bounds, so currentHeader.getHeight() in dispatchDraw matches
                // the cached height.
                header.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
        }
    }

    // Item header hidden while the pinned header covers it; shown again on the next draw.
    private View v;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if(pinnedHeaderInterface != null) {
            final int firstVisiblePosition = getFirstVisiblePosition();
            final View currentHeader = pinnedHeaderInterface.getPinnedHeaderView(firstVisiblePosition);
            // Restores the item view hidden by the previous draw before the state is read, so it
            // stays hidden only while each draw hides it again.
            if(v != null){
                v.setVisibility(VISIBLE);
            }
            if (currentHeader != null) {
                final int state = pinnedHeaderInterface.getPinnedHeaderState(firstVisiblePosition);
                switch (state) {
                    case PinnedHeaderInterface.PINNED_HEADER_PUSHED_UP:
                        currentHeader.setVisibility(VISIBLE);
                        View firstView = getChildAt(0);
                        if (firstView != null) {
                            int bottom = firstView.getTop() + firstView.getHeight();
                            int headerHeight = currentHeader.getHeight();
                            int y;
                            // The header slides up by the amount that the first child's bottom
                            // sits above the header height, and in this branch the item view is
                            // left visible. Example: top -30 and height 80 give bottom 50; a
                            // 60-pixel header gets y = -10 and, with mHeaderViewHeight 60, spans
                            // -10 to 50.
                            if (bottom <= headerHeight) {
                                y = bottom - headerHeight;
                                currentHeader.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                            } else {
                                // With the header fully pinned, the item view at the first visible
                                // position is hidden and the pinned header is drawn in its place;
                                // a null result is skipped.
                                v = DiaryAdapter.views.get(firstVisiblePosition);
                                if(v != null) {
                                    v.setVisibility(INVISIBLE);
                                }
                                currentHeader.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                            }
                            drawChild(canvas, currentHeader, getDrawingTime());
                        }
                        break;
                    case PinnedHeaderInterface.PINNED_HEADER_VISIBLE:
                        currentHeader.setVisibility(VISIBLE);
                        v = DiaryAdapter.views.get(firstVisiblePosition);
                        if(v != null) {
                            v.setVisibility(INVISIBLE);
                        }
                        currentHeader.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                        drawChild(canvas, currentHeader, getDrawingTime());
                        break;
                    case PinnedHeaderInterface.PINNED_HEADER_HIDDEN:
                        // The header is marked GONE and not drawn; the item view restored above
                        // stays visible.
                        currentHeader.setVisibility(GONE);
                        break;
                }
            }
        }
    }

    private int getFirstVisiblePosition() {
        try {
            // A missing layout manager, or one that is not a LinearLayoutManager, falls back to 0;
            // with no visible items the manager returns RecyclerView.NO_POSITION (-1), which is
            // then passed to the interface and to DiaryAdapter.views.get.
            return ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
        }catch (Exception e){
            return 0;
        }
    }


}
