/*
 * Shows and saves the calendar display settings, and downloads public holiday events for the
 * countries the user picks. The activity hosts PrefsCalendarFragment. Each click in the fragment
 * writes the option to Utils prefs and sets a change flag on the host activity. When the user
 * leaves, SavePrefsCalendar reads those flags and refreshes the matching part of the main POPdiary
 * screen. Closing the holidays dialog starts a chain: credential, Play services check, account
 * picker if needed, then MakeRequestTask, which stores each country's events in prefs. Task errors
 * come back through onActivityResult as request codes.
 */
package com.bridavik.prefs;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.utils.DividerItemDecoration;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefsCalendar extends BaseActivity {
	
	
	/**
	 * Request codes that let onActivityResult tell apart the account picker, the consent screen
	 * and the Play services dialog.
	 */
	static final int REQUEST_ACCOUNT_PICKER_CAL = 1000;
	static final int REQUEST_AUTHORIZATION = 1001;
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
	/**
	 * The OAuth scope allows reading calendars only, which is all the event listing needs.
	 */
	private static final String[] SCOPES = { "https://www.googleapis.com/auth/calendar.readonly" };
	

	/**
	 * The fragment sets these flags; SavePrefsCalendar reads them once, just before finishing.
	 */
	boolean changeWeek = false;
	boolean changeLunar = false;
	boolean changeHoliday = false;
	boolean changeCountry = false;
	boolean changeBg = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.prefs_layout);
		
		initToolbar();
		
		// Uses replace rather than add, so a recreated activity ends up with a single settings
		// fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.prefs_content, new PrefsCalendarFragment()).commit();
	}

	
	private void initToolbar() {
		
		ThemeUtils.initPrefsToolbar(this, R.string.setting_51);
	}
	
	/**
	 * Handles every click in the calendar settings through the single onPreferenceClick switch,
	 * keyed by preference key, and holds the holiday download code.
	 */
	public static class PrefsCalendarFragment extends PreferenceFragmentCompat 
		implements Preference.OnPreferenceClickListener {

		CheckBoxPreference pref_lunar, pref_holiday, pref_sday, pref_emotion;
		PrefsCalendarStartWeekDialog startWeekDialog;
		PrefsCalendarHolidaysDialog holidaysDialog;
		PrefsCalendarBgColorDialog bgColorDialog;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.preference_calendar, rootKey);		

			Preference pref_firstweek = (Preference) findPreference("pref_cal_firstweek");
			Preference pref_holiday_list = (Preference) findPreference("pref_cal_holidayslist");
			pref_lunar = (CheckBoxPreference) findPreference("pref_cal_lunar");
			pref_holiday = (CheckBoxPreference) findPreference("pref_cal_holiday");
			pref_sday = (CheckBoxPreference) findPreference("pref_cal_sday");
			pref_emotion = (CheckBoxPreference) findPreference("pref_cal_emotion");
			Preference pref_bgcolor = (Preference) findPreference("pref_cal_bgcolor");

			// A checkbox is overwritten only if its key already exists in prefs; otherwise it
			// keeps the default from the preference XML.
			if(Utils.pref.contains("LUNAR")) {
				pref_lunar.setChecked(Utils.pref.getBoolean("LUNAR", false));
			}

			if(Utils.pref.contains("HOLIDAY")) {
				pref_holiday.setChecked(Utils.pref.getBoolean("HOLIDAY", false));
			}

			if(Utils.pref.contains("calendarSday")) {
				pref_sday.setChecked(Utils.pref.getBoolean("calendarSday", true));
			}

			if(Utils.pref.contains("calendarEmotion")) {
				pref_emotion.setChecked(Utils.pref.getBoolean("calendarEmotion", false));
			}
			
			pref_firstweek.setOnPreferenceClickListener(this);
			pref_lunar.setOnPreferenceClickListener(this);
			pref_holiday.setOnPreferenceClickListener(this);
			pref_holiday_list.setOnPreferenceClickListener(this);
			pref_sday.setOnPreferenceClickListener(this);
			// When emotions are disabled, the emotion checkbox gets no click listener, so its
			// value is never saved from here.
			if(Utils.isDisableEmotion)
				pref_emotion.setEnabled(false);
			else
				pref_emotion.setOnPreferenceClickListener(this);
			pref_bgcolor.setOnPreferenceClickListener(this);
			
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Clears the built-in divider so the custom DividerItemDecoration is the only line
			// drawn between rows.
			setDivider(null);
			setDividerHeight(0);
			// getListView is used only while the fragment has a view.
			if (getView() != null) {
				RecyclerView recyclerView = getListView();
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

				DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), R.drawable.divider);
				recyclerView.addItemDecoration(itemDecoration);
			}

		}
		
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			String key = preference.getKey();
			int connected;
			// Each case saves its value and raises a change flag on the host, which is assumed to
			// be a PrefsCalendar.
			switch (key) {

				case "pref_cal_emotion":
					Utils.savePrefs("calendarEmotion", pref_emotion.isChecked());
					
					((PrefsCalendar) getActivity()).changeBg = true;
					break;
				case "pref_cal_lunar": {
					Utils.savePrefs("LUNAR", pref_lunar.isChecked());
					
					((PrefsCalendar) getActivity()).changeLunar = true;
					break;
				}
				case "pref_cal_holiday": {
					Utils.savePrefs("HOLIDAY", pref_holiday.isChecked());

					((PrefsCalendar) getActivity()).changeHoliday = true;
					if(pref_holiday.isChecked())
						Utils.ShowToast(getActivity(), getString(R.string.setting_60));
					break;
				}
				// Opens the country dialog only if NetworkUtils reports wifi or mobile; otherwise
				// it shows the network error toast.
				case "pref_cal_holidayslist":
					connected = NetworkUtils.getConnectivityStatus(getActivity());
					if(connected == NetworkUtils.TYPE_WIFI || connected == NetworkUtils.TYPE_MOBILE) {
						holidaysDialog = new PrefsCalendarHolidaysDialog(getActivity());
						holidaysDialog.setOnDismissListener(dialog -> {
							
							// The country list is saved and changeCountry set only if the dialog's
							// value differs from the stored one. googleCalendar runs on every
							// dismiss, changed or not.
							String pref_country = Utils.pref.getString("CountryList", "국가별 공휴일");
							String dialog_country = holidaysDialog.getCheckedCountry();
							if(!pref_country.equals(dialog_country)) {
								Utils.savePrefs("CountryList", dialog_country);
								((PrefsCalendar) getActivity()).changeCountry = true;
							}

							googleCalendar();
						});
						holidaysDialog.show();
					} else {
						Utils.ShowToast(getActivity(), getString(R.string.sync_15));
					}
					break;
				case "pref_cal_firstweek":
					// The stored first weekday, or "Sunday" by default, preselects the dialog; the
					// result is saved only if the user confirmed.
					startWeekDialog = new PrefsCalendarStartWeekDialog(getActivity(), Utils.pref.getString("startWeek", "Sunday"));
					startWeekDialog.setOnDismissListener(dialog -> {
						if(startWeekDialog.isDone()) {
							Utils.savePrefs("startWeek", startWeekDialog.getStartWeek());
							((PrefsCalendar) getActivity()).changeWeek = true;
						}
					});
					startWeekDialog.show();
					break;
				case "pref_cal_sday":
					Utils.savePrefs("calendarSday", pref_sday.isChecked());
					
					((PrefsCalendar) getActivity()).changeBg = true;
					break;
				case "pref_cal_bgcolor":
					// Passes the stored background type, "Bg" by default, to the dialog; it is
					// saved only if the user pressed done.
					String type = Utils.pref.getString("calendarBgType", "Bg");
					bgColorDialog = new PrefsCalendarBgColorDialog(getActivity(), type);
					bgColorDialog.setOnDismissListener(dialog -> {
						if (bgColorDialog.isDone()) {
							Utils.savePrefs("calendarBgType", bgColorDialog.getBgType());
							((PrefsCalendar) getActivity()).changeBg = true;
						}
					});
					bgColorDialog.show();
					break;
			}
	        
			// Returning false leaves the click unconsumed, so the preference's own click handling
			// still runs.
			return false;
		}


		
		
		// pref calendar holidays
		GoogleAccountCredential nCredential;
		/**
		 * Filled from the ACCOUNT_NAME pref in googleCalendar; null until an account has been
		 * chosen.
		 */
		String nAccountName = null;

		/**
		 * Clears lockState2 before starting the activity and sets Utils.callActivity afterwards.
		 * The new screen enters with animType while this one holds.
		 */
		private void callActivityForResult(Intent intent, int code, int animType) {
			Utils.lockState2 = false;
			startActivityForResult(intent, code);
			getActivity().overridePendingTransition(animType, R.anim.hold);
			Utils.callActivity = true;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case REQUEST_GOOGLE_PLAY_SERVICES: 
					// If Play services is still not ready, the check runs again, which may show
					// the error dialog again.
					if (resultCode != RESULT_OK) {
						isGooglePlayServicesAvailable();
					}
					break;
				case REQUEST_ACCOUNT_PICKER_CAL: // This path indicates the account selection activity resulted in the user selecting a Google account and a successful result returned
					// Stores the picked account on the credential and in prefs. It does not start
					// a fetch; the next dismiss of the holidays dialog does.
					if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
						String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
						if (accountName != null) {
							nCredential.setSelectedAccountName(accountName);
							Utils.savePrefs("ACCOUNT_NAME", accountName);
						}
					}
					break;
				case REQUEST_AUTHORIZATION:
					// If consent is refused, the user is sent back to the account picker.
					if (resultCode != RESULT_OK) {
						chooseAccount();
					}
					break;
			}
			// lockState2 is cleared after every result, whatever the request code.
			Utils.lockState2 = false;
		}
		
		
		/**
		 * Builds a new credential on each call, using the saved account, which may be null. The
		 * fetch only goes ahead when Play services is available.
		 */
		public void googleCalendar() {
			nAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
			nCredential = GoogleAccountCredential.usingOAuth2(getActivity(), Arrays.asList(SCOPES))
						.setBackOff(new ExponentialBackOff())
						.setSelectedAccountName(nAccountName);

			if(isGooglePlayServicesAvailable()) {
				refreshResults();
			} else {
				Utils.ShowToast(getActivity(), getString(R.string.setting_61));
			}
		}
		
		private void refreshResults() {
			// With no account, the picker opens instead of fetching. The fetch then waits for the
			// next trigger.
			if (nCredential.getSelectedAccountName() == null) {
				chooseAccount();
			} else {
				if (isDeviceOnline())
					new MakeRequestTask(nCredential).execute();
				else
					Utils.ShowToast(getActivity(), getString(R.string.sync_15));
			}
		}

		@SuppressLint("NewApi")
		private void chooseAccount() {
			Intent intent;
			// From API 23 the system account chooser is used, limited to the "com.google" account
			// type; older versions use the credential's own chooser intent. Both return under
			// REQUEST_ACCOUNT_PICKER_CAL.
			if (Build.VERSION.SDK_INT >= 23) {
				intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
			} else {
				intent = nCredential.newChooseAccountIntent();
			}
			callActivityForResult(intent, REQUEST_ACCOUNT_PICKER_CAL, 0);
		}

		/**
		 * A second online check, using ConnectivityManager, made just before the request.
		 */
		private boolean isDeviceOnline() {
			ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			return (networkInfo != null && networkInfo.isConnected());
		}
		
		/**
		 * Any status other than SUCCESS returns false. The resolve dialog is shown only when the
		 * library marks the error as user-resolvable.
		 */
		public boolean isGooglePlayServicesAvailable() {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
			if (connectionStatusCode != ConnectionResult.SUCCESS) {
				if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
					showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
				}
				return false;
			}
			return true;
		}

		// Shows the Google Play services error dialog for the given status code
		void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			Dialog dialog = apiAvailability.getErrorDialog(getActivity(), connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
			dialog.show();

		}
		
		/**
		 * Maps the numeric country indexes to public holiday calendar IDs. Element 0 of indexes is
		 * skipped, and values outside 0..36 add nothing. A non-numeric element throws
		 * NumberFormatException. Example: {"X","3","18"} gives [canadian ID, japanese ID].
		 */
		public ArrayList<String> getCountryUrl(String[] indexes) {
			
			final String china = "zh.china#holiday@group.v.calendar.google.com";
			
			final String australian = "en.australian#holiday@group.v.calendar.google.com";
			final String austrian = "de.austrian#holiday@group.v.calendar.google.com";
			final String brazilian = "pt.brazilian#holiday@group.v.calendar.google.com";
			final String canada = "en.canadian#holiday@group.v.calendar.google.com";
			final String christian = "en.christian#holiday@group.v.calendar.google.com";
			final String danish = "da.danish#holiday@group.v.calendar.google.com";
			final String netherlands = "nl.dutch#holiday@group.v.calendar.google.com";
			final String finland = "fi.finnish#holiday@group.v.calendar.google.com";
			final String french = "fr.french#holiday@group.v.calendar.google.com";
			final String germany = "de.german#holiday@group.v.calendar.google.com";
			final String greek = "el.greek#holiday@group.v.calendar.google.com";
			final String hk = "en.hong_kong#holiday@group.v.calendar.google.com";
			final String indian = "en.indian#holiday@group.v.calendar.google.com";
			final String indonesian = "in.indonesian#holiday@group.v.calendar.google.com";
			final String ireland = "ga.irish#holiday@group.v.calendar.google.com";
			final String islamic = "en.islamic#holiday@group.v.calendar.google.com";
			final String italian = "it.italian#holiday@group.v.calendar.google.com";
			final String japanese = "ja.japanese#holiday@group.v.calendar.google.com";
			final String jewish = "en.jewish#holiday@group.v.calendar.google.com";
			final String malaysia = "ms.malaysia#holiday@group.v.calendar.google.com";
			final String mexican = "es.mexican#holiday@group.v.calendar.google.com";
			final String new_zealand = "en.new_zealand#holiday@group.v.calendar.google.com";
			final String norwegian = "no.norwegian#holiday@group.v.calendar.google.com";
			final String philippines = "en.philippines#holiday@group.v.calendar.google.com";
			final String polish = "pl.polish#holiday@group.v.calendar.google.com";
			final String portuguese = "pt.portuguese#holiday@group.v.calendar.google.com";
			final String russian = "ru.russian#holiday@group.v.calendar.google.com";
			final String singapore = "en.singapore#holiday@group.v.calendar.google.com";
			final String sa = "en.sa#holiday@group.v.calendar.google.com";
			final String south_korea = "ko.south_korea#holiday@group.v.calendar.google.com";
			final String spain = "es.spain#holiday@group.v.calendar.google.com";
			final String swedish = "en.swedish#holiday@group.v.calendar.google.com";
			final String taiwan = "zh_tw.taiwan#holiday@group.v.calendar.google.com";
			final String uk = "en.uk#holiday@group.v.calendar.google.com";
			final String usa = "en.usa#holiday@group.v.calendar.google.com";
			final String vietnamese = "vi.vietnamese#holiday@group.v.calendar.google.com";
			
			
			ArrayList<String> countryUrl = new ArrayList<>();			

			for (int i = 1; i < indexes.length; i++) {
				switch (Integer.parseInt(indexes[i])) {
				case 0:
					countryUrl.add(australian);
					break;
				case 1:
					countryUrl.add(austrian);
					break;
				case 2:
					countryUrl.add(brazilian);
					break;
				case 3:
					countryUrl.add(canada);
					break;
				case 4: 
					countryUrl.add(china); 
					break;
				case 5:
					countryUrl.add(christian);
					break;
				case 6:
					countryUrl.add(danish);
					break;
				case 7:
					countryUrl.add(netherlands);
					break;
				case 8:
					countryUrl.add(finland);
					break;
				case 9:
					countryUrl.add(french);
					break;
				case 10:
					countryUrl.add(germany);
					break;
				case 11:
					countryUrl.add(greek);
					break;
				case 12:
					countryUrl.add(hk);
					break;
				case 13:
					countryUrl.add(indian);
					break;
				case 14:
					countryUrl.add(indonesian);
					break;
				case 15:
					countryUrl.add(ireland);
					break;
				case 16:
					countryUrl.add(islamic);
					break;
				case 17:
					countryUrl.add(italian);
					break;
				case 18:
					countryUrl.add(japanese);
					break;
				case 19:
					countryUrl.add(jewish);
					break;
				case 20:
					countryUrl.add(malaysia);
					break;
				case 21:
					countryUrl.add(mexican);
					break;
				case 22:
					countryUrl.add(new_zealand);
					break;
				case 23:
					countryUrl.add(norwegian);
					break;
				case 24:
					countryUrl.add(philippines);
					break;
				case 25:
					countryUrl.add(polish);
					break;
				case 26:
					countryUrl.add(portuguese);
					break;
				case 27:
					countryUrl.add(russian);
					break;
				case 28:
					countryUrl.add(singapore);
					break;
				case 29:
					countryUrl.add(sa);
					break;
				case 30:
					countryUrl.add(south_korea);
					break;
				case 31:
					countryUrl.add(spain);
					break;
				case 32:
					countryUrl.add(swedish);
					break;
				case 33:
					countryUrl.add(taiwan);
					break;
				case 34:
					countryUrl.add(uk);
					break;
				case 35:
					countryUrl.add(usa);
					break;
				case 36:
					countryUrl.add(vietnamese);
					break;
				}
			}
			
			return countryUrl;
		}
		
		
		/**
		 * Builds the Calendar client on the calling thread and runs the download in the
		 * background. An exception cancels the task, so onCancelled runs instead of onPostExecute.
		 */
		private class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {

			private Calendar nService = null;
			private Exception nLastError = null;

			public MakeRequestTask(GoogleAccountCredential credential) {
				HttpTransport transport = AndroidHttp.newCompatibleTransport();
				JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
				nService = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential)
		                   .setApplicationName("POPdiary")
		                   .build();
			}

			@Override
			protected void onPreExecute() { }

			@Override
			protected List<String> doInBackground(Void... params) {
				try {
					return getDataFromApi();
				} catch (Exception e) {
					// The error is kept so onCancelled can decide which recovery to start.
					nLastError = e;
					cancel(true);
					return null;
				}
			}

			private List<String> getDataFromApi() throws IOException {
				
				List<String> eventStrings = new ArrayList<>();
				com.google.api.services.calendar.model.Events events = null;
				Event calEvent = null;
				DateTime timeUrl = null;
				// Only events inside this fixed window are requested.
				DateTime calStart = DateTime.parseRfc3339("2015-01-01T00:00:00Z");
				DateTime calEnd = DateTime.parseRfc3339("2023-01-01T00:00:00Z");
				String pref_country = Utils.pref.getString("CountryList", "국가별 공휴일");
				// CountryList holds "_"-separated fields; field 0 is skipped, and the rest are the
				// country indexes passed to getCountryUrl.
				String[] eachCountrys = pref_country.split("\\_");
				
				// 국가 Url값 가져오기
				ArrayList<String> countryURLS = getCountryUrl(eachCountrys);
				int i = 0;
				while(i < countryURLS.size()) {
					
					// Uses eachCountrys[i + 1] as the index for countryURLS.get(i), so the two
					// line up only while every index maps to a calendar.
					int j = i + 1;
					String calTitle = eachCountrys[j];
	
					// Index 30 is not fetched, so nothing is added or saved for it.
					if(Integer.parseInt(calTitle) != 30) {
						events = nService.events().list(countryURLS.get(i)).setTimeMin(calStart).setTimeMax(calEnd).setOrderBy("startTime").setSingleEvents(true).execute();

						for(int k = 0; k < events.getItems().size(); k++) {
							calEvent = events.getItems().get(k);
							timeUrl = calEvent.getStart().getDateTime();
							if (timeUrl == null) { // 하루종일 일정일 경우
								timeUrl = calEvent.getStart().getDate();
							}
							// Builds the index followed by ":summary_time" for each event.
							// Example: index "3" with two events gives "3:A_t1:B_t2".
							calTitle += ":" + String.format("%s_%s", calEvent.getSummary(), timeUrl);
						}
						eventStrings.add(calTitle);
						// 국가별로 저장
						Utils.savePrefs(eachCountrys[j], calTitle);
					}
					i++;
				}
				return eventStrings;
			}
			
			

			@Override
			protected void onPostExecute(List<String> output) {
				if (output != null) {
					output.size();
				}
			}

			/**
			 * Play services errors reopen the status dialog, and authorization errors open the
			 * consent screen as REQUEST_AUTHORIZATION. Any other error shows the network
			 * error toast.
			 */
			@Override
			protected void onCancelled() {
				if (this.nLastError != null) {
					if (this.nLastError instanceof GooglePlayServicesAvailabilityIOException) {
						showGooglePlayServicesAvailabilityErrorDialog( ((GooglePlayServicesAvailabilityIOException) this.nLastError).getConnectionStatusCode() );
					} else if (this.nLastError instanceof UserRecoverableAuthIOException) {
						callActivityForResult(((UserRecoverableAuthIOException) this.nLastError).getIntent(), REQUEST_AUTHORIZATION, 0);
					} else if (getActivity() != null) {
						Utils.ShowToast(getActivity(), getString(R.string.sync_15));
					}
				}
			}
		}
	
		
	}

	/**
	 * The else-if chain runs only the first matching refresh, in this order: week start, holidays
	 * or country, lunar, background. The activity finishes even when POPdiary is null or
	 * finishing.
	 */
	public void SavePrefsCalendar() {
		
		POPdiary pdiary = (POPdiary) POPdiary.POPActivity;
		if (pdiary != null && !pdiary.isFinishing())
			if (changeWeek) {
				pdiary.SetStartWeek();
				pdiary.UpdateCalendar();
			}
			else if (changeHoliday || changeCountry) {
				pdiary.InitHolidays();
				pdiary.UpdateCalendar();
			}
			else if (changeLunar) {
				pdiary.InitLunar();
				pdiary.UpdateCalendar();
			}
			else if (changeBg)
				pdiary.UpdateCalendar();
		
		finish();
		overridePendingTransition(0, R.anim.fade_zoom_out);
	}
	
	public void PrefsOnClick(View v) {
		SavePrefsCalendar();
	}
	@Override
	public void onBackPressed() {
		SavePrefsCalendar();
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
