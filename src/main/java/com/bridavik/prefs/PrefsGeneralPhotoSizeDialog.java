/*
 * A two-group choice dialog for photo settings: pixel is 1600 or 1280 and quality is 80 or 60. It
 * opens with the caller's values checked, and radio changes overwrite pixel and quality as they
 * happen. The positive button sets isOK only when either value differs from the starting one, the
 * negative button clears it, and both dismiss. The caller reads getPixel, getQuality and isOK
 * after dismissal.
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

public class PrefsGeneralPhotoSizeDialog extends Dialog implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private Context context;
	/**
	 * Snapshot of the constructor values, kept so onClick can tell whether the user changed
	 * anything.
	 */
	private int oldPixel, oldQuality;
	private int pixel, quality;
	/**
	 * Starts false; if the dialog is closed without either button, onClick never runs and it stays
	 * false.
	 */
	private boolean isOK;

	public PrefsGeneralPhotoSizeDialog(Context mContext, int pixel, int quality) {
		super(mContext, R.style.Dialog);
		this.context = mContext;
		this.pixel = pixel;
		this.quality = quality;
		this.oldPixel = pixel;
		this.oldQuality = quality;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_general_photosize_dialog);

		TextView pos_btn = (TextView) findViewById(R.id.positive);
		TextView neg_btn = (TextView) findViewById(R.id.negative);

		pos_btn.setText(context.getString(R.string.dialog_03));
		neg_btn.setText(context.getString(R.string.dialog_01));
		pos_btn.setOnClickListener(this);
		neg_btn.setOnClickListener(this);

		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup_pixel);
		RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup_quality);
		
		RadioButton mRadio01 = (RadioButton) findViewById(R.id.radio001);
		RadioButton mRadio02 = (RadioButton) findViewById(R.id.radio002);

		RadioButton mRadio03 = (RadioButton) findViewById(R.id.radio003);
		RadioButton mRadio04 = (RadioButton) findViewById(R.id.radio004);

		// Clearing first leaves a group with nothing checked when the incoming value matches no
		// case, e.g. a pixel of 2048.
		radioGroup1.clearCheck();
		radioGroup2.clearCheck();

		switch (pixel) {
		case 1600:
			mRadio01.setChecked(true);
			break;
		case 1280:
			mRadio02.setChecked(true);
			break;
		
		}

		switch (quality) {
		case 80:
			mRadio03.setChecked(true);
			break;
		case 60:
			mRadio04.setChecked(true);
			break;
		
		}

		// Attached only after the initial clearCheck and setChecked calls, so those programmatic
		// changes never reach onCheckedChanged.
		radioGroup1.setOnCheckedChangeListener(this);
		radioGroup2.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(RadioGroup radio, int which) {
		// One listener serves both groups and dispatches on the checked button id; any other id,
		// such as -1 from clearCheck, changes nothing.
		switch (which) {
		case R.id.radio001:
			this.pixel = 1600;
			break;
		case R.id.radio002:
			this.pixel = 1280;
			break;
		case R.id.radio003:
			this.quality = 80;
			break;
		case R.id.radio004:
			this.quality = 60;
			break;
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.positive:
			// Example: opened with 1600/80, the user picks 1280 and then 1600 again, so pixel
			// equals oldPixel and isOK stays false.
			if (oldPixel != pixel || oldQuality != quality)
				isOK = true;
			else
				isOK = false;
			break;
		case R.id.negative:
			isOK = false;
			break;
		}

		dismiss();
	}

	/**
	 * Before any change these return the constructor values, so reading them when isOK is false is
	 * harmless.
	 */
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
