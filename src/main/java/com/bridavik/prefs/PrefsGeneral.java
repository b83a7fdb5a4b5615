/*
 * Shows a settings screen for general app behaviour: a preference fragment loads stored values
 * into its checkboxes and writes each change back to shared preferences as soon as it is clicked.
 * When a display-related value ends up different from its value when the screen opened, the
 * fragment sets a flag on the hosting activity. On back press the activity reads those flags to
 * refresh or restart the main POPdiary activity. Location and storage toggles are gated by runtime
 * permission checks that show a PermissionDialog and then either re-request the permission or open
 * the system settings screen. Dialog-based entries save only when their dialog reports completion.
 */
package com.bridavik.prefs;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.SDialog;
import com.bridavik.permission.PermissionClass;
import com.bridavik.permission.PermissionListener;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DividerItemDecoration;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

/**
 * Hosts PrefsGeneralFragment and holds the change flags that the fragment writes and onBackPressed
 * reads.
 */
public class PrefsGeneral extends BaseActivity {

    /**
     * Request codes used only inside this file: 21 and 22 pick which permission is re-requested
     * after the rationale dialog, 24 routes to the settings screen, and 20 is passed when that
     * screen is launched.
     */
    public static final int REQ_CODE_REQUEST_DENIED_LOCATION = 21;
    public static final int REQ_CODE_REQUEST_DENIED_WRITESTORAGE = 22;
    public static final int REQ_CODE_REQUEST_SETTING = 20;
    public static final int REQ_CODE_REQUEST_RATIONALE = 24;

