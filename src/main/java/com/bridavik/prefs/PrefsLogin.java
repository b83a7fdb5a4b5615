/*
 * Settings screen for the app's login lock. The activity hosts PrefsLoginFragment, which inflates
 * preference_login and keeps checkbox states in shared prefs through Utils.savePrefs under
 * LOGINCHECKBOX, LOGINFINGERPRINT and LOGINCHECKONE, with the password under RESULT_PASSWORD.
 * Password setup, password change and the fingerprint test open LoginActivity for a result.
 * onActivityResult then stores the returned password, or unchecks the password box when setup is
 * abandoned. The static pref_pw_new is assigned by the fragment and read by the activity's
 * onPause, so that save depends on the fragment having built its preferences first.
 */
package com.bridavik.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.dialog.HelpDialog;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.LoginActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DividerItemDecoration;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class PrefsLogin extends BaseActivity {

    /**
     * Static, so the nested fragment can assign it and the activity can read it. It is null until
     * PrefsLoginFragment.onCreatePreferences runs.
     */
    public static CheckBoxPreference pref_pw_new;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_layout);

        initToolbar();

        // Loads the preference fragment into the prefs_content container of prefs_layout.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.prefs_content, new PrefsLoginFragment())
                .commit();
    }

    private void initToolbar() {
        //액티비티에 툴바 설정(앱바)
        ThemeUtils.initPrefsToolbar(this, R.string.setting_01);
    }

    /**
     * Has the View parameter needed to serve as a click handler; it closes with no enter animation
     * (0) and a fade/zoom-out exit, exactly like back.
     */
    public void PrefsOnClick(View view) {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Writes the password checkbox state on every pause, mirroring whatever the UI shows,
        // including an uncheck made in onActivityResult.
        Utils.savePrefs("LOGINCHECKBOX", pref_pw_new.isChecked());
    }


    public static class PrefsLoginFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

        private PrefsLoginQADialog prefsLoginQADialog;
        private CheckBoxPreference pref_fp_use, pref_pw_one;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Every key looked up below must exist in preference_login; a missing one leaves a
            // null field and the setChecked or listener calls that follow would throw.
            setPreferencesFromResource(R.xml.preference_login, rootKey);
            //Preference 연결
            pref_pw_new = findPreference("pref_pw_new");
            pref_fp_use = findPreference("pref_fp_use");
            pref_pw_one = findPreference("pref_pw_one");
            Preference pref_pw_change = findPreference("pref_pw_change");
            Preference pref_fp_test = findPreference("pref_fp_test");
            Preference pref_pw_qa = findPreference("pref_pw_qa");
            Preference pref_pw_help = findPreference("pref_pw_help");

            //체크 상태 설정
            pref_pw_new.setChecked(Utils.pref.getBoolean("LOGINCHECKBOX", false));
            // Checked states come from shared prefs and default to false when a key was never
            // written.
            pref_fp_use.setChecked(Utils.pref.getBoolean("LOGINFINGERPRINT", false));
            pref_pw_one.setChecked(Utils.pref.getBoolean("LOGINCHECKONE", false));

            //Preference 클릭이벤트 연결
            pref_pw_new.setOnPreferenceClickListener(this);
            // One listener, this fragment, serves all seven preferences; onPreferenceClick tells
            // them apart by key.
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

            //구분선 표시 : 기존 구분선을 없애고 직접 만든걸로 쓴다.
            setDivider(null);
            // Clears the built-in divider so only the custom DividerItemDecoration added below
            // draws lines.
            setDividerHeight(0);

            //라인추가
            if (getView() != null) {
                // Guarded by getView, since getListView needs the fragment's view to exist.
                RecyclerView recyclerView = getListView();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            switch (preference.getKey()) {
                case "pref_pw_new":
                    // For a checkbox the click toggles the state before this listener runs, so
                    // isChecked already holds the new value.
                    Utils.savePrefs("LOGINCHECKBOX", pref_pw_new.isChecked());

                    if (pref_pw_new.isChecked()) {
                        // Opens password setup with an empty current password and btn_mode 1 under
                        // request 1. On RESULT_OK, onActivityResult stores the password. On cancel
                        // with no stored password it unchecks the box again.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("password", ""); //초기값 ""
                        intent.putExtra("btn_mode", 1);
                        callActivityForResult(intent, 1, R.anim.slide_up_pager);
                    } else {
                        //비밀번호가 있으면 삭제
                        if (!TextUtils.isEmpty(Utils.pref.getString("RESULT_PASSWORD", ""))) {
                            // Unchecking clears a stored password, so turning the lock off and on
                            // again always goes through setup.
                            Utils.savePrefs("LOGINCHECKBOX", false);
                            Utils.savePrefs("RESULT_PASSWORD", "");
                        }
                    }
                    break;
                case "pref_fp_use":
                    Utils.savePrefs("LOGINFINGERPRINT", pref_fp_use.isChecked());
                    break;
                case "pref_pw_one":
                    Utils.savePrefs("LOGINCHECKONE", pref_pw_one.isChecked());
                    break;
                case "pref_pw_change":
                    // Change is offered only when a password is stored; with none, the click does
                    // nothing. It reuses request 1, so a successful change is saved the same way
                    // as a first setup.
                    String password = Utils.pref.getString("RESULT_PASSWORD", "");
                    if (!TextUtils.isEmpty(password)) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("password", password);
                        intent.putExtra("btn_mode", 0);
                        callActivityForResult(intent, 1, R.anim.slide_up_pager);
                    }
                    break;
                case "pref_fp_test":
                    Intent intent2 = new Intent(getActivity(), LoginActivity.class); //LoginActivity 지문인식 테스트
                    intent2.putExtra("btn_mode", 7);
                    // No case in onActivityResult handles 9000, so this result only reaches the
                    // final lockState2 reset.
                    callActivityForResult(intent2, 9000, R.anim.slide_up_pager);
                    break;
                case "pref_pw_qa":
                    String question = Utils.pref.getString("LOGIN_QUESTION", "");
                    String answer = Utils.pref.getString("LOGIN_ANSWER", "");
                    // An unset question or answer reaches the dialog as an empty string.
                    prefsLoginQADialog = new PrefsLoginQADialog(getActivity(), question, answer);
                    prefsLoginQADialog.show();
                    break;
                case "pref_pw_help":
                    new HelpDialog(getActivity(), 201).show();
                    break;
            }
            // Returning false leaves the click unconsumed, so the framework's remaining click
            // handling still runs.
            return false;
        }

        private void callActivityForResult(Intent intent, int requestCode, int startAnim) {

            // lockState2 is cleared before the launch and callActivity is set after it;
            // onActivityResult clears lockState2 again when the child returns.
            Utils.lockState2 = false;
            startActivityForResult(intent, requestCode);
            //시작 애니메이션 적용, 현재 화면은 hold
            getActivity().overridePendingTransition(startAnim, R.anim.hold);

            Utils.callActivity = true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            // Only a successful result stores a password; request 1 also persists the checkbox as
            // on.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        Utils.savePrefs("LOGINCHECKBOX", true);
                        Utils.savePrefs("RESULT_PASSWORD", intent.getStringExtra("resultPassword"));
                        break;
                    case 2:
                        Utils.savePrefs("LOGINCHECKBOX", false);
                        Utils.savePrefs("RESULT_PASSWORD", intent.getStringExtra("resultPassword"));
                        break;
                }
            } else if (requestCode == 1 && TextUtils.isEmpty(Utils.pref.getString("RESULT_PASSWORD", ""))) {
                // Example: the user ticks the box, then backs out of LoginActivity without a
                // result. RESULT_PASSWORD is still empty, so the box and LOGINCHECKBOX revert to
                // off. A cancelled password change leaves everything as it was, because a password
                // is already stored.
                pref_pw_new.setChecked(false);
                Utils.savePrefs("LOGINCHECKBOX", false);
            }
            // Cleared after every result, whatever its code or request.
            Utils.lockState2 = false;
        }

    }
}
