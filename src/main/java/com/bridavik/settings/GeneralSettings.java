/*
 * Shows the app's general settings and tells the main diary screen what changed. The activity
 * hosts a preference fragment. The fragment loads each option from the shared preferences in
 * Utils.pref, writes each click straight back, and sets the activity's public change flags by
 * comparing new values with those read when the fragment was created. When the user presses back,
 * the activity reads those flags. It either restarts the main POPdiary activity or calls its
 * matching update methods, and then closes.
 */
package com.bridavik.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class GeneralSettings extends BaseActivity {

	/**
	 * Change flags, written by the fragment and read only by the back handler. Each one is true
	 * only when the current value differs from the snapshot taken at fragment creation. Turning a
	 * checkbox on and then off again therefore leaves its flag false. The list background and text
	 * style flags change only after their dialog closes with OK.
	 */
	public boolean setListBackground, setListTextStyle, setDateFormat, setMonthlyTimeline, setReverseOrder, setTimeFormat, setDisableEmotion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_layout);
		initToolbar();
		// replace() puts in a new fragment every time onCreate runs, including after the activity
		// is recreated. The fragment reads the stored values again in onCreatePreferences.
		getSupportFragmentManager().beginTransaction().replace(R.id.prefs_content,
				new PrefsGeneralFragment()).commit();
		// The callback is registered as enabled, so it takes over every back press from the
		// default behaviour.
		backPressedCallback();
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.setting_07);
	}

	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// This reads the static reference to the main diary activity. If it is null or
				// already finishing, no refresh is attempted and the screen just finishes.
				Activity popActivity = POPdiary.POPActivity;
				if (popActivity != null && !popActivity.isFinishing()) {
					// A change to the emotion option does not update the screen in place. Instead
					// the main activity is restarted. If the saved start page is pageEmotion and
					// the emotion option is now on, the start page is reset to pageList first, so
					// the new instance does not open that page.
					if (setDisableEmotion) {
						Utils.getDisableEmotion();
						if (Utils.isDisableEmotion) {
							String name = Utils.pref.getString("selectedPage", "pageList");
							if (name != null && name.equals("pageEmotion")) {
								Utils.savePrefs("selectedPage", "pageList");
							}
						}
						// This starts a new instance of the main activity's own class.
						// finishAffinity then closes this screen and the old instance below it in
						// the task. The return skips the per-flag updates, because the new
						// instance is built from the current preferences.
						popActivity.startActivity(new Intent(popActivity, popActivity.getClass()));
						overridePendingTransition(R.anim.p_fade_in, R.anim.hold);
						finishAffinity();
						return;
					}

					// The cast assumes POPActivity holds a POPdiary.
					POPdiary diary = (POPdiary) popActivity;
					if (setDateFormat) diary.updateDateFormat();

					// A monthly timeline change takes priority. If both it and reverse order
					// changed, only updateMonthlyTimeline is called.
					if (setMonthlyTimeline) {
						diary.updateMonthlyTimeline();
					} else if (setReverseOrder) {
						diary.updateReverseOrder();
					}

					if (setTimeFormat) diary.updateTimeFormat();

					// When the date format changed, the pager refresh is skipped because
					// updateDateFormat was already called. The timeline background update is
					// skipped when a timeline rebuild already ran. For example, if the background
					// and reverse order both changed, the calls are updateReverseOrder and
					// updateCalendarListPager, with no updateTimelineBg.
					if (setListBackground) {
						if (!setDateFormat) diary.updateCalendarListPager();
						if (!setMonthlyTimeline && !setReverseOrder) diary.updateTimelineBg();
					}
					if (setListTextStyle) {
						if (!setDateFormat) diary.updateCalendarListPager();
						if (!setMonthlyTimeline && !setReverseOrder) diary.updateTimelineStyle();
					}
				}
				// Reached on every path except the restart.
				finish();
			}
		});
	}

	/**
	 * Closes the screen directly, without going through the back callback, so change flags set in
	 * this session are not applied to the main activity from here.
	 */
	public void PrefsOnClick(View view) {
		finish();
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
	 * Binds every option, fills in its state from the stored preferences, and handles all clicks
	 * in one listener. Dialog-based options save when their dialog is dismissed, not when they are
	 * clicked.
	 */
	public static class PrefsGeneralFragment extends PreferenceFragmentCompat implements
			Preference.OnPreferenceClickListener {
        
		GeneralDefaultDialog defaultDialog;
		GeneralPageDialog pageDialog;
		SDialog sDialog;
		Preference pref_page, pref_profile, pref_monthly, pref_calendar, pref_video, pref_temp_save, pref_image_quality, pref_list_background, pref_list_text_style, pref_category, pref_dateFormat;
		CheckBoxPreference pref_timeFormat, pref_weather, pref_double_tap, pref_timestamp24, pref_always_timestamp, pref_editor, pref_ask, pref_file, pref_link, pref_bgm_auto, pref_monthly_timeline,
				pref_reverse_order, pref_disable_emotion, pref_image_gallery, pref_youtube_data, pref_capture, pref_gallery, pref_player;

		/**
		 * Snapshots taken in onCreatePreferences. Each later click compares against these, not
		 * against the previous click. For example, with oldReverseOrder false, ticking sets
		 * setReverseOrder to true and unticking sets it back to false.
		 */
		boolean old24format = false;
		boolean oldMonthlyTimeline = false;
		boolean oldReverseOrder = false;
		boolean oldDisableEmotion = false;
		/**
		 * Assigned only when the locale is not Korean or Japanese. In that case only, the date
		 * format click listener is attached, so the pref_dateFormat case never runs with this
		 * still null.
		 */
		String oldDefaultView;
		String oldListBackground;
		String oldListTextStyle;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.settings_general, rootKey);

			pref_page = findPreference("pref_page");
			pref_profile = findPreference("pref_profile");
			pref_monthly = findPreference("pref_monthly");
			pref_calendar = findPreference("pref_calendar");
			pref_video = findPreference("pref_video");
			pref_dateFormat = findPreference("pref_dateFormat");
			pref_category = findPreference("pref_category");
			pref_temp_save = findPreference("pref_temp_save");
			pref_image_quality = findPreference("pref_image_quality");
			pref_list_background = findPreference("pref_list_background");
			pref_list_text_style = findPreference("pref_list_text_style");
			pref_timeFormat = findPreference("pref_timeFormat");
			pref_weather = findPreference("pref_weather");
			pref_double_tap = findPreference("pref_double_tap");
			pref_timestamp24 = findPreference("pref_timestamp24");
			pref_always_timestamp = findPreference("pref_always_timestamp");
			pref_editor = findPreference("pref_editor");
			pref_ask = findPreference("pref_ask");
			pref_file = findPreference("pref_file");
			pref_link = findPreference("pref_link");
			pref_bgm_auto = findPreference("pref_bgm_auto");
			pref_monthly_timeline = findPreference("pref_monthly_timeline");
			pref_reverse_order = findPreference("pref_reverse_order");
			pref_disable_emotion = findPreference("pref_disable_emotion");
			pref_image_gallery = findPreference("pref_image_gallery");
			pref_youtube_data = findPreference("pref_youtube_data");
			pref_capture = findPreference("pref_capture");
			pref_gallery = findPreference("pref_gallery");
			pref_player = findPreference("pref_player");

			// An empty string stands for a missing value. Comparisons after the dialog use the
			// same default, so an unset value that stays unset counts as no change.
			oldListBackground = Utils.pref.getString("listBackground", "");
			oldListTextStyle = Utils.pref.getString("listTextStyle", "");

			// The stored value is applied only when the key exists. Otherwise the checkbox keeps
			// whatever state the preference framework gave it, and old24format stays false.
			if (Utils.pref.contains("USE24FORMAT")) {
				old24format = Utils.pref.getBoolean("USE24FORMAT", false);
				if (!old24format) {
					pref_timeFormat.setChecked(false);
				} else {
					pref_timeFormat.setChecked(true);
				}
			}

			// Without fine location permission, weather is shown as off and false is saved. This
			// means the stored flag cannot stay true once this screen opens without that
			// permission.
			if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				pref_weather.setChecked(Utils.pref.getBoolean("USEWEATHER", true));
			} else {
				pref_weather.setChecked(false);
				Utils.savePrefs("USEWEATHER", false);
			}

			pref_editor.setChecked(Utils.pref.getBoolean("RICHEDITOR", true));
			pref_ask.setChecked(Utils.pref.getBoolean("note_ask", false));
			pref_file.setChecked(Utils.pref.getBoolean("NOTE_FILE", false));
			pref_double_tap.setChecked(Utils.pref.getBoolean("DOUBLE_TAP", true));
			pref_timestamp24.setChecked(Utils.pref.getBoolean("TIMESTAMP24", false));
			pref_always_timestamp.setChecked(Utils.pref.getBoolean("ALWAYS_TIMESTAMP", false));
			pref_link.setChecked(Utils.pref.getBoolean("DIARYLINK", true));
			pref_bgm_auto.setChecked(Utils.pref.getBoolean("bgm_auto", false));

			oldMonthlyTimeline = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
			pref_monthly_timeline.setChecked(oldMonthlyTimeline);

			oldReverseOrder = Utils.pref.getBoolean("reverseOrder", false);
			pref_reverse_order.setChecked(oldReverseOrder);

			oldDisableEmotion = Utils.pref.getBoolean("DISABLE_EMOTION", false);
			pref_disable_emotion.setChecked(oldDisableEmotion);
            
			pref_image_gallery.setChecked(Utils.pref.getBoolean("imageGallery", false));

			pref_youtube_data.setChecked(Utils.pref.getBoolean("YOUTUBE_USE_DATA", false));

			// With permission, the stored value is applied only if the key exists. Without
			// permission, the option is forced off and false is saved, the same way as for
			// weather.
			if (PermissionUtils.hasWritePermission(getActivity())) {
				if (Utils.pref.contains("SAVECAPTURE")) {
					pref_capture.setChecked(Utils.pref.getBoolean("SAVECAPTURE", false));
				}
			} else {
				pref_capture.setChecked(false);
				Utils.savePrefs("SAVECAPTURE", pref_capture.isChecked());
			}

			// Same rule as capture, but gated on the READ_MEDIA_IMAGES media permission.
			if (PermissionUtils.hasMediaPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)) {
				if (Utils.pref.contains("USINGGALLERY")) {
					pref_gallery.setChecked(Utils.pref.getBoolean("USINGGALLERY", false));
				}
			} else {
				pref_gallery.setChecked(false);
				Utils.savePrefs("USINGGALLERY", pref_gallery.isChecked());
			}

			pref_player.setChecked(Utils.pref.getBoolean("USINGPLAYER", false));

			// Every bound preference sends its clicks to onPreferenceClick, which picks a branch
			// by preference key.
			pref_page.setOnPreferenceClickListener(this);
			pref_profile.setOnPreferenceClickListener(this);
			pref_monthly.setOnPreferenceClickListener(this);
			pref_calendar.setOnPreferenceClickListener(this);
			pref_video.setOnPreferenceClickListener(this);
			pref_category.setOnPreferenceClickListener(this);
			pref_temp_save.setOnPreferenceClickListener(this);
			pref_image_quality.setOnPreferenceClickListener(this);
			pref_list_background.setOnPreferenceClickListener(this);
			pref_list_text_style.setOnPreferenceClickListener(this);
			// 한국어와 일본어에서는 날짜 형식을 선택할 수 없다
			String myLocale = getResources().getConfiguration().locale.getLanguage();
			if (!(myLocale.equals("ko") || myLocale.equals("ja"))) {
				oldDefaultView = Utils.pref.getString("selectedDateFormat", "MMMddyy");
				pref_dateFormat.setOnPreferenceClickListener(this);
			}
			pref_timeFormat.setOnPreferenceClickListener(this);
			pref_weather.setOnPreferenceClickListener(this);
			pref_double_tap.setOnPreferenceClickListener(this);
			pref_timestamp24.setOnPreferenceClickListener(this);
			pref_always_timestamp.setOnPreferenceClickListener(this);
			pref_editor.setOnPreferenceClickListener(this);
			pref_ask.setOnPreferenceClickListener(this);
			pref_file.setOnPreferenceClickListener(this);
			pref_link.setOnPreferenceClickListener(this);
			pref_bgm_auto.setOnPreferenceClickListener(this);
			pref_monthly_timeline.setOnPreferenceClickListener(this);
			pref_reverse_order.setOnPreferenceClickListener(this);
			pref_disable_emotion.setOnPreferenceClickListener(this);
			pref_image_gallery.setOnPreferenceClickListener(this);
			pref_image_quality.setOnPreferenceClickListener(this);
			pref_youtube_data.setOnPreferenceClickListener(this);
			pref_capture.setOnPreferenceClickListener(this);
			pref_gallery.setOnPreferenceClickListener(this);
			pref_player.setOnPreferenceClickListener(this);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The built-in divider is removed so that only the DividerItemDecoration added below
			// draws lines between rows.
			setDivider(null);
			setDividerHeight(0);
			// getListView needs the fragment's view, so the list is set up only once that view
			// exists.
			if (getView() != null) {
				RecyclerView rv = getListView();
				rv.setLayoutManager(new LinearLayoutManager(getActivity()));
				rv.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
			}
		}

		/**
		 * For checkboxes, the checked state has already flipped when this runs, so isChecked()
		 * gives the new value. Returning false lets the preference's default click handling
		 * continue.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			switch (key) {
				case "pref_page":
					// The dialog options follow one pattern: read the current value with a
					// default, show the dialog, and save only if the dialog reports that it was
					// confirmed.
					String pageName = Utils.pref.getString("selectedPage", "pageList");
					pageDialog = new GeneralPageDialog(getActivity(), pageName);
					// The dismiss listener also fires when the dialog is cancelled, so isDone()
					// decides whether anything is saved.
					pageDialog.setOnDismissListener(dialog -> {
						if (pageDialog.isDone()) {
							Utils.savePrefs("selectedPage", pageDialog.getSelectedPage());
						}
					});
					pageDialog.show();
					break;
				case "pref_profile":
					String profileName = Utils.pref.getString("selectedProfile", "dashboard");
					// The third argument picks the choice set. The values are 1 for profile, 2 for
					// monthly, 3 for calendar, 4 for video, 5 for date format and 6 for external
					// gallery, and all of them share the defaultDialog field.
					defaultDialog = new GeneralDefaultDialog(getActivity(), profileName, 1);
					defaultDialog.setOnDismissListener(dialog -> {
						if (defaultDialog.isOK()) {
							Utils.savePrefs("selectedProfile", defaultDialog.getselectedDefaultView());
						}
					});
					defaultDialog.show();
					break;
				case "pref_monthly":
					String monthlyName = Utils.pref.getString("selectedMonthly", "listView");
					defaultDialog = new GeneralDefaultDialog(getActivity(), monthlyName, 2);
					defaultDialog.setOnDismissListener(dialog -> {
						if (defaultDialog.isOK()) {
							Utils.savePrefs("selectedMonthly", defaultDialog.getselectedDefaultView());
						}
					});
					defaultDialog.show();
					break;
				case "pref_calendar":
					String calendarName = Utils.pref.getString("selectedCalendar", "calendarView");
					defaultDialog = new GeneralDefaultDialog(getActivity(), calendarName, 3);
					defaultDialog.setOnDismissListener(dialog -> {
						if (defaultDialog.isOK()) {
							Utils.savePrefs("selectedCalendar", defaultDialog.getselectedDefaultView());
						}
					});
					defaultDialog.show();
					break;
				case "pref_video":
					String playName = Utils.pref.getString("selectedVideo", "playList");
					defaultDialog = new GeneralDefaultDialog(getActivity(), playName, 4);
					defaultDialog.setOnDismissListener(dialog -> {
						if (defaultDialog.isOK()) {
							Utils.savePrefs("selectedVideo", defaultDialog.getselectedDefaultView());
						}
					});
					defaultDialog.show();
					break;
				case "pref_temp_save":
					// Defaults to 15 when no value has been saved yet.
					int oldTempSec = Utils.pref.getInt("tempSaveSec", 15);
					GeneralTempSaveDialog tempSaveDialog = new GeneralTempSaveDialog(getActivity(), oldTempSec);
					tempSaveDialog.setOnDismissListener(dialog -> {
						if (tempSaveDialog.isOK()) {
							int newSec = tempSaveDialog.getTempSec();
							Utils.savePrefs("tempSaveSec", newSec);
						}
					});
					tempSaveDialog.show();
					break;
				case "pref_image_quality":
					// Defaults are 1600 and 60, and on OK only the values that changed are
					// written.
					int oldSize = Utils.pref.getInt("imageSize", 1600);
					int oldQuality = Utils.pref.getInt("imageQuality", 60);
					GeneralImageQualityDialog imageQualityDialog = new GeneralImageQualityDialog(getActivity(), oldSize, oldQuality);
					imageQualityDialog.setOnDismissListener(dialog -> {
						if (imageQualityDialog.isOk()) {
							int newSize = imageQualityDialog.getSize();
							if (oldSize != newSize) Utils.savePrefs("imageSize", newSize);
							int newQuality = imageQualityDialog.getQuality();
							if (oldQuality != newQuality) Utils.savePrefs("imageQuality", newQuality);
						}
					});
					imageQualityDialog.show();
					break;
				case "pref_list_background":
					GeneralListBgDialog background = new GeneralListBgDialog(getActivity(), 1);
					background.setOnDismissListener(dialog -> {
						// The stored listBackground is read again after the dialog closes. The
						// flag therefore reflects what the dialog left in preferences, compared
						// with the value at fragment creation.
						if (background.isOK()) {
							((GeneralSettings) getActivity()).setListBackground = !oldListBackground.equals(Utils.pref.getString("listBackground", ""));
						}
					});
					background.show();
					break;
				case "pref_list_text_style":
					GeneralListBgDialog textStyle = new GeneralListBgDialog(getActivity(), 2);
					textStyle.setOnDismissListener(dialog -> {
						if (textStyle.isOK()) {
							((GeneralSettings) getActivity()).setListTextStyle = !oldListTextStyle.equals(Utils.pref.getString("listTextStyle", ""));
						}
					});
					textStyle.show();
					break;
				case "pref_dateFormat":
					String dateFormatName = Utils.pref.getString("selectedDateFormat", "MMMddyy");
					defaultDialog = new GeneralDefaultDialog(getActivity(), dateFormatName, 5);
					defaultDialog.setOnDismissListener(dialog -> {
						if (defaultDialog.isOK()) {
							String newFormat = defaultDialog.getselectedDefaultView();
							Utils.savePrefs("selectedDateFormat", newFormat);
							// The static Utils.dateFormat is also updated, so code that reads it
							// sees the new format without reading preferences again.
							Utils.dateFormat = newFormat;
							((GeneralSettings) getActivity()).setDateFormat = !oldDefaultView.equals(newFormat);
						}
					});
					defaultDialog.show();
					break;
				case "pref_category":
					int position;
					long categoryId = Utils.getDefaultCategoryId();
					sDialog = new SDialog(getActivity(), getString(R.string.prefs_32), getString(R.string.dialog_01), getString(R.string.dialog_03), dismissSClickListener, categoryClickListener);
					sDialog.show();
					Category category = Utils.db.getCategory(categoryId);
					if (category != null) {
						// The stored position is a string and is parsed here. A non-numeric value
						// would throw NumberFormatException. If no category is found, position 0
						// is selected.
						position = Integer.parseInt(category.getCategoryPosition());
						sDialog.setCategoryPosition(position);
					} else sDialog.setCategoryPosition(0);
					break;
				case "pref_double_tap":
					Utils.savePrefs("DOUBLE_TAP", pref_double_tap.isChecked());
					break;
				case "pref_weather":
					// If the permission check fails, the tick is undone before saving, so
					// USEWEATHER is saved as true only when the check passes.
					if (!PermissionUtils.checkLocationPermission(getActivity(), 0)) {
						pref_weather.setChecked(false);
					}
					Utils.savePrefs("USEWEATHER", pref_weather.isChecked());
					break;
				case "pref_ask":
					Utils.savePrefs("note_ask", pref_ask.isChecked());
					break;
				case "pref_file":
					Utils.savePrefs("NOTE_FILE", pref_file.isChecked());
					break;
				case "pref_link":
					Utils.savePrefs("DIARYLINK", pref_link.isChecked());
					break;
				case "pref_editor":
					Utils.savePrefs("RICHEDITOR", pref_editor.isChecked());
					break;
				case "pref_image_gallery":
					Utils.savePrefs("imageGallery", pref_image_gallery.isChecked());
					break;
				case "pref_bgm_auto":
					Utils.savePrefs("bgm_auto", pref_bgm_auto.isChecked());
					break;
				case "pref_timeFormat":
					boolean timeFormat = pref_timeFormat.isChecked();
					Utils.savePrefs("USE24FORMAT", timeFormat);
					// The static copy is kept in step with the saved value for code that reads
					// Utils.is24hour.
					Utils.is24hour = timeFormat;
					((GeneralSettings) getActivity()).setTimeFormat = old24format != timeFormat;
					break;
				case "pref_disable_emotion":
					Utils.savePrefs("DISABLE_EMOTION", pref_disable_emotion.isChecked());
					((GeneralSettings) getActivity()).setDisableEmotion = (oldDisableEmotion != pref_disable_emotion.isChecked());
					break;
				case "pref_monthly_timeline":
					Utils.savePrefs("MONTHLY_TIMELINE", pref_monthly_timeline.isChecked());
					((GeneralSettings) getActivity()).setMonthlyTimeline = (oldMonthlyTimeline != pref_monthly_timeline.isChecked());
					break;
				case "pref_reverse_order":
					boolean reverseOrder = pref_reverse_order.isChecked();
					Utils.savePrefs("reverseOrder", reverseOrder);
					Utils.isReverseOrder = reverseOrder;
					((GeneralSettings) getActivity()).setReverseOrder = (oldReverseOrder != reverseOrder);
					break;
				case "pref_always_timestamp":
					Utils.savePrefs("ALWAYS_TIMESTAMP", pref_always_timestamp.isChecked());
					break;
				case "pref_timestamp24":
					Utils.savePrefs("TIMESTAMP24", pref_timestamp24.isChecked());
					break;
				case "pref_youtube_data":
					Utils.savePrefs("YOUTUBE_USE_DATA", pref_youtube_data.isChecked());
					// The notice dialog appears only when the option is turned on, not when it is
					// turned off.
					if (pref_youtube_data.isChecked()) {
						CustomDialog cd = new CustomDialog(getActivity(), getString(R.string.diary_58), getString(R.string.dialog_03));
						cd.show();
					}
					break;
				case "pref_capture":
					if (!PermissionUtils.checkWritePermission(getActivity(), 0)) {
						pref_capture.setChecked(false);
					}
					Utils.savePrefs("SAVECAPTURE", pref_capture.isChecked());
					break;
				case "pref_gallery":
					// If the image permission check fails, the tick is undone, and the else branch
					// below saves false.
					if (!PermissionUtils.checkImagePermission(getActivity(), 0)) {
						pref_gallery.setChecked(false);
					}
					// A tick opens choice set 6 to pick an external gallery. USINGGALLERY is
					// written only when that dialog closes. A positive answer saves the chosen
					// gallery and true. Any other dismissal unticks the box and saves false.
					if (pref_gallery.isChecked()) {
						String galleryName = Utils.pref.getString("EXGALLERY", "");
						defaultDialog = new GeneralDefaultDialog(getActivity(), galleryName, 6);
						defaultDialog.setOnDismissListener(dialog -> {
							boolean used = defaultDialog.isPositive();
							if (used) {
								Utils.savePrefs("EXGALLERY", defaultDialog.getselectedDefaultView());
							} else {
								pref_gallery.setChecked(false);
							}
							Utils.savePrefs("USINGGALLERY", used);
						});
						defaultDialog.show();
					} else {
						Utils.savePrefs("USINGGALLERY", false);
					}
					break;
				case "pref_player":
					Utils.savePrefs("USINGPLAYER", pref_player.isChecked());
					break;
			}
			// False means the click is not marked as handled, so default processing still runs.
			return false;
		}

		/**
		 * These listeners are created with the fragment but read sDialog only when clicked. By
		 * then the pref_category branch has assigned it and shown it.
		 */
		private final View.OnClickListener dismissSClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDialog.dismiss();
			}
		};

		private final View.OnClickListener categoryClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the category chosen in the dialog as the new default and then closes the
				// dialog. The cancel listener above closes it without saving.
				Utils.savePrefs("default_categoryId", sDialog.getCategoryId());
				sDialog.dismiss();
			}
		};
	}
}
