/*
 * Edits the reminder's title, content and icon in a slide-up dialog opened from the reminder
 * screen. onCreate loads the stored values into two text fields and marks the stored icon among
 * the tagged ImageViews of a table. The table's click handlers leave exactly one icon selected
 * after a click and remember its tag. saveAlarmData, called by the owner after dismiss, writes the
 * three values back only when one differs from what is stored, and then raises the flag read
 * through isUpdateAlarm. It relies on views bound in onCreate, so it works only once the dialog
 * has been shown.
 */
package com.bridavik.prefs;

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

public class PrefsReminderDialog extends Dialog {

    private Context context;

    private TableLayout table;
    private EditText title;
    private EditText content;

    /**
     * Only ever set to true, by saveAlarmData; a fresh dialog starts false.
     */
    private boolean isUpdateAlarm;

    /**
     * Tag string of the chosen icon, which is also the stored preference value.
     */
    private String selectedIcon;
    private int iconPadding;

    public PrefsReminderDialog(Context context) {
        super(context, R.style.MaterialTranslucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeUtils.darkThemeNavigationBarColor(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_reminder_dialog);

        this.getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initToolbar();

        table = (TableLayout) findViewById(R.id.alarm_table);
        title = (EditText) findViewById(R.id.alarm_title);
        content = (EditText) findViewById(R.id.alarm_content);

        // Missing preferences fall back to the default title string and an empty body, the same
        // defaults saveAlarmData compares against.
        String titleString = Utils.pref.getString("reminder_title", context.getString(R.string.setting_74));
        String contentString = Utils.pref.getString("reminder_content", "");

        title.setText(titleString);
        content.setText(contentString);

        // Converted to whole pixels by truncation, and reapplied after every background change.
        iconPadding = (int) content.getResources().getDimension(R.dimen.dimen_8);

        initReminderIcon();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_70);
    }

    private void initReminderIcon() {
        // The stored icon name defaults to ic_reminder_01; only ImageViews inside TableRows count,
        // and other children are skipped.
        selectedIcon = Utils.pref.getString("reminder_icon", "ic_reminder_01");
        int rowCount = table.getChildCount();
        iconSetBlock:
        for (int j = 0; j < rowCount; j++) {
            View rows = table.getChildAt(j);
            if (rows instanceof TableRow) {
                TableRow row = (TableRow) rows;
                int columnCount = row.getChildCount();
                for (int i = 0; i < columnCount; i++) {
                    View view = row.getChildAt(i);
                    if (view instanceof ImageView) {
                        ImageView iconView = (ImageView) view;
                        // Every ImageView in the table needs a tag, since a null tag throws here;
                        // the labelled break stops both loops at the first match.
                        if (iconView.getTag().toString().equals(selectedIcon)) {
                            iconView.setSelected(true);
                            iconView.setBackgroundResource(R.drawable.circle_cred_n);
                            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                            break iconSetBlock;
                        }
                    }
                }
            }
        }

        for (int j = 0; j < rowCount; j++) {
            View rows = table.getChildAt(j);
            if (rows instanceof TableRow) {
                TableRow row = (TableRow) rows;
                int columnCount = row.getChildCount();
                for (int i = 0; i < columnCount; i++) {
                    View view = row.getChildAt(i);
                    if (view instanceof ImageView) {

                        // One listener per icon; each click first clears every selected icon in
                        // the whole table, then selects the clicked one.
                        view.setOnClickListener((view1) -> {
                            int rowCount1 = table.getChildCount();
                            for (int j1 = 0; j1 < rowCount1; j1++) {
                                View rows1 = table.getChildAt(j1);
                                if (rows1 instanceof TableRow) {
                                    TableRow row1 = (TableRow) rows1;
                                    int columnCount1 = row1.getChildCount();
                                    for (int i1 = 0; i1 < columnCount1; i1++) {
                                        View view2 = row1.getChildAt(i1);
                                        if (view2 instanceof ImageView) {
                                            ImageView iconView = (ImageView) view2;
                                            if (iconView.isSelected()) {
                                                iconView.setSelected(false);
                                                iconView.setBackgroundResource(R.drawable.circle_grey_05);
                                                // setBackgroundResource can replace a view's padding
                                                // with the drawable's own, so the padding is set
                                                // again after each background change.
                                                iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                                            }
                                        }
                                    }
                                }
                            }

                            ImageView selectIcon = (ImageView) view1;
                            selectIcon.setSelected(true);
                            selectIcon.setBackgroundResource(R.drawable.circle_cred_n);
                            selectIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

                            // Kept only in the field; nothing is stored until saveAlarmData runs.
                            selectedIcon = selectIcon.getTag().toString();
                        });
                    }
                }
            }
        }
    }

    public void saveAlarmData() {
        String titleString = title.getText().toString().trim();
        String contentString = content.getText().toString().trim();

        // A title that is empty after trimming falls back to the default title, so a blank title
        // is never stored.
        if (TextUtils.isEmpty(titleString)) {
            titleString = context.getString(R.string.setting_74);
        }

        boolean isSameTitle = titleString.equals(Utils.pref.getString("reminder_title", context.getString(R.string.setting_74)));
        boolean isSameContent = contentString.equals(Utils.pref.getString("reminder_content", ""));
        boolean isSameIcon = selectedIcon.equals(Utils.pref.getString("reminder_icon", "ic_reminder_01"));

        // When all three match the stored values, nothing is written and the flag keeps its value,
        // so opening and closing without edits does not by itself reschedule the alarm.
        if (isSameTitle && isSameContent && isSameIcon) {
            return;
        }

        Utils.edit.putString("reminder_title", titleString);
        Utils.edit.putString("reminder_content", contentString);
        Utils.edit.putString("reminder_icon", selectedIcon);
        Utils.edit.commit();

        // Any change to title, content or icon marks the alarm for rescheduling in PrefsReminder.
        isUpdateAlarm = true;
    }

    public boolean isUpdateAlarm() {
        return isUpdateAlarm;
    }
}
