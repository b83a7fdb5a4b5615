/*
 * Drives a ViewPager of day cards, one page per position up to TimeUtils.DAYS_OF_TIME, with each
 * position mapped to a calendar day by TimeUtils. Each page is inflated and filled by bind, which
 * shows the day number, weekday or holiday colour, lunar and difference text, the day's diaries
 * and special days, and a button for a new diary. Created cards are kept in mViews by position so
 * callers can reach them, and onPageSelected records the current page. notifyDataSetChanged either
 * rebinds only that page or, while the host activity's isUpdateDate is set, lets every page be
 * rebuilt.
 */
package com.bridavik.calendar.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.calendar.TimeUtils;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.calendarview.Calendar;
import com.bridavik.lib.calendarview.LunarCalendar;
import com.bridavik.lib.calendarview.LunarUtil;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class CardPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Holds the live card of each instantiated page, keyed by pager position, so getCardViewAt
     * returns null for pages that are not currently created.
     */
    private SparseArray<CardView> mViews;
    private Context context;
    Calendar calendar;
    private int curPosition;
    private int mSortBy, mOrder;

    public CardPagerAdapter(Context context, Calendar calendar) {
        mViews = new SparseArray<>();
        this.context = context;
        this.calendar = calendar;
        mSortBy = Utils.pref.getInt("listSortBy",0);
        // The default order follows the sort key: 0 when the sort key is 2, otherwise 1.
        mOrder = Utils.pref.getInt("listOrder", (mSortBy == 2) ? 0 : 1);
    }

    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }


    @Override
    public int getCount() {
        return TimeUtils.DAYS_OF_TIME;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on the next
        // notifyDataSetChanged, so all cards are rebuilt while an update is pending.
        return isUpdateDate() ? POSITION_NONE : super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.calendar_card_view, container, false);

        bind(position, view);
        CardView cardView = view.findViewById(R.id.cp_cardView);
        // Every new card starts half transparent.
        cardView.setAlpha(0.5f);
        mViews.put(position, cardView);
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object _view) {
        collection.removeView((View) _view);
        // Dropping the entry keeps getCardViewAt from returning a card that is no longer attached.
        mViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Without a pending update, pages keep their position, so only the selected card is
        // rebound here to show fresh data.
        if(!isUpdateDate()){
            View view = mViews.get(curPosition);
            if (view != null)
                updateView(view, curPosition);
        }
        super.notifyDataSetChanged();
    }

    public boolean isUpdateDate() {
        // The context must be a POPdiary instance, or this cast throws.
        return ((POPdiary)context).isUpdateDate;
    }

    private void updateView(View view, int position){
        bind(position, view);
    }

    private void bind(int position, View view) {

        CircleImageView ivDayBg;
        TextView tvDay, tvDate, tvLunar;
        RecyclerView recyclerView;
        ErrorView emptyView;
        ImageView ivFloating;
        View background;

        ivDayBg = view.findViewById(R.id.cp_day_bg);
        tvDay = view.findViewById(R.id.cp_day);
        tvDate = view.findViewById(R.id.cp_date);
        tvLunar = view.findViewById(R.id.cp_lunar);
        recyclerView = view.findViewById(R.id.cp_recyclerView);
        emptyView = view.findViewById(R.id.cp_empty);
        ivFloating = view.findViewById(R.id.cp_floating);
        background = view.findViewById(R.id.cp_background);

        java.util.Calendar c = TimeUtils.getDayForPosition(position);
        int year = c.get(java.util.Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to get 1 to 12 here.
        int month = c.get(java.util.Calendar.MONTH) + 1;
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);

        tvDay.setText(String.valueOf(day));
        setDayBgColor(ivDayBg, year, month, day);

        ((POPdiary) context).SetHolidayLunar(year, month, day, tvLunar);
        ((POPdiary)context).SetDiffInDays(year, month, day , tvDate);

        // Special days are only loaded when the calendarSday preference is on, which is the
        // default; otherwise the list stays empty.
        ArrayList<Diary> adapterData = Utils.db.getAllCalendarDiaryRev(year, month, day);
        ArrayList<Sday> sdays = new ArrayList<>();
        if(Utils.pref.getBoolean("calendarSday", true))
            sdays = getSdays(year, month, day);

        CardItemAdapter adapter = new CardItemAdapter(context, adapterData, sdays);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        emptyView.setVisibility(adapterData.isEmpty() ? View.VISIBLE : View.GONE);
        // The background is taken from the last diary in the list and is cleared when the day has
        // no diary or backgrounds are turned off for the calendar.
        if (adapterData.isEmpty() || !Utils.isShowBg("calendar"))
            background.setBackgroundResource(0);
        else
            layoutBackground(background, adapterData.get(adapterData.size() -1));

        ivFloating.setOnClickListener(view1 -> ((POPdiary)context).calendarNewDiary(year, month, day));
    }


    private void layoutBackground(View background, Diary diary) {
        // The colour is looked up by name as the diary's bgColor plus "_10"; if no such colour
        // resource exists, getIdentifier gives 0, which removes the background.
        background.setBackgroundResource(context.getResources().getIdentifier(diary.getBgColor() + "_10", "color", context.getPackageName()));
    }

    public ArrayList<Sday> getSdays(int year ,int month, int day) {
        // The lunar month and day are taken from entries 1 and 2 of the conversion result, and
        // getSDays is read only after the three setters on LunarCalendar have run.
        int[] lunars = LunarUtil.solarToLunar(year, month, day);
        LunarCalendar.setSday();
        LunarCalendar.setLunarSday(lunars[1],lunars[2]); //현재 달 해당 음력 날짜의 기념일 설정
        LunarCalendar.setSpecialDay(month, day);
        return LunarCalendar.getSDays();
    }

    private void setDayBgColor(CircleImageView ivDayBg, int year, int month, int day) {
        java.util.Calendar c = new GregorianCalendar();
        // Month is 1-based here, so 1 is subtracted before setting the Calendar.
        c.set(year, month-1, day);
        int weekDay = c.get(java.util.Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, coloured red, and 7 for Saturday, coloured blue; other days
        // are grey.
        switch (weekDay) {
            case 1: // 일
                ivDayBg.setSolidColor(ContextCompat.getColor(context,R.color.red_c));
                break;
            case 7: // 토
                ivDayBg.setSolidColor(ContextCompat.getColor(context,R.color.blue_c));
                break;
            default:
                ivDayBg.setSolidColor(ContextCompat.getColor(context,R.color.grey_600));
        }

        // With the HOLIDAY preference on, the weekday colour is overridden with red when any
        // holidaysDate entry contains the day built as year, doubleString(month) and
        // doubleString(day) joined by hyphens.
        if (Utils.pref.getBoolean("HOLIDAY", false)){
            String date = year + "-" + Utils.doubleString(month) + "-" + Utils.doubleString(day);
            if(Utils.holidaysDate.isEmpty()) return;
            for(String holiday : Utils.holidaysDate) {
                if(holiday.contains(date)) {
                    ivDayBg.setSolidColor(ContextCompat.getColor(context,R.color.red_c));
                    return;
                }
            }
        }
    }
    private SpannableString dateLunarSpannableText(String date, String text) {
        String lunarText = getLunarString();
        String spantext = date + "\n" + lunarText + text;

        SpannableString spannableString = new SpannableString(spantext);
        // The smaller size applies from the first occurrence of the lunar label to the end, so the
        // date line keeps its full size.
        int pos = spantext.indexOf(lunarText);
        spannableString.setSpan(new RelativeSizeSpan(0.75f), pos, spannableString.length(), 0);
        return spannableString;
    }
    private String getLunarString() {
        switch (Utils.language) {
            case "ko":
                return "음력 ";
            case "ja":
                return "旧暦 ";
            default :
                return "Lunar ";
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored so notifyDataSetChanged knows which card to rebind.
        curPosition = position;
        ((POPdiary) context).pagerSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
