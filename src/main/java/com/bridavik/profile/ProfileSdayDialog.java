/*
 * Shows a full-screen dialog for editing one Sday record, or for adding new ones when the record
 * passed in is null, and hands the result to the hosting POPdiary activity. onCreate wires the
 * views, and initSdayData copies the record into the form while keeping the original values in the
 * old_* fields. The picker dialogs write the chosen date, lunar flags and reminder back into the
 * views. SetSdayData later parses the date back out of the displayed text, so sDateFormat and
 * every parser below must agree on part order and the " / " separator. Lunar and leap state is
 * kept only as the visibility of s_lunar and s_leap.
 */
package com.bridavik.profile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SdayReminderDialog;
import com.bridavik.helper.SoftKeyboardDetector;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.Calendar;

/**
 * A null sday puts the dialog in add mode: the add button shows, delete is hidden, and each save
 * creates a new record.
 */
public class ProfileSdayDialog extends Dialog {
    private Activity activity;

    /**
     * Record being edited, or null in add mode; also the key passed to the activity's save and
     * delete calls.
     */
    private Sday sday;

    private TextView s_title;
    private TableLayout s_table;
    private EditText s_name;
    private TextView s_lunar, s_leap, s_date;
    private TextView s_reminder;
    private ImageView s_reminder_icon;
    private FrameLayout s_add_frame;
    private TextView s_add;
    private LinearLayout s_ll;
    private CheckBox s_set1, s_set2;
    private ImageView s_delete;

    private CustomDialog mCustomDialog;
    private GregorianLunarPickerDialog lunarPickerDialog;
    private SdayReminderDialog reminderDialog;

    /**
     * The old_* values are the record's originals, normalised to the same strings SetSdayData
     * builds, so an unchanged form compares equal and nothing is saved; selectedIcon tracks the
     * icon currently highlighted in the table.
     */
    private String selectedIcon = "", old_icon = "", old_name = "", old_date = "", old_lunar = "", old_reminder = "";
    private String old_set1 = "", old_set2 = "";
    /**
     * Current reminder value; "0" means no reminder, otherwise it is whatever
     * SdayReminderDialog.getReminderData returned or the stored value.
     */
    private String sRemider;
    /**
     * Set once any new record has been saved, so the caller can tell after dismissal whether the
     * list grew.
     */
    private boolean isAdd = false;

    /**
     * The activity must be a POPdiary, because the save and delete paths cast it to that class.
     */
    public ProfileSdayDialog(Activity activity, Sday sday) {
        super(activity, R.style.MaterialTranslucent);
        this.activity = activity;
        this.sday = sday;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialisation order matters: Utils must load the language and date format before
        // initSdayData formats the date, and views must be found before the keyboard detector and
        // the data setup touch them.
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        ThemeUtils.transparentStatusBar(POPdiary.POPActivity);
        setContentView(R.layout.profile_sday_dialog);
        Window window = getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimationSlideUp;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initUtils();
        findViews();
        setupSoftKeyboardDetector();
        initSdayData();
    }

    private void initUtils() {
        Utils.getLanguage(activity);
        Utils.initDateTimeFormat(activity);
    }

