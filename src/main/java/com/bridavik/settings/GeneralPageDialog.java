/*
 * Lets the user pick one of four start pages, held as the strings pageProfile, pageCalendar,
 * pageList or pageCategory. The constructor takes the current value, onCreate checks the matching
 * radio button, and onCheckedChanged rewrites selectedPage whenever the choice changes. After
 * dismissal the caller should trust getSelectedPage only when isDone is true, because a cancel
 * leaves the last clicked choice in place.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class GeneralPageDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Context c;
	private String selectedPage;
	private boolean isDone;

	public GeneralPageDialog(Context context, String selectedPage) {
		super(context, R.style.Dialog);
		c = context;
		this.selectedPage = selectedPage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_general_page_dialog);
		TextView positive = findViewById(R.id.positive);
		TextView negative = findViewById(R.id.negative);
		positive.setText( c.getString(R.string.dialog_02) );
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);

		RadioGroup radioPageGroup = findViewById(R.id.radiogroup_page);
		RadioButton go_profile_button = findViewById(R.id.radio01);
		RadioButton go_calendar_button = findViewById(R.id.radio02);
		RadioButton go_list_button = findViewById(R.id.radio03);
		RadioButton go_category_button = findViewById(R.id.radio04);

		radioPageGroup.clearCheck();

		String pageName = this.selectedPage;
		// selectedPage must not be null, since switching on a null String throws. Any value not
		// listed, including pageList, falls to default and checks the list button.
		switch (pageName) {
			case "pageProfile":
				go_profile_button.setChecked(true);
				break;
			case "pageCalendar":
				go_calendar_button.setChecked(true);
				break;
			case "pageCategory":
				go_category_button.setChecked(true);
				break;
			default:
				go_list_button.setChecked(true);
				break;
		}

		// The listener is attached after the initial check so that restoring the saved page does
		// not run onCheckedChanged, and selectedPage keeps the exact passed value until the user
		// picks.
		radioPageGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio01:
				selectedPage = "pageProfile";
				break;
			case R.id.radio02:
				selectedPage = "pageCalendar";
				break;
			case R.id.radio04:
				selectedPage = "pageCategory";
				break;
			case R.id.radio03:
				selectedPage = "pageList";
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.negative:
				dismiss();
				break;
			case R.id.positive:
				// Only the positive button marks confirmation, and the negative one leaves isDone
				// false.
				isDone = true;
				dismiss();
				break;
		}
	}

	public String getSelectedPage() {
		return selectedPage;
	}

	public boolean isDone() {
		return isDone;
	}
}
