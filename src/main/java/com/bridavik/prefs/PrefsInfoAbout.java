/*
 * An about screen that checks for the Google Play services package when it opens. If the package
 * is present, a PlayVersionChecker is handed the current and latest version TextViews and
 * executed. If not, a CustomDialog offers to install it. The check-update button opens this app's
 * own store page. mCustomDialog is assigned only in installPlayService, and both dialog listeners
 * dereference it, so they work only on that path.
 */
package com.bridavik.prefs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class PrefsInfoAbout extends BaseActivity {
	private CustomDialog mCustomDialog;

	/**
	 * Opens the Play services store page restricted to the store app's package; if that app is
	 * missing, a toast is shown instead. The dialog is dismissed either way.
	 */
	private View.OnClickListener installClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				intent.setPackage("com.android.vending");
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				showToast(getString(R.string.sync_32));
			}
			mCustomDialog.dismiss();
		}
	};

	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mCustomDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_info_update);
		initToolbar();
		TextView mCurrent = (TextView)findViewById(R.id.current_version);
		TextView mLatest = (TextView)findViewById(R.id.latest_version);
		TextView dialog_button = (TextView)findViewById(R.id.check_update);
		dialog_button.setOnClickListener(mUpdateListener);

		if(isInstalledGooglePlayService()) {
			PlayVersionChecker mVersionChecker = new PlayVersionChecker(this, mCurrent, mLatest);
			mVersionChecker.execute();
		}else{
			installPlayService();
		}
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.info_13);
	}

	//Google Play Service가 기기에 설치되어 있는지 확인
	private boolean isInstalledGooglePlayService(){
		// getApplicationInfo throws NameNotFoundException when the package is absent; flag 0
		// requests no extra metadata.
		boolean isInstalled = false;
		try {
			getPackageManager().getApplicationInfo("com.google.android.gms", 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	private void installPlayService(){
		// This is the only place mCustomDialog is assigned, which the dismiss and install
		// listeners above depend on.
		mCustomDialog = new CustomDialog(this, getString(R.string.sync_30), getString(R.string.sync_36), getString(R.string.dialog_01), getString(R.string.dialog_08), dismissClickListener, installClickListener);
		mCustomDialog.show();
	}

	public void showToast(final String msg) {
		// Posting to the UI thread lets showToast be called from any thread.
		runOnUiThread(() -> {
            Utils.ShowToast(PrefsInfoAbout.this, msg);
        });
	}
	
	public void PrefsOnClick(View v){
		nfinish();
	}

	private void nfinish(){
		finish();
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

	/**
	 * Declared after onCreate but initialised at construction, so it already exists when onCreate
	 * attaches it. getPackageName gives this app's own id, with the same market-then-https
	 * fallback, and Utils.callActivity is set after launching.
	 */
	private View.OnClickListener mUpdateListener = v -> {
		String appName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appName)));
		}
		Utils.callActivity = true;
	};
}
