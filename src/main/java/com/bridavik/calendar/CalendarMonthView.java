/*
 * Draws one month as a grid of day cells inside a POPdiary activity, which the context must be.
 * The constructor reads display preferences once and builds six reusable week rows of seven day
 * views. make then works out the cells for a month, padded with neighbouring-month days to whole
 * weeks, and attaches only as many rows as it needs. For each cell it sets the text colour,
 * holidays, lunar dates, solar terms, special days, today and selection marks, and event bars,
 * using database reads and shared lists in Utils. Taps on any cell go back to the activity.
 */
package com.bridavik.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.warkiz.widget.SizeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarMonthView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * The host context; the constructor and several methods cast it to POPdiary, so any other
	 * context fails with a ClassCastException.
	 */
	private Context c;
	private int mYear;
	private int mMonth;
	/**
	 * make sets mDayHeight only outside split mode and mDayWidth only in split mode, and each is
	 * read only in the branch for the same mode.
	 */
	private int mDayHeight;
	private int mDayWidth;
	/**
	 * These preference values are read once at construction, so a changed setting takes effect
	 * only in a newly built view.
	 */
	private boolean isSplit;
	private String startWeek;
	private String bgType;
	boolean isLunar;
	boolean isHoliday;
	boolean isSday;
	boolean isEmotion;
	
	/**
	 * Pixel sizes used to decide how many text rows fit in a cell: the weather strip, one title
	 * row, and mHeight as the padding and gap unit.
	 */
	private int mTitleHeight;
	private int mWeatherHeight;
	private int mHeight;

	private int mCategoryBarWidth;
	private int mCategoryBarHeight;
	private int mCircle;
	private int mMargin;
	
	/**
	 * Six rows and 42 cells built once and reused by every make call; cell i sits in row i / 7.
	 */
	private ArrayList<LinearLayout> weeks;
	private ArrayList<CalendarDayView> dayViews;
	
	/**
	 * Parallel lists filled by InitSolarTerm: the name at an index belongs to the date at the same
	 * index.
	 */
	private ArrayList<String> solartermName = new ArrayList<>();
	private ArrayList<String> solartermDate = new ArrayList<>();
	
	public CalendarMonthView(Context c) {
		this(c, null);
	}
	
	public CalendarMonthView(Context c, AttributeSet set) {
		this(c, set, 0);
	}

	public CalendarMonthView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		
		weeks = null;
		dayViews = null;
		this.c = c;
		isSplit = ((POPdiary)c).getSplitMode();
		startWeek = Utils.pref.getString("startWeek", "Sunday");
		bgType = Utils.pref.getString("calendarBgType", "Bg");
		isLunar = Utils.pref.getBoolean("LUNAR", false);
		isHoliday = Utils.pref.getBoolean("HOLIDAY", false);
		isSday = Utils.pref.getBoolean("calendarSday", true);
		isEmotion = Utils.pref.getBoolean("calendarEmotion", false);
		// Solar terms are loaded only when lunar display is on, because make reads them only in
		// that case.
		if (isLunar) InitSolarTerm();

		mTitleHeight = getResources().getDimensionPixelSize(R.dimen.dimen_14);
		mWeatherHeight = SizeUtils.sp2px(this.c, 20);
		mHeight = getResources().getDimensionPixelSize(R.dimen.dimen_1);
		mCategoryBarWidth = getResources().getDimensionPixelSize(R.dimen.dimen_1_6);
		mCategoryBarHeight = getResources().getDimensionPixelSize(R.dimen.dimen_9);
		mCircle = getResources().getDimensionPixelSize(R.dimen.dimen_6);
		mMargin = getResources().getDimensionPixelSize(R.dimen.dimen_10);
		
		setOrientation(VERTICAL);
		
		// weeks was set to null just above, so the grid is built on every construction. Each row
		// has weight 1, and each cell has weight 1 out of a sum of 7, so cells split the row width
		// evenly.
		if (weeks == null) {
			weeks = new ArrayList<>(6);
			dayViews = new ArrayList<>(6 * 7);
			
			LinearLayout weekLayout = null;
			for (int i = 0; i < 6 * 7; i++) {
				if (i % 7 == 0) {
					weekLayout = new LinearLayout(this.c);
					LayoutParams params = new LayoutParams(
							LayoutParams.MATCH_PARENT, 0);
					params.weight = 1;
					weekLayout.setOrientation(HORIZONTAL);
					weekLayout.setLayoutParams(params);
					weekLayout.setWeightSum(7);
					weeks.add(weekLayout);
				}
				
				LayoutParams params = new LayoutParams(
						0, LayoutParams.MATCH_PARENT);
				params.weight = 1;
				CalendarDayView dayView = new CalendarDayView(this.c);
				dayView.setLayoutParams(params);
				dayView.setOnClickListener(this);
				weekLayout.addView(dayView);
				dayViews.add(dayView);
			}
		}
	}
	
	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}
	
	/**
	 * Rebuilds the grid for year y and zero-based month m, as Calendar.set expects. A call for the
	 * month already shown returns at once, so changed data is not redrawn until the month changes.
	 */
	public void make(int y, int m) {
		if (mYear == y && mMonth == m) {
			return;
		}
		mYear = y;
		mMonth = m;
		
		Calendar currentDate = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.set(mYear, mMonth, 1);
		
		// DAY_OF_WEEK still reports 1 for Sunday through 7 for Saturday whatever this setting is,
		// so the grid offsets below are worked out by hand.
		switch (startWeek) {
			case "Saturday" : date.setFirstDayOfWeek(Calendar.SATURDAY); break;
			case "Monday" : date.setFirstDayOfWeek(Calendar.MONDAY); break;
			default: date.setFirstDayOfWeek(Calendar.SUNDAY);
		}
		
		int firstDayOfWeek = date.get(Calendar.DAY_OF_WEEK);
		int numDays = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		ArrayList<CalendarDayData> dayData = new ArrayList<>();
		ArrayList<String> movement = new ArrayList<>();
		
		/* Get Calendar Text Event */
		ArrayList<String> event = Utils.db.readCalendarEvent(mYear, mMonth + 1);

		/* Get Calendar Sday */
		ArrayList<Sday> sdayList = new ArrayList<>();
		if (isSday) {
			sdayList = Utils.db.getMonthSday(Utils.doubleString(mMonth + 1));
		}

		// Moves date back to the first column of the first row. With the 1st on a Wednesday (4), a
		// Sunday start adds 1 - 4 = -3, a Monday start adds 2 - 4 = -2, and a Saturday start adds
		// -4. A 1st on Sunday under a Monday start goes back 6 days.
		switch (startWeek) {
			case "Saturday" : date.add(Calendar.DAY_OF_MONTH, firstDayOfWeek == 7 ? 0 : 1 - firstDayOfWeek - 1); break;
			case "Monday" : date.add(Calendar.DAY_OF_MONTH, firstDayOfWeek == 1 ? -6 : 1 - firstDayOfWeek + 1); break;
			default: date.add(Calendar.DAY_OF_MONTH, 1 - firstDayOfWeek);
		}
		
		// Adds previous-month days marked "p" until the weekday of the 1st is reached. None are
		// added when the 1st already starts the row.
		while (firstDayOfWeek != date.get(Calendar.DAY_OF_WEEK)) {
			CalendarDayData data = new CalendarDayData();
			data.setDay(date);
			dayData.add(data);
			movement.add("p");
			date.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		for (int i = 0; i < numDays; i++) {
			CalendarDayData data = new CalendarDayData();
			data.setDay(date);
			dayData.add(data);
			movement.add("");
			date.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		/* Fill the last week with days of the next month */
		while (true) {
			int weekStart;
			switch (startWeek) {
				case "Saturday" : weekStart = Calendar.SATURDAY; break;
				case "Monday" : weekStart = Calendar.MONDAY; break;
				default: weekStart = Calendar.SUNDAY;
			}
			if (date.get(Calendar.DAY_OF_WEEK) == weekStart) {
				break;
			}
			CalendarDayData data = new CalendarDayData();
			data.setDay(date);
			dayData.add(data);
			movement.add("n");
			date.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		if (dayData.size() == 0) {
			return;
		}
		
		// Detaches the previous month's rows; the loop below reattaches only the rows this month
		// needs.
		removeAllViews();

		// Split mode sizes cells by width, one seventh of the screen. Otherwise the height left
		// after the status, action and weekday bars is shared by the rows. For example, 35 cells
		// give 5 rows, so 1700 px left gives 340 px per cell.
		if (isSplit) {
			mDayWidth = Utils.SCREEN_WIDTH / 7;
		} else {
			int statusBar = Utils.getStatusBarHeight(c);
			int actionBar = Utils.getActionBarHeight(c);
			int weekBar = getResources().getDimensionPixelSize(R.dimen.dimen_16);
			int weeks = 0;
			for (int i = 0; i < dayData.size(); i++) {
				if (i % 7 == 0) weeks += 1;
			}
			mDayHeight = (int) ((Utils.SCREEN_HEIGHT - statusBar - actionBar - weekBar) / (double)weeks);
		}

		int toDay = currentDate.get(Calendar.DAY_OF_MONTH);
		int toMonth = currentDate.get(Calendar.MONTH);
		int toYear = currentDate.get(Calendar.YEAR);
		
		// The activity's selected date, compared directly with the cell's Calendar fields.
		int sDay = ((POPdiary)c).getsDay();
		int sMonth = ((POPdiary)c).getsMonth();
		int sYear = ((POPdiary)c).getsYear();

		int bakBlack = ContextCompat.getColor(c, R.color.black_t20);
		int baaseDayRed = ContextCompat.getColor(c, R.color.red_t50);
		int baaseDayBlue = ContextCompat.getColor(c, R.color.blue_t50);
		int weekDayBlack = ContextCompat.getColor(c, R.color.black_01);
		int weekDayRed = ContextCompat.getColor(c, R.color.red_c);
		int weekDayBlue = ContextCompat.getColor(c, R.color.blue_c);

		for (int i = 0; i < dayData.size(); i++) {
			CalendarDayData data = dayData.get(i);
			if (i % 7 == 0) {
				addView(weeks.get(i / 7));
			}
			
			CalendarDayView dayView = dayViews.get(i);
			dayView.setDay(data);
			dayView.refresh();
			
			int day = data.get(Calendar.DATE);
			int month = data.get(Calendar.MONTH);
			int year = data.get(Calendar.YEAR);
			// True for neighbouring-month cells, which get faded colours, are disabled, and skip
			// most marks below.
			boolean baaseMonth = movement.get(i).equals("p") || movement.get(i).equals("n");
			int rowCount = 0;
			
			// Column colours keep Sunday red and Saturday blue whatever the start day: columns 1
			// and 0 with a Saturday start, 6 and 5 with a Monday start, and 0 and 6 with a Sunday
			// start.
			if (baaseMonth) {
				switch (startWeek) {
					case "Saturday":
						if (i % 7 == 1) {
							dayView.setTextDayColor(baaseDayRed);
						} else if (i % 7 == 0) {
							dayView.setTextDayColor(baaseDayBlue);
						} else {
							dayView.setTextDayColor(bakBlack);
						}
						break;
					case "Monday":
						if (i % 7 == 6) {
							dayView.setTextDayColor(baaseDayRed);
						} else if (i % 7 == 5) {
							dayView.setTextDayColor(baaseDayBlue);
						} else {
							dayView.setTextDayColor(bakBlack);
						}
						break;
					default:
						if (i % 7 == 0) {
							dayView.setTextDayColor(baaseDayRed);
						} else if (i % 7 == 6) {
							dayView.setTextDayColor(baaseDayBlue);
						} else {
							dayView.setTextDayColor(bakBlack);
						}
				}
				dayView.setEnabled(false);
			} else {
				switch (startWeek) {
					case "Saturday":
						if (i % 7 == 1) {
							dayView.setTextDayColor(weekDayRed);
						} else if (i % 7 == 0) {
							dayView.setTextDayColor(weekDayBlue);
						} else {
							dayView.setTextDayColor(weekDayBlack);
						}
						break;
					case "Monday":
						if (i % 7 == 6) {
							dayView.setTextDayColor(weekDayRed);
						} else if (i % 7 == 5) {
							dayView.setTextDayColor(weekDayBlue);
						} else {
							dayView.setTextDayColor(weekDayBlack);
						}
						break;
					default:
						if (i % 7 == 0) {
							dayView.setTextDayColor(weekDayRed);
						} else if (i % 7 == 6) {
							dayView.setTextDayColor(weekDayBlue);
						} else {
							dayView.setTextDayColor(weekDayBlack);
						}
				}
			}

			if (isHoliday) {
				// The month is shifted from zero-based, so month index 0 and day 5 give the suffix
				// -01-05.
				String sChkDay = year + "-" + Utils.doubleString(month + 1) + "-" + Utils.doubleString(day);
				// The Korean and Japanese lists each add at most one name, the first indexOf
				// match, and always turn the day red. A name row is added only for in-month cells
				// outside split mode, and it is counted in rowCount.
				if (!Utils.koholidaysDate.isEmpty()) {
					int position = Utils.koholidaysDate.indexOf(sChkDay);
					if (position > -1) {
						if (baaseMonth) {
							dayView.setTextDayColor(baaseDayRed);
						} else {
							dayView.setTextDayColor(weekDayRed);
							if (!isSplit) {
								dayView.setLayout(makeRowLayout(position, Utils.koholidaysName));
								rowCount ++;
							}
						}
					}
				}
				if (!Utils.jaholidaysDate.isEmpty()) {
					int position = Utils.jaholidaysDate.indexOf(sChkDay);
					if (position > -1) {
						if (baaseMonth) {
							dayView.setTextDayColor(baaseDayRed);
						} else {
							dayView.setTextDayColor(weekDayRed);
							if (!isSplit) {
								dayView.setLayout(makeRowLayout(position, Utils.jaholidaysName));
								rowCount ++;
							}
						}
					}
				}
				// Every matching index in the general list adds a name, but only while another row
				// fits. mDayHeight must exceed the weather height plus (title + gap) times the
				// rows including the new one; with 340, 55 and 45 this allows up to 6 rows. This
				// list never changes the text colour.
				if (!Utils.holidaysDate.isEmpty() && Utils.holidaysDate.contains(sChkDay)) {
					for (int j = 0; j < Utils.holidaysDate.size(); j++) {
						if (sChkDay.equals(Utils.holidaysDate.get(j)) && !baaseMonth && !isSplit &&
							(mDayHeight > mWeatherHeight + (mTitleHeight + mHeight) * (rowCount + 1))) {
							dayView.setLayout(makeRowLayout(j, Utils.holidaysName));
							rowCount ++;
						}
					}
				}
			}
			
			if (isLunar) {
				if (isSplit) {
					// Split mode labels only the first cell of rows 2, 4 and 6; otherwise the
					// first cell of every row gets a lunar label.
					if (i == 7 || i == 21 || i == 35) {
						dayView.setTextLunar(setCalendarLunar(year, month, day));
					}
				} else if (i % 7 == 0) {
					dayView.setTextLunar(setCalendarLunar(year, month, day));
				}
				
				/* SolarTerm */
				String solarChkDay = year+"-"+Utils.doubleString(month + 1)+"-"+Utils.doubleString(day);
				if (!solartermDate.isEmpty() && !baaseMonth) {
					int sTermPosition = solartermDate.indexOf(solarChkDay);
					if (sTermPosition > -1) {
						dayView.setTextSolarterm(solartermName.get(sTermPosition));
					}
				}
			}

			// Special days match on month and day only, so each one repeats every year.
			if (isSday && !baaseMonth && !sdayList.isEmpty()) {
				String sChkDay = Utils.doubleString(month + 1) + "∬" + Utils.doubleString(day);
				for (int j = 0; j < sdayList.size(); j++) {
					Sday sday = sdayList.get(j);
					// Fields 1 and 2 of the stored date are used as month and day, so the value
					// needs at least three dash-separated parts.
					String[] sdayData = sday.getSdayDate().split("\\-");
					String lunarData = sday.getSdayLunar();

					// A lunar flag starting with "1" means the stored month and day are a lunar
					// date; leapMonth is 1 unless the flag ends with "0".
					if (!TextUtils.isEmpty(lunarData) && lunarData.startsWith("1")) {
						String solar = year + sdayData[1] + sdayData[2];
						int leapMonth = !lunarData.endsWith("0") ? 1 : 0;
						String seletedDate = LunarDateUtil.toSolar(solar, leapMonth);

						// toSolar's result is read as yyyyMMdd. If the lunar date of year Y lands
						// in solar year Y+1, lunar year Y-1 is used instead, so the mark falls
						// inside the year shown.
						if (Integer.parseInt(seletedDate.substring(0, 4)) == year + 1) {
							seletedDate = LunarDateUtil.toSolar((year - 1) + sdayData[1] + sdayData[2], leapMonth);
						}

						String markDay = seletedDate.substring(4, 6) + "∬" + seletedDate.substring(6, 8);
						if (sChkDay.equals(markDay)) {
							dayView.addSdays(sday);
							// Split mode shows a mark icon instead of a name row. Special-day rows
							// are not counted in rowCount.
							if (!isSplit) dayView.setLayout(makeSdayLayout(sday.getSdayName()));
							else dayView.setSday(R.drawable.ic_sday_mark);
						}
					} else {
						if (sChkDay.equals(sdayData[1] + "∬" + sdayData[2])) {
							dayView.addSdays(sday);
							if (!isSplit) dayView.setLayout(makeSdayLayout(sday.getSdayName()));
							else dayView.setSday(R.drawable.ic_sday_mark);
						}

					}
				}
			}
			
			if (!baaseMonth) {
				if ((day == toDay) && (month == toMonth) && (year == toYear)) {
					dayView.setTextDayBackground(R.drawable.circle_pink_01);
				}
				
				// When POPdiary.sDayView is set, the stored selected date wins; otherwise today is
				// selected. The selected cell is kept in POPdiary.prevView.
				if (POPdiary.sDayView != null) {
					if ((day == sDay) && (month == sMonth) && (year == sYear)) {
						dayView.SetSelected(true);
						POPdiary.prevView = dayView;
					} else {
						dayView.SetSelected(false);
					}
				} else {
					if ((day == toDay) && (month == toMonth) && (year == toYear)) {
						dayView.SetSelected(true);
						POPdiary.prevView = dayView;
					} else {
						dayView.SetSelected(false);
					}
				}
			}

			/* Make Category Bar */
			int barCount = 0;
			// Each event entry is split on ∏. The fields used are: 1 title, 2 weather, 3
			// background name, 4 text colour name, 5 bar colour, 6 star value and 7 diary id.
			// barCount counts entries whose first field equals eDate.
			for (int j = 0; j < event.size(); j++) {
				String eDate = year + "∏" + (month + 1) + "∏" + day;
				String[] textData = event.get(j).split("\\∏");
				
				if (eDate.equals(textData[0])) {
					if (isSplit) {
						// barCount is incremented before the test, so it advances even when a dot
						// no longer fits. For example, with width 154, circle 12 and gap unit 2,
						// each dot needs 16, and 12 + 16k < 154 holds up to k = 8.
						if (mDayWidth > mCircle + (mHeight * 2 + mCircle) * (++ barCount)) {
							LinearLayout colorStrip = new LinearLayout(c);
							colorStrip.setOrientation(LinearLayout.HORIZONTAL);
							
							LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(mCircle, mCircle);
							CircleImageView image = new CircleImageView(c);
							image.setLayoutParams(imgParams);
							image.setSolidColor(textData[5]);

							colorStrip.addView(image);
							colorStrip.setPadding(mHeight, 0, mHeight, mMargin);
							dayView.setCategory(colorStrip);
						}
					} else {
						// Holiday rows already drawn count against the space. For example, with
						// height 340, weather 55, title 42 and gap 3, 55 + 45 × (bars + rows) must
						// stay under 340, so bars plus rows reach at most 6.
						if (mDayHeight > mWeatherHeight + (mTitleHeight + mHeight) * (++ barCount + rowCount)) {
							/* Title */
							LinearLayout colorStrip = new LinearLayout(c);
							colorStrip.setOrientation(LinearLayout.HORIZONTAL);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCategoryBarWidth, mCategoryBarHeight);
							ImageView image = new ImageView(c);
							image.setLayoutParams(params);
							// Color.parseColor throws IllegalArgumentException for text it cannot
							// parse, which leaves the bar with a fixed fallback colour.
							try {
								image.setBackgroundColor(Color.parseColor(textData[5]));
							} catch (IllegalArgumentException e) {
								image.setBackgroundColor(Color.parseColor("#FFA227"));
							}
							colorStrip.addView(image);
							
							TextView title = new TextView(c);
							title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTitleHeight));
							HtmlUtils.setHtmlTrim(title, textData[1]);
							title.setTypeface(Utils.appTypeface);
							String color = TextUtils.isEmpty(textData[4]) ? "black" : textData[4];
							// getIdentifier returns 0 when no colour named colour + "_01" exists;
							// getColor then throws NotFoundException, and the catch falls back to
							// black_01.
							int icolor = c.getResources().getIdentifier(color + "_01", "color", c.getPackageName());
							try {
								title.setTextColor(ContextCompat.getColor(c, icolor));
							} catch (Resources.NotFoundException e) {
								title.setTextColor(ContextCompat.getColor(c, R.color.black_01));
							}
							title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.9f);
							title.setIncludeFontPadding(false);
							title.setPadding(mHeight,0,0,0);
							title.setMaxLines(1);
							title.setGravity(Gravity.CENTER_VERTICAL);
							colorStrip.addView(title);
							colorStrip.setGravity(Gravity.CENTER_VERTICAL);
							colorStrip.setPadding(mHeight, mHeight, mHeight, mHeight);
							LinearLayout.LayoutParams stripParams =
								new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							stripParams.setMargins(mHeight, 0, mHeight, mHeight);
							colorStrip.setLayoutParams(stripParams);
							
							/* Bg Option */
							if (bgType.equals("Bg")) {
								if (!textData[3].equals("white")) {
									colorStrip.setBackgroundResource(getResources().getIdentifier(
											"rectangle_calendar_bg_" + textData[3], "drawable", c.getPackageName()));
								}
							} else if (bgType.equals("Star")) {
								if (textData[6].equals("1")) {
									colorStrip.setBackgroundResource(R.drawable.rectangle_calendar_bg_y);
								} else if (textData[6].equals("2")) {
									colorStrip.setBackgroundResource(R.drawable.rectangle_calendar_bg_r);
								}
							}

							dayView.setLayout(colorStrip);

							/* Weather */
							if (barCount == 1) {
								dayView.setWeather(c, textData[2]);
								if (!Utils.isDisableEmotion && isEmotion) {
									Emotion emotion = Utils.db.getDiaryEmotion(Long.parseLong(textData[7]));
									if (emotion != null) {
										dayView.setEmotion(c, emotion.getEmotionIcon(), emotion.getEmotionColor());
									}
								}
							}
						}
					}
				}
			}
		}
	
		// Each attached row has weight 1, so a weight sum equal to the row count makes the rows
		// share the height equally.
		setWeightSum(getChildCount());
	}
	
	/**
	 * Builds one red, single-line name row from list.get(position). Callers pass an index found in
	 * a parallel date list, so each name list must stay aligned with its date list.
	 */
	private LinearLayout makeRowLayout(int position, ArrayList<String> list) {
		LinearLayout rowStrip = new LinearLayout(c);
		rowStrip.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView row = new TextView(c);
		row.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, mTitleHeight));
		row.setText((String)list.get(position));
		row.setTypeface(Utils.appTypeface);
		row.setTextColor(ContextCompat.getColor(c, R.color.red_c));
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
		row.setIncludeFontPadding(false);
		row.setPadding(mHeight,0,0,0);
		row.setMaxLines(1);
		row.setGravity(Gravity.CENTER_VERTICAL);
		rowStrip.addView(row);
		rowStrip.setGravity(Gravity.CENTER_VERTICAL);
		rowStrip.setPadding(mHeight, mHeight, mHeight, mHeight);
		LinearLayout.LayoutParams stripParams =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		stripParams.setMargins(0, 0, 0, mHeight);
		rowStrip.setLayoutParams(stripParams);
		
		return rowStrip;
	}

	/**
	 * A red dot followed by the trimmed name, sized like the holiday rows so the two stack evenly
	 * in a cell.
	 */
	private LinearLayout makeSdayLayout(String name) {
		LinearLayout rowStrip = new LinearLayout(c);
		rowStrip.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCircle, mCircle);
		ImageView image = new ImageView(c);
		image.setLayoutParams(params);
		image.setBackgroundResource(R.drawable.circle_red);
		rowStrip.addView(image);

		TextView row = new TextView(c);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mTitleHeight));
		row.setText(name.trim());
		row.setTypeface(Utils.appTypeface);
		row.setTextColor(ContextCompat.getColor(c, R.color.red_c));
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
		row.setIncludeFontPadding(false);
		row.setPadding(mHeight,0,0,0);
		row.setMaxLines(1);
		row.setGravity(Gravity.CENTER_VERTICAL);
		rowStrip.addView(row);
		rowStrip.setGravity(Gravity.CENTER_VERTICAL);
		rowStrip.setPadding(mHeight, mHeight, mHeight, mHeight);
		LinearLayout.LayoutParams stripParams =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		stripParams.setMargins(0, 0, 0, mHeight);
		rowStrip.setLayoutParams(stripParams);

		return rowStrip;
	}
	
	/**
	 * Picks the source string by UI language. Entries are split on ':' and each into name and date
	 * on '_'; make looks dates up as yyyy-MM-dd. Clearing first keeps repeated calls from adding
	 * duplicates. An entry without '_' stops parsing, and pairs read before it are kept.
	 */
	public void InitSolarTerm() {
		solartermName.clear();
		solartermDate.clear();
		
		String lan = c.getResources().getConfiguration().locale.getLanguage();
		String sTerm;
		
		switch (lan) {
			case "ko": sTerm = PathUtils.getSolartermCalendar(); break;
			case "ja": sTerm = PathUtils.getSolartermJapan(); break;
			default : sTerm = PathUtils.getSolartermDefault(); break;
		}
		
		try {
			String solars[] = sTerm.split("\\:");
			for (int i = 0; i < solars.length; i ++) {
				String splitData[] = solars[i].split("\\_");
				solartermName.add(splitData[0]);
				solartermDate.add(splitData[1]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} 
	}
	
	/**
	 * Converts a solar date with a zero-based month to a short lunar label. The map's "day" is
	 * read as yyyyMMdd and leading zeros are stripped, so lunar month 03, day 05 gives "3.5". Leap
	 * text is put in front when "leap" is not "0". Korean and Japanese always use month.day; other
	 * languages use day.month only for the ddMMyy and ddMMMyy formats.
	 */
	public String setCalendarLunar(int y, int m, int d) {
		String mSolar = y + Utils.doubleString(m + 1) + Utils.doubleString(d);
		HashMap map = LunarDateUtil.toLunar(mSolar);
		String mLunar = map.get("day").toString();
		String mLeap = map.get("leap").toString();
		
		String lMonth = mLunar.substring(4, 6).replaceFirst("^0*", "");
		String lDay = mLunar.substring(6, 8).replaceFirst("^0*", "");
		String leapString = mLeap.equals("0") ? "" : c.getString(R.string.calendar_24);
		String returnString = leapString + lMonth + "." + lDay;
		
		if (Utils.isKoJaLanguage()) {
			returnString = leapString + lMonth + "." + lDay;
		} else {
			switch (Utils.dateFormat) {
				case "ddMMyy" :
				case "ddMMMyy" : returnString = leapString + lDay + "." + lMonth; break;
				default : returnString = leapString + lMonth + "." + lDay; break;
			}
		}
		return returnString;
	}
	
	/**
	 * Returning false makes children show their pressed state at once, instead of after the delay
	 * ViewGroup applies for scrolling containers.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	/**
	 * Every day cell registers this listener, and the clicked cell is passed on to the activity as
	 * is.
	 */
	@Override
	public void onClick(View view) {
		((POPdiary)c).CalendarItemClick(view);
	}
	
}
