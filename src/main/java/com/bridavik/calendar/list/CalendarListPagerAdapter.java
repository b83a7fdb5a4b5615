/*
 * Pages through days, one page per position up to TimeUtils.DAYS_OF_TIME, each holding a list of
 * that day's diaries. instantiateItem inflates a page and binds it by querying the diaries and,
 * optionally, the special days of the page's date into a new CalendarListAdapter; live pages are
 * kept in mViews until destroyed. onPageSelected records curPosition, which notifyDataSetChanged
 * uses to rebind just the current page in place, unless the activity's isUpdateDate flag is set,
 * in which case getItemPosition returns POSITION_NONE so the pager rebuilds its pages. The context
 * must be a POPdiary.
 */
package com.bridavik.calendar.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bridavik.calendar.TimeUtils;
import com.bridavik.lib.calendarview.Calendar;
import com.bridavik.lib.calendarview.LunarCalendar;
import com.bridavik.lib.calendarview.LunarUtil;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class CalendarListPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    Calendar calendar;

    /**
     * Set only by onPageSelected; it selects the page that notifyDataSetChanged refreshes in
     * place.
     */
    private int curPosition;
    private int mOrder;
    private int mSortBy;

    /**
     * Pages currently attached to the pager, keyed by position, added in instantiateItem and
     * removed in destroyItem.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public CalendarListPagerAdapter(Context context, Calendar selectedDate) {
        this.context = context;
        this.calendar = selectedDate;
    }

    @Override
    public int getCount() {
        return TimeUtils.DAYS_OF_TIME;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and reinstantiate pages on the next
        // notifyDataSetChanged, which rebinds them with fresh data.
        if (isUpdateDate())
            return POSITION_NONE;
        else
            return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.calendar_list_pager, container, false);
        bind(position, view);
        mViews.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        mViews.remove(position);
    }

    @Override
    public void notifyDataSetChanged() {
        View view;
        // Only the current page is rebound here; other cached pages keep their old data until they
        // are reinstantiated. The rebind happens before super so the view is updated when the
        // pager processes the change.
        if (!isUpdateDate() && (view = mViews.get(curPosition)) != null) {
            updateView(view, curPosition);
        }
        super.notifyDataSetChanged();
    }

    public boolean isUpdateDate() {
        return ((POPdiary)context).isUpdateDate;
    }

    private void updateView(View view, int position) {
        bind(position, view);
    }

    private void bind(int position, View view) {
        RecyclerView rvDiaryItem = view.findViewById(R.id.calendar_list);
        View emptyView = view.findViewById(R.id.calendar_list_empty);
        ImageView iBtnPreDay = view.findViewById(R.id.pre_day);
        ImageView iBtnNextDay = view.findViewById(R.id.next_day);

        java.util.Calendar date = TimeUtils.getDayForPosition(position);
        int year = date.get(java.util.Calendar.YEAR);
        // java.util.Calendar months are zero-based, so one is added to give 1 to 12 for the
        // database query and the lunar conversion.
        int month = date.get(java.util.Calendar.MONTH) + 1;
        int day = date.get(java.util.Calendar.DAY_OF_MONTH);

        ArrayList<Diary> diaries = Utils.db.getAllCalendarDiaryRev(year, month, day);
        ArrayList<Sday> sdays = new ArrayList<>();

        // The setting defaults to true; when it is off the list stays empty and the list adapter
        // shows no header row.
        if (Utils.pref.getBoolean("calendarSday", true))
            sdays = getSdays(year, month, day);

        // Every bind creates a fresh list adapter, so a rebind replaces the whole list rather than
        // diffing it.
        CalendarListAdapter adapter = new CalendarListAdapter(context, Glide.with(context), diaries, sdays);

        rvDiaryItem.setHasFixedSize(true);
        rvDiaryItem.setLayoutManager(new LinearLayoutManager(context));
        rvDiaryItem.setAdapter(adapter);

        if (diaries.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);

        // The neighbouring dates come from this page's position plus or minus one, and the
        // activity is asked to move the pager to them.
        iBtnPreDay.setOnClickListener(view1 -> {
            java.util.Calendar preDay = TimeUtils.getDayForPosition(position - 1);
            ((POPdiary)context).setCalendarListPager(preDay);
        });

        iBtnNextDay.setOnClickListener(view1 -> {
            java.util.Calendar nextDay = TimeUtils.getDayForPosition(position + 1);
            ((POPdiary)context).setCalendarListPager(nextDay);
        });
    }

    public ArrayList<Sday> getSdays(int y, int m, int d) {
        ArrayList<Sday> mList;
        // The solar date is converted first; elements 1 and 2 of the result go to setLunarSday,
        // then the solar month and day go to setSpecialDay, and getSDays is read only after these
        // static calls.
        int[] date = LunarUtil.solarToLunar(y, m, d);
        LunarCalendar.setSday();
        LunarCalendar.setLunarSday(date[1], date[2]);
        LunarCalendar.setSpecialDay(m, d);
        mList = LunarCalendar.getSDays();

        return mList;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(final int p) {
        // Besides recording the position for notifyDataSetChanged, the selection is forwarded to
        // the activity.
        curPosition = p;
        ((POPdiary) context).pagerSelected(p);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == o;
    }
}
