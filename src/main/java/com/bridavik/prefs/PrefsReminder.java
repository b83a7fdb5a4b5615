/*
 * Lets the user pick reminder weekdays, AM or PM and a time on a circular dial, plus a title,
 * content and icon through PrefsReminderDialog, and schedules a daily repeating alarm from them.
 * Choices live only in the views while the screen is open. They are written to the shared
 * preferences when leaving by back or PrefsOnClick, both of which run updateReminder. mUpdateAlarm
 * collects whether anything changed, from the dialog on dismiss and from comparing the views with
 * stored values. The alarm is rebuilt only on a change, or cancelled when no day is chosen.
 */
package com.bridavik.prefs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.alarm.AlarmReceiver;
import com.bridavik.lib.CircleAlarmTimerView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.Calendar;

public class PrefsReminder extends BaseActivity {

    /**
     * One day in milliseconds (86,400,000), passed as the alarm repeat interval.
     */
    private static final long mRepeatTime = 1000 * 60 * 60 * 24;

    /**
     * Becomes true once any reminder setting differs from what was stored and is never reset
     * during the activity, so an edit in the dialog alone still forces rescheduling.
     */
    private boolean mUpdateAlarm = false;

    private CircleAlarmTimerView circleAlarmTimerView;
    private PrefsReminderDialog reminderDialog;

    private TextView toggleSun;
    private TextView toggleMon;
    private TextView toggleTue;
    private TextView toggleWed;
    private TextView toggleThu;
    private TextView toggleFri;
    private TextView toggleSat;
    private TextView toggleAm;
    private TextView togglePm;

