/*
 * An info screen activity whose infoOnClick dispatches on the clicked view's id. The targets are
 * an email, a notice dialog, the about activity, a permission dialog, the app's store page and a
 * data-path dialog. The back key and PrefsOnClick both leave through nfinish, so every exit uses
 * the same fade animation. onResume calls Utils.onResumeLockState, and any returning result clears
 * Utils.lockState2.
 */
package com.bridavik.prefs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class PrefsInfo extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_info);
		initToolbar();
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.setting_11);
	}

	public void infoOnClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch (v.getId()) {
		case R.id.prefs_info_01:
			Utils.sendEmail(this);
			break;
		case R.id.prefs_info_02:
			PrefsInfoNoticeDialog noticeDialog = new PrefsInfoNoticeDialog(this);
			noticeDialog.show();
			break;
		case R.id.prefs_info_03:
			// Started with request code 9000; onActivityResult does not check the code, so any
			// result is handled the same way.
			Utils.callActivityForResult(this, new Intent(this, PrefsInfoAbout.class),
					9000, R.anim.slide_up_pager);
			break;
		case R.id.prefs_info_04:
			PrefsInfoPermissionDialog aboutDevicePremissionDialog = new PrefsInfoPermissionDialog(
					this);
			aboutDevicePremissionDialog.show();
			break;
		case R.id.prefs_info_05:
			String appName = "com.bridavik.popdiary";
			// The market scheme is tried first; when no app handles it, ActivityNotFoundException
			// triggers the https store page instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ appName)));
			}
			break;
		case R.id.prefs_info_06:
			PrefsInfoDatapathDialog aboutDatapathDialog = new PrefsInfoDatapathDialog(
					this);
			aboutDatapathDialog.show();
			break;
		}
	}

	public void PrefsOnClick(View v){
		nfinish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every result regardless of requestCode or resultCode.
		Utils.lockState2 = false;
	}

	public void nfinish() {
		finish();
		// Called right after finish so the exit uses fade_zoom_out and the screen underneath gets
		// no enter animation (0).
		overridePendingTransition(0, R.anim.fade_zoom_out);
	}

	@Override
	public void onBackPressed(){
		nfinish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
