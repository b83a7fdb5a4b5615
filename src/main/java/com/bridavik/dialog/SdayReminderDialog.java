/*
 * Edits a reminder for a special day as a day count plus an hour with an AM/PM toggle. The caller
 * shows the dialog so that onCreate binds the shared views, then calls initReminder to fill them
 * from a stored "days-HH:mm" value and attach input limits. After dismissal, isDone or isDelete
 * tells which button closed it. getReminderString and getReminderData read the same fields and the
 * shared isAm flag to build a display text and a stored value.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SdayReminderDialog extends Dialog {

    private Context c;

    private TextView s_title;
    private TextView ampm;
    private TextView time_02;
    private EditText edit_days;
    private EditText edit_time;

    /**
     * Hour-toggle state shared by the toggle click, the hour watcher and both getters;
     * initReminder sets it from the stored hour.
     */
    private boolean isAm;
    /**
     * Set only by the positive and negative button handlers and reset on each initReminder call,
     * so the caller can tell how the dialog closed.
     */
    private boolean isDone;
    private boolean isDelete;

    public SdayReminderDialog(Context context) {
        super(context, R.style.Dialog);
        c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_sday_reminder_dialog);

        initUtils();
        initUI();
    }

    private void initUtils() {
        Utils.getLanguage(c);
    }

    private void initUI() {
        s_title= (TextView) findViewById(R.id.sday_reminder_title);
        edit_days= (EditText) findViewById(R.id.sady_reminder_days);
        edit_time= (EditText) findViewById(R.id.sday_reminder_time);
        // For Korean or Japanese the toggle is the _01 view and _02 stays visible; otherwise the
        // ids swap and the _01 view is hidden, so ampm never refers to the hidden view.
        if(Utils.isKoJaLanguage()) {
            ampm= (TextView) findViewById(R.id.sday_reminder_time_01);
            time_02= (TextView) findViewById(R.id.sday_reminder_time_02);
        } else {
            ampm= (TextView) findViewById(R.id.sday_reminder_time_02);
            time_02= (TextView) findViewById(R.id.sday_reminder_time_01);
            time_02.setVisibility(View.GONE);
        }

        TextView positive= (TextView) findViewById(R.id.positive);
        positive.setText(c.getString(R.string.dialog_03));
        positive.setOnClickListener(view -> {
            isDone = true;
            dismiss();
        });
    }

    /**
     * Must run after onCreate, since it uses the views bound there. The time argument is
     * "days-HH:mm", and only the days and the hour are read; the minutes are dropped. Type 0 hides
     * the lunar and leap labels, while any other type shows the lunar label and shows the leap
     * label only when isLeap is nonzero.
     */
    public void initReminder(String sday_label, int type, int isLeap, String time) {
        isDone = false;
        isDelete = false;

        TextView lunar_label = (TextView) findViewById(R.id.sday_reminder_lunar);
        TextView leap_label = (TextView) findViewById(R.id.sday_reminder_leap);
        if(type == 0) { //양력
            lunar_label.setVisibility(View.GONE);
            leap_label.setVisibility(View.GONE);
            s_title.setTextColor(ContextCompat.getColor(c, R.color.c_blue));
        } else {
            lunar_label.setVisibility(View.VISIBLE);
            leap_label.setVisibility(isLeap == 0 ? View.GONE : View.VISIBLE);
            s_title.setTextColor(ContextCompat.getColor(c, R.color.lunar_color));
        }
        s_title.setText(sday_label);

        /*AM/PM 버튼*/
        ampm.setBackgroundResource(R.drawable.ring_icon_grey_r_s);
        ampm.setTextColor(ContextCompat.getColor(c, R.color.reminder_color));
        // Flipping AM/PM keeps the hour valid for the new half: 12 becomes 0 when switching to AM,
        // and 0 becomes 12 when switching to PM. Other hours stay as they are, so 5 PM becomes 5
        // AM.
        ampm.setOnClickListener(view -> {
            isAm = !isAm;
            ampm.setSelected(isAm);
            ampm.setText(isAm ? c.getString(R.string.time_06) : c.getString(R.string.time_07));

            String mTime = edit_time.getText().toString();
            if (!TextUtils.isEmpty(mTime)) {
                if(isAm && Integer.parseInt(mTime) == 12)
                    edit_time.setText("0");
                else if(!isAm && Integer.parseInt(mTime) == 0)
                    edit_time.setText("12");
            }
            // Puts the cursor back at the end after setText moved it, but only when the hour field
            // has focus.
            if(getCurrentFocus() == edit_time)
                edit_time.setSelection(edit_time.length());
        });

        ImageView icon= (ImageView)findViewById(R.id.sday_reminder_icon);
        TextView button= (TextView) findViewById(R.id.negative);
        // With no stored reminder, the fields default to 0 days at 12 PM, and the negative button
        // only closes the dialog.
        if(TextUtils.isEmpty(time) || time.equals("0")) {
            isAm= false;
            ampm.setSelected(false);
            ampm.setText(c.getString(R.string.time_07));
            edit_days.setText("0");
            edit_time.setText("12");

            icon.setImageResource(R.drawable.ic_iv_reminder_n);
            icon.setColorFilter(ContextCompat.getColor(c, R.color.spurple_01), PorterDuff.Mode.SRC_IN);
            button.setText(c.getString(R.string.dialog_01));
            button.setOnClickListener(view -> dismiss());
        } else {
            // Example: "2-15:00" gives days 2 and hours 15, so isAm is false and the field shows
            // 3. "1-09:00" gives 9 with isAm true. Hour 12 stays 12 as PM, and hour 0 stays 0 as
            // AM.
            String[] t= time.split("-");
            int days = Integer.parseInt(t[0]);
            String[] h= t[1].split(":");
            int hours= Integer.parseInt(h[0]);

            isAm = hours < 12;
            ampm.setSelected(isAm);

            String date = isAm ? c.getString(R.string.time_06) : c.getString(R.string.time_07);
            if(hours >= 13)
                hours = hours - 12;
            edit_days.setText(String.valueOf(days));
            edit_time.setText(String.valueOf(hours));
            ampm.setText(date);
            icon.setImageResource(R.drawable.ic_iv_reminder_p);
            icon.clearColorFilter();
            // With a stored reminder, the negative button becomes a delete action that sets
            // isDelete before closing.
            button.setText(c.getString(R.string.dialog_05));
            button.setOnClickListener(view -> {
                isDelete = true;
                dismiss();
            });
        }

        // Focuses the hour field with the cursor after its text, for example after the 12 default.
        edit_time.requestFocus();
        edit_time.setSelection(edit_time.length());

        edit_days.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Clears the field once the count goes above 365, for example when a third digit
                // makes 366.
                if(text.toString().length() > 0) {
                    if(Integer.parseInt(text.toString()) > 365)
                        edit_days.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        edit_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if(text.toString().length() > 0) {
                    // In AM mode a typed 12 is rewritten to 0, matching the toggle's mapping. Any
                    // value above 12 clears the field, so typed hours stay within 0 to 11 in AM
                    // and 0 to 12 in PM.
                    if(isAm && Integer.parseInt(text.toString()) == 12) {
                        edit_time.setText("0");
                        edit_time.setSelection(edit_time.length());
                    }

                    if(Integer.parseInt(text.toString()) > 12)
                        edit_time.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Builds the display text. An empty days field counts as 0, and an empty hour counts as 12 PM,
     * which also clears isAm. With 0 days the profile_69 format takes only the AM/PM label and the
     * hour; otherwise profile_68 also takes the day count. The label goes before the hour for
     * Korean or Japanese and after it otherwise.
     */
    public String getReminderString() {
        String mDays= edit_days.getText().toString();
        String mTime= edit_time.getText().toString();

        if(TextUtils.isEmpty(mDays))
            mDays= "0";
        if (TextUtils.isEmpty(mTime)) {
            isAm= false;
            mTime= "12";
        }
        int days=Integer.parseInt(mDays);
        int time= Integer.parseInt(mTime);
        String ampm= isAm ? c.getString(R.string.time_06) : c.getString(R.string.time_07);
        if(days == 0) {
            if(Utils.isKoJaLanguage()) {
                return String.format(c.getString(R.string.profile_69), ampm, time);
            } else {
                return String.format(c.getString(R.string.profile_69), time, ampm);
            }
        } else {
            if(Utils.isKoJaLanguage()) {
                return String.format(c.getString(R.string.profile_68), days, ampm, time);
            } else {
                return String.format(c.getString(R.string.profile_68), days, time, ampm);
            }
        }
    }

    /**
     * Builds the stored value in the same "days-HH:mm" form that initReminder reads. Empty fields
     * default as in getReminderString, but isAm is left untouched. Example: days "3", hour "5" and
     * PM give "PM:5:00" for conversion and return "3-17:00".
     */
    public String getReminderData() {
        String mDays= edit_days.getText().toString();
        String mTime= edit_time.getText().toString();
        String ampm= isAm ? "AM" : "PM";

        if(TextUtils.isEmpty(mDays))
            mDays= "0";
        if (TextUtils.isEmpty(mTime)) {
            mTime= "12";
            ampm= "PM";
        }

        return Integer.parseInt(mDays)+"-"+ConvertTo24hour(ampm+":"+Integer.parseInt(mTime)+":00");
    }

    /**
     * Parses "AM|PM:hour:minute" as a 12-hour time in the US locale and formats it as 24-hour
     * HH:mm. On a parse failure it prints the trace and returns an empty string, so the caller's
     * value then ends in "-".
     */
    private String ConvertTo24hour(String time12h) {
        SimpleDateFormat date12 = new SimpleDateFormat("aa:hh:mm", Locale.US);
        SimpleDateFormat date24 = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            return date24.format(date12.parse(time12h));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public boolean isDone() {
        return isDone;
    }

    public boolean isDelete() {
        return isDelete;
    }
}
