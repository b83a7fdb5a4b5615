/*
 * Grid adapter for a month calendar that shows whole weeks, including the last days of the
 * previous month and the first days of the next. refreshDays fills dayString with yyyy-MM-dd
 * strings starting on the configured first weekday. getView colours each cell: grey for other
 * months, red and blue for the Sunday and Saturday columns, and red for listed holidays. It marks
 * the cell matching the caller's date and highlights the cell matching
 * PagerDialog.selectedGridDate through setSelected, which also restores the previously highlighted
 * cell.
 */
package com.bridavik.diary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PagerCalendarAdapter extends BaseAdapter
{
    private int firstDay;
    private int firstWeek;

    public List<String> dayString;

    private Context context;
    private Calendar pmonth;
    private Calendar month;

    private DateFormat df_yyyyMMdd;
    private View previousView;
    private String curentDateString;

    public PagerCalendarAdapter(Context context, Calendar monthCalendar)
    {
        this.context = context;
        this.dayString = new ArrayList<>();

        this.month = monthCalendar;

        // Cloned before the calendar is moved to the 1st, so curentDateString keeps the caller's
        // original day; the caller's Calendar object itself is moved to day 1.
        Calendar selectedDate = (Calendar) monthCalendar.clone();
        this.month.set(Calendar.DAY_OF_MONTH, 1);

        firstWeek = Utils.pref.getInt("firstDayOfWeek", 1);
        this.month.setFirstDayOfWeek(firstWeek);
        df_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        curentDateString = df_yyyyMMdd.format(selectedDate.getTime());

        refreshDays();
    }

    @Override
    public int getCount()
    {
        return dayString.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if(view == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // New cells get a fixed 40dp square size; recycled views keep theirs.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
            view = layoutInflater.inflate(R.layout.pager_calendar_item, null);

            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(size, size);
            view.setLayoutParams(params);
        }

        TextView calendar_date = view.findViewById(R.id.pager_calendar_date);

        String str = dayString.get(position);

        String[] array = str.split("-");
        String position_date = array[2].replaceFirst("^0*","");

        String hex_color = getHexStr(R.color.black_c);
        // Previous-month cells: with firstDay 4, positions 0 to 2 hold days such as 29 to 31, and
        // position 3 is the 1st, which the day > 1 test excludes.
        if(Integer.parseInt(position_date) > 1 && position < firstDay)
        {
            hex_color = getHexStr(R.color.grey_c);
            calendar_date.setClickable(false);
            calendar_date.setFocusable(false);
        }
        else if(Integer.parseInt(position_date) < 7 && position > 28)
        {
            hex_color = getHexStr(R.color.grey_c);
            calendar_date.setClickable(false);
            calendar_date.setFocusable(false);
        }
        else
        {
            // position + firstWeek - 1 modulo 7 gives the Calendar weekday minus one, so 0 is
            // Sunday and 6 is Saturday; with weeks starting Monday (2), position 6 maps to 0 and
            // turns red.
            if((position + firstWeek - 1) % 7 == 0)
                hex_color = getHexStr(R.color.red_c);
            else if((position + firstWeek - 1) % 7 == 6)
                hex_color = getHexStr(R.color.blue_c);

            if(Utils.pref.getBoolean("HOLIDAY", false))
            {
                if(!hex_color.equals(getHexStr(R.color.red_c)))
                {
                    if(!Utils.holidaysDate.isEmpty())
                    {
                        for(String holiday_date : Utils.holidaysDate)
                        {
                            // A holiday entry matches when it contains the cell's date string, not
                            // only when it equals it.
                            if(holiday_date.contains(str))
                            {
                                hex_color = getHexStr(R.color.red_c);
                                break;
                            }
                        }
                    }
                }
            }
        }

        calendar_date.setTextColor(Color.parseColor(hex_color));
        // The colour is stored on the cell so that setSelected can restore it when the highlight
        // moves away.
        view.setTag(hex_color);

        calendar_date.setText(position_date);

        view.setBackgroundResource(0);

        if(str.length() == 1)
            str = "0" + str;

        ImageView calendar_today = view.findViewById(R.id.pager_calendar_today);
        if(str.length() > 0 && str.equals(curentDateString))
            calendar_today.setVisibility(View.VISIBLE);
        else
            calendar_today.setVisibility(View.INVISIBLE);

        if(!TextUtils.isEmpty(PagerDialog.selectedGridDate) && str.length() > 0)
        {
            if(str.equals(PagerDialog.selectedGridDate))
                setSelected(view);
        }

        return view;
    }

    public View setSelected(View view)
    {
        // Restores the old cell's text colour from its tag and its marker background before
        // highlighting the new one; previousView is the only record of the last highlight.
        if(previousView != null)
        {
            previousView.setBackgroundResource(0);

            String tag_color = (String) previousView.getTag();
            for(int i = 0; i < ((ViewGroup) previousView).getChildCount(); i++)
            {
                View v = ((ViewGroup) previousView).getChildAt(i);
                if(v instanceof TextView)
                    ((TextView) v).setTextColor(Color.parseColor(tag_color));
                if(v instanceof ImageView)
                    v.setBackgroundResource(R.drawable.circle_red);
            }
        }

        ThemeUtils.SelectedCircleColor(context, view);
        for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        {
            View v = ((ViewGroup) view).getChildAt(i);
            if(v instanceof TextView)
                ((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.white_black));
            if(v instanceof ImageView)
                v.setBackgroundResource(R.drawable.circle_white_black);
        }

        previousView = view;
        return view;
    }

    public void refreshDays()
    {
        dayString.clear();

        pmonth = (Calendar) month.clone();

        // Example with weeks starting Monday (2) and the 1st on a Sunday (1): 1 - 2 + 1 = 0, which
        // wraps to 7, giving six leading cells.
        firstDay = pmonth.get(Calendar.DAY_OF_WEEK) - firstWeek + 1;

        if(firstDay < 1)
            firstDay += 7;

        pmonth.setMinimalDaysInFirstWeek(1);
        // Weeks in the month times seven gives the cell count; this must be computed before
        // getMaxP moves pmonth to the previous month.
        int lastDay = pmonth.getActualMaximum(Calendar.WEEK_OF_MONTH) * 7;

        // With a 31-day previous month and firstDay 4, maxNextDay is 28, so the calendar below is
        // set to the 29th, three days before the 1st.
        int maxNextDay = getMaxP() - (firstDay - 1);

        Calendar calendar = (Calendar) pmonth.clone();
        calendar.set(Calendar.DATE, (maxNextDay + 1));

        int lastWeek = calendar.get(Calendar.DAY_OF_WEEK) - firstWeek + 1;
        if(lastWeek < 1)
          lastWeek += 7;

        // Steps back to the start of that day's week; in the example the 29th already falls in
        // column 1, so lastWeek is 1 and nothing shifts.
        calendar.add(Calendar.DAY_OF_MONTH, -(lastWeek) + 1);

        String gridDay;

        for(int i = 0; i < lastDay; i++)
        {
            gridDay = df_yyyyMMdd.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
            dayString.add(gridDay);
        }
    }

    private int getMaxP()
    {
        int maxDate;

        // January rolls back to December of the previous year, and any other month is decremented;
        // either way pmonth is left on the previous month.
        if(month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH))
            pmonth.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
        else
            pmonth.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);

        maxDate = pmonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        return maxDate;
    }

    public String getHexStr(int Rid)
    {
        // Formats the ARGB int as eight hex digits, so opaque black 0xFF000000 becomes #FF000000,
        // a form Color.parseColor accepts.
        return "#" + String.format("%08X", ContextCompat.getColor(context, Rid));
    }
}
