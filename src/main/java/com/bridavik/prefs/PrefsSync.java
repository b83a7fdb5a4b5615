/*
 * Hosts the settings screen for account selection, cloud sync, video transfer and local backup,
 * all built by one preference fragment that reads and writes state through Utils.pref. The
 * fragment checks runtime permissions before most actions, then opens dialogs or sub-screens
 * through callActivityForResult, and onActivityResult updates the summaries from their results.
 * The fragment stores the account it saw at creation in the activity's oldAccountName field. On
 * exit, SavePrefsBackup compares that value with the saved ACCOUNT_NAME. When the account changed,
 * it clears the shared sync service and restarts the main screen, so the fragment must have run
 * onCreatePreferences before either exit path is taken.
 */
package com.bridavik.prefs;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.HelpDialog;
import com.bridavik.permission.PermissionClass;
import com.bridavik.permission.PermissionListener;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.DividerItemDecoration;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrefsSync extends BaseActivity {

	private final static int REQUEST_NEW_GOOGLE_DRIVE = 1005;
	/**
	 * Returned in onActivityResult as case 11, where the picked account name is read from the
	 * result.
	 */
	private final static int REQUEST_ACCOUNT_PICKER = 11;

	/**
	 * Sent with the system settings screens only; onActivityResult has no case for it, so that
	 * result is ignored.
	 */
	private static final int REQ_CODE_REQUEST_SETTING = 20;
	/**
	 * These four codes never reach the system: checkRationaleDialog uses them to choose which
	 * follow-up runs once the explanation dialog closes.
	 */
	private static final int REQ_CODE_REQUEST_DENIED_PERMISSION = 21;
	private static final int REQ_CODE_REQUEST_DENIED_WRITESTORAGE = 22;
	private static final int REQ_CODE_REQUEST_DENIED_GETACCONTS = 23;
	private static final int REQ_CODE_REQUEST_RATIONALE = 24;

	/**
	 * Account name seen when the fragment was created with both permissions granted; while it
	 * stays null, leaving the screen never triggers the account-change restart.
	 */
	private String oldAccountName = null;

	// ---------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.prefs_layout);

		initToolbar();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.prefs_content, new PrefsSyncFragment()).commit();

	}

	private void initToolbar() {

		ThemeUtils.initPrefsToolbar(this, R.string.setting_03);

	}

	// ---------------------------------------------------------------------------
	public void SavePrefsBackup() {

		// 계정이 변경된 경우
		if(oldAccountName != null) {
			// Falling back to oldAccountName itself makes a missing key count as unchanged.
			String curAccountName = Utils.pref.getString("ACCOUNT_NAME", oldAccountName);
			if(!oldAccountName.equals(curAccountName)) {

				// Drops the static service reference so it is not reused after the account change.
				SyncActivity.mService = null;

				// 메인액티비티와 환경설정액티비티를 종료한다.
				final POPdiary activity = (POPdiary)POPdiary.POPActivity;
				// The main activity is reached through its static field; it is finished and a new
				// instance of the same class is started so the main screen restarts with the new
				// account.
				if(activity != null && !activity.isFinishing()) {
					activity.finish();
				}

				if(activity != null) {
					activity.startActivity(new Intent(activity, activity.getClass()));
				}

				// The parent settings screen is also closed, so after the restart the user lands
				// on the fresh main screen rather than on stale settings.
				final SettingsActivity activitySet = (SettingsActivity)SettingsActivity.SetActivity;
				if(activitySet != null && !activitySet.isFinishing()) {
					activitySet.finish();
				}
			}
		}

		// Runs whether or not the account changed; the fade-out animation replaces the default
		// exit transition.
		finish();
		overridePendingTransition(0, R.anim.fade_zoom_out);

	}

	/*
	* 엑스 버튼 누름 처리
	* */
	public void PrefsOnClick(View view) {
		
		SavePrefsBackup();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// The default back handling is not called; SavePrefsBackup finishes the activity itself,
		// so back and the X button share the same account-change check.
		SavePrefsBackup();
		
	}

	// ---------------------------------------------------------------------------
	@Override
	protected void onResume() {

		super.onResume();
		Utils.onResumeLockState(this);

	}

	// ===========================================================================
	// PrefsSyncFragment
	// ===========================================================================
    public static class PrefsSyncFragment extends PreferenceFragmentCompat 
    		implements Preference.OnPreferenceClickListener {

		/**
		 * Last account this fragment knows of; onActivityResult compares against it to skip saving
		 * the same account again.
		 */
		private String mAccountName = null;

		private Preference pref_account;
		private CheckBoxPreference pref_sync_usedata;
		private Preference pref_sync_upload;
		private Preference pref_restore_gdrive;
		private Preference pref_sync_date;
		private Preference pref_go_drive;
		private Preference pref_sync_manual;
		private Preference pref_video_size;
		private Preference pref_video_upload;
		private Preference pref_video_download;
        private Preference pref_zip_now;
        private Preference pref_unzip_now;
        private Preference pref_restore_db;

        /**
         * Kept in a field so the dismiss lambda can ask the same instance whether the backup
         * finished.
         */
        private PrefsSyncZipDialog zipDialog;
		private RestoreDatabaseDialog restoreDialog;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

			setPreferencesFromResource(R.xml.preference_sync, rootKey);

			// Must run first, because every summary and checkbox set below goes through the fields
			// it fills.
			findViews();

			// The account summary is shown only when both permissions are granted; otherwise the
			// setting_34 text replaces it and oldAccountName stays null.
			boolean storagePermitted = (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

			boolean accountsPermitted = (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED);

			if(storagePermitted && accountsPermitted) {
				// ACCOUNT_NAME을 확인한다.
				mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
				// An empty or absent name leaves the summary from the XML resource as it is.
				if (!TextUtils.isEmpty(mAccountName)) {
					// ACCOUNT_NAME이 있는 경우
					pref_account.setSummary(mAccountName);
					((PrefsSync) getActivity()).oldAccountName = mAccountName;
				}
			} else {
				pref_account.setSummary(getString(R.string.setting_34));
			}

			// Only a stored value overrides the checkbox; with no key, the state declared in the
			// XML is kept.
			if(Utils.pref.contains("SYNCUSEDATA")) {
				boolean use_data = Utils.pref.getBoolean("SYNCUSEDATA", false);
				if(!use_data) {
					pref_sync_usedata.setChecked(false);
				} else {
					pref_sync_usedata.setChecked(true);
				}
			}

            prefSyncDate();

        }

        /*
         * findViews : 메인뷰 처리
         *
         * */
		private void findViews() {

			// Each key must exist in preference_sync; a missing one leaves its field null, and the
			// listener call below would then throw.
			pref_account = findPreference("pref_account");
			pref_sync_usedata = findPreference("pref_sync_usedata");
			pref_sync_upload = findPreference("pref_sync_upload");
			pref_restore_gdrive = findPreference("pref_restore_gdrive");
			pref_sync_date = findPreference("pref_sync_date");
			pref_go_drive = findPreference("pref_go_drive");
			pref_sync_manual = findPreference("pref_sync_manual");
			pref_video_size = findPreference("pref_video_size");
			pref_video_upload = findPreference("pref_video_upload");
            pref_video_download = findPreference("pref_video_download");
			pref_zip_now = findPreference("pref_zip_now");
			pref_unzip_now = findPreference("pref_unzip_now");
			pref_restore_db = findPreference("pref_restore_db");

			pref_account.setOnPreferenceClickListener(this);
			pref_sync_usedata.setOnPreferenceClickListener(this);
			pref_sync_upload.setOnPreferenceClickListener(this);
			pref_restore_gdrive.setOnPreferenceClickListener(this);
			pref_go_drive.setOnPreferenceClickListener(this);
			pref_sync_manual.setOnPreferenceClickListener(this);
			pref_video_size.setOnPreferenceClickListener(this);
			pref_video_upload.setOnPreferenceClickListener(this);
			pref_video_download.setOnPreferenceClickListener(this);
            pref_zip_now.setOnPreferenceClickListener(this);
            pref_unzip_now.setOnPreferenceClickListener(this);
			pref_restore_db.setOnPreferenceClickListener(this);

		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			
			super.onActivityCreated(savedInstanceState);

			// The built-in divider is switched off and replaced by the custom decoration added
			// below, so rows are not separated twice.
			setDivider(null);
			setDividerHeight(0);

			if (getView() != null) {

				RecyclerView recyclerView = getListView();

				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

				// 구분선을 넣는다.
				DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), R.drawable.divider);
				recyclerView.addItemDecoration(decoration);

			}

		}

		// prefSyncDate : 구글드라이브 연동 날짜 처리
		private void prefSyncDate() {

			// Chooses the sync-date summary. Example: SYNC_STATUS false, a non-empty SYNC_TIME and
			// AUTH_STATUS true give the formatted time plus sync_12 in 0xffff5c5c. SYNC_STATUS
			// true gives the time plus sync_11 in 0xff999999. An empty SYNC_TIME while the key
			// exists leaves the summary untouched.
			String sync_time = Utils.pref.getString("SYNC_TIME", "");

			boolean sync_status = Utils.pref.getBoolean("SYNC_STATUS", false);
			boolean auth_status = Utils.pref.getBoolean("AUTH_STATUS", false);

			if(Utils.pref.contains("SYNC_STATUS")) {
				if(sync_status) { // 동기화할 필요가 없을 경우

					if(sync_time.length() > 0) {

						sync_time = DateTimeUtils.format3(getActivity(), sync_time) + getString(R.string.sync_11);

						setSpannableString(pref_sync_date, sync_time, 0xff999999);

					}

				} else { // 동기화를 해야할 경우

					if(sync_time.length() > 0) {

						if(auth_status) { // 인증을 받은 경우

							sync_time = DateTimeUtils.format3(getActivity(), sync_time) + getString(R.string.sync_12);

							setSpannableString(pref_sync_date, sync_time, 0xffff5c5c);

						} else { // 인증을 받지 않는 경우

							sync_time = getString(R.string.sync_13);

							setSpannableString(pref_sync_date, sync_time, 0xff999999);

						}

					}

				}
			} else { // 동기화 상태가 저장되지 않은 경우
				// With no stored sync status, sync_13 is set as plain uncoloured text.
				sync_time = getString(R.string.sync_13);

				pref_sync_date.setSummary(sync_time);
			}


		}

		// 요약 문구에 색을 입힌다.
		private void setSpannableString(Preference pref, String txt, int color) {

			SpannableString spannableString = new SpannableString(txt);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
			// The span covers the whole string; EXCLUSIVE_EXCLUSIVE keeps text later inserted at
			// either edge uncoloured.
			spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			pref.setSummary(spannableString);

		}

		/*
		 * onPreferenceClick : 메인클릭시
		 *
		 * */
		@Override
		public boolean onPreferenceClick(Preference preference) {

			String prefKey = preference.getKey();

			// Switching on a String throws if a preference has no key; keys without a case fall
			// through to return false.
			switch (prefKey) {
				case "pref_account": // 계정 선택

					// When this returns false, CheckPermission has already shown its dialog; the
					// action is dropped, and the user taps again once access is granted.
					if(!CheckPermission()) return false;

					launchGooglePicker();
					break;

				case "pref_sync_usedata":

					// 데이터 사용에 대한 저장
					Utils.savePrefs("SYNCUSEDATA", pref_sync_usedata.isChecked());
					break;

				case "pref_sync_upload": // 전체동기 설정

					if(!CheckPermission()) return false;

					gDriveNetwork();
					break;

				case "pref_restore_gdrive": // 전체가져오기

					if(!CheckPermission()) return false;

					final Intent intent1 = new Intent(getActivity(), RestoreSyncGDrive.class);
					intent1.putExtra("mode", 1);
					// Request code 1 routes the result to the case that reads isGdriveDone.
					callActivityForResult(intent1, 1, R.anim.slide_up_pager);
					break;

				case "pref_go_drive":
					final PackageManager manager = getActivity().getPackageManager();
					// A null launch intent means the package is not installed, so its store
					// details page is opened instead.
					final Intent intent2 = manager.getLaunchIntentForPackage("com.google.android.apps.docs");
					if (intent2 != null) {
						startActivity(intent2);
					} else {
						final Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.docs"));
						startActivity(intent3);
					}

					break;

				case "pref_sync_manual":
					new HelpDialog(getActivity(), 202).show();
					break;

				case "pref_video_size":

					// 100000 is used when no size has been saved yet.
					int initialVideoSize = Utils.pref.getInt("videoSize", 100000);

					PrefsSyncVideoSizeDialog videoSizeDialog = new PrefsSyncVideoSizeDialog(getActivity(), initialVideoSize);

					videoSizeDialog.setOnDismissListener(dialog -> {

						// The new size is saved only when the dialog reports completion;
						// dismissing it any other way keeps the stored value.
						if(videoSizeDialog.isDone()) { // 비디오 용량을 변경한 경우

							Utils.savePrefs("videoSize", videoSizeDialog.getSelectedVideoSize());

						}

					});

					videoSizeDialog.show();
					break;

				case "pref_video_upload":

					if(!CheckPermission()) return false;

					final Intent intent4 = new Intent(getActivity(), PrefsSyncBackupVideo.class);
				    // Request code 9000 is shared by several screens and has no case in
				    // onActivityResult, so their results change nothing here.
				    callActivityForResult(intent4, 9000, R.anim.slide_up_pager);

					break;

				case "pref_video_download":

					if(!CheckPermission()) return false;

					final Intent intent5 = new Intent(getActivity(), RestoreSyncVideo.class);
					callActivityForResult(intent5, 9000, R.anim.slide_up_pager);

					break;

                case "pref_zip_now": // 수동백업

					// Local backup needs only storage access, so the account permission is not
					// checked.
					if(!CheckWriteExStorage()) return false;

					zipDialog = new PrefsSyncZipDialog(getActivity());
					zipDialog.setOnDismissListener(dialog -> {
						if(zipDialog.isDone()) {
                            // Refreshes the summary with the date written by the backup.
                            getBackupDate();
                        }
                    });

                    zipDialog.show();

                    break;

                case "pref_unzip_now": // 수동복원

					if(!CheckWriteExStorage()) return false;

					final Intent intent6 = new Intent(getActivity(), BackupList.class);
					intent6.putExtra("mode", 1);
					callActivityForResult(intent6, 9000, R.anim.slide_up_pager);
                    break;

				case "pref_restore_db":

					if(!CheckWriteExStorage()) return false;

					restoreDialog = new RestoreDatabaseDialog(getActivity(), 1);
					restoreDialog.show();

					break;

			}
			
			return false;
		}

		private void gDriveNetwork() {
			// Without SYNCUSEDATA, only Wi-Fi allows the upload; with it, mobile data also allows
			// it. Example: use_data false on TYPE_MOBILE shows sync_10 and nothing starts.
			boolean use_data = Utils.pref.getBoolean("SYNCUSEDATA", false);
			int status = NetworkUtils.getConnectivityStatus(getActivity());
			if(!use_data) {
				if(status == NetworkUtils.TYPE_WIFI) { // WIFI
					goNetwork();
				} else { // WIFI가 아닌경우
					Utils.ShowToast(getActivity(), getString(R.string.sync_10));
				}
			} else {
				if(status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) {
					goNetwork();
				} else {
					Utils.ShowToast(getActivity(), getString(R.string.sync_15));
				}
			}
		}

		private void goNetwork() {

			final Intent intent8 = new Intent(getActivity(), PrefsSyncBackupGDrive.class);
			intent8.putExtra("mode", 1);
			// Request code 2 maps to the onActivityResult case that reads isDone; enterAnim 0
			// means no enter animation.
			callActivityForResult(intent8, 2, 0);

		}

		/*
		* ShowSnackbar03 : 스낵바
		*
		* */
		private void ShowSnackbar03(final String msg1, final String msg2) {

			// Anchored to the activity's content view; the action opens a store page restricted to
			// one store package, and a toast is shown when no activity can handle it.
			Snackbar
					.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), msg1, Snackbar.LENGTH_LONG)
					.setAction(msg2, new View.OnClickListener() {
						public void onClick(View view) {
							try {

								final Intent intentMarket1 = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
								intentMarket1.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
								intentMarket1.setPackage("com.android.vending");
								startActivity(intentMarket1);

							} catch (ActivityNotFoundException e) {

								Utils.ShowToast(getActivity(), getString(R.string.sync_32));

							}
						}
					})
					.show();

		}

		public void launchGooglePicker() {

			// The credential requests only the drive.file scope, and it is used only on the pre-M
			// branch below.
			List<String> types = Collections.singletonList("https://www.googleapis.com/auth/drive.file");
			GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(getActivity(), types);

			try {

				Intent intent = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// From M on, the platform chooser is used, filtered to the "com.google"
					// account type.
					intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},null, null, null, null);
				} else {
					intent = mCredential.newChooseAccountIntent();
				}

				callActivityForResult(intent, REQUEST_ACCOUNT_PICKER, 0);

			} catch (final ActivityNotFoundException e) {

				// Reached when no chooser activity exists; the snackbar offers the store page.
				ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));

      }

		} // End of launchGooglePicker() ------------------------------------------------------------

		/*
		 * CheckWriteExStorage 쓰기권한 확인
		 *
		 * */
		private boolean CheckWriteExStorage() {

			// Granted access creates the app folder and returns true. Otherwise dialog 0 is
			// followed by a new permission request when the rationale flag is set, and dialog 1 is
			// followed by the app settings screen when it is not.
			boolean isPermitted = (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			if (isPermitted) {
				PathUtils.CreateFolder();
				return true;
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// 사용자가 이 권한을 거부한 적이 있는 경우에 작성합니다.
					checkRationaleDialog(0, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
				} else {
					// 최초로 권한을 요청할 때
					checkRationaleDialog(1, REQ_CODE_REQUEST_RATIONALE);
				}
			}
			
			return false;
		}

		/*
		* CheckPermission : 사용 권한 확인
		*/
		private boolean CheckPermission() {

			// Both permissions are required.
			boolean storagePermitted = (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

			boolean accountsPermitted = (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED);

			if (storagePermitted && accountsPermitted) {

				PathUtils.CreateFolder();

				return true;

			} else {

				// 사용자가 이 권한을 거부한 적이 있는 경우에 작성합니다.
				boolean storageDeniedPerm = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

				boolean accountDeniedPerm = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						android.Manifest.permission.GET_ACCOUNTS);

				// Which permission caused the rationale flag does not decide the branch; the grant
				// states do. Example: storage granted and accounts refused before gives dialog 4
				// and a GET_ACCOUNTS request.
				if (storageDeniedPerm || accountDeniedPerm) {

					if (!storagePermitted && !accountsPermitted) {

						// "사용자가 두 권한을 거부한 적이 있는 경우에 작성합니다."
						checkRationaleDialog(2, REQ_CODE_REQUEST_DENIED_PERMISSION);

					} else if (!storagePermitted) {

						// "이전에 WRITE_EXTERNAL_STORAGE을(를) 거부한 적이 있는 경우에 작성합니다.."
						checkRationaleDialog(3, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);

					} else {

						// "이전에 getACCOUNTS() 을 거부한 적이 있는 경우.
						checkRationaleDialog(4, REQ_CODE_REQUEST_DENIED_GETACCONTS);

					}

				} else {

					// 최초로 요청하는 경우건 다시묻지 않음을 체크한 경우라서 설정에서 권한을 허가해야한다고 작성합니다.
					checkRationaleDialog(5, REQ_CODE_REQUEST_RATIONALE);

				}

				// Every path without both grants returns false, so the caller abandons the click.
				return false;

			}

		}

		/*
		* checkRationaleDialog : 권한 다이얼로그
		*
		* */
		private void checkRationaleDialog(final int permNum, final int requestAction) {

			// The follow-up runs on any dismissal of the dialog, whether confirmed or cancelled.
			final PermissionDialog permDlg = new PermissionDialog(getActivity(), permNum);
			permDlg.setOnDismissListener(dialog -> {

				switch (requestAction) {
					case REQ_CODE_REQUEST_DENIED_PERMISSION:

						setPermissionListener();
						break;

					case REQ_CODE_REQUEST_DENIED_WRITESTORAGE:

						setWriteStorageListener();
						break;

					case REQ_CODE_REQUEST_DENIED_GETACCONTS:

						setGetAccountsListener();
						break;

					case REQ_CODE_REQUEST_RATIONALE:

						requestSetting();
						break;
				}

			});
			permDlg.show();

		}

		/*
		 * setWriteStorageListener 쓰기권한 요청
		 *
		 * */
		private void setWriteStorageListener() {

			// Both callbacks are empty, so after the request nothing continues automatically and
			// the preference must be tapped again.
			PermissionListener permissionlistener1 = new PermissionListener() {

				public void onPermissionGranted() {
				}

				public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				}

			};

			new PermissionClass(getActivity())
					.setPermissionListener(permissionlistener1)
					.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.check();

		}

		/*
		* setGetAccountsListener : 계정 권한
		* */
		private void setGetAccountsListener() {

			PermissionListener permissionlistener2 = new PermissionListener() {

				public void onPermissionGranted() {
				}

				public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				}

			};

			new PermissionClass(getActivity())
					.setPermissionListener(permissionlistener2)
					.setPermissions(Manifest.permission.GET_ACCOUNTS)
					.check();

		}

		/*
		 * setPermissionListener 쓰기 및 계정 권한 요청
		 *
		 * */
		private void setPermissionListener() {

			PermissionListener permissionlistener3 = new PermissionListener() {

				public void onPermissionGranted() {
				}

				public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				}

			};

			// Both permissions are requested in one call, matching dialog 2 where both are
			// missing.
			new PermissionClass(getActivity())
					.setPermissionListener(permissionlistener3)
					.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.GET_ACCOUNTS)
					.check();

		}

		/*
		 * requestSetting 앱 권한 설정 화면으로 이동
		 *
		 * */
		private void requestSetting() {

			try { // 기본 권한 설정 페이지로 이동

				// The package: URI opens this app's own details page; if no activity handles it,
				// the general applications list is opened instead.
				final Intent settingIntentNew = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
						.setData(Uri.parse("package:" + getActivity().getPackageName()));

				callActivityForResult(settingIntentNew, REQ_CODE_REQUEST_SETTING, 0);

			} catch (final ActivityNotFoundException e) {

				// 상세페이지가 없을 경우 권한이 뜨는 설정 전체 페이지로 이동
				e.printStackTrace();

				final Intent settingIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				callActivityForResult(settingIntent, REQ_CODE_REQUEST_SETTING, 0);

			}

		}

		private void callActivityForResult(Intent intent, int requestCode, int enterAnim) {

			// Clears Utils.lockState2 before the launch and sets Utils.callActivity after it; the
			// outgoing screen holds still while the new one animates in.
			Utils.lockState2 = false;

			startActivityForResult(intent, requestCode);

			getActivity().overridePendingTransition(enterAnim, R.anim.hold);
			Utils.callActivity = true;

		}

		/**
		 * 결과 처리
		 *
		 * @param requestCode
		 * @param resultCode
		 * @param data
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);

			// Non-OK results skip the switch but still reach the lockState2 reset at the end.
			if(resultCode == Activity.RESULT_OK) {
				
				switch (requestCode) {

					case REQUEST_ACCOUNT_PICKER: // 11 : 구글 로그인

						String accountName = data.getStringExtra(
								AccountManager.KEY_ACCOUNT_NAME);

						if (accountName != null) {
							// Picking the same account returns early, which also skips the final
							// lockState2 reset.
							if(mAccountName != null && mAccountName.equals(accountName)) { // 계정이 변경되지 않은 경우
								return;
							}

							// oldAccountName in the activity is left unchanged, so SavePrefsBackup
							// sees the difference on exit and triggers the restart.
							mAccountName = accountName;

							// ACCOUNT_NAME를 저장한다.
							Utils.savePrefs("ACCOUNT_NAME", mAccountName);
							// 설정 계정에 반영한다.
							pref_account.setSummary(mAccountName);
						}

						break;

					case 1: // 전체 가져오기

						boolean isGdriveDone = data.getBooleanExtra("isGdriveDone", false);
						if (isGdriveDone) {
							// prefSyncDate re-reads SYNC_TIME and SYNC_STATUS, so the import
							// screen is expected to have updated them already.
							prefSyncDate();

							// 날짜를 설정한다.
							SetSyncDate();
						}

						break;

					case 2: // 백업
						
						// The backup screen reports success under isDone, while the import screen
						// uses isGdriveDone.
						if(data.getBooleanExtra("isDone", false)) {
							prefSyncDate();

							// 날짜를 설정한다.
							SetSyncDate();

						}

						break;

				}
			}

			Utils.lockState2 = false;

		}

		private void SetSyncDate() {
			final POPdiary activity = (POPdiary)POPdiary.POPActivity;
			// The main screen's date is updated only if that activity is still alive and not
			// finishing.
			if(activity != null && !activity.isFinishing()) {
				activity.SetSyncDate();
			}
		}

		/*
		 * getBackupDate 백업관리 날짜
		 *
		 * */
		private void getBackupDate() {
			// Reads a separate preference file from Utils.pref; the summary changes only when a
			// backup date was recorded.
			SharedPreferences backupstate = getActivity().getSharedPreferences("backupstate", Activity.MODE_PRIVATE);
			if(backupstate.contains("backupdate")) {
				String backupdate = backupstate.getString("backupdate", "0000/00/00/00/00");
				// The value needs at least five slash-separated fields or the indexing below
				// throws. Example: a/b/c/d/e becomes "a.b.c d:e" after the backup_22 prefix.
				String[] toks = backupdate.split("/");
				String textSave = getString(R.string.backup_22) +
						toks[0]+"."+toks[1]+"."+toks[2]+" "+toks[3]+":"+toks[4];
				pref_zip_now.setSummary(textSave);
			}
		}
		
    }

}
