/*
 * Shows release notes in a translucent full-screen dialog as an expandable list, newest release
 * first. onCreate builds a list of GroupItem entries, hands that list to a NoticeAdapter, and
 * attaches the adapter to an AnimExpandableListView. Each GroupItem holds a header, title and date
 * string read from resources, plus one ChildItem with the body text. The adapter keeps a reference
 * to that same list rather than a copy, so the list is filled before setData and setAdapter. Group
 * taps are taken over so that opening and closing a group always animates, and the two holder
 * classes cache the row views so recycled rows skip findViewById.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.lib.AnimExpandableListView;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs a Context because every visible string is resolved at creation time from string resources,
 * not passed in.
 */
public class PrefsInfoNoticeDialog extends Dialog {

    /**
     * Kept to resolve the string resources in AddGroupItems and to create the adapter's
     * LayoutInflater; it is the same Context the dialog was built with.
     */
    private Context context;
    private AnimExpandableListView listView;

    public PrefsInfoNoticeDialog(Context context) {
        // The MaterialTranslucent style gives the dialog its full-screen translucent window.
        super(context, R.style.MaterialTranslucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the navigation bar colour is applied
        // to the window before any content is attached.
        ThemeUtils.darkThemeNavigationBarColor(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_info_notice_dialog);

        //다이얼로그 애니메이션 설정
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initToolbar();

        // Starts empty; AddGroupItems appends entries, and the order of appends is the order shown
        // on screen.
        List<GroupItem> items = new ArrayList<>();

        AddGroupItems(items);

        NoticeAdapter adapter = new NoticeAdapter(context);
        // setData must come before setAdapter, because once attached the list view calls
        // getGroupCount, which dereferences items and would throw while it is still null.
        adapter.setData(items);

        listView = findViewById(R.id.notice_list);
        listView.setAdapter(adapter);

        // Returning true marks the tap as handled, so the list's default instant toggle does not
        // also run. Without it a group would expand or collapse twice, or without animation. The
        // current state is read first, so a tap on an open group collapses it and a tap on a
        // closed one expands it.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (listView.isGroupExpanded(groupPosition)) {
                listView.collapseGroupWithAnimation(groupPosition);
            } else {
                listView.expandGroupWithAnimation(groupPosition);
            }
            return true;
        });
    }

    private void initToolbar() {
        //툴바 설정(앱바)
        ThemeUtils.initPrefsToolbar(this, R.string.info_09);
    }

    /**
     * Appends one group per release, each with exactly one child, so getRealChildrenCount is 1 for
     * every group. Position in the list is display position, so a new release block belongs at the
     * top. Every entry uses the same title string (update_10); only the header, date and content
     * resources differ. For example, the first block makes position 0 from update_version_5_2_0,
     * update_10 and update_date_5_2_0, with update_content_5_2_0 as its child.
     */
    private void AddGroupItems(List<GroupItem> items) {
        //최신순(위쪽)으로 보입니다.

        GroupItem item_5_2_0 = new GroupItem(context.getString(R.string.update_version_5_2_0), context.getString(R.string.update_10), context.getString(R.string.update_date_5_2_0));
        // The child carries the whole body text for the release; it is what appears when group 0
        // is expanded.
        ChildItem child_5_2_0 = new ChildItem(context.getString(R.string.update_content_5_2_0));
        item_5_2_0.childItems.add(child_5_2_0);
        // Added first, so this release sits at group position 0, the top of the list.
        items.add(item_5_2_0);

        GroupItem item_5_1_0 = new GroupItem(context.getString(R.string.update_version_5_1_0), context.getString(R.string.update_10), context.getString(R.string.update_date_5_1_0));
        ChildItem child_5_1_0 = new ChildItem(context.getString(R.string.update_content_5_1_0));
        item_5_1_0.childItems.add(child_5_1_0);
        items.add(item_5_1_0);

        GroupItem item_5_0_0 = new GroupItem(context.getString(R.string.update_version_5_0_0), context.getString(R.string.update_10), context.getString(R.string.update_date_5_0_0));
        ChildItem child_5_0_0 = new ChildItem(context.getString(R.string.update_content_5_0_0));
        item_5_0_0.childItems.add(child_5_0_0);
        items.add(item_5_0_0);

        GroupItem item_4_9_0 = new GroupItem(context.getString(R.string.update_version_4_9_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_9_0));
        ChildItem child_4_9_0 = new ChildItem(context.getString(R.string.update_content_4_9_0));
        item_4_9_0.childItems.add(child_4_9_0);
        items.add(item_4_9_0);

        GroupItem item_4_8_0 = new GroupItem(context.getString(R.string.update_version_4_8_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_8_0));
        ChildItem child_4_8_0 = new ChildItem(context.getString(R.string.update_content_4_8_0));
        item_4_8_0.childItems.add(child_4_8_0);
        items.add(item_4_8_0);

        GroupItem item_4_7_0 = new GroupItem(context.getString(R.string.update_version_4_7_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_7_0));
        ChildItem child_4_7_0 = new ChildItem(context.getString(R.string.update_content_4_7_0));
        item_4_7_0.childItems.add(child_4_7_0);
        items.add(item_4_7_0);

        GroupItem item_4_6_0 = new GroupItem(context.getString(R.string.update_version_4_6_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_6_0));
        ChildItem child_4_6_0 = new ChildItem(context.getString(R.string.update_content_4_6_0));
        item_4_6_0.childItems.add(child_4_6_0);
        items.add(item_4_6_0);

        GroupItem item_4_5_0 = new GroupItem(context.getString(R.string.update_version_4_5_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_5_0));
        ChildItem child_4_5_0 = new ChildItem(context.getString(R.string.update_content_4_5_0));
        item_4_5_0.childItems.add(child_4_5_0);
        items.add(item_4_5_0);

        GroupItem item_4_4_0 = new GroupItem(context.getString(R.string.update_version_4_4_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_4_0));
        ChildItem child_4_4_0 = new ChildItem(context.getString(R.string.update_content_4_4_0));
        item_4_4_0.childItems.add(child_4_4_0);
        items.add(item_4_4_0);

        GroupItem item_4_3_0 = new GroupItem(context.getString(R.string.update_version_4_3_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_3_0));
        ChildItem child_4_3_0 = new ChildItem(context.getString(R.string.update_content_4_3_0));
        item_4_3_0.childItems.add(child_4_3_0);
        items.add(item_4_3_0);

        GroupItem item_4_1_0 = new GroupItem(context.getString(R.string.update_version_4_1_0), context.getString(R.string.update_10), context.getString(R.string.update_date_4_1_0));
        ChildItem child_4_1_0 = new ChildItem(context.getString(R.string.update_content_4_1_0));
        item_4_1_0.childItems.add(child_4_1_0);
        items.add(item_4_1_0);

        GroupItem item_3_9_1 = new GroupItem(context.getString(R.string.update_version_3_9_1), context.getString(R.string.update_10), context.getString(R.string.update_date_3_9_1));
        ChildItem child_3_9_1 = new ChildItem(context.getString(R.string.update_content_3_9_1));
        item_3_9_1.childItems.add(child_3_9_1);
        items.add(item_3_9_1);

        GroupItem item_3_9_0 = new GroupItem(context.getString(R.string.update_version_3_9_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_9_0));
        ChildItem child_3_9_0 = new ChildItem(context.getString(R.string.update_content_3_9_0));
        item_3_9_0.childItems.add(child_3_9_0);
        items.add(item_3_9_0);

        GroupItem item_3_8_0 = new GroupItem(context.getString(R.string.update_version_3_8_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_8_0));
        ChildItem child_3_8_0 = new ChildItem(context.getString(R.string.update_content_3_8_0));
        item_3_8_0.childItems.add(child_3_8_0);
        items.add(item_3_8_0);

        GroupItem item_3_7_0 = new GroupItem(context.getString(R.string.update_version_3_7_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_7_0));
        ChildItem child_3_7_0 = new ChildItem(context.getString(R.string.update_content_3_7_0));
        item_3_7_0.childItems.add(child_3_7_0);
        items.add(item_3_7_0);

        GroupItem item_3_6_0 = new GroupItem(context.getString(R.string.update_version_3_6_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_6_0));
        ChildItem child_3_6_0 = new ChildItem(context.getString(R.string.update_content_3_6_0));
        item_3_6_0.childItems.add(child_3_6_0);
        items.add(item_3_6_0);

        GroupItem item_3_5_0 = new GroupItem(context.getString(R.string.update_version_3_5_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_5_0));
        ChildItem child_3_5_0 = new ChildItem(context.getString(R.string.update_content_3_5_0));
        item_3_5_0.childItems.add(child_3_5_0);
        items.add(item_3_5_0);

        GroupItem item_3_4_0 = new GroupItem(context.getString(R.string.update_version_3_4_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_4_0));
        ChildItem child_3_4_0 = new ChildItem(context.getString(R.string.update_content_3_4_0));
        item_3_4_0.childItems.add(child_3_4_0);
        items.add(item_3_4_0);

        GroupItem item_3_3_0 = new GroupItem(context.getString(R.string.update_version_3_3_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_3_0));
        ChildItem child_3_3_0 = new ChildItem(context.getString(R.string.update_content_3_3_0));
        item_3_3_0.childItems.add(child_3_3_0);
        items.add(item_3_3_0);

        GroupItem item_3_2_0 = new GroupItem(context.getString(R.string.update_version_3_2_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_2_0));
        ChildItem child_3_2_0 = new ChildItem(context.getString(R.string.update_content_3_2_0));
        item_3_2_0.childItems.add(child_3_2_0);
        items.add(item_3_2_0);

        GroupItem item_3_1_3 = new GroupItem(context.getString(R.string.update_version_3_1_3), context.getString(R.string.update_10), context.getString(R.string.update_date_3_1_3));
        ChildItem child_3_1_3 = new ChildItem(context.getString(R.string.update_content_3_1_3));
        item_3_1_3.childItems.add(child_3_1_3);
        items.add(item_3_1_3);

        GroupItem item_3_1_0 = new GroupItem(context.getString(R.string.update_version_3_1_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_1_0));
        ChildItem child_3_1_0 = new ChildItem(context.getString(R.string.update_content_3_1_0));
        item_3_1_0.childItems.add(child_3_1_0);
        items.add(item_3_1_0);

        // Appended last, so this entry is the bottom row of the list.
        GroupItem item_3_0_0 = new GroupItem(context.getString(R.string.update_version_3_0_0), context.getString(R.string.update_10), context.getString(R.string.update_date_3_0_0));
        ChildItem child_3_0_0 = new ChildItem(context.getString(R.string.update_content_3_0_0));
        item_3_0_0.childItems.add(child_3_0_0);
        items.add(item_3_0_0);
    }

    /**
     * Supplies child rows through getRealChildView and getRealChildrenCount, the child hooks that
     * the AnimExpandableListView base adapter asks for, while group rows use the usual
     * getGroupView. Every lookup indexes straight into the list handed to setData.
     */
    private class NoticeAdapter extends AnimExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;
        private List<GroupItem> items;

        /**
         * Only builds the inflater; the data arrives later through setData.
         */
        public NoticeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the caller's list reference without copying it and without a data-change
         * notification. Later changes to that list show only when the view next rebinds.
         */
        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            // Indexes the group's own child list; a position outside 0 to size-1 throws
            // IndexOutOfBoundsException.
            return items.get(groupPosition).childItems.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is unique only within one group; the expandable list view pairs it with the
            // group id to tell rows apart.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            ChildItem item = getChild(groupPosition, childPosition);
            // A null convertView means a fresh row: it is inflated once and its TextView is cached
            // in a holder stored as the view's tag. Recycled rows reuse that holder instead of
            // searching the view tree again.
            if (convertView == null) {
                holder = new ChildHolder();
                // Passing parent with attachToRoot false applies the parent's layout params
                // without adding the row to it; the list view attaches rows itself.
                convertView = inflater.inflate(R.layout.prefs_info_notice_child, parent, false);
                holder.content = convertView.findViewById(R.id.notice_content);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled row still shows the text of whatever child it
            // held before.
            holder.content.setText(item.contentStr);

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // With the data built in AddGroupItems this is always 1.
            return items.get(groupPosition).childItems.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Position doubles as the id; this holds steady only because the list is never
            // reordered after setData.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            GroupItem item = getGroup(groupPosition);
            // Same recycling pattern as the child rows: four views are looked up once per inflated
            // row and cached in a GroupHolder.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.prefs_info_notice_group, parent, false);
                holder.header = convertView.findViewById(R.id.notice_header);
                holder.title = convertView.findViewById(R.id.notice_title);
                holder.date = convertView.findViewById(R.id.notice_date);
                holder.icon = convertView.findViewById(R.id.notice_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // All three texts are rewritten on every bind so a recycled row never keeps the
            // previous group's header, title or date.
            holder.header.setText(item.headerStr);
            holder.title.setText(item.titleStr);
            holder.date.setText(item.dateStr);

            // The arrow is set on every bind from isExpanded, up when open and down when closed.
            // Because it is reset each time, a recycled row cannot keep a stale arrow.
            if (isExpanded)
                holder.icon.setBackgroundResource(R.drawable.ic_iv_up);
            else
                holder.icon.setBackgroundResource(R.drawable.ic_iv_down);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions in a fixed list, so reporting them as stable is consistent with
            // getGroupId and getChildId.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the three texts shown on a group row. childItems starts empty and is filled by
     * AddGroupItems after construction.
     */
    private class GroupItem {
        String headerStr;
        String titleStr;
        String dateStr;
        List<ChildItem> childItems = new ArrayList<>();

        private GroupItem(String headerStr, String titleStr, String dateStr) {
            this.headerStr = headerStr;
            this.titleStr = titleStr;
            this.dateStr = dateStr;
        }
    }

    /**
     * Holds the body text shown when a group is expanded.
     */
    private class ChildItem {
        String contentStr;

        private ChildItem(String contentStr) {
            this.contentStr = contentStr;
        }
    }

    /**
     * Cache stored in a child row's tag so recycled rows skip findViewById.
     */
    private class ChildHolder {
        TextView content;
    }

    /**
     * Cache stored in a group row's tag; icon holds the expand/collapse arrow drawable.
     */
    private class GroupHolder {
        TextView header;
        TextView title;
        TextView date;
        ImageView icon;
    }

}
