/*
 * Robolectric tests of the General settings. One picks the default profile page and the image
 * quality, checking under the night qualifier that each choice reads against its dialog. The other
 * picks the calendar-with-list layout and restarts the app to see the calendar page show it.
 * choose() runs the contrast checks and the tap for each pick, and general() returns the
 * preference fragment of the screen that UiSteps.settingsPage opens.
 */
package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.popdiary.UiSteps;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

	@Before
	public void setUp() {
		AppState.reset();
	}

	@Test
	@Config(qualifiers = "night")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void defaultPageAndImageQualityArePickedFromChoicesThatReadAtNight() {
		PreferenceFragmentCompat prefs = general(UiSteps.openMain());

		prefs.findPreference("pref_profile").performClick();
		Dialog profile = ShadowDialog.getLatestDialog();
		RadioButton anniversaries = choose(profile, R.id.default_group, 1);
		// The picked button's tag is the value stored under selectedProfile, here "anniversary"
		// for the second choice.
		assertEquals("anniversary", anniversaries.getTag());
		UiSteps.click(profile.findViewById(R.id.default_ok));
		assertEquals("anniversary", Utils.pref.getString("selectedProfile", ""));

		prefs.findPreference("pref_image_quality").performClick();
		Dialog quality = ShadowDialog.getLatestDialog();
		// Size choice 2 and quality choice 0 are expected to store 2048 under imageSize and 40
		// under imageQuality.
		choose(quality, R.id.quality_size_group, 2);
		choose(quality, R.id.quality_quality_group, 0);
		UiSteps.click(quality.findViewById(R.id.quality_ok));
		assertEquals(2048, Utils.pref.getInt("imageSize", 0));
		assertEquals(40, Utils.pref.getInt("imageQuality", 0));
	}

	@Test
	public void calendarWithListIsWhatTheNextStartsCalendarPageShows() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		// The diary is dated today, so it falls on the day the restarted calendar lists below.
		SavedDiaries.save(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
				today.get(java.util.Calendar.DAY_OF_MONTH), "Market day", "apples", 1, -1);
		general(UiSteps.openMain()).findPreference("pref_calendar").performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		// The second choice in default_group is expected to store "splitView" under
		// selectedCalendar.
		UiSteps.click(((RadioGroup) calendar.findViewById(R.id.default_group)).getChildAt(1));
		UiSteps.click(calendar.findViewById(R.id.default_ok));
		assertEquals("splitView", Utils.pref.getString("selectedCalendar", ""));

		// onCreate runs again so the next main screen starts from the stored layout.
		RuntimeEnvironment.getApplication().onCreate();
		POPdiary main = UiSteps.openMain();
		UiSteps.drawer(main, R.id.nav_calendar);
		// the month, then the chosen day's header and its diaries
		assertTrue(main.findViewById(R.id.calendar_list_date).isShown());
		assertTrue(UiSteps.showsText(main.findViewById(R.id.calendar_viewPager), "Market day"));

		// the drawer's "Month" leaves the month alone, and the menu's "Month and days" brings the list back
		UiSteps.drawer(main, R.id.nav_calendar_child_01);
		// After the drawer's month-only entry, the day list's pager must be hidden.
		assertFalse(main.findViewById(R.id.calendar_viewPager).isShown());
		UiSteps.click(main.findViewById(R.id.action_menu));
		UiSteps.settle(main);
		// tab_right in the opened menu brings the list back, and settle after each tap lets the
		// menu and page changes finish.
		UiSteps.click(main.findViewById(R.id.tab_right));
		UiSteps.settle(main);
		assertTrue(UiSteps.showsText(main.findViewById(R.id.calendar_viewPager), "Market day"));
	}

	private static PreferenceFragmentCompat general(POPdiary main) {
		GeneralSettings screen = UiSteps.settingsPage(main, R.id.setting_general, GeneralSettings.class);
		return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.prefs_content);
	}

	// Each choice's words and circle read on the dialog's page, and so does the circle once picked.
	private static RadioButton choose(Dialog dialog, int group, int index) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// The page colour is the background of the dialog content's first child, which must be a
		// ColorDrawable.
		int page = ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
		RadioGroup choices = dialog.findViewById(group);
		for (int i = 0; i < choices.getChildCount(); i++) {
			RadioButton choice = (RadioButton) choices.getChildAt(i);
			// Every choice is checked before any tap: its text against 4.5:1 and its circle
			// against 3:1, both against the same page colour.
			assertTrue(ColorUtils.calculateContrast(choice.getCurrentTextColor(), page) >= 4.5);
			assertTrue(UiSteps.markContrast(choice, page) >= 3);
		}
		RadioButton picked = (RadioButton) choices.getChildAt(index);
		UiSteps.click(picked);
		// The picked circle is checked again because it is now drawn in its checked state.
		assertTrue(UiSteps.markContrast(picked, page) >= 3);
		return picked;
	}
}
