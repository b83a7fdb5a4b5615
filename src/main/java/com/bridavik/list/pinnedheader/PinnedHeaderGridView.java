package com.bridavik.list.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class PinnedHeaderGridView extends RecyclerView {

    /**
     * Callbacks that supply the header view and its state for an adapter position. Each view class
     * declares its own copy of this interface, so an object implementing one of them does not
     * implement the others.
     */
    public interface PinnedHeaderInterface {

        /**
         * State codes returned by getPinnedHeaderState. In this class the state is only queried,
         * never acted on.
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

    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    public PinnedHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderGridView(Context context) {
        super(context);
    }

    public void setPinnedHeaderInterface(PinnedHeaderInterface pinnedHeaderInterface) {
        this.pinnedHeaderInterface = pinnedHeaderInterface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(pinnedHeaderInterface != null) {
            // The header is measured after super.onMeasure, using the same specs as this view.
            View header = pinnedHeaderInterface.getPinnedHeaderView(getFirstVisiblePosition());
            if (header != null) {
                measureChild(header, widthMeasureSpec, heightMeasureSpec);
                mHeaderViewWidth = header.getMeasuredWidth();
                mHeaderViewHeight = header.getMeasuredHeight();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(pinnedHeaderInterface != null) {
            final int firstVisiblePosition = getFirstVisiblePosition();
            final View currentHeader = pinnedHeaderInterface.getPinnedHeaderView(firstVisiblePosition);
            if (currentHeader != null) {
                // The grid does not draw a pinned header; the state is only queried.
                pinnedHeaderInterface.getPinnedHeaderState(firstVisiblePosition);
            }
        }
    }

    /**
     * Returns the lowest of the per-span first visible positions, e.g. spans reporting {4, 3} give
     * 3. Returns 0 when the layout manager is null, is not a StaggeredGridLayoutManager, or the
     * lookup throws.
     */
    private int getFirstVisiblePosition() {
        try {
            int i[] = ((StaggeredGridLayoutManager) this.getLayoutManager())
                    .findFirstVisibleItemPositions(null);
            int k = i[0];
            for (int j : i) {
                if (k > j) {
                    k = j;
                }
            }
            return k;
        }catch (Exception e){
            return 0;
        }
    }

}
