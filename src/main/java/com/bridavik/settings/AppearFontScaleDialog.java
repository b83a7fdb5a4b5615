/*
 * Lets the user set a text scale factor with a seek bar, previewing it on two sample texts sized
 * 15 dp and 13 dp times the scale. Seeking updates scale, both preview sizes and the thumb color
 * together. After dismissal, isOK tells whether the positive button was pressed, and getFontScale
 * returns the last value seeked to.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.R;

public class AppearFontScaleDialog extends Dialog implements View.OnClickListener
{
	private Context context;

	private float scale;
	private boolean isOK;

	public AppearFontScaleDialog(Context context, float scale)
	{
		super(context, R.style.Dialog);
		this.isOK = false;
		this.context = context;
		this.scale = scale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_appear_fontscale_dialog);
		final TextView content1 = findViewById(R.id.dialog_content1);
		content1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15 * scale);
		final TextView content2 = findViewById(R.id.dialog_content2);
		content2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 * scale);

		final IndicatorSeekBar seekBar = findViewById(R.id.fontScale_seekBar);
		// The progress is the scale times 100, truncated to an int, so 1.15 becomes 115.
		seekBar.setProgress((int) (100 * scale));
		// The thumb is cyan only when the scale is exactly 1.0 and orange otherwise.
		seekBar.thumbColor(ContextCompat.getColor(context, (scale == 1.0F) ? R.color.s_cyan : R.color.orange_01));

		seekBar.setOnSeekChangeListener(new OnSeekChangeListener()
		{
			@Override
			public void onSeeking(SeekParams seekParams)
			{
				// Progress 85 gives a scale of 0.85, so the previews become 12.75 dp and 11.05 dp.
				scale = seekParams.progress / 100.0F;
				content1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15 * scale);
				content2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 * scale);
				seekBar.thumbColor(ContextCompat.getColor(context, (scale == 1.0F) ? R.color.s_cyan : R.color.orange_01));
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar)
			{
			}
		});

		final TextView negative = findViewById(R.id.negative);
		negative.setOnClickListener(this);
		final TextView positive = findViewById(R.id.positive);
		positive.setText(R.string.dialog_02);
		positive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The scale keeps the last seeked value even on cancel, so callers must check isOK before
		// applying getFontScale.
		if (v.getId() == R.id.positive) isOK = true;
		dismiss();
	}

	public boolean isOK()
	{
		return isOK;
	}

	public float getFontScale()
	{
		return scale;
	}
}
