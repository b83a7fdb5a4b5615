/*
 * Runs a keypad lock whose behaviour follows the btn_mode extra: unlock against the password
 * extra, check the old password and then set a new one, set one outright, or test the fingerprint.
 * Digits collect in input. Each full entry of Utils.PASSWORD_LENGTH digits goes to onEntry, which
 * moves through the stages: check, first entry, confirmation. In the lock modes, a right password
 * or a fingerprint match clears both lock flags and returns RESULT_OK; a confirmed new password
 * comes back as resultPassword. The running instance is published in the static LoginClass until
 * it is destroyed.
 */
package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.bridavik.utils.Utils;

// The app lock: asks for the password, sets a new one or tests the fingerprint, as btn_mode says.
public class LoginActivity extends BaseActivity {
	public static final int MODE_CHANGE = 0;		// check the stored password, then set a new one
	public static final int MODE_NEW = 1;			// set a new password
	public static final int MODE_START = 2;			// lock at the start of the app
	public static final int MODE_RESUME = 5;		// lock on returning to the app
	public static final int MODE_FINGERPRINT = 7;	// fingerprint test
	private static final int REQUEST_FORGET = 1;

	/**
	 * Points at the live instance; onDestroy clears it only if it still points at this one, so a
	 * newer instance stays in place.
	 */
	public static Activity LoginClass;

	private TextView loginTitle, loginDots;
	private int mode;
	private String password;
	private String firstEntry;
	private boolean checked;
	private final StringBuilder input = new StringBuilder();
	private CancellationSignal fingerprintSignal;

	public @Override void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		LoginClass = this;

		mode = getIntent().getIntExtra("btn_mode", MODE_START);
		password = getIntent().getStringExtra("password");
		if (password == null) password = "";
		// MODE_NEW starts past the password check; every other mode starts at it.
		checked = (mode == MODE_NEW);

		loginTitle = (TextView) findViewById(R.id.login_title);
		loginDots = (TextView) findViewById(R.id.login_dots);
		GridLayout keypad = (GridLayout) findViewById(R.id.login_keypad);
		// Twelve keys fill the grid. The empty label at index 9 is kept as an invisible button so
		// the 0 sits in the middle column, and the last key is delete.
		String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", getString(R.string.login_activity_delete)};
		for (int i = 0; i < keys.length; i++) {
			Button key = new Button(this);
			key.setText(keys[i]);
			key.setVisibility(keys[i].isEmpty() ? View.INVISIBLE : View.VISIBLE);
			// Delete is found by position, not by its translated label.
			final boolean delete = (i == keys.length - 1);
			key.setOnClickListener(v -> {
				if (delete) deleteDigit();
				else addDigit(((Button) v).getText().toString());
			});
			keypad.addView(key);
		}

		TextView loginForget = (TextView) findViewById(R.id.login_forget);
		// Setting a first password and testing the fingerprint have no stored password to recover,
		// so the link is hidden there.
		loginForget.setVisibility(mode == MODE_NEW || mode == MODE_FINGERPRINT ? View.GONE : View.VISIBLE);
		loginForget.setOnClickListener(v -> {
			Intent intent = new Intent(LoginActivity.this, LoginForget.class);
			intent.putExtra("LoginForget.MODE", mode == MODE_CHANGE ? LoginForget.MODE_CHANGE : LoginForget.MODE_CHECK);
			intent.putExtra("question", Utils.pref.getString("LOGIN_QUESTION", ""));
			intent.putExtra("answer", Utils.pref.getString("LOGIN_ANSWER", ""));
			startActivityForResult(intent, REQUEST_FORGET);
		});

		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// A lock can't be passed by going back: the app closes instead.
				if (mode == MODE_START || mode == MODE_RESUME) finishAffinity();
				else finish();
			}
		});

		// Fingerprint mode always listens for a finger; the two lock modes listen only when the
		// LOGINFINGERPRINT preference is on, with the keypad still usable alongside.
		if (mode == MODE_FINGERPRINT || ((mode == MODE_START || mode == MODE_RESUME) && Utils.pref.getBoolean("LOGINFINGERPRINT", false))) {
			startFingerprint();
		}
		updateView();
	}

	private void updateView() {
		int title;
		if (mode == MODE_FINGERPRINT) title = R.string.login_activity_fingerprint;
		else if (!checked) title = R.string.login_activity_enter;
		else if (firstEntry == null) title = R.string.login_activity_new;
		else title = R.string.login_activity_confirm;
		loginTitle.setText(getString(title));
		StringBuilder dots = new StringBuilder();
		// One filled dot per digit typed: with a length of 4 and two digits typed, the row reads
		// ●●○○.
		for (int i = 0; i < Utils.PASSWORD_LENGTH; i++) dots.append(i < input.length() ? '●' : '○');
		loginDots.setText(dots);
	}

	private void deleteDigit() {
		if (input.length() > 0) input.setLength(input.length() - 1);
		updateView();
	}

	private void addDigit(String digit) {
		// In fingerprint mode digits are ignored, so onEntry is never reached there.
		if (mode == MODE_FINGERPRINT) return;
		input.append(digit);
		if (input.length() == Utils.PASSWORD_LENGTH) {
			String entry = input.toString();
			// input is cleared before onEntry, so after any entry, right or wrong, the next stage
			// starts empty.
			input.setLength(0);
			onEntry(entry);
		}
		updateView();
	}

	private void onEntry(String entry) {
		if (!checked) {
			// A wrong entry only shows a toast; the stage stays the same and the user can type
			// again.
			if (!entry.equals(password)) {
				Utils.showToast(this, getString(R.string.login_activity_wrong));
			} else if (mode == MODE_CHANGE) {
				checked = true;
			} else {
				unlock();
			}
		} else if (firstEntry == null) {
			firstEntry = entry;
		} else if (!firstEntry.equals(entry)) {
			// A mismatch goes back to the first entry of the new password, not to the old-password
			// check.
			firstEntry = null;
			Utils.showToast(this, getString(R.string.login_activity_mismatch));
		} else {
			// The result reuses the launching intent, so its extras go back along with
			// resultPassword.
			Intent intent = getIntent();
			intent.putExtra("resultPassword", entry);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void unlock() {
		// Both locks' flags: the screen returned to arms its lock again instead of asking at once.
		Utils.lockState = false;
		Utils.lockState2 = false;
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private void startFingerprint() {
		FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
		if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
			if (mode == MODE_FINGERPRINT) Utils.showToast(this, getString(R.string.login_activity_fingerprint_none));
			return;
		}
		fingerprintSignal = new CancellationSignal();
		// Uses no crypto object and no handler. Only success is handled, so a failed or unreadable
		// finger leaves the screen waiting for a digit or another try.
		manager.authenticate(null, fingerprintSignal, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				if (mode == MODE_FINGERPRINT) {
					Utils.showToast(LoginActivity.this, getString(R.string.login_activity_fingerprint_ok));
					// The test finishes without setResult, so the caller gets RESULT_CANCELED.
					finish();
				} else {
					unlock();
				}
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A right answer while changing the password goes on to the new password.
		if (requestCode == REQUEST_FORGET && resultCode == RESULT_OK && data != null && data.getIntExtra("LoginActivity.MODE", -1) == MODE_CHANGE) {
			// This skips the old-password stage, the same as a correct entry of the old password.
			checked = true;
			updateView();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the sensor from listening once the screen is gone.
		if (fingerprintSignal != null) fingerprintSignal.cancel();
		if (LoginClass == this) LoginClass = null;
		super.onDestroy();
	}
}
