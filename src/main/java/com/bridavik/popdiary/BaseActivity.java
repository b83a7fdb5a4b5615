/*
 * Base activity that applies the app theme before the activity is created and applies a font scale
 * from preferences, wrapping every attached context with ViewPump. On API levels above N,
 * attachBaseContext puts the scale into a new configuration context. On N and below, getResources
 * patches the configuration of the returned Resources on each call instead. Both paths read the
 * same "enableFontScale" flag and Utils.getPrefsFontScale, so Utils.pref must be set before a
 * subclass is attached.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {
    /**
     * The context passed to attachBaseContext, stored before any font-scale or ViewPump wrapping;
     * SettingsActivity uses it to reach system services.
     */
    public Context baseContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place before any views are
        // inflated.
        applyTheme();
        super.onCreate(savedInstanceState);
    }

    public void applyTheme() {
        ThemeUtils.applyTheme();
        ThemeUtils.darkThemeNavigationBarColor(this);
        ThemeUtils.setDarkPhoto(this);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        // Above N the scale was already applied through the configuration context built in
        // attachBaseContext, so the resources are returned untouched.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
            return resources;
        if (Utils.pref.getBoolean("enableFontScale", false)) {
            Configuration conf = resources.getConfiguration();
            conf.fontScale = Utils.getPrefsFontScale();
            // Rewrites and reapplies the configuration on every call, so the chosen scale stays in
            // force whenever resources are read on older releases.
            resources.updateConfiguration(conf, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void attachBaseContext(Context base) {
        baseContext = base;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (Utils.pref.getBoolean("enableFontScale", false)) {
                Configuration configuration = base.getResources().getConfiguration();
                configuration.fontScale = Utils.getPrefsFontScale();
                // createConfigurationContext returns a new context with the overridden fontScale,
                // and ViewPump wraps that one so both effects apply.
                Context newContext = base.createConfigurationContext(configuration);
                super.attachBaseContext(ViewPumpContextWrapper.wrap(newContext));
            } else {
                super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
            }
            return;
        }

        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
