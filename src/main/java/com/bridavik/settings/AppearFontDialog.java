/*
 * Lets the user pick one of three fonts with radio buttons and maps them to indices 0
 * (Utils.appTypeface), 1 (Roboto) and 2 (serif). mode 1, 2 or 3 chooses the title text. Each
 * button is shown in its own typeface so it previews itself. After dismissal, isOK is true only
 * when the positive button was pressed and the index differs from the one passed in.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class AppearFontDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private Context context;

	private int sFont;
	private int oldFont;
	private boolean isOK;
	private int mode;

	public AppearFontDialog(Context context, int font, int mode)
	{
		super(context, R.style.Dialog);
		this.context = context;
		this.sFont = font;
		this.oldFont = font;
		this.mode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_appear_font_dialog);
		TextView title = findViewById(R.id.pref_default_title);
		findViewById(R.id.positive).setOnClickListener(this);
		findViewById(R.id.negative).setOnClickListener(this);
		// Any other mode value keeps the title text from the layout.
		switch (mode)
		{
			case 1:
				title.setText(R.string.setting_240);
				break;
			case 2:
				title.setText(R.string.setting_242);
				break;
			case 3:
				title.setText(R.string.setting_277);
				break;
		}

		RadioGroup group = findViewById(R.id.radiogroup_default);
		final RadioButton font1 = findViewById(R.id.radio001);
		final RadioButton font2 = findViewById(R.id.radio002);
		final RadioButton font3 = findViewById(R.id.radio003);

		font1.setTypeface(Utils.appTypeface);
		font2.setTypeface(ResourcesCompat.getFont(context,R.font.roboto));
		font3.setTypeface(Typeface.SERIF);

		// Clears the group before checking the initial button. The listener is attached
		// afterwards, so the initial check does not fire onCheckedChanged, and a font value
		// outside 0 to 2 leaves no button checked.
		group.clearCheck();
		switch (sFont)
		{
			case 0:
				font1.setChecked(true);
				break;
			case 1:
				font2.setChecked(true);
				break;
			case 2:
				font3.setChecked(true);
				break;
		}
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.radio001:
				sFont = 0;
				break;
			case R.id.radio002:
				sFont = 1;
				break;
			case R.id.radio003:
				sFont = 2;
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.negative:
				isOK = false;
				break;
			case R.id.positive:
				// For example, opened with 1 and confirmed with 1 still selected, isOK is false,
				// so callers apply nothing when the choice is unchanged.
				isOK = (oldFont != sFont);
				break;
		}
		dismiss();
	}

	public int getSeletedFont()
	{
		return sFont;
	}

	public boolean isOK()
	{
		return isOK;
	}
}
