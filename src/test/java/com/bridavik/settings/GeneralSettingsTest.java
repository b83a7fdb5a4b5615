package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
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
import com.bridavik.popdiary.UiSteps;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		POPdiary main = UiSteps.openMain();
		GeneralSettings screen = UiSteps.settingsPage(main, R.id.setting_general, GeneralSettings.class);
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
				.findFragmentById(R.id.prefs_content);

		prefs.findPreference("pref_profile").performClick();
		Dialog profile = ShadowDialog.getLatestDialog();
		RadioButton anniversaries = choose(profile, R.id.default_group, 1);
		assertEquals("anniversary", anniversaries.getTag());
		UiSteps.click(profile.findViewById(R.id.default_ok));
		assertEquals("anniversary", Utils.pref.getString("selectedProfile", ""));

		prefs.findPreference("pref_image_quality").performClick();
		Dialog quality = ShadowDialog.getLatestDialog();
		choose(quality, R.id.quality_size_group, 2);
		choose(quality, R.id.quality_quality_group, 0);
		UiSteps.click(quality.findViewById(R.id.quality_ok));
		assertEquals(2048, Utils.pref.getInt("imageSize", 0));
		assertEquals(40, Utils.pref.getInt("imageQuality", 0));
	}

	// Each choice's words and circle read on the dialog's page, and so does the circle once picked.
	private static RadioButton choose(Dialog dialog, int group, int index) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		int page = ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
		RadioGroup choices = dialog.findViewById(group);
		for (int i = 0; i < choices.getChildCount(); i++) {
			RadioButton choice = (RadioButton) choices.getChildAt(i);
			assertTrue(ColorUtils.calculateContrast(choice.getCurrentTextColor(), page) >= 4.5);
			assertTrue(UiSteps.markContrast(choice, page) >= 3);
		}
		RadioButton picked = (RadioButton) choices.getChildAt(index);
		UiSteps.click(picked);
		assertTrue(UiSteps.markContrast(picked, page) >= 3);
		return picked;
	}
}
