/*
 * Google Drive backup settings: the activity hosts PrefsSyncFragment, which fills its preferences
 * from Utils.pref and routes each click to an account chooser, restore screens, help or dialogs.
 * Actions needing GET_ACCOUNTS or write-storage permission first request it, and
 * onRequestPermissionsResult resumes them under codes 11, 12 and 13. Launched screens report back
 * through onActivityResult, which stores a newly chosen account and clears the static Drive
 * services. On back, SavePrefsBackup compares the account seen at startup with the saved one and,
 * when they differ, restarts the main POPdiary screen and closes the settings screens before
 * finishing.
 */
package com.bridavik.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.HelpDialog;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.sync.RestoreDatabaseDialog;
import com.bridavik.sync.RestoreStorage;
import com.bridavik.sync.RestoreSyncGDrive;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Collections;

public class SyncSettings extends BaseActivity {
	private static final int REQ_CODE_REQUEST_SETTING = 20;
	/**
	 * Request code for the RestoreStorage screen, matched in onActivityResult; it must stay
	 * distinct from 9227 and 9229, which share the same switch.
	 */
	private static final int REQUEST_SAF_SCOPED_STORAGE = 1006;
	/**
	 * Account name seen when the screen first loaded, set once by the fragment and kept across
	 * recreation so that SavePrefsBackup can tell whether a different account was picked. Null
	 * means no account was known at start, and then no restart happens.
	 */
	private String oldAccountName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before the fragment's onCreatePreferences runs, and that method only sets the
		// field while it is still null, so the account from the first launch survives recreation.
		if (savedInstanceState != null) {
			oldAccountName = savedInstanceState.getString("oldAccountName");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_layout);
		initToolbar();

