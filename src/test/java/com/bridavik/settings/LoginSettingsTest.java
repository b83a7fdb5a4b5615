/*
 * Runs the login lock from start to finish through real Robolectric activities. It sets a password
 * and recovery question on the settings screen, is asked for the password when the app returns to
 * the front or starts cold, and clears it through the question. Each test builds the next activity
 * from the intent the previous one started and hands results back with receiveResult, so the
 * screens run in the order a user meets them. Utils preferences are the shared state that the
 * assertions read.
 */
package com.bridavik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.musicplayer.MusicService;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.LoginActivity;
import com.bridavik.popdiary.LoginForget;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.splash.SplashScreen;
import com.bridavik.utils.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {

	/**
	 * AppState.reset runs first. The two static Utils flags are then set back to false, because
	 * static fields keep their values from one test instance to the next.
	 */
	@Before
	public void setUp() {
		AppState.reset();
		Utils.callActivity = false;
		Utils.lockState2 = false;
	}

	/**
	 * Enters a code by clicking, for each character, every keypad child whose label matches it. A
	 * character with no matching key is skipped silently, and every child of login_keypad must be
	 * a Button or the cast throws.
	 */
	private static void type(Activity login, String digits) {
		ViewGroup keypad = login.findViewById(R.id.login_keypad);
		for (char d : digits.toCharArray()) {
			for (int i = 0; i < keypad.getChildCount(); i++) {
				Button key = (Button) keypad.getChildAt(i);
				if (key.getText().toString().equals(String.valueOf(d))) key.performClick();
			}
		}
	}

	@Test
	public void passwordSetAskedOnReturnAndRecoveredThroughTheQuestion() {
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		hub.findViewById(R.id.setting_security).performClick();
		ActivityController<LoginSettings> screen = Robolectric.buildActivity(LoginSettings.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager()
				.findFragmentById(R.id.prefs_content);

		prefs.findPreference("pref_pw_qa").performClick();
		Dialog qa = ShadowDialog.getLatestDialog();
		((EditText) qa.findViewById(R.id.dia_qa_question)).setText("First pet");
		((EditText) qa.findViewById(R.id.dia_qa_answer)).setText("Rex");
		qa.findViewById(R.id.positive).performClick();

		prefs.findPreference("pref_pw_new").performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
		// This clear is needed because the loop below finds the lock screen with
		// getNextStartedActivity. Without it, the password request would be returned instead.
		shadowOf(screen.get()).clearNextStartedActivities();
		screen.pause();
		LoginActivity newPassword = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		// The same code goes in twice, and the password screen has finished after the second
		// entry.
		type(newPassword, "1234");
		type(newPassword, "1234");
		assertTrue(newPassword.isFinishing());
		shadowOf(screen.get()).receiveResult(request.intent, shadowOf(newPassword).getResultCode(),
				shadowOf(newPassword).getResultIntent());
		screen.resume();
		assertEquals("1234", Utils.pref.getString("RESULT_PASSWORD", ""));
		assertTrue(Utils.pref.getBoolean("LOGINCHECKBOX", false));

		// The user leaves the app and comes back: the first return arms the lock, the next asks.
		Intent lock = null;
		// Each pass sends the screen to the background and back. The loop stops at the first pass
		// that starts an activity and runs at most two passes.
		for (int i = 0; i < 2 && lock == null; i++) {
			screen.pause().stop().restart().start().resume();
			lock = shadowOf(screen.get()).getNextStartedActivity();
		}
		assertNotNull(lock);
		assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());

		LoginActivity asked = Robolectric.buildActivity(LoginActivity.class, lock).setup().get();
		type(asked, "9999");
		assertFalse(asked.isFinishing());
		assertEquals(asked.getString(R.string.login_activity_wrong),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());

		asked.findViewById(R.id.login_forget).performClick();
		LoginForget forget = Robolectric.buildActivity(LoginForget.class,
				shadowOf(asked).getNextStartedActivity()).setup().get();
		((EditText) forget.findViewById(R.id.forget_answer)).setText("Rex");
		// The done handler is called directly with its button. A right answer also finishes the
		// lock screen that is waiting behind it.
		forget.forgetOnClick(forget.findViewById(R.id.forget_qa_done));
		assertTrue(asked.isFinishing());
		assertFalse(Utils.pref.getBoolean("LOGINCHECKBOX", false));
		// The default "x" makes this fail if the key is missing, so the password must be stored as
		// an empty string rather than removed.
		assertEquals("", Utils.pref.getString("RESULT_PASSWORD", "x"));
	}

	@Test
	public void newPasswordCancelledLeavesTheLockOff() {
		ActivityController<LoginSettings> screen = Robolectric.buildActivity(LoginSettings.class).setup();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager()
				.findFragmentById(R.id.prefs_content);
		prefs.findPreference("pref_pw_new").performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
		screen.pause();
		shadowOf(screen.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		screen.resume();
		assertFalse(((CheckBoxPreference) prefs.findPreference("pref_pw_new")).isChecked());
		screen.pause();
		// With true as the default, this passes only if false was actually written by the time the
		// screen has paused.
		assertFalse(Utils.pref.getBoolean("LOGINCHECKBOX", true));
	}

	@Test
	public void rightPasswordLetsTheUserBackWithoutAskingAgain() {
		// The password and lock flag are stored before the hub opens, so its first return from the
		// background asks at once, here in mode 5 rather than the cold-start mode 2.
		Utils.savePrefs("LOGINCHECKBOX", true);
		Utils.edit.putString("RESULT_PASSWORD", "1234").commit();
		ActivityController<SettingsActivity> hub = Robolectric.buildActivity(SettingsActivity.class).setup();
		hub.pause().stop().restart().start().resume();
		Intent lock = shadowOf(hub.get()).getNextStartedActivity();
		assertEquals(5, lock.getIntExtra("btn_mode", -1));

		LoginActivity asked = Robolectric.buildActivity(LoginActivity.class, lock).setup().get();
		type(asked, "1234");
		assertTrue(asked.isFinishing());
		hub.pause().resume();
		assertNull(shadowOf(hub.get()).getNextStartedActivity());
	}

	@Test
	public void lockAskedAtAColdStart() {
		Utils.savePrefs("LOGINCHECKBOX", true);
		Utils.edit.putString("RESULT_PASSWORD", "1234").commit();
		// The intro and the Drive step are both marked done, so the splash screen's next intent
		// can serve directly as the main screen's intent.
		Utils.savePrefs("isIntro", true);
		Utils.savePrefs("isNewGoogleDrive", true);
		// a new process: the app starts with the lock flag unset, then the launcher opens the splash screen
		Application app = RuntimeEnvironment.getApplication();
		Utils.lockState = false;
		app.onCreate();
		// Binding to MusicService returns the binder of a service Robolectric really created,
		// which gives the main screen's bind call a working connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				Robolectric.buildService(MusicService.class).create().get().onBind(new Intent()));
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advancing the main looper one second lets any work the splash screen posted with a delay
		// of up to that time run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		POPdiary main = Robolectric.buildActivity(POPdiary.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		Intent lock = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(2, lock.getIntExtra("btn_mode", -1));
	}
}
