/*
 * Extends RecyclerView so that a header supplied by a PinnedHeaderInterface stays pinned over the
 * top of the items. The first visible adapter position comes from a LinearLayoutManager and is
 * handed to the interface on every measure, layout and draw pass. onMeasure measures the returned
 * header and stores its size, and onLayout pins it at the top-left. dispatchDraw then draws it
 * above the items, shifted upward or hidden as the reported state requires.
 */
package com.bridavik.list.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderSearchView extends RecyclerView {

    /**
     * This view calls it repeatedly with the first visible position; the header it returns is
     * measured, laid out and drawn here, not by the adapter.
     */
    public interface PinnedHeaderInterface {

        /**
         * These states drive the switch in dispatchDraw; an unlisted value draws no header.
         */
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
     * Set in onMeasure and read by onLayout and dispatchDraw; stays 0 until a non-null header has
     * been measured.
     */
    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    public PinnedHeaderSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderSearchView(Context context) {
        super(context);
    }

    /**
     * A null interface disables the header entirely; since nothing requests layout here, the
     * effect appears on the next measure or draw.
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
                header.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the items so that it appears on top of them.
        super.dispatchDraw(canvas);

        if(pinnedHeaderInterface != null) {
            final int firstVisiblePosition = getFirstVisiblePosition();
            final View currentHeader = pinnedHeaderInterface.getPinnedHeaderView(firstVisiblePosition);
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
                            // Once the first child's bottom is at or above the header height, the
                            // header is offset upward so its bottom follows that edge. Example:
                            // bottom 50 and header height 60 give y = -10, a span of -10 to 50
                            // when mHeaderViewHeight is 60.
                            if (bottom <= headerHeight) {
                                y = bottom - headerHeight;
                                currentHeader.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                            } else {
                                currentHeader.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                            }
                            drawChild(canvas, currentHeader, getDrawingTime());
                        }
                        break;
                    case PinnedHeaderInterface.PINNED_HEADER_VISIBLE:
                        currentHeader.setVisibility(VISIBLE);
                        currentHeader.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                        drawChild(canvas, currentHeader, getDrawingTime());
                        break;
                    case PinnedHeaderInterface.PINNED_HEADER_HIDDEN:
                        currentHeader.setVisibility(GONE);
                        break;
                }
            }
        }
    }

    private int getFirstVisiblePosition() {
        try {
            // Falls back to 0 when there is no layout manager or it is not a LinearLayoutManager;
            // an empty list yields RecyclerView.NO_POSITION (-1) from the manager.
            return ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
        }catch (Exception e){
            return 0;
        }
    }

}
