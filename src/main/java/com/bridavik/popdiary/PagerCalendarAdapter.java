/*
 * Builds a small month grid of day cells for a pager dialog. refreshDays fills dayString with
 * yyyy-MM-dd strings from the Sunday on or before the 1st, in whole weeks, so the leading and
 * trailing cells belong to the neighbouring months. getView greys those cells, colors Sundays,
 * Saturdays and, when the HOLIDAY preference is on, listed holidays, marks today and highlights
 * the cell equal to PagerDialog.selectedGridDate. setSelected keeps one highlighted cell in
 * previousView and restores the old one from the color string in its tag.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PagerCalendarAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * month is the caller's calendar moved to day 1; getMaxP moves pmonth to the previous month,
	 * and pmonthmaxset steps forward one day per cell.
	 */
	private GregorianCalendar month, pmonth, pmonthmaxset;
	public List<String> dayString;
    private SharedPreferences pref;
    private String curentDateString;
    private DateFormat df_yyyyMMdd;
    /**
     * Day of week of the 1st, 1 for Sunday through 7 for Saturday; the leading cells number
     * firstDay - 1.
     */
    private int firstDay;
    private View previousView;
    private boolean sharemode = false;

    public PagerCalendarAdapter(Context c, GregorianCalendar monthCalendar)
	{
		mContext = c;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        dayString = new ArrayList<String>();
		month = monthCalendar;
		// Cloned before the shared calendar is moved to day 1, so the today marker keeps the
		// original day.
		GregorianCalendar nowcal = (GregorianCalendar) monthCalendar.clone();
		month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        df_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        curentDateString = df_yyyyMMdd.format(nowcal.getTime());
        refreshDays();
	}

	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Cells are square, 40 dp on each side.
	        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
    		convertView = vi.inflate(R.layout.pager_calendar_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(height, height));
		}

        TextView dayView = (TextView) convertView.findViewById(R.id.pager_calendar_date);

        String date = dayString.get(position);
		// Day number without leading zeros, so a day part of 05 gives 5.
		String datenum = date.split("-")[2].replaceFirst("^0*", "");

		// Leading cells show days above 1 before position firstDay, and trailing cells show days
		// below 7 after position 28; both are greyed and made non-clickable. The 1st sits at
		// position firstDay - 1, so the first test skips it.
		if (Integer.parseInt(datenum) > 1 && position < firstDay) {
			dayView.setTextColor(Color.parseColor("#CCCCCC"));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			// The tag stores the cell's text color so setSelected can restore it.
			convertView.setTag("#CCCCCC");
		} else if (Integer.parseInt(datenum) < 7 && position > 28) {
			dayView.setTextColor(Color.parseColor("#CCCCCC"));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			convertView.setTag("#CCCCCC");
		} else {
			// Column 0 is Sunday and column 6 is Saturday, because the grid starts on a Sunday.
			int sat_sun = position % 7;
			if (sat_sun == 0) {
				dayView.setTextColor(Color.parseColor("#f44336"));
				convertView.setTag("#f44336");
			} else if (sat_sun == 6) {
				dayView.setTextColor(Color.parseColor("#1E88E5"));
                convertView.setTag("#1E88E5");
			} else {
				dayView.setTextColor(Color.parseColor("#4D4D4D"));
                convertView.setTag("#4D4D4D");
			}

            // A date found in either holiday list turns red over its weekday color.
            if(pref.getBoolean("HOLIDAY", false))
            {
                if (!Utils.koholidaysDate.isEmpty()) {
                    for (int i = 0; i < Utils.koholidaysDate.size(); i++) {
                        if (date.equals(Utils.koholidaysDate.get(i))) {
                            dayView.setTextColor(Color.parseColor("#f44336"));
                            convertView.setTag("#f44336");
                        }
                    }
                }

                if (!Utils.jaholidaysDate.isEmpty()) {
                    for (int i = 0; i < Utils.jaholidaysDate.size(); i++) {
                        if (date.equals(Utils.jaholidaysDate.get(i))) {
                            dayView.setTextColor(Color.parseColor("#f44336"));
                            convertView.setTag("#f44336");
                        }
                    }
                }
            }
		}

        dayView.setText(datenum);
		// Clears any highlight left on a recycled view; the selection check below reapplies it
		// where it belongs.
		convertView.setBackgroundResource(0);
		
		if (date.length() == 1) {
			date = "0" + date;
		}
		
		// 오늘날짜 표시를 위한 처리
        ImageView viewDate = (ImageView) convertView.findViewById(R.id.pager_calendar_today);
		// Full date strings are compared, so the same day number in a neighbouring month is not
		// marked.
		if (date.length() > 0 && date.equals(curentDateString)) {
            viewDate.setVisibility(View.VISIBLE);
		} else {
            viewDate.setVisibility(View.INVISIBLE);
		}

		if(!TextUtils.isEmpty(PagerDialog.selectedGridDate)) {
			if (date.length() > 0 && date.equals(PagerDialog.selectedGridDate)) {
				setSelected(convertView);
			}
		}

		return convertView;
	}

	/**
	 * Restores the old cell's text color from its tag and its ring to circle_red, then gives the
	 * new cell the theme circle, white text and a white ring. The view must be a ViewGroup whose
	 * tag is the String set in getView.
	 */
	public View setSelected(View view){
		if(previousView != null){
			previousView.setBackgroundResource(0);
			String color = (String) previousView.getTag();
			
			for(int i=0; i<((ViewGroup) previousView).getChildCount(); i++){
				View v = ((ViewGroup) previousView).getChildAt(i);
				
				if(v instanceof TextView){
					((TextView) v).setTextColor(Color.parseColor(color));
				}
                if(v instanceof ImageView){
                    v.setBackgroundResource(R.drawable.circle_red);
                }
			}
		}
		
		ThemeUtils.SelectedCircleColor(view);
		
		for(int i=0; i<((ViewGroup) view).getChildCount(); i++){
			View v = ((ViewGroup) view).getChildAt(i);
			
			if(v instanceof TextView){
				((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
			}
			if(v instanceof ImageView){
				v.setBackgroundResource(R.drawable.circle_white);
			}
		}
		
		previousView = view;
		
		return view;
	}
	
	public void refreshDays(){
		dayString.clear();
		pmonth = (GregorianCalendar) month.clone();
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        // Leading cells plus the month's days, rounded up to whole weeks: a 31-day month starting
        // on Wednesday (firstDay 4) gives (3 + 31 + 6) / 7 * 7 = 35.
        int actualMaxDay = ((firstDay - 1) + month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) + 6) / 7 * 7;
		int maxP = getMaxP();
        // With 30 days in the previous month and firstDay 4, calMaxP is 27 and the grid starts on
        // day 28. When the 1st is a Sunday, day maxP + 1 rolls over to the 1st of this month, so
        // there are no leading cells.
        int calMaxP = maxP - (firstDay - 1);
		// Cloned only after getMaxP has moved pmonth back a month.
		pmonthmaxset = (GregorianCalendar) pmonth.clone();
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);
        for (int n = 0; n < actualMaxDay; n++) {
			String itemvalue = df_yyyyMMdd.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
			dayString.add(itemvalue);
		}
	}

	/**
	 * Moves pmonth to the previous month, wrapping January to December of the year before, and
	 * returns that month's day count. pmonth is on day 1, as month is, so stepping the month back
	 * cannot spill into the next month.
	 */
	private int getMaxP() {
		int maxP;
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			pmonth.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			pmonth.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}
		maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		return maxP;
	}
	
	public void setSharedMode(boolean b) {
		sharemode = b;
		notifyDataSetChanged();
	}

}
