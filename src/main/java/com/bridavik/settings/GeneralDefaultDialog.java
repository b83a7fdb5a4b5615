/*
 * Builds a radio group of the stored values for the given type, checks the one matching the
 * current value, and updates selectedDefaultView on each later check. Both buttons dismiss the
 * dialog, and a caller reads getselectedDefaultView() and isOK() after dismissal.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks the stored value of one default-view preference. type 1 profile page, 2 monthly list,
 * 3 calendar, 4 video list, 5 date format, 6 external gallery. isPositive() reports the positive
 * button; isOK() also needs the value to have changed.
 */
public class GeneralDefaultDialog extends Dialog implements View.OnClickListener {

	private Context c;
	private String selectedDefaultView;
	/**
	 * Kept unchanged for isOK(). In type 6, selectedDefaultView may be changed to "system_picker"
	 * while this keeps the original; if nothing was stored, OK reports a change even when the user
	 * picked nothing.
	 */
	private final String oldDefaultView;
	private int type;
	private boolean isPositive;

	public GeneralDefaultDialog(Context context, String selectedDefaultView, int type) {
		super(context, R.style.Dialog);
		c = context;
		this.selectedDefaultView = selectedDefaultView;
		this.oldDefaultView = selectedDefaultView;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_general_default);

		TextView positive = findViewById(R.id.default_ok);
		TextView negative = findViewById(R.id.default_cancel);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);

		String[] values;
		String[] labels;
		int title;
		// Any type other than 1 to 5 falls to the gallery choice.
		switch (type) {
			case 1:
				title = R.string.default_title_profile;
				values = new String[]{"dashboard", "anniversary"};
				labels = c.getResources().getStringArray(R.array.default_labels_profile);
				break;
			case 2:
				title = R.string.default_title_monthly;
				values = new String[]{"listView", "gridView"};
				labels = c.getResources().getStringArray(R.array.default_labels_monthly);
				break;
			case 3:
				title = R.string.default_title_calendar;
				values = new String[]{"calendarView", "splitView"};
				labels = c.getResources().getStringArray(R.array.default_labels_calendar);
				break;
			case 4:
				title = R.string.default_title_video;
				values = new String[]{"playList", "gridView"};
				labels = c.getResources().getStringArray(R.array.default_labels_video);
				break;
			case 5:
				title = R.string.default_title_date;
				// These are the stored keys; dateFormatSamples() gives their labels in the same
				// order, so index i of values and labels describe the same format.
				values = new String[]{"MMMddyy", "ddMMMyy", "yyMMdd", "MMddyy", "ddMMyy"};
				labels = dateFormatSamples();
				break;
			default:
				title = R.string.default_title_gallery;
				values = new String[]{"system_picker", "gallery"};
				labels = c.getResources().getStringArray(R.array.default_labels_gallery);
				// Nothing stored yet means the system picker, as in Utils.openGallery.
				if (!"gallery".equals(selectedDefaultView)) selectedDefaultView = "system_picker";
				break;
		}
		((TextView) findViewById(R.id.default_title)).setText(c.getString(title));

		RadioGroup group = findViewById(R.id.default_group);
		for (int i = 0; i < values.length; i++) {
			// Buttons get no id of their own; RadioGroup assigns a generated one, which the
			// listener below uses to find the button and read its value tag.
			RadioButton button = new RadioButton(getContext());
			button.setText(labels[i]);
			button.setTag(values[i]);
			group.addView(button);
			// The match is checked before the listener is set, so it does not fire for it. If no
			// value matches, no button starts checked and the given value stays selected.
			if (values[i].equals(selectedDefaultView)) button.setChecked(true);
		}
		group.setOnCheckedChangeListener((radioGroup, checkedId) ->
				selectedDefaultView = radioGroup.findViewById(checkedId).getTag().toString());
	}

	/**
	 * Today's date in each of the five formats, in the same order as their values.
	 */
	private String[] dateFormatSamples() {
		String[] patterns = {"MMM dd, yyyy", "dd MMM yyyy", "yyyy.MM.dd", "MM.dd.yyyy", "dd.MM.yyyy"};
		String[] samples = new String[patterns.length];
		Date today = new Date();
		for (int i = 0; i < patterns.length; i++) {
			// Locale.US keeps the month abbreviations in English whatever the device language.
			samples[i] = new SimpleDateFormat(patterns[i], Locale.US).format(today);
		}
		return samples;
	}

	@Override
	public void onClick(View v) {
		// Only the OK button sets this to true; cancel, or leaving with back, leaves it false.
		isPositive = v.getId() == R.id.default_ok;
		dismiss();
	}

	public String getselectedDefaultView() {
		return selectedDefaultView;
	}

	public boolean isPositive() {
		return isPositive;
	}

	public boolean isOK() {
		// True only when OK was pressed and the chosen value differs from the one given at
		// construction.
		return isPositive && !selectedDefaultView.equals(oldDefaultView);
	}
}
