/*
 * Shows a translucent panel with the current time and a grid of timestamp colors to pick from. The
 * constructor seeds the choice, and onCreate builds the views and marks that color. Each color tap
 * replaces timestampColor. Every control closes the dialog, and only the cancel control also sets
 * isCancel. The caller reads isCancel() and getTimestampColor() after dismissal and has to check
 * isCancel, because a tapped color is kept even when the dialog was cancelled.
 */
package com.bridavik.popdiary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridavik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BottomTimestamp extends Dialog {

	private Context c;
	
	/**
	 * Stays false unless the cancel control closed the dialog, and nothing resets it.
	 */
	private boolean isCancel;
	
	private TableLayout color_table;
	private String timestampColor;

	public BottomTimestamp(Context context, String tstempColor) {
		super(context, R.style.MaterialTranslucent);

		this.c = context;
		// Null or empty input falls back to timestamp_01.
		this.timestampColor = TextUtils.isEmpty(tstempColor) ? "timestamp_01" : tstempColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bottom_timestamp);

		getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

		// Order matters: findViews must run before initTimestampColor reads color_table.
		initUtils();
		findViews();
		initTimestampColor();
	}

	private void initUtils() {
		Utils.initDbInstance(c);
		Utils.initPreferences(c);
		Utils.getLanguage(c);
	}

	private void findViews() {
		color_table = (TableLayout) findViewById(R.id.timestamp_color_table);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.timestamp_container);
		LinearLayout timestamp = (LinearLayout) findViewById(R.id.timestamp_layout);
		ImageButton close = (ImageButton) findViewById(R.id.timestamp_close);
		TextView cancel = (TextView) findViewById(R.id.timestamp_cancel);
		TextView enable = (TextView) findViewById(R.id.timestamp_enable);
		TextView clock = (TextView) findViewById(R.id.timestamp_text);

		clock.setText(getTime());

		// The outer container and the close, cancel and enable controls share one listener, and
		// each of them ends the dialog.
		container.setOnClickListener(mClickListener);
		close.setOnClickListener(mClickListener);
		cancel.setOnClickListener(mClickListener);
		enable.setOnClickListener(mClickListener);
		// touches on the panel itself must not reach the container, which dismisses
		timestamp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
	}

	private void initTimestampColor() {
		int rows = color_table.getChildCount();
		colorSearch:
		for (int i = 0; i < rows; i++) {
			View v = color_table.getChildAt(i);
			if (v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int childTable = row.getChildCount();
				for (int j = 0; j < childTable; j++) {
					View vc = row.getChildAt(j);
					if (vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;
						String tag = vc.getTag().toString();
						// The first cell whose tag equals the current color is marked and the
						// labeled break leaves both loops. With no match, nothing is marked but
						// timestampColor keeps its value.
						if(tag.equals(timestampColor)) {
							imageView.setSelected(true);
							break colorSearch;
						}
					}
				}
			}
		}

		rows = color_table.getChildCount();
		for(int i=0; i<rows; i++) {
			View v = color_table.getChildAt(i);
			if(v instanceof TableRow) {
				TableRow row = (TableRow) v;
				int childTable = row.getChildCount();
				for(int j=0; j<childTable; j++) {
					View vc = row.getChildAt(j);
					if(vc instanceof ImageView) {
						ImageView imageView = (ImageView) vc;

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								int rows = color_table.getChildCount();
								for (int i = 0; i < rows; i++) {
									View v = color_table.getChildAt(i);
									if (v instanceof TableRow) {
										TableRow row = (TableRow) v;
										int cellCount = row.getChildCount();
										for (int j = 0; j < cellCount; j++) {
											View vc = row.getChildAt(j);
											if (vc instanceof ImageView) {
												ImageView imageView = (ImageView) vc;
												if (imageView.isSelected()) imageView.setSelected(false);
											}
										}
									}
								}

								ImageView imageView = (ImageView) view;
								imageView.setSelected(true);
								// Storing the tag is the tap's only effect; the color is handed
								// back through getTimestampColor and is not applied here.
								timestampColor = imageView.getTag().toString();
							}
						});
					}
				}
			}
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the cancel control sets the flag, so enable, close and the container dismiss
			// with it left false.
			switch (view.getId()) {
				case R.id.timestamp_cancel:
					isCancel = true;
					break;
			}
			dismiss();
		}
	};

	public boolean isCancel() {
		return this.isCancel;
	}

	public String getTimestampColor() {
		return timestampColor;
	}

	private String getTime() {
		// Uses a 12-hour clock with US AM/PM markers, lowercased, so 15:05 gives 03:05 pm.
		final SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);
		return format.format(new Date()).toLowerCase();
	}
}