    private View.OnClickListener reminderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reminder_more:
                    reminderDialog = new PrefsReminderDialog(PrefsReminder.this);
                    // A new dialog is built per click; on dismiss its edits are saved and its
                    // change flag is merged in only while no change was seen yet, so an earlier
                    // true is never lost.
                    reminderDialog.setOnDismissListener(dialog -> {
                        reminderDialog.saveAlarmData();
                        if (!mUpdateAlarm) {
                            mUpdateAlarm = reminderDialog.isUpdateAlarm();
                        }
                    });
                    reminderDialog.show();
                    break;
            }
        }
    };

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.toggle_am:
                    // Clicking the half that is already selected does nothing; otherwise the dial
                    // switches to the new half and redraws.
                    if (!toggleAm.isSelected()) {
                        setToggleAmPm(false);
                        circleAlarmTimerView.currentPm(false);
                        circleAlarmTimerView.InvalidateTime();
                    }
                    break;
                case R.id.toggle_pm:
                    if (!togglePm.isSelected()) {
                        setToggleAmPm(true);
                        circleAlarmTimerView.currentPm(true);
                        circleAlarmTimerView.InvalidateTime();
                    }
                    break;
                default:
                    // Any other clicked view is a weekday circle: its selection flips, selected
                    // days get light text on a filled grey circle, and unselected days return to a
                    // grey ring with red text for Sunday, blue for Saturday and the default colour
                    // otherwise.
                    if (view instanceof TextView) {
                        view.setSelected(!view.isSelected());
                        if (view.isSelected()) {
                            ((TextView) view).setTextColor(ContextCompat.getColor(PrefsReminder.this, R.color.white_black));
                            view.setBackgroundResource(R.drawable.circle_grey_07);
                        } else {
                            switch (view.getId()) {
                                case R.id.toggle_sun:
                                    ((TextView) view).setTextColor(ContextCompat.getColor(PrefsReminder.this, R.color.red_c));
                                    break;
                                case R.id.toggle_sat:
                                    ((TextView) view).setTextColor(ContextCompat.getColor(PrefsReminder.this, R.color.blue_c));
                                    break;
                                default:
                                    ((TextView) view).setTextColor(ContextCompat.getColor(PrefsReminder.this, R.color.black_01));
                                    break;
                            }
                            view.setBackgroundResource(R.drawable.ring_icon_grey);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_reminder);

        initToolbar();

        toggleSun = (TextView) findViewById(R.id.toggle_sun);
        toggleMon = (TextView) findViewById(R.id.toggle_mon);
        toggleTue = (TextView) findViewById(R.id.toggle_tue);
        toggleWed = (TextView) findViewById(R.id.toggle_wed);
        toggleThu = (TextView) findViewById(R.id.toggle_thu);
        toggleFri = (TextView) findViewById(R.id.toggle_fri);
        toggleSat = (TextView) findViewById(R.id.toggle_sat);
        toggleAm = (TextView) findViewById(R.id.toggle_am);
        togglePm = (TextView) findViewById(R.id.toggle_pm);

        // Slot 0 is left empty so index i lines up with preference key reminder_i, 1 for Sunday
        // through 7 for Saturday.
        TextView[] toggleArray = {null, toggleSun, toggleMon, toggleTue, toggleWed, toggleThu, toggleFri, toggleSat};
        for (int i = 1; i < toggleArray.length; i++) {
            toggleArray[i].setOnClickListener(toggleListener);
            toggleArray[i].setSelected(Utils.pref.getBoolean("reminder_" + i, false));

            if (toggleArray[i].isSelected()) {
                toggleArray[i].setTextColor(ContextCompat.getColor(PrefsReminder.this, R.color.white));
                toggleArray[i].setBackgroundResource(R.drawable.circle_grey_07);
            }
        }

        // AM/PM is restored before the dial is set up, because the dial takes its PM state from
        // togglePm below.
        boolean currentPm = Utils.pref.getBoolean("reminder_pm", false);
        setToggleAmPm(currentPm);
        togglePm.setOnClickListener(toggleListener);
        toggleAm.setOnClickListener(toggleListener);

        ((TextView) findViewById(R.id.reminder_more)).setOnClickListener(reminderListener);

        circleAlarmTimerView = (CircleAlarmTimerView) findViewById(R.id.circle_timerview);
        // The stored dial value defaults to 0 when no reminder has been saved.
        circleAlarmTimerView.initCurrentRadian(Utils.pref.getInt("reminder_time", 0));
        circleAlarmTimerView.currentPm(togglePm.isSelected());
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_64);
    }

    private void setToggleAmPm(boolean isPm) {
        togglePm.setSelected(isPm);
        toggleAm.setSelected(!isPm);
    }

    private void updateReminder() {

        // Same 1-to-7 layout as toggleArray, with slot 0 unused.
        boolean[] dayBooleanArray = {false, toggleSun.isSelected(), toggleMon.isSelected(),
                toggleTue.isSelected(), toggleWed.isSelected(), toggleThu.isSelected(),
                toggleFri.isSelected(), toggleSat.isSelected()};

        boolean amPm = togglePm.isSelected();
        int timer = circleAlarmTimerView.getCurrentTime();

        // Day changes are checked first, then AM/PM and the dial value, each only while no change
        // has been found yet.
        if (!mUpdateAlarm) {
            for (int i = 1; i < dayBooleanArray.length; i++) {
                if (dayBooleanArray[i] != Utils.pref.getBoolean("reminder_" + i, false)) {
                    mUpdateAlarm = true;
                    break;
                }
            }
        }

        if (!mUpdateAlarm) {
            if (amPm != Utils.pref.getBoolean("reminder_pm", false) || timer != Utils.pref.getInt("reminder_time", 0)) {
                mUpdateAlarm = true;
            }
        }

        // Values are always written back, even when unchanged, before the alarm is touched.
        for (int i = 1; i < dayBooleanArray.length; i++) {
            Utils.edit.putBoolean("reminder_" + i, dayBooleanArray[i]);
        }
        Utils.edit.putBoolean("reminder_pm", amPm);
        Utils.edit.putInt("reminder_time", timer);
        Utils.edit.commit();

        boolean reminderOn = false;
        int length = dayBooleanArray.length;
        for (int i = 1; i < length; i++) {
            if (dayBooleanArray[i]) {
                reminderOn = true;
                break;
            }
        }

        // With no day selected, the alarm with id 0 is cancelled whether or not anything changed;
        // with days selected, an unchanged setup leaves the existing alarm as it is.
        if (!reminderOn) {
            new AlarmReceiver().cancelAlarm(getApplicationContext(), 0);
        } else {
            if (mUpdateAlarm) {
                // The old alarm is cancelled first, then set again from the next matching time
                // with a one-day repeat.
                new AlarmReceiver().cancelAlarm(getApplicationContext(), 0);
                Calendar nextNotifyTime = getAlarmCalendar(amPm, timer);
                new AlarmReceiver().setRepeatAlarm(getApplicationContext(), nextNotifyTime, 0, mRepeatTime);
            }
        }
    }

    /**
     * Converts the dial value to a clock time at 150 units per hour: 400 gives hour 2 with 100
     * left, so minute 40, or 14:40 when PM; if that time today has passed, the next day is used,
     * so at 15:00 the result is 14:40 tomorrow.
     */
    private Calendar getAlarmCalendar(boolean amPm, int timer) {

        int rest = timer;
        int hour = rest / 150;
        rest -= 150 * hour;
        if (amPm) {
            hour += 12;
        }
        // 10 * rest / 25 maps the 150 units of an hour onto 60 minutes with truncation, so 149
        // gives 59.
        int minute = (10 * rest) / 25;

        Calendar nextNotifyTime = Calendar.getInstance();
        nextNotifyTime.set(Calendar.HOUR_OF_DAY, hour);
        nextNotifyTime.set(Calendar.MINUTE, minute);
        nextNotifyTime.set(Calendar.SECOND, 0);

        if (nextNotifyTime.getTimeInMillis() < System.currentTimeMillis()) {
            nextNotifyTime.add(Calendar.DATE, 1);
        }

        return nextNotifyTime;
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute calls; it saves and
     * closes just like back.
     */
    public void PrefsOnClick(View view) {
        nfinish();
    }

    private void nfinish() {
        // Settings are saved and the alarm updated before finish, so both exit paths persist the
        // screen's choices.
        updateReminder();
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    public void onBackPressed() {
        nfinish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.onResumeLockState(this);
    }
}