    /**
     * Only the views touched outside this method are kept in fields; close, save and the row
     * layouts are needed just to attach the shared listener.
     */
    private void findViews() {
        s_title = findViewById(R.id.profile_sday_title);
        ImageView s_close = findViewById(R.id.profile_sday_close);
        ImageView s_save = findViewById(R.id.profile_sday_save);
        s_table = findViewById(R.id.profile_sday_table);

        s_name = findViewById(R.id.profile_sday_name);
        s_lunar = findViewById(R.id.profile_sday_lunar);
        s_leap = findViewById(R.id.profile_sday_leap);
        s_date = findViewById(R.id.profile_sday_date);
        s_set1 = findViewById(R.id.profile_sday_check1);
        s_set2 = findViewById(R.id.profile_sday_check2);
        s_reminder = findViewById(R.id.profile_sday_reminder);
        s_reminder_icon = findViewById(R.id.profile_sday_reminder_icon);
        s_delete = findViewById(R.id.profile_sday_delete);

        s_add_frame = findViewById(R.id.profile_sday_add_frame);
        s_add = findViewById(R.id.profile_sday_add);
        s_ll = findViewById(R.id.profile_sday_ll);

        RelativeLayout s_date_layout = findViewById(R.id.profile_sday_date_layout);
        RelativeLayout s_reminder_layout = findViewById(R.id.profile_sday_reminder_layout);
        RelativeLayout s_set1_layout = findViewById(R.id.profile_sday_set1_layout);
        RelativeLayout s_set2_layout = findViewById(R.id.profile_sday_set2_layout);

        s_date_layout.setOnClickListener(sDayListener);
        s_reminder_layout.setOnClickListener(sDayListener);
        s_set1_layout.setOnClickListener(sDayListener);
        s_set2_layout.setOnClickListener(sDayListener);
        s_close.setOnClickListener(sDayListener);
        s_save.setOnClickListener(sDayListener);
        s_delete.setOnClickListener(sDayListener);
        s_add.setOnClickListener(sDayListener);
    }
    /**
     * One listener serves every clickable row and button, dispatching on the view id.
     */
    private View.OnClickListener sDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_sday_date_layout:
                    showLunarPickerDialog();
                    break;

                case R.id.profile_sday_set1_layout:
                    s_set1.setChecked(!s_set1.isChecked());
                    break;

                case R.id.profile_sday_set2_layout:
                    s_set2.setChecked(!s_set2.isChecked());
                    break;

                case R.id.profile_sday_reminder_layout:
                    // The reminder picker opens only when the notification permission check
                    // passes; otherwise the click does nothing here.
                    if (PermissionUtils.checkNotificationPermission(activity, 0)) {
                        showReminderDialog();
                    }
                    break;

                case R.id.profile_sday_close:
                    dismiss();
                    break;

                case R.id.profile_sday_save:
                    // Save validates, stores and closes, while the add button further down stores
                    // and then clears the form for another entry.
                    SetSdayData(true);
                    break;

                case R.id.profile_sday_delete:
                    // Delete exists only for an existing record and asks for confirmation first;
                    // the actual removal happens in deleteClickListener.
                    if (sday != null) {
                        String msg = String.format(activity.getString(R.string.profile_21), sday.getSdayName());
                        mCustomDialog = new CustomDialog(activity,
                                activity.getString(R.string.profile_20),
                                msg,
                                activity.getString(R.string.dialog_05),
                                activity.getString(R.string.dialog_01),
                                deleteClickListener,
                                dismissClickListener);
                        mCustomDialog.show();
                    }
                    break;

