/*
 * Edits the reminder schedule: weekday toggles, an AM/PM pair, a circular time picker, and a
 * "more" link that opens ReminderDialog. The screen's state is loaded from shared preferences in
 * onCreate, but nothing is written until back, by key or by toolbar, calls updateReminder. That
 * method saves every value and then either cancels alarm 0, when no weekday is selected, or
 * cancels it and sets a daily repeating alarm when anything changed. mUpdateAlarm gathers changes
 * from the dialog and from comparing against the stored values.
 */
package com.bridavik.settings;

import android.app.AlarmManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.alarm.AlarmReceiver;
import com.bridavik.lib.CircleAlarmTimerView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.Calendar;

public class ReminderSettings extends BaseActivity {
    private TextView toggleSun, toggleMon, toggleTue, toggleWed, toggleThu, toggleFri, toggleSat, toggleAm, togglePm;
    /**
     * The alarm repeats every day. The weekday flags only decide here whether any alarm is set at
     * all.
     */
    private static final long mRepeatTime = AlarmManager.INTERVAL_DAY;
    /**
     * Once true it is never lowered. It can be raised by the dialog's dismiss handler or by the
     * comparison in updateReminder.
     */
    private boolean mUpdateAlarm = false;
    private ReminderDialog reminderDialog;
    private CircleAlarmTimerView circleAlarmTimerView;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_reminder);

        initToolbar();

        toggleSun = findViewById(R.id.toggle_sun);
        toggleMon = findViewById(R.id.toggle_mon);
        toggleTue = findViewById(R.id.toggle_tue);
        toggleWed = findViewById(R.id.toggle_wed);
        toggleThu = findViewById(R.id.toggle_thu);
        toggleFri = findViewById(R.id.toggle_fri);
        toggleSat = findViewById(R.id.toggle_sat);
        toggleAm = findViewById(R.id.toggle_am);
        togglePm = findViewById(R.id.toggle_pm);

        // Index 0 is left null so that indices 1 to 7 line up with Calendar.SUNDAY to
        // Calendar.SATURDAY and with the keys reminder_1 to reminder_7.
        TextView[] toggleDays = {null, toggleSun, toggleMon, toggleTue, toggleWed, toggleThu, toggleFri, toggleSat};

        for (int i = 1; i < toggleDays.length; i++) {
            TextView toggle = toggleDays[i];
            toggle.setOnClickListener(toggleListener);
            // Only selected days are restyled; unselected days keep the look from the layout.
            toggle.setSelected(Utils.pref.getBoolean("reminder_" + i, false));
            if (toggle.isSelected()) {
                toggle.setTextColor(ContextCompat.getColor(this, R.color.white_black));
                toggle.setBackgroundResource(R.drawable.circle_grey_07);
            }
        }

        // init alarm pm
        setToggleAmPm(Utils.pref.getBoolean("reminder_pm", false));
        // Both buttons share toggleListener, which ignores a click on the side that is already
        // selected.
        togglePm.setOnClickListener(toggleListener);
        toggleAm.setOnClickListener(toggleListener);

        // init alarm more
        TextView more = findViewById(R.id.reminder_more);
        more.setOnClickListener(reminderListener);

        //Clock Setting
        circleAlarmTimerView = findViewById(R.id.circle_timerview);
        // The stored value is the picker's own time value, read back through getCurrentTime, with
        // a default of 0.
        circleAlarmTimerView.initCurrentRadian(Utils.pref.getInt("reminder_time", 0));
        circleAlarmTimerView.currentPm(togglePm.isSelected());

        backPressedCallback();
    }

    /**
     * A new dialog is created on each click. Its dismiss handler saves the dialog's fields and
     * carries a change into mUpdateAlarm.
     */
    private View.OnClickListener reminderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.reminder_more) {
                reminderDialog = new ReminderDialog(ReminderSettings.this);
                reminderDialog.setOnDismissListener(dialog -> {
                    reminderDialog.saveAlarmData();
                    if (!mUpdateAlarm) mUpdateAlarm = reminderDialog.isUpdateAlarm();
                });
                reminderDialog.show();
            }
        }
    };

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(ReminderSettings.this,  R.string.setting_64);
    }

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.toggle_am) {
                if (!toggleAm.isSelected()) {
                    setToggleAmPm(false);
                    circleAlarmTimerView.currentPm(false);
                    // The picker is told the new half of the day and redrawn; the time value
                    // itself is not changed here.
                    circleAlarmTimerView.InvalidateTime();
                }
            } else if (id == R.id.toggle_pm) {
                if (!togglePm.isSelected()) {
                    setToggleAmPm(true);
                    circleAlarmTimerView.currentPm(true);
                    circleAlarmTimerView.InvalidateTime();
                }
            } else if (v instanceof TextView) {
                // Any other TextView using this listener is a weekday toggle, and a click flips
                // its selection.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    ((TextView) v).setTextColor(ContextCompat.getColor(ReminderSettings.this, R.color.white_black));
                    v.setBackgroundResource(R.drawable.circle_grey_07);
                } else {
                    // Deselected days go back to their ring style: Sunday red, Saturday blue, and
                    // all other days black.
                    switch (v.getId()) {
                        case R.id.toggle_sun:
                            ((TextView) v).setTextColor(ContextCompat.getColor(ReminderSettings.this, R.color.red_c));
                            break;
                        case R.id.toggle_sat:
                            ((TextView) v).setTextColor(ContextCompat.getColor(ReminderSettings.this, R.color.blue_c));
                            break;
                        default:
                            ((TextView) v).setTextColor(ContextCompat.getColor(ReminderSettings.this, R.color.black_01));
                            break;
                    }
                    v.setBackgroundResource(R.drawable.ring_icon_grey);
                }
            }
        }
    };

    private void setToggleAmPm(boolean pm) {
        togglePm.setSelected(pm);
        toggleAm.setSelected(!pm);
    }

    private void updateReminder() {
        // init - reminder weekday
        boolean[] weekdayToggle = {false, false, false, false, false, false, false, false};
        weekdayToggle[1] = toggleSun.isSelected(); // sunday
        weekdayToggle[2] = toggleMon.isSelected(); // monday
        weekdayToggle[3] = toggleTue.isSelected(); // tuesday
        weekdayToggle[4] = toggleWed.isSelected(); // wednesday
        weekdayToggle[5] = toggleThu.isSelected(); // thursday
        weekdayToggle[6] = toggleFri.isSelected(); // friday
        weekdayToggle[7] = toggleSat.isSelected(); // saturday

        // init - reminder am pm
        boolean weekdayPm = togglePm.isSelected();
        // init - reminder time
        int currentRadian = circleAlarmTimerView.getCurrentTime();

        // reminder changed check
        if(!mUpdateAlarm) {
            // The comparison runs against the stored values before they are overwritten below, so
            // the order of these steps matters.
            for (int i = 1; i < weekdayToggle.length; i++) {
                if (weekdayToggle[i] != Utils.pref.getBoolean("reminder_" + i, false)) {
                    mUpdateAlarm = true;
                    break;
                }
            }
        }

        if (!mUpdateAlarm) {
            if (weekdayPm != Utils.pref.getBoolean("reminder_pm", false) || currentRadian != Utils.pref.getInt("reminder_time", 0)) {
                mUpdateAlarm = true;
            }
        }

        // All values are written every time, even when nothing changed.
        for (int i = 1; i < weekdayToggle.length; i++) {
            Utils.edit.putBoolean("reminder_" + i, weekdayToggle[i]);
        }

        Utils.edit.putBoolean("reminder_pm", weekdayPm);
        Utils.edit.putInt("reminder_time", currentRadian);
        Utils.edit.commit();

        boolean weekdayTrue = false;
        for (int i = 1; i < weekdayToggle.length; i++) {
            if (weekdayToggle[i]) {
                weekdayTrue = true;
                break;
            }
        }

        // When no day is selected, the alarm is cancelled even if nothing else changed.
        if (!weekdayTrue) {
            new AlarmReceiver().cancelAlarm(getApplicationContext(), 0);
        } else {
            if (mUpdateAlarm) {
                // alarm
                new AlarmReceiver().cancelAlarm(getApplicationContext(), 0);
                Calendar date = getAlarmCalendar(weekdayPm, currentRadian);
                new AlarmReceiver().setRepeatAlarm(getApplicationContext(), date, 0, mRepeatTime);
            }
        }
    }

    // 설정된 시간으로 Calendar Set
    private Calendar getAlarmCalendar(boolean pm, int radian) {
        // 150 units make an hour and 2.5 units a minute. Example: 1000 in AM gives hour 6,
        // remainder 100, 100*10/25 = 40, so 06:40. With PM, hour 18 and the same remainder give
        // 18:40.
        int hour = radian / 150;
        if(pm) hour += 12;
        int minutes = (radian - (hour - (pm ? 12 : 0)) * 150) * 10 / 25;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        long currentTime = calendar.getTimeInMillis();
        // if alarm time has passed, set the alarm for the next day
        if(currentTime < System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    /**
     * Same path as the back key, so the toolbar button also saves.
     */
    public void PrefsOnClick(View v) { backAction(); }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // backbutton Callback 등록
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { backAction(); }
        });
    }

    /**
     * updateReminder must run before finish so the settings are saved and the alarm is rescheduled
     * while the views still hold the user's choices.
     */
    private void backAction() {
        updateReminder();
        finish();
    }
}
