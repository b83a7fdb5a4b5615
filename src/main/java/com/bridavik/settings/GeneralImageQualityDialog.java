/*
 * Shows two radio groups, one built from SIZES and one from QUALITIES, with the saved values
 * checked at the start. Each change of check writes the picked number straight into size or
 * quality. The caller reads getSize, getQuality and isOk once the dialog is dismissed.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridavik.popdiary.R;

/**
 * Picks the longest side in pixels and the JPEG quality for saved photos. isOk() reports the
 * positive button.
 */
public class GeneralImageQualityDialog extends Dialog implements View.OnClickListener {

	/**
	 * Choices for the longest side, in pixels. A saved value that is not in this list leaves its
	 * group with nothing checked, and getSize then returns the saved value unchanged.
	 */
	private static final int[] SIZES = {1280, 1600, 2048};
	private static final int[] QUALITIES = {40, 60, 80};

	private Context c;
	private int size, quality;
	private boolean isOk;

	public GeneralImageQualityDialog(Context context, int savedSize, int savedQuality) {
		super(context, R.style.Dialog);
		c = context;
		this.size = savedSize;
		this.quality = savedQuality;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_general_image_quality);

		findViewById(R.id.quality_ok).setOnClickListener(this);
		findViewById(R.id.quality_cancel).setOnClickListener(this);

		RadioGroup sizeGroup = findViewById(R.id.quality_size_group);
		RadioGroup qualityGroup = findViewById(R.id.quality_quality_group);
		// The buttons are added and checked before the listeners below are set, so the first check
		// does not pass through them.
		addButtons(sizeGroup, SIZES, size, R.string.quality_size_format);
		addButtons(qualityGroup, QUALITIES, quality, R.string.quality_quality_format);

		sizeGroup.setOnCheckedChangeListener((group, checkedId) ->
				size = (int) group.findViewById(checkedId).getTag());
		qualityGroup.setOnCheckedChangeListener((group, checkedId) ->
				quality = (int) group.findViewById(checkedId).getTag());
	}

	private void addButtons(RadioGroup group, int[] options, int saved, int format) {
		for (int option : options) {
			RadioButton button = new RadioButton(getContext());
			button.setText(String.format(c.getString(format), option));
			button.setTag(option);
			group.addView(button);
			if (option == saved) button.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Each click replaces isOk. Dismissing without a button, for example with back, never
		// reaches this line, so isOk stays false.
		isOk = v.getId() == R.id.quality_ok;
		dismiss();
	}

	public int getSize() {
		return size;
	}

	public int getQuality() {
		return quality;
	}

	public boolean isOk() {
		return isOk;
	}
}
