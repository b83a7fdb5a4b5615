/*
 * A full-screen help index that shows fourteen localized titles in a ListView and opens a
 * HelpDialog for the tapped row. The titles go through an ArrayAdapter that uses a view holder,
 * and each tap passes only its position to ListItemClick. ListItemClick turns that position into
 * the numeric code HelpDialog receives. The title array and the switch are linked only by index,
 * so reordering one without the other opens the wrong help page.
 */
package com.bridavik.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavik.dialog.HelpDialog;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

import java.util.ArrayList;

public class PrefsHelpDialog extends Dialog {
	private Activity activity;
	/**
	 * Stored in each row's tag so that recycled rows reuse the looked-up TextView instead of
	 * calling findViewById again.
	 */
	private class HelpHolder {
		TextView title;
	}
	private class HelpItem {
		String title;
		private HelpItem(String title) {
			this.title = title;
		}
		
		private String getTitle(){
			return title;
		}
	}
	private class HelpAdapter extends ArrayAdapter<HelpItem> {
		private int layoutResourceId;
		private LayoutInflater inflater;
		/**
		 * The initial empty list is replaced in the constructor by the same list given to super,
		 * which getView indexes by position.
		 */
		private ArrayList<HelpItem> array = new ArrayList<HelpItem>();
		
		private HelpAdapter(Context context, int resource, ArrayList<HelpItem> objects) {
			super(context, resource, objects);
			this.layoutResourceId = resource;
			this.array = objects;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			final HelpItem item = array.get(position);
			HelpHolder holder = null;
			// A new row is inflated without attaching, because ListView adds it to itself; a
			// recycled row already carries its holder in the tag.
			if(convertView == null) {
				convertView = inflater.inflate(layoutResourceId, parent, false);
				holder = new HelpHolder();
				holder.title = (TextView)convertView.findViewById(R.id.help_title);
				convertView.setTag(holder);
			}else{
				holder = (HelpHolder)convertView.getTag();
			}
			holder.title.setText(item.getTitle());
			return convertView;
		}
	}
	
	public PrefsHelpDialog(Activity mActivity) {
		super(mActivity, R.style.MaterialTranslucent);
		this.activity = mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_help);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		initToolbar();
		
		// The index in this array is the position that ListItemClick switches on, so entry 2
		// (setting_01) maps to help code 201.
		String[] list = {
				activity.getString(R.string.title_48),
				activity.getString(R.string.title_49),
				activity.getString(R.string.setting_01),
				activity.getString(R.string.title_46),
				activity.getString(R.string.title_01),
				activity.getString(R.string.title_03),
				activity.getString(R.string.title_04),
				activity.getString(R.string.title_38),
				activity.getString(R.string.title_50),
				activity.getString(R.string.title_53),
				activity.getString(R.string.title_06),
				activity.getString(R.string.title_18),
				activity.getString(R.string.title_17),
				activity.getString(R.string.title_07)
		};

		ArrayList<HelpItem> helpArrayList = new ArrayList<>();
		for (String title : list) {
			helpArrayList.add(new HelpItem(title));
		}
		
		// The activity is used as the adapter context, so the row inflater and the string lookups
		// share one context.
		HelpAdapter adapter = new HelpAdapter(activity, R.layout.prefs_help_item, helpArrayList);
		ListView listView = (ListView) findViewById(R.id.help_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			ListItemClick(position);
		});
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.setting_09);
	}

	// Maps each list position to the help content shown by HelpDialog
	private void ListItemClick(int position) {
		// Example: tapping the fifth row (position 4, title_01) opens HelpDialog with 1; positions
		// outside 0 to 13 open nothing.
		switch (position) {
		case 0:
			new HelpDialog(activity, 202).show();
			break;
		case 1:
			new HelpDialog(activity, 203).show();
			break;
		case 2:
			new HelpDialog(activity, 201).show();
			break;
		case 3:
			new HelpDialog(activity, 11).show();
			break;
		case 4:
			new HelpDialog(activity, 1).show();
			break;
		case 5:
			new HelpDialog(activity, 2).show();
			break;
		case 6:
			new HelpDialog(activity, 3).show();
			break;
		case 7:
			new HelpDialog(activity, 5).show();
			break;
		case 8:
			new HelpDialog(activity, 4).show();
			break;
		case 9:
			new HelpDialog(activity, 7).show();
			break;
		case 10:
			new HelpDialog(activity, 6).show();
			break;
		case 11:
			new HelpDialog(activity, 8).show();
			break;
		case 12:
			new HelpDialog(activity, 9).show();
			break;
		case 13:
			new HelpDialog(activity, 10).show();
			break;
		}
	}
}
