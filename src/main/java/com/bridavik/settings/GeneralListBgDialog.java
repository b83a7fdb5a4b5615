/*
 * Shows a checklist of seven screens and stores the ticked ones as one preference string, under
 * listBackground when mode is 1 and under listTextStyle for any other mode. onCreate reads the
 * saved string and ticks each box whose keyword appears in it. Tapping a row's layout toggles its
 * box, and the positive button joins the ticked keywords in a fixed order and saves them. The
 * caller reads isOK after dismissal to learn whether anything was saved.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class GeneralListBgDialog extends Dialog implements View.OnClickListener {

	private Context c;
	private int mode; // 1-배경, 2-글자

	private CheckBox cb_dashboard, cb_calendar, cb_timeline, cb_category, cb_emotion, cb_tag, cb_search;

	/**
	 * Becomes true only when the positive button has saved the selection, so it stays false after
	 * cancel or any other dismissal.
	 */
	private boolean isOK = false;

	public GeneralListBgDialog(Context context, int mode) {
		super(context, R.style.Dialog);
		c = context;
		this.mode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_general_list_bg_dialog);
		TextView title = findViewById(androidx.media.R.id.title);
		if(mode == 1) {
			title.setText(c.getString(R.string.setting_282));
		}else{
			title.setText(c.getString(R.string.setting_285));
		}

		cb_dashboard = findViewById(R.id.cb_dashboard);
		cb_calendar = findViewById(R.id.cb_calendar);
		cb_timeline = findViewById(R.id.cb_timeline);
		cb_category = findViewById(R.id.cb_category);
		cb_emotion = findViewById(R.id.cb_emotion);
		cb_tag = findViewById(R.id.cb_tag);
		cb_search = findViewById(R.id.cb_search);

		findViewById(R.id.cb_dashboard_layout).setOnClickListener(this);
		findViewById(R.id.cb_calendar_layout).setOnClickListener(this);
		findViewById(R.id.cb_timeline_layout).setOnClickListener(this);
		findViewById(R.id.cb_category_layout).setOnClickListener(this);
		findViewById(R.id.cb_emotion_layout).setOnClickListener(this);
		findViewById(R.id.cb_tag_layout).setOnClickListener(this);
		findViewById(R.id.cb_search_layout).setOnClickListener(this);

		String list_background;
		if(mode == 1) {
			list_background = Utils.pref.getString("listBackground", "");
		}else{
			list_background = Utils.pref.getString("listTextStyle", "");
		}

		// An empty or missing preference skips this block and leaves every box in the checked
		// state the layout gives it.
		if(!TextUtils.isEmpty(list_background)) {
			// Matching is by substring, so the order of the stored keywords and the separator
			// between them do not matter when reading back.
			cb_dashboard.setChecked(list_background.contains("dashboard"));
			cb_calendar.setChecked(list_background.contains("calendar"));
			cb_timeline.setChecked(list_background.contains("timeline"));
			cb_category.setChecked(list_background.contains("category"));
			cb_emotion.setChecked(list_background.contains("emotion"));
			cb_tag.setChecked(list_background.contains("tag"));
			cb_search.setChecked(list_background.contains("search"));
		}

		findViewById(R.id.positive).setOnClickListener(this);
		findViewById(R.id.negative).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_dashboard_layout:
				cb_dashboard.setChecked(!cb_dashboard.isChecked());
				break;
			case R.id.cb_calendar_layout:
				cb_calendar.setChecked(!cb_calendar.isChecked());
				break;
			case R.id.cb_timeline_layout:
				cb_timeline.setChecked(!cb_timeline.isChecked());
				break;
			case R.id.cb_category_layout:
				cb_category.setChecked(!cb_category.isChecked());
				break;
			case R.id.cb_emotion_layout:
				cb_emotion.setChecked(!cb_emotion.isChecked());
				break;
			case R.id.cb_tag_layout:
				cb_tag.setChecked(!cb_tag.isChecked());
				break;
			case R.id.cb_search_layout:
				cb_search.setChecked(!cb_search.isChecked());
				break;
			case R.id.positive:
				StringBuilder builder = new StringBuilder();
				// The first keyword is appended directly, and builderAppend adds the separator
				// only once the builder already holds text. Example: with calendar and tag ticked
				// the saved value is "calendar―tag", and with nothing ticked it is an empty
				// string.
				if(cb_dashboard.isChecked()) builder.append("dashboard");
				if(cb_calendar.isChecked()) builderAppend(builder, "calendar");
				if(cb_timeline.isChecked()) builderAppend(builder, "timeline");
				if(cb_category.isChecked()) builderAppend(builder, "category");
				if(cb_emotion.isChecked()) builderAppend(builder, "emotion");
				if(cb_tag.isChecked()) builderAppend(builder, "tag");
				if(cb_search.isChecked()) builderAppend(builder, "search");

				if(mode == 1) {
					Utils.savePrefs("listBackground", builder.toString());
				}else{
					Utils.savePrefs("listTextStyle", builder.toString());
				}

				// isOK is set before dismiss so that a dismiss listener reading it already sees
				// true.
				isOK = true;
				dismiss();
				break;
			case R.id.negative:
				dismiss();
				break;
		}
	}

	/**
	 * Puts the U+2015 separator before the new keyword only when text is already present, so the
	 * stored string never starts with the separator.
	 */
	private void builderAppend(StringBuilder builder, String addString) {
		if(builder.length() > 0) builder.append("\u2015");
		builder.append(addString);
	}

	public boolean isOK() {
		return isOK;
	}
}
