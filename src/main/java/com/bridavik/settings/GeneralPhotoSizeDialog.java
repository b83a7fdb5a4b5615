/*
 * Picks a maximum photo size of 1600 or 1280 pixels and a quality of 70 or 40 through two radio
 * groups. The constructor snaps the saved quality to one of the two choices and keeps the original
 * values for comparison. Radio changes update pixel and quality, and the positive button sets isOK
 * only when either differs from what was passed in. The caller then reads getPixel and getQuality.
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

public class GeneralPhotoSizeDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Context c;
	private int pixel, quality, oldPixel, oldQuality;
	private boolean isOK;

	public GeneralPhotoSizeDialog(Context context, int savedPixel, int savedQuality) {
		super(context, R.style.Dialog);
		c = context;
		this.pixel = savedPixel;
		// Example: a saved quality of 55 becomes 40, and 85 becomes 70.
		this.quality = (savedQuality < 70) ? 40 : 70;
		this.oldPixel = savedPixel;
		this.oldQuality = savedQuality;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_general_photosize_dialog);
		TextView positive = findViewById(R.id.positive);
		TextView negative = findViewById(R.id.negative);
		positive.setText(c.getString(R.string.dialog_03));
		negative.setText(c.getString(R.string.dialog_01));

		positive.setOnClickListener(this);
		negative.setOnClickListener(this);

		RadioGroup radioPixelGroup = findViewById(R.id.radioGroup_pixel);
		RadioGroup radioQualityGroup = findViewById(R.id.radioGroup_quality);

		RadioButton pixel1600_button = findViewById(R.id.radio001);
		RadioButton pixel1280_button = findViewById(R.id.radio002);
		RadioButton quality70_button = findViewById(R.id.radio003);
		RadioButton quality40_button = findViewById(R.id.radio004);

		radioPixelGroup.clearCheck();
		radioQualityGroup.clearCheck();

		// A pixel other than 1280 or 1600 leaves both buttons unchecked, and pixel keeps that
		// value unless the user picks one.
		switch (pixel) {
			case 1280:
				pixel1280_button.setChecked(true);
				break;
			case 1600:
				pixel1600_button.setChecked(true);
				break;
		}

		switch (quality) {
			case 40:
				quality40_button.setChecked(true);
				break;
			case 70:
				quality70_button.setChecked(true);
				break;
		}

		// Listeners are attached after the initial checks so that restoring the saved values does
		// not fire onCheckedChanged.
		radioPixelGroup.setOnCheckedChangeListener(this);
		radioQualityGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio001:
				pixel = 1600;
				break;
			case R.id.radio002:
				pixel = 1280;
				break;
			case R.id.radio003:
				quality = 70;
				break;
			case R.id.radio004:
				quality = 40;
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.positive:
				// Compares against the raw saved values, so a saved quality of 85, snapped to 70,
				// counts as a change even when nothing is touched.
				isOK = !(oldPixel == pixel && oldQuality == quality);
				break;
			case R.id.negative:
				isOK = false;
				break;
		}
		dismiss();
	}

	public int getPixel() {
		return pixel;
	}

	public int getQuality() {
		return quality;
	}

	public boolean isOK() {
		return isOK;
	}
}
