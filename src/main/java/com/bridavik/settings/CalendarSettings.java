/*
 * Calendar display settings screen: an activity hosts a preference fragment, and each click saves
 * its preference at once. When the new value differs from the one shown on open, the click raises
 * one of five refresh flags on the activity. Back navigation or the save button runs
 * SavePrefsCalendar, which reads those flags, refreshes the main diary activity held in
 * POPdiary.POPActivity, then finishes. Closing the holiday-country dialog also starts a Google
 * Calendar read: it builds a credential, checks Play Services, opens an account picker when no
 * account is stored, and runs a background task that stores each country's holidays in
 * preferences. Picker, consent and Play Services outcomes come back through onActivityResult under
 * the three request codes.
 */
package com.bridavik.settings;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.sync.NetworkUtils;
import com.bridavik.sync.SyncActivity;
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
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarSettings extends BaseActivity {

    /**
     * Request codes that the fragment's onActivityResult switches on; they must stay distinct from
     * each other to be told apart there.
     */
    final static int REQUEST_ACCOUNT_PICKER_CAL = 1000;
    final static int REQUEST_AUTHORIZATION = 1001;
    final static int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    /**
     * The only scope handed to GoogleAccountCredential.usingOAuth2, so the account consent covers
     * reading calendars and nothing more.
     */
    private static final String[] SCOPES = { CalendarScopes.CALENDAR_READONLY };

    /**
     * Refresh flags set by the nested fragment through a cast of getActivity(), and read once in
     * SavePrefsCalendar. Nothing in this code resets them to false, so once set they stay set
     * until the activity finishes.
     */
    boolean changeWeek = false;
    boolean changeHoliday = false;
    boolean updateCalendar = false;
    boolean updateScheme = false;
    boolean updateStyle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_layout);
        initToolbar();

        // replace swaps out whatever fragment sits in the container, so the container holds just
        // the one new settings fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.prefs_content, new PrefsCalendarFragment())
                .commit();

        // Registered so a back press goes through SavePrefsCalendar, which applies the refreshes
        // before finishing.
        backPressedCallback();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_51);
    }

    /**
     * Applies the raised flags to the main diary, then always finishes. The scheme/style branch
     * wins over the plain view refresh. Example: toggling emotion (updateScheme) and lunar
     * (updateCalendar) runs initCalendarAllScheme only, and updateCalendarView is skipped. A
     * holiday change still runs setHoliday first either way.
     */
    public void SavePrefsCalendar() {
        POPdiary pdiary = (POPdiary) POPdiary.POPActivity;
        // With no diary instance, or one that is finishing, the refresh is skipped but finish()
        // still runs below.
        if (pdiary != null && !pdiary.isFinishing()) {
            if (changeWeek) pdiary.setWeek();
            if (changeHoliday) {
                // The shared holiday date list is emptied before initHolidays is called to fill it
                // again, and setHoliday then pushes it to the diary.
                Utils.holidaysDate.clear();
                Utils.initHolidays();
                pdiary.setHoliday();
            }
            // Scheme and style updates may both run. The else branch runs only when neither is
            // set.
            if (updateScheme || updateStyle) {
                if (updateScheme) pdiary.initCalendarAllScheme();
                if (updateStyle) pdiary.updateCalendarStyle();
            } else if (changeHoliday || updateCalendar) {
                pdiary.updateCalendarView();
            }
        }
        finish();
    }

    /**
     * Takes a View parameter, the signature an XML onClick attribute needs. It saves exactly as a
     * back press does.
     */
    public void PrefsOnClick(View view) {
        SavePrefsCalendar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the shared lock-state check on every return to the foreground, including after the
        // account picker or consent screen closes.
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SavePrefsCalendar();
            }
        });
    }

    /**
     * Preference screen whose click listener persists each option and reports changes to the
     * hosting CalendarSettings. It also owns the Google sign-in and holiday fetch chain. It
     * assumes its activity is a CalendarSettings, since every flag write casts getActivity().
     */
    public static class PrefsCalendarFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener {

        /**
         * Snapshot of the checkbox preferences taken in onCreatePreferences. Each checkbox click
         * is compared against it.
         */
        boolean isLunar;
        boolean isHoliday;
        boolean isSday;
        boolean isEmotion;
        boolean isTextStyle;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The keys looked up below must exist in settings_calendar. Otherwise findPreference
            // returns null, and the setChecked or listener calls that follow throw.
            setPreferencesFromResource(R.xml.settings_calendar, rootKey);

            Preference firstWeek = findPreference("pref_cal_firstweek");
            Preference pref_holidays_list = findPreference("pref_cal_holidayslist");
            pref_lunar = (CheckBoxPreference) findPreference("pref_cal_lunar");
            pref_holiday = (CheckBoxPreference) findPreference("pref_cal_holiday");
            pref_sday = (CheckBoxPreference) findPreference("pref_cal_sday");
            pref_emotion = (CheckBoxPreference) findPreference("pref_cal_emotion");
            Preference pref_bgcolor = findPreference("pref_cal_bgcolor");
            pref_textStyle = (CheckBoxPreference) findPreference("pref_cal_textStyle");
            Preference pref_textSize = findPreference("pref_cal_textSize");

            // These values are captured once. Every later click is compared with them to decide
            // whether the diary needs a refresh.
            isLunar = Utils.pref.getBoolean("LUNAR", false);
            pref_lunar.setChecked(isLunar);

            isHoliday = Utils.pref.getBoolean("HOLIDAY", false);
            pref_holiday.setChecked(isHoliday);

            // These getBoolean defaults decide the first-run checkbox state, because setChecked
            // overrides whatever the XML would show. Special days default to on, the rest to off.
            isSday = Utils.pref.getBoolean("calendarSday", true);
            pref_sday.setChecked(isSday);

            isEmotion = Utils.pref.getBoolean("calendarEmotion", false);
            pref_emotion.setChecked(isEmotion);

            isTextStyle = Utils.pref.getBoolean("calendarTextStyle", false);
            pref_textStyle.setChecked(isTextStyle);

            firstWeek.setOnPreferenceClickListener(this);
            pref_lunar.setOnPreferenceClickListener(this);
            pref_holiday.setOnPreferenceClickListener(this);
            pref_holidays_list.setOnPreferenceClickListener(this);
            pref_sday.setOnPreferenceClickListener(this);
            pref_emotion.setOnPreferenceClickListener(this);
            // The emotion checkbox keeps its listener but is greyed out when emotions are disabled
            // app-wide, so it cannot be clicked.
            if (Utils.isDisableEmotion) {
                pref_emotion.setEnabled(false);
            }
            pref_bgcolor.setOnPreferenceClickListener(this);
            pref_textStyle.setOnPreferenceClickListener(this);
            pref_textSize.setOnPreferenceClickListener(this);
        }

        /**
         * Assigned in onCreatePreferences and read in onPreferenceClick, so clicks rely on that
         * setup having run.
         */
        CheckBoxPreference pref_lunar, pref_holiday, pref_sday, pref_textStyle, pref_emotion;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setDivider(null);
            setDividerHeight(0);
            if (getView() != null) {
                RecyclerView recyclerView = getListView();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                        R.drawable.divider));
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "pref_cal_firstweek":
                    // The dialog starts from the stored first day of week, which is 1 when the
                    // value was never saved.
                    CalendarStartWeekDialog setting = new CalendarStartWeekDialog(getActivity(),
                            Utils.pref.getInt("firstDayOfWeek", 1));
                    // The dismiss listener fires on both confirm and cancel. isOK() separates the
                    // two, so a cancel changes nothing.
                    setting.setOnDismissListener(dialog -> {
                        if (setting.isOK()) {
                            int resultInt = setting.getFirstWeek();
                            // Compares with the currently saved value, which is also the dialog's
                            // starting value. Preferences are saved right away, and
                            // the refresh flags on the activity are only ever set to true, so
                            // changing a value and then changing it back still triggers a refresh.
                            if (Utils.pref.getInt("firstDayOfWeek", 1) != resultInt) {
                                Utils.savePrefs("firstDayOfWeek", resultInt);
                                ((CalendarSettings) getActivity()).changeWeek = true;
                            }
                        }
                    });
                    setting.show();
                    break;
                case "pref_cal_lunar":
                    // Example: the screen opens with lunar off (isLunar false) and one click turns
                    // it on, which differs and sets updateCalendar. A second click turns it off
                    // again, matching the snapshot, yet the flag stays true.
                    Utils.savePrefs("LUNAR", pref_lunar.isChecked());
                    if (isLunar != pref_lunar.isChecked()){
                        ((CalendarSettings) getActivity()).updateCalendar = true;
                    }
                    break;
                case "pref_cal_holiday":
                    Utils.savePrefs("HOLIDAY", pref_holiday.isChecked());
                    if (isHoliday != pref_holiday.isChecked()) {
                        ((CalendarSettings) getActivity()).changeHoliday = true;
                    }
                    // The toast appears on each switch to enabled, not when disabling.
                    if (pref_holiday.isChecked()){
                        Utils.showToast(getActivity(), getString(R.string.setting_60));
                    }
                    break;
                case "pref_cal_holidayslist":
                    // The country dialog opens only on a Wi-Fi or mobile connection. Any other
                    // status shows the network toast instead.
                    int status = NetworkUtils.getConnectivityStatus(getActivity());
                    if (status == NetworkUtils.TYPE_WIFI || status == NetworkUtils.TYPE_MOBILE) {
                        CalendarHolidaysDialog setting2 = new CalendarHolidaysDialog(getActivity());
                        // The country string is saved only when it changed. googleCalendar runs on
                        // every dismissal, so reopening and closing the dialog fetches again.
                        setting2.setOnDismissListener(dialog -> {
                            String oldCountry = Utils.pref.getString("CountryList", "");
                            String newCountry = setting2.getCheckedCountry();
                            if (!oldCountry.equals(newCountry)) {
                                Utils.savePrefs("CountryList", newCountry);
                                ((CalendarSettings) getActivity()).changeHoliday = true;
                            }
                            googleCalendar();
                        });
                        setting2.show();
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.sync_15));
                    }
                    break;
                case "pref_cal_sday":
                    Utils.savePrefs("calendarSday", pref_sday.isChecked());
                    if (isSday != pref_sday.isChecked()){
                        ((CalendarSettings) getActivity()).updateCalendar = true;
                    }
                    break;
                case "pref_cal_emotion":
                    Utils.savePrefs("calendarEmotion", pref_emotion.isChecked());
                    if (isEmotion != pref_emotion.isChecked()){
                        ((CalendarSettings) getActivity()).updateScheme = true;
                    }
                    break;
                case "pref_cal_bgcolor":
                    // The background type defaults to 4 when unset. A change raises updateScheme,
                    // the same flag as emotion, not updateStyle.
                    CalendarBgColorDialog dialog = new CalendarBgColorDialog(getActivity(),
                            Utils.pref.getInt("calendarItemBgType", 4));
                    dialog.setOnDismissListener(dialog1 -> {
                        if (dialog.isOK()) {
                            int resultInt = dialog.getBgType();
                            if (Utils.pref.getInt("calendarItemBgType", 4) != resultInt) {
                                Utils.savePrefs("calendarItemBgType", resultInt);
                                ((CalendarSettings) getActivity()).updateScheme = true;
                            }
                        }
                    });
                    dialog.show();
                    break;
                case "pref_cal_textStyle":
                    Utils.savePrefs("calendarTextStyle", pref_textStyle.isChecked());
                    if (isTextStyle != pref_textStyle.isChecked()){
                        ((CalendarSettings) getActivity()).updateCalendar = true;
                    }
                    break;
                case "pref_cal_textSize":
                    // The text size defaults to 11 when unset, and a change raises updateStyle.
                    CalendarFontSizeDialog fontSizeDialog = new CalendarFontSizeDialog(
                            getActivity(),
                            Utils.pref.getInt("calendarTextSize", 11));
                    fontSizeDialog.setOnDismissListener(dialog1 -> {
                        if (fontSizeDialog.isOK()) {
                            int resultFontSize = fontSizeDialog.getFontSize();
                            if (Utils.pref.getInt("calendarTextSize", 11) != resultFontSize) {
                                Utils.savePrefs("calendarTextSize", resultFontSize);
                                ((CalendarSettings) getActivity()).updateStyle = true;
                            }
                        }
                    });
                    fontSizeDialog.show();
                    break;
            }
            return false;
        }

        /**
         * Clears lockState2 before launching and sets callActivity after it, so the shared lock
         * state sees this launch as app-initiated. anim is the enter transition and R.anim.hold
         * the exit. Every caller passes 0, which means no enter animation.
         */
        private void callActivityForResult(Intent intent, int requestCode, int anim) {
            Utils.lockState2 = false;
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(anim, R.anim.hold);
            Utils.callActivity = true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case REQUEST_GOOGLE_PLAY_SERVICES:
                    if (resultCode != Activity.RESULT_OK) {
                        isGooglePlayServicesAvailable();
                    }
                    break;
                case REQUEST_ACCOUNT_PICKER_CAL:
                    if (resultCode == Activity.RESULT_OK && data != null &&
                            data.getExtras() != null) {
                        String accountName =
                                data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        if (accountName != null) {
                            nCredential.setSelectedAccountName(accountName);
                            Utils.savePrefs("ACCOUNT_NAME", accountName);
                            // reset google drive services
                            GoogleDriveUtils.mService = null;
                            SyncActivity.mService = null;
                        }
                        // Runs for any successful picker result. With no account name returned,
                        // the credential keeps its earlier selection, and refreshResults reopens
                        // the picker if that is still null.
                        refreshResults();
                    }
                    break;
                case REQUEST_AUTHORIZATION:
                    if (resultCode != Activity.RESULT_OK) {
                        chooseAccount();
                    }
                    break;
            }
            // Runs after every result, whatever the request code, so the flag never stays set from
            // the launch.
            Utils.lockState2 = false;
        }

        /**
         * Built by googleCalendar and used by refreshResults, chooseAccount and onActivityResult.
         * Those paths assume googleCalendar already ran in this fragment instance.
         */
        GoogleAccountCredential nCredential;
        String nAccountName = null;

        public void googleCalendar() {
            // May be null on first use. The credential then has no selected account, so
            // refreshResults opens the picker.
            nAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
            nCredential = GoogleAccountCredential.usingOAuth2(
                    getActivity(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff())
                    .setSelectedAccountName(nAccountName);
            // When Play Services is missing, isGooglePlayServicesAvailable may already have shown
            // its own dialog. The toast shows regardless.
            if (isGooglePlayServicesAvailable()) {
                refreshResults();
            } else {
                Utils.showToast(getActivity(), getString(R.string.setting_61));
            }
        }

        /**
         * Picks an account first if none is selected. Otherwise it starts a new fetch task when a
         * network is connected, or shows the network toast.
         */
        private void refreshResults() {
            if (nCredential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                if (isDeviceOnline()) {
                    new MakeRequestTask(nCredential).execute();
                } else {
                    Utils.showToast(getActivity(), getString(R.string.sync_15));
                }
            }
        }

        private void chooseAccount() {
            // On API 23 and up the platform chooser filtered to Google accounts is used, and older
            // releases use the credential's chooser. Both report under REQUEST_ACCOUNT_PICKER_CAL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent;
                intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                        null, null,
                        null, null);
                callActivityForResult(intent, REQUEST_ACCOUNT_PICKER_CAL, 0);
            } else {
                callActivityForResult(nCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER_CAL, 0);
            }
        }

        /**
         * True only when an active network exists and reports connected. A null NetworkInfo means
         * offline.
         */
        private boolean isDeviceOnline() {
            ConnectivityManager connMgr =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        }

        /**
         * Returns true only on SUCCESS. A user-resolvable problem also shows the Play Services
         * dialog, whose outcome returns under REQUEST_GOOGLE_PLAY_SERVICES. Any other failure
         * returns false with no UI here.
         */
        public boolean isGooglePlayServicesAvailable() {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int connectionStatusCode =
                    apiAvailability.isGooglePlayServicesAvailable(getActivity());
            if (connectionStatusCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
                    Dialog dialog = apiAvailability.getErrorDialog(
                            getActivity(),
                            connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
                    dialog.show();
                }
                return false;
            }
            return true;
        }

        /**
         * Used by the task's error handler, with the status code carried by a
         * GooglePlayServicesAvailabilityIOException.
         */
        void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Dialog dialog = apiAvailability.getErrorDialog(getActivity(), connectionStatusCode,
                    REQUEST_GOOGLE_PLAY_SERVICES);
            dialog.show();
        }

        /**
         * Maps each numeric code to its public holiday calendar id in input order. Example:
         * ["3","10"] gives the Canadian then the German id. Codes outside 0 to 36 add nothing. A
         * non-numeric entry, including the single empty entry that splitting an empty list gives,
         * makes parseInt throw NumberFormatException.
         */
        public ArrayList<String> getCountryUrl(String[] countries) {
            ArrayList<String> returnValue = new ArrayList<>();

            for (String country : countries) {
                switch (Integer.parseInt(country)) {
                    case 0:
                        returnValue.add("en.australian#holiday@group.v.calendar.google.com");
                        break;
                    case 1:
                        returnValue.add("de.austrian#holiday@group.v.calendar.google.com");
                        break;
                    case 2:
                        returnValue.add("pt.brazilian#holiday@group.v.calendar.google.com");
                        break;
                    case 3:
                        returnValue.add("en.canadian#holiday@group.v.calendar.google.com");
                        break;
                    case 4:
                        returnValue.add("zh.china#holiday@group.v.calendar.google.com");
                        break;
                    case 5:
                        returnValue.add("en.christian#holiday@group.v.calendar.google.com");
                        break;
                    case 6:
                        returnValue.add("da.danish#holiday@group.v.calendar.google.com");
                        break;
                    case 7:
                        returnValue.add("nl.dutch#holiday@group.v.calendar.google.com");
                        break;
                    case 8:
                        returnValue.add("fi.finnish#holiday@group.v.calendar.google.com");
                        break;
                    case 9:
                        returnValue.add("fr.french#holiday@group.v.calendar.google.com");
                        break;
                    case 10:
                        returnValue.add("de.german#holiday@group.v.calendar.google.com");
                        break;
                    case 11:
                        returnValue.add("el.greek#holiday@group.v.calendar.google.com");
                        break;
                    case 12:
                        returnValue.add("en.hong_kong#holiday@group.v.calendar.google.com");
                        break;
                    case 13:
                        returnValue.add("en.indian#holiday@group.v.calendar.google.com");
                        break;
                    case 14:
                        returnValue.add("in.indonesian#holiday@group.v.calendar.google.com");
                        break;
                    case 15:
                        returnValue.add("ga.irish#holiday@group.v.calendar.google.com");
                        break;
                    case 16:
                        returnValue.add("en.islamic#holiday@group.v.calendar.google.com");
                        break;
                    case 17:
                        returnValue.add("it.italian#holiday@group.v.calendar.google.com");
                        break;
                    case 18:
                        returnValue.add("ja.japanese.official#holiday@group.v.calendar.google.com");
                        break;
                    case 19:
                        returnValue.add("en.jewish#holiday@group.v.calendar.google.com");
                        break;
                    case 20:
                        returnValue.add("ms.malaysia#holiday@group.v.calendar.google.com");
                        break;
                    case 21:
                        returnValue.add("es.mexican#holiday@group.v.calendar.google.com");
                        break;
                    case 22:
                        returnValue.add("en.new_zealand#holiday@group.v.calendar.google.com");
                        break;
                    case 23:
                        returnValue.add("no.norwegian#holiday@group.v.calendar.google.com");
                        break;
                    case 24:
                        returnValue.add("en.philippines#holiday@group.v.calendar.google.com");
                        break;
                    case 25:
                        returnValue.add("pl.polish#holiday@group.v.calendar.google.com");
                        break;
                    case 26:
                        returnValue.add("pt.portuguese#holiday@group.v.calendar.google.com");
                        break;
                    case 27:
                        returnValue.add("ru.russian#holiday@group.v.calendar.google.com");
                        break;
                    case 28:
                        returnValue.add("en.singapore#holiday@group.v.calendar.google.com");
                        break;
                    case 29:
                        returnValue.add("en.sa#holiday@group.v.calendar.google.com");
                        break;
                    case 30:
                        returnValue.add("ko.south_korea#holiday@group.v.calendar.google.com");
                        break;
                    case 31:
                        returnValue.add("es.spain#holiday@group.v.calendar.google.com");
                        break;
                    case 32:
                        returnValue.add("en.swedish#holiday@group.v.calendar.google.com");
                        break;
                    case 33:
                        returnValue.add("zh_tw.taiwan#holiday@group.v.calendar.google.com");
                        break;
                    case 34:
                        returnValue.add("en.uk#holiday@group.v.calendar.google.com");
                        break;
                    case 35:
                        returnValue.add("en.usa#holiday@group.v.calendar.google.com");
                        break;
                    case 36:
                        returnValue.add("vi.vietnamese#holiday@group.v.calendar.google.com");
                        break;
                }
            }
            return returnValue;
        }

        /**
         * Background fetch of holiday events for the stored country list. Its overridden callbacks
         * come from AsyncTaskExecutorService, and the value doInBackground returns is what
         * onPostExecute inspects.
         */
        private class MakeRequestTask extends AsyncTaskExecutorService<Void, Void, List<String>> {
            private Calendar nService = null;
            /**
             * Set only when doInBackground fails. onCancelled reads it to choose the error
             * reaction.
             */
            private Exception nLastError = null;

            public MakeRequestTask(GoogleAccountCredential credential) {
                HttpTransport transport = AndroidHttp.newCompatibleTransport();
                JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
                // The root URL is the library's default passed through ApiRoot.of, and the
                // application name comes from app_name.
                nService = new Calendar.Builder(
                        transport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .setRootUrl(com.bridavik.server.ApiRoot.of(com.google.api.services.calendar.Calendar.DEFAULT_ROOT_URL))
                        .build();
            }

            @Override
            protected List<String> doInBackground(Void v) {
                try {
                    return getDataFromApi();
                } catch (Exception e) {
                    // Any exception, including a NumberFormatException from the country codes, is
                    // kept for onCancelled, and the null result routes there.
                    nLastError = e;
                    shutDown();
                    return null;
                }
            }

            // Fetches holidays from 2015 to 2030 for each selected country (except 30)
            // and stores them under the country key as "country:summaryDate:summaryDate...".
            private List<String> getDataFromApi() throws IOException {
                List<String> eventStrings = new ArrayList<>();
                String eventString;
                // Fixed window: events start at or after the start of 2015 and end before the
                // start of 2030.
                DateTime timeMin = DateTime.parseRfc3339("2015-01-01T00:00:00Z");
                DateTime timeMax = DateTime.parseRfc3339("2030-01-01T00:00:00Z");

                String countryList = Utils.pref.getString("CountryList", "");
                // Codes are joined by underscores, for example "3_10" becomes ["3","10"]. The
                // escaped underscore splits the same as a plain one.
                String[] countries = countryList.split("\\_");
                ArrayList<String> countryUrls = getCountryUrl(countries);

                // The loop index serves both arrays. Each valid code, including 30, adds exactly
                // one URL, so countryUrls.get(i) matches countries[i].
                for (int i = 0; i < countries.length; i++) {
                    String country = countries[i];
                    if (!country.equals("30")) {
                        eventString = country;
                        // singleEvents expands recurring holidays into separate instances. The
                        // Calendar API allows ordering by startTime only with that expansion on.
                        Events events = nService.events()
                                .list(countryUrls.get(i))
                                .setTimeMin(timeMin)
                                .setTimeMax(timeMax)
                                .setOrderBy("startTime")
                                .setSingleEvents(true)
                                .execute();
                        List<Event> items = events.getItems();
                        for (Event event : items) {
                            // All-day events carry only a date, not a dateTime, so the date is the
                            // fallback.
                            DateTime start = event.getStart().getDateTime();
                            if (start == null) {
                                start = event.getStart().getDate();
                            }
                            String summary = event.getSummary();
                            // Summary and start are joined with no separator between them, and
                            // each event is prefixed by a colon. Example: code "3" with one event
                            // becomes "3:" followed by the summary, then the start value.
                            eventString += ":" + summary + start;
                        }
                        eventStrings.add(eventString);
                        // Stored under the bare code as the key, so selecting "3" writes
                        // preference "3".
                        Utils.savePrefs(countries[i], eventString);
                    }
                }
                // The list is empty when "30" is the only selection, and onPostExecute then takes
                // the cancel path with no stored error.
                return eventStrings;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(List<String> output) {
                // Null means the fetch threw, and empty means no country was fetched. Both go to
                // onCancelled, which only acts when an error was stored.
                if (output == null || output.isEmpty()) {
                    onCancelled();
                }
            }

            /**
             * Play Services errors show the resolution dialog, and auth errors launch the consent
             * screen under REQUEST_AUTHORIZATION. Other network or server errors show the network
             * error toast; any other stored exception ends silently.
             */
            protected void onCancelled() {
                if (nLastError != null) {
                    if (nLastError instanceof GooglePlayServicesAvailabilityIOException) {
                        showGooglePlayServicesAvailabilityErrorDialog(
                                ((GooglePlayServicesAvailabilityIOException) nLastError)
                                        .getConnectionStatusCode());
                    } else if (nLastError instanceof UserRecoverableAuthIOException) {
                        callActivityForResult(((UserRecoverableAuthIOException) nLastError).getIntent(),
                                REQUEST_AUTHORIZATION, 0);
                    } else if (nLastError instanceof IOException && getActivity() != null) {
                        Utils.showToast(getActivity(), getString(R.string.sync_15));
                    }
                }
            }
        }
    }
}
