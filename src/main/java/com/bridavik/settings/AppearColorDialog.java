/*
 * Shows a grid of color swatches, each an ImageView tagged with a color key inside the TableRows
 * of a TableLayout, and returns the key the user picks. onCreate chooses the day layout when the
 * initial key starts with "color" and the night layout otherwise. initColorTable first marks the
 * swatch whose tag equals the initial key, then gives every swatch a click handler that clears all
 * selections, selects the tapped swatch and stores its tag. Callers read getSelectedColor and
 * isDone after dismissal; isDone is set only by the positive button.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class AppearColorDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private TableLayout root;

	private String selectedColor;
	private boolean isDone;

	public AppearColorDialog(Context context, String selectedColor)
	{
		super(context, R.style.Dialog);
		this.context = context;
		this.selectedColor = selectedColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(selectedColor.startsWith("color"))
			setContentView(R.layout.prefs_appear_color_dialog);
		else
			setContentView(R.layout.prefs_appear_night_color_dialog);

		initDialogButton();
		initColorTable();
	}

	private void initDialogButton()
	{
		TextView positive = findViewById(R.id.positive);
		TextView negative = findViewById(R.id.negative);

		positive.setText(context.getString(R.string.dialog_02));
		negative.setText(context.getString(R.string.dialog_01));

		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
	}

	private void initColorTable()
	{
		root = findViewById(R.id.dia_color_content);
		int childCount = root.getChildCount();
		outer:
		for (int i = 0; i < childCount; i++)
		{
			View view = root.getChildAt(i);
			if (view instanceof TableRow)
			{
				TableRow rowview = (TableRow) view;
				int cnt2 = rowview.getChildCount();
				for (int j = 0; j < cnt2; j++)
				{
					View v = rowview.getChildAt(j);
					if (v instanceof ImageView)
					{
						ImageView imageView = (ImageView) v;
						// Every swatch must carry a tag, because getTag().toString() is called on
						// each one; the comparison is exact and case-sensitive.
						if (imageView.getTag().toString().equals(selectedColor))
						{
							imageView.setSelected(true);
							// The labelled break stops at the first match, so at most one swatch
							// starts out selected even if two tags are the same.
							break outer;
						}
					}
				}
			}
		}
		int colorCount = root.getChildCount();
		for (int i = 0; i < colorCount; i++)
		{
			View view = root.getChildAt(i);
			if (view instanceof TableRow)
			{
				TableRow rowview = (TableRow) view;
				int cnt2 = rowview.getChildCount();
				for (int j = 0; j < cnt2; j++)
				{
					View v = rowview.getChildAt(j);
					if (v instanceof ImageView)
					{
						ImageView imageView = (ImageView) v;
						imageView.setOnClickListener(v1 ->
						{
							// Clears every swatch before selecting the tapped one, so only one
							// swatch is marked after any tap.
							int childCount1 = root.getChildCount();
							for (int k = 0; k < childCount1; k++)
							{
								View view1 = root.getChildAt(k);
								if (view1 instanceof TableRow)
								{
									TableRow rowView = (TableRow) view1;
									int cnt = rowView.getChildCount();
									for (int l = 0; l < cnt; l++)
									{
										View vi = rowView.getChildAt(l);
										if (vi instanceof ImageView)
										{
											ImageView imgView = (ImageView) vi;
											if (imgView.isSelected()) imgView.setSelected(false);
										}
									}
								}
							}
							imageView.setSelected(true);
							// selectedColor changes on every tap, even if the dialog is later
							// cancelled, so callers must check isDone before using it.
							selectedColor = imageView.getTag().toString();
						});
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.negative:
				dismiss();
				break;
			case R.id.positive:
				isDone = true;
				dismiss();
				break;
		}
	}

	public String getSelectedColor()
	{
		return selectedColor;
	}

	public boolean isDone()
	{
		return isDone;
	}
}
