/*
 * Edits the reminder's title, body text and icon in a slide-up dialog, then saves them to shared
 * preferences. Icons are ImageViews inside TableRows of a TableLayout, and each one's tag names
 * the icon. One pass highlights the stored icon, and a second pass gives every icon a click
 * handler that moves the highlight and records the tag. saveAlarmData writes only when something
 * differs from the stored values, and then raises a flag that the owner reads through
 * isUpdateAlarm after the dialog is dismissed.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class ReminderDialog extends Dialog {
    private TableLayout table;
    private EditText title, content;
    /**
     * Tag string of the highlighted icon. This is the value saved under "reminder_icon".
     */
    private String selectedIcon;
    /**
     * Set true only when saveAlarmData actually writes, and never set back to false.
     */
    private boolean isUpdateAlarm;
    /**
     * setBackgroundResource can replace a view's padding with the drawable's own, so every
     * background change below is followed by setPadding with this pixel value.
     */
    private int padding;
    private Context context;

    public ReminderDialog(final Context context) {
        super(context, R.style.MaterialTranslucent);
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate so the navigation bar colour is applied as the window is
        // set up.
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_reminder_dialog);

        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initToolbar();
        table = findViewById(R.id.alarm_table);
        title = findViewById(R.id.alarm_title);
        content = findViewById(R.id.alarm_content);
        // The title falls back to the same default string that saveAlarmData uses, so an untouched
        // default title compares as unchanged.
        String alarm_title = Utils.pref.getString("reminder_title", context.getString(R.string.setting_74));
        String alarm_content = Utils.pref.getString("reminder_content", "");
        title.setText(alarm_title);
        content.setText(alarm_content);
        // getDimension returns pixels as a float; the cast drops the fraction.
        padding = (int) content.getResources().getDimension(R.dimen.dimen_8);

        initReminderIcon();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(ReminderDialog.this, R.string.setting_70);
    }

    private void initReminderIcon() {
        // selected icon
        selectedIcon = Utils.pref.getString("reminder_icon", "ic_reminder_01");

        // The first pass highlights the first icon whose tag matches the stored name, and the
        // labelled break leaves both loops. If nothing matches, no icon is highlighted but
        // selectedIcon still holds the stored name. Children that are not TableRows or ImageViews
        // are skipped.
        int rows = table.getChildCount();
        outer:
        for (int i = 0; i < rows; i++) {
            View row = table.getChildAt(i);
            if (row instanceof TableRow) {
                TableRow tableRow = (TableRow) row;
                int cells = tableRow.getChildCount();
                for (int j = 0; j < cells; j++) {
                    View cell = tableRow.getChildAt(j);
                    if (cell instanceof ImageView) {
                        ImageView icon = (ImageView) cell;
                        if ((icon.getTag().toString()).equals(selectedIcon)) {
                            icon.setSelected(true);
                            icon.setBackgroundResource(R.drawable.circle_cred_n);
                            icon.setPadding(padding,padding, padding, padding);
                            break outer;
                        }
                    }
                }
            }
        }

        // The second pass attaches a click handler to every ImageView cell, including the one
        // already highlighted.
        rows = table.getChildCount();
        for (int i = 0; i < rows; i++) {
            View row = table.getChildAt(i);
            if (row instanceof TableRow) {
                TableRow tableRow = (TableRow) row;
                int cells = tableRow.getChildCount();
                for (int j = 0; j < cells; j++) {
                    View cell = tableRow.getChildAt(j);
                    if (cell instanceof ImageView) {
                        final ImageView iv = (ImageView) cell;
                        iv.setOnClickListener(v -> {
                            // Each click first unhighlights any selected icon in the whole table,
                            // so only one icon stays selected.
                            int rows2 = table.getChildCount();
                            for (int i2 = 0; i2 < rows2; i2++) {
                                View row2 = table.getChildAt(i2);
                                if (row2 instanceof TableRow) {
                                    TableRow tableRow1 = (TableRow) row2;
                                    int cells2 = tableRow1.getChildCount();
                                    for (int j2 = 0; j2 < cells2; j2++) {
                                        View cell2 = tableRow1.getChildAt(j2);
                                        if (cell2 instanceof ImageView) {
                                            ImageView icon2 = (ImageView) cell2;
                                            if (icon2.isSelected()) {
                                                icon2.setSelected(false);
                                                icon2.setBackgroundResource(R.drawable.circle_grey_05);
                                                icon2.setPadding(padding,padding, padding, padding);

                                            }
                                        }
                                    }
                                }
                            }
                            iv.setSelected(true);
                            iv.setBackgroundResource(R.drawable.circle_cred_n);
                            iv.setPadding(padding,padding, padding, padding);
                            // The choice is kept in memory only; it is written when saveAlarmData
                            // runs.
                            selectedIcon = iv.getTag().toString();
                        });
                    }
                }
            }
        }
    }

    /**
     * Trims both fields and uses the default title when the title is empty, then compares all
     * three values with the stored ones using the same defaults. For example, on first use an
     * untouched dialog (default title, empty content, ic_reminder_01) matches on every value, so
     * it returns without writing and isUpdateAlarm stays false.
     */
    public void saveAlarmData() {
        String ed_title = title.getText().toString().trim();
        String ed_content = content.getText().toString().trim();

        if(TextUtils.isEmpty(ed_title)) ed_title = context.getString(R.string.setting_74);   // default

        boolean isTitleTheSame = ed_title.equals(Utils.pref.getString("reminder_title", context.getString(R.string.setting_74)));
        boolean isContentTheSame = ed_content.equals(Utils.pref.getString("reminder_content", ""));
        boolean isIconTheSame = selectedIcon.equals(Utils.pref.getString("reminder_icon", "ic_reminder_01"));

        if (isTitleTheSame && isContentTheSame && isIconTheSame) return;

        Utils.edit.putString("reminder_title", ed_title);
        Utils.edit.putString("reminder_content", ed_content);
        Utils.edit.putString("reminder_icon", selectedIcon);
        // commit() writes synchronously, so the values are stored before the owner reads
        // isUpdateAlarm.
        Utils.edit.commit();
        isUpdateAlarm = true;
    }

    public boolean isUpdateAlarm() {
        return isUpdateAlarm;
    }
}
