package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.popdiary.UiSteps;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
		Files.copy(Paths.get("src/main/res/font/roboto.ttf"), font.toPath(), StandardCopyOption.REPLACE_EXISTING);

		POPdiary main = UiSteps.openMain();
		UiSteps.drawer(main, R.id.nav_setting);
		SettingsActivity hub = UiSteps.next(main, SettingsActivity.class);
		UiSteps.click(hub.findViewById(R.id.setting_appearance));
		AppearSettings screen = UiSteps.next(hub, AppearSettings.class);
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
				.findFragmentById(R.id.prefs_content);

		prefs.findPreference("pref_colorTheme").performClick();
		Dialog colors = ShadowDialog.getLatestDialog();
		colors.getWindow().getDecorView().findViewWithTag("color_theme_03").performClick();
		colors.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();

		prefs.findPreference("pref_fontScale").performClick();
		Dialog scale = ShadowDialog.getLatestDialog();
		((IndicatorSeekBar) scale.findViewById(R.id.fontScale_seekBar)).setProgress(85);
		scale.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();

		prefs.findPreference("pref_appFont").performClick();
		Dialog fonts = ShadowDialog.getLatestDialog();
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
		assertSame(Utils.appTypeface, ((TextView) item.getChildAt(1)).getTypeface());
	}
}
