/*
 * Tests the Drive step the splash screen runs once the intro is done but isNewGoogleDrive is still
 * false. driveStep checks that the splash screen starts SplashActivity and returns its intent.
 * Each test then runs SplashActivity and checks the mode it received and the flags it leaves.
 */
package com.bridavik.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.utils.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
	}

	// A start after the intro but before the Drive step goes through the Drive step, in the mode the intro left
	private Intent driveStep() {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent step = shadowOf(splash).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), step.getComponent().getClassName());
		return step;
	}

	@Test
	public void driveStepWithoutAnAccountOpensTheMainScreenAndIsDone() {
		Utils.savePrefs("isNewGoogleDrive", false);
		Intent step = driveStep();
		// Mode 0 comes without freeVerGDrive. Here the step goes on to the main screen and marks
		// itself done.
		assertEquals(0, step.getIntExtra("mode", -1));

		Activity drive = Robolectric.buildActivity(SplashActivity.class, step).setup().get();
		assertEquals(POPdiary.class.getName(), shadowOf(drive).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Utils.pref.getBoolean("isNewGoogleDrive", false));
	}

	@Test
	public void afterAFreeEditionRestoreTheStepRunsInMode10() {
		Utils.savePrefs("isNewGoogleDrive", false);
		Utils.savePrefs("freeVerGDrive", true);
		Intent step = driveStep();
		// Setting freeVerGDrive alone changes the mode from 0 to 10, and running the step clears
		// that flag.
		assertEquals(10, step.getIntExtra("mode", -1));

		Robolectric.buildActivity(SplashActivity.class, step).setup();
		assertTrue(Utils.pref.getBoolean("isNewGoogleDrive", false));
		assertFalse(Utils.pref.getBoolean("freeVerGDrive", true));
	}
}
