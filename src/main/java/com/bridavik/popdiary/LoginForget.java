/*
 * Screen that asks the stored security question and, on a matching answer, either clears the app
 * lock or reports success to its caller, depending on the mode passed in the intent. The question
 * and answer arrive as extras, and answers are compared after all whitespace is removed. Clearing
 * the lock finishes the activity held in LoginActivity.LoginClass, sets Utils.lockState to false
 * and blanks the saved password and checkbox flag. Holding the title or the text for five seconds
 * with the correct answer typed shows the password or resets the lock. A mail button sends device
 * details to support.
 */
package com.bridavik.popdiary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.List;

public class LoginForget extends BaseActivity {
	private EditText forget_answer;
	private String question;
	private String answer;
    /**
     * Selects what the delayed long-press runnable does; the touched view sets it on ACTION_DOWN
     * to MODE_CHANGE (title) or MODE_UNINIT (text).
     */
    private int tryMode;
	/**
	 * Comes from the "LoginForget.MODE" extra and defaults to MODE_CHECK; it picks the instruction
	 * text and what a correct answer does in forgetOnClick.
	 */
	private int forgetMode;
	
	/**
	 * Shared by forgetMode and tryMode. For a correct answer in forgetOnClick, MODE_CHECK and
	 * MODE_UNINIT both clear the lock, while MODE_CHANGE returns RESULT_OK.
	 */
	public static final int MODE_CHECK = 0;
	public static final int MODE_CHANGE = 1;
	public static final int MODE_UNINIT = 2;
    private CustomDialog mCustomDialog;
	 
