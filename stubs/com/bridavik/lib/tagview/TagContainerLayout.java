// Stand-in for the tag view library's container: lays its tags out in wrapping rows and reports a tap on one.
package com.bridavik.lib.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    public interface OnTagClickListener {
        /** color: the tag's own color as six hex digits. */
        void onTagClick(int position, String text, String color);
    }

    private final int mSpacing;
    private OnTagClickListener mListener;
    private boolean mChangePosition;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = Math.round(6 * getResources().getDisplayMetrics().density);
    }

    /** texts and colors go by index; each color is {fill, border, text}. */
    public void setTags(List<String> texts, List<int[]> colors) {
        removeAllViews();
        mChangePosition = false;
        for (int i = 0; i < texts.size(); i++) {
            TagView tag = new TagView(getContext(), texts.get(i), colors.get(i));
            tag.setTag(i);
            tag.setOnClickListener(v -> {
                if (mListener != null) {
                    TagView t = (TagView) v;
                    mListener.onTagClick(indexOfChild(v), t.getText(), t.getTagColor());
                }
            });
            addView(tag);
        }
    }

    public List<String> getTags() {
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(((TagView) getChildAt(i)).getText());
        }
        return tags;
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    /** A copy: reordering it leaves the container as it is. */
    public List<View> getChildViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getChildAt(i));
        }
        return views;
    }

    /** The tags after it move up one place, and each keeps its place in its view tag. */
    public void removeTag(int position) {
        removeViewAt(position);
        for (int i = position; i < getChildCount(); i++) {
            getChildAt(i).setTag(i);
            mChangePosition = true;
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    /** Whether tags have moved to other places since setTags. */
    public boolean isChangePosition() {
        return mChangePosition;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(available, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                height += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + mSpacing;
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
