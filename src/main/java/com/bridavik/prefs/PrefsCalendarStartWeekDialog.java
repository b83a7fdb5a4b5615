/*
 * Lets the user pick the first day of the week among Sunday, Saturday and Monday and reports the
 * pick after dismissal. The constructor takes the current value, onCreate ticks the matching radio
 * button, and each later radio change overwrites startWeek at once. Done sets isDone before
 * dismissing while Cancel does not, so callers should check isDone before using getStartWeek.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class PrefsCalendarStartWeekDialog extends Dialog implements
	View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private String startWeek = "";
    private boolean isDone;

    public PrefsCalendarStartWeekDialog(Context context, String startWeek) {
	super(context , R.style.Dialog);
	this.startWeek = startWeek;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_calendar_startweek_dialog);		
		
		TextView prefs_calendar_done = (TextView) findViewById(R.id.prefs_calendar_done);
		TextView prefs_calendar_cancel = (TextView) findViewById(R.id.prefs_calendar_cancel);

		prefs_calendar_done.setOnClickListener(this); 		
		prefs_calendar_cancel.setOnClickListener(this);

		RadioGroup radiogroup_startWeek = (RadioGroup) findViewById(R.id.radiogroup_startweek);
		RadioButton radio_sun = (RadioButton) findViewById(R.id.radio101);
		RadioButton radio_sat = (RadioButton) findViewById(R.id.radio102);
		RadioButton radio_mon = (RadioButton) findViewById(R.id.radio103);

		// Any value other than the three exact names leaves no button selected.
		radiogroup_startWeek.clearCheck();
		switch(startWeek) {
			case "Sunday":
				radio_sun.setChecked(true);
				break;
			case "Saturday":
				radio_sat.setChecked(true);
				break;
			case "Monday":
				radio_mon.setChecked(true);
				break;
		}

		// Registered after the initial tick so the programmatic selection does not run
		// onCheckedChanged.
		radiogroup_startWeek.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio101:
			startWeek = "Sunday";
			break;
		case R.id.radio102:
			startWeek = "Saturday";
			break;
		case R.id.radio103:
			startWeek = "Monday";
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.prefs_calendar_cancel:
			dismiss();		
			break;

		case R.id.prefs_calendar_done:
		    // Set before dismiss so a dismiss listener already sees the confirmed state.
		    isDone = true;
			dismiss();
			break;
		}

	}

    /**
     * Returns the latest radio selection even when the dialog was cancelled; isDone tells whether
     * it was confirmed.
     */
    public String getStartWeek() {
		return startWeek;
	}

	public boolean isDone() {
	    return isDone;
	}
}
