/*
 * Robolectric test of the Appearance settings. It picks a colour theme, a font scale and an
 * imported font through their dialogs. It then reruns Application.onCreate and opens the main
 * screen again to check each choice on the fresh start. Next it switches to the light-theme
 * colours and then to the dark theme, restarting after each, and compares the toolbar and page
 * backgrounds with the app's colour resources. Because AppCompatDelegate keeps the night mode in
 * static state, the @After step drops earlier screens' delegates and returns the mode to following
 * the system.
 */
package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.UiSteps;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppearSettingsTest {

	@Before
	public void setUp() {
		AppState.reset();
	}

	@Test
	public void themeFontAndFontScaleChosenAndAppliedOnRestart() throws Exception {
		// A font the user imported earlier (a copy of the app's own).
		File font = new File(PathUtils.DIRECTORY_FONT, "Hand.ttf");
		font.getParentFile().mkdirs();
		// REPLACE_EXISTING keeps a later run from failing on the file an earlier run left in the
		// font directory.
		Files.copy(Paths.get("src/main/res/font/roboto.ttf"), font.toPath(), StandardCopyOption.REPLACE_EXISTING);

		PreferenceFragmentCompat prefs = appearance(UiSteps.openMain());

		prefs.findPreference("pref_colorTheme").performClick();
		Dialog colors = ShadowDialog.getLatestDialog();
		// The colour swatches are found by tag on the dialog's decor view; "color_theme_03" is
		// expected below to give primary_Green as colorPrimary.
		colors.getWindow().getDecorView().findViewWithTag("color_theme_03").performClick();
		colors.findViewById(R.id.positive).performClick();
		// idleMainLooper runs the work the positive button posted, so the choice is stored before
		// the next dialog opens.
		ShadowLooper.idleMainLooper();

		prefs.findPreference("pref_fontScale").performClick();
		Dialog scale = ShadowDialog.getLatestDialog();
		((IndicatorSeekBar) scale.findViewById(R.id.fontScale_seekBar)).setProgress(85);
		scale.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();

		prefs.findPreference("pref_appFont").performClick();
		Dialog fonts = ShadowDialog.getLatestDialog();
		// The looper is idled so the list lays out its rows first;
		// findViewHolderForAdapterPosition returns null for a position that has no bound row.
		ShadowLooper.idleMainLooper();
		RecyclerView list = fonts.findViewById(R.id.font_list);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		fonts.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Hand.ttf", Utils.pref.getString("appFont", ""));

		// Leaving the screen ends the process for the new font; the app starts afresh.
		RuntimeEnvironment.getApplication().onCreate();
		POPdiary restarted = UiSteps.openMain();
		TypedValue primary = new TypedValue();
		restarted.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(ContextCompat.getColor(restarted, R.color.primary_Green), primary.data);
		assertEquals(0.85f, restarted.getResources().getConfiguration().fontScale, 0.001f);
		assertNotNull(Utils.appTypeface);
		android.view.ViewGroup item = restarted.findViewById(R.id.nav_setting);
		// The drawer item's second child is its label, and it must hold the very Typeface object
		// kept in Utils.appTypeface.
		assertSame(Utils.appTypeface, ((TextView) item.getChildAt(1)).getTypeface());
		// The toolbar takes the chosen colour
		assertEquals(ContextCompat.getColor(restarted, R.color.primary_Green), color(restarted, R.id.appbar_layout));

		// Light theme colours: the toolbar takes the light colour the app paints its pages with
		appearance(restarted).findPreference("pref_lighttheme").performClick();
		RuntimeEnvironment.getApplication().onCreate();
		POPdiary light = UiSteps.openMain();
		assertEquals(ContextCompat.getColor(light, ThemeUtils.getThemeColor(light)), color(light, R.id.appbar_layout));

		// Dark theme: the next start draws the night theme's toolbar over its dark pages
		appearance(light).findPreference("pref_themeDark").performClick();
		// The delegates are cleared before the restart so the night-mode change made by the dark
		// theme does not reach the screens opened so far.
		oldScreensGone();
		RuntimeEnvironment.getApplication().onCreate();
		POPdiary dark = UiSteps.openMain();
		assertEquals(ContextCompat.getColor(dark, ThemeUtils.getThemeColor(dark)), color(dark, R.id.appbar_layout));
		// include_layout's background must equal the dark window colour, so the page behind the
		// toolbar is dark too.
		assertEquals(ContextCompat.getColor(dark, R.color.window_background_dark), color(dark, R.id.include_layout));
	}

	@After
	public void dayAgain() {
		// setDefaultNightMode is static, so without this reset the dark mode chosen above would
		// carry into later tests in the same JVM.
		oldScreensGone();
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	// A restart leaves no screen of the old process for AppCompat to recreate in the new night mode
	private static void oldScreensGone() {
		((Set<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
	}

	// Drawer, Settings, Appearance: the settings list the user taps through
	private static PreferenceFragmentCompat appearance(POPdiary main) {
		AppearSettings screen = UiSteps.settingsPage(main, R.id.setting_appearance, AppearSettings.class);
		// The preferences are read from the fragment hosted in the returned screen's prefs_content
		// container.
		return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.prefs_content);
	}

	private static int color(POPdiary main, int view) {
		// The view's background must be a plain ColorDrawable; anything else makes the cast throw
		// ClassCastException.
		return ((ColorDrawable) main.findViewById(view).getBackground()).getColor();
	}
}
