/*
 * A dialog for choosing the calendar background type from three radio buttons, stored as "Bg",
 * "Star" or "0". The caller passes the current type, which preselects a button. Done sets isDone
 * and dismisses; cancel only dismisses. The caller reads isDone and getBgType from its dismiss
 * listener.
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

public class PrefsCalendarBgColorDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private String bgType;
	private boolean isDone;

	public PrefsCalendarBgColorDialog(Context context, String type) {
		super(context, R.style.Dialog);
		
		bgType = "Bg";
		// The passed type replaces the "Bg" default. A type other than the three known values
		// leaves no button checked.
		bgType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prefs_calendar_bgcolor_dialog);

		TextView done = (TextView) findViewById(R.id.prefs_bgcolor_done);
		TextView cancel = (TextView) findViewById(R.id.prefs_bgcolor_cancel);
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);

		RadioGroup radiogroup_bgcolor = (RadioGroup) findViewById(R.id.radiogroup_bgcolor);
		RadioButton radio201 = (RadioButton) findViewById(R.id.radio201); // bg
		RadioButton radio202 = (RadioButton) findViewById(R.id.radio202); // star
		RadioButton radio203 = (RadioButton) findViewById(R.id.radio203); // color

		radiogroup_bgcolor.clearCheck();
		switch (bgType) {
			case "Bg":
				radio201.setChecked(true);
				break;
			case "Star":
				radio202.setChecked(true);
				break;
			case "0":
				radio203.setChecked(true);
				break;
		}

		// The listener is attached after preselection, so bgType keeps the passed value until the
		// user picks another button.
		radiogroup_bgcolor.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch(checkedId) {
		case R.id.radio201:
			bgType = "Bg";
			break;
		case R.id.radio202:
			bgType = "Star";
			break;
		case R.id.radio203:
			bgType ="0"; // color
			break;
		}
	}
	
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.prefs_bgcolor_done:
			isDone = true;
			dismiss();
			break;
		case R.id.prefs_bgcolor_cancel:
			// Cancel leaves isDone false, so the caller ignores any choice made in the dialog.
			dismiss();
			break;
		}

	}
	
	public String getBgType() {
		return bgType;
	}
	
	public boolean isDone() {
		return isDone;
	}


}
