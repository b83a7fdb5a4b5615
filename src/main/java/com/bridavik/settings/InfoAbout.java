/*
 * Shows the app's about screen with a toolbar, the installed version name, and rows that open an
 * apps page, a data path dialog and a permission dialog. onCreate wires these after
 * setContentView, because each findViewById needs the inflated layout. Back presses and
 * PrefsOnClick both just finish the activity.
 */
package com.bridavik.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class InfoAbout extends BaseActivity {
    /**
     * This is a field initializer, so this refers to the activity. The listener opens the apps
     * page through Utils.goAppsPage.
     */
    private View.OnClickListener infoListener = v -> Utils.goAppsPage(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_info_about);
        initToolbar();
        initVersion();
        findViewById(R.id.check_update).setOnClickListener(infoListener);
        findViewById(R.id.data_path)
                .setOnClickListener(v -> new InfoDataPathDialog(this).show());
        findViewById(R.id.app_permission)
                .setOnClickListener(v -> new InfoPermissionDialog(this).show());
        backPressedCallback();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.info_13);
    }

    private void initVersion() {
        ((TextView) findViewById(R.id.pop_version))
                .setText(getVersionName(this));
    }

    /**
     * Reads the version name from the package manager with flags 0. If the package cannot be
     * found, the caught exception yields an empty string, so the label shows nothing instead of
     * failing.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void showToast(final String p_text) {
        // Posts the toast to the UI thread so callers on other threads can use it.
        runOnUiThread(() -> Utils.showToast(InfoAbout.this, p_text));
    }

    public void PrefsOnClick(View view) {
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
    }

    private void backPressedCallback() {
        // The callback is registered enabled, so back presses go through it and finish the
        // activity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
