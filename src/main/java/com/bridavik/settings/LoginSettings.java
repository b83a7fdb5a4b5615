/*
 * Shows the login-lock settings screen and keeps its checkboxes in step with shared preferences.
 * The activity hosts PrefsLoginFragment. The fragment loads the preference XML, restores each
 * checkbox from its stored flag, and routes every click through one listener that switches on the
 * preference key. Setting or changing the password opens LoginActivity for a result, and
 * onActivityResult stores the returned password or unticks the box. The static pref_pw_new is
 * assigned by the fragment and read by the activity's onPause, so the fragment must have built its
 * preferences before the activity pauses.
 */
package com.bridavik.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.HelpDialog;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.LoginActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class LoginSettings extends BaseActivity {
    /**
     * Static so the nested fragment can assign it and the activity can read it. It stays null
     * until PrefsLoginFragment.onCreatePreferences has run.
     */
    public static CheckBoxPreference pref_pw_new;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_layout);
        initToolbar();
        // The fragment is placed into prefs_content; all visible settings rows come from it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prefs_content, new PrefsLoginFragment())
                .commit();

        // Back simply finishes the screen, with nothing extra saved here beyond what onPause
        // writes.
        backPressedCallback();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(LoginSettings.this, R.string.setting_01);
    }
    
    /**
     * Has the public (View) signature that a layout click attribute needs; it closes the screen
     * the same way back does.
     */
    public void PrefsOnClick(View v) {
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
        // Persists the password checkbox every time the screen leaves the foreground, depending on
        // the fragment having set pref_pw_new.
        Utils.savePrefs("LOGINCHECKBOX", pref_pw_new.isChecked());
    }

    private void backPressedCallback() {
        // backbutton Callback 등록
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() { finish(); }
        });
    }

    
    public static class PrefsLoginFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
        /**
         * Only these two checkboxes are kept as fields; the other preferences are looked up once
         * and used only to attach the listener.
         */
        private CheckBoxPreference pref_fp_use, pref_pw_one;
        private LoginQADialog settingsLoginQADialog;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_login, rootKey);
            
            pref_pw_new = findPreference("pref_pw_new");
            pref_fp_use = findPreference("pref_fp_use");
            pref_pw_one = findPreference("pref_pw_one");
            Preference pref_pw_change = findPreference("pref_pw_change");
            Preference pref_fp_test = findPreference("pref_fp_test");
            Preference pref_pw_qa = findPreference("pref_pw_qa");
            Preference pref_pw_help = findPreference("pref_pw_help");

            // Each checkbox starts from its stored flag, with false when the key has never been
            // written.
            pref_pw_new.setChecked(Utils.pref.getBoolean("LOGINCHECKBOX", false));
            pref_fp_use.setChecked(Utils.pref.getBoolean("LOGINFINGERPRINT", false));
            pref_pw_one.setChecked(Utils.pref.getBoolean("LOGINCHECKONE", false));

            // All seven preferences share this fragment as their listener, so onPreferenceClick
            // must handle each key.
            pref_pw_new.setOnPreferenceClickListener(this);
            pref_fp_use.setOnPreferenceClickListener(this);
            pref_pw_one.setOnPreferenceClickListener(this);
            pref_fp_test.setOnPreferenceClickListener(this);
            pref_pw_change.setOnPreferenceClickListener(this);
            pref_pw_qa.setOnPreferenceClickListener(this);
            pref_pw_help.setOnPreferenceClickListener(this);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The built-in divider is turned off and replaced by DividerItemDecoration with the
            // divider drawable, so the rows do not get two lines.
            setDivider(null);
            setDividerHeight(0);
            if (getView() != null) {
                RecyclerView recyclerView = getListView();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            }
        }

        @Override
        public boolean onPreferenceClick(Preference pref) {
            switch(pref.getKey()) {
                case "pref_pw_new":     // 비밀번호 설정
                    // The new state is saved at once. When the box is ticked, it is later
                    // confirmed or undone in onActivityResult.
                    Utils.savePrefs("LOGINCHECKBOX", pref_pw_new.isChecked());
                    if(pref_pw_new.isChecked()) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("password", "");
                        // btn_mode 1 with an empty password asks LoginActivity for a new password,
                        // under request code 1.
                        intent.putExtra("btn_mode", 1);
                        callActivityForResult(intent, 1, R.anim.slide_up_pager);
                    } else {
                        // Unticking clears the stored password only when one exists. LOGINCHECKBOX
                        // was already written as false above.
                        String rp = Utils.pref.getString("RESULT_PASSWORD", "");
                        if(!TextUtils.isEmpty(rp)) {
                            Utils.savePrefs("LOGINCHECKBOX", false);
                            Utils.savePrefs("RESULT_PASSWORD", "");
                        }
                    }
                    break;
                case "pref_fp_use":     // 지문 사용
                    Utils.savePrefs("LOGINFINGERPRINT", pref_fp_use.isChecked());
                    break;
                case "pref_pw_one":     // 빠른 비밀번호 비밀번호
                    Utils.savePrefs("LOGINCHECKONE", pref_pw_one.isChecked());
                    break;
                case "pref_pw_change":  // 비밀번호 변경
                    String resultPassword = Utils.pref.getString("RESULT_PASSWORD", "");
                    // Changing the password needs a stored password; without one the click does
                    // nothing. This also uses request code 1, so a successful change re-ticks
                    // LOGINCHECKBOX.
                    if(!TextUtils.isEmpty(resultPassword)) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("password", resultPassword);
                        intent.putExtra("btn_mode", 0);
                        callActivityForResult(intent, 1, R.anim.slide_up_pager);
                    }
                    break;
                case "pref_fp_test":    // 지문 테스트
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("btn_mode", 7);
                    // The 9000 request code has no case in onActivityResult, so the test result
                    // only leads to the lockState2 reset there.
                    callActivityForResult(intent, 9000, R.anim.slide_up_pager);
                    break;
                case "pref_pw_qa":      // 암호 Q & A
                    String question = Utils.pref.getString("LOGIN_QUESTION", "");
                    String answer = Utils.pref.getString("LOGIN_ANSWER", "");
                    // Both values default to empty strings when Q&A has never been set.
                    settingsLoginQADialog = new LoginQADialog(getActivity(), question, answer);
                    settingsLoginQADialog.show();
                    break;
                case "pref_pw_help":    // 도움말
                    new HelpDialog(getActivity(), 201).show();
                    break;
            }
            return false;
        }

        private void callActivityForResult(Intent intent, int type, int slide_anim) {
            // lockState2 is cleared before the launch and callActivity set after it. Both are
            // Utils flags that other code reads.
            Utils.lockState2 = false;
            startActivityForResult(intent, type); // type값 1:암호설정
            // The transition override has to follow startActivityForResult so that it applies to
            // the activity just started.
            getActivity().overridePendingTransition(slide_anim, R.anim.hold);
            Utils.callActivity = true;
        }
        
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // -1 is Activity.RESULT_OK. Any other result code only unticks an unfinished new password.
            if (resultCode == -1) {
                // Code 1 ticks the box and stores the password from the "resultPassword" extra.
                // Code 2 stores the password but unticks the box.
                switch (requestCode) {
                    case 1:     // 비밀번호 설정
                        Utils.savePrefs("LOGINCHECKBOX", true);
                        Utils.savePrefs("RESULT_PASSWORD", data.getStringExtra("resultPassword"));
                        break;
                    case 2:
                        Utils.savePrefs("LOGINCHECKBOX", false);
                        Utils.savePrefs("RESULT_PASSWORD", data.getStringExtra("resultPassword"));
                        break;
                }
            } else if (requestCode == 1 && TextUtils.isEmpty(Utils.pref.getString("RESULT_PASSWORD", ""))) {
                pref_pw_new.setChecked(false);
                Utils.savePrefs("LOGINCHECKBOX", false);
            }
            // Runs for every request code and result, after the switch.
            Utils.lockState2 = false;
        }
    }
}
