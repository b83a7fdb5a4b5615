/*
 * A dialog that promotes two other apps by package id. Each text link sends its package to
 * goToPlayStore, which opens the store page, and the close icon dismisses the dialog. On creation
 * it applies a custom window color via the host activity and a slide-up window animation.
 */
package com.bridavik.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class PrefsInfoAppsDialog extends Dialog {
	private Activity activity;
	public PrefsInfoAppsDialog(Activity mActivity) {
		super(mActivity, R.style.MaterialTranslucent);
		this.activity = mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_info_apps);
		// Passed the host activity rather than this dialog, with the cyan dark color resource.
		ThemeUtils.setWindowCustomColor(activity, R.color.s_cyan_dark);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		
		TextView goToPopToDo = (TextView)findViewById(R.id.goToPopToDo);
		goToPopToDo.setOnClickListener(view -> {
            goToPlayStore("com.enex3.poptodo");
        });
		
		TextView goToPOPmemo = (TextView)findViewById(R.id.goToPOPmemo);
		goToPOPmemo.setOnClickListener(view -> {
            goToPlayStore("com.enex4.popmemo");
        });
		
		ImageView close = (ImageView)findViewById(R.id.pop2_close);
		close.setOnClickListener(view -> {
            dismiss();
        });
	}

	private void goToPlayStore(String appName){
		try {
			// Started through the host activity; the market scheme is tried first, and the https
			// page is used when no app handles it.
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appName)));
		}
	}
}