                case R.id.profile_sday_add:
                    SetSdayData(false);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Closes only the confirmation dialog, leaving this editor open.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };
    /**
     * Closes the confirmation, asks the activity to delete the record, then closes this editor
     * too.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
            ((POPdiary)activity).DeleteSdayData(sday);
            dismiss();
        }
    };

    /**
     * Adds an invisible detector view over the content and uses its callbacks to hide the bottom
     * delete or add controls while the soft keyboard is up, since the window resizes for input.
     */
    private void setupSoftKeyboardDetector() {
        SoftKeyboardDetector detector = new SoftKeyboardDetector(activity);
        addContentView(detector, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Which control is hidden depends on the mode: delete for an existing record, the add
        // frame in add mode.
        detector.setOnShownKeyboard(() -> {
            if (sday != null) {
                s_delete.setVisibility(View.GONE);
            } else {
                s_add_frame.setVisibility(View.GONE);
            }
        });

        detector.setOnHiddenKeyboard(() -> {
            if (sday != null) {
                s_delete.setVisibility(View.VISIBLE);
            } else {
                s_add_frame.setVisibility(View.VISIBLE);
            }
            // Moving focus to the layout takes it off the name field once the keyboard closes.
            s_ll.requestFocus();
        });
    }

    /**
     * Loads the record into the form, or sets up a blank form for today's date in add mode, then
     * selects the icon and writes the date text.
     */
    private void initSdayData() {
        if (sday != null) {
            old_icon = sday.getSdayIcon();
            old_name = sday.getSdayName();
            old_date = sday.getSdayDate();
            old_lunar = sday.getSdayLunar();

            // The cursor is placed after the existing name so typing appends to it.
            if (!TextUtils.isEmpty(old_name)) {
                s_name.setText(old_name);
                s_name.setSelection(s_name.length());
            }
            if (!TextUtils.isEmpty(old_lunar)) {
                // Lunar flags are stored as "lunar-leap", each 0 or 1; "1-1" shows both the lunar
                // and leap markers, "1-0" only the lunar marker, and a first value other than 1
                // falls back to the solar look.
                String[] lunar = old_lunar.split("\\-");
                int lunar_01 = Integer.parseInt(lunar[0]);
                int lunar_02 = Integer.parseInt(lunar[1]);
                if (lunar_01 == 1) {
                    s_date.setTextColor(ContextCompat.getColor(activity, R.color.lunar_color));
                    s_lunar.setVisibility(View.VISIBLE);
                    if (lunar_02 == 1) {
                        s_leap.setVisibility(View.VISIBLE);
                    } else {
                        s_leap.setVisibility(View.GONE);
                    }
                } else {
                    initSolarDate();
                }
            } else {
                // An empty value is normalised to "0-0", the same string SetSdayData produces for
                // a solar date, so an untouched record is not treated as changed.
                old_lunar = "0-0";
                initSolarDate();
            }

            s_title.setText(activity.getResources().getString(R.string.profile_18));
            s_delete.setVisibility(View.VISIBLE);
            s_add.setVisibility(View.GONE);

            // Missing checkbox flags become "0" for the same reason: the comparison on save uses
            // these strings.
            old_set1 = sday.getSdaySet1();
            if (TextUtils.isEmpty(old_set1)) {
                old_set1 = "0";
            }
            s_set1.setChecked(old_set1.equals("1"));

            old_set2 = sday.getSdaySet2();
            if (TextUtils.isEmpty(old_set2)) {
                old_set2 = "0";
            }
            s_set2.setChecked(old_set2.equals("1"));

            old_reminder = sday.getSdayReminder();
            if (TextUtils.isEmpty(old_reminder)) {
                old_reminder = "0";
            }
            // A reminder of "0" keeps the default layout; any other value is shown as text built
            // by getReminderString.
            if (!old_reminder.equals("0")) {
                setReminderLayout();
                s_reminder.setText(getReminderString());
            }

            // The working reminder starts as the stored one, so saving without touching it leaves
            // it equal to old_reminder.
            sRemider = old_reminder;
        } else {
            // Add mode: old_icon is still empty here, so no icon is preselected and the user must
            // pick one before saving.
            initSolarDate();
            s_title.setText(activity.getResources().getString(R.string.profile_19));
            s_delete.setVisibility(View.GONE);
            s_add.setVisibility(View.VISIBLE);
            sRemider = "0";
        }
        initSdayIcon(old_icon);
        initDate();
    }
    /**
     * Resets the date row to the solar look by colouring it and hiding both lunar markers.
     */
    private void initSolarDate() {
        s_date.setTextColor(ContextCompat.getColor(activity, R.color.c_blue));
        s_lunar.setVisibility(View.GONE);
        s_leap.setVisibility(View.GONE);
    }
    /**
     * Writes the stored date into the date row, or today's date when none is stored, using the
     * locale-dependent layout of sDateFormat.
     */
    private void initDate() {
        if (!TextUtils.isEmpty(old_date)) {
            String[] akaDate = old_date.split("\\-");
            int year = Integer.parseInt(akaDate[0]);
            int month = Integer.parseInt(akaDate[1]);
            int day = Integer.parseInt(akaDate[2]);
            // When the second option is set the record was saved with the placeholder year 1900,
            // so the current year is shown in its place.
            if (old_set2.equals("1")) {
                year = Calendar.getInstance().get(Calendar.YEAR);
            }
            s_date.setText(sDateFormat(year, month, day));
        } else {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added to get the 1 to 12 value the rest of the
            // dialog uses.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            s_date.setText(sDateFormat(year, month, day));
        }
    }

    /**
     * Highlights the icon whose view tag equals the given value, then gives every icon in the
     * table a click handler for choosing a different one.
     */
    private void initSdayIcon(String icon) {
        selectedIcon = icon;

        if (!TextUtils.isEmpty(selectedIcon)) {
            // Scans rows, and the image views within them, comparing each tag with the wanted
            // icon.
            int row_count = s_table.getChildCount();
            for (int i = 0; i < row_count; i++) {
                View childView = s_table.getChildAt(i);

                if (childView instanceof TableRow) {
                    TableRow tableRow = (TableRow) childView;
                    int col_count = tableRow.getChildCount();
                    for (int j = 0; j < col_count; j++) {
                        View view = tableRow.getChildAt(j);
                        if (view instanceof ImageView) {
                            ImageView mImageView = (ImageView) view;
                            String tag = mImageView.getTag().toString();
                            if (tag.equals(selectedIcon)) {
                                mImageView.setSelected(true);
                                // Zeroing the row count together with the break stops both loops
                                // at the first match.
                                row_count = 0;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The handlers are attached in a separate pass so every icon gets one even after the
        // search above stopped early.
        int row_count = s_table.getChildCount();
        for (int i = 0; i < row_count; i++) {
            View childView = s_table.getChildAt(i);

            if (childView instanceof TableRow) {
                TableRow tableRow = (TableRow) childView;
                int col_count = tableRow.getChildCount();
                for (int j = 0; j < col_count; j++) {
                    View view = tableRow.getChildAt(j);
                    if (view instanceof ImageView) {
                        ImageView mImageView = (ImageView) view;
                        // A click clears the selection from every icon, then selects the clicked
                        // one and stores its tag as selectedIcon, so at most one icon is
                        // highlighted at a time.
                        mImageView.setOnClickListener(view1 -> {
                            int row_count1 = s_table.getChildCount();
                            for (int k1 = 0; k1 < row_count1; k1++) {
                                View childView1 = s_table.getChildAt(k1);

                                if (childView1 instanceof TableRow) {
                                    TableRow tableRow1 = (TableRow) childView1;
                                    int col_count1 = tableRow1.getChildCount();
                                    for (int k2 = 0; k2 < col_count1; k2++) {
                                        View view2 = tableRow1.getChildAt(k2);
                                        if (view2 instanceof ImageView) {
                                            ImageView iv = (ImageView)view2;
                                            if (iv.isSelected()) {
                                                iv.setSelected(false);
                                            }
                                        }
                                    }
                                }
                            }
                            ImageView mIV = (ImageView) view1;
                            mIV.setSelected(true);
                            selectedIcon = mIV.getTag().toString();
                        });
                    }
                }
            }
        }
    }
    /**
     * Builds the displayed date with " / " between the parts: year first for Korean or Japanese
     * and for yyMMdd, day first for ddMMyy and ddMMMyy, month first otherwise. For example month
     * 3, day 7 under MMddyy gives "3 / 7 / " followed by the year.
     */
    private String sDateFormat(int year, int month, int day) {
        String dateString;
        if (Utils.isKoJaLanguage()) {
            dateString = year + " / " + month + " / " + day;
        } else {
            switch (Utils.dateFormat) {
                case "ddMMyy":
                case "ddMMMyy":
                    dateString = day + " / " + month + " / " + year;
                    break;
                case "yyMMdd":
                    dateString = year + " / " + month + " / " + day;
                    break;
                case "MMddyy":
                default:
                    dateString = month + " / " + day + " / " + year;
                    break;
            }
        }
        return dateString;
    }
    /**
     * Turns the stored reminder, a day count and a time joined by "-", into display text; it reads
     * old_reminder, not the working value, and only the hour before ":" is parsed.
     */
    public String getReminderString() {
        String[] reminderArray = old_reminder.split("-");
        String[] timeArray = reminderArray[1].split(":");

        int time = Integer.parseInt(timeArray[0]);
        int day = Integer.parseInt(reminderArray[0]);

        String hour;
        // Converts to a 12-hour figure: hour 14 shows 2 and hour 12 stays 12, while hour 9 shows 9
        // with the string chosen below for hours under 12.
        if (time < 13) {
            hour = String.valueOf(time);
        } else {
            hour = String.valueOf(time - 12);
        }

        String aop;
        if (time < 12) {
            aop = activity.getString(R.string.time_06);
        } else {
            aop = activity.getString(R.string.time_07);
        }

        String mReminder;
        // Day 0 uses a string without a day count; otherwise the count fills the first
        // placeholder, for example "3-14:00" formats 3, then hour 2 and the afternoon string.
        // Korean and Japanese put the period string before the hour.
        if (day == 0) {
            if (Utils.isKoJaLanguage()) {
                mReminder = String.format(activity.getString(R.string.profile_69), aop, Integer.parseInt(hour));
            } else {
                mReminder = String.format(activity.getString(R.string.profile_69), Integer.parseInt(hour), aop);
            }
        } else {
            if (Utils.isKoJaLanguage()) {
                mReminder = String.format(activity.getString(R.string.profile_68), day, aop, Integer.parseInt(hour));
            } else {
                mReminder = String.format(activity.getString(R.string.profile_68), day, Integer.parseInt(hour), aop);
            }
        }
        return mReminder;
    }

    /**
     * The picker is created once and reused; the dismiss listener is replaced on each opening and
     * copies the picked values into the date row and both lunar markers only when the picker
     * reports it finished.
     */
    private void showLunarPickerDialog() {
        if (lunarPickerDialog == null) {
            lunarPickerDialog = new GregorianLunarPickerDialog(activity);
        }
        lunarPickerDialog.setOnDismissListener((dialogInterface) -> {
            if (lunarPickerDialog.isDone()) {
                lunarPickerDialog.SetPickerData(s_lunar, s_leap, s_date);
            }
        });
        lunarPickerDialog.show();
        // The picker is shown first and then given the current date and lunar state read back from
        // the views.
        initPickerCalendar(s_date.getText().toString());
    }

    /**
     * Reverses sDateFormat: the text is split on " / " and the parts are taken in the order the
     * current language and format placed them.
     */
    private void initPickerCalendar(String strDate) {
        final String[] actDate = strDate.split("\\s\\/\\s");

        int pickerYear, pickerMonth, pickerDate;
        if (Utils.isKoJaLanguage()) {
            pickerYear = Integer.parseInt(actDate[0]);
            pickerMonth = Integer.parseInt(actDate[1]);
            pickerDate = Integer.parseInt(actDate[2]);
        } else {
            switch (Utils.dateFormat) {
                case "ddMMyy":
                case "ddMMMyy":
                    pickerYear = Integer.parseInt(actDate[2]);
                    pickerMonth = Integer.parseInt(actDate[1]);
                    pickerDate = Integer.parseInt(actDate[0]);
                    break;
                case "yyMMdd":
                    pickerYear = Integer.parseInt(actDate[0]);
                    pickerMonth = Integer.parseInt(actDate[1]);
                    pickerDate = Integer.parseInt(actDate[2]);
                    break;
                case "MMddyy":
                default:
                    pickerYear = Integer.parseInt(actDate[2]);
                    pickerMonth = Integer.parseInt(actDate[0]);
                    pickerDate = Integer.parseInt(actDate[1]);
                    break;
            }
        }

        // The lunar and leap flags come from the marker visibility: a hidden lunar marker means
        // solar, which also forces leap to 0.
        int isLunar, isLeap;
        if (s_lunar.getVisibility() == View.GONE) {
            isLunar = 0;
            isLeap = 0;
        } else if (s_leap.getVisibility() != View.GONE) {
            isLunar = 1;
            isLeap = 1;
        } else {
            isLunar = 1;
            isLeap = 0;
        }

        lunarPickerDialog.initCalendar(isLunar, isLeap, pickerYear, pickerMonth, pickerDate);
    }

    /**
     * Opens the reminder picker, reusing one instance; on dismissal a finished pick updates the
     * layout and the working reminder, and a delete resets it to "0".
     */
    private void showReminderDialog() {
        if (reminderDialog == null) {
            reminderDialog = new SdayReminderDialog(activity);
        }
        reminderDialog.setOnDismissListener((dialogInterface) -> {
            if (reminderDialog.isDone()) {
                setReminderLayout();
                s_reminder.setText(reminderDialog.getReminderString());
                sRemider = reminderDialog.getReminderData();
            } else if (reminderDialog.isDelete()) {
                clearReminderLayout();
                sRemider = "0";
            }
        });
        reminderDialog.show();

        // Only month and day are passed, kept in the order they are displayed, so the year part is
        // skipped when it comes first.
        String date = s_date.getText().toString();
        String[] actDate = date.split("\\s\\/\\s");

        // Reminder 달
        String reminderDate;
        if (Utils.isKoJaLanguage()) {
            reminderDate = actDate[1] + " / " + actDate[2];
        } else {
            switch (Utils.dateFormat) {
                case "yyMMdd":
                    reminderDate = actDate[1] + " / " + actDate[2];
                    break;
                case "ddMMyy":
                case "ddMMMyy":
                case "MMddyy":
                default:
                    reminderDate = actDate[0] + " / " + actDate[1];
                    break;
            }
        }

        // Same visibility test as in initPickerCalendar, so the reminder picker sees the date's
        // current lunar state.
        int isLunar, isLeap;
        if (s_lunar.getVisibility() == View.GONE) {
            isLunar = 0;
            isLeap = 0;
        } else if (s_leap.getVisibility() != View.GONE) {
            isLunar = 1;
            isLeap = 1;
        } else {
            isLunar = 1;
            isLeap = 0;
        }

        // The current working reminder is passed so the picker can start from the existing choice.
        reminderDialog.initReminder(reminderDate, isLunar, isLeap, sRemider);
    }

    /**
     * Shows the active reminder style; the colour filter is cleared so the icon's own colours
     * appear.
     */
    private void setReminderLayout() {
        s_reminder.setTextColor(ContextCompat.getColor(activity, R.color.reminder_color));
        s_reminder_icon.setImageResource(R.drawable.ic_iv_reminder_p);
        s_reminder_icon.clearColorFilter();
    }
    /**
     * Restores the no-reminder text and tints the notification icon with the same colour as the
     * text.
     */
    private void clearReminderLayout() {
        int tintColor = ContextCompat.getColor(activity, R.color.spurple_01);
        s_reminder.setText(activity.getString(R.string.setting_64));
        s_reminder.setTextColor(tintColor);
        s_reminder_icon.setImageResource(R.drawable.ic_iv_notification);
        s_reminder_icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Reads the form, validates it and asks the activity to store it; isFinish true closes the
     * dialog afterwards, false clears the form for another new entry.
     */
    private void SetSdayData(boolean isFinish) {
        String name = s_name.getText().toString().trim();
        // The date is recovered from the displayed text with the same part order as sDateFormat,
        // so a change to one must be matched in the other.
        String[] actDate = s_date.getText().toString().split("\\s\\/\\s");

        int year, month, day;
        if (Utils.isKoJaLanguage()) {
            year = Integer.parseInt(actDate[0]);
            month = Integer.parseInt(actDate[1]);
            day = Integer.parseInt(actDate[2]);
        } else {
            switch (Utils.dateFormat) {
                case "ddMMyy":
                case "ddMMMyy":
                    year = Integer.parseInt(actDate[2]);
                    month = Integer.parseInt(actDate[1]);
                    day = Integer.parseInt(actDate[0]);
                    break;
                case "yyMMdd":
                    year = Integer.parseInt(actDate[0]);
                    month = Integer.parseInt(actDate[1]);
                    day = Integer.parseInt(actDate[2]);
                    break;
                case "MMddyy":
                default:
                    year = Integer.parseInt(actDate[2]);
                    month = Integer.parseInt(actDate[0]);
                    day = Integer.parseInt(actDate[1]);
                    break;
            }
        }

        String islunar, isleap;
        if (s_lunar.getVisibility() == View.GONE) {
            islunar = "0";
            isleap = "0";
        } else if (s_leap.getVisibility() != View.GONE) {
            islunar = "1";
            isleap = "1";
        } else {
            islunar = "1";
            isleap = "0";
        }

        String set1 = s_set1.isChecked() ? "1" : "0";

        String set2;
        // With the second option checked the year is stored as the placeholder 1900 and the leap
        // flag is dropped, so a lunar date then saves as "1-0"; initDate later swaps in the
        // current year for display.
        if (s_set2.isChecked()) {
            year = 1900;
            set2 = "1";
            isleap = "0";
        } else {
            set2 = "0";
        }

        // The date is stored as year, month and day joined by hyphens, and the lunar flags as
        // "lunar-leap", matching the formats initSdayData and initDate parse.
        String date = year + "-" + Utils.doubleString(month) + "-" + Utils.doubleString(day);
        String lunar = islunar + "-" + isleap;

        // An icon is required before a name; each missing value shows its own toast and nothing is
        // saved or cleared.
        if (TextUtils.isEmpty(selectedIcon)) {
            Utils.showToast(activity, activity.getString(R.string.category_08));
        } else if (TextUtils.isEmpty(name)) {
            Utils.showToast(activity, activity.getString(R.string.category_07));
        } else {
            // An existing record is saved only when at least one value differs from what was
            // loaded; a new record is always saved with a null record and the flag false.
            if (sday != null) {
                if (!old_icon.equals(selectedIcon) || !old_name.equals(name)
                        || !old_date.equals(date) || !old_lunar.equals(lunar)
                        || !old_set1.equals(set1) || !old_set2.equals(set2)
                        || !old_reminder.equals(sRemider)) {
                    ((POPdiary)activity).SaveSdayData(sday, selectedIcon, name, date, lunar, set1, set2, sRemider, true);
                }
            } else {
                ((POPdiary)activity).SaveSdayData(sday, selectedIcon, name, date, lunar, set1, set2, sRemider, false);
                // Marks that the list gained an entry, which callers read through isAdd after the
                // dialog closes.
                isAdd = true;
            }
            if (isFinish) {
                dismiss();
            } else {
                // For another entry, the name, date, lunar markers, reminder and both options are
                // reset, but the chosen icon stays selected.
                s_name.setText("");
                s_name.requestFocus();
                initSolarDate();
                initDate();
                clearReminderLayout();
                sRemider = "0";
                s_set1.setChecked(false);
                s_set2.setChecked(false);
            }
        }
    }

    /**
     * True once any new record was saved during this dialog's life, even if later entries failed
     * validation.
     */
    public boolean isAdd() {
        return isAdd;
    }
}
