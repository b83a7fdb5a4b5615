/*
 * Hosts the laboratory settings screen, whose two preferences open dialogs to export or import
 * settings. A picked file comes back through onActivityResult and is shown in an import summary
 * dialog. If that dialog reports success when it is dismissed, isImportSuccessful is set. Leaving
 * by back press or by PrefsOnClick always returns RESULT_OK with that flag stored as isImportData.
 */
package com.bridavik.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.export.ImportSummaryDialog;
import com.bridavik.export.SettingsExportDialog;
import com.bridavik.export.SettingsImportDialog;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class LabSettings extends BaseActivity {
    /**
     * Only ever set to true and never reset, so one successful import during this activity's life
     * is still reported even if a later import fails.
     */
    private boolean isImportSuccessful;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_layout);
        initToolbar();
        // Because savedInstanceState is not checked, a recreated activity runs this again. Using
        // replace then swaps in a new fragment instead of stacking a second one in the same
        // container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.prefs_content, new PrefsAppearFragment(), "appear")
                .commit();
        backPressedCallback();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.vivi_110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 9212 with RESULT_OK and a non-null data URI opens the summary dialog;
        // every other result skips it.
        if (resultCode == RESULT_OK && requestCode == 9212) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    ImportSummaryDialog importSummaryDialog = new ImportSummaryDialog(this, uri);
                    // Success is read when the summary dialog is dismissed, after the user closes
                    // it, not when it is first shown.
                    importSummaryDialog.setOnDismissListener(dialog -> {
                        if (importSummaryDialog.isImportSuccessful()) isImportSuccessful = true;
                    });
                    importSummaryDialog.show();
                }
            }
        }
        // Runs for every result, whatever the request code or outcome.
        Utils.lockState2 = false;
    }

    public void PrefsOnClick(View view) {
        backAction();
    }

    public static class PrefsAppearFragment extends PreferenceFragmentCompat implements
            Preference.OnPreferenceClickListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_laboratory, rootKey);

            Preference pref_lab_export = findPreference("pref_lab_export");
            Preference pref_lab_import = findPreference("pref_lab_import");

            pref_lab_export.setOnPreferenceClickListener(this);
            pref_lab_import.setOnPreferenceClickListener(this);
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The built-in preference divider is turned off and replaced below by a
            // DividerItemDecoration drawn from R.drawable.divider, so only one divider style
            // appears.
            setDivider(null);
            setDividerHeight(0);

            if (getView() != null) {
                RecyclerView listView = getListView();

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

                listView.setLayoutManager(layoutManager);

                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                        getActivity(),
                        R.drawable.divider);
                listView.addItemDecoration(dividerItemDecoration);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The keys must match those in settings_laboratory; an unknown key falls through with
            // no action. Returning false reports the click as not handled.
            switch (preference.getKey()) {
                case "pref_lab_export":
                    new SettingsExportDialog(getActivity()).show();
                    break;

                case "pref_lab_import":
                    new SettingsImportDialog(getActivity()).show();
                    break;
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        setIntent();
        finish();
    }

    /**
     * Reuses the launching intent as the result, so the caller receives its own extras plus
     * isImportData.
     */
    public void setIntent() {
        Intent intent = getIntent();
        intent.putExtra("isImportData", isImportSuccessful);
        setResult(RESULT_OK, intent);
    }
}