	public @Override void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget);
        ThemeUtils.setWindowCustomColor(LoginForget.this, R.color.primary_Grey);

		LinearLayout forgetLayout = (LinearLayout) findViewById(R.id.forget_linear);
		TextView forgetText = (TextView) findViewById(R.id.forget_text);
        TextView forgetTitle = (TextView) findViewById(R.id.forget_title);

		TextView forgetQuestion = (TextView) findViewById(R.id.forget_question);
		TextView forgetQaDone = (TextView) findViewById(R.id.forget_qa_done);
        this.forget_answer = (EditText) findViewById(R.id.forget_answer);

		Intent intent = getIntent();
		this.forgetMode = intent.getIntExtra("LoginForget.MODE", 0);
		this.question = intent.getStringExtra("question");
		this.answer = intent.getStringExtra("answer");

		// Without both a question and an answer, the answer field and the done button are disabled
		// and greyed, since there is nothing to compare against.
		if (question == null || question.isEmpty() || answer == null || answer.isEmpty()) {
			forgetQuestion.setText(getString(R.string.login_14));
            forget_answer.setFocusable(false);
            forget_answer.setClickable(false);
            forgetQaDone.setEnabled(false);
            forgetQaDone.setBackgroundResource(R.drawable.rounded_line_grey);
            forgetQaDone.setTextColor(ContextCompat.getColor(LoginForget.this, R.color.grey_03));
		}
		else {
			forgetQuestion.setText(question);
            forget_answer.requestFocus();
		}
		
		// Only MODE_CHECK makes forget_linear visible; the other modes leave it as the layout
		// defines it.
		if (forgetMode == MODE_CHECK) {
			forgetLayout.setVisibility(View.VISIBLE);
			forgetText.setText(getString(R.string.login_15));
		}
		else if (forgetMode == MODE_CHANGE) {
			forgetText.setText(getString(R.string.login_16));
		}
		else if (forgetMode == MODE_UNINIT) {
			forgetText.setText(getString(R.string.login_17));
		}
		
		// Handler bound to the thread running onCreate. The touch listeners post the runnable 5000
		// ms ahead and cancel it on release, so it runs only if the press is held that long.
		final Handler handler = new Handler();
        // With the right answer typed, a long press on the title shows the stored password, on the
        // text it resets the lock; without it, a long press does nothing
        Runnable run = new Runnable() {
            public void run() {
                String input = forget_answer.getText().toString().replaceAll("\\p{Space}", "");
                // Uses the same whitespace-free comparison as forgetOnClick; for example, a stored
                // "blue sky" matches typed input " bluesky ".
                if (answer == null || answer.isEmpty() || !input.equals(answer.replaceAll("\\p{Space}", ""))) return;
                switch (tryMode) {
                    case MODE_CHANGE:
                        String pwd = Utils.pref.getString("RESULT_PASSWORD", "");
                        ShowToast(getString(R.string.login_33) + "[" + pwd + "]");
                        break;
                    case MODE_UNINIT:
                        ((LoginActivity) LoginActivity.LoginClass).finish();
                        // The same reset as a correct answer in MODE_UNINIT: unlock, clear the
                        // login checkbox flag and blank the password, with commit writing
                        // synchronously.
                        Utils.lockState = false;
                        Utils.edit.putBoolean("LOGINCHECKBOX", false);
                        Utils.edit.putString("RESULT_PASSWORD", "");
                        Utils.edit.commit();
                        finish();
                        break;
                }
            }
        };

        // Returning true consumes the whole gesture, so ACTION_UP and ACTION_CANCEL reach this
        // listener and can cancel the pending runnable.
        forgetTitle.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each ACTION_DOWN posts the same Runnable again; removeCallbacks on release
                    // drops every pending post of it.
                    tryMode = MODE_CHANGE;
                    handler.postDelayed(run, 5000);
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(run);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(run);
                    break;
            }
            return true;
        });

        forgetText.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tryMode = MODE_UNINIT;
                    handler.postDelayed(run, 5000);
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(run);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(run);
                    break;
            }
            return true;
        });

        backPressedCallback();
	}
	
	/**
	 * Shared click handler that switches on the clicked view's id.
	 */
	public void forgetOnClick(View v) {
		switch (v.getId()) {
		case R.id.forget_qa_done:
			String inputAnswer = forget_answer.getText().toString().replaceAll("\\p{Space}","");
			// Whitespace is removed from both sides before comparing, and answer keeps its
			// stripped form for later clicks.
			answer = answer.replaceAll("\\p{Space}","");
			// Empty input shows login_19 instead of being counted as a wrong answer.
			if (!inputAnswer.isEmpty()) {
				if (inputAnswer.equals(answer)) {
					if (forgetMode == MODE_CHECK) {
						((LoginActivity) LoginActivity.LoginClass).finish();
						Utils.lockState = false;
						Utils.edit.putBoolean("LOGINCHECKBOX", false);
						Utils.edit.putString("RESULT_PASSWORD", "");
						Utils.edit.commit();
					}
					else if (forgetMode == MODE_CHANGE) {
						Intent intent = getIntent();
						// In MODE_CHANGE, the launching intent is returned with
						// "LoginActivity.MODE" set to 0 and RESULT_OK, leaving the change to the
						// caller.
						intent.putExtra("LoginActivity.MODE", 0);
						setResult(RESULT_OK, intent);
					}
					else if (forgetMode == MODE_UNINIT) {
						((LoginActivity) LoginActivity.LoginClass).finish();
						Utils.lockState = false;
						Utils.edit.putBoolean("LOGINCHECKBOX", false);
						Utils.edit.putString("RESULT_PASSWORD", "");
						Utils.edit.commit();
					}
					// Every correct answer finishes this screen, whatever the mode.
					finish();
				}
				else {
					ShowToast(getString(R.string.login_18));
				}
			}
			else {
				ShowToast(getString(R.string.login_19));
			}
			break;
		case R.id.forget_close:
			finish();
			break;
		case R.id.forget_email_transfer:
			sendGmail();
			break;
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND to the support address, with locale, OS release, version
	 * code, device brand and model, and screen size in the body.
	 */
	private void sendGmail() {
        String[] versions = null;
        String screen = "";
        String locale = "";
        String device = "";
        String os = "";

        // Any failure while gathering details is only logged; the details not yet filled stay as
        // empty strings in the body.
        try {
            PackageInfo pInfo = super.getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int version_code = pInfo.versionCode;
            versions = new String[] {pInfo.versionName, version_code+""};
            locale = "Locale : " + (getResources().getConfiguration()).locale.toString();
            os = "OS / App : android "  + Build.VERSION.RELEASE + " / " + versions[1];
            device = "Device : " + android.os.Build.BRAND + " / " + Build.MODEL;
            // Height comes before width, e.g. "Screen : 2340 x 1080".
            screen = "Screen : " + dm.heightPixels + " x " + dm.widthPixels;
        } catch (Exception pNFE) {
            pNFE.printStackTrace();
        }

        String[] supportEmail = { "support@mail.example" };

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        // Prefer the Gmail app when it is installed
        ResolveInfo gmail = null;
		// Each match whose package ends in ".gm" or whose activity name contains "gmail"
		// overwrites gmail, so the last match in the list wins.
		List<ResolveInfo> lstApp = getPackageManager().queryIntentActivities(emailIntent, 0);
		for (final ResolveInfo app : lstApp) {
			if (app.activityInfo.packageName.endsWith(".gm")
					|| app.activityInfo.name.toLowerCase().contains("gmail"))
				gmail = app;
		}

        // With no match, the intent stays implicit and the system chooses the handler.
        if (gmail != null)
            emailIntent.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, supportEmail);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.info_04));
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "\n" + locale + "\n" + os + "\n" + device + "\n" + screen + "\n" + "\n" + "\n");

		// A missing handler and a SecurityException each show their own dialog, and both dialogs
		// close through dismissClickListener.
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException anfe) {
            mCustomDialog = new CustomDialog(LoginForget.this,
                    getString(R.string.info_05),
                    getString(R.string.info_06),
                    getString(R.string.dialog_03),
                    dismissClickListener);
            mCustomDialog.show();
		} catch (SecurityException se) {
            mCustomDialog = new CustomDialog(LoginForget.this,
                    getString(R.string.file_22),
                    getString(R.string.intro_01),
                    getString(R.string.dialog_03),
                    dismissClickListener);
            mCustomDialog.show();
		}
	}
	
	private void ShowToast(String toastString) {
		Utils.showToast(LoginForget.this, toastString);
	}

    /**
     * Dismisses whichever CustomDialog is currently in mCustomDialog.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };
	
	/**
	 * Back only finishes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		});
	}
}
