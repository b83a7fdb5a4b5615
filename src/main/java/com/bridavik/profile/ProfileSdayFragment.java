/*
 * Shows the saved special days as a list, each with a day countdown, a year-count label and a
 * reminder mark, and keeps their alarms in step with edits. On view creation it first replays
 * alarm reschedules stored in shared preferences. SetSdayMap then reads every row from the
 * database and fills three maps keyed by the row: day difference, label text and solar-date
 * prefix. sortByValue orders the rows by difference into sdayArray, which the adapter reads. Lunar
 * rows are converted to solar dates for each year through LunarDateUtil before any difference is
 * taken. SaveSdayData and DeleteSdayData write to the database, update the list and pass alarm
 * saves, cancels and refreshes to the shared POPdiary activity.
 */
package com.bridavik.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.LunarDateUtil;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProfileSdayFragment extends Fragment
{
    private ErrorView sdayEmpty;
    private RecyclerView sdayRecycler;
    private SdayRecyclerAdapter sdayAdapter;
    private ProfileSdayDialog sdayDialog;

    /**
     * Rows in display order, rebuilt from sdayMap by sortByValue so the nearest day comes first;
     * the adapter reads positions from it directly.
     */
    private ArrayList<Sday> sdayArray = new ArrayList<>();
    /**
     * Day difference per row, computed as today's day number minus the target's: 0 is today and
     * negative values count days ahead, so -3 is three days away.
     */
    private HashMap<Sday, Integer> sdayMap = new HashMap<>();
    /**
     * Year-count or countdown label per row, built from the profile_31 to profile_35 strings.
     */
    private HashMap<Sday, String> strMap = new HashMap<>();
    /**
     * Date prefix shown before the label: a converted solar date plus " / " for lunar rows and an
     * empty string for solar rows, so setDiffYear can join both maps directly.
     */
    private HashMap<Sday, String> solarMap = new HashMap<>();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The database instance is set up here, before onViewCreated reads rows through Utils.db.
        initUtils();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.profile_sday, container, false);
        sdayEmpty = view.findViewById(R.id.profile_sday_empty);
        sdayRecycler = view.findViewById(R.id.profile_sday_recycler);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Pending reschedules run before the list is built; SetSdayMap must fill sdayMap before it
        // is sorted into sdayArray.
        UpdateSdayReminder();
        SetSdayMap();
        for (final Sday key : (List<Sday>) sortByValue(sdayMap)) {
            sdayArray.add(key);
        }
        sdayAdapter = new SdayRecyclerAdapter();
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        sdayRecycler.setLayoutManager(layoutManager);
        sdayRecycler.setAdapter(sdayAdapter);
        // Visibility is set only after sdayArray is filled, otherwise the empty view would show
        // for a non-empty list.
        emptyViewVisibility();
        // The nav icon reads the first row of sdayArray, so it depends on the sort above.
        setNavSdayIcon();
    }

    private void initUtils()
    {
        Utils.initDbInstance(getActivity());
    }

    /**
     * SharedPreference에 저장된 "id:년도" 목록으로 알람을 다시 설정한 후 지운다
     */
    private void UpdateSdayReminder()
    {
        // No stored key means there is nothing to reschedule.
        if (!Utils.pref.contains("updateSdayReminder"))
            return;
        // The value holds id:year pairs joined by "-", and the loop starts at index 1, so text
        // before the first "-" is skipped: "-5:2025-8:2025" yields the pairs 5:2025 and 8:2025.
        final String[] update = Utils.pref.getString("updateSdayReminder", "").split("-");
        for (int i = 1; i < update.length; i++) {
            final String[] split = update[i].split(":");
            final int id = Integer.parseInt(split[0]);
            final int year = Integer.parseInt(split[1]);
            final Sday sday = Utils.db.getSday(id);
            final String reminder = sday.getSdayReminder();
            // Rows with an empty reminder or "0" get no alarm; the year comes from the stored pair
            // rather than from today, unlike getReminderCalendar.
            if (!TextUtils.isEmpty(reminder) && !reminder.equals("0")) {
                final Calendar next = nextReminderCalendar(sday, year);
                ((POPdiary) POPdiary.POPActivity).SaveSdayReminder(next, id);
            }
        }
        // The key is removed only after the loop, so a pair that fails to parse throws before this
        // point and leaves the key stored.
        Utils.edit.remove("updateSdayReminder");
        Utils.edit.apply();
    }

    private void SetSdayMap()
    {
        final List<Sday> list = Utils.db.getAllSday();
        for (final Sday sday : list) {
            final String lunar = sday.getSdayLunar();
            // An empty lunar field and any value not starting with "1" both take the solar path.
            if (TextUtils.isEmpty(lunar)) {
                putSolarMap(sday);
                continue;
            }
            if (lunar.startsWith("1")) {
                putLunarMap(sday, lunar);
            }
            else {
                putSolarMap(sday);
            }
        }
    }

    private void putLunarMap(Sday sday, String lunar)
    {
        // Dates are stored as year-month-day joined by "-"; joining the parts gives the yyyyMMdd
        // text passed to LunarDateUtil.toSolar.
        final String[] argDate = sday.getSdayDate().split("\\-");
        final String dateFormat = argDate[0] + argDate[1] + argDate[2];
        // Any last character other than "0" marks a leap month, passed to toSolar as 1.
        final int isLeap = !lunar.endsWith("0") ? 1 : 0;

        final String solarStr = LunarDateUtil.toSolar(dateFormat, isLeap);
        // toSolar returns yyyyMMdd; the month is shifted to Calendar's 0-based index while sdayInt
        // keeps the 1-based month for display.
        int sdayYear = Integer.parseInt(solarStr.substring(0, 4));
        int sdayMonth = Integer.parseInt(solarStr.substring(4, 6)) - 1;
        int sdayDay = Integer.parseInt(solarStr.substring(6, 8));
        int sdayInt = sdayMonth + 1;

        final Calendar now = Calendar.getInstance();
        final int thisYear = now.get(Calendar.YEAR);
        final Calendar lunarT = Calendar.getInstance();
        lunarT.set(sdayYear, sdayMonth, sdayDay);
        // Both calendars keep the current time of day, because set(y, m, d) leaves the time fields
        // alone, so dividing the millis by one day compares whole days. A date three days ahead
        // gives diff -3.
        final long nowMillis = now.getTimeInMillis() / (1000 * 60 * 60 * 24);
        final long lunarTMillis = lunarT.getTimeInMillis() / (1000 * 60 * 60 * 24);
        int diff = (int) (nowMillis - lunarTMillis);
        int tag;
        final String str;
        // The original date is today or past, so the label counts years for this year's, last
        // year's or next year's occurrence.
        if (diff > -1) {
            // The stored lunar month and day are converted again under this year's number to get
            // this year's solar occurrence.
            final String toSolar = LunarDateUtil.toSolar(thisYear + argDate[1] + argDate[2], isLeap);
            int solarYear = Integer.parseInt(toSolar.substring(0, 4));
            sdayMonth = Integer.parseInt(toSolar.substring(4, 6)) - 1;
            sdayDay = Integer.parseInt(toSolar.substring(6, 8));
            sdayInt = sdayMonth + 1;
            lunarT.set(solarYear, sdayMonth, sdayDay);
            diff = (int) (nowMillis - lunarT.getTimeInMillis() / (1000 * 60 * 60 * 24));
            String t = getString(R.string.profile_33);
            // 윤년이 있는 해는 -383일, 그 외는 -354일을 기준으로 전년도 날짜로 계산한다
            tag = -354;
            for (final int leapYears : LunarDateUtil.leapYears) {
                if (thisYear == leapYears) {
                    tag = -383;
                    break;
                }
            }
            int year = thisYear;
            // This year's occurrence is at least tag days ahead, so the previous lunar year's
            // occurrence is used instead; year stays thisYear for the count.
            if (diff <= tag) {
                final int thisYear2 = thisYear - 1;
                final String toSolar2 = LunarDateUtil.toSolar(thisYear2 + argDate[1] + argDate[2], isLeap);
                solarYear = Integer.parseInt(toSolar2.substring(0, 4));
                sdayMonth = Integer.parseInt(toSolar2.substring(4, 6)) - 1;
                sdayDay = Integer.parseInt(toSolar2.substring(6, 8));
                sdayInt = sdayMonth + 1;
                lunarT.set(solarYear, sdayMonth, sdayDay);
                diff = (int) (nowMillis - lunarT.getTimeInMillis() / (1000 * 60 * 60 * 24));
                t = getString(R.string.profile_33);
            }
            else if (diff >= 1) {
                year = thisYear + 1;
                final String toSolar3 = LunarDateUtil.toSolar(year + argDate[1] + argDate[2], isLeap);
                solarYear = Integer.parseInt(toSolar3.substring(0, 4));
                sdayMonth = Integer.parseInt(toSolar3.substring(4, 6)) - 1;
                sdayDay = Integer.parseInt(toSolar3.substring(6, 8));
                sdayInt = sdayMonth + 1;
                lunarT.set(solarYear, sdayMonth, sdayDay);
                diff = (int) (nowMillis - lunarT.getTimeInMillis() / (1000 * 60 * 60 * 24));
                t = getString(R.string.profile_34);
            }
            // The diff stored here belongs to the occurrence chosen above, and it is what the list
            // sorts on.
            sdayMap.put(sday, diff);
            // isSet2 rows get no count. Otherwise isSet1 counts from 0 and the default from 1: a
            // 2000 date in year 2025 gives 25 with isSet1 and 26 without. Korean and Japanese use
            // the bare number, other languages use ordinal().
            if (!isSet2(sday)) {
                if (Utils.isKoJaLanguage()) {
                    t = String.format(getString(R.string.profile_35), t, String.valueOf(isSet1(sday) ? year - sdayYear : year - sdayYear + 1));
                }
                else {
                    t = String.format(getString(R.string.profile_35), t, ordinal(isSet1(sday) ? year - sdayYear : year - sdayYear + 1));
                }
            }
            // From here sdayYear holds the occurrence's solar year, which the display date below
            // uses.
            sdayYear = solarYear;
            str = t;
        }
        else {
            // The original date is still ahead: its diff stays negative and the label counts the
            // years until it.
            sdayMap.put(sday, diff);
            if (thisYear == sdayYear) {
                // Same-year case: the first occurrence is numbered 0 with isSet1 and 1 without.
                String tagI = isSet1(sday) ? Utils.isKoJaLanguage() ? "0" : "0th" : Utils.isKoJaLanguage() ? "1" : "1st";
                str = String.format(getString(R.string.profile_31), tagI);
            }
            else {
                // Later years: a 2027 date seen from 2025 gives 2, or 3 with isSet1.
                str = String.format(getString(R.string.profile_32), isSet1(sday) ? sdayYear - thisYear + 1 : sdayYear - thisYear);
            }
        }
        strMap.put(sday, str);
        // Korean and Japanese get an unpadded y.m.d prefix. Other languages go through
        // ConvertDateFormat with a null row, which takes its DateUtils.format branch.
        String diffDate = Utils.isKoJaLanguage() ? sdayYear + "." + sdayInt + "." + sdayDay + " / " : ConvertDateFormat(null, sdayYear + "-" + sdayInt + "-" + sdayDay) + " / ";
        solarMap.put(sday, diffDate);
    }

    private void putSolarMap(Sday sday)
    {
        final String[] argDate = sday.getSdayDate().split("\\-");
        final int sdayYear = Integer.parseInt(argDate[0]);
        final int sdayMonth = Integer.parseInt(argDate[1]) - 1;
        final int sdayDay = Integer.parseInt(argDate[2]);

        final Calendar now = Calendar.getInstance();
        final int thisYear = now.get(Calendar.YEAR);
        final Calendar sdayCal = Calendar.getInstance();
        sdayCal.set(sdayYear, sdayMonth, sdayDay);
        final long nowMillis = now.getTimeInMillis() / (1000 * 60 * 60 * 24);
        final long sdayInMillis = sdayCal.getTimeInMillis() / (1000 * 60 * 60 * 24);
        int diff = (int) (nowMillis - sdayInMillis);
        final String str;
        // A date still ahead (diff -1 or less) keeps its own diff and a years-until label, as in
        // putLunarMap.
        if (diff <= -1) {
            sdayMap.put(sday, diff);
            if (thisYear == sdayYear) {
                String tag = isSet1(sday) ? Utils.isKoJaLanguage() ? "0" : "0th" : Utils.isKoJaLanguage() ? "1" : "1st";
                str = String.format(getString(R.string.profile_31), tag);
            }
            else {
                str = String.format(getString(R.string.profile_32), isSet1(sday) ? sdayYear - thisYear + 1 : sdayYear - thisYear);
            }
        }
        else {
            // Moving the date into this year: 29 February rolls to 1 March in non-leap years
            // because Calendar is lenient by default.
            sdayCal.set(thisYear, sdayMonth, sdayDay);
            diff = (int) (nowMillis - sdayCal.getTimeInMillis() / (1000 * 60 * 60 * 24));
            int tag = thisYear;
            String t = getString(R.string.profile_33);
            // Passed this year, so next year's occurrence is used. On 2025-05-01 a 03-10 date
            // gives diff 52 for this year, so 2026-03-10 is taken and diff turns negative.
            if (diff >= 1) {
                tag = thisYear + 1;
                sdayCal.set(tag, sdayMonth, sdayDay);
                diff = (int) (nowMillis - sdayCal.getTimeInMillis() / (1000 * 60 * 60 * 24));
                t = getString(R.string.profile_34);
            }
            sdayMap.put(sday, diff);
            if (!isSet2(sday)) {
                if (Utils.isKoJaLanguage()) {
                    // tag holds the occurrence year; isSet1 counts from 0, otherwise from 1.
                    t = String.format(getString(R.string.profile_35), t, String.valueOf(isSet1(sday) ? tag - sdayYear : tag - sdayYear + 1));
                }
                else {
                    t = String.format(getString(R.string.profile_35), t, ordinal(isSet1(sday) ? tag - sdayYear : tag - sdayYear + 1));
                }
            }
            str = t;
        }
        strMap.put(sday, str);
        // Solar rows have no converted date to show, so their prefix is empty.
        final String s = "";
        solarMap.put(sday, s);
    }

    /**
     * i.e. 1st, 2nd, 3rd, 4th
     *
     * @param n The number to attach the suffix to
     * @return The number with the ordinal suffix attached, such as 1st, 2nd, etc.
     */
    private String ordinal(final int n)
    {
        // Suffixes are indexed by the last digit, and 11, 12 and 13 (mod 100) take "th": 22 gives
        // 22nd, 112 gives 112th. n must not be negative, since a negative n % 10 is not a valid
        // index.
        final String[] w = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (n % 100) {
            case 11:
            case 12:
            case 13:
                return n + "th";
            default:
                final String concat = n + w[n % 10];
                return concat;
        }
    }

    private List sortByValue(final HashMap map)
    {
        List list = new ArrayList();
        list.addAll(map.keySet());
        // The second value is compared against the first, so keys sort by descending value: diffs
        // 0, -3 and -40 come out in that order, nearest first. Collections.sort is stable, so
        // equal values keep their HashMap iteration order.
        Collections.sort(list, new Comparator() {
            public int compare(Object arg0, Object arg1)
            {
                Object obj1Value = map.get(arg0);
                Object obj2Value = map.get(arg1);
                return ((Comparable<Object>) obj2Value).compareTo(obj1Value);
            }
        });
        return list;
    }

    private void emptyViewVisibility()
    {
        if (!sdayArray.isEmpty()) {
            sdayRecycler.setVisibility(View.VISIBLE);
            sdayEmpty.setVisibility(View.GONE);
        }
        else {
            sdayRecycler.setVisibility(View.GONE);
            sdayEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void setNavSdayIcon()
    {
        // -100 is what the activity receives when the list is empty.
        int diff = -100;
        try {
            // After sorting, the first row is the nearest day, so its diff drives the nav icon.
            if (!sdayArray.isEmpty())
                diff = sdayMap.get(sdayArray.get(0));
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // POPActivity is a shared static that may be null or finishing, so it is checked before
        // the call.
        if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
            ((POPdiary) POPdiary.POPActivity).setNavSdayIcon(diff);
        }
    }

    private void updateSdayPOPdiary()
    {
        // Runs after deletes, after saves that ask for it and after a dismiss that added a row, so
        // the activity's icon and calendar follow the database.
        setNavSdayIcon();
        if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
            ((POPdiary) POPdiary.POPActivity).updateCalendar();
            ((POPdiary) POPdiary.POPActivity).saveTime_launchBackupDB();
        }
    }

    public void editProfileSday(final Activity activity, final Sday item)
    {
        // The dismiss listener reads the field, not a local copy, so isAdd is asked of whichever
        // dialog the field holds at dismiss time.
        sdayDialog = new ProfileSdayDialog(activity, item);
        sdayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (sdayDialog.isAdd()) {
                    updateSdayPOPdiary();
                }
            }
        });
        sdayDialog.show();
    }

    public void SaveSdayData(final Sday item, final String icon, final String title, final String date, final String lunar, final String defaultChecked, final String reverseChecked, final String reminder, final boolean notification)
    {
        // A non-null item is edited in place; null inserts a new row.
        if (item != null) {
            // The old reminder is read before the setters overwrite it, so UpdateReminder can
            // cancel the previous alarm.
            final String oldReminder = item.getSdayReminder();
            item.setSdayIcon(icon);
            item.setSdayName(title);
            item.setSdayDate(date);
            item.setSdayLunar(lunar);
            item.setSdaySet1(defaultChecked);
            item.setSdaySet2(reverseChecked);
            item.setSdayReminder(reminder);
            Utils.db.updateSday(item);
            UpdateReminder(item, oldReminder, reminder);
            if (isAttach()) {
                Utils.showToast(getContext(), getString(R.string.diary_05));
            }
        }
        else {
            final Sday sday = new Sday(icon, title, date, lunar, defaultChecked, reverseChecked, reminder);
            final long id = Utils.db.CreateSday(sday);
            // The row is read back by its generated id so the alarm is saved under that id.
            final Sday day = Utils.db.getSday(id);
            CreateReminder(day, reminder);
            if (isAttach()) {
                Utils.showToast(getContext(), getString(R.string.diary_07));
            }
        }

        // When detached, the in-memory list is left as it is and only the profile_59 toast is
        // shown.
        if (isAttach()) {
            SdayDataSetChanged();
        }
        else {
            noAddedMessage();
        }
        if (notification) {
            updateSdayPOPdiary();
        }
    }

    /**
     * 기존 알람이 있으면 취소하고 새 알람이 있으면 저장함, 둘 다 없을 시 함수를 벗어난다.
     */
    public void UpdateReminder(final Sday sday, final String oldReminder, final String reminder)
    {
        // A null or empty old reminder counts as "0", meaning no alarm; the new reminder itself
        // must not be null.
        final String oldRemind = TextUtils.isEmpty(oldReminder) ? "0" : oldReminder;
        if (oldRemind.equals("0") && reminder.equals("0")) {
            return;
        }
        // The old alarm is cancelled by row id before the new one is saved under the same id.
        if (!oldRemind.equals("0")) {
            ((POPdiary) POPdiary.POPActivity).CancelSdayReminder(sday.getId());
        }
        if (!reminder.equals("0")) {
            final Calendar calendar = getReminderCalendar(sday, reminder);
            ((POPdiary) POPdiary.POPActivity).SaveSdayReminder(calendar, sday.getId());
        }
    }

    /**
     * 새로운 알람을 생성한다.
     */
    private void CreateReminder(final Sday sday, final String reminder)
    {
        // A reminder of "0" means no alarm.
        if (reminder.equals("0")) {
            return;
        }
        final Calendar calendar = getReminderCalendar(sday, reminder);
        ((POPdiary) POPdiary.POPActivity).SaveSdayReminder(calendar, sday.getId());
    }

    /**
     * 주어진 년도를 기준으로 알람 시간을 계산한다.
     *
     * @param sday     알람 시점을 가져온다
     * @param nextYear 이 년도의 날짜로 계산한다 (음력일 경우 양력으로 변환)
     */
    private Calendar nextReminderCalendar(final Sday sday, final int nextYear)
    {
        final String reminder = sday.getSdayReminder();
        // A reminder like "3-9:00" means three days before the date at hour 9, and only the text
        // before ":" is read as the hour. The lunar field must have two "-" parts, such as "1-0"
        // for lunar without a leap month.
        final String[] rmdStr = reminder.split("-");
        final int rmDay = Integer.parseInt(rmdStr[0]);
        final int rmHour = Integer.parseInt(rmdStr[1].split(":")[0]);
        final String[] lunars = sday.getSdayLunar().split("-");
        final int isLunar = Integer.parseInt(lunars[0]);
        final int leap = Integer.parseInt(lunars[1]);
        Calendar sdayCal = calendarFromFormat(sday.getSdayDate());
        // Only the year is replaced; for lunar rows the month and day are lunar values, converted
        // for nextYear below.
        sdayCal.set(Calendar.YEAR, nextYear);
        if (isLunar == 1) {
            final String date = LunarDateUtil.formatDate(LunarDateUtil.toSolar(new SimpleDateFormat("yyyyMMdd", Locale.US).format(sdayCal.getTime()), leap), "-");
            sdayCal = calendarFromFormat(date);
        }
        // The date comes from a parsed day string, so it starts at midnight; subtracting the days
        // and setting the hour leaves the minutes at zero.
        sdayCal.add(Calendar.DATE, -rmDay);
        sdayCal.set(Calendar.HOUR_OF_DAY, rmHour);
        return sdayCal;
    }

    /**
     * 현재 년도 기준으로 알람 시간을 계산 후 만약 알람시간이 과거일 시 다음 년도로 계산한다.
     */
    private Calendar getReminderCalendar(final Sday sday, final String reminder)
    {
        final String[] rmdStr = reminder.split("-");
        final int rmDay = Integer.parseInt(rmdStr[0]);
        final int rmHour = Integer.parseInt(rmdStr[1].split(":")[0]);
        final String[] lunars = sday.getSdayLunar().split("-");
        final int isLunar = Integer.parseInt(lunars[0]);
        final int leap = Integer.parseInt(lunars[1]);
        final Calendar lunarCal = calendarFromFormat(sday.getSdayDate());
        // The current year is tried first, and the result may move one year ahead below.
        lunarCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        Calendar nextCalendar;
        if (isLunar == 1) {
            final String date = LunarDateUtil.formatDate(LunarDateUtil.toSolar(new SimpleDateFormat("yyyyMMdd", Locale.US).format(lunarCal.getTime()), leap), "-");
            nextCalendar = calendarFromFormat(date);
        }
        else {
            // Formatting and reparsing gives nextCalendar as its own calendar at midnight,
            // separate from lunarCal.
            nextCalendar = calendarFromFormat(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lunarCal.getTime()));
        }
        nextCalendar.add(Calendar.DATE, -rmDay);
        nextCalendar.set(Calendar.HOUR_OF_DAY, rmHour);

        // A negative start means the reminder time has already passed.
        final long start = nextCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (start < 0) {
            // Lunar rows advance the lunar date by a year and convert again, because the solar
            // date shifts each year; solar rows just add a year. For a 03-10 date, reminder
            // "3-9:00" and today 2025-05-01, 2025-03-07 09:00 is past, so 2026-03-07 09:00 is
            // returned.
            if (isLunar == 1) {
                lunarCal.add(Calendar.YEAR, 1);
                final String date = LunarDateUtil.formatDate(LunarDateUtil.toSolar(new SimpleDateFormat("yyyyMMdd", Locale.US).format(lunarCal.getTime()), leap), "-");
                nextCalendar = calendarFromFormat(date);
                nextCalendar.add(Calendar.DATE, -rmDay);
                nextCalendar.set(Calendar.HOUR_OF_DAY, rmHour);
            }
            else {
                nextCalendar.add(Calendar.YEAR, 1);
            }
        }
        return nextCalendar;
    }

    private Calendar calendarFromFormat(final String date)
    {
        final Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the stack trace is printed and the calendar keeps the current date
            // and time.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public void SdayDataSetChanged()
    {
        // All four collections are cleared together so no map keeps rows that were deleted or
        // changed.
        sdayArray.clear();
        sdayMap.clear();
        strMap.clear();
        solarMap.clear();
        SetSdayMap();
        for (final Sday key : (List<Sday>) sortByValue(sdayMap)) {
            sdayArray.add(key);
        }
        // sdayAdapter is null until onViewCreated runs; until then only the data is rebuilt.
        if (sdayAdapter != null) {
            sdayAdapter.notifyDataSetChanged();
            emptyViewVisibility();
        }
    }

    /**
     * 목록 데이터를 모두 비운다
     */
    public void ClearProfileSady()
    {
        // The adapter is not notified here, so the view keeps showing stale rows until a refresh.
        sdayArray.clear();
        sdayMap.clear();
        strMap.clear();
        solarMap.clear();
    }

    public void DeleteSdayData(final Sday item)
    {
        if (item != null) {
            Utils.db.deleteSday(item);
            if (isAttach()) {
                // While attached, the item must be in sdayArray as matched by equals, since an
                // index of -1 makes remove throw. Only the list loses the row; the three maps keep
                // it until the next rebuild.
                final int index = sdayArray.indexOf(item);
                sdayArray.remove(index);
                sdayAdapter.notifyItemRemoved(index);
                Utils.showToast(getContext(), getString(R.string.diary_22));
                emptyViewVisibility();
            }
            else {
                noAddedMessage();
            }
            // This runs after the list change, attached or not, so the nav icon reads the new
            // first row.
            updateSdayPOPdiary();
        }
    }

    private SpannableString setDiffYear(final Sday sday)
    {
        final SpannableString spanName;
        final String lunar = sday.getSdayLunar();
        String sdayDate = sday.getSdayDate();
        String leap = "";
        int resId = R.color.b_blue;
        // A lunar value starting with "1" gets l_red. A trailing "1" marks a leap month, and
        // calendar_29 follows the formatted date.
        if (!TextUtils.isEmpty(lunar) && lunar.startsWith("1")) {
            resId = R.color.l_red;
            if (lunar.endsWith("1")) {
                leap = getString(R.string.calendar_29);
            }
        }
        // solarMap holds "" for solar rows, so str is the label alone for them and the solar date
        // plus the label for lunar rows.
        final String str = solarMap.get(sday) + strMap.get(sday);
        // The main text is the stored date, which for lunar rows is the lunar date, while str
        // carries the converted solar one.
        if (Utils.isKoJaLanguage()) {
            spanName = generateSpannableText(ConvertDateStr(sday, sdayDate) + leap, str, ContextCompat.getColor(getContext(), resId));
        }
        else {
            spanName = generateSpannableText(ConvertDateFormat(sday, sdayDate) + leap, str, ContextCompat.getColor(getContext(), resId));
        }
        return spanName;
    }

    /**
     * resId receives a resolved colour value from ContextCompat.getColor, not a resource id.
     */
    private SpannableString generateSpannableText(final String mainText, final String AddedText, final int resId)
    {
        // Three spaces separate the texts. The colour span runs from the start to where AddedText
        // begins, covering mainText and the spaces, and AddedText is drawn at 0.8 size. indexOf
        // finds the first match, so end moves if AddedText is empty or also appears inside
        // mainText.
        final String attachedText = mainText + "   " + AddedText;
        final SpannableString spannableString = new SpannableString(attachedText);
        final int start = attachedText.indexOf(mainText);
        final int end = attachedText.indexOf(AddedText);
        spannableString.setSpan(new ForegroundColorSpan(resId), start, end, 0);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), end, attachedText.length(), 0);
        return spannableString;
    }

    private String ConvertDateStr(final Sday sday, final String date)
    {
        final String[] split = date.split("\\-");
        // isSet2 rows drop the year: 2000-03-10 becomes 03.10 instead of 2000.03.10.
        if (!isSet2(sday)) {
            return split[0] + "." + split[1] + "." + split[2];
        }
        return split[1] + "." + split[2];
    }

    private String ConvertDateFormat(final Sday sday, final String date)
    {
        final String[] split = date.split("\\-");
        // The null row passed by putLunarMap always takes the DateUtils.format branch.
        if (sday != null && isSet2(sday)) {
            return DateUtils.format6(split[0], split[1], split[2]);
        }
        return DateUtils.format(split[0], split[1], split[2], true, false);
    }

    private boolean isSet1(final Sday sday)
    {
        // Only exactly "1" counts; null, empty or any other value reads as false.
        final String set1 = sday.getSdaySet1();
        return !TextUtils.isEmpty(set1) && set1.equals("1");
    }

    private boolean isSet2(final Sday sday)
    {
        final String set2 = sday.getSdaySet2();
        return !TextUtils.isEmpty(set2) && set2.equals("1");
    }

    private boolean isAttach()
    {
        // Both checks guard the getContext and getString calls that callers make afterwards.
        return isAdded() && getActivity() != null;
    }

    private void noAddedMessage()
    {
        // The shared activity supplies the context because this fragment may be detached.
        final Activity activity = POPdiary.POPActivity;
        if (activity != null) {
            Utils.showToast(activity, activity.getString(R.string.profile_59));
        }
    }

    private class SdayRecyclerAdapter extends RecyclerView.Adapter
    {
        private SdayRecyclerAdapter()
        {
            // Stable ids come from each row's database id through getItemId.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
        {
            // The item is inflated with a null parent, so the item root's layout_ attributes are
            // not applied.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_sday_item, null);
            return new SdayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
        {
            final SdayViewHolder h = (SdayViewHolder) holder;
            final Sday sday = sdayArray.get(position);
            // The icon field stores a drawable name resolved at bind time; getIdentifier returns 0
            // when no drawable has that name.
            final int resId = getResources().getIdentifier(sday.getSdayIcon(), "drawable", getActivity().getPackageName());
            h.icon.setImageResource(resId);

            // Unboxing throws if a listed row has no sdayMap entry; SdayDataSetChanged rebuilds
            // both together.
            final int diffCount = sdayMap.get(sday);
            String str = "";
            // Days ahead show as the negative number itself, such as -5; today shows time_11;
            // positive diffs show nothing.
            if (diffCount <= -1) {
                str = str + diffCount;
            }
            else if (diffCount == 0) {
                str = getString(R.string.time_11);
            }
            h.dday.setText(str);
            // Colour bands: 0 is today, -1 to -7 orange, -8 to -30 light green and anything
            // further grey; positive diffs also land in the orange band.
            if (diffCount == 0) {
                h.dday.setBackgroundResource(R.drawable.rounded_cred_n);
            }
            else if (diffCount >= -7) {
                h.dday.setBackgroundResource(R.drawable.rounded_orange01);
            }
            else if (diffCount >= -30) {
                h.dday.setBackgroundResource(R.drawable.rounded_lgreen01);
            }
            else {
                h.dday.setBackgroundResource(R.drawable.rounded_grey_06);
            }
            h.title.setText(sday.getSdayName());
            h.date.setText(setDiffYear(sday));
            final String reminder = sday.getSdayReminder();
            if (!TextUtils.isEmpty(reminder) && !reminder.equals("0")) {
                h.reminder.setVisibility(View.VISIBLE);
            }
            else {
                h.reminder.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount()
        {
            return sdayArray.size();
        }

        public Sday getItem(final int position)
        {
            return sdayArray.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            return getItem(position).getId();
        }

        private class SdayViewHolder extends RecyclerView.ViewHolder
        {
            ImageView icon;
            ImageView reminder;
            TextView dday;
            TextView title;
            TextView date;

            private SdayViewHolder(@NonNull final View v)
            {
                super(v);
                icon = v.findViewById(R.id.profile_sday_icon);
                reminder = v.findViewById(R.id.profile_sday_reminder);
                dday = v.findViewById(R.id.profile_sday_dday);
                title = v.findViewById(R.id.profile_sday_title);
                date = v.findViewById(R.id.profile_sday_date);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        // The position is read at click time so the click maps to the current row
                        // after inserts or removals.
                        final Sday sday = sdayArray.get(getAbsoluteAdapterPosition());
                        editProfileSday(getActivity(), sday);
                    }
                });
            }
        }
    }
}
