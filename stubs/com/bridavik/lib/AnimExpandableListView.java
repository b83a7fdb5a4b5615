// Stand-in for the AnimatedExpandableListView library: an ExpandableListView whose groups' children fade in on expanding and fade out before collapsing.
package com.bridavik.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

public class AnimExpandableListView extends ExpandableListView {
    private static final long DURATION = 250;
    private AnimatedExpandableListAdapter adapter;

    public AnimExpandableListView(Context context) {
        super(context);
    }

    public AnimExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        if (adapter != null) adapter.fadingIn.add(groupPosition);
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        boolean shown = false;
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPosition) {
                getChildAt(i).animate().alpha(0f).setDuration(DURATION);
                shown = true;
            }
        }
        if (!shown) return collapseGroup(groupPosition);
        postDelayed(() -> {
            collapseGroup(groupPosition);
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(1f);
        }, DURATION);
        return true;
    }

    // Children come from getRealChildView and getRealChildrenCount; this class adds the fade
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private final Set<Integer> fadingIn = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            view.animate().cancel();
            if (fadingIn.contains(groupPosition)) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(DURATION);
                if (isLastChild) fadingIn.remove(groupPosition);
            } else {
                view.setAlpha(1f);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
