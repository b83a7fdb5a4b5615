/*
 * Main settings menu that opens each settings screen for a result. The lab, print and reminder
 * rows first pass a permission check, and the row is clicked again once the requested permission
 * is granted. A lab result carrying "isImportData" is forwarded to this activity's own caller. The
 * live instance is published in SetActivity, and Utils.onResumeLockState runs on each resume.
 * Leaving through the close icon or back also makes the status bar of POPdiary.POPActivity
 * transparent while that activity is still running.
 */
package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.print.PrintDialog;
import com.bridavik.print.SummaryPDFAdapter;
import com.bridavik.settings.AppearSettings;
import com.bridavik.settings.CalendarSettings;
import com.bridavik.settings.DataSettings;
import com.bridavik.settings.GeneralSettings;
import com.bridavik.settings.InfoAbout;
import com.bridavik.settings.InfoAppsDialog;
import com.bridavik.settings.LabSettings;
import com.bridavik.settings.LoginSettings;
import com.bridavik.settings.ReminderSettings;
import com.bridavik.settings.SyncSettings;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class SettingsActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so other code sees the live settings screen or
	 * null.
	 */
	public static Activity SetActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		initToolbar();
		TextView pop_version = (TextView) findViewById(R.id.pop_version);
		pop_version.setText(getVersionName(this));
		defaultLockState();
		backPressedCallback();
	}

	private void initToolbar() {
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.prefs_toolbar);
		TextView title = (TextView) findViewById(R.id.prefs_title);
		ImageView prev = (ImageView) findViewById(R.id.prefs_prev);
		ImageView apps = (ImageView) findViewById(R.id.setting_apps);

		title.setText(getString(R.string.title_11));
		prev.setImageResource(R.drawable.ic_action_close);
		// The status bar colour call depends on the theme: the dark theme and "sTheme" values
		// above 100 pass false as the last argument, and all others pass true. Values above 100
		// also recolour the toolbar, title and both icons with tintColor.
		if (ThemeUtils.isDarkTheme(this))
			ThemeUtils.customStatusBarColor(this, R.color.color_settings, false);
		else if (Utils.pref.getInt("sTheme", 1) > 100) {
			ThemeUtils.customStatusBarColor(this, R.color.color_settings, false);
			toolbar.setBackgroundResource(R.color.s_cyan_light);
			title.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
			prev.setColorFilter(ContextCompat.getColor(this, R.color.tintColor), PorterDuff.Mode.SRC_IN);
			apps.setColorFilter(ContextCompat.getColor(this, R.color.tintColor), PorterDuff.Mode.SRC_IN);
		}
		else
			ThemeUtils.customStatusBarColor(this, R.color.color_settings, true);

		prev.setOnClickListener(v -> backAction());
		apps.setOnClickListener(v -> new InfoAppsDialog(SettingsActivity.this).show());
		findViewById(R.id.settings_email).setOnClickListener(v -> Utils.sendEmail(SettingsActivity.this));
		findViewById(R.id.settings_rating).setOnClickListener(v -> Utils.goAppsPage(SettingsActivity.this));
	}

	/**
	 * Row click handler keyed by view id. Every screen opens with request code 9000 except lab,
	 * which uses 9001, the only code onActivityResult checks for imported data.
	 */
	public void SettingItemClick(View v) {
		switch (v.getId()) {
			case R.id.setting_appearance:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
								SettingsActivity.this, AppearSettings.class),
						9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_calendar:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
						SettingsActivity.this, CalendarSettings.class),
						9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_general:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
								SettingsActivity.this, GeneralSettings.class),
						9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_information:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
						SettingsActivity.this, InfoAbout.class),
						9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_lab:
				// The codes 9224, 9219 and 9207 match those handled in onRequestPermissionsResult,
				// which clicks the same row again when the permission is granted.
				if (PermissionUtils.checkWritePermission(SettingsActivity.this, 9224))
					Utils.callActivityForResult(SettingsActivity.this, new Intent(
									SettingsActivity.this, LabSettings.class),
							9001, R.anim.slide_up_pager);
				break;
			case R.id.setting_print:
				if (PermissionUtils.checkWritePermission(SettingsActivity.this, 9219))
					new PrintDialog(SettingsActivity.this).show();
				break;
			case R.id.setting_recycle:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
								SettingsActivity.this, DataSettings.class),
						9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_reminder:
				if (PermissionUtils.checkNotificationPermission(SettingsActivity.this, 9207))
					Utils.callActivityForResult(SettingsActivity.this, new Intent(
									SettingsActivity.this, ReminderSettings.class),
							9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_security:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
								SettingsActivity.this, LoginSettings.class),
						9000, R.anim.slide_up_pager);
				break;
			case R.id.setting_sync:
				Utils.callActivityForResult(SettingsActivity.this, new Intent(
								SettingsActivity.this, SyncSettings.class),
						9000, R.anim.slide_up_pager);
		}
	}

	public void previewPrintSummary(Diary diary, 
			boolean isPrintPeriod, boolean isPrintAllItems, 
			boolean isPrintYear, boolean isPrintMonth, boolean isPrintToC) {
		// The PrintManager comes from baseContext, the context from before the font-scale and
		// ViewPump wrapping; SummaryPDFAdapter renders the chosen summary options.
		PrintManager printManager = (PrintManager) baseContext.getSystemService(Context.PRINT_SERVICE);
		SummaryPDFAdapter adapter = new SummaryPDFAdapter(this, diary, 
				isPrintPeriod, isPrintAllItems, 
				isPrintYear, isPrintMonth, isPrintToC);
		printManager.print("print_document", adapter, null);
		Utils.callActivity = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a lab result with RESULT_OK, non-null data and isImportData true sets this
		// activity's result, reusing its own launching intent.
		if (requestCode == 9001) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (data.getBooleanExtra("isImportData", false)) {
						Intent newIntent = getIntent();
						newIntent.putExtra("isImportData", true);
						setResult(RESULT_OK, newIntent);
					}
				}
			}
		}
		// Reset after every returned result, whatever the request code.
		Utils.lockState2 = false;
	}

	/**
	 * Returns an empty string when the package lookup fails, so the version label stays blank.
	 */
	public String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 9219) {
			// Repeats the original click only when the first permission was granted; an empty
			// result array does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				findViewById(R.id.setting_print).performClick();
			}
		else if (requestCode == 9224) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				findViewById(R.id.setting_lab).performClick();
		}
		else if (requestCode == 9207) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				findViewById(R.id.setting_reminder).performClick();
		}
	}

	private void defaultLockState() {
		SetActivity = SettingsActivity.this;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(SettingsActivity.this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SetActivity = null;
	}

	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	/**
	 * Finishes first, then makes the status bar of POPdiary.POPActivity transparent unless that
	 * activity is null or finishing.
	 */
	private void backAction() {
		finish();
		if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing())
			ThemeUtils.transparentStatusBar(POPdiary.POPActivity);
	}
}