    /**
     * Each flag is true only while the saved value differs from the value read when the fragment
     * was created, so toggling a box twice clears its flag again.
     */
    public boolean setDateFormat;
    public boolean setTimeFormat;
    public boolean setMonthlyTimeline;
    public boolean setReverseOrder;
    public boolean setDisableEmotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_layout);

        initToolbar();

        // Runs on every onCreate, including recreation, so a new fragment replaces any restored
        // one and re-reads all preferences.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prefs_content, new PrefsGeneralFragment()).commit();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_07);
    }

    /**
     * Called for any result, including a return from the app settings screen launched with
     * REQ_CODE_REQUEST_SETTING, and clears Utils.lockState2 whatever the request code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.lockState2 = false;
    }

    @Override
    public void onBackPressed() {
        // POPdiary.POPActivity is a static reference to the main screen; if it is null or
        // finishing, no refresh is attempted and this screen just closes.
        Activity activity = POPdiary.POPActivity;
        if (activity != null && !activity.isFinishing()) {
            // A changed emotion setting takes precedence over every other flag: the main activity
            // is restarted and the date, time and order updates below are skipped.
            if (setDisableEmotion) {
                Utils.getDisableEmotion();
                // Utils.getDisableEmotion refreshes Utils.isDisableEmotion first; if emotions are
                // now disabled and the stored default page is pageEmotion, it is reset to
                // pageCategory, so the restarted screen does not open on a disabled page.
                if (Utils.isDisableEmotion) {
                    String selectedDefaultView = Utils.pref.getString("selectedPage", "pageCategory");
                    if (selectedDefaultView != null && selectedDefaultView.equals("pageEmotion"))
                        Utils.savePrefs("selectedPage", "pageCategory");
                }
                // 다시 시작 해야
                Intent sIntent = new Intent(activity, activity.getClass());
                // Launches a new instance of the main activity's own class, and finishAffinity
                // then closes this screen and the old main instance in the task.
                activity.startActivity(sIntent);
                overridePendingTransition(R.anim.p_fade_in, R.anim.hold);
                finishAffinity();
                return;
            }
            // Date and time format updates are applied independently of each other.
            if (setDateFormat) {
                ((POPdiary) activity).updateDateFormat();
            }
            if (setTimeFormat) {
                ((POPdiary) activity).updateTimeFormat();
            }
            // Monthly timeline and reverse order form an else-if pair: when both changed, only
            // updateMonthlyTimeline is called.
            if (setMonthlyTimeline) {
                ((POPdiary) activity).updateMonthlyTimeline();
            } else if (setReverseOrder) {
                ((POPdiary) activity).updateReverseOrder();
            }
        }
        // Shared exit path with a zoom-out animation, reached when there is no live main activity
        // or no emotion change.
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    /**
     * Closes the screen the same way as back, but calls no POPdiary update, so flags set by the
     * fragment are not applied on this path.
     */
    public void PrefsOnClick(View v) {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system settings screen.
        Utils.onResumeLockState(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads preferences into the UI once in onCreatePreferences and then handles every click in
     * the single onPreferenceClick switch keyed by preference key.
     */
    public static class PrefsGeneralFragment extends PreferenceFragmentCompat implements
            Preference.OnPreferenceClickListener {
        /**
         * Dialogs are kept in fields so their dismiss lambdas and the click listeners below can
         * read the result after the user acts.
         */
        PrefsGeneralDefaultDialog defaultDialog;
        PrefsGeneralPageDialog pageDialog;
        PermissionDialog permissionDialog;
        SDialog sDialog;

        CheckBoxPreference pref_timeFormat, pref_weather, pref_location, pref_editor, pref_ask, pref_timestamp24, pref_link;
        CheckBoxPreference pref_monthly_timeline, pref_reverse_order, pref_disable_emotion;
        CheckBoxPreference pref_always_timestamp, pref_capture, pref_gallery, pref_player, pref_bgm_auto;

        /**
         * Snapshots taken at creation and compared on each click to decide the activity's change
         * flags. oldDefaultView holds the date format and is only set when the date format entry
         * is clickable.
         */
        String oldDefaultView;
        boolean isCheckLocation = false;
        boolean isCheckWriteExStorage = false;
        boolean oldMonthlyTimeline = false;
        boolean oldReverseOrder = false;
        boolean oldDisableEmotion = false;
        boolean old24format = false;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Every findPreference cast below expects the XML to define these keys with these
            // preference types.
            setPreferencesFromResource(R.xml.preference_general, rootKey);

            Preference pref_page = findPreference("pref_page");
            Preference pref_profile = findPreference("pref_profile");
            Preference pref_monthly = findPreference("pref_monthly");
            Preference pref_calendar = findPreference("pref_calendar");
            Preference pref_video = findPreference("pref_video");
            Preference pref_dateFormat = findPreference("pref_dateFormat");
            Preference pref_category = findPreference("pref_category");
            Preference pref_allResize = findPreference("pref_allResize");
            Preference pref_photoResize = findPreference("pref_photoResize");
            pref_timeFormat = (CheckBoxPreference) findPreference("pref_timeFormat");
            pref_weather = (CheckBoxPreference) findPreference("pref_weather");
            pref_location = (CheckBoxPreference) findPreference("pref_location");
            pref_timestamp24 = (CheckBoxPreference) findPreference("pref_timestamp24");
            pref_always_timestamp = (CheckBoxPreference) findPreference("pref_always_timestamp");
            pref_editor = (CheckBoxPreference) findPreference("pref_editor");
            pref_ask = (CheckBoxPreference) findPreference("pref_ask");
            pref_link = (CheckBoxPreference) findPreference("pref_link");
            pref_bgm_auto = (CheckBoxPreference) findPreference("pref_bgm_auto");
            pref_monthly_timeline = (CheckBoxPreference) findPreference("pref_monthly_timeline");
            pref_reverse_order = (CheckBoxPreference) findPreference("pref_reverse_order");
            pref_disable_emotion = (CheckBoxPreference) findPreference("pref_disable_emotion");
            pref_capture = (CheckBoxPreference) findPreference("pref_capture");
            pref_gallery = (CheckBoxPreference) findPreference("pref_gallery");
            pref_player = (CheckBoxPreference) findPreference("pref_player");

            // The stored value overrides the checkbox only when the key exists; otherwise the XML
            // default stays and old24format stays false, so checking the box then marks
            // setTimeFormat.
            if (Utils.pref.contains("USE24FORMAT")) {
                old24format = Utils.pref.getBoolean("USE24FORMAT", false);
                if (!old24format) {
                    pref_timeFormat.setChecked(false);
                } else {
                    pref_timeFormat.setChecked(true);
                }
            }

            // Without location permission, weather and location are forced off and the false
            // values are saved, so stored preferences never claim a feature the app cannot use.
            // USEWEATHER defaults to true and USELOCATION to false.
            isCheckLocation = ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (isCheckLocation) {
                if (!Utils.pref.getBoolean("USEWEATHER", true)) {
                    pref_weather.setChecked(false);
                } else {
                    pref_weather.setChecked(true);
                }
            } else {
                pref_weather.setChecked(false);
                Utils.savePrefs("USEWEATHER", pref_weather.isChecked());
            }
            if (isCheckLocation) {
                if (!Utils.pref.getBoolean("USELOCATION", false)) {
                    pref_location.setChecked(false);
                } else {
                    pref_location.setChecked(true);
                }
            } else {
                pref_location.setChecked(false);
                Utils.savePrefs("USELOCATION", pref_location.isChecked());
            }

            pref_editor.setChecked(Utils.pref.getBoolean("RICHEDITOR", false));
            pref_ask.setChecked(Utils.pref.getBoolean("SAVE_BACK", false));
            pref_timestamp24.setChecked(Utils.pref.getBoolean("TIMESTAMP24", false));
            pref_always_timestamp.setChecked(Utils.pref.getBoolean("ALWAYS_TIMESTAMP", false));
            pref_link.setChecked(Utils.pref.getBoolean("DIARYLINK", false));
            pref_bgm_auto.setChecked(Utils.pref.getBoolean("bgm_auto", false));
            // Monthly timeline, reverse order and emotion values are also stored as old values for
            // the change flags.
            oldMonthlyTimeline = Utils.pref.getBoolean("MONTHLY_TIMELINE", false);
            pref_monthly_timeline.setChecked(oldMonthlyTimeline);
            oldReverseOrder = Utils.pref.getBoolean("reverseOrder", false);
            pref_reverse_order.setChecked(oldReverseOrder);
            oldDisableEmotion = Utils.pref.getBoolean("DISABLE_EMOTION", false);
            pref_disable_emotion.setChecked(oldDisableEmotion);

            // Same permission gating for storage: with permission, capture and gallery are
            // overridden only when their key exists; without it, both are forced off and saved as
            // false.
            isCheckWriteExStorage = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (isCheckWriteExStorage) {
                if (Utils.pref.contains("SAVECAPTURE")) {
                    if (!Utils.pref.getBoolean("SAVECAPTURE", false)) {
                        pref_capture.setChecked(false);
                    } else {
                        pref_capture.setChecked(true);
                    }
                }
                if (Utils.pref.contains("USINGGALLERY")) {
                    if (!Utils.pref.getBoolean("USINGGALLERY", false)) {
                        pref_gallery.setChecked(false);
                    } else {
                        pref_gallery.setChecked(true);
                    }
                }
            } else {
                pref_capture.setChecked(false);
                Utils.savePrefs("SAVECAPTURE", pref_capture.isChecked());
                pref_gallery.setChecked(false);
                Utils.savePrefs("USINGGALLERY", pref_capture.isChecked());
            }

            // The player toggle needs no permission and is always loaded from USINGPLAYER,
            // defaulting to false.
            pref_player.setChecked(Utils.pref.getBoolean("USINGPLAYER", false));

            // Entries that open dialogs rather than toggle a checkbox.
            pref_page.setOnPreferenceClickListener(this);
            pref_profile.setOnPreferenceClickListener(this);
            pref_monthly.setOnPreferenceClickListener(this);
            pref_calendar.setOnPreferenceClickListener(this);
            pref_video.setOnPreferenceClickListener(this);
            pref_category.setOnPreferenceClickListener(this);
            pref_photoResize.setOnPreferenceClickListener(this);
            pref_allResize.setOnPreferenceClickListener(this);

            String language = getResources().getConfiguration().locale.getLanguage();

            // For Korean and Japanese locales the date format entry gets no click listener, so the
            // pref_dateFormat case, which reads oldDefaultView, is reached only after
            // oldDefaultView has been set here.
            if (!language.equals("ko") && !language.equals("ja")) {
                oldDefaultView = Utils.pref.getString("selectedDateFormat", "MMMddyy");
                pref_dateFormat.setOnPreferenceClickListener(this);
            }

            // Checkbox entries; each click persists the new state in onPreferenceClick.
            pref_timeFormat.setOnPreferenceClickListener(this);
            pref_weather.setOnPreferenceClickListener(this);
            pref_location.setOnPreferenceClickListener(this);
            pref_timestamp24.setOnPreferenceClickListener(this);
            pref_always_timestamp.setOnPreferenceClickListener(this);
            pref_editor.setOnPreferenceClickListener(this);
            pref_ask.setOnPreferenceClickListener(this);
            pref_link.setOnPreferenceClickListener(this);
            pref_bgm_auto.setOnPreferenceClickListener(this);
            pref_monthly_timeline.setOnPreferenceClickListener(this);
            pref_reverse_order.setOnPreferenceClickListener(this);
            pref_disable_emotion.setOnPreferenceClickListener(this);

            pref_photoResize.setOnPreferenceClickListener(this);
            // Storage-gated toggles share CheckWriteExStorage; the player toggle is not gated.
            pref_capture.setOnPreferenceClickListener(this);
            pref_gallery.setOnPreferenceClickListener(this);
            pref_player.setOnPreferenceClickListener(this);

        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Turns off the built-in divider and adds a DividerItemDecoration drawn with
            // R.drawable.divider instead; the list is only touched when the view exists.
            setDivider(null);
            setDividerHeight(0);
            if (getView() != null) {
                RecyclerView listView = getListView();
                listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                listView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            }
        }

        /**
         * For a CheckBoxPreference the library toggles the checked state before calling this
         * listener, so isChecked() already returns the new value. Returning false lets normal
         * click handling continue.
         */
        @Override
        public boolean onPreferenceClick(Preference p) {
            String key = p.getKey();
            switch (key) {
                case "pref_page":
                    // Dialog pattern used by the following cases: read the stored value as the
                    // initial selection, show the dialog, and save only on dismiss when isDone()
                    // reports that the user confirmed.
                    String selectedPage = Utils.pref.getString("selectedPage", "pageCategory");
                    pageDialog = new PrefsGeneralPageDialog(getActivity(), selectedPage);
                    pageDialog.setOnDismissListener(dialog -> {
                        if (pageDialog.isDone())
                            Utils.savePrefs("selectedPage", pageDialog.getSelectedPage());
                    });
                    pageDialog.show();
                    return false;

                case "pref_profile":
                    String selectedProfile = Utils.pref.getString("selectedProfile", "dashboard");
                    // The third argument sets the dialog's mode, with a different value for each
                    // key. Every case reuses the single defaultDialog field, which the dismiss
                    // lambda reads.
                    defaultDialog = new PrefsGeneralDefaultDialog(getActivity(), selectedProfile, 1);
                    defaultDialog.setOnDismissListener(dialog -> {
                        if (defaultDialog.isDone())
                            Utils.savePrefs("selectedProfile", defaultDialog.getselectedDefaultView());
                    });
                    defaultDialog.show();
                    return false;

                case "pref_monthly":
                    String selectedMonthly = Utils.pref.getString("selectedMonthly", "listView");
                    defaultDialog = new PrefsGeneralDefaultDialog(getActivity(), selectedMonthly, 2);
                    defaultDialog.setOnDismissListener(dialog -> {
                        if (defaultDialog.isDone())
                            Utils.savePrefs("selectedMonthly", defaultDialog.getselectedDefaultView());
                    });
                    defaultDialog.show();
                    return false;

                case "pref_video":
                    String selectedVideo = Utils.pref.getString("selectedVideo", "playList");
                    defaultDialog = new PrefsGeneralDefaultDialog(getActivity(), selectedVideo, 4);
                    defaultDialog.setOnDismissListener(dialog -> {
                        if (defaultDialog.isDone())
                            Utils.savePrefs("selectedVideo", defaultDialog.getselectedDefaultView());
                    });
                    defaultDialog.show();
                    return false;

                case "pref_calendar":
                    String selectedCalendar = Utils.pref.getString("selectedCalendar", "calendarView");
                    defaultDialog = new PrefsGeneralDefaultDialog(getActivity(), selectedCalendar, 3);
                    defaultDialog.setOnDismissListener(dialog -> {
                        if (defaultDialog.isDone())
                            Utils.savePrefs("selectedCalendar", defaultDialog.getselectedDefaultView());
                    });
                    defaultDialog.show();
                    return false;

                case "pref_dateFormat":
                    String defaultDateFormat = Utils.pref.getString("selectedDateFormat", "MMMddyy");
                    defaultDialog = new PrefsGeneralDefaultDialog(getActivity(), defaultDateFormat, 5);
                    defaultDialog.setOnDismissListener(dialog -> {
                        if (defaultDialog.isDone()) {
                            // Besides saving, this updates the in-memory Utils.dateFormat and
                            // marks setDateFormat; for example, if the format was MMMddyy and
                            // MMMddyy is picked again, the flag becomes false.
                            String dateFormat = defaultDialog.getselectedDefaultView();
                            Utils.savePrefs("selectedDateFormat", dateFormat);
                            Utils.dateFormat = dateFormat;
                            ((PrefsGeneral) getActivity()).setDateFormat = !oldDefaultView.equals(dateFormat);
                        }
                    });
                    defaultDialog.show();
                    return false;

                case "pref_category":
                    // The default category id falls back to 1. The dialog is positioned using the
                    // category's stored position string parsed as an int, and the choice is saved
                    // by categoryClickListener rather than on dismiss.
                    long defaultCategoryId = Utils.pref.getLong("default_categoryId", 1);
                    sDialog = new SDialog(getActivity(), getString(R.string.prefs_32),
                            getString(R.string.dialog_01), getString(R.string.dialog_03),
                            dismissSClickListener, categoryClickListener);
                    sDialog.setPosition(Integer.parseInt(Utils.db.getCategory(defaultCategoryId).getCategoryPosition()));
                    sDialog.show();
                    return false;

                case "pref_photoResize":
                    // Defaults are 1600 pixels and quality 80; both values are saved together only
                    // when the dialog reports OK.
                    int imagePixel = Utils.pref.getInt("imagePixel", 1600);
                    int imageQuality = Utils.pref.getInt("imageQuality", 80);
                    PrefsGeneralPhotoSizeDialog photoSizeDialog = new PrefsGeneralPhotoSizeDialog
                            (getActivity(), imagePixel, imageQuality);
                    photoSizeDialog.setOnDismissListener(dialog -> {
                        if (photoSizeDialog.isOK()) {
                            int pixel = photoSizeDialog.getPixel();
                            int quality = photoSizeDialog.getQuality();
                            Utils.savePrefs("imagePixel", pixel);
                            Utils.savePrefs("imageQuality", quality);
                        }
                    });
                    photoSizeDialog.show();
                    return false;

                case "pref_allResize":
                    // Nothing is saved here; the resize dialog is simply shown.
                    PrefsGeneralAllPhotoResize allPhotoResize = new PrefsGeneralAllPhotoResize(getActivity());
                    allPhotoResize.show();
                    return false;

                case "pref_timeFormat":
                    // Also updates Utils.is24hour immediately; for example, if old24format was
                    // true, unchecking sets the flag true and checking again sets it back to
                    // false.
                    boolean is24hour = pref_timeFormat.isChecked();
                    Utils.savePrefs("USE24FORMAT", is24hour);
                    Utils.is24hour = is24hour;
                    ((PrefsGeneral) getActivity()).setTimeFormat = old24format != is24hour;
                    return false;

                case "pref_weather":
                    // If permission is missing, CheckLocation starts the dialog flow and returns
                    // false, so the box is reverted and false is saved. A later grant only updates
                    // isCheckLocation, so the user has to tap the box again to turn the feature
                    // on.
                    if (!CheckLocation()) {
                        pref_weather.setChecked(false);
                    }
                    Utils.savePrefs("USEWEATHER", pref_weather.isChecked());
                    return false;
                case "pref_location":
                    if (!CheckLocation()) {
                        pref_location.setChecked(false);
                    }
                    Utils.savePrefs("USELOCATION", pref_location.isChecked());
                    return false;

                case "pref_capture":
                    // Same flow for storage; if the later permission request is denied,
                    // setWriteStorageListener also clears both capture and gallery.
                    if (!CheckWriteExStorage()) {
                        pref_capture.setChecked(false);
                    }
                    Utils.savePrefs("SAVECAPTURE", pref_capture.isChecked());
                    return false;

                case "pref_gallery":
                    if (!CheckWriteExStorage()) {
                        pref_gallery.setChecked(false);
                    }
                    Utils.savePrefs("USINGGALLERY", pref_gallery.isChecked());
                    return false;

                // The following toggles are saved directly and set no activity flag, so closing
                // the screen does not refresh the main view for them.
                case "pref_player":
                    Utils.savePrefs("USINGPLAYER", pref_player.isChecked());
                    return false;

                case "pref_editor":
                    Utils.savePrefs("RICHEDITOR", pref_editor.isChecked());
                    return false;
                case "pref_ask":
                    Utils.savePrefs("SAVE_BACK", pref_ask.isChecked());
                    return false;

                case "pref_timestamp24":
                    Utils.savePrefs("TIMESTAMP24", pref_timestamp24.isChecked());
                    return false;

                case "pref_always_timestamp":
                    Utils.savePrefs("ALWAYS_TIMESTAMP", pref_always_timestamp.isChecked());
                    return false;

                case "pref_link":
                    Utils.savePrefs("DIARYLINK", pref_link.isChecked());
                    return false;

                case "pref_bgm_auto":
                    Utils.savePrefs("bgm_auto", pref_bgm_auto.isChecked());
                    return false;

                case "pref_monthly_timeline":
                    // The flag compares against the value at creation, not the previous click.
                    Utils.savePrefs("MONTHLY_TIMELINE", pref_monthly_timeline.isChecked());
                    ((PrefsGeneral) getActivity()).setMonthlyTimeline =
                            oldMonthlyTimeline != pref_monthly_timeline.isChecked();
                    return false;

                case "pref_reverse_order":
                    boolean isReverse = pref_reverse_order.isChecked();
                    Utils.savePrefs("reverseOrder", isReverse);
                    // Utils.isReverseOrder changes at once, but the main screen only refreshes the
                    // order on back when the monthly timeline did not also change.
                    Utils.isReverseOrder = isReverse;
                    ((PrefsGeneral) getActivity()).setReverseOrder =
                            oldReverseOrder != isReverse;
                    return false;

                case "pref_disable_emotion":
                    // A changed value here makes onBackPressed restart the main activity.
                    Utils.savePrefs("DISABLE_EMOTION", pref_disable_emotion.isChecked());
                    ((PrefsGeneral) getActivity()).setDisableEmotion =
                            oldDisableEmotion != pref_disable_emotion.isChecked();
                    return false;
            }
            // Reached for any key without a case; like every case, it returns false.
            return false;
        }

        /**
         * Re-checks the permission on each call. When shouldShowRequestPermissionRationale is
         * true, the dialog leads to a new permission request; when it is false, which the platform
         * returns both before the first request and after a permanent denial, the dialog leads to
         * the app settings screen. The message argument differs between the two paths.
         */
        private boolean CheckLocation() {
            isCheckLocation = ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!isCheckLocation) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), ACCESS_FINE_LOCATION)) {
                    checkRationaleDialog(6, REQ_CODE_REQUEST_DENIED_LOCATION);
                } else {
                    checkRationaleDialog(1, REQ_CODE_REQUEST_RATIONALE);
                }
                // Returns false whenever a dialog was shown, so the caller unchecks the box before
                // the user has answered.
                return false;
            }
            return true;
        }

        /**
         * Same decision flow as CheckLocation, applied to WRITE_EXTERNAL_STORAGE with its own
         * request code.
         */
        private boolean CheckWriteExStorage() {
            isCheckWriteExStorage = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!isCheckWriteExStorage) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)) {
                    checkRationaleDialog(6, REQ_CODE_REQUEST_DENIED_WRITESTORAGE);
                } else {
                    checkRationaleDialog(1, REQ_CODE_REQUEST_RATIONALE);
                }
                return false;
            }
            return true;
        }

        /**
         * Requests the storage permission through PermissionClass. A grant only sets the field; a
         * denial also unchecks and saves false for both capture and gallery, keeping stored values
         * consistent with the permission.
         */
        private void setWriteStorageListener() {
            PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    isCheckWriteExStorage = true;
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    isCheckWriteExStorage = false;
                    pref_capture.setChecked(false);
                    Utils.savePrefs("SAVECAPTURE", pref_capture.isChecked());
                    pref_gallery.setChecked(false);
                    Utils.savePrefs("USINGGALLERY", pref_gallery.isChecked());
                }
            };

            new PermissionClass(getActivity())
                    .setPermissionListener(permissionListener)
                    .setPermissions(WRITE_EXTERNAL_STORAGE)
                    .check();
        }

        /**
         * Location variant: a denial only clears the field, because the click handler has already
         * unchecked and saved the toggle.
         */
        private void setLocationListener() {
            PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    isCheckLocation = true;
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    isCheckLocation = false;
                }
            };

            new PermissionClass(getActivity())
                    .setPermissionListener(permissionListener)
                    .setPermissions(ACCESS_FINE_LOCATION)
                    .check();
        }

        /**
         * Acts only if the dialog reports done; if it is dismissed otherwise, nothing is requested
         * and the toggle stays off. requestCode picks the follow-up: the settings screen or a new
         * request for one permission.
         */
        private void checkRationaleDialog(int message, int requestCode) {
            permissionDialog = new PermissionDialog(getActivity(), message);
            permissionDialog.setOnDismissListener(dialog -> {
                if (permissionDialog.isDone()) {
                    switch (requestCode) {
                        case REQ_CODE_REQUEST_RATIONALE: // OS에서 설정창으로 보내기
                            requestSetting();
                            break;
                        case REQ_CODE_REQUEST_DENIED_WRITESTORAGE:
                            setWriteStorageListener();
                            break;
                        case REQ_CODE_REQUEST_DENIED_LOCATION:
                            setLocationListener();
                            break;
                    }
                }
            });
            permissionDialog.show();
        }

        /**
         * Opens this app's detail page in system settings, identified by a package: URI. If
         * launching throws ActivityNotFoundException, it falls back to the general application
         * list. Either way the result returns to the activity's onActivityResult.
         */
        private void requestSetting() {
            try {
                Intent settingIntent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + getActivity().getPackageName()));
                Utils.callActivityForResult(getActivity(), settingIntent, REQ_CODE_REQUEST_SETTING, 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Intent settingIntent = new Intent(ACTION_MANAGE_APPLICATIONS_SETTINGS);
                Utils.callActivityForResult(getActivity(), settingIntent, REQ_CODE_REQUEST_SETTING, 0);
            }
        }

        /**
         * Cancel button of the category dialog: closes it without saving.
         */
        private View.OnClickListener dismissSClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sDialog.dismiss();
            }
        };

        /**
         * Confirm button: saves the id the dialog reports as default_categoryId, then closes it.
         * It reads the sDialog field at click time, so it acts on the most recently created
         * dialog.
         */
        private View.OnClickListener categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.savePrefs("default_categoryId", sDialog.getSCategoryId());
                sDialog.dismiss();
            }
        };

    }

}