		// replace swaps in a new PrefsSyncFragment on every create, including recreation, so any
		// restored instance is replaced; the fragment rebuilds its state from Utils.pref.
		getSupportFragmentManager().beginTransaction().replace(R.id.prefs_content,
				new PrefsSyncFragment(), "prefsSync").commit();
		backPressedCallback();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("oldAccountName", oldAccountName);
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.setting_03);
	}

	/**
	 * Shown when an account-permission request (code 11 or 12) is denied. Its action opens this
	 * app's system details page, where the permission can be granted, and any failure to start
	 * that page is ignored.
	 */
	public void showSnackBar() {
		Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
				getString(R.string.deco_063), Snackbar.LENGTH_LONG)
				.setAction(getString(R.string.dialog_10), view -> {
					try {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception ignored) { }
				});
		Utils.SnackBarStyle(this, snackbar);
		snackbar.show();
	}

	/**
	 * 설정값이 변경되면 저장.
	 */
	public void SavePrefsBackup() {
		/* 백업할 계정이 변경된 경우, 데이터 초기화 */
		if (oldAccountName != null && !oldAccountName.equals(Utils.pref.getString("ACCOUNT_NAME", oldAccountName))) {

			/* 백업 서비스 초기화 */
			SyncActivity.mService = null;

			// When the saved ACCOUNT_NAME differs from oldAccountName, the static SyncActivity
			// service is cleared, the running POPdiary is finished and a new instance of its class
			// started, and the settings activity is closed, so the app reloads under the new
			// account. If ACCOUNT_NAME was removed, getString falls back to oldAccountName and
			// nothing restarts.
			POPdiary UpdateActivity = (POPdiary) POPdiary.POPActivity;
			if (UpdateActivity != null && !UpdateActivity.isFinishing()) { UpdateActivity.finish(); }
			if (UpdateActivity != null) { UpdateActivity.startActivity(new Intent(UpdateActivity, UpdateActivity.getClass())); }
			SettingsActivity settingsActivity = (SettingsActivity) SettingsActivity.SetActivity;
			if (settingsActivity != null && !settingsActivity.isFinishing()) { settingsActivity.finish(); }
		}
		// Reached whether or not the account changed, so both back and PrefsOnClick always close
		// this screen.
		finish();
	}

	/**
	 * Bound as an onClick handler, giving the same save-and-close path as the back key.
	 */
	public void PrefsOnClick(View view) {
		SavePrefsBackup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

    /**
     * Registered once from onCreate; the enabled callback takes over the back key so that it runs
     * SavePrefsBackup in place of the default finish.
     */
    private void backPressedCallback() {
        // Add this callback to the OnBackPressedDispatcher
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SavePrefsBackup();
            }
        });
    }

	/**
	 * Preference list for sync settings; this fragment is the single click listener for every
	 * clickable item and tells them apart by key.
	 */
	public static class PrefsSyncFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

		/**
		 * Account currently shown; onActivityResult compares against it so that picking the same
		 * account again changes nothing.
		 */
		private String mAccountName = null;
		private Preference pref_account, pref_sync_date, pref_go_drive, pref_sync_manual, pref_restore_gdrive, pref_restore_storage, pref_restore_db;
		private CheckBoxPreference pref_sync_usedata;
		private RestoreDatabaseDialog restoreDialog;

		@Override
		public void onCreatePreferences(Bundle bundle, String s) {
			setPreferencesFromResource(R.xml.settings_sync, s);

			findViews();

			// Without GET_ACCOUNTS the stored name is not shown and oldAccountName stays null,
			// which turns off the restart check in SavePrefsBackup.
			if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
				mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
				if (!TextUtils.isEmpty(mAccountName)) {
					pref_account.setSummary(mAccountName);
					// Only the first load sets it, so later recreations keep the account from when
					// the screen opened.
					if (((SyncSettings) getActivity()).oldAccountName == null) {
						((SyncSettings) getActivity()).oldAccountName = mAccountName;
					}
				}
			} else {
				pref_account.setSummary(getString(R.string.setting_34));
			}

			/* 동기화중 데이터사용여부 */
			if (Utils.pref.contains("SYNCUSEDATA")) {
				// When SYNCUSEDATA was never saved, the checkbox keeps its state from the XML;
				// otherwise it mirrors the stored value.
				boolean mFlag = Utils.pref.getBoolean("SYNCUSEDATA", false);
				if (!mFlag) {
					pref_sync_usedata.setChecked(false);
				} else {
					pref_sync_usedata.setChecked(true);
				}
			}

			prefSyncDate();
		}

		/**
		 * Every key here must exist in R.xml.settings_sync, because findPreference returns null
		 * for a missing key and the listener calls would then throw. pref_sync_date gets no
		 * listener, so it only displays the status.
		 */
		private void findViews() {
			pref_account = findPreference("pref_account");
			pref_sync_usedata = (CheckBoxPreference) findPreference("pref_sync_usedata");
			pref_restore_gdrive = findPreference("pref_restore_gdrive");
			pref_sync_date = findPreference("pref_sync_date");
			pref_go_drive = findPreference("pref_go_drive");
			pref_sync_manual = findPreference("pref_sync_manual");
			pref_restore_storage = findPreference("pref_restore_storage");
			pref_restore_db = findPreference("pref_restore_db");
			pref_account.setOnPreferenceClickListener(this);
			pref_sync_usedata.setOnPreferenceClickListener(this);
			pref_restore_gdrive.setOnPreferenceClickListener(this);
			pref_go_drive.setOnPreferenceClickListener(this);
			pref_sync_manual.setOnPreferenceClickListener(this);
			pref_restore_storage.setOnPreferenceClickListener(this);
			pref_restore_db.setOnPreferenceClickListener(this);
		}

		/**
		 * Replaces the built-in divider with a DividerItemDecoration that draws R.drawable.divider
		 * between rows; the view check guards the getListView call.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setDivider(null);
			setDividerHeight(0);
			if (getView() != null) {
				RecyclerView recyclerView = getListView();
				LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
			}
		}

		/**
		 * 동기화 설정의 본문에 진행상태에 따른 날짜 표시.
		 */
		private void prefSyncDate() {
			// Summary rules: with no SYNC_STATUS key, sync_13 is shown plainly. With status true
			// and a date, the text is the formatted date plus sync_11 in 0xFF999999. With status
			// false and a date, it is the date plus sync_12 in 0xFFFF5C5C when AUTH_STATUS is
			// true, and sync_13 otherwise. An empty SYNC_TIME leaves the summary untouched.
			// Example: SYNC_STATUS false, AUTH_STATUS false and a SYNC_TIME set gives sync_13.
			String mDate = Utils.pref.getString("SYNC_TIME", "");
			boolean mDone = Utils.pref.getBoolean("SYNC_STATUS", false);
			boolean mAuth = Utils.pref.getBoolean("AUTH_STATUS", false);

			if (Utils.pref.contains("SYNC_STATUS")) {
				if (mDone) {
					if (mDate.length() > 0) {
						String mSyncDate = DateUtils.format3(getActivity(), mDate) + getString(R.string.sync_11);
						setSpannableString(pref_sync_date, mSyncDate, 0xFF999999);
					}
				} else {
					if (mDate.length() > 0) {
						if (mAuth) {
							String mSyncDate = DateUtils.format3(getActivity(), mDate) + getString(R.string.sync_12);
							setSpannableString(pref_sync_date, mSyncDate, 0xFFFF5C5C);
						} else {
							String mSyncDate = getString(R.string.sync_13);
							setSpannableString(pref_sync_date, mSyncDate, 0xFF999999);
						}
					}
				}
			} else {
				String mSyncDate = getString(R.string.sync_13);
				pref_sync_date.setSummary(mSyncDate);
			}
		}

		/**
		 * Colours the whole text, since the span runs from 0 to the text length; text_color is an
		 * ARGB int.
		 */
		private void setSpannableString(Preference view, String text, int text_color) {
			SpannableString mString = new SpannableString(text);
			mString.setSpan(new ForegroundColorSpan(text_color), 0, mString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setSummary(mString);
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Dispatches on the preference key; each string must match a key wired up in
			// findViews.
			switch (preference.getKey()) {

				case "pref_account":    // 계정선택
					// Request code 11 lets onRequestPermissionsResult call launchGooglePicker once
					// the permission is granted.
					if(checkAccountPermission(11)) { launchGooglePicker(); }
					break;

				case "pref_sync_usedata":   // 동기화 중 데이터 사용여부.
					// The checkbox has already toggled when the listener runs, so isChecked is the
					// new value that gets saved; turning it on also shows an explanatory dialog.
					Utils.savePrefs("SYNCUSEDATA", pref_sync_usedata.isChecked());
					if(pref_sync_usedata.isChecked()) {
						new CustomDialog(getActivity(), getString(R.string.intro_13), getString(R.string.dialog_03)).show();
					}
					break;

				case "pref_restore_gdrive":     // 드라이브에서 메모 읽기
					// Request code 12 lets onRequestPermissionsResult open the same
					// RestoreSyncGDrive screen with mode 1 after a grant; its result arrives as
					// 9229 and refreshes the sync date.
					if(checkAccountPermission(12)) {
						Intent i3 = new Intent(getActivity(), RestoreSyncGDrive.class);
						i3.putExtra("mode", 1);
						callActivityForResult(i3, 9229, R.anim.slide_up_pager);
					}
					break;

				case "pref_go_drive":
					// Opens the installed app for that package when a launch intent exists,
					// otherwise its store page.
					PackageManager manager = getActivity().getPackageManager();
					Intent isIntent = manager.getLaunchIntentForPackage("com.google.android.apps.docs");
					if(isIntent != null) {
						startActivity(isIntent);
					} else {
						Intent f_mkt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.docs"));
						startActivity(f_mkt);
					}
					break;

				case "pref_sync_manual":     // 도움말 정보
					HelpDialog hdl = new HelpDialog(getActivity(), 202);
					hdl.show();
					break;

				case "pref_restore_storage":
					// isLegacy tells RestoreStorage whether the device runs below Android 10 (Q),
					// where scoped storage does not apply; request code 13 repeats this launch
					// after a grant.
					if(checkWritePermission(13)) {
						Intent i = new Intent(getActivity(), RestoreStorage.class);

						i.putExtra("isLegacy", Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);

						callActivityForResult(i, REQUEST_SAF_SCOPED_STORAGE, R.anim.n_fade_in);
					}
					break;

				case "pref_restore_db":
					// A new dialog is built on each click, and the field keeps only the latest
					// one.
					restoreDialog = new RestoreDatabaseDialog(getActivity());
					restoreDialog.show();
					break;

			}

			// Every case, and any unlisted key, reports the click as handled.
			return true;
		}

		/**
		 * 계정 목록 팝업 실행.
		 */
		public void launchGooglePicker() {
			// On Android 6.0 and later, the platform AccountManager chooser limited to the
			// com.google account type is used; older versions use the credential's own chooser, so
			// mCredential only matters there. Either choice comes back under request code 9227.
			GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singletonList("https://www.googleapis.com/auth/drive.file"));
			try {
				Intent i = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					i = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
				} else {
					i = mCredential.newChooseAccountIntent();
				}
				callActivityForResult(i, 9227, 0);
			} catch (ActivityNotFoundException e) {
				// No activity to handle the chooser leads to a snackbar offering to install the
				// Google Play services package.
				ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
			}
		}

		/**
		 * 핸드폰에 무료 앱이 없는 경우 플레이스토어로 연결되는 스낵바.
		 */
		private void ShowSnackbar03(String msg, String btn) {
			Snackbar
					snackbar = Snackbar
					.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
							msg, Snackbar.LENGTH_LONG)
					.setAction(btn, view -> {
						try {
							Intent webIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
							webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							// Restricting the intent to the store app's package means a device
							// without that app raises ActivityNotFoundException, which shows the
							// sync_32 toast.
							webIntent.setPackage("com.android.vending");
							startActivity(webIntent);
						} catch (ActivityNotFoundException ex) {
							Utils.showToast(getActivity(), getString(R.string.sync_32));
						}

					});
			Utils.SnackBarStyle(getActivity(), snackbar);
			snackbar.show();
		}

		/**
		 * Start activity for result.
		 */
		private void callActivityForResult(Intent i, int mode, int effect) {
			// Utils.lockState2 is cleared before leaving and Utils.callActivity is set after, both
			// flags held in Utils; onActivityResult clears lockState2 again on return. effect is
			// the enter animation for the next screen (0 means none), while this screen uses
			// R.anim.hold.
			Utils.lockState2 = false;
			startActivityForResult(i, mode);
			getActivity().overridePendingTransition(effect, R.anim.hold);
			Utils.callActivity = true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case REQUEST_SAF_SCOPED_STORAGE:
					if (resultCode == Activity.RESULT_OK) {
						Utils.showToast(getActivity(), getString(R.string.backup_51));
					}
					break;

				case 9227: // 계정 선택 후 이곳으로 이동
					if (resultCode == Activity.RESULT_OK) {
						// A different name replaces the stored ACCOUNT_NAME and clears SYNC_NAME
						// and both static Drive service holders, so they are rebuilt for the new
						// account. Choosing the same account returns early, before the lockState2
						// reset at the end.
						String mNewName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
						if (mNewName != null) {
							if (mAccountName != null && mAccountName.equals(mNewName)) {
								return;
							}
							mAccountName = mNewName;
							Utils.savePrefs("ACCOUNT_NAME", mNewName);

							/* 백업 목록 업데이트 */
							Utils.savePrefs("SYNC_NAME", "");

							/* 백업 서비스 초기화 */
							GoogleDriveUtils.mService = null;
							SyncActivity.mService = null;

							pref_account.setSummary(mNewName);
						}
					}
					break;
				case 9229:		// 드라이브에서 복원.
					// Only a successful restore that reports restoreOK refreshes this summary and
					// the main screen's sync date.
					if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("restoreOK", false)) {
						prefSyncDate();
						SetSyncDate();
						Utils.showToast(getActivity(), getString(R.string.backup_51));
					}
					break;
			}
			Utils.lockState2 = false;
		}

		/**
		 * Returns true when the action may proceed now. On Android 6.0 and later without
		 * GET_ACCOUNTS, it requests the permission under type and returns false, leaving the
		 * action to onRequestPermissionsResult; below 6.0 the install-time grant is assumed.
		 */
		public boolean checkAccountPermission(int type) {
			/* Android 6.0 이상의 단말기에서는 계정정보 접근 권한체크가 필요. */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
					requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS }, type);
					return false;
				}
			}
			return true;
		}

		/**
		 * Same pattern for write-storage permission, used by the restore-from-storage item with
		 * code 13.
		 */
		public boolean checkWritePermission(int type) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!PermissionUtils.hasWritePermission(getActivity())) {
					requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
					return false;
				}
			}
			return true;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// An empty grantResults array, as when the request is cancelled, counts as a denial.
			// Codes 11 and 12 show the settings snackbar on denial, while code 13 does nothing.
			if (requestCode == 11) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchGooglePicker();
				} else{
					((SyncSettings) getActivity()).showSnackBar();
				}
			} else if (requestCode == 12) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(getActivity(), RestoreSyncGDrive.class);
					i.putExtra("mode", 1);
					callActivityForResult(i, 9229, R.anim.slide_up_pager);
				} else {
					((SyncSettings) getActivity()).showSnackBar();
				}
			} else if (requestCode == 13) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(getActivity(), RestoreStorage.class);
					i.putExtra("isLegacy", Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
					callActivityForResult(i, REQUEST_SAF_SCOPED_STORAGE, R.anim.n_fade_in);
				}
			}
		}

		/**
		 * 백업 날짜 설정.
		 */
		private void SetSyncDate() {
			// POPdiary.POPActivity is a static reference to the main screen; the update is skipped
			// when it is null or already finishing.
			POPdiary mActivity = (POPdiary) POPdiary.POPActivity;
			if(mActivity != null && !mActivity.isFinishing()) {
				mActivity.SetSyncDate();
			}
		}

	}

}
