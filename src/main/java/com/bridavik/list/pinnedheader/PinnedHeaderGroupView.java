/*
 * Extends RecyclerView with a section header pinned over the top of its items, taking the header
 * view and its state from a PinnedHeaderInterface set from outside. On each measure, layout and
 * draw pass it asks the interface for the header of the first visible adapter position, which it
 * reads from a LinearLayoutManager. onMeasure sizes that header and caches its width and height,
 * and onLayout places it at the top-left. After the items are drawn, dispatchDraw shows the
 * header, slides it upward or hides it, according to the state the interface reports.
 */
package com.bridavik.list.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PinnedHeaderGroupView extends RecyclerView {

    /**
     * Called on every measure, layout and draw pass with the first visible adapter position; this
     * view sizes, places and draws the returned header.
     */
    public interface PinnedHeaderInterface {

        /**
         * dispatchDraw switches on these values; any other state leaves the header as it is and
         * draws nothing.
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
     * Cached by onMeasure for onLayout and dispatchDraw; stays 0 until a non-null header is
     * measured, and keeps its last value when the interface later returns null.
     */
    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    public PinnedHeaderGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderGroupView(Context context) {
        super(context);
    }

    /**
     * Null turns off all header handling; no new layout is requested here, so the change shows on
     * the next pass.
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
        // Items are drawn first so that the header, drawn afterwards with drawChild, lies over
        // them.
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
                            // When the first child's bottom rises above the header height, the
                            // header moves up by the difference. Example: top -30 and height 80
                            // give bottom 50; a 60-pixel header gets y = -10 and, with
                            // mHeaderViewHeight also 60, spans -10 to 50.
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
            // A missing layout manager, or one that is not a LinearLayoutManager, falls back to
            // position 0; with no visible items the manager returns RecyclerView.NO_POSITION (-1),
            // which reaches the interface as is.
            return ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
        }catch (Exception e){
            return 0;
        }
    }

}
